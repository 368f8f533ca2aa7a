// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
// game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  int FLIP_HORIZONTAL = 0x2000;
  int FLIP_VERTICAL = 0x4000;

  /**
   * Draws the image with a manipulation: FLIP_HORIZONTAL, FLIP_VERTICAL and a counter-clockwise
   * rotation of 0, 90, 180 or 270 degrees, combined with OR. Flips are applied before the rotation.
   */
  void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
