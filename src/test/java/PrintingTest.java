/*
 * Runs Frame1's printing paths from start to finish and checks the PostScript files they leave in
 * the working directory. Each test gets a fresh ring buffer in a temporary folder, and tearDown
 * disposes every window. A test drives the window through Gui, starts a job, then waits until no
 * thread of that job's class is alive before it reads the files. The last test runs the program in
 * a JVM of its own with a saved configuration, to cover printing without the window.
 */
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The printing jobs, as the window and the batch start join them, on 900 s of ST01 at 100 sps. */
class PrintingTest {

	@TempDir
	Path dir;
	String rbf;
	Frame1 frame;

	@BeforeEach
	void setUp() throws Exception {
		// Printouts go to the working directory, not the temporary one, so files left by an
		// earlier test would otherwise be counted by Gui.printouts.
		for (File f : Gui.printouts())
			f.delete();
		// With the one minute a line that Gui.newConfiguration sets, 900 s gives the 15 lines that
		// assertWholePrintout expects.
		rbf = RingBufferTest.write(dir, "packet", "ST01", 900);
	}

	@AfterEach
	void tearDown() throws Exception {
		// Dialogs left open by a failed test are disposed here too, since closeAll goes through
		// every window.
		Gui.closeAll();
	}

	void newConfiguration() throws Exception {
		frame = Gui.start();
		Gui.newConfiguration(frame, rbf);
	}

