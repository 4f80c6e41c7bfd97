/**
 * Percent-encodes text for a URL query, and clears ModelDefinition's three caches in one call; the
 * tile, size and handler fields are plain per-instance data.
 */
public final class UrlEncoder {

    int tileX;
    int tileY;
    int tileZ;
    int sizeX;
    int sizeY;
    static IndexedSprite[] palettes;
    public Renderable leftHandler;
    public Renderable rightHandler;
    public int cursor = 0;
    int paused = 0;

    public static void clearAll() {
		ModelDefinition.modelCache.clear();
		ModelDefinition.shapeCache.clear();
		ModelDefinition.bitmapCache.clear();
    }
    
    /**
     * Letters, digits and . - * _ pass through, a space becomes +, and any other character becomes
     * % plus two uppercase hex digits of its CP-1252 byte. Nibbles 10..15 add 55 to reach
     * 'A'..'F', and lower ones add 48. Example: '&' (0x26) gives %26.
     */
    public static String urlEncode(CharSequence sequence) {
        int length = sequence.length();
        StringBuilder builder = new StringBuilder(length);

        for(int index = 0; index < length; ++index) {
           char ch;
           if (((ch = sequence.charAt(index)) < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && ch != '.' && ch != '-' && ch != '*' && ch != '_') {
              if (ch == ' ') {
                 builder.append('+');
              } else {
                 byte encoded = WorldUtil.toCp1252Byte(ch);
                 builder.append('%');
                 int nibble;
                 if ((nibble = encoded >> 4 & 15) >= 10) {
                    builder.append((char)(nibble + 55));
                 } else {
                    builder.append((char)(nibble + 48));
                 }

                 if ((nibble = encoded & 15) >= 10) {
                    builder.append((char)(nibble + 55));
                 } else {
                    builder.append((char)(nibble + 48));
                 }
              }
           } else {
              builder.append(ch);
           }
        }

        return builder.toString();
     }
    
    
}
