package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;

import jfr.pagesucker.PageSucker;

/**
 * This is the class that launches Java PageSucker.
 * It starts by displaying a message so the user knows the program is actually
 * being executed. Then it calls PageSucker.initialize().
 *
 * @see jfr.pagesucker.PageSucker
 */
public class Main
{
	/**
	 * This is the PageSucker object that is created and used by this class.
	 */
	public static PageSucker sucker;

	/**
	 * This method launches Java PageSucker.
	 *
	 * <p>
	 * The method shows a loading message in a new frame, centered on the
	 * screen, while PageSucker initializes, and disposes of the frame once
	 * PageSucker.initialize() returns.
	 *
	 * @param args The string array holding all the flags or arguments
	 *	typed on the command line when PageSucker is run.
	 */
	public static void main(String args[]) {
		// Start the program by putting up a loading frame so the user
		// knows something is happening while the program loads.

		Frame loading_message_frame = new Frame();
		loading_message_frame.setFont(new Font("Serif", Font.BOLD, 18));
		loading_message_frame.setBackground(Color.black);
		loading_message_frame.setForeground(Color.white);
		loading_message_frame.add(new Label("   Loading PageSucker - Please be patient!   "), "Center");
		loading_message_frame.setResizable(false);
		// pack() must run before getSize() below; before it the frame size is 0x0 and the
		// centering math would place its corner at screen center.
		loading_message_frame.pack();

		Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frame_size	= loading_message_frame.getSize();
		// Half the leftover space on each side centers the frame, e.g. a 1024 wide screen and 400
		// wide frame give x = 312.
		int x = (screen_size.width - frame_size.width) / 2;
		int y = (screen_size.height - frame_size.height) / 2;

		loading_message_frame.setLocation(x, y);
		loading_message_frame.setVisible(true);

		// Create and initialize PageSucker.
		sucker = new PageSucker();
		// initialize() blocks main until it returns, so the loading frame stays up for its whole
		// run.
		sucker.initialize();

		// Initialization is done, so remove the loading frame.
		loading_message_frame.dispose();
		// Dropping the reference after dispose() leaves the released frame unreachable.
		loading_message_frame = null;
	}
}
