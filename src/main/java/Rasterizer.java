/**
 * Software 2D drawing into one shared int array of 0xRRGGBB pixels, held in static fields together
 * with a clip rectangle that every primitive here checks. bind sets the target buffer and resets
 * the clip to the whole buffer. setClipRect clamps a new clip to the buffer, intersectClip narrows
 * it, and getClip and setClip save and restore it. The fill, line and blend routines each clip
 * their shape first, then walk the buffer row-major with a stride of width. The state is global,
 * so a clip change affects every later draw until it is changed again.
 */
public class Rasterizer extends LinkedNode {

    /**
     * Clip bounds in buffer pixels: left and top are inclusive, right and bottom are exclusive.
     */
    protected static int clipLeft = 0;

    public static int clipTop = 0;

    protected static int clipRight = 0;

    public static int clipBottom = 0;

    /**
     * Row-major; pixel (x, y) is at x + y * width.
     */
    public static int[] pixels;

    public static int width;

    public static int height;

    /** Icons that text draws for its img tags. */
    public static IndexedSprite[] modIcons;

    /**
     * Expects left, top, right, bottom in that order, as getClip writes them. Unlike setClipRect,
     * it does not clamp the values to the buffer.
     */
    public static void setClip(final int[] clip) {
        Rasterizer.clipLeft = clip[0];
        Rasterizer.clipTop = clip[1];
        Rasterizer.clipRight = clip[2];
        Rasterizer.clipBottom = clip[3];
    }

    public static void bind(final int[] pixels, final int width, final int height) {
        Rasterizer.pixels = pixels;
        Rasterizer.width = width;
        Rasterizer.height = height;
        // A new buffer always starts with the clip covering all of it.
        Rasterizer.setClipRect(0, 0, width, height);
    }

    public static void resetClip() {
        Rasterizer.clipLeft = 0;
        Rasterizer.clipTop = 0;
        Rasterizer.clipRight = Rasterizer.width;
        Rasterizer.clipBottom = Rasterizer.height;
    }

    /**
     * Can only shrink the clip. The result may be empty (left >= right), and the fill routines
     * then write nothing.
     */
    public static void intersectClip(final int left, final int top, final int right, final int bottom) {
        if (Rasterizer.clipLeft < left) {
            Rasterizer.clipLeft = left;
        }
        if (Rasterizer.clipTop < top) {
            Rasterizer.clipTop = top;
        }
        if (Rasterizer.clipRight > right) {
            Rasterizer.clipRight = right;
        }
        if (Rasterizer.clipBottom > bottom) {
            Rasterizer.clipBottom = bottom;
        }
    }

    public static void getClip(final int[] bounds) {
        bounds[0] = Rasterizer.clipLeft;
        bounds[1] = Rasterizer.clipTop;
        bounds[2] = Rasterizer.clipRight;
        bounds[3] = Rasterizer.clipBottom;
    }

    public static void clearPixels() {
        int loc = 0;
        // The main loop is unrolled by eight. Stopping at size - 7 keeps the eight writes in
        // bounds, and the second loop clears the rest. Example: for 20 pixels, the first loop
        // clears 0..15 and the second clears 16..19. The clip is ignored.
        int end = Rasterizer.width * Rasterizer.height - 7;

        while (loc < end) {
            Rasterizer.pixels[loc++] = 0;
            Rasterizer.pixels[loc++] = 0;
            Rasterizer.pixels[loc++] = 0;
            Rasterizer.pixels[loc++] = 0;
            Rasterizer.pixels[loc++] = 0;
            Rasterizer.pixels[loc++] = 0;
            Rasterizer.pixels[loc++] = 0;
            Rasterizer.pixels[loc++] = 0;
        }

        end += 7;

        while (loc < end) {
            Rasterizer.pixels[loc++] = 0;
        }
    }

    public static void fillRect(int x, int y,
                                int w, int h, final int color) {
        // Each edge is clipped in turn. A rectangle fully outside leaves w or h at zero or below,
        // so the negative-counter loops never run.
        if (x < Rasterizer.clipLeft) {
            w -= Rasterizer.clipLeft - x;
            x = Rasterizer.clipLeft;
        }

        if (y < Rasterizer.clipTop) {
            h -= Rasterizer.clipTop - y;
            y = Rasterizer.clipTop;
        }

        if (x + w > Rasterizer.clipRight) {
            w = Rasterizer.clipRight - x;
        }

        if (y + h > Rasterizer.clipBottom) {
            h = Rasterizer.clipBottom - y;
        }

        final int stride = Rasterizer.width - w;
        int pos = x + y * Rasterizer.width;

        for (int row = -h; row < 0; ++row) {
            for (int col = -w; col < 0; ++col) {
                Rasterizer.pixels[pos++] = color;
            }

            pos += stride;
        }
    }

