/**
 * The pending connect request of the login, polled until the worker has opened the socket.
 */
public final class ConnectionState {

	/**
	 * One static field shared across the client, null until assigned.
	 */
	static WorldUtil sharedRandom;
}
