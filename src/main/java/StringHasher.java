/**
 * Holds a hash, a kind byte and a FileRequest. hashString computes 31*h + c for each char,
 * wrapping on overflow, which equals String.hashCode for a String.
 */
public final class StringHasher extends LinkedNode {

	int hash;
	byte kind;
	FileRequest source;

	public static int hashString(CharSequence sequence) {
		int length = sequence.length();

		int result = 0;
		for (int i = 0; i < length; i++) {
			char ch = sequence.charAt(i);
			result = (result << 5) - result + ch;
		}

		return result;
	}
}
