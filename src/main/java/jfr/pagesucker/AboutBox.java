/*
 * Shows the about dialog, built from the version string and credit lines, in a generic message
 * dialog owned by the control frame. It does nothing when no control frame exists.
 */
package jfr.pagesucker;

import jfr.awt.MessageDialog;

import unnamed.Main;

public class AboutBox {
  /**
   * The private constructor blocks instantiation; the class is used only through the static
   * show().
   */
  private AboutBox() {
  }

  public static void show() {
    if (Main.sucker.frame_control == null) { return; }
    new MessageDialog(
      Main.sucker.frame_control,
      new StringBuffer("PageSucker ")
        .append(PageSucker.version_string)
        .append("\n\nWritten by Jane Doe,")
        .append("\nbased on the original PageSucker created at")
        .append("\nSample Media Lab / Example Research Centre.")
        .append("\n\nCopyright \u00A9 1999 Jane Doe")
        .append("\n\nHomepage: http://www.homepage.example")
        .append("\nEmail: support@homepage.example")
        .toString(),
      MessageDialog.GENERIC
    ).handle();
  }
}
