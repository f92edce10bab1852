/*
 * Shows a modal dialog in which the user enters a registration name and number, prefilled from the
 * values passed in, and reports which button closed it. The constructor builds the layout through
 * initialize. handle centres the dialog on its parent frame and shows it, which blocks until
 * actionPerformed or the window-closing adapter stores a choice in selected_button and hides the
 * dialog. handle then copies both fields into the caller's buffers, disposes the dialog and
 * returns true only for Register.
 */
package jfr.pagesucker;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jfr.awt.FixedSizePanel;
import jfr.util.StringUtils;

public class RegistrationDialog extends Dialog implements ActionListener {

	private static final int NAME_FIELD_SIZE = 30;
	private static final int NUMBER_FIELD_SIZE = 30;
	private static final int MAX_TEXT_LENGTH = 64;
	
	private TextField textfield_name;
	private TextField textfield_number;
	
	private String selected_button;
	
	private Frame m_parent_frame;
	
	public RegistrationDialog(Frame in_parent_frame, String in_name, String in_code) {
		super(in_parent_frame, true);
		
		m_parent_frame = in_parent_frame;
		
		initialize(in_name, in_code);
		
		addWindowListener(new RegistrationDialogAdapter(this));
	}

	public void initialize(String in_name, String in_code) {
		
		setBackground(Color.white);
		// Resizing is allowed only on Unix-like systems, and Mac OS also gets a 10-point Geneva
		// font.
		setResizable(PageSucker.os_type == PageSucker.OS_UNIXLIKE);
		if (PageSucker.os_type == PageSucker.OS_MACOS)
			setFont(new Font("Geneva", Font.PLAIN, 10));
		
		String text;
		// A null name selects the unregistered text, the welcome title and a "Not Yet" button; any
		// other name is shown as the current owner.
		if (in_name == null)
			text = "This is an unregistered copy. To register, please enter your name and registration code exactly as they appear in the email you received from Kagi when paying the shareware fee. You can also click \"Not Yet\" to test drive the application.";
		else
			text = "This copy is already registered to "+in_name+". You may change the registration info by entering a correct name and registration number below.";
		
		String[] lines = StringUtils.stringToLines(text, MAX_TEXT_LENGTH);
		// The second argument grows with the text at 14 per line plus 40, so four lines give 96.
		Panel title_panel = new FixedSizePanel(-1, lines.length * 14 + 40, true, 0,0,0);
		Panel fields_panel = new Panel();
		Panel button_panel = new Panel();
		
		title_panel.setLayout(new GridLayout(0,1));
		String the_title = (in_name == null) ? "Welcome to PageSucker!" : "PageSucker Registration";
		title_panel.add(new Label(the_title, Label.CENTER));
		title_panel.add(new Label());
		for (int i=0; i<lines.length; i++) {
			Label label = new Label(lines[i], Label.CENTER);
			title_panel.add(label);
		}
		title_panel.add(new Label());
		
		Panel temp_panel;
		temp_panel = new Panel();
		temp_panel.setLayout(new BorderLayout());
		temp_panel.add("West", new Label("Name:"));
		textfield_name = new TextField((in_name == null) ? "" : in_name, NAME_FIELD_SIZE);
		temp_panel.add("East", textfield_name);
		fields_panel.setLayout(new GridLayout(0, 1, 5, 5));
		fields_panel.add(temp_panel);
		temp_panel = new Panel();
		temp_panel.setLayout(new BorderLayout());
		temp_panel.add("West", new Label("Reg. Number:"));
		textfield_number = new TextField((in_code == null) ? "" : in_code, NUMBER_FIELD_SIZE);
		temp_panel.add("East", textfield_number);
		fields_panel.add(temp_panel);
		
		button_panel.setLayout(new BorderLayout());
		button_panel.add("North", new Label());
		Button button;
		// Button labels double as the action commands that actionPerformed matches.
		button = new Button((in_name == null) ? "Not Yet" : "Cancel");
		button.addActionListener(this);
		button_panel.add("West", button);
		button = new Button("Register");
		button.addActionListener(this);
		button_panel.add("East", button);
		
		add("North", title_panel);
		add("Center", fields_panel);
		add("South", button_panel);
		pack();
	}
	
	/**
	 * Centring example: a parent at (100,50) sized 800x600 and a dialog sized 400x300 put the
	 * dialog at (300,200). getSize here reports the size set by the pack in initialize.
	 */
	public boolean handle(StringBuffer out_name, StringBuffer out_number) {
		Point my_location = m_parent_frame.getLocation();
		Dimension parent_size = m_parent_frame.getSize();
		Dimension my_size = this.getSize();
		my_location.translate((parent_size.width - my_size.width) / 2, (parent_size.height - my_size.height) / 2);
		this.setLocation(my_location);
		
		// The dialog is modal, so this call returns only after a button or the close box has set
		// selected_button and hidden the dialog.
		this.setVisible(true);
	
		// The buffers are cleared first so they hold just the field text, whichever button was
		// pressed.
		out_name.setLength(0);
		out_number.setLength(0);
		out_name.append(textfield_name.getText());
		out_number.append(textfield_number.getText());
		boolean result = selected_button.equals("Register");
		dispose();
        return result;
	}

	public Insets getInsets() {
	
		// The 15-pixel margin on each side is added to a clone, so the superclass's Insets object
		// is left unchanged.
		Insets r = (Insets)super.getInsets().clone();
		r.top += 15;
		r.bottom += 15;
		r.left += 15;
		r.right += 15;
		return r;
	}
	
	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();
		// Other commands are ignored; Not Yet and Cancel both make handle return false.
		if (command.equals("Not Yet") || command.equals("Cancel") || command.equals("Register")) {
	
			selected_button = command;
			setVisible(false);
		}
	}
	
	static class RegistrationDialogAdapter extends WindowAdapter {
	
		private final RegistrationDialog dialog;
	
		public void windowClosing(WindowEvent in_event) {
		
			// Closing the window counts as Cancel, so handle returns false but still reads the
			// fields.
			dialog.selected_button = "Cancel";
			dialog.setVisible(false);
		}
	
		RegistrationDialogAdapter(RegistrationDialog regDialog) {
			super();
			dialog = regDialog;
		}
	}
	
}
