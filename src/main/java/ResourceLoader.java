/*
 * Holds two routines that are called repeatedly. The first downloads a list of entries over a URL
 * request, then parses and sorts it. The second advances a 128-wide, 256-row integer image by
 * scrolling it, reseeding it, fading it and blurring it. That image lives in SpriteTable.intRow,
 * with Projectile.scratch as the blur buffer. The download keeps its progress in
 * MouseSampler.tracker between calls.
 */
import java.awt.Font;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

public final class ResourceLoader {

    protected static Font font;

    static File file;
    static boolean ready = false;

    static Hashtable cache = new Hashtable(16);

    static byte[][] tiles = null;

    /**
     * Must be called until it returns true. The first call only starts the request; later calls
     * read only as much as available() reports. The request moves through stages: waiting for the
     * connection, reading a 4-byte length header, then reading the body. Any failure (passing the
     * deadline, a connection error state or a parse exception) prints the trace, drops the request
     * and returns false, so the next call starts over.
     */
    static boolean openWorldList() {
        try {
            if (MouseSampler.tracker == null) {
                MouseSampler.tracker = new UrlRequest(Platform.taskManager, new URL(WorldListConfig.worldListUrl));
                return false;
            } else {
                UrlRequest stream = MouseSampler.tracker;
                if (SoundResampler.nextTimestamp() > -475575183579082141L * stream.deadline) {
                    throw new IOException();
                } else {
                    int available;
                    if (stream.position * -1502629331 == 0) {
                        // A dirty value of 2 aborts the request. A value of 1 takes the
                        // DataInputStream from the connection's cache.
                        if (stream.connection.dirty == 2) {
                            throw new IOException();
                        }

                        if (stream.connection.dirty == 1) {
                            stream.input = (DataInputStream) stream.connection.cache;
                            stream.position = -1881576027;
                        }
                    }

                    // read the 4-byte length header
                    if (stream.position * -1502629331 == 1 && (available = stream.input.available()) > 0) {
                        // Reads are clipped so the header never exceeds 4 bytes. For example, with
                        // 3 header bytes read and 10 available, only 1 more byte is read.
                        if (available + stream.length * 1266010029 > 4) {
                            available = 4 - stream.length * 1266010029;
                        }

                        stream.length += stream.input.read(stream.header, stream.length * 1266010029, available) * 41366565;
                        if (stream.length * 1266010029 == 4) {
                            stream.buffer = new byte[new PacketBuffer(stream.header).readInt()];
                            stream.position = 531815242;
                        }
                    }

                    byte[] data;
                    if (stream.position * -1502629331 == 2 && (available = stream.input.available()) > 0) {
                        // The body read is clipped the same way so it never runs past the buffer.
                        // data stays null until the buffer is completely filled.
                        if (stream.offset * 1842810291 + available > stream.buffer.length) {
                            available = stream.buffer.length - stream.offset * 1842810291;
                        }

                        stream.offset += stream.input.read(stream.buffer, stream.offset * 1842810291, available) * 733636987;
                        if (stream.buffer.length == stream.offset * 1842810291) {
                            data = stream.buffer;
                        } else {
                            data = null;
                        }
                    } else {
                        data = null;
                    }

                    byte[] payload = data;
                    if (data == null) {
                        return false;
                    } else {
                        PacketBuffer buffer;
                        // The body holds a 16-bit entry count. Each entry then has a 16-bit id, a
                        // 32-bit int, two strings, an unsigned byte and a signed 16-bit value, and
                        // also records its own position in the list.
                        PacketHandler.objectNodes = new SortEntry[(SortEntry.count = (buffer = new PacketBuffer(payload)).readUnsignedShort() * 1895949711) * 1121294703];

                        for (int index = 0; index < SortEntry.count * 1121294703; index++) {
                            SortEntry[] entries = PacketHandler.objectNodes;
                            SortEntry created = new SortEntry();
                            entries[index] = created;
                            SortEntry entry = created;
                            entry.id = buffer.readUnsignedShort() * -469751453;
                            entry.flags = buffer.readInt() * 1718530509;
                            entry.host = buffer.readString();
                            entry.label = buffer.readString();
                            entry.location = buffer.readUnsignedByte() * 1614881501;
                            entry.population = buffer.readShort() * -2010623293;
                            entry.index = index * -1258830737;
                        }

                        // Sorts the whole array in place using SortEntry's keys and values.
                        // Clearing tracker lets a later call fetch the list again.
                        InputSource.sortBy(PacketHandler.objectNodes, 0, PacketHandler.objectNodes.length - 1, SortEntry.keys, SortEntry.values);
                        MouseSampler.tracker = null;
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MouseSampler.tracker = null;
            return false;
        }
    }

    /**
     * step must be nonzero, because 2000 / step divides by it, and at most 256 for the row ranges
     * used below. Cells are indexed as column + (row << 7).
     */
    static final void stepSimulation(int step) {
        // The scroll offset into cachedNames advances with step and is pulled back when it passes
        // the table's length. On that wrap, one of 12 sharedFrames is picked at random and played,
        // unless lowDetailMode is set.
        if ((NpcProtocol.scrollOffset += step * 481926528) * 348057075 > WorldUtil.cachedNames.length) {
            NpcProtocol.scrollOffset -= WorldUtil.cachedNames.length * -1472629957;
            int choice = (int) (Math.random() * 12.0D);
            if (!GameApplet.lowDetailMode) {
                ScriptEvent.play(ModelDefinition.sharedFrames[choice]);
            }
        }

        // shift the rows up by step, fading them with the noise table
        int index = 0;
        int shift = step << 7;
        int count = 256 - step << 7;
        for (int n = 0; n < count; n++) {
            int value;
            // The & (length - 1) wrap assumes cachedNames has a power-of-two length. Values are
            // clamped at 0; for example, with step 2 a noise value of 30 subtracts 10.
            if ((value = SpriteTable.intRow[index + shift] - WorldUtil.cachedNames[index + NpcProtocol.scrollOffset * 348057075 & WorldUtil.cachedNames.length - 1] * step / 6) < 0) {
                value = 0;
            }

            SpriteTable.intRow[index++] = value;
        }

        // The step rows freed at the bottom are reseeded: about half the cells in columns 11 to
        // 117 become 255, and every other cell becomes 0.
        for (int row = 256 - step; row < 256; ++row) {
            int rowStart = row << 7;

            for (int column = 0; column < 128; ++column) {
                int roll = (int) (Math.random() * 100.0D);
                if (roll < 50 && column > 10 && column < 118) {
                    SpriteTable.intRow[column + rowStart] = 255;
                } else {
                    SpriteTable.intRow[column + rowStart] = 0;
                }
            }
        }

        // fadeIn and fadeOut count down with step while they are positive.
        if (NpcProtocol.fadeIn * 948700643 > 0) {
            NpcProtocol.fadeIn -= step * 961388332;
        }

        if (NpcProtocol.fadeOut * -476800185 > 0) {
            NpcProtocol.fadeOut -= step * -1058375204;
        }

        // When both are idle, each has a 1 in (2000 / step) chance of starting on this call; for
        // example, step 4 gives 1 in 500 each.
        if (NpcProtocol.fadeIn * 948700643 == 0 && NpcProtocol.fadeOut * -476800185 == 0) {
            int roll = (int) (Math.random() * (2000 / step));
            if (roll == 0) {
                NpcProtocol.fadeIn = 1302277120;
            }

            if (roll == 1) {
                NpcProtocol.fadeOut = -361112576;
            }
        }

        // fadeTable scrolls by the same step as the image.
        for (int n = 0; n < 256 - step; ++n) {
            NpcProtocol.fadeTable[n] = NpcProtocol.fadeTable[n + step];
        }

        for (int n = 256 - step; n < 256; ++n) {
            // Each new entry sums sine waves of amplitude 16, 14 and 12, then truncates toward
            // zero, so it stays within -42 to 42.
            NpcProtocol.fadeTable[n] = (int) (Math.sin(NpcProtocol.wavePhase * -133635249 / 14.0D) * 16.0D + Math.sin(NpcProtocol.wavePhase * -133635249 / 15.0D) * 14.0D + Math.sin(NpcProtocol.wavePhase * -133635249 / 16.0D) * 12.0D);
            NpcProtocol.wavePhase += 1705399215;
        }

        NpcProtocol.pendingDrops += step * -903418597;
        // The radius is half of step, with 1 added on some calls by the low bit of the tickCount
        // product; step 3 gives 1 or 2. When step is 1 the radius can be 0, and then no drops are
        // placed and no blur runs.
        int radius = ((GameApplet.tickCount * 1026470457 & 1) + step) / 2;
        if (radius > 0) {
            for (int n = 0; n < NpcProtocol.pendingDrops * -1921483924; ++n) {
                // Drops land in columns 2 to 125 and rows 128 to 255.
                int x = (int) (Math.random() * 124.0D) + 2;
                int y = (int) (Math.random() * 128.0D) + 128;
                SpriteTable.intRow[x + (y << 7)] = 192;
            }

            NpcProtocol.pendingDrops = 0;

            // box blur along each row
            for (int row = 0; row < 256; ++row) {
                int sum = 0;
                int rowStart = row << 7;

                // Running sum: each output is the mean of the 2 * radius + 1 cells centred on it,
                // counting cells outside the row as zero. For example, with radius 1 the first
                // column sums two cells but still divides by 3.
                for (int column = -radius; column < 128; ++column) {
                    if (radius + column < 128) {
                        sum += SpriteTable.intRow[radius + rowStart + column];
                    }

                    if (column - (radius + 1) >= 0) {
                        sum -= SpriteTable.intRow[rowStart + column - (radius + 1)];
                    }

                    if (column >= 0) {
                        Projectile.scratch[column + rowStart] = sum / ((radius << 1) + 1);
                    }
                }
            }

            // box blur along each column
            for (int column = 0; column < 128; ++column) {
                int sum = 0;

                // The vertical pass reads scratch and writes intRow, so the horizontal results it
                // needs are never overwritten while it runs.
                for (int row = -radius; row < 256; ++row) {
                    int rowStart = row << 7;
                    if (row + radius < 256) {
                        sum += Projectile.scratch[(radius << 7) + rowStart + column];
                    }

                    if (row - (radius + 1) >= 0) {
                        sum -= Projectile.scratch[rowStart + column - (radius + 1 << 7)];
                    }

                    if (row >= 0) {
                        SpriteTable.intRow[rowStart + column] = sum / ((radius << 1) + 1);
                    }
                }
            }
        }

    }

}