	/**
	 * True while any live thread is an instance of the given Thread subclass. The tests use it to
	 * know that a print job's worker thread has finished.
	 */
	static boolean running(Class<?> type) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(type::isInstance);
	}

	/** 15 lines: 5 under the title on page 1, then 6 a page. */
	static void assertWholePrintout(String ps) {
		// Pages are counted by their "%%Page: " markers; 5 + 6 + 4 lines gives the 15 lines on
		// three pages.
		assertEquals(3, Gui.pages(ps));
		assertTrue(ps.contains("(LaserView parameters:"), ps);
		assertTrue(ps.contains("(Trace 1 : StationID: ST01 "), ps);
		assertTrue(ps.contains("(ST01      )"));
		assertTrue(ps.contains("(Clip: 2500)"));
		assertTrue(ps.contains("Page:   3)"));
		assertTrue(ps.trim().endsWith("%%EOF"));
	}

	@Test
	void startPrintingPrintsEveryPage() throws Exception {
		newConfiguration();
		Gui.click(frame.miStartPrinting);
		Gui.waitUntil("printing", () -> !running(Frame1.StartPrinting_ActionThread.class));
		File[] out = Gui.printouts();
		// One print job writes exactly one printout file.
		assertEquals(1, out.length);
		assertWholePrintout(Gui.read(out[0]));
	}

	static String time(Calendar c) {
		// Builds the unpadded year-month-day_hour:minute:second text that the form takes, adding 1
		// because Calendar counts months from zero.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.HOUR_OF_DAY) + ":"
				+ c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
	}

	void schedule(Calendar start, int repeats, int interval) throws Exception {
		newConfiguration();
		Gui.on(() -> {
			frame.scheduled.setState(true);
			// Checkbox.setState fires no ItemEvent, so the event is dispatched by hand for the
			// frame to react to the checkbox as it would to a click.
			frame.scheduled.dispatchEvent(new ItemEvent(frame.scheduled, ItemEvent.ITEM_STATE_CHANGED, frame.scheduled, ItemEvent.SELECTED));
			frame.TextStartTimeOfPrintJob.setText(time(start));
			frame.TextTimesOfPrintJob.setText("" + repeats);
			// Splits the interval in seconds into hours-minutes-seconds; for example, 3661 s gives
			// "1-1-1".
			frame.TextIntervalOfPrintJob.setText(interval / 3600 + "-" + interval / 60 % 60 + "-" + interval % 60);
		});
		Gui.click(frame.miStartPrinting);
	}

	/** The schedule starts this minute, so the first document prints at once and the second waits. */
	@Test
	void scheduledPrintingCountsDownThenPrintsEachRepeat() throws Exception {
		Calendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// The interval is the seconds already past in this minute plus 4, and the start is moved
		// back to the start of the minute. The first run is therefore due now and the second about
		// 4 s from now. At 37 s into the minute, for example, the interval is 41 s and the second
		// run falls 4 s ahead.
		int interval = now.get(Calendar.SECOND) + 4;
		now.set(Calendar.SECOND, 0);
		schedule(now, 2, interval);
		PrintingDialog dialog = Gui.shown(PrintingDialog.class);
		// The countdown is down to single seconds only while the second run waits, and by then the
		// first printout exists.
		Gui.waitUntil("countdown", () -> dialog.label3.getText().matches("Time to next print job: 00:00:0[1-9]"));
		assertWholePrintout(Gui.read(Gui.printouts()[0]));
		Gui.waitUntil("printing", () -> !running(Frame1.StartPrinting_ActionThread.class));
		File[] out = Gui.printouts();
		assertEquals(2, out.length);
		for (File f : out)
			assertWholePrintout(Gui.read(f));
	}

	/** Four weekly runs lie in the past and print at once; the fifth waits for its week. */
	@Test
	void aWeeklyRepeatWaitsForItsWeek() throws Exception {
		// Setting the seconds to 0 and adding two minutes puts the start 1 to 2 minutes ahead.
		// Moving it back four weeks leaves runs one to four in the past and run five 1 to 2
		// minutes ahead.
		Calendar start = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		start.set(Calendar.SECOND, 0);
		start.add(Calendar.MINUTE, 2);
		start.add(Calendar.WEEK_OF_YEAR, -4);
		schedule(start, 5, 7 * 24 * 3600);
		PrintingDialog dialog = Gui.shown(PrintingDialog.class);
		start.add(Calendar.WEEK_OF_YEAR, 4);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// label2 shows when the next run is due, as GMT text; this waits until it names the fifth
		// run.
		Gui.waitUntil("the fifth run", () -> dialog.label2.getText().equals(format.format(start.getTime()) + " GMT"));
		Gui.waitUntil("countdown", () -> dialog.label3.getText().startsWith("Time to next print job: 00:0"));
		Gui.click(dialog.buttonCancel);
		Gui.waitUntil("printing", () -> !running(Frame1.StartPrinting_ActionThread.class));
		// Four past runs printed, plus the file that the canceled fifth run still leaves, makes
		// five; index 3 is the last complete one.
		assertEquals(5, Gui.printouts().length);
		assertWholePrintout(Gui.read(Gui.printouts()[3]));
	}

	@Test
	void cancelStopsAScheduledJobBeforeItPrints() throws Exception {
		Calendar later = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Two hours ahead, so right after the start the countdown reads 01:5x.
		later.add(Calendar.HOUR_OF_DAY, 2);
		schedule(later, 2, 60);
		PrintingDialog dialog = Gui.shown(PrintingDialog.class);
		Gui.waitUntil("countdown", () -> dialog.label3.getText().startsWith("Time to next print job: 01:5"));
		Gui.click(dialog.buttonCancel);
		Gui.waitUntil("printing", () -> !running(Frame1.StartPrinting_ActionThread.class));
		File[] out = Gui.printouts();
		assertEquals(1, out.length);
		String ps = Gui.read(out[0]);
		// A job canceled before its run still writes a file, with no pages but ending in %%EOF.
		assertEquals(0, Gui.pages(ps));
		assertTrue(ps.trim().endsWith("%%EOF"));
	}

	@Test
	void printCurrentPagePrintsThePreviewedPage() throws Exception {
		newConfiguration();
		Gui.click(frame.miStartPreviewing);
		// previousPageNumber follows the page that the preview shows, so it serves to wait for
		// each page to be drawn.
		Gui.waitUntil("page 1", () -> frame.previousPageNumber == 1);
		Gui.click(frame.miPageDown);
		Gui.waitUntil("page 2", () -> frame.previousPageNumber == 2);
		Gui.click(frame.miPrintCurrentPage);
		Gui.waitUntil("printing", () -> !running(Frame1.PrintCurrentPage_ActionThread.class));
		File[] out = Gui.printouts();
		assertEquals(1, out.length);
		String ps = Gui.read(out[0]);
		// Only the previewed page is printed, without the parameters header of page 1.
		assertEquals(1, Gui.pages(ps));
		assertTrue(ps.contains("Page:   2)"), ps);
		assertTrue(!ps.contains("(LaserView parameters:"));
	}

	@Test
	void printerSetupReplacesThePrinterJob() throws Exception {
		newConfiguration();
		// Printer Setup must put a new, valid printerJob in place, and a full print must still
		// work with it.
		Object old = frame.printerJob;
		Gui.click(frame.miPrinterSetup);
		assertNotSame(old, frame.printerJob);
		assertTrue(frame.printerJob.isValid());
		Gui.click(frame.miStartPrinting);
		Gui.waitUntil("printing", () -> !running(Frame1.StartPrinting_ActionThread.class));
		assertWholePrintout(Gui.read(Gui.printouts()[0]));
	}

	/** Over 20 hours from 2026-12-01, ST01 in a folder with a space in its name, and ST02 of the next day with nothing to draw. */
	@Test
	void aSavedConfigurationPrintsWithoutTheWindow() throws Exception {
		// The folder name contains a space, so the trace title must keep the path whole.
		String spaced = RingBufferTest.write(Files.createDirectories(dir.resolve("ring buffers")), "packet", "ST01", 900);
		RbfWriter.main(new String[] { "packet", dir.resolve("ST02.rbf").toString(), "ST02", "2026-12-02_00:00:00", "900", "100" });
		Path cfg = Gui.config(dir.resolve("batch.cfg"), spaced + "#500," + dir.resolve("ST02.rbf") + "#500", false, "2026-12-1_0:0:0", "1", "00-00-00");
		// Drops the first character and puts 0 in its place, so the first line that Gui.config
		// writes as 1 becomes 0.
		Files.writeString(cfg, "0" + Files.readString(cfg).substring(1));
		// The root of Frame1's compiled classes, which serves as the class path of the child JVM.
		File classes = new File(Frame1.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The child runs Frame1 with the configuration as its only argument. It inherits the
		// native library path that YFile's native readHeader needs, and it runs in dir, so
		// printout-1.ps appears there.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", classes.getPath(), "Frame1", cfg.toString()).directory(dir.toFile()).redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String log = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.exitValue(), log);
		assertTrue(log.contains("Printing completed"), log);
		String ps = Gui.read(dir.resolve("printout-1.ps").toFile());
		assertTrue(ps.contains("(Trace 1 : StationID: ST01       File name: " + spaced + " "), ps);
		assertTrue(ps.contains("(Trace 2 : StationID: ST02 ") && ps.contains("(Clip: 2500)"));
		// PostScript strings escape parentheses with a backslash, hence \\( in the Java text.
		assertTrue(ps.contains("(2026-12-01 00:14:00\\(GMT\\))") && ps.trim().endsWith("%%EOF"));
	}
}
