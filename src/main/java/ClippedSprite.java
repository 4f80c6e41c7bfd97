/**
 * Draws a palette-indexed image into Rasterizer.pixels after cutting its rectangle to the clip
 * bounds clipTop, clipBottom, clipLeft and clipRight. Both draw methods clip the same way: each
 * trims rows at the top and bottom and columns at the left and right, and moves four offsets to
 * match. target is the destination index, row and idx are source offsets, and step is the extra
 * advance at the end of each row. The visible part then goes to blitIndexed, or to
 * blitIndexedAlpha along with an alpha value.
 */
public final class ClippedSprite extends TextCodec {

    public ClippedSprite(byte[] texels, int[] texelCoordinatePalette, int[] texelPixelPalette,
                         int[] lineOffsets, int[] lineWidths, int[] lineDistances,
                         byte[][] fonts) {
        super(texels, texelCoordinatePalette, texelPixelPalette, lineOffsets, lineWidths, fonts);
    }

    public ClippedSprite(byte[] image) {
        super(image);
    }

    // Draws the indexed image clipped to the current clip rectangle
    @Override
    final void drawClipped(byte[] pixels, int x, int y, int width, int height, int palette) {
        int sx = x;
        int sy = y;
        int sw = width;
        int sh = height;
        // target is the destination index of the top-left pixel; step is what must be added after
        // each drawn row to reach the next destination row.
        int target = sx + sy * Rasterizer.width;
        int step = Rasterizer.width - sw;
        int row = 0;
        int idx = 0;

        // Top clip: skip rows above clipTop
        if (sy < clipTop) {
            // For example, with y = -5, clipTop = 0, width 10 and height 20: skip is 5, sh becomes
            // 15, row moves on 50 source texels, and target moves down five destination rows.
            int skip = clipTop - sy;
            sh -= skip;
            sy = clipTop;
            row += skip * sw;
            target += skip * Rasterizer.width;
        }

        // Bottom clip: reduce visible height
        if (sy + sh > clipBottom) {
            sh -= sy + sh - clipBottom;
        }

        // Left clip: skip columns left of clipLeft
        if (sx < clipLeft) {
            // row moves by skip so each source row begins at its first visible texel, and step
            // grows by the same amount so target still lands at the start of the next destination
            // row.
            int skip = clipLeft - sx;
            sw -= skip;
            sx = clipLeft;
            idx += skip;
            target += skip;
            row += skip;
            step += skip;
        }

        // Right clip: reduce visible width
        if (sx + sw > clipRight) {
            // Right clipping leaves the start positions alone; only the width shrinks and the
            // per-row advances grow, so the hidden right-hand columns are stepped over.
            int skip = sx + sw - clipRight;
            sw -= skip;
            idx += skip;
            step += skip;
        }

        // An image lying wholly outside the clip area leaves sw or sh at zero or below, so nothing
        // is blitted.
        if (sw > 0 && sh > 0) {
            blitIndexed(Rasterizer.pixels, pixels, palette, row, target,
                        sw, sh, step, idx);
        }
    }

    // Same as drawClipped, blending with the given alpha
    @Override
    final void drawClippedAlpha(byte[] pixels, int x, int y, int width, int height,
                            int palette, int alpha) {
        int sx = x;
        int sy = y;
        int sw = width;
        int sh = height;
        int target = sx + sy * Rasterizer.width;
        int step = Rasterizer.width - sw;
        int row = 0;
        int idx = 0;

        if (sy < clipTop) {
            int skip = clipTop - sy;
            sh -= skip;
            sy = clipTop;
            row += skip * sw;
            target += skip * Rasterizer.width;
        }

        if (sy + sh > clipBottom) {
            sh -= sy + sh - clipBottom;
        }

        if (sx < clipLeft) {
            int skip = clipLeft - sx;
            sw -= skip;
            sx = clipLeft;
            idx += skip;
            target += skip;
            row += skip;
            step += skip;
        }

        if (sx + sw > clipRight) {
            int skip = sx + sw - clipRight;
            sw -= skip;
            idx += skip;
            step += skip;
        }

        if (sw > 0 && sh > 0) {
            // The alpha value passes through unchanged to blitIndexedAlpha.
            blitIndexedAlpha(Rasterizer.pixels, pixels, palette, row, target,
                             sw, sh, step, idx, alpha);
        }
    }
}
