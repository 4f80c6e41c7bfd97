/**
 * A set of streams that share one mixing budget: Config adds the cost of each scheduled member to
 * load, and holds back members while the load is above the current pass depth.
 */
public final class StreamGroup {

    /**
     * StreamScheduler.prepare resets this to 0 before each pass, and the pass sums into it.
     */
    int load;
}
