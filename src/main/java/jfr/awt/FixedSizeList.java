/*
 * An AWT List that reports fixed minimum and preferred sizes given at construction. For either
 * dimension set to -1, it uses the List's own computed value instead.
 */
package jfr.awt;

import java.awt.Dimension;
import java.awt.List;

//
// List with a fixed minimum and preferred size.
// A width or height of -1 keeps the List's normal value for that dimension.
//
public class FixedSizeList extends List {

  /**
   * Sizes returned by both getters; -1 in either means defer to the List for that dimension.
   */
  int width,height;

  public FixedSizeList(int row_count, boolean allow_multiple_selections, int in_width, int in_height) {
    super(row_count, allow_multiple_selections);
    width = in_width;
    height = in_height;
  }


  public Dimension getMinimumSize() {
    int result_width = width, result_height = height;

    // The superclass is asked only when a dimension is -1. For example, width 200 and height -1,
    // with a normal size of 150x80, gives 200x80.
    if (width==-1 || height==-1) {
      Dimension normal = super.getMinimumSize();
      result_width = (width==-1 ? normal.width : width);
      result_height = (height==-1 ? normal.height : height);
    }

    return new Dimension(result_width, result_height);
  }


  public Dimension getPreferredSize() {
    int result_width = width, result_height = height;

    // Same fallback as getMinimumSize, but taken from the List's preferred size.
    if (width==-1 || height==-1) {
      Dimension normal = super.getPreferredSize();
      result_width = (width==-1 ? normal.width : width);
      result_height = (height==-1 ? normal.height : height);
    }

    return new Dimension(result_width, result_height);
  }
}
