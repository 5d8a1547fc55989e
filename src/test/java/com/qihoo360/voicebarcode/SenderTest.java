/*
 * Checks the WAV files Sender writes against CodingHelper.encode. A file is a 44-byte header
 * followed by one 0.1 s tone of 16-bit little-endian samples for each code digit, and each tone's
 * frequency is checked by counting upward zero crossings. The failure cases check that createWav
 * returns false and leaves a non-zero getErrorCode, and that createWavRaw returns non-zero for a
 * digit string holding 8.
 */
package com.qihoo360.voicebarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SenderTest {

	/**
	 * At 44100 samples per second, a 0.1 s tone spans 4410 samples.
	 */
	private static final int TONE_SAMPLES = 44100 / 10;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createWavWritesOneToneForEachDigit() throws Exception {
		File wav = new File(folder.getRoot(), "hi.wav");
		String digits = CodingHelper.encode("hi");
		assertTrue(Sender.createWav("hi", wav.getPath()));
		assertEquals(0, Sender.getErrorCode());

		byte[] b = Files.readAllBytes(wav.toPath());
		assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
		assertEquals("WAVE", new String(b, 8, 4, "US-ASCII"));
		// Each digit adds 4410 two-byte samples after the 44-byte header.
		assertEquals(44 + digits.length() * TONE_SAMPLES * 2, b.length);

		// A tone of 0.1 s at 1000 + 500 * digit Hz holds 100 + 50 * digit cycles; all but the
		// first begin with a rise through zero inside the tone.
		ShortBuffer samples = ByteBuffer.wrap(b, 44, b.length - 44).order(ByteOrder.LITTLE_ENDIAN)
				.asShortBuffer();
		for (int i = 0; i < digits.length(); ++i) {
			int rises = 0;
			for (int n = i * TONE_SAMPLES + 1; n < (i + 1) * TONE_SAMPLES; ++n) {
				if (samples.get(n - 1) < 0 && samples.get(n) >= 0)
					rises++;
			}
			// Digit 3, for example, gives 250 cycles and so 249 counted rises.
			assertEquals(99 + 50 * (digits.charAt(i) - '0'), rises);
		}
	}

	@Test
	public void failuresGiveFalseAndANonZeroCode() {
		assertFalse(Sender.createWav("hi", new File(folder.getRoot(), "missing/hi.wav").getPath()));
		assertNotEquals(0, Sender.getErrorCode());
		// /dev/full opens, but every write to it fails.
		assertFalse(Sender.createWav("hi", "/dev/full"));
		assertNotEquals(0, Sender.getErrorCode());
		assertNotEquals(0, Sender.createWavRaw("08", new File(folder.getRoot(), "bad.wav").getPath()));
	}
}
