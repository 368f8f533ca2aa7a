import game.render.GameEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Runs the real GameMIDlet in MicroEmulator without a window, and presses its keys. */
class Phone {
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
  final RecordStoreManager store;
  GameView view;
  GameEngine game;

  static {
    // Set before any MIDI use; the value names the provider class and the device, joined by '#'.
    System.setProperty("javax.sound.midi.Synthesizer", "SilentMidiOut#Silent MIDI out");
  }

  Phone(RecordStoreManager store) throws Exception {
    this.store = store;
    Headless headless = new Headless();
    // Headless's emulator field is private; it is read here to set the device and the store before
    // the MIDlet starts.
    Field field = Headless.class.getDeclaredField("emulator");
    field.setAccessible(true);
    Common emulator = (Common) field.get(headless);
    List args = new ArrayList(Arrays.asList(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"}));
    emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    // Lets a test hand in saved data and reuse one store across Phones.
    emulator.setRecordStoreManager(store);
    // Waits up to 10 s for a MIDlet access other than the one from before, so a previous Phone's
    // view is never taken.
    MIDletAccess before = MIDletBridge.getMIDletAccess();
    emulator.initMIDlet(true);
    for (int i = 0; i < 100 && view == null; i++) {
      Thread.sleep(100);
      MIDletAccess access = MIDletBridge.getMIDletAccess();
      if (access != before && access.getDisplayAccess() != null)
        view = (GameView) access.getDisplayAccess().getCurrent();
    }
    game = view.game;
  }

  Phone() throws Exception {
    this(new MemoryRecordStoreManager());
  }

  /** A store that holds what the game saves: both records and the sound setting. */
  static RecordStoreManager savedGame(int modeOneRecord, int modeTwoRecord, int soundSetting) throws Exception {
    // Same order as GameEngine reads; the first record added gets ID 1, the one it reads.
    RecordStoreManager store = new MemoryRecordStoreManager();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(modeOneRecord);
    out.writeInt(modeTwoRecord);
    out.writeInt(soundSetting);
    RecordStore records = store.openRecordStore("game", true);
    records.addRecord(bytes.toByteArray(), 0, bytes.size());
    return store;
  }

  void press(int key) throws InterruptedException {
    // The key is released at once, so walking needs keyPressed alone, as hop does.
    view.keyPressed(key);
    view.keyReleased(key);
    Thread.sleep(120);
  }

  void waitFor(int state) throws InterruptedException {
    // Gives up after about 15 s and fails on the assert.
    for (int i = 0; i < 300 && game.state != state; i++)
      Thread.sleep(50);
    assertEquals(state, game.state);
  }

  /** Answers the music prompt and leaves the title for the main menu. */
  void toMenu(boolean music) throws InterruptedException {
    waitFor(2);
    press(music ? LEFT_SOFT : RIGHT_SOFT);
    waitFor(3);
    press(LEFT_SOFT);
    waitFor(4);
  }

  /** From the main menu through normal mode's level select, briefing, intro and loading to play. */
  void toLevel(int level) throws InterruptedException {
    press(FIRE);
    waitFor(5);
    press(FIRE);
    waitFor(16);
    // Steps from -2, the first level, to the one wanted.
    for (int i = -2; i < level; i++)
      press(RIGHT);
    press(LEFT_SOFT);
    waitFor(17);
    press(RIGHT_SOFT);
    waitFor(8);
    waitFor(7);
  }

  /** Holds 6 to walk right and presses 2 to jump, which takes the larva up steps. */
  void hop() throws InterruptedException {
    view.keyPressed('6');
    press('2');
  }

  /** Walks right, hopping over steps, and reads each dialog to its end, until play ends. */
  void playToExit() throws InterruptedException {
    // Reads lines when the box is full, hops when none is open, and waits while it grows.
    for (int i = 0; i < 1000 && game.state == 7; i++) {
      if (game.counters[9] == 10)
        press('5');
      else if (game.counters[9] == 0)
        hop();
      else
        Thread.sleep(90);
    }
    view.keyReleased('6');
  }

  void waitForMusic(boolean playing) throws InterruptedException {
    for (int i = 0; i < 100 && (view.player != null && view.musicStarted) != playing; i++)
      Thread.sleep(50);
    assertEquals(playing, view.player != null && view.musicStarted);
  }

  /** Leaves the game as its exit does, so that starting the next one does not destroy it late. */
  void stop() {
    view.midlet.exitGame();
  }
}
