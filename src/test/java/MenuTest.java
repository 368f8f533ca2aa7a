/*
 * Walks the menus through the emulated phone: locked and unlocked modes, level select limits,
 * sound options, text paging, and the exit story with saving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
  void choose(Phone phone, int row) throws InterruptedException {
    // Relies on the cursor wrapping, so any row is reached by DOWN presses alone.
    while (phone.game.selection[1] != row)
      phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
  }

  @Test
  public void challengeModeStaysLockedUntilNormalModeIsPassed() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    choose(phone, 0);
    phone.waitFor(5);
    choose(phone, 1);
    phone.waitFor(6);
    phone.press(Phone.RIGHT_SOFT);
    phone.waitFor(5);
    choose(phone, 0);
    phone.waitFor(16);
    assertEquals(1, phone.game.mode);
    phone.press(Phone.RIGHT);
    // With the default record of -2, the level select cannot go past level -2.
    assertEquals(-2, phone.game.selection[1]);
    phone.stop();
  }

  @Test
  public void levelSelectOffersLevelsUpToTheModesRecord() throws Exception {
    // Mode one's record of 14 is capped at 13. Mode two's record of 1 stops RIGHT at level 1, so
    // one LEFT gives 0.
    Phone phone = new Phone(Phone.savedGame(14, 1, 0));
    phone.toMenu(false);
    choose(phone, 0);
    phone.waitFor(5);
    choose(phone, 0);
    phone.waitFor(16);
    for (int i = 0; i < 20; i++)
      phone.press(Phone.RIGHT);
    assertEquals(13, phone.game.selection[1]);
    phone.press(Phone.RIGHT_SOFT);
    phone.waitFor(5);
    choose(phone, 1);
    phone.waitFor(16);
    assertEquals(2, phone.game.mode);
    for (int i = 0; i < 5; i++)
      phone.press(Phone.RIGHT);
    phone.press(Phone.LEFT);
    assertEquals(0, phone.game.selection[1]);
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor(17);
    assertEquals(0, phone.game.level);
    phone.stop();
  }

  @Test
  public void menuMusicFollowsTheStateAndTheSoundOptions() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(true);
    assertEquals(1, phone.game.soundSetting);
    phone.waitForMusic(true);
    choose(phone, 1);
    phone.waitFor(10);
    phone.waitForMusic(false);
    // The sound options cursor starts on row 0 because the setting is 1; choosing row 1 turns it
    // to 0.
    assertEquals(0, phone.game.selection[1]);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    phone.waitFor(4);
    assertEquals(0, phone.game.soundSetting);
    Thread.sleep(500);
    // With sound off, the view is expected to drop its player.
    assertNull(phone.view.player);
    phone.stop();
  }

  @Test
  public void instructionsAndCreditsPageAndGoBack() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    choose(phone, 2);
    phone.waitFor(11);
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    // The test expects each page step to move scrollIndex by 6, and the credits to stop after one
    // step.
    assertEquals(12, phone.view.scrollIndex);
    phone.press(Phone.UP);
    assertEquals(6, phone.view.scrollIndex);
    phone.press(Phone.RIGHT_SOFT);
    phone.waitFor(4);
    choose(phone, 3);
    phone.waitFor(12);
    assertEquals(0, phone.view.scrollIndex);
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    assertEquals(6, phone.view.scrollIndex);
    phone.press(Phone.RIGHT_SOFT);
    phone.waitFor(4);
    phone.stop();
  }

  @Test
  public void exitShowsTheStorySavesAndTheSettingSurvivesARestart() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(true);
    choose(phone, 4);
    phone.waitFor(13);
    for (int i = 0; i < 4; i++)
      phone.press(Phone.DOWN);
    assertEquals(1, phone.game.counters[45]);
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, phone.game.state);
    // A new phone over the same store reads back what shutdown saved.
    Phone again = new Phone(phone.store);
    assertEquals(1, again.game.soundSetting);
    assertEquals(-2, again.game.modeOneRecord);
    again.stop();
  }
}