    public static void fillRectAlpha(int x, int y, int w, int h, final int color,
                                     final int alpha) {
        if (x < Rasterizer.clipLeft) {
            w -= Rasterizer.clipLeft - x;
            x = Rasterizer.clipLeft;
        }

        if (y < Rasterizer.clipTop) {
            h -= Rasterizer.clipTop - y;
            y = Rasterizer.clipTop;
        }

        if (x + w > Rasterizer.clipRight) {
            w = Rasterizer.clipRight - x;
        }

        if (y + h > Rasterizer.clipBottom) {
            h = Rasterizer.clipBottom - y;
        }

        // Alpha runs from 0 to 256. Red and blue are scaled together under the 0xFF00FF mask and
        // green under 0xFF00, so each channel costs one multiply per pair. Alpha 256 writes color
        // exactly; alpha 128 mixes half color with half background.
        final int invAlpha = 256 - alpha;
        final int scaledColor = ((color & 16711935) * alpha >> 8 & 16711935)
                         + ((color & 65280) * alpha >> 8 & 65280);
        final int stride = Rasterizer.width - w;
        int pos = x + y * Rasterizer.width;

        for (int row = 0; row < h; ++row) {
            for (int col = -w; col < 0; ++col) {
                final int pixel = Rasterizer.pixels[pos];
                final int faded = (((pixel & 16711935) * invAlpha >> 8) & 16711935)
                                  + (((pixel & 65280) * invAlpha >> 8) & 65280);
                Rasterizer.pixels[pos++] = scaledColor + faded;
            }

            pos += stride;
        }

    }

    /**
     * Draws with no clipping. Row i starts mask[i] pixels after x and clears maskWidth[i] pixels,
     * and the number of rows is mask.length.
     */
    public static void clearMasked(int x, int y, final int width,
                                   final int[] mask, final int[] maskWidth) {
        int offset = x + y * Rasterizer.width;

        for (int yIdx = 0; yIdx < mask.length; ++yIdx) {
            int offset2 = offset + mask[yIdx];

            for (int xIdx = -maskWidth[yIdx]; xIdx < 0; ++xIdx) {
                Rasterizer.pixels[offset2++] = 0;
            }

            offset += Rasterizer.width;
        }

    }

    public static void drawVerticalLine(final int x, int y,
                                        int h, final int color) {
        // A column outside the horizontal clip draws nothing; otherwise only the vertical span is
        // clipped.
        if (x >= Rasterizer.clipLeft && x < Rasterizer.clipRight) {
            if (y < Rasterizer.clipTop) {
                h -= Rasterizer.clipTop - y;
                y = Rasterizer.clipTop;
            }

            if (y + h > Rasterizer.clipBottom) {
                h = Rasterizer.clipBottom - y;
            }

            final int offset = x + y * Rasterizer.width;

            for (int yOff = 0; yOff < h; ++yOff) {
                Rasterizer.pixels[offset + yOff * Rasterizer.width] = color;
            }

        }
    }

    public static void drawRectOutline(final int x, final int y,
                                       final int w, final int h,
                                       final int color) {
        // Corners are written by both a horizontal and a vertical line; for an opaque color this
        // has no visible effect.
        drawHorizontalLine(x, y, w, color);
        drawHorizontalLine(x, y + h - 1, w, color);
        drawVerticalLine(x, y, h, color);
        drawVerticalLine(x + w - 1, y, h, color);
    }

    public static void drawRectOutlineAlpha(final int x, final int y,
                                            final int w, final int h,
                                            final int color, final int alpha) {
        blendHorizontalLine(x, y, w, color, alpha);
        blendHorizontalLine(x, y + h - 1, w, color, alpha);
        // The vertical sides start one row down and stop one row short, so the corner pixels
        // already blended by the horizontal lines are not blended again. With h below 3 the two
        // horizontal lines already cover every row.
        if (h >= 3) {
            blendVerticalLine(x, y + 1, h - 2, color, alpha);
            blendVerticalLine(x + w - 1, y + 1, h - 2, color, alpha);
        }

    }

