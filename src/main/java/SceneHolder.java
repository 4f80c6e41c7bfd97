/** The scene the map region is built into, under the names loc placement and item piles use. */
public final class SceneHolder {

    /**
     * These are two independent static references; assigning one does not change the other.
     */
    static ScaleRenderer owner;
    static ScaleRenderer scene;
}
