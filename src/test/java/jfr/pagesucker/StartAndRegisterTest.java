/*
 * Checks the first start and the registration dialog in the demo. Answers are queued with
 * Dialogs.on in the order the dialogs appear: a wrong number, an empty number, then Not Yet. Each
 * refusal needs an OK before the prompt comes back.
 */
package jfr.pagesucker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.TextField;

import org.junit.Test;

import unnamed.Main;

public class StartAndRegisterTest {

	@Test
	public void startShowsTheRegistrationPromptThenTheDemo() throws Exception {
		TestApp.start();
		// TestApp.start records the startup dialog messages in the order they were shown.
		String prompt = TestApp.startup_messages.get(0);
		assertTrue(prompt, prompt.contains("Welcome to PageSucker!"));
		assertTrue(TestApp.startup_messages.get(1).contains("You have chosen to use the demo version"));

		ControlFrame frame = Main.sucker.frame_control;
		assertEquals("Page Sucker 2.2.2", frame.getTitle());
		assertTrue(frame.isShowing());
		assertTrue(frame.button_start_download.isEnabled());
		assertFalse(frame.button_stop_download.isEnabled());
		assertTrue(frame.menu_file.isEnabled() && frame.menu_settings.isEnabled());
		assertEquals("Registered To: < Unregistered Demo Version >", frame.label_reg_name.getText());
	}

	@Test
	public void aWrongOrEmptyNumberIsRefusedAndTheDemoStays() throws Exception {
		TestApp.reset();
		Dialogs.on("Welcome to PageSucker!", d -> register(d, "Jane Sample", "12ab34cd"));
		Dialogs.on("not a valid registration number", "OK");
		Dialogs.on("Welcome to PageSucker!", d -> register(d, "Jane Sample", ""));
		Dialogs.on("not a valid registration number", "OK");
		Dialogs.on("Welcome to PageSucker!", "Not Yet");

		TestApp.menu(Main.sucker.frame_control.menu_file, "Register...");

		// Three prompts, two refusals and the demo notice, so the refusals sit at indices 1 and 3.
		assertEquals(6, Dialogs.messages.size());
		assertTrue(Dialogs.messages.get(1).contains("Sorry, but that is not a valid registration number!"));
		assertTrue(Dialogs.messages.get(3).contains("Sorry, but that is not a valid registration number!"));
		assertTrue(Dialogs.messages.get(5).contains("You have chosen to use the demo version"));
		assertNull(PageSucker.registration_name);
		// The checksum relation does not hold, so the app stays unregistered.
		assertTrue(PageSucker.registration_checksum1 + Constants.REG_MODIFIER != PageSucker.registration_checksum2);
		assertEquals("Registered To: < Unregistered Demo Version >", Main.sucker.frame_control.label_reg_name.getText());
	}

	/**
	 * Fills the first two text fields found in the panels of the dialog's second component, name
	 * then number, and returns the button label to press. A different dialog layout breaks the
	 * casts or the field order.
	 */
	private static String register(Dialog dialog, String name, String number) {
		TextField[] fields = { null, null };
		int i = 0;
		for (java.awt.Component panel : ((java.awt.Container) dialog.getComponent(1)).getComponents())
			for (java.awt.Component c : ((java.awt.Container) panel).getComponents())
				if (c instanceof TextField) fields[i++] = (TextField) c;
		fields[0].setText(name);
		fields[1].setText(number);
		return "Register";
	}
}
