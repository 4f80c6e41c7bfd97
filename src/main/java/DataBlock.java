/**
 * Holds plain fields: ids, offsets, sizes, flags, two byte arrays, times.
 */
public final class DataBlock {
    int typeId;
    int offset;
    int length;
    int capacity;
    int flags;
    byte[] data;
    byte[] extraData;
    int startTime;
    int endTime;
}
