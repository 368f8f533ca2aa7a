/*
 * Runs a small platform game as a state machine whose current screen is the state field. tick
 * advances the timed states (loading, level intro and play), onKeyPressed and onKeyReleased move
 * between screens and steer the larva, and render hands each state's drawing to the
 * SpriteRenderer. A level is read from a map resource by loadMap during the loading state, and
 * only then is it placed and started by startLevel, which needs that map. Per-mode records and the
 * sound setting are read from the "game" record store when the engine is built and are written
 * back by shutdown. The counters, selection and slots arrays carry timers, dialog progress and the
 * cursor between these methods and the renderer.
 */
package game.render;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's logic. States: 0 logo intro, 1 loading at start, 2 music prompt, 3 title, 4 main
 * menu, 5 mode select, 6 challenge locked, 7 level in play, 8 level intro, 9 loading a level, 10
 * sound options, 11 instructions, 12 credits, 13 closing story, 14 level cleared, 15 pause
 * options, 16 level select, 17 mission briefing.
 */
public class GameEngine {
  SpriteRenderer renderer;
  /**
   * Level numbers start at -2, the first entry of the level select. Each record is the highest
   * level its mode lets the player choose, and soundSetting is 1 for music on and 0 for off.
   */
  public int state, level, mode, soundSetting, modeOneRecord, modeTwoRecord;
  public int offsetX, offsetY, viewWidth, viewHeight;
  public int softKeyLeft, softKeyRight, keyFire, keyUp, keyDown, keyLeft, keyRight;
  public int optionDefaults[] = new int[3];
  public int transforms[] = new int[10];
  /**
   * Indexed timers and progress values. Here index 1 times the level intro, 9 is the dialog box
   * size from 0 (closed) to 10 (fully open), 10 counts the tutorial dialogs read, and 11 is the
   * line within the open dialog. Indexes 30, 32, 33 and 45 are reset when screens change.
   */
  public int counters[] = new int[46];
  /**
   * Only index 1 is used here: it is the cursor row on menus, or the chosen level number from -2
   * up on the level select.
   */
  public int selection[] = new int[2];
  public String menuOptions[];
  public String tutorialDialogs[][], stageDialogs[][], endingDialog[];
  public boolean endingShown, stageDialogShown, musicHeld, shown, keyHeld, actionHeld;
  public Image barImage, leftKeyImage, rightKeyImage;
  /**
   * Handed to the renderer in the constructor. Slot 0 is the loading bar position, and slot 10 is
   * the position at which the loading work happens.
   */
  int slots[];
  Image logoImage, promptImage, introImage, storyImage, larvaImage;
  Image titleImages[], menuImages[], portraits[];
  // The level map, one byte a 16-pixel tile: '#' ground, 'E' exit, 'T' tutorial marker, 'S' start.
  byte map[][];
  int larvaX, larvaY, larvaSpeedY, jumpSpeedX, facing;
  // Main menu rows: start, sound, instructions, credits, exit.
  byte menuTargets[] = {
    5, 10, 11, 12, 13
  };

  public GameEngine(SpriteRenderer renderer) {
    this.renderer = renderer;
    slots = new int[20];
    slots[10] = 24;
    renderer.setStateSlots(slots);
    // A fresh store keeps both records at -2, so each mode offers only its first level until one
    // is cleared, and challenge mode stays locked.
    modeOneRecord = -2;
    modeTwoRecord = -2;
    try {
      // The single record holds three ints in this order: mode one record, mode two record, sound
      // setting; shutdown writes the same layout. On any failure the defaults set above are kept.
      RecordStore store = RecordStore.openRecordStore("game", true);
      if (store.getNumRecords() > 0) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        modeOneRecord = in.readInt();
        modeTwoRecord = in.readInt();
        soundSetting = in.readInt();
      }
      store.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    // Only the logo is loaded here, for the intro; everything else waits for the loading state in
    // tick.
    logoImage = loadImage("/logo.txt");
  }

  /**
   * Returns null instead of throwing when the resource is missing or unreadable, so callers must
   * cope with null images.
   */
  public Image loadImage(String name) {
    try {
      return Image.createImage(name);
    } catch (Exception exception) {
      return null;
    }
  }

