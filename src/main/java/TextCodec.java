/*
 * Measures, wraps and draws tagged text with a bitmap font indexed by character code, and leaves
 * the pixel writing to subclasses through drawClipped and drawClippedAlpha. Every draw goes
 * through drawAlpha, which draws an optional shadow pass one pixel down and right, then the main
 * pass, both through drawText. stringWidth walks tags the same way drawText does, so measured and
 * drawn widths agree. wrap builds lines from stringWidth and feeds drawTextBox, lineCount and the
 * wrapped stringWidth. Characters above 255 map to '?'.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Abstract bitmap font. Glyph masks come from a sprite file (one frame per character code), the
 * advances from a font file of 256 advance bytes and one ascent byte. Text may hold the tags
 * &lt;col=rrggbb&gt;, &lt;/col&gt;, &lt;img=n&gt; (Rasterizer.modIcons), &lt;br&gt;, &lt;lt&gt; and &lt;gt&gt;. The y of a
 * draw is the baseline.
 */
public abstract class TextCodec extends Rasterizer {

   /** The same as {@link #format}. */
   static String sanitize(String text) { return format(text); }

   /**
    * Indexed by character code; a null entry draws nothing but still advances x.
    */
   byte[][] glyphs = new byte[256][];
   int[] glyphWidths;
   int[] glyphHeights;
   int[] glyphXs;
   int[] glyphYs;
   int[] advances = new int[256];
   /** Height from the top of a line to its baseline. */
   public int lineHeight;

   /**
    * The offset and size arrays are kept as given, not copied; frames past 256 are ignored, and
    * with fewer frames the later glyphs stay null.
    */
   TextCodec(byte[] metrics, int[] xOffsets, int[] yOffsets, int[] widths, int[] heights, byte[][] pixels) {
      this(metrics);
      this.glyphXs = xOffsets;
      this.glyphYs = yOffsets;
      this.glyphWidths = widths;
      this.glyphHeights = heights;

      for(int c = 0; c < 256 && c < pixels.length; ++c) {
         this.glyphs[c] = pixels[c];
      }
   }

   /**
    * A font with metrics only, enough to measure text.
    */
   TextCodec(byte[] metrics) {
      for(int c = 0; c < 256; ++c) {
         this.advances[c] = metrics[c] & 255;
      }

      // metrics needs at least 257 bytes: 256 unsigned advances followed by the line height.
      this.lineHeight = metrics[256] & 255;
   }

   abstract void drawClipped(byte[] pixels, int x, int y, int width, int height, int color);

   abstract void drawClippedAlpha(byte[] pixels, int x, int y, int width, int height, int color, int alpha);

   /**
    * Sets each masked pixel of the area to color.
    */
   static void blitIndexed(int[] dest, byte[] mask, int color, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep) {
      // Both loops count from a negative value up to 0. destStep and srcStep are the gaps added
      // after each row: for a 5-wide glyph in a 765-wide raster, destStep is 760.
      for(int row = -height; row < 0; ++row) {
         for(int col = -width; col < 0; ++col) {
            if(mask[srcIndex++] != 0) {
               dest[destIndex] = color;
            }

            ++destIndex;
         }

         destIndex += destStep;
         srcIndex += srcStep;
      }
   }

   /**
    * Blends color into each masked pixel of the area with alpha 0..256.
    */
   static void blitIndexedAlpha(int[] dest, byte[] mask, int color, int srcIndex, int destIndex, int width, int height, int destStep, int srcStep, int alpha) {
      // color is premultiplied once. Red and blue share one multiply because each product stays
      // below 2^16: alpha 128 with color 0xFFFFFF over 0x000000 gives 0x7F7F7F.
      int scaledRB = (color & 16711935) * alpha;
      int scaledG = (color & 65280) * alpha;
      int inverse = 256 - alpha;

      for(int row = -height; row < 0; ++row) {
         for(int col = -width; col < 0; ++col) {
            if(mask[srcIndex++] != 0) {
               int pixel = dest[destIndex];
               dest[destIndex] = ((pixel & 16711935) * inverse + scaledRB & -16711936) + ((pixel & 65280) * inverse + scaledG & 16711680) >>> 8;
            }

            ++destIndex;
         }

         destIndex += destStep;
         srcIndex += srcStep;
      }
   }

