/*
 * Checks the ring buffer readers against files that RbfWriter writes with known samples. RbfReader
 * must choose the reader that matches each file's format and refuse files of neither kind. Through
 * either reader, every sample of a ten-second window must come back as written, and MinMaxRbf's
 * extremes for a window must lie between bounds taken from the written samples. The last test runs
 * Naqs32DataRbfReader.main and checks the dump that it prints.
 */
import ca.syberia.acq.Naqs32DataRbfReader;
import ca.syberia.acq.PacketDataRbfReader;
import ca.syberia.acq.YFile;
import ca.syberia.packet.DecompDataPacket;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RingBufferTest {

	/** 2026-12-01 00:00:00 UTC, the start of every ring buffer the tests write. */
	static final long T0 = 1796083200L;
	/**
	 * Sample rate in samples per second of every ring buffer written here.
	 */
	static final int RATE = 100;

	@TempDir
	Path dir;

	/** Writes a ring buffer of the format with the writer in stubs/ and returns its path. */
	static String write(Path dir, String format, String station, int seconds) throws IOException {
		String file = dir.resolve(station + ".rbf").toString();
		// RbfWriter takes the format, the output path, the station, the start time, the length in
		// seconds and the rate, in that order.
		RbfWriter.main(new String[] { format, file, station, "2026-12-01_00:00:00", "" + seconds, "" + RATE });
		return file;
	}

	/**
	 * Reads the window [T0 + 30, T0 + 40] as LaserView does and checks that every sample comes
	 * back as written at its time, and that the packets cover the window.
	 */
	static void readsAsWritten(RbfReader reader, int seconds) throws IOException {
		assertEquals(T0, reader.getStartTime());
		long first = Long.MAX_VALUE, last = 0;
		// The reader is asked for the same window on every call, and the loop ends when it returns
		// null.
		for (DecompDataPacket p = reader.extractFirstPacket(T0 + 30, T0 + 40); p != null; p = reader.extractNextPacket(T0 + 30, T0 + 40)) {
			assertEquals(RATE, p.getSampleRate());
			int[] samples = p.getSamples();
			// Index of the packet's first sample counted from T0. A packet starting 30.5 s after
			// T0, for example, begins at sample 3050.
			long k0 = Math.round((p.getStartTime() - T0) * RATE);
			for (int i = 0; i < samples.length; i++)
				assertEquals(RbfWriter.sample(k0 + i, (long) seconds * RATE, RATE), samples[i], "sample " + (k0 + i));
			first = Math.min(first, k0);
			last = Math.max(last, k0 + samples.length - 1);
		}
		// The packets must cover samples 3000 to 3999, yet start after sample 2000 and end before
		// 5000, so no more than 10 s of surplus is read on either side.
		assertTrue(first <= 30 * RATE && last >= 40 * RATE - 1, first + ".." + last);
		assertTrue(first > 20 * RATE && last < 50 * RATE, first + ".." + last);
		YFile y = reader.getYFileHeader();
		// The station ID is a fixed 16-character field and comes back with its padding.
		assertEquals(16, y.getStationID().length());
		assertEquals("SY", y.getNetworkID().trim());
		assertEquals(45.4215, y.getLatitude());
		assertEquals(-90, y.getDip());
	}

	@Test
	void packetRingBufferIsReadThroughThePacketReader() throws IOException {
		RbfReader reader = new RbfReader(write(dir, "packet", "ST01", 120));
		assertTrue(reader.wrapper instanceof PacketDataRbfReader);
		assertEquals("ST01", reader.getYFileHeader().getStationID().trim());
		// The packet format's end time is expected to lie within the last 5 s, while the naqs32
		// format below reports exactly 120 s.
		assertTrue(reader.getEndTime() > T0 + 115 && reader.getEndTime() < T0 + 120);
		readsAsWritten(reader, 120);
	}

	@Test
	void naqs32RingBufferFallsBackToTheNaqs32Reader() throws IOException {
		RbfReader reader = new RbfReader(write(dir, "naqs32", "ST02", 120));
		assertTrue(reader.wrapper instanceof Naqs32DataRbfReader);
		assertEquals(T0 + 120, reader.getEndTime());
		readsAsWritten(reader, 120);
	}

	@Test
	void aFileOfNeitherKindIsRefused() throws IOException {
		Path text = dir.resolve("notes.rbf");
		Files.writeString(text, "not a ring buffer ".repeat(40));
		// Both a text file and a missing path must fail while the reader is being built.
		assertThrows(IOException.class, () -> new RbfReader(text.toString()));
		assertThrows(IOException.class, () -> new RbfReader(dir.resolve("missing.rbf").toString()));
	}

	/**
	 * One second windows cut the packets anywhere; each window's extremes lie between those of
	 * the samples strictly inside it and those one sample beyond it.
	 */
	@Test
	void minMaxCoversEveryWindowThatCutsPackets() throws IOException {
		MinMaxRbf rbf = new MinMaxRbf(new RbfReader(write(dir, "packet", "ST03", 100)));
		for (int w = 1; w < 95; w++) {
			MinMax got = rbf.getMinMax(T0 + w, T0 + w + 1);
			MinMax inner = new MinMax(), outer = new MinMax();
			// For w = 1 this runs over samples 99 to 201: the outer bounds use all of them, and
			// the inner bounds use only 101 to 199.
			for (long k = w * RATE - 1; k <= (w + 1) * RATE + 1; k++) {
				int v = RbfWriter.sample(k, 100 * RATE, RATE);
				outer = new MinMax(Math.min(outer.min, v), Math.max(outer.max, v));
				if (k > w * RATE && k < (w + 1) * RATE)
					inner = new MinMax(Math.min(inner.min, v), Math.max(inner.max, v));
			}
			String at = "window " + w + ": " + got + " inner " + inner + " outer " + outer;
			assertTrue(got.min <= inner.min && got.max >= inner.max, at);
			assertTrue(got.min >= outer.min && got.max <= outer.max, at);
		}
		MinMax burst = rbf.getMinMax(T0 + 40, T0 + 60);
		// Between 40 and 60 s the written signal has a burst reaching past ±1900, which the
		// extremes must show.
		assertTrue(burst.max > 1900 && burst.min < -1900, "" + burst);
	}

	@Test
	void naqs32MainDumpsEveryXBlockOfS01bbe() throws IOException {
		// main is called with no arguments, so the file is written into the working directory,
		// where the test expects main to find it.
		write(new File(System.getProperty("user.dir")).toPath(), "naqs32", "s01bbe", 35);
		PrintStream out = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		// System.out is captured for the dump and put back in finally, even if main throws.
		System.setOut(new PrintStream(dump, true));
		try {
			Naqs32DataRbfReader.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = dump.toString();
		assertTrue(text.contains("Packet Number 4StartTime: " + (T0 + 30.0)), text);
		assertTrue(!text.contains("Packet Number 5"), text);
		assertTrue(text.contains("duration of P: 5.0"), text);
		assertTrue(text.contains(" Sample Number in Packet 1000Packet Number 1StartTime: " + (double) T0), text);
	}
}
