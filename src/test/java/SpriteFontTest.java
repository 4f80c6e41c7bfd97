/*
 * Builds sprite and font files in memory, decodes them with ConfigHolder.load and draws into a 16
 * x 8 pixel buffer that is bound before each test. spriteFile writes the format. blockFont loads a
 * 256-frame sheet with only 'A' filled and wraps SpriteBuffer's decoded static arrays in a
 * ClippedSprite. The tests check pixel placement, transparency of index 0, colour tags, clipping
 * and line wrapping.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * Decodes a sprite file and a font made here and draws them into a bound pixel buffer.
 */
public class SpriteFontTest {

   /**
    * Row-major: pixel (x, y) is target[x + y * 16].
    */
   private final int[] target = new int[16 * 8];

   @Before
   public void bindTarget() {
      Rasterizer.bind(this.target, 16, 8);
   }

   /**
    * Writes a sprite file: each frame's leading order byte (0, rows) and indices, the palette,
    * then the frame size, palette size less one, x offsets, y offsets, widths, heights and count.
    */
   private static byte[] spriteFile(int fullWidth, int fullHeight, int[] palette, int[][] frames, byte[][] indices) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for(byte[] frame : indices) {
         out.writeByte(0);
         out.write(frame);
      }

      // Palette entry 0 is never written. Each other colour takes three bytes: the top byte, then
      // the low 16 bits, which is all that writeShort keeps.
      for(int i = 1; i < palette.length; ++i) {
         out.writeByte(palette[i] >> 16);
         out.writeShort(palette[i]);
      }

      out.writeShort(fullWidth);
      out.writeShort(fullHeight);
      // Written as size less one, so a palette of up to 256 entries fits in the byte.
      out.writeByte(palette.length - 1);
      // Field-major order: every frame's x offset, then every y offset, then the widths, then the
      // heights.
      for(int field = 0; field < 4; ++field) {
         for(int[] frame : frames) {
            out.writeShort(frame[field]);
         }
      }

      out.writeShort(frames.length);
      return bytes.toByteArray();
   }

   @Test
   public void decodedSpriteDrawsAtItsOffsetWithIndexZeroTransparent() throws IOException {
      // One 2 x 1 frame at offset (1, 2) in a 4 x 4 sprite; its indices 1 and 0 give red and then
      // transparent.
      ConfigHolder.load(spriteFile(4, 4, new int[] {0, 0xff0000, 0x0000ff},
            new int[][] {{1, 2, 2, 1}}, new byte[][] {{1, 0}}));
      IndexedSprite sprite = SpriteTable.createSnapshot();
      // Pre-sets the pixel where index 0 lands, so the test can show it is left untouched.
      this.target[4 + 3 * 16] = 0x123456;

      // Draws at (2, 1), so frame pixel (0, 0) lands at (2 + 1, 1 + 2) = (3, 3) and its
      // transparent neighbour at (4, 3).
      sprite.drawIndexed(2, 1);

      assertEquals(0xff0000, this.target[3 + 3 * 16]);
      assertEquals(0x123456, this.target[4 + 3 * 16]);
      // The draw position itself lies outside the frame because of the offset, so it stays 0.
      assertEquals(0, this.target[2 + 1 * 16]);
   }

   /**
    * A font whose only glyph, 'A', is a 2 x 2 block one row below the top of a 3-row cell, with
    * an advance of 3.
    */
   private static ClippedSprite blockFont() throws IOException {
      int[][] frames = new int[256][4];
      byte[][] masks = new byte[256][0];
      // Frame fields: x offset 0, y offset 1, width 2 and height 2.
      frames['A'] = new int[] {0, 1, 2, 2};
      masks['A'] = new byte[] {1, 1, 1, 1};
      ConfigHolder.load(spriteFile(2, 3, new int[] {0, 0xffffff}, frames, masks));
      // Every character other than 'A' gets metric 0, including the space; entry 256 is also 3.
      byte[] metrics = new byte[257];
      metrics['A'] = 3;
      metrics[256] = 3;
      return new ClippedSprite(metrics, SpriteBuffer.offsetXs, SpriteBuffer.offsetYs, SpriteBuffer.cropWidths,
            SpriteBuffer.cropHeights, SpriteBuffer.palette, SpriteBuffer.pixels);
   }

   @Test
   public void fontDrawsGlyphsOnTheBaselineInTheTagColours() throws IOException {
      ClippedSprite font = blockFont();

      // Drawn at x 1 with baseline 5, the 3-row cell's top is row 2, so the block covers rows 3
      // and 4. Each 'A' advances 3, covering columns 1–2, 4–5 and 7–8, and the tags add no width,
      // which gives the width of 9.
      font.draw("A<col=ff00>A</col>A", 1, 5, 0xffffff, -1);

      assertEquals(9, font.stringWidth("A<col=ff00>A</col>A"));
      assertEquals(0, this.target[1 + 2 * 16]);
      assertEquals(0xffffff, this.target[1 + 3 * 16]);
      assertEquals(0xffffff, this.target[2 + 4 * 16]);
      assertEquals(0x00ff00, this.target[4 + 3 * 16]);
      assertEquals(0, this.target[6 + 3 * 16]);
      assertEquals(0xffffff, this.target[7 + 4 * 16]);
      assertEquals(0, this.target[1 + 5 * 16]);
   }

   @Test
   public void glyphsAreCutAtTheClipEdges() throws IOException {
      ClippedSprite font = blockFont();
      // Clips to (2, 0)–(16, 4). Column 1 and row 4 fall outside, so of the glyph's four pixels
      // only (2, 3) is drawn.
      Rasterizer.setClipRect(2, 0, 16, 4);

      font.draw("A", 1, 5, 0xffffff, -1);

      assertEquals(0, this.target[1 + 3 * 16]);
      assertEquals(0xffffff, this.target[2 + 3 * 16]);
      assertEquals(0, this.target[2 + 4 * 16]);
   }

   @Test
   public void textWrapsBetweenWordsAndAtLineBreaks() throws IOException {
      ClippedSprite font = blockFont();

      // With a zero-width space, "A A" is 6 wide. "AA" has no space to break at and stays on one
      // line even at width 3. "A A A" at 6 splits after "A A", and <br> forces a break before "A
      // A" splits again at 3.
      assertEquals(1, font.lineCount("AA", 3));
      assertEquals(2, font.lineCount("A A A", 6));
      assertEquals(3, font.lineCount("A<br>A A", 3));
      assertEquals(6, font.stringWidth("A A A", 6));
   }
}
