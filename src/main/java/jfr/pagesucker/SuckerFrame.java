package jfr.pagesucker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jfr.awt.MessageDialog;

import unnamed.Main;

/**
  * SuckerFrame is the superclass of all frames that PageSucker has open.
  * @see ControlFrame
  */
public abstract class SuckerFrame
extends Frame
implements ActionListener, ItemListener {
	/**
	 * One constraints object is shared by every frame; addToGridBag overwrites its gridx, gridy,
	 * anchor, gridwidth and fill each time, so any other field set on it stays set for all later
	 * calls.
	 */
	private static GridBagConstraints grid_bag_constraints = new GridBagConstraints();
	private static Color macos8_background = new Color(0xDEDEDE);
	private SuckerFrameOwner owner;

	/**
	  * The frame's "File" menu
	  */
	protected Menu menu_file;

	/**
	  * The frame's "Settings" menu.
	  */
	protected Menu menu_settings;

	/**
	  * The frame's "Help" menu.
	  * This is used on Windows only.
	  */
	protected Menu menu_windows_help;

	/**
	  * Constructor for a frame without an owner, using the given location
	  * and size.
	  */
	public SuckerFrame(String title, Point location, Dimension size) {
		super(title);
		owner = null;
		setup(location, size);
	}

	/**
	  * Constructor.
	  */
	public SuckerFrame(SuckerFrameOwner frame_owner, String title) {
		super(title);
		owner = frame_owner;
		// The saved location and size may be null, in which case setup falls back to packing and
		// the default placement.
		if (Main.sucker.settings_options.isRememberWindowPositions()) {
			setup(owner.getSavedFrameLocation(), owner.getSavedFrameSize());
		} else {
			setup(null, null);
		} // end if
	} // end constructor

	/**
	  * Sets up common frame stuff.
	  */
	protected void setup(Point in_frame_location, Dimension in_frame_size) {
		if (PageSucker.os_type == PageSucker.OS_MACOS) {
			setFont(new Font("Geneva", Font.PLAIN, 10));
		} // end if

		setBackground(macos8_background);
		setLayout(new GridBagLayout());
		// The menu and contents are built before the location is set, because pack() in
		// setFrameLocationAndSize needs the components to compute the preferred size.
		setUpFrameMenu();
		setUpFrameContents();
		// Window closing is routed to the adapter so the close box behaves like the Close menu
		// item.
		addWindowListener(new SuckerFrameAdapter(this));
		setFrameLocationAndSize(in_frame_location, in_frame_size);
	} // end setup()

	/**
	  * Set up the frame's menu.
	  * The default implementation sets up the menu for the main control
	  * frame; this method can be overwritten in subclasses for different
	  * menu setups.
	  * To use neither the <i>File</i> nor the <i>Settings</i> menu on a
	  * certain frame type, the easiest way is to overwrite (without
	  * calling the ancestor's method in the subclass) and never call
	  * <code>enableFrameMenu()</code>.
	  */
	public void setUpFrameMenu() {
		MenuBar menubar;
		MenuItem item_close;
		MenuItem item_quit;

		// Menus are built on MacOS for every frame, elsewhere only for the control frame; on other
		// frames menu_file and menu_settings stay null, so enableFrameMenu would throw there.
		if ((PageSucker.os_type == PageSucker.OS_MACOS) || (this instanceof ControlFrame)) {
			// "File" menu
			menu_file = new Menu("File");
			if (PageSucker.os_type == PageSucker.OS_MACOS) {
				item_close = new MenuItem("Close", new MenuShortcut(KeyEvent.VK_W));
				item_close.setActionCommand("Close");
				menu_file.add(item_close);
				menu_file.add("-");
			} // end if
			// A null beta expiration date marks a non-beta build.
			if (PageSucker.beta_expiration_date == null) {
				// Registration is only offered in non-beta versions.
				menu_file.add("Register...");
			}
			if ((PageSucker.os_type == PageSucker.OS_MACOS) || (PageSucker.os_type == PageSucker.OS_WIN95)) {
				menu_file.add("Check For New Release...");
			} // end if
			menu_file.add("-");
			item_quit = new MenuItem("Quit", new MenuShortcut(KeyEvent.VK_Q));
			item_quit.setActionCommand("Quit");
			menu_file.add(item_quit);
			menu_file.addActionListener(this);
			// Menus start disabled; a subclass has to call enableFrameMenu to make them usable.
			menu_file.setEnabled(false);
	
			// "Settings" menu
			menu_settings = new Menu("Settings", true);
			menu_settings.add("HTML Files");
			menu_settings.add("Data Files");
			menu_settings.add("RealAudio Files");
			menu_settings.add("MPEG Layer 3 Files");
			menu_settings.add("JavaScript");
			menu_settings.add("Options");
			menu_settings.add("Expert");
			menu_settings.add("Proxies & Firewalls");
			menu_settings.add("Authentication");
			menu_settings.add("-");
			menu_settings.add("Save Settings As...");
			menu_settings.add("Restore Settings...");
			menu_settings.add("-");
			menu_settings.add("Save Default Settings");
			menu_settings.add("Factory Settings");
			menu_settings.addActionListener(this);
			menu_settings.setEnabled(false);
	
			// Add all menus to the frame's menubar.
			menubar = new MenuBar();
			menubar.add(menu_file);
			menubar.add(menu_settings);
			if (PageSucker.os_type == PageSucker.OS_WIN95) {
				menu_windows_help = new Menu("Help");
				menu_windows_help.add("About ...");
				menu_windows_help.addActionListener(this);
				menu_windows_help.setEnabled(false);
				menubar.add(menu_windows_help);
			} // end if
			setMenuBar(menubar);
		} // end if
	} // end setUpFrameMenu()

	/**
	  * Enables the <i>File</i> and <i>Settings</i> menu (and the Windows
	  * <i>Help</i> menu, if it is used).
	  */
	public void enableFrameMenu() {
		// Requires setUpFrameMenu to have built the menus first; menu_windows_help alone is
		// checked because it exists only on OS_WIN95.
		menu_file.setEnabled(true);
		menu_settings.setEnabled(true);
		if (menu_windows_help != null) {
			menu_windows_help.setEnabled(true);
		} // end if
	} // end enableFrameMenu()

	/**
	  * Set up the frame's contents.
	  * The frame's layout is a GridBagLayout when this method is called;
	  * an overwriting method that does not want to use a layout manager
	  * has to set the layout to <code>null</code> itself.
	  */
	protected abstract void setUpFrameContents();

	/**
	  * Save the frame's contents values.
	  * This method is mainly used to save data before the frame is
	  * actually disposed (see the <i>Close</i> menu item).
	  * @return <code>true</code> if the data has been saved successfully,
	  * <code>false</code> if some problem occurred, also if a problem that
	  * has already been reported to the user came up. PageSucker will use
	  * this information to decide whether to dispose
	  * the frame or not.
	  */
	public abstract boolean saveContentsValues();

	/**
	  * Set the frame location and size (the frame is packed if no size
	  * is given).
	  * If no usable location is given, the control frame is placed in the
	  * upper left corner on MacOS and centered on the screen elsewhere;
	  * other frames are placed slightly offset from the control frame.
	  */
	protected void setFrameLocationAndSize(Point in_frame_location, Dimension in_frame_size) {
		boolean use_default_frame_location;
		Dimension screen_size;
		Dimension frame_size;
		Rectangle frame_bounds;
		Rectangle screen_bounds;

		// We will need this flag later ...
		use_default_frame_location = (in_frame_location == null);
		
		// ... before we size the frame.
		if (in_frame_size != null) {
			setSize(in_frame_size);
		} else {
			pack();
		}

		// Set frame location if passed to us. The passed frame location
		// is only used if the frame is at least partly within the screen bounds.
		if (in_frame_location != null) {
			// The frame's size is already final here, so a frame whose corner lies off screen but
			// which still overlaps the screen keeps its location.
			frame_bounds = new Rectangle(in_frame_location, getSize());
			screen_bounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
			if (screen_bounds.intersects(frame_bounds)) {
				setLocation(in_frame_location);
			} else {
				// Off screen: fall back to the default frame location.
				use_default_frame_location = true;
			} // end if
		} // end if

		// Default frame location
		if (use_default_frame_location) {
			if (this instanceof ControlFrame) {
				int location_x;
				int location_y;
				if (PageSucker.os_type == PageSucker.OS_MACOS) {
					// On MacOS, locate the main frame in the upper left corner.
					location_x = 5;
					location_y = 5;
				} else {
					screen_size = Toolkit.getDefaultToolkit().getScreenSize();
					frame_size = getSize();
					// Centers the frame; for a 1024x768 screen and a 400x300 frame this gives
					// (312, 234). A frame larger than the screen gets a negative coordinate.
					location_x = (screen_size.width - frame_size.width) / 2;
					location_y = (screen_size.height - frame_size.height) / 2;
				}
				setLocation(location_x, location_y);
			} else {
				Point location;
				// Other frames open 20 pixels right and below the control frame, which therefore
				// has to exist before them.
				location = Main.sucker.frame_control.getLocation();
				location.translate(20, 20);
				setLocation(location);
			} // end if
		} // end if

		// Let the frame appear on the screen at its new location.
		setVisible(true);

		// On Windows, set the size again once the frame is visible.
		if (PageSucker.os_type == PageSucker.OS_WIN95) {
			if (in_frame_size != null) {
				setSize(in_frame_size);
			} else {
				pack();
			}
		} // end if
	} // end setFrameLocationAndSize()

	/**
	  * Adds a component to a container using GridBagConstraints.
	  */
	protected void addToGridBag(Container container, Component component, int y, int width, int anchor, int fill) {
		GridBagLayout the_layout;
 
		// The cast throws ClassCastException if the container has a layout other than
		// GridBagLayout; a null layout only skips the add.
		the_layout = (GridBagLayout)container.getLayout();
		if (the_layout != null) {
			// RELATIVE places each component right after the previous one in the same row.
			grid_bag_constraints.gridx = GridBagConstraints.RELATIVE;
			grid_bag_constraints.gridy = y;
			grid_bag_constraints.anchor = anchor;
			grid_bag_constraints.gridwidth = width;
			grid_bag_constraints.fill = fill;
			the_layout.setConstraints(component, grid_bag_constraints);
			container.add(component);
		} // end if
	} // end addToGridBag()

	/**
	  * Adds a component to a container using GridBagConstraints.
	  * Convenience method calling <code>addToGridBag(Container, Component, int, int,
	  * int, int)</code> without any fill behavior.
	  */
	protected void addToGridBag(Container container, Component component, int y, int width, int anchor) {
		addToGridBag(container, component, y, width, anchor, GridBagConstraints.NONE);
	} // end addToGridBag()
	
	/**
	  * Adds a component to the current Frame using GridBagConstraints.
	  * @param component the component to be added
	  * @param y the new component's numerical y-axis value on the frame
	  * @param width the new component's width (in grid cells)
	  * @param anchor the new component's position relative to the other components
	  * on the frame (CENTER, NORTH, SOUTH, ...)
	  * @param fill the new component's fill behavior
	  */
	protected void addToGridBag(Component component, int y, int width, int anchor, int fill) {
		addToGridBag(this, component, y, width, anchor, fill);
	} // end addToGridBag()

	/**
	  * Adds a component to the current Frame using GridBagConstraints.
	  * Convenience method calling <code>addToGridBag(Container, Component, int, int,
	  * int, int)</code> with the current frame as its first parameter and
	  * without any fill behavior.
	  */
	protected void addToGridBag(Component component, int y, int width, int anchor) {
		addToGridBag(this, component, y, width, anchor, GridBagConstraints.NONE);
	} // end addToGridBag()

	/**
	  * Adds some vertical space on the frame at the given row and returns
	  * the next row.
	  */
	protected int addVerticalSpace(int row) {
		// An empty label with width 0 fills a row so the grid leaves a gap; the caller continues
		// at the returned row.
		addToGridBag(new Label(), row, 0, GridBagConstraints.CENTER);
		return ++row;
	} // end addVerticalSpace()

	public Insets getInsets() {
  	// The insets are copied before adding 15 pixels per side, so the object from the superclass is
  	// left unchanged.
  	Insets r = (Insets)super.getInsets().clone();
  	r.top += 15;
  	r.bottom += 15;
  	r.left += 15;
  	r.right += 15;
  	return r;
	}

	public void itemStateChanged(ItemEvent evt) {
	} // end itemStateChanged()
   
	public void actionPerformed(ActionEvent evt) {
		Object source;
		String command;

		source = evt.getSource();
		command = evt.getActionCommand();
		if (source instanceof Menu) {
			// Only the MacOS File menu has a Close item; closing the control frame quits the whole
			// application instead of disposing it.
			if (command.equals("Close")) {
				if (this instanceof ControlFrame) {
					Main.sucker.quitApplication();
				} else if (owner != null) {
					// A frame is disposed only when its contents were saved; on false it stays
					// open so the user can correct the input.
					if (saveContentsValues()) {
						owner.disposeFrame();
					}
				} // end if
			} else if (command.equals("Register...")) {
				Registration.showRegistrationDialog();
			} else if (command.equals("Check For New Release...")) {
				// Only one release check may run at a time; a running check is found through the
				// thread's static instance.
				if (ReleaseCheckerThread.getThreadInstance() == null) {
					new ReleaseCheckerThread(false).start();
				} else {
					new MessageDialog(Main.sucker.frame_control, "There is already a new release check running (maybe in the background). Please wait until it is finished before starting a new check.", MessageDialog.STOP).handle();
				}
			} else if (command.equals("Quit")) {
				Main.sucker.quitApplication();
			} else if (command.equals("HTML Files")) {
				Main.sucker.settings_html.showFrame();
			} else if (command.equals("Data Files")) {
				Main.sucker.settings_data.showFrame();
			} else if (command.equals("RealAudio Files")) {
				Main.sucker.settings_ram_files.showFrame();
			} else if (command.equals("MPEG Layer 3 Files")) {
				Main.sucker.settings_m3u_files.showFrame();
			} else if (command.equals("JavaScript")) {
				Main.sucker.settings_script.showFrame();
			} else if (command.equals("Options")) {
				Main.sucker.settings_options.showFrame();
			} else if (command.equals("Expert")) {
				Main.sucker.settings_expert.showFrame();
			} else if (command.equals("Proxies & Firewalls")) {
				Main.sucker.settings_proxy.showFrame();
			} else if (command.equals("Authentication")) {
				Main.sucker.settings_authentication.showFrame();
			} else if (command.equals("Save Settings As...")) {
				// Settings are written only if every frame's values could be gathered into the
				// editing copy.
				if (Main.sucker.gatherEditingSettings()) {
					Main.sucker.editing_settings.saveToFile(false);
				} // end if
			} else if (command.equals("Save Default Settings")) {
				if (Main.sucker.gatherEditingSettings()) {
					Main.sucker.editing_settings.saveToFile(true);
					new MessageDialog(Main.sucker.frame_control, "Your current settings have been saved as default settings. From now on, they will be used whenever PageSucker is launched.", MessageDialog.NOTE).handle();
				} // end if
			} else if (command.equals("Restore Settings...")) {
				// Loading replaces the editing settings, and every open frame is then refreshed
				// from them so the fields match.
				Main.sucker.editing_settings.loadFromFile(false);
				Main.sucker.updateFramesFromEditingSettings();
			} else if (command.equals("Factory Settings")) {
				Main.sucker.editing_settings.setDefaultValues();
				Main.sucker.updateFramesFromEditingSettings();
				new MessageDialog(Main.sucker.frame_control, "Factory settings have been restored. To use them as default settings when PageSucker starts up, choose \"Save Default Settings\" from the \"Settings\" menu.", MessageDialog.NOTE).handle();
			} else if (command.equals("About ...")) {
				AboutBox.show();
			} // end if
		} // end if
	} // end actionPerformed()

	/**
	  * Update the frame's contents from the editing copy of the
	  * program's settings.
	  */
	public abstract void updateFromEditingSettings();

	static class SuckerFrameAdapter extends WindowAdapter {
		private final SuckerFrame frame;
	
		public void windowClosing(WindowEvent evt) {
			// The control frame is recognised by identity; closing it quits the application, other
			// frames are disposed only after saving succeeds.
			if (evt.getWindow() == Main.sucker.frame_control) {
				Main.sucker.quitApplication();
			} else {
				// Frames without an owner cannot be closed with the close box.
				if (frame.owner != null) {
					if (frame.saveContentsValues()) {
						frame.owner.disposeFrame();
					} // end if
				} // end if
			} // end if
		} // end windowClosing()

		SuckerFrameAdapter(SuckerFrame frame) {
			this.frame = frame;
		}
	} // end inner class SuckerFrameAdapter

}
