/**
 * Readies a stream tree for one scheduling pass of Config.fill: every stream starts disabled, so
 * only those the pass reaches are mixed, and every group starts with no load.
 */
final class StreamScheduler {

    static void prepare(SoundStream stream) {
        stream.enabled = false;
        if (stream.group != null) {
            stream.group.load = 0;
        }

        // Depth-first over the whole tree, so a group shared by several members is zeroed once for
        // each member, with the same result.
        for (SoundStream child = stream.first(); child != null; child = stream.next()) {
            prepare(child);
        }
    }
}