    public static void fillRectGradient(int x, int y,
                                        int w, int h,
                                        final int c0, final int c1) {
        // 16.16 blend position, advanced by 2849 (about 65536 / 23) per row
        int gradient = 0;
        if (x < Rasterizer.clipLeft) {
            w -= Rasterizer.clipLeft - x;
            x = Rasterizer.clipLeft;
        }

        if (y < Rasterizer.clipTop) {
            // Rows clipped off the top still advance the gradient, so the visible rows keep the
            // shade they would have in the unclipped rectangle.
            gradient += (Rasterizer.clipTop - y) * 2849;
            h -= Rasterizer.clipTop - y;
            y = Rasterizer.clipTop;
        }

        if (x + w > Rasterizer.clipRight) {
            w = Rasterizer.clipRight - x;
        }

        if (y + h > Rasterizer.clipBottom) {
            h = Rasterizer.clipBottom - y;
        }

        final int stride = Rasterizer.width - w;
        int pos = x + y * Rasterizer.width;

        for (int row = -h; row < 0; ++row) {
            // The 16.16 position becomes two weights that sum to 256. On the first row weight0 is
            // 256 and weight1 is 0, so the row is exactly c0.
            final int weight0 = 65536 - gradient >> 8;
            final int weight1 = gradient >> 8;
            // Red and blue are mixed together in one multiply and green in another. The masks
            // 0xFF00FF00 and 0xFF0000 keep each channel's high bits, and the final >>> 8 drops the
            // fraction.
            final int mixed = (((c0 & 16711935) * weight0 + (c1 & 16711935) * weight1) & -16711936)
                              + (((c0 & 65280) * weight0 + (c1 & 65280) * weight1) & 16711680) >>> 8;

            for (int col = -w; col < 0; ++col) {
                Rasterizer.pixels[pos++] = mixed;
            }

            pos += stride;
            gradient += 2849;
        }

    }

    public static void drawHorizontalLine(int x, final int y,
                                          int w, final int color) {
        if (y >= Rasterizer.clipTop && y < Rasterizer.clipBottom) {
            if (x < Rasterizer.clipLeft) {
                w -= Rasterizer.clipLeft - x;
                x = Rasterizer.clipLeft;
            }

            if (x + w > Rasterizer.clipRight) {
                w = Rasterizer.clipRight - x;
            }

            final int offset = x + y * Rasterizer.width;

            for (int xOff = 0; xOff < w; ++xOff) {
                Rasterizer.pixels[offset + xOff] = color;
            }

        }
    }

    /**
     * Horizontal and vertical lines go to the dedicated routines. Any other line is stepped one
     * pixel at a time along its longer axis, with the other coordinate kept in 16.16 fixed point.
     */
    public static void drawLine(int x0, int y0, int x1, int y1, int color) {
        int dx = x1 - x0;
        int dy;
        if ((dy = y1 - y0) == 0) {
            if (dx >= 0) {
                drawHorizontalLine(x0, y0, dx + 1, color);
            } else {
                drawHorizontalLine(x0 + dx, y0, -dx + 1, color);
            }

        } else {
            if (dx == 0) {
                if (dy >= 0) {
                    drawVerticalLine(x0, y0, dy + 1, color);
                } else {
                    drawVerticalLine(x0, y0 + dy, -dy + 1, color);
                }

            } else {
                // When dx + dy < 0 the endpoints are swapped. With dy non-zero this makes the step
                // count positive along whichever axis the test below picks: if dx > dy then dx >
                // 0, otherwise dy > 0.
                if (dx + dy < 0) {
                    x0 += dx;
                    dx = -dx;
                    y0 += dy;
                    dy = -dy;
                }

                int step;
                int pos;
                int end;
                int coord;
                if (dx > dy) {
                    // Adding 32768 (one half) makes pos >> 16 round to the nearest pixel. Example:
                    // from (0, 0) to (4, 2) the step is 32768, which gives y = 0, 1, 1, 2, 2.
                    pos = (step = y0 << 16) + 32768;
                    step = (int) Math.floor((double) (end = dy << 16) / (double) dx + 0.5D);
                    end = dx + x0;
                    if (x0 < Rasterizer.clipLeft) {
                        // Starting left of the clip advances the minor coordinate by the columns
                        // skipped, so the visible part stays on the true line.
                        pos += step * (Rasterizer.clipLeft - x0);
                        x0 = Rasterizer.clipLeft;
                    }

                    if (end >= Rasterizer.clipRight) {
                        end = Rasterizer.clipRight - 1;
                    }

                    while (x0 <= end) {
                        // The minor coordinate is clipped pixel by pixel, since it can enter and
                        // leave the clip band along the line.
                        if ((coord = pos >> 16) >= Rasterizer.clipTop && coord < Rasterizer.clipBottom) {
                            Rasterizer.pixels[x0 + coord * Rasterizer.width] = color;
                        }

                        pos += step;
                        ++x0;
                    }

                } else {
                    pos = (step = x0 << 16) + 32768;
                    // Same scheme as above with the axes swapped: y is stepped and x is held in
                    // 16.16.
                    step = (int) Math.floor((double) (end = dx << 16) / (double) dy + .5D);
                    end = dy + y0;
                    if (y0 < Rasterizer.clipTop) {
                        pos += step * (Rasterizer.clipTop - y0);
                        y0 = Rasterizer.clipTop;
                    }

                    if (end >= Rasterizer.clipBottom) {
                        end = Rasterizer.clipBottom - 1;
                    }

                    while (y0 <= end) {
                        if ((coord = pos >> 16) >= Rasterizer.clipLeft && coord < Rasterizer.clipRight) {
                            Rasterizer.pixels[coord + y0 * Rasterizer.width] = color;
                        }

                        pos += step;
                        ++y0;
                    }
                }
            }
        }
    }

