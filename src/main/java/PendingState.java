/** The client's pending-state record that GameApplet creates at start-up; no member of it is used. */
public final class PendingState {
}
