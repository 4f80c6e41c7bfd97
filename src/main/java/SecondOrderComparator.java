/*
 * Compares two Frames by getText() without regard to case; any other object type throws
 * ClassCastException on the cast.
 */
import java.util.Comparator;

/**
 * Orders trade history entries by their first name, ignoring case.
 */
final class SecondOrderComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return ((Frames) first).getText().compareToIgnoreCase(((Frames) second).getText());
    }
}
