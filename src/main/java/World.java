/**
 * Holds a single static world id, with no logic of its own.
 */
final class World {
	static int worldId;
}
