/** Moves the scripted camera each tick towards the point the server set (CameraTarget). */
final class CameraController {

    /**
     * Moves the camera by its speed plus acceleration thousandths of the distance left, never
     * past the target, and turns it the same way towards the point it looks at (pitch within
     * 128..383, yaw the short way round).
     */
    static void updateCamera() {
        // The level from DataLoader, used for both ground height lookups below.
        int plane = DataLoader.currentLevel * -1093536619;
        int moveSpeed = CameraTarget.moveSpeed * 1505832971;
        int moveAcceleration = CameraTarget.moveAcceleration * 1935430399;
        // Tile coordinates become fine units at the tile centre: tile 10 gives (10 << 7) + 64 =
        // 1344.
        int targetX = (CameraTarget.moveX * 180557361 << 7) + 64;
        int targetY = (CameraTarget.moveY * 547773591 << 7) + 64;
        int targetZ = TileHeights.getHeight(targetX, targetY, plane) - CameraTarget.moveHeight * -984470877;
        int cameraX = approach(GameApplet.cameraX * -1967123133, targetX, moveSpeed, moveAcceleration);
        int cameraY = approach(GameApplet.cameraY * 681386919, targetY, moveSpeed, moveAcceleration);
        int cameraZ = approach(GameApplet.cameraZ * 113597655, targetZ, moveSpeed, moveAcceleration);
        GameApplet.cameraX = cameraX * 1074536299;
        GameApplet.cameraY = cameraY * -1774627817;
        GameApplet.cameraZ = cameraZ * 653219559;

        int lookSpeed = CameraTarget.lookSpeed * 449006875;
        int lookAcceleration = CameraTarget.lookAcceleration * -817214085;
        int focusX = (CameraTarget.lookX * -1638662295 << 7) + 64;
        int focusY = (CameraTarget.lookY * 556751569 << 7) + 64;
        int focusZ = TileHeights.getHeight(focusX, focusY, plane) - CameraTarget.lookHeight * 276298013;
        int deltaX = focusX - cameraX;
        int deltaY = focusY - cameraY;
        int deltaZ = focusZ - cameraZ;
        // atan2 gives radians; 325.949 is 2048 / (2 pi), so the angle becomes 2048 units to a
        // circle, and & 2047 wraps negative angles. A 45-degree look gives about 256, inside the
        // 128..383 clamp.
        int pitch = (int) (Math.atan2(deltaZ, Math.sqrt((double) deltaX * deltaX + (double) deltaY * deltaY)) * 325.949) & 2047;
        pitch = Math.max(128, Math.min(383, pitch));
        int yaw = (int) (Math.atan2(deltaX, deltaY) * -325.949) & 2047;
        GameApplet.cameraPitchTarget = approach(GameApplet.cameraPitchTarget * -1557542191, pitch, lookSpeed, lookAcceleration) * 34393649;
        int currentYaw = GameApplet.cameraYawTarget * 167182419;
        // The turn is kept within -1024..1023 so the camera turns the short way: from 2000 to 50,
        // (50 - 2000 + 3072) & 2047 = 1122, which gives +98 through 0 in place of -1950.
        int turn = (yaw - currentYaw + 3072 & 2047) - 1024;
        // The goal currentYaw + turn may fall outside 0..2047, so the result is wrapped back.
        currentYaw = approach(currentYaw, currentYaw + turn, lookSpeed, lookAcceleration) & 2047;
        GameApplet.cameraYawTarget = currentYaw * -112245797;
    }

    /**
     * Moves value towards target by speed plus acceleration thousandths of the gap, never past it.
     * From 0 to 1000 with speed 10 and acceleration 100 the step is 10 + 100, giving 110; with
     * speed and acceleration 0 the value stays where it is.
     */
    private static int approach(int value, int target, int speed, int acceleration) {
        if (value < target) {
            return Math.min(target, value + speed + (target - value) * acceleration / 1000);
        }
        if (value > target) {
            return Math.max(target, value - speed - (value - target) * acceleration / 1000);
        }
        return value;
    }
}
