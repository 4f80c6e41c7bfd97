/*
 * Orders Frames objects by their endTime field multiplied by one shared constant, returning -1, 0
 * or 1; arguments that are not Frames throw ClassCastException.
 */
import java.util.Comparator;

final class PriorityComparator2 implements Comparator {

	@Override
	public final boolean equals(Object other) {
		return super.equals(other);
	}

	@Override
	public final int compare(Object first, Object second) {
		Frames left = (Frames) first;
		Frames right = (Frames) second;
		return left.endTime * 7457134724198763425L < right.endTime * 7457134724198763425L ? -1
				: (left.endTime * 7457134724198763425L == right.endTime * 7457134724198763425L ? 0 : 1);
	}
}
