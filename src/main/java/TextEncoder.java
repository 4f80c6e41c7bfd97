/**
 * Writes text as Windows-1252 bytes, one byte a character, with '?' for what the code page lacks.
 */
final class TextEncoder {

    /**
     * Encodes the characters from start up to end into dest at offset and returns the byte count.
     */
    static int encode(CharSequence text, int start, int end, byte[] dest, int offset) {
        // The byte count always equals the character count, so end must not be below start and
        // dest needs count free bytes from offset; start 2 and end 5 write 3 bytes.
        int count = end - start;
        for (int index = 0; index < count; ++index) {
            dest[offset + index] = WorldUtil.toCp1252Byte(text.charAt(start + index));
        }
        return count;
    }
}
