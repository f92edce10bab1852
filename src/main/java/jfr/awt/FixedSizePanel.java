package jfr.awt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

//
// Panel with a fixed minimum and preferred size, and optional insets and border.
// A width or height of -1 keeps the Panel's normal value for that dimension.
//
public class FixedSizePanel extends Panel {

  int width,height;

  /**
   * The border of border_width pixels is drawn only if draw_border is set; the insets leave room
   * for the border and add horizontal_inset and vertical_inset inside it.
   */
  boolean draw_border;
  int horizontal_inset,vertical_inset,border_width;

  public FixedSizePanel(int in_width, int in_height, boolean in_draw_border, int in_horizontal_inset, int in_vertical_inset, int in_border_width) {
    width = in_width;
    height = in_height;
    draw_border = in_draw_border;
    horizontal_inset = in_horizontal_inset;
    vertical_inset = in_vertical_inset;
    border_width = in_border_width;
  }


  public Dimension getMinimumSize() {
    return fixSize(super.getMinimumSize());
  }


  public Dimension getPreferredSize() {
    return fixSize(super.getPreferredSize());
  }


  /**
   * A dimension of -1 takes the Panel's own size. For example, width 200 and height -1 over a
   * normal 80x30 give 200x30.
   */
  private Dimension fixSize(Dimension normal) {
    return new Dimension(width==-1 ? normal.width : width, height==-1 ? normal.height : height);
  }


  public Insets getInsets() {
    // Each side is its inset plus the border width. Border 2 with insets 4 and 3 gives 5 at top
    // and bottom and 6 at left and right.
    return new Insets(vertical_inset+border_width, horizontal_inset+border_width, vertical_inset+border_width, horizontal_inset+border_width);
  }


  public void paint(Graphics g) {
    if (draw_border) {
      Dimension size = getSize();
      // Draws border_width one-pixel frames, each one pixel further in. The -1 keeps the outer
      // frame inside the panel.
      for (int i=0; i<border_width; i++)
        g.drawRect(i, i, size.width-1-2*i, size.height-1-2*i);
    }
    super.paint(g);
  }
}