   /**
    * Escapes '<' and '>' so that typed or received text draws as it is instead of as tags.
    */
   static String format(String text) {
      // "a<b>" becomes "a<lt>b<gt>", which stringWidth and drawText turn back into the two
      // characters.
      int length = text.length();
      StringBuilder escaped = new StringBuilder(length);

      for(int i = 0; i < length; ++i) {
         char c = text.charAt(i);
         if(c == '<') {
            escaped.append("<lt>");
         } else if(c == '>') {
            escaped.append("<gt>");
         } else {
            escaped.append(c);
         }
      }

      return escaped.toString();
   }

   private static int code(char c) {
      // Measuring and drawing both use this, so an unsupported character takes the advance of the
      // glyph that is drawn for it.
      return c < 256?c:'?';
   }

   /**
    * The width of text drawn on one line; tags take no room except the characters and icons they
    * stand for.
    */
   public final int stringWidth(String text) {
      if(text == null) {
         return 0;
      }

      int width = 0;
      // -1 means outside a tag. A second '<' restarts the tag, and a tag left unclosed at the end
      // adds nothing. The width of "a<col=ff0000>b" is the advance of 'a' plus that of 'b'.
      int tagStart = -1;

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(c == '<') {
            tagStart = i;
         } else if(tagStart != -1) {
            if(c == '>') {
               String tag = text.substring(tagStart + 1, i);
               tagStart = -1;
               if(tag.equals("lt")) {
                  width += this.advances['<'];
               } else if(tag.equals("gt")) {
                  width += this.advances['>'];
               } else if(tag.startsWith("img=")) {
                  IndexedSprite icon = this.icon(tag);
                  // Uses fullWidth, the same amount drawText moves x by for an icon.
                  width += icon != null?icon.fullWidth:0;
               }
            }
         } else {
            width += this.advances[code(c)];
         }
      }

