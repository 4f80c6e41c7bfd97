/*
 * Compares two Frames through their id field, returning -1, 0 or 1. Also provides a helper that
 * maps a coordinate pair under one of four rotations on an 8-wide grid.
 */
import java.util.Comparator;

final class OrderComparator implements Comparator {

    @Override
    public final boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public final int compare(Object o, Object o2) {
        Frames sceneRegionLinkPos = (Frames) o;
        Frames sceneRegionLinkPos2 = (Frames) o2;
        final Frames alias = sceneRegionLinkPos;
        if (sceneRegionLinkPos.id * 1435047135 < sceneRegionLinkPos2.id * 1435047135) {
            return -1;
        } else {
            return alias.id * 1435047135 == sceneRegionLinkPos2.id * 1435047135 ? 0 : 1;
        }
    }

    /**
     * Only rotation & 3 matters. For example, x = 2 and y = 5 give 5, 5, 2 and 2 for rotations 0
     * to 3.
     */
    public static int rotateIndex(int x, int y, int rotation) {
        final int rotations = rotation & 3;
        if (rotations == 0) return y;
        if (rotations == 1) return 7 - x;
        if (rotations == 2) return 7 - y;
        else return x;
    }

    static ObjectDefinition fallbackKey = null;
}
