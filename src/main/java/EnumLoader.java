/** The enum definition loader under its other name: one class with {@link EnumDefinition}. */
class EnumLoader extends EnumDefinition {
}
