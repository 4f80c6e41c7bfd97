/*
 * Serves as a ground-item node whose model comes from the item definition for archiveId, chosen by
 * subId. It also holds two static helpers. initRandomDat finds or creates random.dat and wraps it
 * as Cp1252Encoder.primaryStore. loadDefinition decodes an opcode stream from group 16 into a
 * ClientUtils definition and caches it by id.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DataLoader extends Renderable {
    int subId;
    int archiveId;
    static int cachedCount;
    static int currentLevel;

    @Override
    protected final Model2 getSource() {
        // Both ids are read through their multipliers; subId selects which model of the item
        // definition is used.
        return PacketProcessor.loadItemDefinition(archiveId * 1500342151).getModel(subId * 640802101);
    }

    // Opens random.dat, searching the known directories when it is not in the current one.
    public static void initRandomDat() {
        try {
            File file;
            // The home directory is checked first. Otherwise every cache location is tried against
            // every store name, and the first existing file wins, ending the nested search at
            // once.
            if (!(file = new File(Cp1252Encoder.homeDirectory, "random.dat")).exists()) {
                search:
                for (int i = 0; i < Cp1252Encoder.storeNames.length; ++i) {
                    for (int j = 0; j < Compression.cacheLocations.length; ++j) {
                        File candidate;
                        if ((candidate = new File(Compression.cacheLocations[j] + Cp1252Encoder.storeNames[i] + File.separatorChar + "random.dat")).exists()) {
                            Cp1252Encoder.primaryStore = new RandomAccessBuffer(new LimitedFileStore(candidate, "rw", 25L), 24, 0);
                            break search;
                        }
                    }
                }
            } else {
                Cp1252Encoder.primaryStore = new RandomAccessBuffer(new LimitedFileStore(file, "rw", 25L), 24, 0);
            }

            // When no file was found anywhere, file still points into the home directory. Opening
            // it in "rw" mode creates it; reading and writing back the first byte (on an empty
            // file read gives -1, which writes as 0xFF) gives it content before it is wrapped.
            if (Cp1252Encoder.primaryStore == null) {
                RandomAccessFile raf;
                int value = (raf = new RandomAccessFile(file, "rw")).read();
                raf.seek(0L);
                raf.write(value);
                raf.seek(0L);
                raf.close();
                Cp1252Encoder.primaryStore = new RandomAccessBuffer(new LimitedFileStore(file, "rw", 25L), 24, 0);
            }

            // Any IOException is swallowed, which can leave primaryStore null.
            return;
        } catch (IOException ignored) {
        }
    }

    public static ClientUtils loadDefinition(int id) {
        ClientUtils definition;
        // A definition already in ClientUtils.table is returned without reading the archive again.
        if ((definition = (ClientUtils) ClientUtils.table.get(id)) != null) {
            return definition;
        } else {
            Archive loader = ClientUtils.loader;
            byte[] data = loader.getFile(16, id, null);
            definition = new ClientUtils();
            if (data != null) {
                PacketBuffer buffer = new PacketBuffer(data);

                int opcode;
                // Opcodes run until a 0 byte. Only opcode 5 reads a value, an unsigned short for
                // state; other opcodes consume no further bytes.
                while ((opcode = buffer.readUnsignedByte()) != 0) {
                    if (opcode == 5) {
                        definition.state = buffer.readUnsignedShort() * 687270953;
                    }
                }
            }

            // A definition is cached even when the file is missing, so later lookups of that id
            // get the same default object.
            ClientUtils.table.put(definition, id);
            return definition;
        }
    }
}
