/*
 * Sorts Frames entries by their getLabel text, ignoring case, as a raw Comparator; an argument
 * that is not a Frames fails with ClassCastException at the cast.
 */
import java.util.Comparator;

/**
 * Orders trade history entries by their second name, ignoring case.
 */
final class ThirdOrderComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return ((Frames) first).getLabel().compareToIgnoreCase(((Frames) second).getLabel());
    }
}
