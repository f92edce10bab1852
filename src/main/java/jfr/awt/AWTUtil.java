package jfr.awt;

import java.awt.Label;

//
// Useful functions to aid in carrying out awkward AWT tasks
//
public class AWTUtil {

  //------------------------------------------------------------------------------

  //
  // Modifies the specified label. If the modified text is different than
  // the previous text, a repaint is thrown.
  // If modification_text is null, the label is unconditionally repainted.
  //
  public static void updateLabelText(Label label, String modification_text) {
    // A null label text makes the equals call below throw, so the label must already hold non-null
    // text unless a forced repaint is requested.
    String old_text = label.getText();

    // if this is a forced repaint, or the text is different...
    if (modification_text==null || !old_text.equals(modification_text)) {
      if (modification_text != null)
        label.setText(modification_text);
      // Invalidating and revalidating the parent lets the label resize to fit longer text; the
      // parent must not be null.
      label.invalidate();
      label.getParent().validate();
      label.repaint();
      // (hack) Yield to the AWT event thread to make sure the repaint takes place.
      Thread.yield();
    }
  }
}
