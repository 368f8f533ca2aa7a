// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: it draws the
// DirectGraphics manipulations through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nokia's DirectUtils also has createImage methods; this stub has none.
 */
public class DirectUtils {
  // MIDP transforms for a clockwise rotation of 0, 90, 180 and 270 degrees, plain and mirrored.
  static final int plain[] = {
    0, 5, 3, 6
  };
  static final int mirrored[] = {
    2, 7, 1, 4
  };

  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int clockwise = (360 - (manipulation & 0x1ff)) % 360;
        boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
        // A vertical flip is a mirror followed by a half turn.
        if (flipV)
          clockwise = (clockwise + 180) % 360;
        boolean mirror = flipV != ((manipulation & FLIP_HORIZONTAL) != 0);
        int transform = mirror ? mirrored[clockwise / 90] : plain[clockwise / 90];
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }
    };
  }
}
