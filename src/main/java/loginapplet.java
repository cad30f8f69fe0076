/*
 * The applet itself. init hands start-up to a StartupTask thread. initApplet builds the screen
 * buffer, attaches the input listeners, fills the glow gradient, places the particles round the
 * centre, and starts the loop thread. run performs every tick the FrameTimer says is due, then
 * clears, draws and paints one frame. destroy stops and joins the loop, then releases the
 * listeners and the static tables.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.io.IOException;

public final class loginapplet extends Applet implements Runnable {
	static int controlFlag;
	static int flowFlag;
	static int flowGuard;
	static Object inputLock = new Object();
	static Object syncLock = new Object();
	static KeyHandler inputListener = new KeyHandler();
	int cacheId;
	/**
	 * volatile, so the loop thread sees destroy's null on its next check and stops.
	 */
	private volatile Thread loop;

	public final void init() {
		new Thread(new StartupTask(this)).start();
	}

	final void initApplet(int count, int height, int width, int mode, byte dummy) {
		ClientBase.mode = mode;
		PackedIndex.initKeyTable(25344);
		SpriteProducer producer = new SpriteProducer();
		producer.initImage(this, height, (byte) -36, width);
		ViewState.currentView = producer;
		ComponentUtils.addInputListeners(-23, this);
		addKeyListener(inputListener);
		addFocusListener(inputListener);
		requestFocus();
		PackedIndex.glowGradient = new int[256];
		for (int i = 0; i < 256; i++) {
			PackedIndex.glowGradient[i] = TextUtils.glowColor((byte) -49, i);
		}
		// The spawn origin is the centre, computed with integer division: a 201 by 101 view gives
		// (100, 50).
		ParticleUpdater.spawnX = width / 2;
		SpawnOrigin.y = height / 2;
		SessionState.radius = 40F;
		// -1 means the mouse has not been seen yet, and the line stays off the view until a
		// snapshot replaces it.
		ArchiveCodec.lineStartX = ArchiveLoader.lineStartY = ClientState.lineEndX = ComponentRegistry.lineEndY = -1;
		ClientState.particles = new Particle[count];
		for (int i = 0; i < count; i++) {
			// placed as ParticleUpdater places a respawned particle
			double angle = 2D * Math.PI * ArchiveCodec.random.nextDouble();
			// The unit direction (cos, sin) serves both as the offset and as the velocity. Each
			// particle therefore starts 15 units from the origin, moving outward at speed 1.
			float x = (float) Math.cos(angle);
			float y = (float) Math.sin(angle);
			ClientState.particles[i] = new Particle();
			// nextInt() % 50 keeps the sign, from -49 to 49, so abs gives 0 to 49 and the lifetime
			// is 150 to 199 ticks.
			ClientState.particles[i].init(15F * x + ParticleUpdater.spawnX, y, false, x,
					150 + Math.abs(ArchiveCodec.random.nextInt() % 50), 15F * y + SpawnOrigin.y);
		}
		// The timer must exist before the thread starts, because run uses it straight away.
		PackedIndex.timer = new FrameTimer();
		loop = new Thread(this);
		// loop is set before start, so run's first check matches the current thread.
		loop.start();
	}

	public final void run() {
		try {
			while (loop == Thread.currentThread()) {
				// advance returns the number of 20-step ticks due. After a stall, several ticks
				// run before a single frame is drawn.
				for (int steps = PackedIndex.timer.advance((byte) 43, 20); steps > 0; steps--) {
					// Taking a snapshot first gives the whole tick one consistent mouse state.
					ResetHelper.snapshotInput(15701);
					EntityRenderer.processKeyQueue((byte) 100);
					// The previous end becomes the new start, and the new end is the snapshot
					// mouse, so each tick sees the segment the pointer swept. A move from (10,10)
					// to (30,10) gives the segment from (10,10) to (30,10).
					ArchiveCodec.lineStartX = ClientState.lineEndX;
					ArchiveLoader.lineStartY = ComponentRegistry.lineEndY;
					ClientState.lineEndX = ComponentRegistry.savedMouseX;
					ComponentRegistry.lineEndY = WrappedException.savedMouseY;
					ParticleUpdater.updateParticles(3);
				}
				SpriteBase view = ViewState.currentView;
				Rasterizer.fillRect(0, 0, view.spriteWidth, view.spriteHeight, ResetHelper.backgroundColor(-100));
				EntityRenderer.drawParticles(30);
				Graphics graphics = getGraphics();
				// getGraphics returns null while the applet is not displayable; that frame is then
				// not painted.
				if (graphics != null) {
					paint(graphics);
					graphics.dispose();
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop for good and is sent as an error report, as the fault
			// test shows.
			UiSkin.reportError(e, null, (byte) -50);
		}
	}

	public final void paint(Graphics graphics) {
		SpriteBase view = ViewState.currentView;
		if (view != null) {
			view.paint(0, graphics, 0, 32);
		}
	}

	/**
	 * Overriding update skips AWT's default background clear before paint, since the view covers
	 * the whole area.
	 */
	public final void update(Graphics graphics) {
		paint(graphics);
	}

	public final void destroy() {
		// loop is set to null first so run exits; join then waits for the current tick, so nothing
		// is freed while a tick still uses it.
		Thread thread = loop;
		loop = null;
		try {
			if (thread != null) {
				thread.join();
			}
			SpriteBase.platform.storage.close((byte) 89);
		} catch (InterruptedException e) {
		} catch (IOException e) {
		}
		// The listeners go first, then every static table, so a later start begins from null
		// state.
		ComponentHelper.detachListeners(this, -4);
		StartupTask.removeListeners(this, 400);
		ArchiveLoader.releaseCaches(true);
		ArchiveReader.clearCrcTable(1);
		ViewState.clearView((byte) -15);
		ComponentHelper.clearTable(0);
		ComponentUtils.clearTable((byte) -4);
		ComponentUtils.clearSyncLock(false);
		EntityRenderer.clearBuffers(127);
		KeyHolder.resetState(-63);
		PackedIndex.clearStatics(192);
		ParticleUpdater.reset(2321);
		Rasterizer.unbind();
		ResetHelper.clearState(0);
		ResourceArchive.clearTables(-1);
		SpriteBase.clear((byte) -29);
		SpriteProducer.clearCache((byte) -44);
		StartupTask.clear(2);
		StringUtil.resetHelper((byte) 75);
		TextUtils.reset((byte) -60);
		UiSkin.clear((byte) -15);
	}

	// the bytes in direct memory
	static final Object wrapBytes(byte[] data, boolean copy, int tag) {
		// Null in gives null out, as the archive test checks.
		if (data == null) {
			return null;
		}
		NativeBuffer buffer = new NativeBuffer();
		buffer.writeBytes(data, (byte) -67);
		return buffer;
	}
}
