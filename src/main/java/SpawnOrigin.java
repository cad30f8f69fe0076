final class SpawnOrigin {
	// the spawn origin's y; its x is ParticleUpdater.offsetX
	static float baseY;
}
