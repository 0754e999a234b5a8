import java.awt.Button;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Drives the AWT window as a user would: menu items, buttons and the dialogs they open. */
class Gui {

	/** Clicks an enabled menu item or button; it may open a modal dialog, which then waits. */
	static void click(Object source) throws Exception {
		sync();
		assertTrue(enabled(source), "disabled: " + source);
		String command = source instanceof MenuItem ? ((MenuItem) source).getActionCommand() : ((Button) source).getActionCommand();
		EventQueue.invokeLater(() -> {
			ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
			if (source instanceof MenuItem) ((MenuItem) source).dispatchEvent(e);
			else ((Button) source).dispatchEvent(e);
		});
		sync();
	}

	/** Starts the window as main does. */
	static Frame1 start() throws Exception {
		Frame1[] frame = new Frame1[1];
		on(() -> {
			frame[0] = new Frame1();
			frame[0].setVisible(true);
		});
		return frame[0];
	}

	/** File > New with the ring buffer selected at clip 500 and a minute a line. */
	static void newConfiguration(Frame1 frame, String rbf) throws Exception {
		click(frame.miNew);
		on(() -> {
			frame.list.add(rbf + "#500");
			frame.TextDurationPerWindow.setText("0-1-0");
		});
	}

	/** A button, or a menu item of an enabled menu, that a user can click. */
	static boolean enabled(Object source) {
		if (source instanceof Button)
			return ((Button) source).isEnabled();
		MenuItem item = (MenuItem) source;
		return item.isEnabled() && ((Menu) item.getParent()).isEnabled();
	}

	/** Waits until the event queue has handled what came before. */
	static void sync() throws Exception {
		EventQueue.invokeAndWait(() -> { });
	}

	static void on(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	static void waitUntil(String what, BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
		sync();
	}

	/** The showing window of that class, once it is shown. */
	static <T extends Window> T shown(Class<T> type) throws Exception {
		Window[] found = new Window[1];
		waitUntil(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) found[0] = w;
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/** Chooses the file in the file dialog that is showing. */
	static void choose(File file) throws Exception {
		FileDialog d = shown(FileDialog.class);
		on(() -> {
			d.setDirectory(file.getParent() + File.separator);
			d.setFile(file.getName());
			d.setVisible(false);
		});
		sync();
	}

	static void closeAll() throws Exception {
		on(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	static File workDir() {
		return new File(System.getProperty("user.dir"));
	}

	/** The printouts in the working directory. */
	static File[] printouts() {
		File[] f = workDir().listFiles((d, n) -> n.startsWith("printout-") && n.endsWith(".ps"));
		java.util.Arrays.sort(f, (a, b) -> Integer.compare(number(a), number(b)));
		return f;
	}

	static int number(File f) {
		return Integer.parseInt(f.getName().replaceAll("\\D", ""));
	}

	static String read(File f) throws IOException {
		return Files.readString(f.toPath());
	}

	static int pages(String postscript) {
		return postscript.split("%%Page: ", -1).length - 1;
	}

	/** Writes a 14-line configuration as Save writes it. */
	static Path config(Path file, String rbfs, boolean scheduled, String scheduleStart, String repeats, String interval) throws IOException {
		return Files.writeString(file, String.join("\r\n", "1", "2026-12-1_0:0:0", "20-00-00", "500", rbfs, "0-1-0", "40", "40", "20", "0",
				scheduled ? "1" : "0", scheduleStart, repeats, interval) + "\r\n");
	}
}
