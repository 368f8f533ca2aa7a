/*
 * Runs a game loop on its own thread and draws every screen for a GameEngine on a Nokia
 * full-screen canvas. It also holds the screen text and dialog tables and plays MIDI background
 * music. The constructor builds the text tables, creates the engine with this view as its
 * renderer, starts the loop thread, and then fills in the engine's key codes and image transforms.
 * Each frame closes or starts music based on game.state and the sound setting, ticks the engine,
 * repaints synchronously, and sleeps out the rest of a 90 ms frame. The draw helpers take world
 * coordinates and subtract game.offsetX/offsetY, so callers often pass offsetX + x to get screen
 * position x. The paging fields scrollIndex and visibleEnd are shared by every scrolling text
 * screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.render.GameEngine;
import game.render.SpriteRenderer;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Implements SpriteRenderer so the engine can call back into the draw methods, and Runnable so the
 * same object drives the frame loop.
 */
public class GameView extends FullCanvas
  implements SpriteRenderer, Runnable {
  GameEngine game;
  GameMIDlet midlet;
  Font font;
  /**
   * frameDelay is the minimum frame period in milliseconds. The width and height are the logical
   * view size that paint centres on the screen.
   */
  public final int frameDelay = 90, screenWidth = 176, screenHeight = 208;
  private boolean stopped;
  long frameStart;
  long frameEnd;

  /**
   * lineWidth and textOffset hold the cut state of drawWrappedText, and cannotBreakAt reads them.
   * textTop is the y of the first wrapped line.
   */
  int lineWidth;
  int textOffset;
  int textTop;
  /**
   * highlight and selectedOffset are per-row scratch values in drawMenuList: image 0 or 1, and a 0
   * or 20 pixel shift.
   */
  int highlight;
  int selectedOffset;
  int listTop;
  /**
   * scrollIndex is the first line of the current page and visibleEnd the last one drawn. listSize
   * is the length of the list last paged by nextPage.
   */
  int rowCount, scrollIndex, visibleEnd, listSize;
  /**
   * Both are set at the start of paint and are only meaningful while a paint is in progress.
   */
  Graphics gfx;
  DirectGraphics directGfx;
  /**
   * Replaced wholesale by setStateSlots. Slot 0 is compared with slot 10 by the loading bar, slot
   * 1 picks a title image, and the intro sets slot 0 to 24.
   */
  int stateSlots[];
  Player player;
  /**
   * Set when player.start is called. It is cleared before stopMusic so the next player gets
   * started again by updateMusic.
   */
  boolean musicStarted;
  /**
   * Forty sparkle points, each stored as x, y and an index into sparkColors.
   */
  short sparkles[][];
  String unitNames[];

  String missionTexts[][], instructionLines[], creditLines[], storyLines[];

  /**
   * Picked by sparkles[k][2], which drawMenuList fills with nextInt modulo 2.
   */
  int sparkColors[] = {
    8047816, 2250848, 801345
  };

  Random rng;
  byte trackIds[];
  /**
   * One row per menu kind, indexed by menu - 1. Each entry is the image index of a row label, and
   * the row lengths 5, 2 and 2 match the rowCount chosen in drawMenuList.
   */
  byte rowImageIndex[][];
  public Image backgroundImages[];

  public GameView(GameMIDlet midlet) {
    stateSlots = new int[20];
    musicStarted = false;
    sparkles = new short[40][3];
    // Like the other per-level tables, this is read with an index of level + 2, so level -2 maps
    // to entry 0.
    unitNames =
      (new String[] {
      "Larva", "Parasite", "Evolve",
      "Flee", "Task", "Secret Code", "Intrude", "Power", "Chip",
      "Icy Freeze", "Forest", "Threat", "Conflict", "Regress",
      "Rescue", "Survive"
    });

    // One array of screen lines per level, indexed by game.level + 2. drawMission shows it six
    // lines at a time.
    missionTexts =
      (new String[][] {
      new String[] {
      "Complete teaching ",
      "and kill the last",
      " enemy in the level."
    },
    new String[] {
      "Complete teaching."
    },
    new String[] {
      "Complete teaching", " and pass the", " level."
    },
    new String[] {
      "Pass the level."
    },
    new String[] {
      "Pass the level.",
      " The enemies'powerful",
      "tanks cannot be ",
      "damaged by larva; ",
      "they can only be",
      " damaged by ",
      "manipulated ",
      "humans or adult aliens"
    },
    new String[] {
      "Get secret code ",
      "from code keeper.",
      " Attention, you cannot",
      " attack other humans",
      " on this level,",
      " nor be found by them.",
      " If you fail to ",
      "invade the code ",
      "keeper, you must ",
      "beat the soldier who",
      " takes over the code",
      " from the code keeper."
    },
    new String[] {
      "   On this level,",
      " you need to invade",
      " the sniper, and",
      " open the gate ",
      "of refrigerator",
      " by distance shooting.",
      " If you hit the ",
      "button, the number",
      " will increase a",
      " little. If the ",
      "enemies pass by ",
      "the button, the ",
      "number will decrease",
      " a little. The ",
      "number will blink ",
      "if correct and then",
      " will be fixed,",
      " which means it will",
      " no longer be disturbed",
      " by enemies."
    },
    new String[] {
      "Kill all 8 enemies",
      " in this level. ",
      "Attention: invading",
      " the enemy is",
      " the same as killing",
      " the enemy."
    },
    new String[] {
      "In this level ",
      "there are 3 alien",
      " eggs which are ",
      "injected with ",
      "controlling chips.",
      " Remove the chips",
      " in the eggs. ",
      "You will be ",
      "rewarded one life",
      " if you successfully",
      " remove one chip."
    },
    new String[] {
      "Pass the level",
      " in 3 minutes."
    },
    new String[] {
      "Pass the level. ",
      "You can get one ",
      "extra life if you ",
      "defeat the mutants ",
      "which attack the",
      " larva."
    },
    new String[] {
      "Pass the level."
    },
    new String[] {
      "Pass the level.",
      " The enemies'powerful",
      " tanks cannot be ",
      "damaged by larva; ",
      "they can only ",
      "be damaged by ",
      "manipulated humans",
      " or adult aliens."
    },
    new String[] {
      "Pass the level.",
      " If you have not ",
      "taken over certain",
      " intelligence agent,",
      " you must beat one",
      " elite soldier in",
      " the end of",
      " this level."
    },
    new String[] {
      "Pass the level.",
      " This level you ",
      "will be an adult,",
      " making full use ",
      "of your abilities",
      " to move on."
    },
    new String[] {
      "By the end of ",
      "this level, you ",
      "must destroy the ",
      "human beings' final",
      " weapon \u2014the laser",
      " transmitter\uFF01The ",
      "transmitter ",
      "can only be ",
      "destroyed when in ",
      "preparation for laser ",
      "transmission. Pay ",
      "attention to the ",
      "eggs on the right.",
      " You will lose ",
      "one lifeif you ",
      "break an egg."
    }
      });
    // Paged by nextPage(0) and shown by drawInstructions.
    instructionLines =
      (new String[] {
      "   Instructions",
      "Alien groups were ",
      "destroyed by ",
      "humans. As a survivor",
      " of the experiment,",
      " you must return ",
      "to your nest, ",
      "to fight for your",
      " race and for ",
      "your survival!",
      " Instructions for ",
      "Operation",
      "Press 4 and 6 to ",
      "move left and right;",
      "Press 2 to jump ",
      "vertically; When standing,",
      " press 1 and 3 to ",
      "jump left and right;",
      " when in vertical mucus",
      " ground, press 1 and 3 ",
      "to jump left and right",
      "Press 8 to crouch, ",
      "then press 0 to turn ",
      "sniping mirror on or off.",
      " Cavalry crouch to ",
      "defend; press 8 to ",
      "fall down from ",
      "upside-down mucus",
      " ground or platform",
      "Press 5 to invade ",
      "host Press 7 to",
      " use tools and ",
      "leave host; Press",
      " 9 to evolve."
    });
    // Label and value lines alternate. Paged by nextPage(-1).
    creditLines =
      (new String[] {
      "GameName", "X Hunter", "Version", "1.0.0",
      "Content Provider",
      "Bluepeak Games",
      "Website", "www.bluepeak.example"
    });
    // Paged by nextPage(-2). Once its last page has been passed, drawStory shows an image instead.
    storyLines =
      (new String[] {
      "The new version of Bluepeak",
      " RPG Ghost Story Nie ",
      "Xiaoqian will be ",
      "released on line.",
      " In the age when human ",
      "and ghost coexisted in",
      " the world, you can",
      " use traditional",
      " Chinese magic called",
      " \u201cWu Xing\u201d and",
      " \u201cThe Power to Summon",
      " Mysterious Beasts.\u201d  ",
      "You will be confronted ",
      "with various powerful ",
      "rivals. Enjoy the ",
      "beautiful love story",
      " of Ning Caichen and",
      " Nie Xiaoqian in the",
      " background of ",
      "traditional Chinese",
      " Ink Painting !"
    });
    rng = new Random();
    // Indexed by game.level + 2. Each value is the number in the MIDI resource name "/N.mid".
    trackIds =
      (new byte[] {
      1, 1, 1, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5
    });
    rowImageIndex =
      (new byte[][] {
      {
        3, 9, 4, 5, 6
      },
      {
        7, 8
      },
      {
        3, 6
      }
    });
    // Starts the logo animation in drawIntro from its first frame.
    introFrame = 0;
    this.midlet = midlet;
    // The engine is handed this view, so its render and tick code draw through the methods below.
    game = new GameEngine(this);
    startThread();
    initGameConstants();
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    backgroundImages = new Image[2];
    // Both border images are loaded through the engine and later drawn by paint around the game
    // view.
    backgroundImages[0] = game.loadImage("/sbk.txt");
    backgroundImages[1] = game.loadImage("/lbk.txt");
  }

  public void initGameConstants() {
    // The engine sizes its view from these values rather than from the canvas, which is larger.
    game.viewWidth = screenWidth;
    game.viewHeight = screenHeight;
    // Nokia key codes
    game.softKeyLeft = -6;
    game.softKeyRight = -7;
    game.keyFire = -5;
    game.keyUp = -1;
    game.keyDown = -2;
    game.keyLeft = -3;
    game.keyRight = -4;
    game.optionDefaults[0] = 0;
    game.optionDefaults[1] = 0;
    game.optionDefaults[2] = 1;
    // DirectGraphics flip and rotation values, plus their combinations
    game.transforms[0] = DirectGraphics.FLIP_HORIZONTAL;
    // Nokia DirectGraphics encodes rotations as their degree values. Slots 5 and 6 are left unset.
    game.transforms[1] = 90;
    game.transforms[2] = 180;
    game.transforms[3] = 270;
    game.transforms[4] = DirectGraphics.FLIP_VERTICAL;
    // DirectGraphics flip and rotate flags combine with bitwise OR, so these slots hold a flip
    // plus a rotation.
    game.transforms[7] = game.transforms[0] | game.transforms[1];
    game.transforms[8] = game.transforms[1] | game.transforms[4];
    game.transforms[9] = game.transforms[0] | game.transforms[4];
  }

  /**
   * Creates a looping MIDI player (loop count -1 means endless), then realizes and prefetches it
   * so that start has little delay. It does not start playback; updateMusic does that on a later
   * frame. Any failure is printed and not rethrown.
   */
  public void startMusic(String s) {
    try {
      player = Manager.createPlayer(getClass().getResourceAsStream(s), "audio/midi");
      player.realize();
      player.prefetch();
      player.setLoopCount(-1);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void startMenuMusic() {
    // Guarded by the null check, so repeated calls while a player exists never replace it.
    if (null == player && game.soundSetting == 1)
      startMusic("/0.mid");
  }

  public void stopMusic() {
    if (null != player) {
      // Closing frees the device's MIDI resources. Setting the field to null lets the next start
      // call build a fresh player, and gc reclaims the old one's memory.
      player.close();
      player = null;
      System.gc();
    }
  }

  public void startLevelMusic() {
    // For example, level 3 reads trackIds[5] = 2 and loads "/2.mid", while level -2 reads
    // trackIds[0] = 1 and loads "/1.mid".
    if (null == player && game.soundSetting == 1)
      startMusic((new StringBuffer()).append("/").append(trackIds[game.level + 2]).append(".mid").toString());
  }

  /**
   * Works only with sound setting 1. In state 7 it uses the level track. In states 4, 5 and 16 it
   * uses the menu track, unless game.musicHeld is set. Loading and starting happen on separate
   * frames: a null player is only created on one call, and the next call sees it unstarted and
   * starts it.
   */
  public void updateMusic() {
    try {
      if (game.soundSetting == 1) {
        // Any state other than 7 must be one of the menu music states, and must not be held, to
        // get past this point.
        if (game.state != 7) {
          if (game.state != 4 && game.state != 5 && game.state != 16)
            return;
          if (game.musicHeld)
            return;
        }
        if (game.state == 7) {
          if (null == player)
            startLevelMusic();
          else if (!musicStarted) {
            player.start();
            musicStarted = true;
          }
        } else if (null == player) {
          startMenuMusic();
        } else if (!musicStarted) {
          // This is the only call made in state 16, and closeMusicIfNeeded returns early for that
          // state while sound is on, so it has no effect here.
          if (game.state == 16)
            closeMusicIfNeeded();
          player.start();
          musicStarted = true;
        }
      }
    } catch (Exception ignored) {
      // Media exceptions are swallowed so the frame loop keeps running without music.
      return;
    }
  }

  /**
   * With sound on, a player is left alone in the music states 4, 5, 7 and 16. In any other state,
   * or with sound off, a player that has been started is closed. A player that was loaded but
   * never started is kept.
   */
  public void closeMusicIfNeeded() {
    try {
      if (game.soundSetting != 0) {
        if (game.state == 4)
          return;
        if (game.state == 5)
          return;
        if (game.state == 7)
          return;
        if (game.state == 16)
          return;
      }
      if (null != player && musicStarted) {
        musicStarted = false;
        stopMusic();
      }
    } catch (Exception ignored) {
      return;
    }
  }

  public void showNotify() {
    // Records visibility for the engine.
    game.shown = true;
  }

  public void hideNotify() {
    // Clears the held-key flags so that keys released while the canvas was hidden cannot stay
    // stuck down.
    game.shown = false;
    game.keyHeld = false;
    game.actionHeld = false;
    // During play (state 7) the game is paused. Counter 30 is reset because drawMenuList uses it
    // as slide-in progress, so the pause menu animates in again with freshly scattered sparkles.
    if (game.state == 7) {
      game.pauseGame();
      game.counters[30] = 0;
    }
  }

  public void run() {
    try {
      // Runs until stopGame sets stopped. One pass makes one frame.
      while (!stopped) {
        frameStart = System.currentTimeMillis();
        // Closing runs before updating so that a state change first releases the old player, and
        // updateMusic can then load the track for the new state in the same frame.
        closeMusicIfNeeded();
        updateMusic();
        game.tick();
        repaint();
        // serviceRepaints blocks until paint has run, so the next tick never overlaps drawing.
        serviceRepaints();
        frameEnd = System.currentTimeMillis();
        // Pads the frame to frameDelay. For example, a 30 ms frame sleeps 60 ms, and a frame over
        // 90 ms does not sleep at all.
        if (frameEnd - frameStart < frameDelay)
          Thread.sleep(frameDelay - (frameEnd - frameStart));
      }
    } catch (Exception exception) {
      // Any exception, including an interrupted sleep, ends the loop for good.
      exception.printStackTrace();
    }
  }

  /**
   * Key events go straight to the engine; this view keeps no key state of its own.
   */
  public void keyPressed(int keyCode) {
    game.onKeyPressed(keyCode);
  }

  public void keyReleased(int keyCode) {
    game.onKeyReleased(keyCode);
  }

  /**
   * Anchor 17 is TOP|HCENTER, so x is the text centre. Unlike drawRegion, x and y are not shifted
   * by the engine offset.
   */
  public void drawString(String s, int x, int y) {
    gfx.setColor(0xff0000);
    gfx.drawString(s, x, y, 17);
  }

  public void drawHeader(String s) {
    // fillRect subtracts the offset, so passing offsetX/offsetY puts the 20 pixel bar at the
    // screen origin. The title is centred at 88, half the view width, in blue (255).
    fillRect(0, game.offsetX, game.offsetY, screenWidth, 20);
    gfx.setColor(255);
    gfx.drawString(s, 88, 0, 17);
  }

  /**
   * Returns true while the character just past the proposed cut is not a space, comma, period or
   * '!'. It is called only when textOffset + lineWidth is below the string length, so the first
   * read is in range.
   */
  public boolean cannotBreakAt(String s) {
    return s.charAt(textOffset + lineWidth) != ' ' && s.charAt(textOffset + lineWidth) != ',' && s.charAt(textOffset + lineWidth) != '.' && s.charAt(textOffset + lineWidth) != '!';
  }

  /**
   * Splits text into lines of at most 44 characters, drawn at x 4 from textTop, 19 pixels apart.
   * The cut is moved back to a break character, and that character then begins the next line. For
   * example, 60 characters with a space at 40 and no break at 44 give two passes (60 / 44 + 1): 40
   * characters, then the remaining 20.
   */
  public void drawWrappedText(String s) {
    if (s != null) {
      gfx.setColor(0xffffff);
      lineWidth = 44;
      textOffset = 0;
      for (int i = 0; i < s.length() / lineWidth + 1; i++) {
        if (lineWidth >= s.length() - textOffset)
          gfx.drawSubstring(s, textOffset, s.length() - textOffset, 4, textTop + (i * 0x13), 0);
        else {
          // move the cut back to a space or punctuation mark
          while (cannotBreakAt(s))
            lineWidth--;
          gfx.drawSubstring(s, textOffset, lineWidth, 4, textTop + (i * 0x13), 0);
        }
        textOffset += lineWidth;
        lineWidth = 44;
        // Stops the loop early once the text is used up before the pass count computed from the
        // full length.
        if (textOffset >= s.length() && i < s.length() / lineWidth)
          i = s.length() / lineWidth + 1;
      }

      // Reset so cannotBreakAt and the next call start from the beginning of a string.
      textOffset = 0;
    }
  }

  public void paint(Graphics g) {
    gfx = g;
    gfx.setFont(font);
    // The Nokia wrapper is rebuilt for each Graphics so that drawRegionFlipped draws into the
    // current paint.
    directGfx = DirectUtils.getDirectGraphics(gfx);
    // Centres the 176x208 game view in the 240x320 area later set as the clip: (240 - 176) / 2 =
    // 32 and (320 - 208) / 2 = 56.
    gfx.translate(32, 56);
    game.render();
    gfx.translate(-32, -56);
    // The engine may have narrowed the clip, so it is widened before drawing the border around the
    // view.
    setClip(0, 0, 240, 320);
    drawRegion(backgroundImages[0], game.offsetX, game.offsetY, 0, 0, 0);
    // The top border image is drawn again flipped vertically at y 264 (56 + 208), below the view.
    // The side image is drawn at y 56 on the left and mirrored at x 208 (32 + 176) on the right.
    drawRegionFlipped(backgroundImages[0], game.offsetX, game.offsetY + 264, 0, game.transforms[4], 0, 0);
    drawRegion(backgroundImages[1], game.offsetX, game.offsetY + 56, 0, 0, 0);
    drawRegionFlipped(backgroundImages[1], game.offsetX + 208, game.offsetY + 56, 0, game.transforms[0], 0, 0);
  }

  /**
   * Draws an image at world position (x + dx, y + dy) converted to screen space by subtracting the
   * engine offset. A null image is skipped.
   */
  public void drawRegion(Image image, int x, int y, int anchor, int dx, int dy) {
    if (null == image)
      return;
    gfx.drawImage(image, (x + dx) - game.offsetX, (y + dy) - game.offsetY, anchor);
  }

  /**
   * Same mapping as drawRegion, plus a DirectGraphics transform from game.transforms. Only valid
   * during paint, because directGfx is set there.
   */
  public void drawRegionFlipped(Image image, int x, int y, int anchor, int transform, int dx, int dy) {
    if (null == image)
      return;
    directGfx.drawImage(image, (x + dx) - game.offsetX, (y + dy) - game.offsetY, anchor, transform);
  }

  /**
   * x and y are the world top-left of the bounding box, and size is its diameter.
   */
  public void fillCircle(int color, int x, int y, int size) {
    gfx.setColor(color);
    gfx.fillArc(x - game.offsetX, y - game.offsetY, size, size, 0, 360);
  }

  /**
   * Draws two small 4 pixel triangles: one points left with its tip at (left, y), and one points
   * right with its tip at (right, y). Screens use them as choice markers beside a value.
   */
  public void drawCornerMarks(int color, int left, int right, int y) {
    for (int i = 0; i < 4; i++) {
      gfx.setColor(color);
      gfx.drawLine(left + i, y + i, left + 4, y + i);
      gfx.drawLine(left + i, y - i, left + 4, y - i);
      gfx.drawLine(right - i, y + i, right - 4, y + i);
      gfx.drawLine(right - i, y - i, right - 4, y - i);
    }

  }

  public void drawLoadingBar(Image images[], int frame) {
    // The engine can call this before the first paint has stored a Graphics.
    if (null == gfx)
      return;
    fillView(0);
    // The bar appears only once slot 0 has reached slot 10. Each step past that point fills 10
    // more pixels of the 80 pixel track. For example, slot 0 = slot 10 + 3 fills 40 pixels.
    if (stateSlots[0] >= stateSlots[10]) {
      drawRegion(game.barImage, 44 + game.offsetX, 183 + game.offsetY, 0, 0, 0);
      fillRect(7536624, 48 + game.offsetX, 184 + game.offsetY, 80, 1);
      fillRect(7628987, 48 + game.offsetX, 184 + game.offsetY, (stateSlots[0] - stateSlots[10] + 1) * 10, 1);
    }
  }

  /**
   * A three-phase title sequence kept in counters[32], with counters[33] as the frame count inside
   * the phase. It advances to the next phase when game.stepCounter reports the count is done.
   */
  public void drawTitle(Image images[]) {
    fillView(262431);
    if (game.counters[32] == 0) {
      // Phase 0 flashes the white background and logo on one frame in three.
      if (game.counters[33] % 3 == 2) {
        fillView(0xffffff);
        drawRegion(images[0], game.offsetX, game.offsetY, 0, 0, 0);
      }
      if (game.stepCounter(game.counters, 33, 7))
        game.counters[32] = 1;
    } else if (game.counters[32] == 1) {
      // Phase 1 moves image 1 left by 40 pixels every second frame, starting at x 143. A count of
      // 4 puts it at x 63, where phase 2 draws it.
      drawRegion(images[1], (game.offsetX + screenWidth) - 33 - 40 * (game.counters[33] / 2), game.offsetY + 126, 0, 0, 0);
      if (game.stepCounter(game.counters, 33, 5))
        game.counters[32] = 2;
    } else if (game.counters[32] == 2) {
      // In phase 2 the count loops from 2 to 30 and back to 2, so the "count <= 1" branch can only
      // run on its first two frames.
      if (game.counters[33] > 1)
        drawRegion(images[9], game.offsetX + 62, game.offsetY, 0, 0, 0);
      drawRegion(images[0], game.offsetX, game.offsetY, 0, 0, 0);
      if (game.counters[33] > 1) {
        drawRegion(images[2], game.offsetX + 22, game.offsetY + 111, 0, 0, 0);
        // Counts 2 to 5 show image 3, with image 5 at y 96 on counts 4 and 5. Later counts show
        // image 4, with image 5 at y 121 on counts 6 and 7.
        if (game.counters[33] <= 5) {
          if (game.counters[33] > 3)
            drawRegion(images[5], game.offsetX + 98, game.offsetY + 96, 0, 0, 0);
          drawRegion(images[3], game.offsetX + 98, game.offsetY + 62, 0, 0, 0);
        } else {
          if (game.counters[33] <= 7)
            drawRegion(images[5], game.offsetX + 98, game.offsetY + 121, 0, 0, 0);
          drawRegion(images[4], game.offsetX + 98, game.offsetY + 62, 0, 0, 0);
        }
        if (game.counters[33] >= 1) {
          drawRegion(images[8], game.offsetX + 33, game.offsetY + 200, 0, 0, 0);
          drawCornerMarks(15466636, 88, 172, 15);
          // Anchor 33 is BOTTOM|HCENTER. The image index is shifted by slot 1 of stateSlots, and
          // the position ignores the engine offset.
          gfx.drawImage(images[11 + stateSlots[1]], 130, 23, 33);
        }
      } else {
        drawRegion(images[1], game.offsetX + 63, game.offsetY + 126, 0, 0, 0);
      }
      if (game.counters[33] < 30)
        game.counters[33]++;
      else
        game.counters[33] = 2;
    }
    drawLeftKey();
  }

  public void drawLevelSelect(Image images[]) {
    fillView(0);
    // The markers show only when the current mode's record is not -2.
    if ((game.mode == 1 && game.modeOneRecord != -2) || (game.mode == 2 && game.modeTwoRecord != -2))
      drawCornerMarks(15466636, 56, 120, 110);
    gfx.setColor(0xffffff);
    gfx.drawString("mission the level", 88, 74, 33);
    // The shown level is selection[1] + 3. For example, selection 0 reads "level3" with
    // unitNames[2].
    gfx.drawString((new StringBuffer()).append("level").append(game.selection[1] + 3).toString(), 88, 104, 17);
    gfx.drawString(unitNames[game.selection[1] + 2], 88, 134, 17);
    // A menu value of -1 makes drawMenuList draw only the sliding frame, here moving at most 8
    // steps.
    drawMenuList(images, -1, 8);
    drawLeftKey();
    drawRightKey();
  }

  /**
   * The portrait is picked by level + 2. Three copies of the bar image move in 16 pixels every two
   * frames of counters[1]. For example, at counter 10 the first copy is at y 128 (208 - 5 * 16)
   * and the rotated one is at x 16.
   */
  public void drawLevelIntro(Image images[], Image image, Image portraits[]) {
    fillView(0);
    gfx.setColor(0xffffff);
    gfx.drawImage(portraits[game.level + 2], 36, 146, 0);
    gfx.drawImage(image, 144, screenHeight - (game.counters[1] / 2) * 16, 0);
    if (game.counters[1] >= 6)
      drawRegionFlipped(image, (game.counters[1] - 8) / 2 * 16, 32, 0, game.transforms[1], 0, 0);
    if (game.counters[1] >= 14)
      gfx.drawImage(image, 112, screenHeight - ((game.counters[1] - 14) / 2) * 16, 0);
    drawMenuList(images, -1, 15);
  }

  public void drawMusicPrompt(Image image) {
    fillView(0);
    drawRegion(image, game.offsetX, game.offsetY, 0, 0, 0);
    fillRect(0, game.offsetX, 124 + game.offsetY, screenWidth, 40);
    gfx.setColor(0xffffff);
    gfx.drawString("Music on", 88, 149, 33);
    // The labels sit over the left and right soft keys, which accept or refuse.
    gfx.drawString("YES", 0, 206, Graphics.BOTTOM | Graphics.LEFT);
    gfx.drawString("NO", 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
  }

  public void setStateSlots(int slots[]) {
    // The caller's array itself is kept, so later writes from either side are seen by both.
    stateSlots = slots;
  }

  public void fillView(int color) {
    gfx.setColor(color);
    // This ignores the engine offset and covers the whole view in the translated coordinates paint
    // sets up.
    gfx.fillRect(0, 0, screenWidth, screenHeight);
  }

  public void fillRect(int color, int x, int y, int width, int height) {
    gfx.setColor(color);
    // Takes world coordinates and subtracts the engine offset, like drawRegion.
    gfx.fillRect(x - game.offsetX, y - game.offsetY, width, height);
  }

  public void startThread() {
    (new Thread(this)).start();
  }

  public void stopGame() {
    // The loop exits after its current frame. Exceptions from the engine's shutdown are ignored.
    stopped = true;
    try {
      game.shutdown();
    } catch (Exception ignored) {
      return;
    }
  }

  public void setClip(int x, int y, int width, int height) {
    gfx.setClip(x, y, width, height);
  }

  /**
   * With menu > 0 it draws a black screen, sparkles and menu rows. With menu <= 0 it draws only
   * the frame. Counter 30 is the slide progress, capped at maxSlide.
   */
  public void drawMenuList(Image images[], int menu, int maxSlide) {
    if (menu > 0) {
      fillView(0);
      if (game.state == 15)
        gfx.drawImage(images[10], 88, 64, 33);
    }
    if (menu > 0) {
      for (int k = 0; k < 40; k++) {
        // scatter new sparkle positions when the slide-in starts
        if (game.counters[30] == 0) {
          // The first 20 sparkles go in a left band (x 0 to 39) and the rest in a right band (x
          // 110 to 173), all at y 31 to 174.
          if (k < 20)
            sparkles[k][0] = (short)(Math.abs(rng.nextInt()) % 40);
          else
            sparkles[k][0] = (short)((Math.abs(rng.nextInt()) % 64) + 110);
          sparkles[k][1] = (short)((Math.abs(rng.nextInt()) % 144) + 31);
          sparkles[k][2] = (short)(Math.abs(rng.nextInt()) % 2);
        }
        gfx.setColor(sparkColors[sparkles[k][2]]);
        gfx.drawLine(sparkles[k][0], sparkles[k][1], sparkles[k][0], sparkles[k][1]);
      }

      // Menu 1 has five rows starting at y 32. The others have two rows starting at y 84. Rows are
      // 31 pixels apart.
      if (menu == 1) {
        rowCount = 5;
        listTop = 32;
      } else {
        rowCount = 2;
        listTop = 84;
      }
      for (int l = 0; l < rowCount; l++) {
        // The row matching selection[1] uses image 1 and moves 20 pixels right. Its label,
        // anchored at HCENTER (17), moves with it.
        if (l == game.selection[1]) {
          highlight = 1;
          selectedOffset = 20;
        } else {
          highlight = 0;
          selectedOffset = 0;
        }
        drawRegion(images[highlight], 33 + game.offsetX + selectedOffset, (31 * l) + game.offsetY + listTop, 0, 0, 0);
        drawRegion(images[rowImageIndex[menu - 1][l]], 85 + game.offsetX + selectedOffset, (31 * l) + 5 + game.offsetY + listTop, 17, 0, 0);
      }

    }
    if (game.counters[30] < maxSlide)
      game.counters[30]++;
    // The bottom frame image moves down and its 180 degree copy moves up, 8 pixels per step. For
    // example, maxSlide 10 opens them 80 pixels each.
    drawRegion(images[2], game.offsetX, (screenHeight + game.counters[30] * 8) + game.offsetY, Graphics.BOTTOM | Graphics.LEFT, 0, 0);
    drawRegionFlipped(images[2], game.offsetX, game.offsetY - game.counters[30] * 8, 0, game.transforms[2], 0, 0);
  }

  public void drawLeftKey() {
    // Soft key labels are drawn in screen coordinates at the bottom corners.
    gfx.drawImage(game.leftKeyImage, 2, 207, Graphics.BOTTOM | Graphics.LEFT);
  }

  public void drawRightKey() {
    gfx.drawImage(game.rightKeyImage, 174, 207, Graphics.BOTTOM | Graphics.RIGHT);
  }

  public void drawMainMenu(Image images[]) {
    // The main menu is menu kind 1: five rows labelled by images 3, 9, 4, 5 and 6.
    drawMenuList(images, 1, 10);
    drawLeftKey();
  }

  public void drawInstructions(Image images[]) {
    fillView(0);
    gfx.setColor(0xffffff);
    // Each page is centred on y 94, 20 pixels per line. A full page from i to i + 5 has a centre
    // shift of (5 / 2) = 2, so it is drawn at y 54 to 154.
    updateScrollRange(instructionLines);
    for (int i = scrollIndex; i <= visibleEnd; i++)
      gfx.drawString(instructionLines[i], 88, 94 + (i - scrollIndex - (visibleEnd - scrollIndex) / 2) * 20, 17);

    // The arrow shows while lines remain below the page.
    if (visibleEnd < instructionLines.length - 1)
      drawScrollArrow();
    drawMenuList(images, 0, 10);
    drawRightKey();
  }

  /**
   * A red downward triangle centred at x 88: the row at y 178 spans 84 to 92, narrowing to a
   * single point four rows down.
   */
  public void drawScrollArrow() {
    gfx.setColor(0xff0000);
    for (int i = 0; i < 5; i++)
      gfx.drawLine(88 + i - 4, 178 + i, 92 - i, 178 + i);

  }

  /**
   * Each page step is 6 lines. The story list (-2) sets counter 45 once the last page is reached,
   * which makes drawStory show the image instead.
   */
  public void nextPage(int list) {
    // Each page step is 6 lines. For example, the 21 story lines go from index 0 to 6, 12 and 18.
    // At 18, the next press sets counter 45 and keeps the index.
    if (list == 1)
      listSize = missionTexts[game.level + 2].length;
    else if (list == 0)
      listSize = instructionLines.length;
    else if (list == -1)
      listSize = creditLines.length;
    else if (list == -2)
      listSize = storyLines.length;
    // The check comes before the move, so the image is only reached by pressing on from a page
    // that is already the last.
    if (list == -2 && scrollIndex + 6 >= listSize)
      game.counters[45] = 1;
    if (scrollIndex + 6 < listSize)
      scrollIndex += 6;
  }

  public void previousPage() {
    // While the story image shows, the first press only clears counter 45, which returns to the
    // last text page without moving back.
    if (game.counters[45] == 0) {
      scrollIndex -= 6;
      if (scrollIndex < 0)
        scrollIndex = 0;
    }
    game.counters[45] = 0;
  }

  public void firstPage() {
    scrollIndex = 0;
  }

  /**
   * Sets visibleEnd to the smaller of scrollIndex + 5 and the last index. For example, 21 lines
   * from index 18 give visibleEnd 20, a three-line page.
   */
  public void updateScrollRange(String lines[]) {
    if (scrollIndex + 5 >= lines.length - 1)
      visibleEnd = lines.length - 1;
    else
      visibleEnd = scrollIndex + 5;
  }

  public void drawMission(Image images[]) {
    fillView(0);
    gfx.setColor(0xffffff);
    // Pages the current level's mission lines the same way drawInstructions pages its lines.
    updateScrollRange(missionTexts[game.level + 2]);
    for (int i = scrollIndex; i <= visibleEnd; i++)
      gfx.drawString(missionTexts[game.level + 2][i], 88, 94 + (i - scrollIndex - (visibleEnd - scrollIndex) / 2) * 20, 17);

    if (visibleEnd < missionTexts[game.level + 2].length - 1)
      drawScrollArrow();
    drawMenuList(images, 0, 10);
    drawRightKey();
  }

  public void drawCredits(Image images[]) {
    fillView(0);
    gfx.setColor(0xffffff);
    updateScrollRange(creditLines);
    for (int i = scrollIndex; i <= visibleEnd; i++)
      gfx.drawString(creditLines[i], 8, 94 + (i - scrollIndex - (visibleEnd - scrollIndex) / 2) * 20, 0);

    if (visibleEnd < creditLines.length - 1)
      drawScrollArrow();
    drawMenuList(images, 0, 10);
    drawRightKey();
  }

  public void drawStory(Image images[], Image image) {
    fillView(0);
    // Counter 45 switches from the text pages to a full-screen image. A null image leaves just the
    // black screen and key label.
    if (game.counters[45] == 0) {
      gfx.setColor(0xffffff);
      updateScrollRange(storyLines);
      for (int i = scrollIndex; i <= visibleEnd; i++)
        gfx.drawString(storyLines[i], 8, 94 + (i - scrollIndex - (visibleEnd - scrollIndex) / 2) * 20, 0);

      if (visibleEnd < storyLines.length - 1)
        drawScrollArrow();
      drawMenuList(images, 0, 10);
    } else if (null != image) {
      gfx.drawImage(image, 0, 0, 0);
    }
    drawRightKey();
  }

  public void drawModeSelect(Image images[]) {
    // Menu kind 2 has two rows labelled by images 7 and 8.
    drawMenuList(images, 2, 8);
    drawLeftKey();
    drawRightKey();
  }

  public void drawLevelCleared(Image images[]) {
    // Menu kind 3 has two rows labelled by images 3 and 6.
    drawMenuList(images, 3, 8);
    drawLeftKey();
  }

  public void drawOptions() {
    fillView(0);
    gfx.setColor(0xffffff);
    for (int i = 0; i < game.menuOptions.length; i++)
      gfx.drawString(game.menuOptions[i], 88, 104 - (i * 20), 33);

    drawLeftKey();
  }

  public void drawModeLocked() {
    fillView(0);
    drawString("Please pass ", 88, 94);
    drawString("normal mode first", 88, 114);
    drawRightKey();
  }

  /**
   * States 10 and 15 get their option lists. Any other state leaves the engine's list null.
   */
  public void createOptions() {
    game.menuOptions = null;
    if (game.state == 10)
      game.menuOptions = (new String[] {
        "Sound on", "Sound off"
      });
    else if (game.state == 15)
      game.menuOptions = (new String[] {
        "Continue", "Return to menu"
      });
  }

  /**
   * Only levels -2, -1, 0, 4, 6 and 8 get tutorial dialogs; every other level leaves them null.
   * Each inner array is one dialog, shown one line at a time through counters[10] and
   * counters[11].
   */
  public void createTutorialDialogs() {
    game.tutorialDialogs = null;
    if (game.level == -2)
      game.tutorialDialogs = (new String[][] {
        new String[] {
          "Parent:My child, ",
          "you've miraculously ",
          "survived. Very good,",
          " we need you. Parent:",
          "The humans are ",
          "marching toward us. ",
          "Hurry back.Parent: ",
          "First of all, you",
          " must learn some ",
          "basic survival skills.",
          " Press 4 and 6 to",
          " move left and ",
          "right; press 2 to",
          " jump up; press 1 ",
          "and 3 to jump",
          " left and right."
        },
        new String[] {
          "Parent：you can ",
          "move freely on ",
          "the mucus here."
        },
        new String[] {
          "Parent：On the ",
          "vertical mucus ground,",
          " press 3 to jump",
          " right, press 1",
          " to jump left."
        },
        new String[] {
          "Parent：Press 8", " to fall from", " the mucus."
        },
        new String[] {
          "Parent：Press 8", " to fall from here."
        },
        new String[] {
          "Parent：Dying humans",
          " will supply us ",
          "energy. Press 7",
          " to recover energy."
        },
        new String[] {
          "Parent：Close to ",
          "humans. Press 5",
          " to invade the ",
          "human's body."
        },
        new String[] {
          "Parent：The blinking",
          " green area is ",
          "the weakest spot",
          " in the human's ",
          "mind. When the",
          " indicator points",
          " to the green ",
          "area, press 5 to",
          " destroy their mind",
          " and invade them.",
          " If you fail ",
          "the humans will",
          " be out of",
          " our control."
        },
        new String[] {
          "Parent：Attempt to", " enter failed. ", "Don't be dejected,", " try again."
        },
        new String[] {
          "Parent：Good job!", " Invade the humans", " so you can ", "control them."
        },
        new String[] {
          "Parent：There are", " some places human ", "bodies cannot pass", " through. Press 7 ", "to leave the host.", "Parent：Abandon ", "their bodies and", " move on."
        },
        new String[] {
          "Parent：Press 7 ",
          "to get into the ",
          "egg. Absorbing the ",
          "egg'senergy will",
          " add to your ",
          "life."
        },
        new String[] {
          "Parent：Be brave,", " my child, kill", " these two humans"
        }
      });
    else if (game.level == -1)
      game.tutorialDialogs = (new String[][] {
        new String[] {
          "Parent：If you ",
          "invade the human ",
          "body, you can control",
          " them to move on."
        },
        new String[] {
          "Parent：The fire ",
          "soldier can pass ",
          "through burning ground.",
          " invade his body."
        },
        new String[] {
          "Parent：Press 5, ",
          "the fire soldier ",
          "will spray fire to",
          " attack, which will",
          " consume energy."
        },
        new String[] {
          "Parent：The ",
          "cavalries'shields can",
          " defend enemies'attack."
        },
        new String[] {
          "Parent：Press 5 ",
          "to attack, and 8 to",
          " defend. The cavalry's",
          " attack, defense and",
          " shooting will ",
          "all consume energy."
        },
        new String[] {
          "Parent：Snipers ",
          "will shoot and ",
          "kill distant enemies.",
          " Let's give it",
          " a shot."
        },
        new String[] {
          "Parent：Press 8 ",
          "to snipe,and 0 to",
          " turn on sniping ",
          "scope,and aim",
          " the enemy."
        },
        new String[] {
          "Parent：Good ",
          "job! Press 0 to ",
          "turn off sniping",
          " scope. Remember,",
          " the human is",
          " our enemy and",
          " our  tool also."
        }
      });
    else if (game.level == 0)
      game.tutorialDialogs = (new String[][] {
        new String[] {
          "Parent：We can",
          " get energy ",
          "through invading a ",
          "host. When our",
          " bodies are full",
          " of energy, we",
          " will evolve",
          " and become",
          " unbeatable."
        },
        new String[] {
          "Parent：When energy",
          " is full, press",
          " 9 to evolve."
        },
        new String[] {
          "Parent：The fire will ",
          "give you great power. ",
          "You can use the power",
          " to kill the humans!"
        },
        new String[] {
          "Parent：After evolving",
          " we will acquire ",
          "powerful physical ",
          "capabilities.",
          " Press 8 to creep, ",
          "then press 4 or",
          " 6 to run, so we",
          " can knock down",
          " the enemy and",
          " jump farther."
        },
        new String[] {
          "Parent：Invading ",
          "different soldiers'bodies",
          " will give us ",
          "different capabilities.",
          " Try this sniper."
        },
        new String[] {
          "Parent：All right,",
          " let's see what ",
          "ability we have this ",
          "time. Remember, ",
          "Press 9 to evolve."
        },
        new String[] {
          "Parent：Precise ",
          "targeting will",
          " guarantee",
          " killing the enemies",
          " before they notice."
        },
        new String[] {
          "Parent: The next",
          " host is the ",
          "cavalry."
        },
        new String[] {
          "Parent: I think you",
          " remember this time, ",
          "when your energy is ",
          "full, press 9 to evolve."
        },
        new String[] {
          "Parent：Thanks to", " the thick armor, ", "we will not be", " hurt when being", " attacked.But our", " energy will be", " reduced."
        },
        new String[] {
          "Parent：Humans ",
          "want to eliminate",
          " our race; it's ",
          "time for us ",
          "to take revenge!"
        }
      });
    else if (game.level == 4)
      game.tutorialDialogs = (new String[][] {
        new String[] {
          "Parent：", "The button on the wall ", "is the secret code", " input device.", "Parent：Enter the", " secret code ", "by shooting the ", "button. Attention! ", "The enemy will ", "try to erase", " the code when passing", " byIf you enter ", "the correct number, ", "the number will ", "blink and then will", " be fixed,which ", "means it will no ", "longer be disturbed", " by the enemies. ", "Secret code: 1231."
        }
      });
    else if (game.level == 6)
      game.tutorialDialogs = (new String[][] {
        new String[] {
          "Parent：These ", "eggs have been ", "planted with controlling", " chips.They will obey", " humans'orders after", " their hatch.If you", " can remove the chips,", " they will be under", " our control.", "Concentrate", " your attention", " now, and picture the", " number in your ", "mind.We can remove ", "the chips if ", "we enter the", " correct number."
        }
      });
    else if (game.level == 8)
      game.tutorialDialogs = (new String[][] {
        new String[] {
          "Parent：These mutated", " aliens have become ", "our strongest enemies.", " No matter what ", "they were, destroy", " them and protect", " our companions!"
        }
      });
  }

  public void createStageDialogs() {
    // Built only once. drawDialog indexes it by game.level, and level 0 gets an empty dialog.
    if (null == game.stageDialogs)
      game.stageDialogs = (new String[][] {
        new String[0],
        new String[] {
          "Parent：In order ",
          "to survive, remember ",
          "to show no mercy.",
          "Of course, ",
          "my child, I ",
          "will help you ",
          "as much as I",
          " can.Parent: ",
          "Human's troop ",
          "is coming.",
          " Leave fast!"
        },
        new String[] {
          "Parent：There are ",
          "some processed eggs ",
          "in the humans'",
          "refrigerator.",
          "They want to use ",
          "these mutations ",
          "against us.so",
          " kill them, ",
          "though they once ",
          "were your brothers."
        },
        new String[] {
          "Parent：Watch that",
          " cavalry man.",
          " He is the secret",
          " code keeper of",
          " the refrigerator.",
          "Invade him and",
          " get the code!",
          "Parent: Be careful!",
          "He is going to take",
          " over the code!Hide ",
          "yourself!If you",
          " are exposed, ",
          "our race will ",
          "be in trouble!",
          "There's only one ",
          "chance to survive!"
        },
        new String[] {
          "Parent：The secret ",
          "codeof the refrigerator ",
          "is 1231. Hurry up, ",
          "we're running",
          " out of time."
        },
        new String[] {
          "Parent：The humans",
          " have found out ",
          "you got into ",
          "the refrigerator. ",
          "They've organized a",
          " special troop to",
          " track you down.",
          "Parent：Kill them!",
          "Show these ignorant",
          " creatures our power!"
        },
        new String[] {
          "Parent：The mutants", " are nearby. You", " cannot let any ", "of them get away!"
        },
        new String[] {
          "Parent：It's ",
          "so cold in here.",
          " It seems that ",
          "the humans want ",
          "to freeze you ",
          "to death.Even ",
          "if we have a ",
          "strong life-force,",
          " the severe cold ",
          "will kill us.Hold",
          " on,my child,get",
          " out of here!"
        },
        new String[] {
          "Parent：You've ",
          "finally escaped from",
          " the freezing hell.",
          " Good job, my child! ",
          "Feels familiar, huh? ",
          "Memory of the forest",
          " has been deeply ",
          "rooted in our blood.",
          "Come back to me!"
        },
        new String[] {
          "Parent：The humans", " are searching around.", " Be careful!"
        },
        new String[] {
          "Parent：You are ", "close to us. ", "Run to us!"
        },
        new String[] {
          "Parent：Damn! the ", "humans have blocked", " the cave. Only the", " intelligence agent", " can enter the cave."
        },
        new String[] {
          "Parent：Humans are ", "invading into the ", "cave deeply. The ", "little eggs left,", "our last hope, is", " in there. Hurry", " back to stop them!"
        },
        new String[] {
          "Parent：The Humans", " will ruin all ", "our eggs! In order", " for our race", " to survive,", " you must win!"
        }
      });
  }

  public void createEndingDialog() {
    // Built only once and shown by drawDialog while game.endingShown is set.
    if (null == game.endingDialog)
      game.endingDialog = (new String[] {
        "Parent：Though we", " suffered a heavy ", "loss, the humans ", "also lost a lot,", "so they willnot ", "make trouble in ", "the near future.", "Parent: If the ", "stupid humans try", " to provoke another", " war.we must fight", " to the end, for", " the survival", " of our race!"
      });
  }

  public void drawDialog() {
    textTop = 24;
    // The black box grows with counters[9]: its top rises 2 pixels and its height grows 6 pixels
    // per step. At 10 it spans y 20 to 80.
    fillRect(0, game.offsetX, game.offsetY + 40 - game.counters[9] * 2, screenWidth, game.counters[9] * 6);
    gfx.setColor(0xffffff);
    // Text appears only once the box is fully open. The ending dialog takes priority, then the
    // stage dialog, then the tutorial dialog, and the chosen line is wrapped from y 24.
    if (game.counters[9] == 10) {
      if (game.endingShown)
        drawWrappedText(game.endingDialog[game.counters[11]]);
      else if (game.stageDialogShown)
        drawWrappedText(game.stageDialogs[game.level][game.counters[11]]);
      else
        drawWrappedText(game.tutorialDialogs[game.counters[10]][game.counters[11]]);
      // The red arrow below the text is the same downward triangle as drawScrollArrow, placed at y
      // 74.
      gfx.setColor(0xff, 0, 0);
      for (int i = 0; i < 5; i++)
        gfx.drawLine(88 + i - 4, 74 + i, 92 - i, 74 + i);

    }
  }

  public void exitGame() {
    midlet.exitGame();
  }

  // intro logo animation: each row is source x, source y, width, height, offset x, offset y
  public void drawIntro(Image image) {
    int parts[][] = {
      {
        0, 15, 85, 13, 16, 0
      }, {
        92, 0, 16, 14, 16, 0
      }, {
        0, 0, 89, 15, 14, 0
      }, {
        0, 28, 118, 10, 0, 70
      }
    };
    // Screen position of the logo's top-left corner, with each part placed relative to it.
    int left = 29;
    int top = 80;
    fillView(0);
    for (int i = 0; i < parts.length; i++) {
      // Part 1 is kept off screen at -500, except on frames 19 to 32, when it slides right 5
      // pixels per frame. For example, frame 25 puts it at offset 51.
      if (i == 1) {
        if (introFrame > 18 && introFrame < 33)
          parts[i][4] = parts[i][4] + (introFrame - 18) * 5;
        else
          parts[i][4] = -500;
      } else if (i == 3)
        if (introFrame >= 47)
          parts[i][5] = 25;
        else if (introFrame > 40 && introFrame < 47)
          parts[i][5] = 25 + (7 - (introFrame - 40)) * (7 - (introFrame - 40)) * 3;
        else
          parts[i][5] = -500;
      // Clipping to the part's rectangle shows only that piece of the sheet. The sheet is drawn
      // shifted back by the piece's source x and y.
      gfx.setClip(left + parts[i][4], top + parts[i][5], parts[i][2], parts[i][3]);
      gfx.drawImage(image, (left - parts[i][0]) + parts[i][4], (top - parts[i][1]) + parts[i][5], Graphics.TOP | Graphics.LEFT);
      // The colour is still black from fillView. Part 0 is fully covered on frames 0 to 4, then
      // uncovered from top and bottom by 1 pixel each per frame on frames 5 to 12.
      if (i == 0) {
        if (introFrame < 5)
          gfx.fillRect(left + parts[i][4], top + parts[i][5], parts[i][2], parts[i][3]);
        else if (introFrame >= 5 && introFrame < 5 + 8)
          gfx.fillRect(left + parts[i][4], (top + parts[i][5]) + (introFrame - 5), parts[i][2], parts[i][3] - (introFrame - 5) * 2);
      } else if (i == 3) {
        // The clip is reset to the full view before the closing wipe, so the wipe is not limited
        // to part 3's rectangle.
        gfx.setClip(0, 0, screenWidth, screenHeight);
        // On frames 61 to 68, black bars close in from both sides, each 176 * n / 6 pixels wide
        // after n frames. By frame 63 they meet in the middle.
        if (introFrame > 60 && introFrame < 60 + 9) {
          gfx.fillRect(0, 0, (screenWidth * (introFrame - 60)) / 6, screenHeight);
          gfx.fillRect(screenWidth - (screenWidth * (introFrame - 60)) / 6, 0, (screenWidth * (introFrame - 60)) / 6, screenHeight);
        } else if (introFrame == 60 + 9) {
          gfx.fillRect(0, 0, (screenWidth * (introFrame - 60)) / 6, screenHeight);
          gfx.fillRect(screenWidth - (screenWidth * (introFrame - 60)) / 6, 0, (screenWidth * (introFrame - 60)) / 6, screenHeight);
          // Setting -1 makes the increment below leave introFrame at 0. Switching to state 1 with
          // slot 0 set to 24 ends the intro.
          introFrame = -1;
          game.state = 1;
          stateSlots[0] = 24;
        }
      }
    }

    // Advances one animation step per call, so the pace follows how often drawIntro is called.
    introFrame++;
  }

  int introFrame;
}
