/*
 * Holds the cache pointer file as one static File, null until assigned.
 */
import java.io.File;

/** The pointer file that records the cache folder. */
public final class CacheFiles {

   static File dataFile;
}
