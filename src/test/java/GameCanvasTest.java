/*
 * Drives the Startup MIDlet's canvas through the Phone harness, pressing keys and watching
 * screenState, Globals and PlayerPlane statics. boot() keeps the canvas and the phone's frame time
 * and then runs the loop at 1 ms a frame. ticks() counts frames on Globals.timer, and key(),
 * reach(), menu() and fly() build on it to wait until the canvas has acted. The tests run in name
 * order and share the canvas, the static game state and the record store, so each test starts from
 * whatever the one before it left.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import game.ExplosionManager;
import game.Globals;
import game.PlayerPlane;
import game.SoundPlayer;
import game.TileMap;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import phone.Phone;

/**
 * The jobs of the 176x220 version, each driven through Startup's canvas with the phone's keys, in
 * order: the first test answers the sound question and the last one exits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCanvasTest {
  static Startup midlet;
  static GameCanvas c;

  @BeforeClass
  public static void boot() throws Exception {
    midlet = (Startup) Phone.start("Startup", false);
    assertTrue(Phone.waitFor(() -> midlet.canvas != null));
    c = midlet.canvas;
    // Saves the phone's frame time before it is overwritten, so t00 can measure the real pace.
    phoneFrame = GameCanvas.frameTime;
    GameCanvas.frameTime = 1;
  }

  /** The frame time that the MIDlet keeps; the tests run the loop at 1 ms a frame. */
  static int phoneFrame;

  /**
   * Elapsed frames are taken modulo 10000, so a wrapped counter still counts forward: from 9998 to
   * 1 gives (1 - 9998 + 10000) % 10000 = 3.
   */
  static void ticks(int n) throws Exception {
    int t0 = Globals.timer;
    assertTrue(Phone.waitFor(() -> (Globals.timer - t0 + 10000) % 10000 >= n));
  }

  /**
   * Waits three frames after the release, so the canvas has handled the key before the caller
   * checks anything.
   */
  static void key(int code) throws Exception {
    Phone.press(code);
    Phone.release(code);
    ticks(3);
  }

  static void state(int state) throws Exception {
    // Sets the state between two of the canvas's events, not in the middle of an update or a
    // paint.
    Phone.serially(() -> c.screenState = state);
  }

  /** Waits for the state, and for the update or paint that set it to finish. */
  static void reach(int state) throws Exception {
    assertTrue("state " + state + " not reached, at " + c.screenState, Phone.waitFor(() -> c.screenState == state));
    ticks(2);
  }

  /**
   * Resets the menu to its first row with no game running, then moves down item rows and confirms;
   * t02 shows that the rows wrap from 0 to 6.
   */
  static void menu(int item) throws Exception {
    Phone.serially(() -> {
      c.screenState = 0;
      c.selection = 0;
      GameCanvas.gameInProgress = false;
    });
    for (int i = 0; i < item; i++) key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
  }

  /** New game from the menu, through briefing, plane and equipment, into the flight of mission. */
  static void fly(int mission) throws Exception {
    menu(1);
    reach(118);
    // The mission is set while the briefing is shown, before it is confirmed.
    GameCanvas.missionIndex = mission;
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
    // Gives up after 20 seconds; when firing, 5 is pressed again every two frames and never
    // released.
    long end = System.currentTimeMillis() + 20000;
    while (c.screenState < 0 && System.currentTimeMillis() < end) {
      if (fire) Phone.press(Canvas.KEY_NUM5);
      ticks(2);
    }
    ticks(2);
    return c.screenState;
  }

  /** The canvas painted into an image, between two of its events. */
  static Image snapshot() throws Exception {
    // The paint runs between two events with the timer set to 0, so it does not overlap an update.
    Image image = Image.createImage(176, 220);
    Phone.serially(() -> {
      Globals.timer = 0;
      c.paint(image.getGraphics());
    });
    return image;
  }

  static boolean shows(Image image, int x, int y, int w, int h, int rgb) {
    int[] pixels = new int[w * h];
    image.getRGB(pixels, 0, w, x, y, w, h);
    // Alpha is masked off before the comparison; the method returns on the first matching pixel
    // and returns false if none match.
    for (int p : pixels) if ((p & 0xFFFFFF) == rgb) return true;
    return false;
  }

  static int[] storedScores() throws Exception {
    byte[] b = RecordStore.openRecordStore("1944:Battle for Europe", false).getRecord(1);
    // Reads only the first entry: score, three initials and rank; for example, bytes 12 and 34
    // give 12 * 100 + 34 = 1234.
    return new int[] {b[0] * 100 + b[1], b[2], b[3], b[4], b[5]};
  }

  @Test
  public void t00_phonePace() throws Exception {
    // Restores the phone's frame time for two seconds; 30 to 42 frames in that time passes.
    GameCanvas.frameTime = phoneFrame;
    int t0 = Globals.timer;
    Thread.sleep(2000);
    int frames = (Globals.timer - t0 + 10000) % 10000;
    GameCanvas.frameTime = 1;
    assertTrue("20 frames a second, not " + frames / 2, frames >= 30 && frames <= 42);
  }

  @Test
  public void t01_start() throws Exception {
    // The canvas opens on state 165; the left soft key turns sound on and the right soft key turns
    // it off, and each goes on to 167.
    assertTrue(Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() == c));
    assertEquals(165, c.screenState);
    key(Phone.LEFT_SOFT);
    assertTrue(Globals.soundOn);
    reach(167);
    key(Canvas.KEY_NUM5);
    reach(0);

    state(165);
    key(Phone.RIGHT_SOFT);
    assertFalse(Globals.soundOn);
    reach(167);
  }

  @Test
  public void t02_mainMenu() throws Exception {
    menu(0);
    assertEquals(0, c.screenState);
    // From row 0, 2 wraps to the last row, 6, and 8 wraps back to 0.
    key(Canvas.KEY_NUM2);
    assertEquals(6, c.selection);
    key(Canvas.KEY_NUM8);
    assertEquals(0, c.selection);
    key(Phone.LEFT_SOFT);
    ticks(3);
    assertEquals("RESUME does nothing without a game", 0, c.screenState);
  }

  @Test
  public void t03_newGame() throws Exception {
    menu(1);
    reach(118);
    assertEquals(0, GameCanvas.missionIndex);
    // Twenty presses of 8 scroll the briefing, and one more press leaves the selection where it
    // was.
    for (int i = 0; i < 20; i++) key(Canvas.KEY_NUM8);
    assertTrue("the briefing scrolls", c.selection > 0);
    int clamped = c.selection;
    key(Canvas.KEY_NUM8);
    assertEquals("and stops at its end", clamped, c.selection);
    key(Phone.LEFT_SOFT);
    reach(119);
    key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
    reach(210);
    // On the equipment screen, pressing 2 from the first row wraps to row 3, which becomes the
    // stored equipment.
    key(Canvas.KEY_NUM2);
    assertEquals("four rows, wrapping", 3, c.selection);
    key(Phone.LEFT_SOFT);
    reach(-1);
    assertEquals(1, PlayerPlane.planeType);
    assertEquals(3, PlayerPlane.equipment);
    assertEquals(4, Globals.objectiveCount);
    int y = TileMap.scrollY;
    ticks(10);
    assertTrue("the mission flies", TileMap.scrollY > y);
  }

  @Test
  public void t04_flight() throws Exception {
    fly(0);
    int x = PlayerPlane.posX, fuel = PlayerPlane.fuel;
    // Holds 6 until the plane is at maxX, then holds 4 for ten frames.
    Phone.press(Canvas.KEY_NUM6);
    assertTrue(Phone.waitFor(() -> PlayerPlane.posX == PlayerPlane.maxX));
    Phone.release(Canvas.KEY_NUM6);
    assertTrue(PlayerPlane.posX > x);
    assertTrue("fuel burns", PlayerPlane.fuel < fuel);
    Phone.press(Canvas.KEY_NUM4);
    ticks(10);
    Phone.release(Canvas.KEY_NUM4);

    int bombs = PlayerPlane.bombs;
    // One 0 spends a bomb and empties the charge, so an immediate second 0 spends nothing.
    key(Canvas.KEY_NUM0);
    assertEquals("a bomb is spent", bombs - 1, PlayerPlane.bombs);
    assertTrue(PlayerPlane.charge < 100);
    key(Canvas.KEY_NUM0);
    assertEquals("and needs a full charge", bombs - 1, PlayerPlane.bombs);

    int[] icon = new int[1];
    // The first pixel of /upgrades.png is the life icon's colour; the 4x4 area at (100, 4) shows
    // it with the lives of a new game but not with 2.
    Image.createImage("/upgrades.png").getRGB(icon, 0, 1, 0, 0, 1, 1);
    assertTrue("a life icon each", shows(snapshot(), 100, 4, 4, 4, icon[0] & 0xFFFFFF));
    GameCanvas.lives = 2;
    assertFalse(shows(snapshot(), 100, 4, 4, 4, icon[0] & 0xFFFFFF));
    assertFalse(shows(snapshot(), 50, 2, 76, 12, 0xFF0000));
    // Red appears in the 76x12 strip only once the fuel is set to 5000.
    PlayerPlane.fuel = 5000;
    assertTrue("LOW FUEL", shows(snapshot(), 50, 2, 76, 12, 0xFF0000));

    fly(0);
    boolean exploded = false;
    while (c.screenState < 0) {
      Phone.press(Canvas.KEY_NUM5);
      // Scans every explosion slot each frame, so a type-1 explosion is caught even if it ends
      // before the flight does.
      for (int i = 0; i < ExplosionManager.maxExplosions; i++) exploded |= ExplosionManager.type[i] == 1;
      ticks(1);
    }
    assertTrue("enemies came due", Globals.enemiesSpawned > 0);
    assertTrue("hits destroy them", Globals.objectiveKills > 0 && Globals.kills > 0 && exploded);
  }

  /**
   * Type-1 explosions counted by the ExplosionManager subclass that t05 installs.
   */
  static int kills;

  @Test
  public void t05_missionWon() throws Exception {
    // The subclass counts type-1 spawns before passing them on, and is installed between two
    // events; the count must match Globals.kills.
    Phone.serially(() -> GameCanvas.explosions = new ExplosionManager() {
      public void spawn(int x, int y, int type, boolean sound) {
        if (type == 1) kills++;
        super.spawn(x, y, type, sound);
      }
    });
    fly(0);
    assertNotEquals(201, finish(true));
    assertTrue(Globals.objectiveKills >= Globals.objectiveCount);
    reach(202);
    assertTrue("Mission: the hits' points", Globals.missionPoints > 0);
    assertEquals("Enemies counts the kills", kills, Globals.kills);
    int total = Globals.gameTotal;
    assertTrue(Globals.rankPoints > 0);
    key(Phone.LEFT_SOFT);
    reach(118);
    // A won mission goes on to the next mission's briefing; mission 7 is then set directly, and
    // after it is won 202 leads through 666 to the initials screen at 149.
    assertEquals(1, GameCanvas.missionIndex);

    GameCanvas.missionIndex = 7;
    key(Phone.LEFT_SOFT);
    reach(119);
    key(Phone.LEFT_SOFT);
    reach(210);
    key(Phone.LEFT_SOFT);
    reach(-1);
    assertEquals("the game total flies on", total, Globals.gameTotal);
    assertNotEquals(201, finish(true));
    reach(202);
    key(Phone.LEFT_SOFT);
    reach(666);
    reach(149);
  }

  @Test
  public void t06_missionLost() throws Exception {
    fly(0);
    assertEquals(3, GameCanvas.lives);
    // Each failure, whether a missed objective, empty fuel or zero armor, costs a life, and the
    // right soft key followed by two left soft keys restarts the flight.
    assertEquals("objective missed", 201, finish(false));
    assertEquals(2, GameCanvas.lives);
    key(Phone.RIGHT_SOFT);
    reach(119);
    key(Phone.LEFT_SOFT);
    key(Phone.LEFT_SOFT);
    reach(-1);
    PlayerPlane.fuel = 1;
    assertEquals("empty tank", 201, finish(false));
    assertEquals(1, GameCanvas.lives);
    key(Phone.RIGHT_SOFT);
    reach(119);
    key(Phone.LEFT_SOFT);
    key(Phone.LEFT_SOFT);
    reach(-1);
    PlayerPlane.armor = 0;
    assertEquals("crash", 201, finish(false));
    assertEquals(0, GameCanvas.lives);
    ticks(3);
    assertFalse("GAME OVER", GameCanvas.gameInProgress);
    // With the total at 0, no high-score entry is due, so the right soft key goes straight to
    // state 0.
    Globals.gameTotal = 0;
    key(Phone.RIGHT_SOFT);
    reach(0);
  }

  @Test
  public void t07_pauseAndResume() throws Exception {
    fly(0);
    // The right soft key in flight and hideNotify both go to state 0 with the game kept, and the
    // left soft key returns to the flight.
    key(Phone.RIGHT_SOFT);
    reach(0);
    assertTrue(GameCanvas.gameInProgress);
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

    // Zeroes the initials and the cursor before the three keys; the confirmed entry resets the
    // total to 0 and stores 6 rank points as 3.
    Globals.gameTotal = 1234;
    Globals.rankPoints = 6;
    GameCanvas.initials[0] = GameCanvas.initials[1] = GameCanvas.initials[2] = 0;
    GameCanvas.initialIndex = 0;
    state(149);
    key(Canvas.KEY_NUM2);
    key(Canvas.KEY_NUM6);
    key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
    reach(150);
    assertEquals(0, Globals.gameTotal);
    c.saveHighScores();
    assertArrayEquals(new int[] {1234, 1, 35, 0, 3}, storedScores());
  }

  @Test
  public void t09_settings() throws Exception {
    menu(3);
    reach(120);
    boolean sound = Globals.soundOn;
    // The settings rows toggle sound and switch between HARD and EASY; on state 130, the right
    // soft key goes back to 120 and the left soft key empties the stored table.
    key(Phone.LEFT_SOFT);
    assertEquals(!sound, Globals.soundOn);
    key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
    assertEquals("HARD", 1, Globals.difficulty);
    key(Canvas.KEY_NUM8);
    key(Phone.LEFT_SOFT);
    assertEquals("EASY", 0, Globals.difficulty);
    key(Canvas.KEY_NUM2);
    key(Phone.LEFT_SOFT);
    reach(130);
    key(Phone.RIGHT_SOFT);
    reach(120);
    key(Canvas.KEY_NUM2);
    key(Phone.LEFT_SOFT);
    reach(130);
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
    assertTrue("help scrolls", c.selection > 0);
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
    boolean invincible = Globals.invincible, unlimited = Globals.unlimited;
    // Each digit is pressed as its own key; the 3 and 1 after a 45-frame pause leave unlimited as
    // it was, and the flags are restored afterwards, with a second pause so that later keys start
    // a new sequence.
    for (int k : new int[] {3, 9, 7, 1, 3}) key(Canvas.KEY_NUM0 + k);
    assertEquals(!invincible, Globals.invincible);
    for (int k : new int[] {1, 3, 1, 3, 1}) key(Canvas.KEY_NUM0 + k);
    assertEquals(!unlimited, Globals.unlimited);
    for (int k : new int[] {1, 3, 1}) key(Canvas.KEY_NUM0 + k);
    ticks(45);
    for (int k : new int[] {3, 1}) key(Canvas.KEY_NUM0 + k);
    assertEquals("too slow", !unlimited, Globals.unlimited);
    Globals.invincible = invincible;
    Globals.unlimited = unlimited;
    ticks(45);

    fly(0);
    // Pressed and not released in flight, this sequence ends the mission won.
    for (int k : new int[] {1, 7, 9, 3, 1}) Phone.press(Canvas.KEY_NUM0 + k);
    assertTrue("accomplished", Phone.waitFor(() -> c.screenState == 200 || c.screenState == 202));
  }

  /**
   * start() calls counted per proxy player.
   */
  static int[] starts = new int[2];

  static Player player(int n) {
    return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
        (proxy, method, args) -> {
          if (method.getName().equals("start")) starts[n]++;
          // Methods that return long get 0L, because a null cannot be unboxed to a primitive long;
          // every other call returns null.
          return method.getReturnType() == long.class ? (Object) 0L : null;
        });
  }

  @Test
  public void t12_sound() throws Exception {
    SoundPlayer.menuPlayer = player(0);
    SoundPlayer.explosionPlayer = player(1);
    state(165);
    key(Phone.LEFT_SOFT);
    reach(167);
    // Answering the sound question with the left soft key turns sound on, and the theme's player
    // is started once after state 167; with sound off, explosions start no sound at all.
    assertTrue("the theme plays after the logo", Phone.waitFor(() -> starts[0] == 1));
    fly(0);
    finish(true);
    assertTrue("explosions play their sound", starts[1] > 0);

    Globals.soundOn = false;
    starts[1] = 0;
    fly(0);
    finish(true);
    assertEquals(0, starts[1]);
  }

  @Test
  public void t13_exit() throws Exception {
    menu(6);
    reach(270);
    key(Phone.RIGHT_SOFT);
    reach(0);
    // An entry of 4321 is confirmed, then exit is confirmed; the value is read back from the
    // record store after the MIDlet is gone.
    Globals.gameTotal = 4321;
    state(149);
    key(Phone.LEFT_SOFT);
    menu(6);
    reach(270);
    Phone.press(Phone.LEFT_SOFT);
    assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet));
    assertFalse(c.running);
    assertEquals("the scores are saved", 4321, storedScores()[0]);
  }
}
