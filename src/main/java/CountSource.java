/**
 * Exposes a single integer count for callers that only read it.
 */
public interface CountSource {

   int getCount();
}
