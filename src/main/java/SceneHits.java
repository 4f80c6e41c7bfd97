/** Tags of the scene objects drawn under the mouse in the last frame, nearest last. */
public final class SceneHits {

    /**
     * Only the first count entries of tags are meaningful; entries at and past count are not.
     */
    static int count;
    static int[] tags = new int[1000];

    /**
     * Once all 1000 slots are used, further tags are ignored rather than overwriting earlier ones.
     */
    static void add(int tag) {
        if (count < tags.length) {
            tags[count++] = tag;
        }
    }
}
