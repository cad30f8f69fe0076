/*
 * Checks that an exception inside a tick ends the applet loop and is reported. Nulling one
 * particle makes the next update throw; the host then receives a clienterror request naming
 * NullPointerException, and particle 0 stops moving.
 */
import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppletFaultTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void aFaultInATickEndsTheLoopAndIsReported() throws Exception {
		TestHost host = new TestHost();
		TestHost.start(host.codeBase, home.getRoot());
		// The next tick's particle update meets this null and throws.
		ClientState.particles[1] = null;
		String request = host.requests.poll(5, TimeUnit.SECONDS);
		assertTrue(request, request.startsWith("GET /clienterror.ws?c=0&u=0&v1="));
		assertTrue(request, request.contains("| java.lang.NullPointerException"));
		float x = ClientState.particles[0].x;
		// The wait shows that no further tick moves particle 0.
		Thread.sleep(100L);
		assertEquals(x, ClientState.particles[0].x, 0F);
	}
}
