/*
 * Tests the text helpers: Base64 output compared with the JDK encoder, URL escaping, radix integer
 * parsing and its error wrapping, and stack traces built from nested WrappedExceptions.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class TextTest {
	@Test
	public void base64MatchesTheJdk() {
		byte[] bytes = { 0, -1, 17, -128, 99, 127, -3, 64 };
		// Lengths 6, 7 and 8 leave remainders 0, 1 and 2 mod 3, covering no padding, "==" and "=".
		for (int length = 6; length <= 8; length++) {
			BitReader reader = new BitReader(Arrays.copyOf(bytes, length));
			reader.position = length;
			assertEquals(Base64.getEncoder().encodeToString(reader.data), ResetHelper.encodeBase64(false, reader));
		}
	}

	@Test
	public void escapesAllButLettersAndDigits() {
		assertEquals("a%20Z9%2F%7E%C3", TextUtils.escapeUrl("a Z9/~\u00c3", (byte) -55));
	}

	@Test
	public void parseIntRadixRejectsBadInput() {
		// With true a leading '+' is accepted; with false "+1" is rejected. The bad cases also
		// cover empty input, a lone sign, a stray letter, 2147483648 (one past the int maximum)
		// and radix 1.
		assertEquals(-127, TextUtils.parseIntRadix(true, 16, "-7f", 0));
		assertEquals(Integer.MIN_VALUE, TextUtils.parseIntRadix(false, 10, "-2147483648", 0));
		assertEquals(12, TextUtils.parseIntRadix(true, 10, "+12", 0));
		String[][] bad = { { "10", "" }, { "10", "-" }, { "10", "12a" }, { "10", "2147483648" }, { "10", "+1" }, { "1", "1" } };
		for (String[] input : bad) {
			try {
				TextUtils.parseIntRadix(false, Integer.parseInt(input[0]), input[1], 0);
				fail(input[1]);
			} catch (WrappedException e) {
				assertTrue(e.cause instanceof IllegalArgumentException);
			}
		}
	}

	@Test
	public void stackTraceIsFormattedFromTheCause() throws Exception {
		WrappedException error = ResetHelper.wrapException(new RuntimeException("boom"), "a.B(1)");
		String trace = ParticleUpdater.formatStackTrace((byte) -100, ResetHelper.wrapException(error, "c.D()"));
		// The inner wrapper's text comes before the outer one's, then the root exception's frames,
		// and finally its own text.
		assertTrue(trace, trace.startsWith("a.B(1) c.D() | TextTest.stackTraceIsFormattedFromTheCause:"));
		assertTrue(trace, trace.endsWith(" | java.lang.RuntimeException: boom"));
	}
}
