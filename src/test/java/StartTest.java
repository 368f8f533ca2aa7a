/*
 * Follows start-up from the intro through the music prompt and title to the main menu, checks
 * cursor wrapping there, and draws one intro frame onto an offscreen image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
  @Test
  public void introPromptAndTitleLeadToMenuWhoseCursorMoves() throws Exception {
    Phone phone = new Phone();
    phone.waitFor(2);
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, phone.game.soundSetting);
    phone.waitFor(3);
    // The title's phases are counted by stepCounter, which starts again from 0 at each limit.
    for (int i = 0; i < 100 && phone.game.counters[32] != 2; i++)
      Thread.sleep(50);
    assertEquals(2, phone.game.counters[32]);
    assertNotNull(phone.view.backgroundImages[0]);
    // A missing resource gives null rather than an exception.
    assertNull(phone.game.loadImage("/none.txt"));
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor(4);
    phone.press(Phone.UP);
    // Up from row 0 wraps to row 4; two downs then give 0 and then 1.
    assertEquals(4, phone.game.selection[1]);
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    assertEquals(1, phone.game.selection[1]);
    phone.stop();
    Thread.sleep(200);
    // At intro frame 45 the logo's bottom piece bounces 37 pixels below the logo's top.
    Image logo = Image.createImage(118, 38);
    Graphics logoGraphics = logo.getGraphics();
    logoGraphics.setColor(0xffffff);
    logoGraphics.fillRect(0, 0, 118, 38);
    Image screen = Image.createImage(176, 208);
    // After the game stops, the view draws into this offscreen screen so its pixels can be read.
    phone.view.gfx = screen.getGraphics();
    phone.view.introFrame = 45;
    phone.view.drawIntro(logo);
    int pixel[] = new int[1];
    screen.getRGB(pixel, 0, 1, 30, 80 + 37 + 3, 1, 1);
    assertEquals(0xffffff, pixel[0] & 0xffffff);
  }
}
