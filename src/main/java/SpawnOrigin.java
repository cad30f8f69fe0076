final class SpawnOrigin {
	// the spawn origin's y; its x is ParticleUpdater.spawnX
	static float y;
}
