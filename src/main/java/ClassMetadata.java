/*
 * Linked-list node grouping reflection Method and Field arrays with parallel int and byte tables.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ClassMetadata extends LinkNode {

    int[] keys;

    int keyCount;

    int[] hashes;

    int hashCount;

    Method[] methods;

    int[] sizes;

    Field[] fields;

    byte[][][] values;

}