      return width;
   }

   private IndexedSprite icon(String tag) {
      try {
         int id = Integer.parseInt(tag.substring(4));
         // A negative or out-of-range id, or a missing icon table, gives null, so such a tag takes
         // no room.
         return Rasterizer.modIcons != null && id >= 0 && id < Rasterizer.modIcons.length?Rasterizer.modIcons[id]:null;
      } catch (NumberFormatException e) {
         return null;
      }
   }

   /**
    * Splits text at each &lt;br&gt; and, when maxWidth is positive, between words where a line
    * would grow wider than maxWidth.
    */
   final String[] wrap(String text, int maxWidth) {
      List<String> lines = new ArrayList<>();

      // The limit of -1 keeps trailing empty pieces: "a<br>" gives the two lines "a" and "".
      for(String paragraph : text.split("<br>", -1)) {
         String line = "";

         for(String word : paragraph.split(" ", -1)) {
            String candidate = line.isEmpty()?word:line + " " + word;
            // A line never breaks before its first word, so a word wider than maxWidth stands
            // alone and overflows. When "one two" measures wider than maxWidth, the result is
            // "one" and "two".
            if(maxWidth > 0 && !line.isEmpty() && this.stringWidth(candidate) > maxWidth) {
               lines.add(line);
               line = word;
            } else {
               line = candidate;
            }
         }

         lines.add(line);
      }

      return lines.toArray(new String[0]);
   }

   /**
    * The width of the widest line of text wrapped to maxWidth.
    */
   public final int stringWidth(String text, int maxWidth) {
      // Empty text wraps to one empty line, so the result is 0.
      int widest = 0;

      for(String line : this.wrap(text, maxWidth)) {
         widest = Math.max(widest, this.stringWidth(line));
      }

      return widest;
   }

   public final int lineCount(String text, int maxWidth) {
      return this.wrap(text, maxWidth).length;
   }

   public final int stringHeight(String text, int maxWidth) {
      // Uses lineHeight per line whatever lineSpacing drawTextBox is given.
      return this.lineCount(text, maxWidth) * this.lineHeight;
   }

   /**
    * Draws text with its left edge at x. A shadow colour of -1 draws no shadow.
    */
   public final void draw(String text, int x, int y, int color, int shadow) {
      this.drawAlpha(text, x, y, color, shadow, 256);
   }

   /** The same as {@link #draw}: the login box draws its labels and fields through this name. */
   public final void drawTextRight(String text, int x, int y, int color, int shadow) { this.draw(text, x, y, color, shadow); }

   /**
    * Draws text see-through, with an alpha of 192..223 picked by seed, so a seed that changes
    * over time makes the text flicker.
    */
   public final void drawWithEffect(String text, int x, int y, int color, int shadow, int seed) {
      // The same seed always gives the same alpha, because the Random is seeded fresh on each
      // call.
      this.drawAlpha(text, x, y, color, shadow, 192 + (new Random(seed).nextInt() & 31));
   }

   private void drawAlpha(String text, int x, int y, int color, int shadow, int alpha) {
      if(text != null) {
         if(shadow != -1) {
            // The shadow goes first so the main text covers it; it ignores col tags and draws no
            // icons.
            this.drawText(text, x + 1, y + 1, shadow, true, alpha);
         }

         this.drawText(text, x, y, color, false, alpha);
      }
   }

   public final void drawTextCentered(String text, int x, int y, int color, int shadow) {
      if(text != null) {
         // Halved with integer division: a width of 25 at x 100 starts at 88.
         this.draw(text, x - this.stringWidth(text) / 2, y, color, shadow);
      }
   }

   /**
    * Wraps text to the box (x, y, width, height) and draws it aligned 0 left/top, 1 centred, 2
    * right/bottom, lineSpacing apart (0 for the line height). Returns the number of lines.
    */
   public final int drawTextBox(String text, int x, int y, int width, int height, int color, int shadow, int xAlign, int yAlign, int lineSpacing) {
      if(text == null) {
         return 0;
      }

      String[] lines = this.wrap(text, width);
      if(lineSpacing == 0) {
         lineSpacing = this.lineHeight;
      }

      int top = y;
      if(yAlign == 1) {
         // For a height of 100 with 3 lines spaced 12 apart, the first line's top is y + 32.
         top = y + (height - lines.length * lineSpacing) / 2;
      } else if(yAlign == 2) {
         top = y + height - lines.length * lineSpacing;
      }

      for(int i = 0; i < lines.length; ++i) {
         int lineX = x;
         if(xAlign == 1) {
            lineX = x + (width - this.stringWidth(lines[i])) / 2;
         } else if(xAlign == 2) {
            lineX = x + width - this.stringWidth(lines[i]);
         }

         // draw takes the baseline, so line i sits at top + lineHeight + i * lineSpacing.
         this.draw(lines[i], lineX, top + this.lineHeight + i * lineSpacing, color, shadow);
      }

      return lines.length;
   }

   private void drawText(String text, int x, int y, int color, boolean shadow, int alpha) {
      int textColor = color;
      int tagStart = -1;

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(c == '<') {
            tagStart = i;
            continue;
         }

         if(tagStart != -1) {
            if(c != '>') {
               continue;
            }

            String tag = text.substring(tagStart + 1, i);
            tagStart = -1;
            if(tag.equals("lt")) {
               c = '<';
            } else if(tag.equals("gt")) {
               c = '>';
            } else {
               if(tag.startsWith("col=")) {
                  if(!shadow) {
                     // An unreadable hex value keeps the current colour, and the shadow pass stays
                     // in its single colour.
                     textColor = parseHex(tag.substring(4), textColor);
                  }
               } else if(tag.equals("/col")) {
                  // Goes back to the call's colour rather than the previous one, so col tags do
                  // not nest.
                  textColor = color;
               } else if(tag.startsWith("img=")) {
                  IndexedSprite icon = this.icon(tag);
                  if(icon != null) {
                     if(!shadow) {
                        icon.drawIndexed(x, y - icon.fullHeight);
                     }

                     // x advances on both passes, so the shadow stays aligned with the main text
                     // although only the main pass draws the icon.
                     x += icon.fullWidth;
                  }
               }

               // Any other tag is dropped without drawing; a '>' outside a tag draws as an
               // ordinary character.
               continue;
            }
         }

         int glyph = code(c);
         byte[] mask = this.glyphs[glyph];
         if(mask != null) {
            int glyphX = x + this.glyphXs[glyph];
            // The glyph's top is the baseline, minus lineHeight, plus the glyph's own y offset.
            int glyphY = y - this.lineHeight + this.glyphYs[glyph];
            if(alpha == 256) {
               this.drawClipped(mask, glyphX, glyphY, this.glyphWidths[glyph], this.glyphHeights[glyph], textColor);
            } else {
               this.drawClippedAlpha(mask, glyphX, glyphY, this.glyphWidths[glyph], this.glyphHeights[glyph], textColor, alpha);
            }
         }

         // Advances even when the mask is null, matching stringWidth.
         x += this.advances[glyph];
      }
   }

   private static int parseHex(String hex, int fallback) {
      try {
         return Integer.parseInt(hex, 16);
      } catch (NumberFormatException e) {
         return fallback;
      }
   }
}
