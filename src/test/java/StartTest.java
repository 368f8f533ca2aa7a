import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void introPromptAndTitleLeadToMenuWhoseCursorMoves() throws Exception {
    Phone phone = new Phone();
    phone.waitFor(2);
    phone.press(Phone.RIGHT_SOFT);
    assertEquals(0, phone.game.soundSetting);
    phone.waitFor(3);
    phone.press(Phone.LEFT_SOFT);
    phone.waitFor(4);
    phone.press(Phone.UP);
    assertEquals(4, phone.game.selection[1]);
    phone.press(Phone.DOWN);
    phone.press(Phone.DOWN);
    assertEquals(1, phone.game.selection[1]);
    phone.stop();
  }
}
