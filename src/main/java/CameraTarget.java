/** Where the scripted camera of server opcodes 182 and 131 moves to and looks at, and how fast. */
final class CameraTarget {
    /**
     * Tile coordinates; CameraController shifts them left by 7 and adds 64.
     */
    static int moveX;
    static int moveY;
    static int moveHeight;
    /**
     * A flat step each tick; acceleration adds thousandths of the distance left.
     */
    static int moveSpeed;
    static int moveAcceleration;
    static int lookX;
    static int lookY;
    static int lookHeight;
    static int lookSpeed;
    static int lookAcceleration;
}
