/*
 * Drives Frame1 through Gui as a user would and checks the form, the saved configuration files,
 * the history file, the preview and the enabled state of menus. Each test writes a 900 s ring
 * buffer into a temporary folder and starts a fresh window; tearDown disposes every window. The
 * tests that quit run this class's main in a JVM of their own, because Exit and closing the window
 * end the process.
 */
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Canvas;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What a user does in the window, on a ring buffer of 900 s of ST01 at 100 sps. */
class WindowTest {

	@TempDir
	Path dir;
	String rbf;
	Frame1 frame;

	@BeforeEach
	void setUp() throws Exception {
		rbf = RingBufferTest.write(dir, "packet", "ST01", 900);
		frame = Gui.start();
	}

	@AfterEach
	void tearDown() throws Exception {
		Gui.closeAll();
	}

	Path savedConfig() throws Exception {
		// A scheduled configuration with clip 650 on the ring buffer, 3 repeats and a 10-minute
		// interval.
		return Gui.config(dir.resolve("saved.cfg"), rbf + "#650", true, "2026-12-2_3:4:5", "3", "0-10-0");
	}

	static String history() throws Exception {
		// history.nmx in the working directory holds the name of the last configuration used.
		return Files.readString(new File(Gui.workDir(), "history.nmx").toPath());
	}

	@Test
	void newShowsTheFormWithItsDefaults() throws Exception {
		Gui.click(frame.miNew);
		assertTrue(frame.inputFrame.isShowing());
		// New names the setting NewLaserView0.cfg and writes that name to the history file right
		// away.
		assertEquals("New Laserview setting: NewLaserView0.cfg", frame.getTitle());
		assertEquals("NewLaserView0.cfg", history());
		assertEquals("40", frame.TextHeightOfTrace.getText());
		assertEquals("40", frame.TextDistanceBetweenTraces.getText());
		assertEquals("1-0-0", frame.TextDurationPerWindow.getText());
		assertEquals("500", frame.TextClipLevel.getText());
		assertEquals("20", frame.TextLeftMargin.getText());
		assertEquals("1", frame.TextTimesOfPrintJob.getText());
		assertTrue(frame.wholeFile.getState());
		assertFalse(frame.TextStartTimeOfSamples.isEnabled());
		assertFalse(frame.TextStartTimeOfPrintJob.isEnabled());
		assertFalse(frame.miNew.isEnabled());
		assertTrue(frame.miStartPrinting.isEnabled() && frame.miStartPreviewing.isEnabled());
	}

	@Test
	void selectScaleAndDeselectEditTheRingBufferList() throws Exception {
		Gui.click(frame.miNew);
		Gui.click(frame.add);
		Gui.choose(new File(rbf));
		// A ring buffer added through the file dialog gets the default clip 500 after a "#".
		assertArrayEquals(new String[] { rbf + "#500" }, frame.list.getItems());

		Gui.click(frame.change);
		ScaleDialog scale = Gui.shown(ScaleDialog.class);
		// The scale dialog edits the selected entry: the new clip replaces the one after "#" in
		// the list and also goes into TextClipLevel.
		assertEquals(rbf, scale.getLabel());
		Gui.on(() -> scale.scaleField.setText("800"));
		Gui.click(scale.okButton);
		assertArrayEquals(new String[] { rbf + "#800" }, frame.list.getItems());
		assertEquals("800", frame.TextClipLevel.getText());

		Gui.click(frame.delete);
		assertEquals(0, frame.list.getItemCount());
	}