    /**
     * Clamps each edge to the buffer but does not order them, so left may end up at or past right.
     */
    public static void setClipRect(int left, int top, int right, int bottom) {
        if (left < 0) {
            left = 0;
        }

        if (top < 0) {
            top = 0;
        }

        if (right > Rasterizer.width) {
            right = Rasterizer.width;
        }

        if (bottom > Rasterizer.height) {
            bottom = Rasterizer.height;
        }

        Rasterizer.clipLeft = left;
        Rasterizer.clipTop = top;
        Rasterizer.clipRight = right;
        Rasterizer.clipBottom = bottom;
    }

    /**
     * Blends each channel as (color * alpha + pixel * (256 - alpha)) >> 8. Example: red 200 over
     * red 100 at alpha 128 gives 150.
     */
    private static void blendHorizontalLine(int x,
                                           final int y,
                                           int w,
                                           final int color,
                                           final int alpha) {
        if (y >= Rasterizer.clipTop && y < Rasterizer.clipBottom) {
            if (x < Rasterizer.clipLeft) {
                w -= Rasterizer.clipLeft - x;
                x = Rasterizer.clipLeft;
            }

            if (x + w > Rasterizer.clipRight) {
                w = Rasterizer.clipRight - x;
            }

            final int invAlpha = 256 - alpha;
            final int red = (color >> 16 & 255) * alpha;
            final int green = (color >> 8 & 255) * alpha;
            final int blue = (color & 255) * alpha;
            final int offset = x + y * Rasterizer.width;

            for (int xOff = 0; xOff < w; ++xOff) {
                final int r = ((red + (Rasterizer.pixels[offset + xOff] >> 16 & 255) * invAlpha) >> 8) << 16;
                final int g = ((green + (Rasterizer.pixels[offset + xOff] >> 8 & 255) * invAlpha) >> 8) << 8;
                final int b = (blue + (Rasterizer.pixels[offset + xOff] & 255) * invAlpha) >> 8;
                final int blended = r + g + b;
                Rasterizer.pixels[offset + xOff] = blended;
            }

        }
    }

    /**
     * The same per-channel blend as blendHorizontalLine, stepping down one buffer row per pixel.
     */
    private static void blendVerticalLine(final int x, int y,
                                         int h, final int color,
                                         final int alpha) {
        if (x >= Rasterizer.clipLeft && x < Rasterizer.clipRight) {
            if (y < Rasterizer.clipTop) {
                h -= Rasterizer.clipTop - y;
                y = Rasterizer.clipTop;
            }

            if (y + h > Rasterizer.clipBottom) {
                h = Rasterizer.clipBottom - y;
            }

            final int invAlpha = 256 - alpha;
            final int red = (color >> 16 & 255) * alpha;
            final int green = (color >> 8 & 255) * alpha;
            final int blue = (color & 255) * alpha;
            int offset = x + y * Rasterizer.width;

            for (int yOff = 0; yOff < h; ++yOff) {
                final int r = ((red + (Rasterizer.pixels[offset] >> 16 & 255) * invAlpha) >> 8) << 16;
                final int g = ((green + (Rasterizer.pixels[offset] >> 8 & 255) * invAlpha) >> 8) << 8;
                final int b = (blue + (Rasterizer.pixels[offset] & 255) * invAlpha) >> 8;
                final int blended = r + g + b;
                Rasterizer.pixels[offset] = blended;
                offset += Rasterizer.width;
            }
        }
    }
}
