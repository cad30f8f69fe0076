final class SessionState {
	static int queueWriteIndex;
	static int savedCount;
	static int session;
	// capture radius of the particle effect
	static float radius;
}
