/** Holds the second component a client script works on (instructions whose operand is 1 use it instead of the first). */
final class AltComponent {

	static ObjectDefinition fallbackKey;
}
