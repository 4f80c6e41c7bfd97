/**
 * Queries by id for availability, child ids and size, plus overall readiness.
 */
public interface ResourceIndex {

   boolean isAvailable(int id);

   int[] getChildIds(int id);

   boolean isReady();

   int getSize(int id);
}
