// Stand-in for the SDK's game server: the calls its host (a test, Play) makes on the backend.
package backend;

/** What the host (a test, Play) may call; also reachable from another class loader of this JVM. */
public interface BackendHost {
	String url();
	String addPlayer(String username, String password, String gender, double latitude, double longitude);
	long addInboxMessage(String toUsername, String fromUsername, int type, String text, String placeRef, String score, String modeId, String app);
	void stop();
}
