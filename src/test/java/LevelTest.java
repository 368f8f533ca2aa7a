/*
 * Plays levels through the emulated phone and checks what clearing a level, pausing and finishing
 * the last level do to the state, the dialog counters and the records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {
  @Test
  public void levelIsClearedByWalkingAndJumpingToItsExit() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(false);
    phone.toLevel(-2);
    phone.playToExit();
    // Level -2 ends at the cleared screen after its 13 tutorial dialogs, and raises mode one's
    // record to -1.
    assertEquals(14, phone.game.state);
    assertEquals(13, phone.game.counters[10]);
    assertEquals(-1, phone.game.modeOneRecord);
    phone.press(Phone.FIRE);
    phone.waitFor(17);
    assertEquals(-1, phone.game.level);
    phone.stop();
  }

  @Test
  public void pauseKeepsThePlaceAndHidingTheGamePausesIt() throws Exception {
    Phone phone = new Phone();
    phone.toMenu(true);
    phone.toLevel(-2);
    phone.waitForMusic(true);
    // Hops right until a tutorial dialog box is fully open, so the next '5' reads a line.
    for (int i = 0; i < 100 && phone.game.counters[9] != 10; i++)
      phone.hop();
    phone.press('5');
    assertEquals(1, phone.game.counters[11]);
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(15, phone.game.state);
    phone.waitForMusic(false);
    phone.press(Phone.FIRE);
    assertEquals(7, phone.game.state);
    assertEquals(1, phone.game.counters[11]);
    phone.view.hideNotify();
    assertEquals(15, phone.game.state);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    assertEquals(4, phone.game.state);
    phone.stop();
  }

  @Test
  public void lastLevelEndsTheStoryAndUnlocksChallengeMode() throws Exception {
    // A record of 13 makes level 13 selectable; clearing it sets the record to 14 and unlocks row
    // 1 of the mode select.
    Phone phone = new Phone(Phone.savedGame(13, -2, 0));
    phone.toMenu(false);
    phone.toLevel(13);
    assertTrue(phone.game.stageDialogShown);
    phone.playToExit();
    assertTrue(phone.game.endingShown);
    assertEquals(4, phone.game.state);
    assertEquals(14, phone.game.modeOneRecord);
    phone.press(Phone.FIRE);
    phone.waitFor(5);
    phone.press(Phone.DOWN);
    phone.press(Phone.FIRE);
    phone.waitFor(16);
    assertEquals(2, phone.game.mode);
    phone.stop();
  }
}