	@Test
	void saveAsAndSaveWriteTheConfigurationOnceCheckInputPasses() throws Exception {
		Gui.click(frame.miNew);
		Gui.on(() -> {
			frame.list.add(rbf + "#500");
			frame.TextDurationOfSamples.setText("20-00");
		});
		Gui.click(frame.miSaveAs);
		AboutDialog error = Gui.shown(AboutDialog.class);
		// Saving is refused with the first failing check's message: "20-00" is rejected as a
		// duration, while "2-30-00" passes.
		assertEquals("Duration Of Samples format error.", error.label1.getText());
		Gui.click(error.okButton);
		Gui.on(() -> {
			frame.TextDurationOfSamples.setText("2-30-00");
			frame.TextClipLevel.setText("5o0");
		});
		Gui.click(frame.miSaveAs);
		error = Gui.shown(AboutDialog.class);
		// "5o0" holds the letter o, so it is not accepted as a clip level.
		assertEquals("Default clip level error.", error.label1.getText());
		Gui.click(error.okButton);

		File cfg = dir.resolve("a.cfg").toFile();
		Gui.on(() -> frame.TextClipLevel.setText("500"));
		Gui.click(frame.miSaveAs);
		Gui.choose(cfg);
		List<String> lines = Files.readAllLines(cfg.toPath());
		assertEquals(14, lines.size());
		assertEquals(List.of("1", frame.TextStartTimeOfSamples.getText(), "2-30-00", "500", rbf + "#500", "1-0-0", "40", "40", "20", "0", "0"),
				lines.subList(0, 11));
		assertEquals(List.of("1", "00-00-00"), lines.subList(12, 14));
		assertEquals(cfg.getPath(), history());
		assertEquals("LaserView Setting: " + cfg, frame.getTitle());

		Gui.on(() -> frame.TextClipLevel.setText("700"));
		Gui.click(frame.miSave);
		// Save rewrites the same file without a dialog; the fourth line holds the clip level.
		assertEquals("700", Files.readAllLines(cfg.toPath()).get(3));
	}

	@Test
	void openLoadsASavedConfigurationIntoTheForm() throws Exception {
		Path cfg = savedConfig();
		Gui.click(frame.miOpen);
		Gui.choose(cfg.toFile());
		assertEquals("Old Laserview setting:" + cfg, frame.getTitle());
		assertEquals(cfg.toString(), history());
		assertArrayEquals(new String[] { rbf + "#650" }, frame.list.getItems());
		assertEquals("0-1-0", frame.TextDurationPerWindow.getText());
		assertTrue(frame.scheduled.getState());
		assertTrue(frame.TextStartTimeOfPrintJob.isEnabled());
		assertEquals("2026-12-2_3:4:5", frame.TextStartTimeOfPrintJob.getText());
		assertEquals("0-10-0", frame.TextIntervalOfPrintJob.getText());
		assertFalse(frame.miStartPreviewing.isEnabled(), "a scheduled job is not previewed");
	}

	@Test
	void lastOpenedConfigurationReopensTheFileInHistory() throws Exception {
		Path cfg = savedConfig();
		// The history file is written before a new window starts, because the window reads it when
		// it is built.
		Files.writeString(new File(Gui.workDir(), "history.nmx").toPath(), cfg.toString());
		Gui.closeAll();
		frame = Gui.start();
		assertEquals("Last Opened Configuration: " + cfg, frame.miLastFile.getLabel());
		Gui.click(frame.miLastFile);
		assertEquals("Laserview setting:" + cfg, frame.getTitle());
		assertArrayEquals(new String[] { rbf + "#650" }, frame.list.getItems());
		assertEquals("3", frame.TextTimesOfPrintJob.getText());
	}

	@Test
	void closeSavesPendingChangesAndReturnsToTheStartState() throws Exception {
		Path cfg = savedConfig();
		Gui.click(frame.miOpen);
		Gui.choose(cfg.toFile());
		Gui.on(() -> frame.TextClipLevel.setText("900"));
		Gui.click(frame.miClose);
		// Close saves the edited clip level without any dialog being answered.
		assertEquals("900", Files.readAllLines(cfg).get(3));
		assertFalse(frame.inputFrame.isShowing());
		assertEquals("LaserView", frame.getTitle());
		assertTrue(frame.miNew.isEnabled() && frame.miOpen.isEnabled());
		assertFalse(frame.printMenu.isEnabled() || frame.miClose.isEnabled());
	}