  /**
   * Names are built as prefix, index, ".txt", so loadImages("/t", 12) asks for /t0.txt up to
   * /t11.txt and leaves null wherever one is missing.
   */
  Image[] loadImages(String prefix, int count) {
    Image images[] = new Image[count];
    for (int i = 0; i < count; i++)
      images[i] = loadImage((new StringBuffer()).append(prefix).append(i).append(".txt").toString());
    return images;
  }

  /**
   * Advances values[index] and wraps it to 0 when it reaches limit, returning true only on that
   * wrap. With limit 3 and a start of 0, the calls return false, false, true while the value reads
   * 1, 2, 0.
   */
  public boolean stepCounter(int values[], int index, int limit) {
    if (++values[index] < limit)
      return false;
    values[index] = 0;
    return true;
  }

  /**
   * Writes the same three-int layout the constructor reads, replacing record 1 when the store
   * already has records and adding a record otherwise.
   */
  public void shutdown() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(modeOneRecord);
      out.writeInt(modeTwoRecord);
      out.writeInt(soundSetting);
      byte data[] = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore("game", true);
      if (store.getNumRecords() > 0)
        store.setRecord(1, data, 0, data.length);
      else
        store.addRecord(data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  // Entering a screen puts the cursor on its first row, restarts the curtains and the text pages.
  void setState(int newState) {
    state = newState;
    selection[1] = 0;
    counters[30] = 0;
    counters[45] = 0;
    renderer.firstPage();
  }

  public void pauseGame() {
    // Clearing the walk flag makes the larva stand still when play resumes from the pause options.
    keyHeld = false;
    setState(15);
  }

  public void tick() {
    if (state == 1 || state == 9) {
      // The work is done on the first of the 8 steps of the bar.
      if (slots[0] == slots[10]) {
        if (state == 1) {
          barImage = loadImage("/bar.txt");
          leftKeyImage = loadImage("/left.txt");
          rightKeyImage = loadImage("/right.txt");
          promptImage = loadImage("/music.txt");
          introImage = loadImage("/intro.txt");
          storyImage = loadImage("/story.txt");
          larvaImage = loadImage("/larva.txt");
          titleImages = loadImages("/t", 12);
          menuImages = loadImages("/m", 10);
          portraits = loadImages("/p", 16);
        } else
          loadMap();
      }
      // After the work, the bar takes eight ticks: with slot 10 at 24, the ticks that find slot 0
      // at 24 through 31 run, and the one that raises it to 32 ends loading. That goes to the
      // music prompt at start-up, or starts the loaded level.
      if (++slots[0] - slots[10] >= 8) {
        if (state == 1)
          setState(2);
        else
          startLevel();
      }
    } else if (state == 8) {
      // The level intro lasts 24 ticks; counters[1] is zeroed by the briefing's key handler before
      // this state is entered.
      if (++counters[1] >= 24) {
        // Putting the bar at its start makes the very next loading tick read the map.
        slots[0] = slots[10];
        setState(9);
      }
    } else if (state == 7)
      play();
  }

  void loadMap() {
    try {
      // The map resource is named by level + 2, so level -2 reads /0.map and level 13 reads
      // /15.map.
      InputStream in = getClass().getResourceAsStream((new StringBuffer()).append("/").append(level + 2).append(".map").toString());
      Vector rows = new Vector();
      ByteArrayOutputStream row = new ByteArrayOutputStream();
      int c;
      // Rows end at '\n' and '\r' is dropped. Bytes after the last '\n' are not kept as a row, so
      // every row needs a line end; rows may differ in length.
      while ((c = in.read()) != -1) {
        if (c == '\n') {
          rows.addElement(row.toByteArray());
          row.reset();
        } else if (c != '\r')
          row.write(c);
      }
      in.close();
      map = new byte[rows.size()][];
      rows.copyInto(map);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  void startLevel() {
    // Every 'S' is visited, so the last one in row order sets the start; with no 'S' the larva
    // keeps its old position.
    for (int y = 0; y < map.length; y++)
      for (int x = 0; x < map[y].length; x++)
        if (map[y][x] == 'S') {
          // The 14x12 larva sits 1 pixel in from the tile's left and 4 down, so its bottom row is
          // the tile's last. An 'S' at column 2, row 3 puts it at (33, 52), reaching y 63.
          larvaX = x * 16 + 1;
          larvaY = y * 16 + 4;
        }
    larvaSpeedY = 0;
    jumpSpeedX = 0;
    facing = 1;
    keyHeld = false;
    endingShown = false;
    stageDialogShown = false;
    counters[9] = 0;
    counters[10] = 0;
    counters[11] = 0;
    // play runs once right away so the camera offsets fit this level before its first frame is
    // drawn.
    setState(7);
    play();
    renderer.createTutorialDialogs();
    renderer.createStageDialogs();
    // Only levels from 0 up have a stage dialog, and negative levels index no stageDialogs entry.
    // The stage flag makes nextDialogLine read this level's lines before any tutorial dialog.
    if (level >= 0 && stageDialogs[level].length > 0) {
      stageDialogShown = true;
      openDialog();
    }
  }

  // The larva is 14x12 pixels; outside the map counts as solid.
  boolean blocked(int x, int y) {
    // Every tile under the box is tested: at x 30, y 52 that is columns 1 to 2 of row 3. The x and
    // y checks matter because division rounds toward zero, so -1 / 16 is tile 0.
    for (int ty = y / 16; ty <= (y + 11) / 16; ty++)
      for (int tx = x / 16; tx <= (x + 13) / 16; tx++)
        if (x < 0 || y < 0 || ty >= map.length || tx >= map[ty].length || map[ty][tx] == '#')
          return true;
    return false;
  }

  void play() {
    // Play waits while a dialog is open; its box grows to 10 first.
    if (counters[9] > 0) {
      if (counters[9] < 10)
        counters[9]++;
    } else
      moveLarva();
    // The camera centres the larva's middle (x + 7, y + 6) and is clamped to the map. With a
    // 176-pixel view, larvaX 33 gives 40 - 88 = -48, so offsetX is 0; a map narrower than the view
    // also gives 0.
    offsetX = Math.max(0, Math.min(larvaX + 7 - viewWidth / 2, map[0].length * 16 - viewWidth));
    offsetY = Math.max(0, Math.min(larvaY + 6 - viewHeight / 2, map.length * 16 - viewHeight));
  }

  void moveLarva() {
    // A held walk key moves the larva 4 pixels a tick in the facing direction. Otherwise only a
    // jump's sideways speed moves it, and that speed is 0 on the ground.
    int speedX = keyHeld ? facing * 4 : jumpSpeedX;
    int step = speedX > 0 ? 1 : -1;
    // Movement goes one pixel at a time so the larva stops touching a wall instead of passing into
    // it.
    for (int i = 0; i < Math.abs(speedX) && !blocked(larvaX + step, larvaY); i++)
      larvaX += step;
    // Gravity adds 2 a tick up to 12. A jump's -14 becomes -12 on its first tick, so the rise is
    // 12 + 10 + 8 + 6 + 4 + 2 = 42 pixels, a little over 2.5 tiles, unless a ceiling zeroes the
    // speed first.
    if (larvaSpeedY < 12)
      larvaSpeedY += 2;
    step = larvaSpeedY > 0 ? 1 : -1;
    for (int i = 0; i < Math.abs(larvaSpeedY); i++) {
      if (blocked(larvaX, larvaY + step)) {
        larvaSpeedY = 0;
        break;
      }
      larvaY += step;
    }
    // Landing ends the sideways drift of a diagonal jump.
    if (onGround())
      jumpSpeedX = 0;
    // The exit and the tutorial markers are reached by their column, on the ground or in a jump.
    int tx = (larvaX + 7) / 16;
    // Every row of the centre column is scanned, so each row must be at least tx + 1 bytes long. A
    // found 'T' is turned into '.', so each marker opens at most one dialog.
    for (int ty = 0; ty < map.length; ty++) {
      if (map[ty][tx] == 'E')
        clearLevel();
      else if (map[ty][tx] == 'T') {
        map[ty][tx] = '.';
        if (null != tutorialDialogs && counters[10] < tutorialDialogs.length)
          openDialog();
      }
    }
  }

  boolean onGround() {
    // A larva moving up is not on the ground even when a tile lies just below it.
    return larvaSpeedY >= 0 && blocked(larvaX, larvaY + 1);
  }

  // Clearing a level raises the mode's record to the next level; past level 13 the mode is passed.
  void clearLevel() {
    // The record becomes level + 1: clearing level -2 gives -1, and clearing 13 gives 14, which is
    // above 13 and so lets the mode select open challenge mode.
    if (mode == 1 && modeOneRecord < level + 1)
      modeOneRecord = level + 1;
    if (mode == 2 && modeTwoRecord < level + 1)
      modeTwoRecord = level + 1;
    if (level == 13) {
      renderer.createEndingDialog();
      endingShown = true;
      openDialog();
    } else
      setState(14);
  }

  // The dialog box starts to grow from its first entry; the larva stops walking meanwhile.
  void openDialog() {
    counters[9] = 1;
    counters[11] = 0;
    keyHeld = false;
  }

  void nextDialogLine() {
    // The ending has priority, then the stage dialog, then the tutorial dialog picked by
    // counters[10].
    String lines[] = endingShown ? endingDialog : stageDialogShown ? stageDialogs[level] : tutorialDialogs[counters[10]];
    // With three lines, the presses move counters[11] to 1 and then 2, and the third press closes
    // the box.
    if (++counters[11] < lines.length)
      return;
    counters[9] = 0;
    counters[11] = 0;
    if (endingShown)
      setState(4);
    else if (stageDialogShown)
      stageDialogShown = false;
    else
      counters[10]++;
  }

  int lastLevel() {
    // A record of 14 still offers only up to 13, and a record of -2 offers only level -2.
    return Math.min(13, mode == 1 ? modeOneRecord : modeTwoRecord);
  }

  boolean moveCursor(int key, int rows) {
    // Rows wrap, so up from row 0 of five goes to row 4. Any other key returns false so the caller
    // can treat it as a choice.
    if (key == keyUp)
      selection[1] = (selection[1] + rows - 1) % rows;
    else if (key == keyDown)
      selection[1] = (selection[1] + 1) % rows;
    else
      return false;
    return true;
  }

  void pageText(int key, int list) {
    if (key == keyUp)
      renderer.previousPage();
    else if (key == keyDown)
      renderer.nextPage(list);
  }

  public void onKeyPressed(int key) {
    boolean choose = key == softKeyLeft || key == keyFire;
    switch (state) {
    case 2:
      if (key == softKeyLeft || key == softKeyRight) {
        // Left soft answers yes to music (1), right soft no (0).
        soundSetting = key == softKeyLeft ? 1 : 0;
        counters[32] = 0;
        counters[33] = 0;
        setState(3);
      }
      break;
    case 3:
      if (key == softKeyLeft)
        setState(4);
      break;
    case 4:
      if (!moveCursor(key, 5) && choose) {
        int row = selection[1];
        setState(menuTargets[row]);
        if (row == 1)
          selection[1] = 1 - soundSetting;
      }
      break;
    case 5:
      if (key == softKeyRight)
        setState(4);
      else if (!moveCursor(key, 2) && choose) {
        // Row 1 is challenge mode, locked until mode one's record passes 13; mode is row + 1, so 1
        // or 2.
        if (selection[1] == 1 && modeOneRecord <= 13)
          setState(6);
        else {
          mode = selection[1] + 1;
          setState(16);
          // Set after setState, which zeroes the cursor, so the level select opens on level -2.
          selection[1] = -2;
        }
      }
      break;
    case 6:
      if (key == softKeyRight)
        setState(5);
      break;
    case 16:
      // The chosen level stays between -2 and lastLevel().
      if (key == keyLeft && selection[1] > -2)
        selection[1]--;
      else if (key == keyRight && selection[1] < lastLevel())
        selection[1]++;
      else if (key == softKeyLeft) {
        level = selection[1];
        setState(17);
      } else if (key == softKeyRight)
        setState(5);
      break;
    case 17:
      pageText(key, 1);
      if (key == softKeyRight) {
        // Starts the 24-tick level intro timer counted in tick.
        counters[1] = 0;
        setState(8);
      }
      break;
    case 11:
    case 12:
      // Instructions page list 0, credits list -1.
      pageText(key, 11 - state);
      if (key == softKeyRight)
        setState(4);
      break;
    case 13:
      pageText(key, -2);
      if (key == softKeyRight)
        renderer.exitGame();
      break;
    case 10:
      if (!moveCursor(key, 2) && choose) {
        // Row 0 turns music on (1), row 1 turns it off (0).
        soundSetting = 1 - selection[1];
        setState(4);
      }
      break;
    case 15:
      if (!moveCursor(key, 2) && choose)
        setState(selection[1] == 0 ? 7 : 4);
      break;
    case 14:
      if (!moveCursor(key, 2) && choose) {
        // Row 0 goes to the next level's briefing; row 1 goes to the main menu.
        if (selection[1] == 0)
          level++;
        setState(selection[1] == 0 ? 17 : 4);
      }
      break;
    case 7:
      if (key == softKeyRight)
        pauseGame();
      else if (counters[9] > 0) {
        // Dialog lines advance only once the box is fully open, and other keys are ignored while
        // it is open.
        if (counters[9] == 10 && (key == keyFire || key == '5'))
          nextDialogLine();
      } else if (key == '4' || key == keyLeft || key == '6' || key == keyRight) {
        facing = key == '4' || key == keyLeft ? -1 : 1;
        keyHeld = true;
      } else if (onGround() && (key == '1' || key == '2' || key == '3' || key == keyUp)) {
        larvaSpeedY = -14;
        jumpSpeedX = key == '1' ? -4 : key == '3' ? 4 : 0;
        if (jumpSpeedX != 0)
          facing = jumpSpeedX / 4;
      }
      break;
    }
  }

  public void onKeyReleased(int key) {
    // Only walk keys are tracked, and releasing either direction stops walking.
    if (key == '4' || key == keyLeft || key == '6' || key == keyRight)
      keyHeld = false;
  }

  public void render() {
    switch (state) {
    case 0:
      renderer.drawIntro(logoImage);
      break;
    case 1:
    case 9:
      renderer.drawLoadingBar(menuImages, 0);
      break;
    case 2:
      renderer.drawMusicPrompt(promptImage);
      break;
    case 3:
      renderer.drawTitle(titleImages);
      break;
    case 4:
      renderer.drawMainMenu(menuImages);
      break;
    case 5:
      renderer.drawModeSelect(menuImages);
      break;
    case 6:
      renderer.drawModeLocked();
      break;
    case 7:
      drawLevel();
      break;
    case 8:
      renderer.drawLevelIntro(menuImages, introImage, portraits);
      break;
    case 10:
    case 15:
      renderer.createOptions();
      renderer.drawOptions();
      // The options are drawn upwards from y=104; a dot marks the chosen one.
      renderer.fillCircle(0xff0000, offsetX + 24, offsetY + 94 - selection[1] * 20, 6);
      break;
    case 11:
      renderer.drawInstructions(menuImages);
      break;
    case 12:
      renderer.drawCredits(menuImages);
      break;
    case 13:
      renderer.drawStory(menuImages, storyImage);
      break;
    case 14:
      renderer.drawLevelCleared(menuImages);
      break;
    case 16:
      renderer.drawLevelSelect(menuImages);
      break;
    case 17:
      renderer.drawMission(menuImages);
      break;
    }
  }

  void drawLevel() {
    renderer.setClip(0, 0, viewWidth, viewHeight);
    renderer.fillView(0x202838);
    // Tiles run from the first partly visible one to the one at the far edge, inclusive, and stop
    // at the map's edge.
    for (int ty = offsetY / 16; ty <= (offsetY + viewHeight) / 16 && ty < map.length; ty++)
      for (int tx = offsetX / 16; tx <= (offsetX + viewWidth) / 16 && tx < map[ty].length; tx++) {
        if (map[ty][tx] == '#')
          renderer.fillRect(0x6a5030, tx * 16, ty * 16, 16, 16);
        else if (map[ty][tx] == 'T')
          renderer.fillCircle(0xffff00, tx * 16 + 4, ty * 16 + 4, 8);
        else if (map[ty][tx] == 'E') {
          renderer.fillRect(0x30c050, tx * 16, ty * 16, 16, 16);
          renderer.drawString("Exit", tx * 16 + 8 - offsetX, ty * 16 - 14 - offsetY);
        }
      }
    if (facing > 0)
      renderer.drawRegion(larvaImage, larvaX, larvaY, 0, 0, 0);
    else
      renderer.drawRegionFlipped(larvaImage, larvaX, larvaY, 0, transforms[0], 0, 0);
    // The header shows level + 3, so level -2 reads as "level1".
    renderer.drawHeader((new StringBuffer()).append("level").append(level + 3).toString());
    // The dialog is drawn last so it covers the level.
    if (counters[9] > 0)
      renderer.drawDialog();
  }
}
