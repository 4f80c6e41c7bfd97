/**
 * Builds one FrameSequenceReader for each file in one archive group, storing each at its file id.
 * The first two bytes of every file name a region id. Files sharing that id reuse a single
 * MapRegionData, which is decoded once from the sprite archive and kept in a local queue for the
 * rest of the build. isFrameTransparent reports the hasTrack flag of one frame.
 */
public final class FrameSet extends LinkedNode {
    /** The server environment that the environment parameter chose. */
    static CacheEnvironment environment;
    static ObjectCache sharedCache;
    static int[] sharedIndices;
    FrameSequenceReader[] frames;

    // Frames whose data starts with the same id share one MapRegionData.
    FrameSet(Archive archive, Archive spriteArchive, int id, boolean isPlayerSprite) {
        LinkQueue spanCache = new LinkQueue();
        frames = new FrameSequenceReader[archive.fileData[id].length];
        int[] fileIds = archive.groupFileIds[id];
        for (int j = 0; j < fileIds.length; j++) {
            int fileId = fileIds[j];
            byte[] rawData = archive.getFile(id, fileId, null);
            MapRegionData node = null;
            // The region id is the first two bytes taken big-endian; for example, bytes 0x01 and
            // 0x2C give 300.
            int regionId = ((rawData[0] & 0xFF) << 8) | (rawData[1] & 0xFF);
            for (node = (MapRegionData) spanCache.takeFirstAdvance();
                 node != null;
                 node = (MapRegionData) spanCache.nextNode()) {
                if (node.regionId * 834463203 == regionId) {
                    break;
                }
            }
            if (node == null) {
                byte[] colorData;
                // Player sprites take file regionId of group 0; other sprites take file 0 of group
                // regionId.
                if (isPlayerSprite) {
                    colorData = spriteArchive.getFileDecoded(0, regionId);
                } else {
                    colorData = spriteArchive.getFileDecoded(regionId, 0);
                }
                node = new MapRegionData(regionId, colorData);
                spanCache.addLast(node);
            }
            frames[fileIds[j]] = new FrameSequenceReader(rawData, node);
        }
    }

    public final boolean isFrameTransparent(int frameIndex) {
        return frames[frameIndex].hasTrack;
    }
}
