/**
 * Texture-related static archives and a cache, plus two helpers. setSetting sends a value either
 * to the texture store's master volume or to GameState.cycleCount, depending on
 * GameState.sequence. loadColorDefinition parses a colour entry from the config archive, converts
 * its RGB to saturation, lightness, chroma and hue shift, and caches the result per id in
 * Dialogs.colorCache, which ClientUtils.flushCaches can empty.
 */
public final class TextureLoader extends LinkedNode {

    static Archive archive;
    static int lastId;
    public static int counter;
    static Archive store;
    public int hue = 930688349;
    int[] pixels;
    public boolean hasAlpha = false;
    short[] xCoords;
    short[] yCoords;
    short[] zCoords;
    short[] palette;
    public static ObjectCache cache = new ObjectCache(64);
    int[] offsets = new int[]{-1, -1, -1, -1, -1};

    public static void setSetting(int value) {
        if (GameState.sequence * 216145519 == 0) {
            GameState.textureStore.setMasterVolume(value);
        } else {
            GameState.cycleCount = value * 1862121751;
        }
    }

    public static Dialogs loadColorDefinition(int id) {
        Dialogs result;
        // On a cache miss a new Dialogs is built even when the archive has no file, so an unknown
        // id still yields a converted default entry, and that entry is cached too.
        if ((result = (Dialogs)Dialogs.colorCache.get((long)id)) == null) {
            byte[] data = Dialogs.configArchive.getFile(1, id);
            result = new Dialogs();
            if (data != null) {
                PacketBuffer buf = new PacketBuffer(data);

                readOpcodes:
                while(true) {
                    int code;
                    do {
                        if ((code = buf.readUnsignedByte()) == 0) {
                            break readOpcodes;
                        }
                    } while(code != 1);

                    result.rgb = buf.readMedium() * 1206961105;
                }
            }

            // convert the RGB colour to hue, saturation and lightness
            int rgb = result.rgb * -777226959;
            // Channels are divided by 256, so 255 maps to about 0.996 rather than 1.
            double r = (double)(rgb >> 16 & 255) / 256.0D;
            double g = (double)(rgb >> 8 & 255) / 256.0D;
            double b = (double)(rgb & 255) / 256.0D;
            double min = r;
            if (g < r) {
                min = g;
            }

            if (b < min) {
                min = b;
            }

            double max = r;
            if (g > r) {
                max = g;
            }

            if (b > max) {
                max = b;
            }

            double hue = 0.0D;
            double saturation = 0.0D;
            double lightness = (min + max) / 2.0D;
            if (min != max) {
                // Saturation is (max-min)/(max+min) below half lightness and (max-min)/(2-max-min)
                // otherwise. Example: pure red gives lightness about 0.498 and saturation 1.
                if (lightness < 0.5D) {
                    saturation = (max - min) / (max + min);
                }

                if (lightness >= 0.5D) {
                    saturation = (max - min) / (2.0D - max - min);
                }

                // Hue is measured in sixths of a turn from the largest channel. It is negative
                // when red is largest and blue exceeds green.
                if (max == r) {
                    hue = (g - b) / (max - min);
                } else if (g == max) {
                    hue = 2.0D + (b - r) / (max - min);
                } else if (b == max) {
                    hue = 4.0D + (r - g) / (max - min);
                }
            }

            hue /= 6.0D;
            result.saturation = (int)(saturation * 256.0D) * -1484271685;
            result.lightness = (int)(lightness * 256.0D) * 1459226941;
            // Saturation and lightness are clamped to 0..255.
            if (result.saturation * 625515891 < 0) {
                result.saturation = 0;
            } else if (result.saturation * 625515891 > 255) {
                result.saturation = -532157627;
            }

            if (result.lightness * 983176725 < 0) {
                result.lightness = 0;
            } else if (result.lightness * 983176725 > 255) {
                result.lightness = -1559284797;
            }

            // Chroma uses the same piecewise lightness factor, scaled by 512. A zero or negative
            // chroma is replaced by a fixed value.
            if (lightness > 0.5D) {
                result.chroma = (int)(512.0D * saturation * (1.0D - lightness)) * 1293709677;
            } else {
                result.chroma = (int)(lightness * saturation * 512.0D) * 1293709677;
            }

            if (result.chroma * 496779365 <= 0) {
                result.chroma = 1293709677;
            }

            // The hue shift is hue scaled by chroma, so a grey colour (min equal to max) gets a
            // hue shift of 0.
            result.hueShift = (int)((double)(result.chroma * 496779365) * hue) * 266618867;
            Dialogs.colorCache.put(result, (long)id);
        }

        return result;
    }
}
