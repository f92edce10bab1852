package jfr.pagesucker;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Test helper: answers the program's modal dialogs as a user would and records what they say.
 * A FileDialog gets the path of folder and file_name typed in and saved, or is cancelled when
 * folder is null; a message dialog gets the answer of the first rule whose text it shows, or else
 * its "OK", "Not Yet" or first button; a rule that answers "" closes the dialog itself.
 */
public class Dialogs {
	public interface Answer { String answer(Dialog dialog) throws Exception; }

	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private static final List<Object[]> rules = new ArrayList<Object[]>();
	/**
	 * Weak keys let windows the program drops be collected. Each value is when that dialog was
	 * answered.
	 */
	private static final Map<Window, Long> handled = new WeakHashMap<Window, Long>();
	static volatile File folder;
	static volatile String file_name = "ignored";
	private static Thread watcher;

	static synchronized void install() {
		// A second install is ignored, so one watcher serves every test.
		if (watcher != null) return;
		watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(50);
					// A dialog is answered each time it is shown, and again if it still shows 3 s later.
					for (Window w : Window.getWindows()) {
						Long time = handled.get(w);
						if (!w.isShowing() || time != null && System.currentTimeMillis() - time > 3000) handled.remove(w);
						else if (w instanceof Dialog && time == null) {
							handled.put(w, System.currentTimeMillis());
							handle((Dialog) w);
						}
					}
				} catch (Throwable e) {
					// Any failure is swallowed so the loop keeps running. Otherwise no later
					// dialog would be answered.
					e.printStackTrace();
				}
			}
		}, "dialog answerer");
		// As a daemon, the watcher never keeps the JVM alive after the tests end.
		watcher.setDaemon(true);
		watcher.start();
	}

	static void on(String text, Answer answer) {
		synchronized (rules) { rules.add(new Object[] { text, answer }); }
	}

	static void on(String text, String button) {
		on(text, d -> button);
	}

	static void clear() {
		messages.clear();
		synchronized (rules) { rules.clear(); }
	}

	static boolean shown(String text) {
		synchronized (messages) {
			for (String m : messages) if (m.contains(text)) return true;
		}
		return false;
	}

	private static void handle(Dialog dialog) throws Exception {
		// Gives the dialog time to lay out and fill its components before they are read.
		Thread.sleep(100);
		StringBuilder text = new StringBuilder();
		List<Button> buttons = new ArrayList<Button>();
		List<TextField> fields = new ArrayList<TextField>();
		collect(dialog, text, buttons, fields);
		if (dialog instanceof FileDialog) {
			// the file name field takes a whole path, then the first button (Save or Open) is pressed
			if (folder != null) fields.get(fields.size() - 1).setText(new File(folder, file_name).getPath());
			// With no folder, the last button, the cancel one, is pressed.
			press(folder != null ? buttons.get(0) : buttons.get(buttons.size() - 1));
			return;
		}
		String message = text.toString().trim();
		messages.add(message);
		// A modeless dialog (a status note) is closed by the program itself.
		if (!dialog.isModal()) return;
		Answer answer = null;
		synchronized (rules) {
			// Rules are tried in the order they were added. A matching rule is removed, so each
			// rule answers one dialog; add the same text twice to answer two.
			for (int i = 0; i < rules.size() && answer == null; i++)
				if (message.contains((String) rules.get(i)[0])) answer = (Answer) rules.remove(i)[1];
		}
		String label = answer != null ? answer.answer(dialog) : null;
		// an empty answer means the rule has closed the dialog itself
		if ("".equals(label)) return;
		Button button = null;
		// If several buttons carry the label, the last one is used.
		for (Button b : buttons) if (b.getLabel().equals(label)) button = b;
		for (Button b : buttons) if (button == null && (b.getLabel().equals("OK") || b.getLabel().equals("Not Yet"))) button = b;
		// A dialog with no buttons makes get throw, and the watcher prints the trace.
		if (button == null) button = buttons.get(0);
		press(button);
	}

	private static void press(Button button) {
		// The press runs on the AWT event thread, after handle has returned.
		EventQueue.invokeLater(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
	}

	private static void collect(Container container, StringBuilder text, List<Button> buttons, List<TextField> fields) {
		for (Component c : container.getComponents()) {
			// Labels are joined with a space, so a rule's text may span several labels.
			if (c instanceof Label) text.append(((Label) c).getText()).append(' ');
			else if (c instanceof Button) buttons.add((Button) c);
			else if (c instanceof TextField) fields.add((TextField) c);
			else if (c instanceof Container) collect((Container) c, text, buttons, fields);
		}
	}
}
