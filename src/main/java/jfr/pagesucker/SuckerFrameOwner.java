package jfr.pagesucker;

import java.awt.Dimension;
import java.awt.Point;

import unnamed.Main;

/**
  * SuckerFrameOwner is the superclass of all objects that the
  * SuckerFrame gets "attached to", meaning that the frame can appear
  * and disappear during the program's run while its owner stays.
  * It has several methods usable to gather information about a
  * SuckerFrame's actual state without having to care for a possible
  * <code>null</code> in the "frame" field.
  *
  * @see #frame
  */
public abstract class SuckerFrameOwner {
	/**
	  * The actual SuckerFrame.
	  * The actual SuckerFrame is created only on need, that is, when
	  * the user requests to see it. This field will then
	  * be filled with the actual instance of the SuckerFrame.
	  */
	protected SuckerFrame frame = null;

	/**
	  * Has the actual frame been disposed?
	  * If it has, its menu has to be set up again when it is shown.
	  */
	protected boolean frame_destroyed = false;

	/**
	  * The current frame's location on the screen.
	  * This field is only used if {@link #frame frame == null}
	  * (i.e. we don't know the frame's location because it has been destroyed)
	  *
	  * @see #frame
	  */
	protected Point frame_location = null;

	/**
	  * The current frame's size. This field is only used if
	  * {@link #frame frame == null} (i.e. we don't know the frame's
	  * size because it has been destroyed) */
	protected Dimension frame_size = null;

	/**
	  * Dispose the actual SuckerFrame.
	  * If we are "remembering window positions", the frame's location
	  * and size are saved first, so that it can rise on the identical
	  * place on the screen when it is shown again.
	  */
	public void disposeFrame() {
		if (frame != null) {
			if (Main.sucker.settings_options.isRememberWindowPositions()) {
				// Location and size are read while the frame still exists; they feed the next
				// constructor if positions are remembered.
				frame_location = frame.getLocation();
				frame_size = frame.getSize();
			} // end if
			frame.dispose();
			// The reference is cleared so isFrameOpen reports false and showFrame creates a new
			// frame next time.
			frame = null;
			frame_destroyed = true;
		} // end if
	} // end disposeFrame()

	/**
	  * Set up the frame.
	  */
	protected abstract void createFrame();

	/**
	  * Is the actual SuckerFrame open?
	  * The result can be decided by examining the
	  * {@link #frame} field for being <code>null</code>: It is
	  * only not <code>null</code> when the SuckerFrame's window
	  * is actually open.
	  *
	  * @see #frame
	  */
	public boolean isFrameOpen() {
		// Open means a frame instance exists, not that it is visible.
		if (frame == null) {
			return false;
		} else {
			return true;
		} // end if
	} // end isFrameOpen()

	/**
	  * If the SuckerFrame is closed and we need its (former) location,
	  * we read it from the instance variable <code>frame_location</code>
	  * which was saved the last time when the frame was disposed.
	  *
	  * @return the SuckerFrame's saved position on the screen, or
	  * <code>null</code> if no position has been saved.
	  */
	public Point getSavedFrameLocation() {
		return frame_location;
	} // end getSavedFrameLocation()

	/**
	  * If the SuckerFrame is closed and we need its (former) size,
	  * we read it from the <code>frame_size</code> instance variable
	  * which was saved the last time when the SuckerFrame was disposed.
	  *
	  * @return the SuckerFrame's saved size, or <code>null</code> if no
	  * size has been saved.
	  */
	public Dimension getSavedFrameSize() {
		return frame_size;
	} // end getSavedFrameSize()

	/**
	  * <em>Safe</em> way to obtain the current SuckerFrame's location on the
	  * screen. It provides you with the current frame location if the
	  * actual SuckerFrame is open, but returns the saved location if
	  * it has been closed in the meantime.
	  * Of course, if no location has been saved, the return value will
	  * be <code>null</code>.
	  *
	  * @see #frame
	  */
	public Point getFrameLocationOnScreen() {
		if (frame != null) {
			// A frame's location is its place on the screen, even while it is hidden.
			return frame.getLocation();
		} else {
			return frame_location;
		} // end if
	} // end getFrameLocationOnScreen()

	/**
	  * <em>Safe</em> way to obtain the current SuckerFrame's size on the screen.
	  * It provides you with the current frame size if the actual
	  * SuckerFrame is open, but returns the saved size if it has been
	  * closed in the meantime.
	  * Of course, if no size has been saved, the return value will be
	  * <code>null</code>.
	  *
	  * @see #frame
	  */
	public Dimension getFrameSize() {
		if (frame != null) {
			return frame.getSize();
		} else {
			return frame_size;
		} // end if
	} // end getFrameSize()

	/**
	  * <em>Safe</em> way to set the SuckerFrame's size. If the actual
	  * SuckerFrame is open, it gets its size set using the <code>
	  * setSize(Dimension)</code> method. If it is not open, just its
	  * "size to be set" value gets updated.
	  */
	public void setFrameSize(Dimension size) {
		if (frame != null) {
			frame.setSize(size);
		} else {
			// With no frame the values are stored and used as the saved location and size when the
			// next frame is created.
			frame_size = size;
		} // end if
	} // end setFrameSize()

	/**
	  * <em>Safe</em> way to set the SuckerFrame's location on the screen.
	  * If the actual
	  * SuckerFrame is open, it gets its position set using the <code>
	  * setLocation(Point)</code> method. If it is not open, just its
	  * "next position" value gets updated.
	  */
	public void setFrameLocation(Point location) {
		if (frame != null) {
			frame.setLocation(location);
		} else {
			frame_location = location;
		} // end if
	} // end setFrameLocation()

	/**
	  * Display the frame on the screen. If the SuckerFrame does not
	  * exist, first create it.
	  */
	public void showFrame() {
		// Frames are created lazily; createFrame is expected to assign the frame field.
		if (frame == null) {
			createFrame();
		} else {
			// After disposal frame is null, so this branch only sees frame_destroyed when a frame
			// was set again without passing through createFrame.
			if (frame_destroyed) {
				frame_destroyed = false;
				frame.setUpFrameMenu();
			} // end if
			frame.setVisible(true);
		} // end if
	} // end showFrame()

	/**
	  * Save the frame's contents values.
	  * This method is mainly used to save data before the frame is
	  * actually disposed (see the <i>Close</i> menu item).
	  * @return <code>true</code> if the data has been saved successfully
	  * or there is no open frame,
	  * <code>false</code> if some problem occurred, also if a problem that
	  * has already been reported to the user came up. PageSucker will use
	  * this information to decide whether to dispose
	  * the frame or not.
	  */
	public boolean saveContentsValues() {
		if (frame != null) {
			return frame.saveContentsValues();
		} // end if
		// With no open frame there is nothing to save, which counts as success.
		return true;
	} // end saveContentsValues()

	/**
	  * Update the SuckerFrame's contents from the editing copy of the
	  * program's settings.
	  */
	public void updateFromEditingSettings() {
		if (frame != null) {
			frame.updateFromEditingSettings();
		} // end if
	} // end updateFromEditingSettings()

} // end class SuckerFrameOwner
