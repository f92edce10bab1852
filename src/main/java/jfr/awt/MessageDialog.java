package jfr.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jfr.pagesucker.PageSucker;
import jfr.util.StringUtils;

//========================================================================

//
// MessageDialog
//

public class MessageDialog
    extends Dialog
    implements ActionListener {

//------------------------------------------------------------------------

  public static final int DEFAULT_MAX_TEXT_LENGTH = 64;
  /**
   * Passed as max_text_length to request no line length limit from the line splitter.
   */
  public static final int INFINITE_MAX_TEXT_LENGTH = -1;

  //
  // Constants
  //
  public static final byte GENERIC = 0;
  /**
   * The kinds are consecutive bytes from 0 to 4; only MODELESS changes behaviour here, by making
   * the dialog non-modal.
   */
  public static final byte NOTE    = GENERIC+1;
  public static final byte CAUTION = NOTE+1;
  public static final byte STOP    = CAUTION+1;
  public static final byte MODELESS= STOP+1;

  protected byte m_dialog_kind;
  protected int m_max_text_length = DEFAULT_MAX_TEXT_LENGTH;

  //
  // Variables
  //
  protected String button_pressed = null;
  /**
   * This is set only when interruption on cancel is requested, so it is null otherwise.
   */
  protected Thread starter_thread = null;
  protected boolean m_interrupt_thread_on_cancel = false;
  /**
   * Stays null when the dialog has no message text.
   */
  protected Label labels[] = null;    // used when editing text live
  protected Frame m_parent_frame;

//------------------------------------------------------------------------

  static class MessageDialogAdapter
	extends WindowAdapter {

	  private final MessageDialog dialog;

	  public void windowClosing( WindowEvent evt ) {
		// Closing the window counts as a cancel
		if (dialog.m_interrupt_thread_on_cancel) {
		  // starter_thread is non-null whenever this flag is set, because the constructor sets
		  // both together.
		  dialog.starter_thread.interrupt();
		}

		dialog.setVisible(false);
	  }

	  MessageDialogAdapter( MessageDialog dialog ) {
		this.dialog = dialog;
	  }
  }

//------------------------------------------------------------------------

  //
  // Useful button arrays
  //
  public static final String[]
    array_ok_button         = { "OK" },
    array_ok_cancel_buttons = { "Cancel", "OK" };


  //
  // The dialog is modal unless dialog_kind is MODELESS.
  //
  public MessageDialog( Frame parent, String message, byte dialog_kind, String[] buttons, boolean interrupt_thread_on_cancel, int max_text_length, Panel custom_panel ) {

    // Modality is fixed here at construction, so changing m_dialog_kind later does not change it.
    super( parent,  dialog_kind!=MODELESS );
    m_dialog_kind = dialog_kind;
    m_interrupt_thread_on_cancel = interrupt_thread_on_cancel;
    m_max_text_length = max_text_length;
    m_parent_frame = parent;

    // Set defaults
    setBackground(Color.white);
    // Resizable only when PageSucker.os_type is OS_UNIXLIKE.
    setResizable(PageSucker.os_type==PageSucker.OS_UNIXLIKE);

    // Useful font on Macs
    if (PageSucker.os_type==PageSucker.OS_MACOS) {
      setFont(new Font("Geneva",Font.PLAIN,10));
    }

    // Set up all items
    initializeCustomItems(custom_panel);
    // Components are added at North, Center and South before pack() sizes the dialog from them.
    initializeText(message);
    initializeButtons(buttons);
    pack();

    // Watch windows events
    MessageDialogAdapter this_adapter = new MessageDialogAdapter(this);
	addWindowListener(this_adapter);

    // Grab the starter thread for later killing
    if (m_interrupt_thread_on_cancel) {
      // The thread that builds the dialog is the one interrupted on cancel, not the thread that
      // later calls handle().
      starter_thread = Thread.currentThread();
    }
  }


  //
  // Constructors adapted from original constructor.
  //
  public MessageDialog( Frame parent, String message, byte dialog_kind, String[] buttons, boolean interrupt_thread_on_cancel, int max_text_length ) {

    // Simply calls the other constructor with a null panel
    this( parent, message, dialog_kind, buttons, interrupt_thread_on_cancel, max_text_length, null );
  }


  public MessageDialog( Frame parent, String message, byte dialog_kind, String[] buttons, boolean interrupt_thread_on_cancel ) {

    // Uses default max text length
    this( parent, message, dialog_kind, buttons, interrupt_thread_on_cancel, DEFAULT_MAX_TEXT_LENGTH );
  }

  public MessageDialog( Frame parent, String message, byte dialog_kind, String[] buttons ) {

    // Does not interrupt the calling thread on cancel
    this( parent, message, dialog_kind, buttons, false, DEFAULT_MAX_TEXT_LENGTH );
  }

  public MessageDialog( Frame parent, String message, byte dialog_kind ) {

    this( parent, message, dialog_kind, array_ok_button, false, DEFAULT_MAX_TEXT_LENGTH );
  }

  //
  // This useful constructor contains JUST a panel and the given buttons.
  // No text.
  //
  public MessageDialog( Frame parent, byte dialog_kind, String[] buttons, Panel custom_panel ) {

    // With a null message, no text panel is built and getLabels() returns null.
    this( parent, null, dialog_kind, buttons, false, DEFAULT_MAX_TEXT_LENGTH, custom_panel );
  }


  //------------------------------------------------------------------------
  //
  // Init all of the text labels
  //
  protected void initializeText( String message ) {
    // A null message adds no Center panel and leaves labels null.
    if (message==null) return;

    // Break text into lines and set up the label display
    String text_lines[] = StringUtils.stringToLines(message, m_max_text_length);

    // Create text panel to handle the various lines of text
    // Height is set manually to account for padding (which doesn't add
    // or subtract automatically)
    Panel panel = new FixedSizePanel(-1, 14*(text_lines.length+1), true, 0, 0, 0);
    // There is one extra grid row for the padding label. For example, 3 lines give a 4-row grid
    // and a fixed height of 14*4 = 56.
    panel.setLayout( new GridLayout(text_lines.length+1, 0) );

    // Prepare to let others query and adjust things
    labels = new Label[text_lines.length];
    for (int i=0;i<text_lines.length;i++) {

      // add each consecutive line, center aligned
      labels[i] = new Label(text_lines[i], Label.CENTER);
      panel.add(labels[i]);
    }

    // Add a label at bottom, for padding
    panel.add(new Label());

    // Give to the message dialog
    add("Center", panel);
  }

  //------------------------------------------------------------------------
  //
  // Init all of the buttons
  //
  protected void initializeButtons( String[] buttons ) {
    // With null or empty buttons, only a window close can dismiss a modal dialog, and
    // button_pressed stays null.
    if (buttons==null || buttons.length==0) return;

    // Create button panel
    Panel panel = new Panel();

    // Alignment is CENTER if only one button, otherwise RIGHT
    int alignment = (buttons.length==1 ? FlowLayout.CENTER : FlowLayout.RIGHT);
    panel.setLayout( new FlowLayout(alignment) );

    // Create all buttons and assign listener
    for (int i=0;i<buttons.length;i++) {
      Button button = new Button(buttons[i]);
      button.addActionListener(this);
      panel.add(button);
    }

    // Give them all to the message dialog
    add("South", panel);
  }

  //------------------------------------------------------------------------
  //
  // Init some custom items
  //
  protected void initializeCustomItems( Panel custom_panel ) {
    if (custom_panel==null) return;

    add("North", custom_panel);
  }

//------------------------------------------------------------------------

  //
  // Handle actual action
  //
  public String handle() {

    // Center the dialog over the parent frame
    Point location = m_parent_frame.getLocation();
    // Centering uses the size computed by pack(), so handle() must run after construction. A
    // dialog larger than its parent gets a negative offset.
    Dimension parent_frame_size = m_parent_frame.getSize();
    Dimension dialog_size = getSize();

    // Compute offsets
    location.translate( (parent_frame_size.width - dialog_size.width) / 2,
                        (parent_frame_size.height - dialog_size.height) / 2 );

    // Show dialog
    // Set location but don't change size
    setLocation(location);

    // For modal dialogs this blocks until the dialog is hidden by a button or by closing the
    // window.
    setVisible(true);

    // Dispose on true modality
    // (modeless will close on input or cancel)
    if (m_dialog_kind!=MODELESS) {
      // Modal dialogs are disposed after use, so each instance is shown only once. Modeless
      // dialogs stay alive for later hiding.
      dispose();
    }

    // Return the label of the pressed button
    return(button_pressed);
  }

  //
  // Return the pressed button
  //
  public String getButtonPressed() {
    // Null until a button is pressed; a window close leaves it unchanged.
    return(button_pressed);
  }


  //
  // Return the text labels, so the text can be edited live
  // If there is no message text, return null
  //
  public Label[] getLabels() {
    return(labels);
  }


////------------------------------------------------------------------------////------------------------------------------------------------------------
  //
  // Amend insets
  // - Add an extra 15 pixels to all insets
  //
  public Insets getInsets() {

    // The insets are cloned so that the padding does not change the Insets object returned by the
    // superclass.
    Insets r = (Insets)super.getInsets().clone();

    // Pad insets
    r.top += 15;
    r.bottom += 15;
    r.left += 15;
    r.right += 15;

    return(r);
  }

//------------------------------------------------------------------------

  //
  // Handle events
  //
  public void actionPerformed( ActionEvent evt ) {
    Object source = evt.getSource();
    String command = evt.getActionCommand();

    // Handle any button push
    // Anything but modeless needs to go away
    if (source instanceof Button) {
      // The action command defaults to the button label, so this is the text passed in the buttons
      // array.
      button_pressed = command;

      if (m_dialog_kind!=MODELESS) {
        // Modeless dialogs stay visible after a button press; the caller must hide them.
        setVisible(false);
      }

      // Interrupt the starter thread if the Cancel button
      // was pressed and interruption was requested
      if (m_interrupt_thread_on_cancel) {
        // Any button whose label matches "cancel" ignoring case interrupts the thread.
        if (command.toLowerCase().equals("cancel")) {
          starter_thread.interrupt();
        }
      }
    }
  }

}
