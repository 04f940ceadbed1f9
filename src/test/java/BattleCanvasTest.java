/*
 * Boots WarGame on the emulated phone and runs its canvas at 1 ms a frame. It then walks every
 * menu job with real key presses in name order, from the logo to the exit. Helpers write canvas
 * fields through Phone.serially, between its events. They wait on GameData.frameTick so each key
 * has been handled before an assertion reads state. Each test first calls menu, so later tests do
 * not depend on where earlier ones left the canvas.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import app.level.ExplosionPool;
import app.level.GameData;
import app.level.GameScene;
import app.level.TileBackground;

import com.nokia.mid.sound.Sound;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import phone.Phone;

/**
 * The jobs of the 128x128 version, each driven through WarGame's canvas with the phone's keys, in
 * order: the first test passes the logo and the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleCanvasTest {
  static WarGame midlet;
  static BattleCanvas c;

  @BeforeClass
  public static void boot() throws Exception {
    midlet = (WarGame) Phone.start("WarGame", true);
    assertTrue(Phone.waitFor(() -> midlet.canvas != null));
    c = midlet.canvas;
    // Saves the MIDlet's own frame time so t00_phonePace can restore it before the 1 ms setting
    // takes over.
    phoneFrame = BattleCanvas.frameTime;
    BattleCanvas.frameTime = 1;
  }

  /** The frame time that the MIDlet keeps; the tests run the loop at 1 ms a frame. */
  static int phoneFrame;

  /**
   * Ticks are counted modulo 10000, so a frameTick that restarts from 0 past 9999 still counts;
   * 9998 to 1 is 3 ticks.
   */
  static void ticks(int n) throws Exception {
    int t0 = GameData.frameTick;
    assertTrue(Phone.waitFor(() -> (GameData.frameTick - t0 + 10000) % 10000 >= n));
  }

  /**
   * Three frames give the canvas time to act on both the press and the release before the caller
   * checks anything.
   */
  static void key(int code) throws Exception {
    Phone.press(code);
    Phone.release(code);
    ticks(3);
  }

  /**
   * The state is written through Phone.serially so it does not land in the middle of an update or
   * paint.
   */
  static void state(int state) throws Exception {
    Phone.serially(() -> c.state = state);
  }

  /** Waits for the state, and for the update or paint that set it to finish. */
  static void reach(int state) throws Exception {
    assertTrue("state " + state + " not reached, at " + c.state, Phone.waitFor(() -> c.state == state));
    ticks(2);
  }

  /**
   * Resets to the top menu item with no game in progress, so every call starts alike. It then
   * steps down with KEY_NUM8 and selects. Items 1 to 6 lead to 118, 150, 120, 160, 140 and 270.
   */
  static void menu(int item) throws Exception {
    Phone.serially(() -> {
      c.state = 0;
      c.selection = 0;
      BattleCanvas.gameInProgress = false;
    });
    for (int i = 0; i < item; i++) key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
  }

  /** New game from the menu, through briefing, plane and equipment, into the flight of mission. */
  static void fly(int mission) throws Exception {
    // Setting missionIndex while in the briefing (118) picks the mission that the rest of the flow
    // starts.
    menu(1);
    reach(118);
    BattleCanvas.missionIndex = mission;
    key(Phone.LEFT_SOFT);
    reach(119);
    key(Phone.LEFT_SOFT);
    reach(210);
    key(Phone.LEFT_SOFT);
    reach(-1);
  }

  /**
   * Keeps firing, or stays idle, until the flight ends; returns the state it ends in. A won
   * mission may have gone on from 200 to the results when the last shot came in late.
   */
  static int finish(boolean fire) throws Exception {
    // A 20 s limit ends the wait even if the flight never finishes. KEY_NUM5 is pressed again on
    // each pass to keep firing.
    long end = System.currentTimeMillis() + 20000;
    while (c.state < 0 && System.currentTimeMillis() < end) {
      if (fire) Phone.press(Canvas.KEY_NUM5);
      ticks(2);
    }
    ticks(2);
    return c.state;
  }

  /** The canvas painted into an image, between two of its events. */
  static Image snapshot() throws Exception {
    Image image = Image.createImage(128, 128);
    Phone.serially(() -> {
      // frameTick is zeroed first, so successive snapshots paint with the same tick value.
      GameData.frameTick = 0;
      c.paint(image.getGraphics());
    });
    return image;
  }

  static boolean shows(Image image, int x, int y, int w, int h, int rgb) {
    int[] pixels = new int[w * h];
    image.getRGB(pixels, 0, w, x, y, w, h);
    // The alpha byte is masked off, so only the RGB of a pixel is compared.
    for (int p : pixels) if ((p & 0xFFFFFF) == rgb) return true;
    return false;
  }

  static int[] storedScores() throws Exception {
    byte[] b = RecordStore.openRecordStore("1944:Battle for Europe", false).getRecord(1);
    // Reads the first row: the score from its two bytes, the three initials, then the rank.
    return new int[] {b[0] * 100 + b[1], b[2], b[3], b[4], b[5]};
  }

  @Test
  public void t00_phonePace() throws Exception {
    // This runs at the MIDlet's own frame time for 2 s. 30 to 42 frames means 15 to 21 a second.
    BattleCanvas.frameTime = phoneFrame;
    int t0 = GameData.frameTick;
    Thread.sleep(2000);
    int frames = (GameData.frameTick - t0 + 10000) % 10000;
    BattleCanvas.frameTime = 1;
    assertTrue("20 frames a second, not " + frames / 2, frames >= 30 && frames <= 42);
  }

  @Test
  public void t01_start() throws Exception {
    assertTrue(Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() == c));
    assertEquals(128, c.getWidth());
    // The logo shows as 166 or 167 depending on how far loading has gone. KEY_NUM5 on 167 opens
    // the menu.
    assertTrue("the logo with its progress bar", c.state == 166 || c.state == 167);
    reach(167);
    key(Canvas.KEY_NUM5);
    reach(0);
  }

  @Test
  public void t02_mainMenu() throws Exception {
    menu(0);
    assertEquals(0, c.state);
    // The menu has seven items: KEY_NUM2 from item 0 wraps to 6, and KEY_NUM8 wraps back.
    key(Canvas.KEY_NUM2);
    assertEquals(6, c.selection);
    key(Canvas.KEY_NUM8);
    assertEquals(0, c.selection);
    key(Phone.LEFT_SOFT);
    ticks(3);
    assertEquals("RESUME does nothing without a game", 0, c.state);
  }

  @Test
  public void t03_newGame() throws Exception {
    menu(1);
    reach(118);
    assertEquals(0, BattleCanvas.missionIndex);
    for (int i = 0; i < 20; i++) key(Canvas.KEY_NUM8);
    assertTrue("the briefing scrolls", c.scrollOffset > 0);
    assertEquals("and stops at its end", c.scrollMax, c.scrollOffset);
    key(Phone.LEFT_SOFT);
    reach(119);
    // One KEY_NUM8 on plane selection gives planeType 1. KEY_NUM2 on the four equipment rows wraps
    // from 0 to 3.
    key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
    reach(210);
    key(Canvas.KEY_NUM2);
    assertEquals("four rows, wrapping", 3, c.selection);
    key(Phone.LEFT_SOFT);
    reach(-1);
    assertEquals(1, GameScene.planeType);
    assertEquals(3, GameScene.equipment);
    assertEquals(4, GameData.objectiveCount);
    int y = TileBackground.scrollOffset;
    ticks(10);
    assertTrue("the mission flies", TileBackground.scrollOffset > y);
  }

  @Test
  public void t04_flight() throws Exception {
    fly(0);
    int x = GameScene.positionX, fuel = GameScene.fuel;
    // Holding KEY_NUM6 moves the plane to maxX and burns fuel. KEY_NUM4 then moves it back off the
    // edge.
    Phone.press(Canvas.KEY_NUM6);
    assertTrue(Phone.waitFor(() -> GameScene.positionX == GameScene.maxX));
    Phone.release(Canvas.KEY_NUM6);
    assertTrue(GameScene.positionX > x);
    assertTrue("fuel burns", GameScene.fuel < fuel);
    Phone.press(Canvas.KEY_NUM4);
    ticks(10);
    Phone.release(Canvas.KEY_NUM4);

    int bombs = GameScene.bombs;
    // The first bomb drains the charge below 90, so a second press right after spends nothing.
    key(Canvas.KEY_NUM0);
    assertEquals("a bomb is spent", bombs - 1, GameScene.bombs);
    assertTrue(GameScene.chargeLevel < 90);
    key(Canvas.KEY_NUM0);
    assertEquals("and needs a full charge", bombs - 1, GameScene.bombs);

    int[] icon = new int[1];
    // The top-left pixel of upgrades.png is the colour looked for at (70, 2). It is there with 3
    // lives and gone with 2.
    Image.createImage("/upgrades.png").getRGB(icon, 0, 1, 0, 0, 1, 1);
    assertTrue("a life icon each", shows(snapshot(), 70, 2, 4, 4, icon[0] & 0xFFFFFF));
    BattleCanvas.lives = 2;
    assertFalse(shows(snapshot(), 70, 2, 4, 4, icon[0] & 0xFFFFFF));
    assertFalse(shows(snapshot(), 30, 2, 68, 8, 0xFFFFFF));
    // White text appears in the strip at (30, 2) only once fuel is set to 5000.
    GameScene.fuel = 5000;
    assertTrue("LOW FUEL", shows(snapshot(), 30, 2, 68, 8, 0xFFFFFF));

    fly(0);
    boolean exploded = false;
    while (c.state < 0) {
      Phone.press(Canvas.KEY_NUM5);
      // An explosion of type 1 is recorded on any tick, because the pool may reuse the slot before
      // the flight ends.
      for (int i = 0; i < ExplosionPool.maxEffects; i++) exploded |= ExplosionPool.types[i] == 1;
      ticks(1);
    }
    assertTrue("enemies came due", GameData.enemiesSpawned > 0);
    assertTrue("hits destroy them", GameData.kills > 0 && GameData.objectiveKills > 0 && exploded);
  }

  @Test
  public void t05_missionWon() throws Exception {
    fly(0);
    assertNotEquals(201, finish(true));
    assertTrue(GameData.objectiveKills >= GameData.objectiveCount);
    reach(202);
    assertTrue(GameData.gameTotal > 0);
    assertTrue(GameData.rankPoints > 0);
    key(Phone.LEFT_SOFT);
    reach(118);
    assertEquals(1, BattleCanvas.missionIndex);

    // Winning with missionIndex 7 goes from results (202) through state 666 to name entry (149).
    BattleCanvas.missionIndex = 7;
    key(Phone.LEFT_SOFT);
    reach(119);
    key(Phone.LEFT_SOFT);
    reach(210);
    key(Phone.LEFT_SOFT);
    reach(-1);
    assertNotEquals(201, finish(true));
    reach(202);
    key(Phone.LEFT_SOFT);
    reach(666);
    reach(149);
  }

  @Test
  public void t06_missionLost() throws Exception {
    // The mission is lost three ways: idling misses the objective, fuel 1 empties the tank and
    // armor 0 crashes. Each loss costs a life, and a retry goes through 119.
    fly(0);
    assertEquals(3, BattleCanvas.lives);
    assertEquals("objective missed", 201, finish(false));
    assertEquals(2, BattleCanvas.lives);
    key(Phone.RIGHT_SOFT);
    reach(119);
    key(Phone.LEFT_SOFT);
    key(Phone.LEFT_SOFT);
    reach(-1);
    GameScene.fuel = 1;
    assertEquals("empty tank", 201, finish(false));
    assertEquals(1, BattleCanvas.lives);
    key(Phone.RIGHT_SOFT);
    reach(119);
    key(Phone.LEFT_SOFT);
    key(Phone.LEFT_SOFT);
    reach(-1);
    GameScene.armor = 0;
    assertEquals("crash", 201, finish(false));
    assertEquals(0, BattleCanvas.lives);
    ticks(3);
    assertFalse("GAME OVER", BattleCanvas.gameInProgress);
    // Zeroed totals make no high score, so right soft goes to the menu instead of name entry.
    GameData.gameTotal = GameData.missionScore = 0;
    key(Phone.RIGHT_SOFT);
    reach(0);
  }

  @Test
  public void t07_pauseAndResume() throws Exception {
    fly(0);
    // Right soft in flight opens the menu with the game kept. RESUME returns to it, and hideNotify
    // also leaves the flight for the menu.
    key(Phone.RIGHT_SOFT);
    reach(0);
    assertTrue(BattleCanvas.gameInProgress);
    key(Phone.LEFT_SOFT);
    reach(-1);
    Phone.serially(() -> c.hideNotify());
    reach(0);
    key(Phone.LEFT_SOFT);
    reach(-1);
  }

  @Test
  public void t08_highScores() throws Exception {
    menu(2);
    reach(150);
    key(Phone.LEFT_SOFT);
    reach(0);

    // In name entry, KEY_NUM2, KEY_NUM6 and KEY_NUM8 turn initials 0, 0, 0 into 1, 35, 0. Rank 6
    // is stored as 3, and gameTotal is reset after the entry.
    GameData.gameTotal = 1234;
    GameData.rankPoints = 6;
    BattleCanvas.initials[0] = BattleCanvas.initials[1] = BattleCanvas.initials[2] = 0;
    BattleCanvas.nameCursor = 0;
    state(149);
    key(Canvas.KEY_NUM2);
    key(Canvas.KEY_NUM6);
    key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
    reach(150);
    assertEquals(0, GameData.gameTotal);
    c.saveHighScores();
    assertArrayEquals(new int[] {1234, 1, 35, 0, 3}, storedScores());
  }

  @Test
  public void t09_settings() throws Exception {
    menu(3);
    reach(120);
    // Item 0 toggles sound and item 1 cycles difficulty. The last item, reached by wrapping with
    // KEY_NUM2, asks at 130. Right soft cancels it, while left soft empties the table.
    boolean sound = GameData.soundEnabled;
    key(Phone.LEFT_SOFT);
    assertEquals(!sound, GameData.soundEnabled);
    key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
    assertEquals("HARD", 1, GameData.difficulty);
    key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
    assertEquals("EASY", 0, GameData.difficulty);
    key(Canvas.KEY_NUM2);
    key(Phone.LEFT_SOFT);
    reach(130);
    key(Phone.RIGHT_SOFT);
    reach(120);
    key(Canvas.KEY_NUM2);
    key(Phone.LEFT_SOFT);
    reach(130);
    // Saving first puts a non-zero score in the store, so the clearing is visible.
    c.saveHighScores();
    assertTrue(storedScores()[0] > 0);
    key(Phone.LEFT_SOFT);
    reach(0);
    assertArrayEquals(new int[5], storedScores());
  }

  @Test
  public void t10_helpAndAbout() throws Exception {
    menu(4);
    reach(160);
    for (int i = 0; i < 20; i++) key(Canvas.KEY_NUM8);
    assertTrue("help scrolls", c.scrollOffset > 0);
    key(Phone.RIGHT_SOFT);
    reach(0);
    menu(5);
    reach(140);
    key(Phone.RIGHT_SOFT);
    reach(0);
  }

  @Test
  public void t11_cheatCodes() throws Exception {
    menu(0);
    boolean invincible = GameData.invincible, unlimited = GameData.unlimited;
    // 3, 9, 7, 1, 3 toggles invincible and 1, 3, 1, 3, 1 toggles unlimited. A 45-tick pause inside
    // a sequence keeps it from counting.
    for (int k : new int[] {3, 9, 7, 1, 3}) key(Canvas.KEY_NUM0 + k);
    assertEquals(!invincible, GameData.invincible);
    for (int k : new int[] {1, 3, 1, 3, 1}) key(Canvas.KEY_NUM0 + k);
    assertEquals(!unlimited, GameData.unlimited);
    for (int k : new int[] {1, 3, 1}) key(Canvas.KEY_NUM0 + k);
    ticks(45);
    for (int k : new int[] {3, 1}) key(Canvas.KEY_NUM0 + k);
    assertEquals("too slow", !unlimited, GameData.unlimited);
    GameData.invincible = invincible;
    GameData.unlimited = unlimited;
    // The second wait keeps leftover digits from joining the flight sequence below.
    ticks(45);

    fly(0);
    // In flight, 1, 7, 9, 3, 1 ends the mission as won. The keys are pressed without release.
    for (int k : new int[] {1, 7, 9, 3, 1}) Phone.press(Canvas.KEY_NUM0 + k);
    assertTrue("accomplished", Phone.waitFor(() -> c.state == 200 || c.state == 202));
  }

  static int tones;

  @Test
  public void t12_sound() throws Exception {
    // The subclass counts play calls instead of sounding, so tones records each hit or explosion
    // sound.
    GameData.hitSound = new Sound(GameData.toneData, Sound.FORMAT_TONE) {
      public void play(int loop) {
        tones++;
      }
    };
    GameData.soundEnabled = true;
    fly(0);
    finish(true);
    assertTrue("hits and explosions play the tone", tones > 0);

    GameData.soundEnabled = false;
    tones = 0;
    // The explosion is spawned between canvas events, so the count reflects only this spawn.
    Phone.serially(() -> BattleCanvas.explosions.spawn(64, 64, 1, true));
    assertEquals("no explosion tone with sound off", 0, tones);
  }

  @Test
  public void t13_exit() throws Exception {
    menu(6);
    reach(270);
    // Right soft on the exit question (270) cancels it and returns to the menu.
    key(Phone.RIGHT_SOFT);
    reach(0);
    GameData.gameTotal = 4321;
    // A total of 4321 goes through name entry before exiting, so the exit's save can be checked.
    state(149);
    key(Phone.LEFT_SOFT);
    menu(6);
    reach(270);
    // Left soft confirms the exit. The MIDlet is replaced, the loop stops running and the high
    // scores are on record.
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet));
    assertFalse(c.running);
    assertEquals("the scores are saved", 4321, storedScores()[0]);
  }
}
