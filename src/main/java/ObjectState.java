/**
 * Position, size, offsets and animation fields for one linked object.
 */
public final class ObjectState extends LinkNode {

    int x;

    int y;

    int width;

    int height;

    int offsetX;

    int offsetY;

    int frame;

    int animation;

    static int nextId;

    int speed;

    int flags;

    static int currentId;

    static ScaleRenderer owner;

    /** The same scene as owner, under the name the region loader uses. */
    static ScaleRenderer scene;

    int stage = 0;

    int hashSeed = -917740037;

}
