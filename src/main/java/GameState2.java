/*
 * Static UI state plus three helpers: starting a drag on an interface definition, appending a
 * right-click menu option, and choosing a tile's effective plane from its flags. The drag and menu
 * helpers write straight into GameApplet's parallel menu arrays and drag fields. addPendingEntry
 * fills those arrays, and setPendingTarget then copies the newest option into a new WidgetLayout
 * stored in CachedSprite.cacheStore.
 */
import java.util.Calendar;

/** The script interpreter's runtime state (stacks, locals, call frames); ScriptRuntime names it too. */
public class GameState2 {

    static ObjectDefinition currentRoot;
    static int[] slots;
    static int[] counts = new int[5];
    static int[][] tiles = new int[5][5000];
    static int[] lengths = new int[1000];
    static String[] names = new String[1000];
    static int count = 0;
    static ComponentRegistry[] handlers = new ComponentRegistry[50];
    static Calendar calendar = Calendar.getInstance();
    static String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    static int index = 0;

    static final void setPendingTarget(ObjectDefinition target, int x, int y) {
        ObjectDefinition t;
        // A drag starts only when none is in progress, the menu is closed, and the target has a
        // root from resolveRoot or else a parentDefinition.
        if (GameApplet.draggedWidget == null && !GameApplet.menuOpen && target != null) {
            if ((t = Projectile.resolveRoot(target)) == null) {
                t = target.parentDefinition;
            }

            if (t != null) {
                GameApplet.draggedWidget = target;
                // The parent is resolved again with the same fallback: resolveRoot first, then
                // parentDefinition.
                if ((t = Projectile.resolveRoot(target)) == null) {
                    t = target.parentDefinition;
                }

                GameApplet.dragParent = t;
                GameApplet.dragStartX = x * -699940531;
                GameApplet.dragStartY = y * -1971993467;
                MouseSampler.dragCycles = 0;
                GameApplet.dragMoved = false;
                // With at least one option listed, the newest one (count minus one) is copied into
                // the layout. menuArgumentsX goes to height, menuArgumentsY to offsetX,
                // menuOpcodes to width and menuIdentifiers to offsetY.
                if (GameApplet.menuOptionCount * 1324290403 > 0) {
                    int lastIndex = GameApplet.menuOptionCount * 1324290403 - 1;
                    (CachedSprite.cacheStore = new WidgetLayout()).height = GameApplet.menuArgumentsX[lastIndex] * -1691816191;
                    CachedSprite.cacheStore.offsetX = GameApplet.menuArgumentsY[lastIndex] * 1319292889;
                    CachedSprite.cacheStore.width = GameApplet.menuOpcodes[lastIndex] * -337649953;
                    CachedSprite.cacheStore.offsetY = GameApplet.menuIdentifiers[lastIndex] * -1803001747;
                    CachedSprite.cacheStore.text = GameApplet.menuActions[lastIndex];
                }

            }
        }
    }

    /**
     * Writes one option at the current count across the six parallel arrays, then advances the
     * count. The call is dropped while the menu is open or once 500 options exist. Parameters map
     * by position, not by name: width goes to menuOpcodes, offsetY to menuIdentifiers, height to
     * menuArgumentsX and offsetX to menuArgumentsY.
     */
    static final void addPendingEntry(String text, String suffix, int width, int offsetY, int height, int offsetX) {
        if (!GameApplet.menuOpen && GameApplet.menuOptionCount * 1324290403 < 500) {
            GameApplet.menuActions[GameApplet.menuOptionCount * 1324290403] = text;
            GameApplet.menuTargets[GameApplet.menuOptionCount * 1324290403] = suffix;
            GameApplet.menuOpcodes[GameApplet.menuOptionCount * 1324290403] = width;
            GameApplet.menuIdentifiers[GameApplet.menuOptionCount * 1324290403] = offsetY;
            GameApplet.menuArgumentsX[GameApplet.menuOptionCount * 1324290403] = height;
            GameApplet.menuArgumentsY[GameApplet.menuOptionCount * 1324290403] = offsetX;
            GameApplet.menuOptionCount -= 439682997;
        }
    }

    /**
     * Returns 0 when mask 8 is set on the tile. Otherwise it returns plane minus one when plane is
     * above 0 and mask 2 is set on plane 1 at the same x,y, and plane itself in every other case.
     * Example: plane 2 without mask 8, with mask 2 on plane 1, gives 1.
     */
    static int getBlockedLevel(int plane, int x, int y) {
        if ((MapRegion.tileFlags[plane][x][y] & 8) == 0) {
            if (plane > 0 && (MapRegion.tileFlags[1][x][y] & 2) != 0) {
                return plane - 1;
            }

            return plane;
        } else {
            return 0;
        }
    }
}