	/** Pixels drawn on the preview image. */
	int drawn() {
		// Counts the pixels whose RGB is black, with alpha masked off.
		BufferedImage image = (BufferedImage) frame.screenJob.image;
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) == 0) n++;
		return n;
	}

	@Test
	void previewDrawsThePagesOfTracesAndPagesUpAndDown() throws Exception {
		Gui.newConfiguration(frame, rbf);
		Gui.click(frame.miStartPreviewing);
		assertTrue(frame.canvas instanceof Frame1.MyCanvas);
		Gui.waitUntil("page 1", () -> frame.previousPageNumber == 1);
		int page1 = drawn();
		assertTrue(page1 > 5000, "drawn " + page1);
		// While previewing, the clip level field is disabled, and Page Up is disabled on page 1.
		assertFalse(frame.TextClipLevel.isEnabled() || frame.miPageUp.isEnabled());

		Gui.click(frame.miPageDown);
		Gui.waitUntil("page 2", () -> frame.previousPageNumber == 2);
		// The burst of the middle of the ring buffer, drawn at its clip level, darkens page 2.
		int page2 = drawn();
		assertTrue(page2 > page1 + 2000, page1 + " then " + page2);
		Gui.click(frame.miPageDown);
		Gui.waitUntil("page 3", () -> frame.previousPageNumber == 3);
		assertFalse(frame.miPageDown.isEnabled(), "page 3 is the last");
		Gui.click(frame.miPageUp);
		Gui.waitUntil("page 2", () -> frame.previousPageNumber == 2);
		assertTrue(frame.miPageDown.isEnabled());

		Gui.click(frame.miStopPreviewing);
		// Stop Previewing puts a plain Canvas back and clears screenJob.
		assertFalse(frame.canvas instanceof Frame1.MyCanvas);
		assertTrue(frame.canvas instanceof Canvas && frame.screenJob == null);
		assertTrue(frame.TextClipLevel.isEnabled() && frame.miStartPreviewing.isEnabled());

		Gui.on(() -> {
			frame.scheduled.setState(true);
			frame.scheduled.dispatchEvent(new ItemEvent(frame.scheduled, ItemEvent.ITEM_STATE_CHANGED, frame.scheduled, ItemEvent.SELECTED));
		});
		assertFalse(frame.miStartPreviewing.isEnabled(), "a scheduled job is not previewed");
	}

	@Test
	void aboutShowsTheProgramAndItsCopyright() throws Exception {
		Gui.click(frame.miAbout);
		AboutDialog about = Gui.shown(AboutDialog.class);
		assertEquals("About LaserView", about.getTitle());
		assertTrue(about.label1.getText().startsWith("LaserView 1.7"));
		Gui.click(about.okButton);
		assertFalse(about.isShowing());
	}

	@Test
	void helpTopicsShowsLaserviewHlp() throws Exception {
		// Copies the help file from two directories above the working directory into it, so that
		// Help Topics finds it by its bare name.
		Files.copy(new File(Gui.workDir(), "../../laserview.hlp").toPath(), new File(Gui.workDir(), "laserview.hlp").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Gui.click(frame.miTopic);
		ProcessHandle[] shown = new ProcessHandle[1];
		// Help is shown by an xmessage child process reading laserview.hlp, found by its command
		// line. It is destroyed so that it does not outlive the test.
		Gui.waitUntil("xmessage", () -> (shown[0] = ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").matches(".*xmessage .*-file laserview.hlp")).findFirst().orElse(null)) != null);
		shown[0].destroy();
	}

	/** Starts this class's main in a JVM of its own, which the program ends. */
	void quitsAfterSaving(String how) throws Exception {
		Path cfg = savedConfig();
		// The child JVM runs on the test class path, since its main is WindowTest's own and uses
		// Gui.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), "WindowTest", how, cfg.toString()).redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String log = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.exitValue(), log);
		// main set the clip level to 640, so the fourth line proves that the change was saved
		// before the program quit.
		assertEquals("640", Files.readAllLines(cfg).get(3));
	}

	@Test
	void exitSavesPendingChangesThenQuitsOnYes() throws Exception {
		quitsAfterSaving("exit");
	}

	@Test
	void closingTheWindowSavesPendingChangesThenQuits() throws Exception {
		quitsAfterSaving("close");
	}

	/** Opens the configuration, changes the clip level, then quits by Exit or by closing the window. */
	public static void main(String[] args) throws Exception {
		Frame1 frame = Gui.start();
		Gui.click(frame.miOpen);
		Gui.choose(new File(args[1]));
		Gui.on(() -> frame.TextClipLevel.setText("640"));
		if (args[0].equals("exit")) {
			Gui.click(frame.miExit);
			// Exit asks through a QuitDialog, and Yes saves and quits.
			QuitDialog quit = Gui.shown(QuitDialog.class);
			assertNotNull(quit);
			Gui.click(quit.yesButton);
		} else
			Gui.on(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// If the program has not ended the JVM within 30 s, this exits with code 3, so the
		// parent's check for exit code 0 fails instead of hanging.
		Thread.sleep(30000);
		System.exit(3);
	}
}
