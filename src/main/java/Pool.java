/**
 * Per-session record that GameClient makes anew at each successful login; no other code reads it.
 */
final class Pool {
}
