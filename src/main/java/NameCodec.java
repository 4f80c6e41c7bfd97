/** Player names packed base 37 into a long, and the character order names are compared in. */
class NameCodec {

	/**
	 * Unpacks a base-37 name for display: underscores become spaces and each word starts upper
	 * case. Returns null for a value that is no packed name.
	 */
	static String longToName(long packed) {
		// Rejects zero, negatives, values at or above the bound, and any value whose lowest
		// base-37 digit is 0.
		if (packed <= 0L || packed >= 6582952005840035281L || packed % 37L == 0L) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		// Digits come out least significant first, so the builder holds the name backwards; for 77
		// = 2*37 + 3 it appends alphabet[3] and then alphabet[2].
		for (long value = packed; value != 0L; value /= 37L) {
			builder.append(WidgetLinker.alphabet[(int) (value % 37L)]);
		}

		// Reversing puts the most significant digit first, so 77 becomes alphabet[2] followed by
		// alphabet[3].
		char[] chars = builder.reverse().toString().toCharArray();
		// The loop runs left to right, so an underscore has already become a space when the next
		// character checks its neighbour.
		for (int index = 0; index < chars.length; ++index) {
			if (chars[index] == '_') {
				chars[index] = ' ';
			} else if (index == 0 || chars[index - 1] == ' ') {
				chars[index] = java.lang.Character.toUpperCase(chars[index]);
			}
		}

		return new String(chars);
	}

	/** A character's rank when names are ordered: its code point. */
	static int charToIndex(char c) {
		return c;
	}

	/**
	 * The second letter of a character that WorldUtil.stripAccent shortens from two letters
	 * (ß, Æ, æ, Œ, œ), or 0 for any other character.
	 */
	static char trailingChar(char c) {
		if (c == 223) {
			return 's';
		} else if (c == 198 || c == 338) {
			return 'E';
		} else if (c == 230 || c == 339) {
			return 'e';
		}

		return 0;
	}
}
