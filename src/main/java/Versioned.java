/**
 * Exposes an integer version for any implementing type.
 */
public interface Versioned {

   int getVersion();
}
