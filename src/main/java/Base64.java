/**
 * Builds two 64-character encoding alphabets and one reverse lookup table once, when the class
 * loads. The alphabets share their first 62 characters and differ only in the last two, and the
 * table maps characters of either alphabet back to their 6-bit values.
 */
public final class Base64 {

    static char[] standardAlphabet = new char[64];
    private static char[] urlSafeAlphabet;
    private static int[] decodeTable;

    static {
        int i;
        for(i = 0; i < 26; ++i) {
            // Index 0 gives code 65, 'A', so slots 0 to 25 hold A to Z; the next two loops fill a
            // to z and 0 to 9 the same way.
            standardAlphabet[i] = (char)(i + 65);
        }

        for(i = 26; i < 52; ++i) {
            standardAlphabet[i] = (char)(i + 97 - 26);
        }

        for(i = 52; i < 62; ++i) {
            standardAlphabet[i] = (char)(i + 48 - 52);
        }

        standardAlphabet[62] = '+';
        standardAlphabet[63] = '/';
        urlSafeAlphabet = new char[64];

        for(i = 0; i < 26; ++i) {
            urlSafeAlphabet[i] = (char)(i + 65);
        }

        for(i = 26; i < 52; ++i) {
            urlSafeAlphabet[i] = (char)(i + 97 - 26);
        }

        for(i = 52; i < 62; ++i) {
            urlSafeAlphabet[i] = (char)(i + 48 - 52);
        }

        urlSafeAlphabet[62] = '*';
        urlSafeAlphabet[63] = '-';
        // Indexed by character code, so only codes below 128 fit; entries left at -1 mark
        // characters in neither alphabet.
        decodeTable = new int[128];

        for(i = 0; i < decodeTable.length; ++i) {
            decodeTable[i] = -1;
        }

        for(i = 65; i <= 90; ++i) {
            decodeTable[i] = i - 65;
        }

        for(i = 97; i <= 122; ++i) {
            decodeTable[i] = i - 97 + 26;
        }

        for(i = 48; i <= 57; ++i) {
            decodeTable[i] = i - 48 + 52;
        }

        // Both alphabets decode to the same values
        decodeTable[43] = decodeTable[42] = 62;
        decodeTable[47] = decodeTable[45] = 63;
    }

}
