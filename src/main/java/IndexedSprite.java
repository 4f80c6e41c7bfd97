/**
 * An 8-bit paletted image that can be stored cropped: only a cropWidth by cropHeight block of
 * indices is kept, and it sits at offsetX, offsetY inside a fullWidth by fullHeight frame. repack
 * expands that block into a full-frame array so later code can address pixels by the full size.
 * drawIndexed copies the block into the shared Rasterizer buffer, clipped to the current
 * Rasterizer clip rectangle, and skips index 0 so it shows as transparent. shiftPalette tints the
 * image by adding signed offsets to each palette channel. Drawing writes only through Rasterizer's
 * static buffer, so Rasterizer.bind must run before drawIndexed.
 */
public final class IndexedSprite extends Rasterizer {

    public int fullWidth;
    public int fullHeight;
    /**
     * Colors as 0xRRGGBB, looked up with idx & 255; drawIndexed never reads entry 0 because index
     * 0 is skipped.
     */
    public int[] palette;
    /**
     * Row-major, cropWidth entries per row, read as unsigned bytes.
     */
    public byte[] pixelIndices;
    public int cropWidth;
    public int cropHeight;
    public int offsetX;
    public int offsetY;

    public final void repack() {
        // When the crop already equals the full frame there is nothing to do. Otherwise the rows
        // are copied into a fresh zero-filled frame, so every pixel outside the crop becomes index
        // 0 and draws as transparent.
        if (this.cropWidth != this.fullWidth || this.cropHeight != this.fullHeight) {
            final byte[] packed = new byte[this.fullWidth * this.fullHeight];
            int src = 0;

            for (int row = 0; row < this.cropHeight; ++row) {
                for (int col = 0; col < this.cropWidth; ++col) {
                    // Example: with fullWidth 10 and offset (2, 3), cropped pixel (0, 0) lands at
                    // 2 + 3 * 10 = 32.
                    packed[this.offsetX + col + (row + this.offsetY) * this.fullWidth]
                            = this.pixelIndices[src++];
                }
            }

            this.pixelIndices = packed;
            // With the crop equal to the frame and both offsets zero, drawIndexed places the image
            // exactly where it did before repack.
            this.cropWidth = this.fullWidth;
            this.cropHeight = this.fullHeight;
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    public final void drawIndexed(final int x, final int y) {
        int xOff = this.offsetX + x;
        int yOff = this.offsetY + y;
        int pos = xOff + yOff * Rasterizer.width;
        int start = 0;
        int height = this.cropHeight;
        int width = this.cropWidth;
        // Buffer pixels to skip after each row to reach the start of the next row. The left and
        // right clipping below raise it by the columns they remove.
        int destSkip = Rasterizer.width - width;
        int srcSkip = 0;
        if (yOff < Rasterizer.clipTop) {
            int clipped = Rasterizer.clipTop - yOff;
            height -= clipped;
            yOff = Rasterizer.clipTop;
            // Top clipping skips whole source rows, so start and pos each advance by that many
            // rows.
            start += clipped * width;
            pos += clipped * Rasterizer.width;
        }

        if (yOff + height > Rasterizer.clipBottom) {
            height -= yOff + height - Rasterizer.clipBottom;
        }

        if (xOff < Rasterizer.clipLeft) {
            int clipped = Rasterizer.clipLeft - xOff;
            width -= clipped;
            xOff = Rasterizer.clipLeft;
            start += clipped;
            pos += clipped;
            srcSkip += clipped;
            destSkip += clipped;
        }

        if (xOff + width > Rasterizer.clipRight) {
            int clipped = xOff + width - Rasterizer.clipRight;
            width -= clipped;
            srcSkip += clipped;
            destSkip += clipped;
        }

        // If clipping leaves a zero or negative width or height, the sprite lies fully outside the
        // clip and nothing is drawn.
        if (width > 0 && height > 0) {
            int[] dest = Rasterizer.pixels;
            byte[] indices = this.pixelIndices;
            int[] colors = this.palette;
            int srcStep = srcSkip;
            int destStep = destSkip;
            int rows = height;
            int cols = width;
            int destPos = pos;
            int srcPos = start;
            int[] pal = colors;
            byte[] src = indices;
            int[] out = dest;
            // The columns are split into negative counters: groups of four are unrolled, then the
            // remainder. Example: 10 columns give quads -2 and rest -2.
            int quads = -(cols >> 2);
            int rest = -(cols & 3);

            for (int row = -rows; row < 0; ++row) {
                int col;
                // index 0 is transparent
                for (col = quads; col < 0; ++col) {
                    byte idx;
                    if ((idx = src[srcPos++]) != 0) {
                        out[destPos++] = pal[idx & 255];
                    } else {
                        ++destPos;
                    }

                    if ((idx = src[srcPos++]) != 0) {
                        out[destPos++] = pal[idx & 255];
                    } else {
                        ++destPos;
                    }

                    if ((idx = src[srcPos++]) != 0) {
                        out[destPos++] = pal[idx & 255];
                    } else {
                        ++destPos;
                    }

                    if ((idx = src[srcPos++]) != 0) {
                        out[destPos++] = pal[idx & 255];
                    } else {
                        ++destPos;
                    }
                }

                for (col = rest; col < 0; ++col) {
                    byte idx;
                    if ((idx = src[srcPos++]) != 0) {
                        out[destPos++] = pal[idx & 255];
                    } else {
                        ++destPos;
                    }
                }

                destPos += destStep;
                srcPos += srcStep;
            }

        }
    }

    /**
     * Each channel is clamped to 0..255. Example: red 250 + 10 gives 255, and green 5 - 20 gives
     * 0. The rebuilt entry holds only the 24 RGB bits.
     */
    public final void shiftPalette(final int dRed, final int dGreen, final int dBlue) {
        for (int idx = 0; idx < this.palette.length; ++idx) {
            int sumR;
            int r = sumR = (this.palette[idx] >> 16 & 255) + dRed;
            if (sumR < 0) {
                r = 0;
            } else if (sumR > 255) {
                r = 255;
            }

            int sumG;
            int g = sumG = (this.palette[idx] >> 8 & 255) + dGreen;
            if (sumG < 0) {
                g = 0;
            } else if (sumG > 255) {
                g = 255;
            }

            int sumB;
            int b = sumB = (this.palette[idx] & 255) + dBlue;
            if (sumB < 0) {
                b = 0;
            } else if (sumB > 255) {
                b = 255;
            }

            this.palette[idx] = (r << 16) + (g << 8) + b;
        }

    }
}
