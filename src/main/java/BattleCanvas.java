/*
 * Runs a full-screen game as a state machine in the state field. A thread calls update, which
 * repaints, every frameTime milliseconds. Key handlers change state, selection and the player's
 * controls, and paint draws the current screen and also advances the states that need no key.
 * Negative states are flight, states below 100 are menus built from stateTable rows, and higher
 * ones are single screens. A game passes splash, main menu, briefing, plane and equipment choice,
 * loading and flight, then results or failure for each mission, ending in credits and high score
 * entry. Scores, lives and rank live in static fields and GameData, and high scores persist in a
 * record store.
 */
import app.level.EnemyManager;
import app.level.ExplosionPool;
import app.level.GameData;
import app.level.GameScene;
import app.level.TileBackground;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that the constructor can start the game loop thread on this canvas
 * itself.
 */
public class BattleCanvas extends FullCanvas implements Runnable {
  /**
   * Three plane pictures for the plane selection screen; drawPlaneMenu shows each one through its
   * own clip window.
   */
  Image planeImages[] = new Image[3];
  Image menuStar;
  Image upgradeIcons;
  Image splashImage;
  Image logoImage;
  /**
   * Back buffer, created only when the device does not double-buffer; paint then draws into it and
   * copies it to the screen at the end.
   */
  Graphics offGraphics;
  Image offscreen;
  WarGame midlet;
  boolean running;
  /**
   * Negative values are flight: -1 flying, -2 failure pending, -3 success pending. Values below
   * 100 index rows of stateTable and are drawn as menus; other values pick a screen in paint,
   * handleSelect and handleBack.
   */
  public int state;
  /**
   * First briefing or help line shown. The up and down keys keep it within 0..scrollMax, and
   * Select and Back reset it to 0 before acting.
   */
  int scrollOffset;
  /**
   * Number of lines beyond the eight visible ones; paint recomputes it from the text on every
   * frame of a scrolling screen.
   */
  int scrollMax;
  /**
   * Cursor of the current screen. The key handlers wrap it for menu states, while screens at 100
   * and above wrap it in paint instead. handleSelect and handleBack leave it at 0.
   */
  public int selection;
  int initialized;
  int spareInt;
  int spareInt2;
  /**
   * Target of Back from the help screen (160). paint's menu branch sets it to 0, so help opened
   * from the main menu returns there.
   */
  public int returnState;
  /**
   * Set while paint runs; a paint call that arrives in the meantime returns without drawing.
   */
  static boolean painting = false;
  static ExplosionPool explosions;
  static EnemyManager enemies;
  static GameScene player;
  static TileBackground background;
  /**
   * Length of missionNames, missionBriefs and missionUnlocked; the results step ends the game once
   * missionIndex reaches it.
   */
  static byte missionCount = 8;
  static byte padByte = 0;
  static boolean showIntro = true;
  /**
   * Set by the accomplished overlay, by a failure with lives left and by the move to the next
   * briefing; startMission clears it.
   */
  static boolean betweenMissions;
  static boolean missionStarted = false;
  static boolean missionFailed = false;
  static boolean gameInProgress = false;
  /**
   * Holds the last five number keys among 1, 3, 7 and 9. cheatIndex counts them, and cheatTimer,
   * reloaded to 40 by each such key, lets update clear the count after 40 updates without one.
   */
  static int[] cheatKeys = new int[5];
  static int cheatIndex = 0;
  static int cheatTimer = 40;
  /**
   * One byte per mission, handed by paint state 112 to startMission as the background variant.
   */
  static byte missionUnlocked[] = new byte[missionCount];
  static String missionNames[] = {"TARGET PRACTICE", "SITTING DUCKS", "THE ANZIO LANDING", "V1", "THE BIG GUN", "THE NORTH SEA", "BATTLE OF BRITAIN", "D-DAY: NORMANDY"};
  /**
   * Four choices per plane, read at choice + planeType * 4; plane type 2 with choice 1 gives index
   * 9.
   */
  static String equipmentNames[] = {"1x 500 lbs. bomb", "2x 250 lbs. bombs", "Extra Fuel Tank", "Nothing", "1x 500 lbs. bomb", "2x 500 lbs. bombs", "Extra Fuel Tank", "Nothing", "5x 500 lbs. bombs", "6x 500 lbs. bombs", "7x 500 lbs. bombs", "Nothing"};
  /**
   * Indexed by rankPoints / 2, so 14 names cover rank points 0 to 27.
   */
  static String rankNames[] = {"AC2", "AC1", "Corporal", "Sergeant", "Warrant Officer", "Flying Officer", "Flight Leutenant", "Squadron Leader", "Wing Commander", "Group Captain", "Commodore", "Vice Marshal", "Marshal", "Air Marshal"};
  /**
   * 36 characters; each initials entry is an index 0..35 into this table.
   */
  static char letters[] = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
  /**
   * Which of the three initials the left and right keys edit on name entry, 0..2 with wraparound.
   */
  static int nameCursor = 0;
  static int initials[] = {0, 0, 0};
  static int lives = 0;
  /**
   * Layout assumes a 128 by 128 screen; several draw calls also use the literal 128.
   */
  static int screenWidth = 128;
  static int centerX = 64;
  static int screenHeight = 128;
  static int centerY = 64;
  static String labels[] = {"HIGHSCORES", "ABOUT", "RESET HIGHSCORES", "SETTINGS", "BRIEFING", "SELECT PLANE", "SELECT MISSION", "QUIT GAME", "NEW GAME", "Select", "Back", "MISSION", "ACCOMPLISHED", "EQUIPMENT", "Continue", "Start", "HELP", "Enable sounds ?", "FORFEIT", "FAILED", "Try Again", "Forfeit", "RESULTS"};
  static int frameCounter = 0;
  // target time of a frame in ms: 20 frames a second, the pace that the frame counts assume
  static int frameTime = 50;
  static String menuLabels[] = {"NEW GAME", "SETTINGS", "HIGHSCORES", "ABOUT", "EXIT", "CONTINUE", "QUICK ACTION", "RESUME GAME", "SOUND", "RESET HIGHSCORES", "NO", "YES", "HELP", "DIFFICULTY"};
  static String difficultyNames[] = {"EASY", "HARD"};
  static String missionBriefs[] = new String[missionCount];
  // menu rows: [0] entry count, [1..count] label indices, then the target state of each entry
  static short stateTable[][] = new short[10][20];
  /**
   * Frame counter shared by the timed states: 250 for the splash, 50 or 8 before the end of a
   * mission resolves, 30 for the accomplished overlay and 120 for the credits. Each of those
   * states counts it down itself.
   */
  static int countdown;
  /**
   * Mission being played, 0 to missionCount - 1. Select on the results screen advances it, and a
   * retry keeps it.
   */
  static int missionIndex;
  static int mapLength;
  static int spareStatic;
  static int spareStatic2;
  // 6 bytes per entry: score / 100, score % 100, three initials, rank
  private static byte highScores[];
  static Font smallFont;
  static Font largeFont;
  static int smallFontHeight, largeFontHeight;

  static {
    // Built once per class load and kept in static fields, so the game objects and fonts are
    // shared with static helpers such as drawLoading and startMission.
    enemies = new EnemyManager();
    player = new GameScene();
    explosions = new ExplosionPool();
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    smallFontHeight = smallFont.getHeight();
    largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    largeFontHeight = largeFont.getHeight();
  }

  /**
   * Fills the briefing texts and menu tables, loads the images and high scores, and starts the
   * loop thread last, once every field it reads is set.
   */
  public BattleCanvas() {
    state = 166;
    returnState = 0;
    selection = 0;
    initialized = 1;
    GameData.hitSound = new Sound(GameData.toneData, Sound.FORMAT_TONE);
    GameData.hitSound.setGain(128);
    // Briefing lines are separated by '*'. Each briefing starts with a character other than '*'
    // and ends with one, as getLine and countLines need.
    missionBriefs[0] = " * Welcome to Hawk * Squadron cadet! * Your mission: * Be operative in every * battlefield operations * where you are needed. * You will have access * to three top planes. *  * Mission Time 2:30 *  * Objectives: * Warm up and know * your weapons. * Destroy at least four * tank decoys. *";
    missionBriefs[1] = " * French Resistance * needs us to create a * diversion. Raid * German lines and our * allies will wreak havoc. *  * Mission Time 2:46 *  * Objectives: * Bomb the ammunition * depot. *";
    missionBriefs[2] = " * The Allies are * attempting to establish * a beachhead near the * town of Anzio, * on the Italian  coast. *  * Mission Time 4:46 *  * Objectives: * Force Axis troops to * retreat and liberate * Anzio. *";
    missionBriefs[3] = " * Germans are * harassing England * with V1 rockets. We * located their launch * base deep into the * enemy territory. Take * care. It is heavily * guarded. *  * Mission Time 3:55 *  * Objectives: * Destroy at least ten V1 * launchers. *";
    missionBriefs[4] = " * Germans are hiding * a secret weapon in * Austria. Our spies * have reported a big * thing on rail road. * Prevent it being used * in this war. *  * Mission Time 3:23 *  * Objectives: * Find out what Germans * are developing and * take measures * accordingly. *";
    missionBriefs[5] = " * The German fleet is * heading towards * Britain across the North * Sea. *  * Mission Time 3:24 *  * Objectives: * Destroy as much of * the German fleet as * you can before they * reach Britain. *";
    missionBriefs[6] = " * Axis forces are going * to take control over * London harbour and * win the war in Europe. * Take off and hold * them at bay until they * retreat. * * Mission Time 3:15 * * Objectives: * Force Axis troops to * retreat and save * Great Britain. *";
    missionBriefs[7] = " * We are making history * here, officers. The win * is one step away. It is * not about us. It is not * about heroism. It is * about the future. *  * Mission Time 3:10 *  * Objectives: * Help Allied forces to win * World War II. Destroy * Normandy coast * command center. *";
    //main menu
    stateTable[0][0] = 7;
    // Labels in menuLabels: RESUME GAME, NEW GAME, HIGHSCORES, SETTINGS, HELP, ABOUT, EXIT.
    stateTable[0][1] = 7;
    stateTable[0][2] = 0;
    stateTable[0][3] = 2;
    stateTable[0][4] = 1;
    stateTable[0][5] = 12;
    stateTable[0][6] = 3;
    stateTable[0][7] = 4;
    // Targets from index 8, in the same order: 800 resume, 117 new game, 150 scores, 120 settings,
    // 160 help, 140 about, 270 exit check.
    stateTable[0][8] = 800;
    stateTable[0][9] = 117;
    stateTable[0][10] = 150;
    stateTable[0][11] = 120;
    stateTable[0][12] = 160;
    stateTable[0][13] = 140;
    stateTable[0][14] = 270;

    // Row 5 has two entries, NO and YES, leading to the main menu and to 101, where Select stops
    // the loop.
    stateTable[5][0] = 2;
    stateTable[5][1] = 10;
    stateTable[5][2] = 11;
    stateTable[5][3] = 0;
    stateTable[5][4] = 101;

    missionUnlocked[0] = 1;
    missionUnlocked[1] = 1;
    missionUnlocked[2] = 0;
    missionUnlocked[3] = 1;
    missionUnlocked[4] = 1;
    missionUnlocked[5] = 0;
    missionUnlocked[6] = 0;
    missionUnlocked[7] = 1;

    loadImages();
    loadHighScores();
    //set state to splash
    state = 166;
    countdown = 250;
    lives = 3;
    running = true;
    new Thread(this).start();

  }

  /**
   * Decides whether the finished game's total earns a place among the 10 stored scores. On false
   * it also ends the game state and resets the name cursor, because its callers then go to the
   * menu.
   */
  boolean qualifiesForHighScore() {
    // Folds the pending mission score into the total before comparing. After a completed mission
    // the results step already added it, and select in 202 zeroed GameData.missionScore, so it is not
    // counted twice.
    GameData.gameTotal += GameData.missionScore;
    int i;
    for (i = 0; i < 10; i++) {
      // A score is rebuilt as first byte * 100 + second byte; a tie with an entry does not
      // qualify.
      if (GameData.gameTotal > (highScores[i*6]) * 100 + highScores[i*6+1]) {
        return true;
      }
    }
    gameInProgress = false;
    nameCursor = 0;
    return false;
  }

  /**
   * Acts on Select (code -6, and key 5 or FIRE outside flight) for the current screen, moving
   * along the game flow or changing a setting. It always ends with selection 0 and does nothing
   * for states it does not list.
   */
  void handleSelect() {
    switch (state) {
      case 0:
        // Entry 0 (RESUME GAME) acts only while a game is in progress. With betweenMissions set it
        // reopens the briefing; otherwise it returns to the running mission (-1).
        if (gameInProgress) {
          if (selection != 0) {
            if (selection == 1) {
              // NEW GAME during a game abandons it, so state 117 starts again from mission 0.
              gameInProgress = false;
              betweenMissions = false;
            }
            // Targets start after the count: selection 6 (EXIT) with count 7 reads
            // stateTable[0][14], which is 270.
            state = stateTable[state][stateTable[state][0] + selection + 1];
          } else if (betweenMissions) {
            state = 118;
          } else {
            state = -1;
          }
        } else if (selection != 0) {
          state = stateTable[state][stateTable[state][0] + selection + 1];
        }
        selection = 0;
        break;
      // Clearing running ends the loop in run, which then calls destroyApp and notifyDestroyed on
      // the midlet.
      case 101:
        running = false;
        break;
      case 118:
        state = 119;
        break;
      case 119:
        // Plane index 0..2, kept in range by paint's wraparound in state 119.
        player.planeType = (byte) selection;
        state = 210;
        selection = 0;
        break;
      case 120:
        {
          if (selection == 0)
          {
            // The break leaves the settings screen up; the final reset still moves the cursor back
            // to the first entry.
            GameData.soundEnabled = !GameData.soundEnabled;
            break;
          }
          if (selection == 1)
          {
            // Toggles between 0 (EASY) and 1 (HARD). The mission bonus is 50 + 50 *
            // difficulty; the third entry asks for confirmation before wiping scores.
            if (GameData.difficulty == 0)
              GameData.difficulty = 1;
            else
              GameData.difficulty = 0;
            break;
          } else
            state = 130;
          selection = 0;
          break;
        }
      case 130:
        // Zeroes all 100 bytes of the record, covering the scores, initials and ranks of every
        // entry, before writing it back.
        for (int i = 0; i < 100; i ++) highScores[i] = 0;
        saveHighScores();
        state = 0;
        selection = 0;
        break;
      case 149:
        {
          // place is the first entry, from the top, that the total beats; inserting there keeps
          // the table in descending order.
          int place = -1;
          for (int i = 0; i < 10; i++) {
            if (GameData.gameTotal > (highScores[i*6]) * 100 + highScores[i*6+1]) {
              place = i;
              break;
            }
          }
          if (place >= 0) {
            // Moves entries place..8 down one slot, so entry 9 drops out.
            for (int i = 9; i > place; i--) {
              highScores[i*6] = highScores[(i - 1) * 6];
              highScores[i*6+1] = highScores[(i - 1) * 6+1];
              highScores[i*6+2] = highScores[(i - 1) * 6+2];
              highScores[i*6+3] = highScores[(i - 1) * 6+3];
              highScores[i*6+4] = highScores[(i - 1) * 6+4];
              highScores[i*6+5] = highScores[(i - 1) * 6+5];
            }
            // A total of 1234 stores 12 and 34. The pair holds totals up to 12799, since a Java
            // byte stops at 127.
            highScores[place*6] = (byte)(GameData.gameTotal / 100);
            highScores[place*6+1] = (byte)(GameData.gameTotal % 100);
            highScores[place*6+2] = (byte)(initials[0]);
            highScores[place*6+3] = (byte)(initials[1]);
            highScores[place*6+4] = (byte)(initials[2]);
            // Rank is rankPoints / 2. update caps rankPoints at 26, which keeps this within 0..13,
            // the indices of rankNames.
            highScores[place*6+5] = (byte)(GameData.rankPoints / 2);
          }
          // Clears the game and its totals before showing the table, so the next NEW GAME starts
          // from zero.
          gameInProgress = false;
          GameData.gameTotal = 0;
          GameData.rankPoints = 0;
          state = 150;
          break;
        }
      case 150:
        state = 0;
        selection = 0;
        break;
      // Select turns sound on and Back turns it off; either one restarts the splash countdown.
      case 165:
        state = 166;
        countdown = 250;
        GameData.soundEnabled = true;
        break;
      // Select skips the remaining overlay frames and opens the results at once.
      case 200:
        state = 202;
        break;
      // Select on the results moves to the next mission's briefing, or after the last mission to
      // the credits of state 666.
      case 202:
        betweenMissions = true;
        GameData.missionScore = 0;
        missionIndex++;
        if (missionIndex < missionCount) {
          showIntro = true;
          state = 118;
          betweenMissions = true;
        } else {
          state = 666;
          countdown = 120;
        }
        break;
      // Equipment row 0..3. State 111 then draws the loading screen, and the next frame starts the
      // mission.
      case 210:
        player.equipment = selection;
        state = 111;
        break;
      // Confirmed exit: saves the table and stops the loop.
      case 270:
        saveHighScores();
        running = false;
        break;
      case 300:
        switch (selection) {
          case 0:
            state = -1;
            break;
          case 1:
            returnState = 2;
            state = 310;
            selection = 0;
            break;
          case 2:
            selection = 0;
            returnState = 300;
            state = 160;
            break;
          case 4:
            returnState = 1;
            state = 310;
            selection = 0;
            break;
          default:
            break;
        }
        break;
      case 310:
        saveHighScores();
        running = false;
        break;
      default:
        break;
    }
    selection = 0;
  }

  /**
   * Acts on Back (code -7 outside flight), mostly by returning to the previous screen; states it
   * does not list ignore it. It ends with selection 0.
   */
  void handleBack() {
    switch (state) {
      case 1:
      case 5:
      case 120:
      case 140:
        state = 0;
        selection = 0;
        break;
      case 118:
        state = 0;
        selection = 0;
        break;
      case 119:
        state = 118;
        selection = 0;
        break;
      case 130:
        state = 120;
        selection = 0;
        break;
      case 160:
        // Returns to wherever help was opened from.
        state = returnState;
        selection = 0;
        break;
      case 165:
        state = 166;
        countdown = 250;
        GameData.soundEnabled = false;
        break;
      // The failure screen's right label reads Try Again or Continue, and Back acts on it. With
      // lives left it retries the same mission from plane selection; otherwise it goes to name
      // entry if the total qualifies, or else to the main menu.
      case 201:
        {
          state = 0;
          selection = 0;
          if (lives > 0) {
            state = 119;
            selection = 0;
            break;
          }
          // qualifiesForHighScore adds the pending mission score to the total before it compares.
          if (qualifiesForHighScore()) {
            state = 149;
            break;
          }
          state = 0;
          selection = 0;
          gameInProgress = false;
          GameData.rankPoints = 0;
          break;
        }
      case 210:
        state = 119;
        selection = 0;
        break;
      case 270:
        state = 0;
        selection = 0;
        break;
      default:
        break;
    }
    selection = 0;
  }

  /**
   * Loads the pictures from the root of the application's resources. An exception is swallowed and
   * stops at the failing image, leaving that image and every one after it, the back buffer
   * included, unset.
   */
  public void loadImages() {
    try {
      menuStar = Image.createImage("/menu_star.png");
      upgradeIcons = Image.createImage("/upgrades.png");
      splashImage = Image.createImage("/splash.png");
      logoImage = Image.createImage("/sigla.png");
      GameData.shadowImage = Image.createImage("/roundshadow.png");
      planeImages[0] = Image.createImage("/plane1.png");
      planeImages[1] = Image.createImage("/plane2.png");
      planeImages[2] = Image.createImage("/plane3.png");
      // A back buffer is made only where it is needed, sized to the canvas.
      if (!isDoubleBuffered()) {
        offscreen = Image.createImage(getWidth(), getHeight());
        offGraphics = offscreen.getGraphics();
      }
    } catch (Exception e) {
    }
  }

  public void clearScreen(Graphics graph) {
    graph.setColor(0);
    graph.fillRect(0, 0, 128, 128);
  }

  /**
   * Static, so it relies only on the shared fonts and screen fields. The box spans two large-font
   * lines plus 8 pixels and is centred on centerY.
   */
  public static void drawLoading(int progress, Graphics grafix) {

    grafix.setColor(0);
    grafix.fillRect(0, centerY - largeFontHeight - 8, screenWidth, (2 * largeFontHeight) + 8);

    grafix.setColor(0xffaa00);
    grafix.drawRect(0, centerY - largeFontHeight - 8, screenWidth - 1, (2 * largeFontHeight) + 8);
    drawText("LOADING", 64, centerY - largeFontHeight - 3, grafix, 0xffffff, largeFont, Graphics.TOP | Graphics.HCENTER);
    drawText("please wait", 64, centerY - 2, grafix, 0xffffff, largeFont, Graphics.TOP | Graphics.HCENTER);

  }

  /**
   * Draws three 32-pixel rows: a red bar behind row selection2, black framed boxes for the icons,
   * and the plane names. Each plane image is drawn through a clip window that shows only part of
   * it.
   */
  public void drawPlaneMenu(Graphics graph, int selection2) {
    graph.setColor(0xaa0000);
    graph.fillRect(9, 18 + selection2 * 32, 118, 31);
    drawText("Spitfire", 47, 25, graph, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
    drawText("Mustang P51", 47, 25 + 30, graph, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
    drawText("Flying Fortress", 47, 25 + 63, graph, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);

    for (int spareCounter2 = 0; spareCounter2 < 3; spareCounter2++) {
      graph.setColor(0);

      graph.fillRect(10, 19 + spareCounter2 * 32, 28, 28);
      graph.setColor(0xffaa00);
      graph.drawRect(10, 19 + spareCounter2 * 32, 28, 28);
    }
    graph.setClip(16, 25, 16, 16);
    graph.drawImage(planeImages[0], -16, 25, 0);
    graph.setClip(15, 57, 17, 17);
    graph.drawImage(planeImages[1], -15 - 4, 57, 0);
    graph.setClip(12, 79, 28, 28);
    graph.drawImage(planeImages[2], 12, 85, 0);
    // Restores the full clip for whatever draws next.
    graph.setClip(0, 0, 128, 128);
  }

  /**
   * Sets the font and color on every call, so callers need not restore either one.
   */
  public static void drawText(String text, int x, int y, Graphics graphics, int color, Font font, int align) {
    graphics.setFont(font);
    graphics.setColor(color);
    graphics.drawString(text, x, y, align);
  }

  // draws eight '*'-separated lines starting at the scroll offset, plus a scroll bar
  public void drawScrollText(String text, int x, int y, Graphics graphics, Font font, int color, int scroll) {
    int linesDisplayed, scrollSizeY;
    graphics.setClip(0, 0, 128, 128);
    graphics.setColor(color);

    // Lines come from the scrollOffset field, not from the scroll argument; callers pass the same
    // value for both.
    for (linesDisplayed = 0; linesDisplayed < 8; linesDisplayed++)
      graphics.drawString(getLine(text, linesDisplayed + scrollOffset), x, y + linesDisplayed * 10, 0);

    int scrollSize = 80;
    graphics.drawLine(125, y - 1, 127, y - 1);
    graphics.drawLine(126, y, 126, y + scrollSize);
    graphics.drawLine(125, y + scrollSize + 1, 127, y + scrollSize + 1);

    // The thumb is 80 / scrollMax pixels high, and its top moves over the rest of the bar. With
    // scrollMax 8 the thumb is 10 pixels, and scroll 4 puts it at y + 4 * 70 / 8 = y + 35.
    scrollSizeY = scrollSize / scrollMax;
    graphics.drawRect(125, y + (scroll * (scrollSize - scrollSizeY)) / scrollMax, 2, scrollSizeY);
  }

  public String getLine(String text, int line) {
    int linesSkipped = 0, lastStar;
    for (lastStar = text.indexOf('*'); linesSkipped < line; linesSkipped++)
      lastStar = text.indexOf('*', lastStar + 1);
    return text.substring(lastStar + 1, text.indexOf('*', lastStar + 1));
  }

  /**
   * Leaving the screen during flight drops to the main menu. gameInProgress and betweenMissions are
   * kept, so RESUME GAME can continue.
   */
  protected void hideNotify()
  {
    if (state < 0) state = 0;

  }

  /**
   * Maps each key by state. In flight the keys steer, climb, fire and drop; on name entry (149)
   * they edit the initials; elsewhere up and down move selection and scrollOffset together. Number
   * keys and game actions lead to the same effects. Keys 1, 3, 7 and 9 also feed the cheat buffer,
   * which is checked at the end.
   */
  protected void keyPressed(int keyCode) {
    switch (keyCode) {
      // In flight, Back pauses: state 299 shows PAUSE while paint counts selection down from 6 to
      // 0, then drops to the main menu. gameInProgress stays set, so RESUME GAME returns to the
      // flight.
      case -7:
        if (state < 0) {
          state = 299;
          selection = 6;

        } else {
          scrollOffset = 0;
          handleBack();
        }
        break;

      case -6:
        scrollOffset = 0;
        handleSelect();
        break;

      // The help text lists key 0 as dropping a bomb.
      case KEY_NUM0:
        player.checkSpecialReady();
        break;
      case KEY_NUM1:
        // Records the digit for the cheat check below and restarts the 40-update window.
        cheatKeys[cheatIndex] = 1;
        cheatIndex++;
        cheatTimer = 40;
        break;
      case KEY_NUM2:
        if (state == 100) {
          frameCounter -= 3;
          if (frameCounter < 0) {
            frameCounter = 0;
          }
        } else if (state == 149) {
          // Cycles the letter under the cursor through 0..35, wrapping at both ends.
          initials[nameCursor]++;
          if (initials[nameCursor] > 35) {
            initials[nameCursor] = 0;
          }
        } else if (state < 0) {
          player.climb = 1;
        } else {
          // Selection and scroll move together; each screen uses the one it needs.
          selection--;
          if (scrollOffset > 0) {
            scrollOffset--;
          } else {
            scrollOffset = 0;
          }
          // Menu wraparound: from entry 0, up goes to the last entry, which is 6 on the main menu.
          if ((state < 100) && (selection < 0)) {
            selection = stateTable[state][0] - 1;
          }
        }
        break;
      case KEY_NUM3:
        cheatKeys[cheatIndex] = 3;
        cheatIndex++;
        cheatTimer = 40;
        break;
      case KEY_NUM4:
        if (state == 149) {
          nameCursor--;

          if (nameCursor < 0) {
            nameCursor = 2;
          }
        } else if (state < 0) {
          player.steer = -1;
        }
        break;
      case KEY_NUM5:
        // A select on the splash leaves it for the main menu and drops the references to both
        // splash images before collecting garbage.
        if (state == 167)
        {
          state = 0;
          logoImage = null;
          splashImage = null;
          System.gc();
          return;
        }

        scrollOffset = 0;

        if (state < 0) {
          // The help text lists 5 and the joystick as fire.
          player.tickCooldown();
        } else {
          handleSelect();
        }
        break;
      case KEY_NUM6:
        if (state == 149) {
          nameCursor++;

          if (nameCursor > 2) {
            nameCursor = 0;
          }
        } else if (state < 0) {
          player.steer = 1;
        }
        break;
      case KEY_NUM7:
        cheatKeys[cheatIndex] = 7;
        cheatIndex++;
        cheatTimer = 40;
        break;
      case KEY_NUM8:
        if (state < 0) {
          player.climb = -1;
        } else if (state == 149) {
          initials[nameCursor]--;
          if (initials[nameCursor] < 0) {
            initials[nameCursor] = 35;
          }
        } else {
          selection++;
          if (scrollOffset < scrollMax) {
            scrollOffset++;
          } else {
            scrollOffset = scrollMax;
          }
          // Down past the last menu entry wraps to entry 0.
          if ((state < 100) && (selection >= stateTable[state][0])) {
            selection = 0;
          }
        }
        break;
      case KEY_NUM9:
        cheatKeys[cheatIndex] = 9;
        cheatIndex++;
        cheatTimer = 40;
        break;
      default:
        // Other keys are mapped by game action, with the same effects as 2, 4, 6, 8 and 5.
        switch (getGameAction(keyCode)) {
          case UP:
            if (state == 100) {
              frameCounter -= 3;
              if (frameCounter < 0) {
                frameCounter = 0;
              }
            } else if (state == 149) {
              initials[nameCursor]++;
              if (initials[nameCursor] > 35) {
                initials[nameCursor] = 0;
              }
            } else if (state < 0) {
              player.climb = 1;
            } else {
              selection--;
              if (scrollOffset > 0) {
                scrollOffset--;
              } else {
                scrollOffset = 0;
              }
              if ((state < 100) && (selection < 0)) {
                selection = stateTable[state][0] - 1;
              }
            }
            break;

          case LEFT:
            if (state == 149) {
              nameCursor--;

              if (nameCursor < 0) {
                nameCursor = 2;
              }
            } else if (state < 0) {
              player.steer = -1;
            }
            break;

          case RIGHT:
            if (state == 149) {
              nameCursor++;

              if (nameCursor > 2) {
                nameCursor = 0;
              }
            } else if (state < 0) {
              player.steer = 1;
            }
            break;
          case DOWN:
            if (state < 0) {
              player.climb = -1;
            } else if (state == 149) {
              initials[nameCursor]--;
              if (initials[nameCursor] < 0) {
                initials[nameCursor] = 35;
              }
            } else {
              selection++;
              if (scrollOffset < scrollMax) {
                scrollOffset++;
              } else {
                scrollOffset = scrollMax;
              }
              if ((state < 100) && (selection >= stateTable[state][0])) {
                selection = 0;
              }
            }
            break;
          case FIRE:
            if (state == 167)
            {
              state = 0;
              logoImage = null;
              splashImage = null;
              System.gc();
              return;
            }

            scrollOffset = 0;

            if (state < 0) {
              player.tickCooldown();
            } else {
              handleSelect();
            }
            break;
        }
    }
    // cheat code sequences
    if (cheatIndex == 5) {
      // Toggles GameData.invincible. paint shows CHEATER! while it or unlimited is set.
      if ((cheatKeys[0] == 3) && (cheatKeys[1] == 9) && (cheatKeys[2] == 7) && (cheatKeys[3] == 1) && (cheatKeys[4] == 3)) {
        GameData.invincible = !GameData.invincible;
      }
      // Keys 1, 7, 9, 3, 1 jump from any state to the accomplished overlay of state 200 with
      // countdown 30, skipping the scoring step in update.
      if ((cheatKeys[0] == 1) && (cheatKeys[1] == 7) && (cheatKeys[2] == 9) && (cheatKeys[3] == 3) && (cheatKeys[4] == 1)) {
        countdown = 30;
        state = 200;
      }
      // Keys 1, 3, 1, 3, 1 toggle GameData.unlimited.
      if ((cheatKeys[0] == 1) && (cheatKeys[1] == 3) && (cheatKeys[2] == 1) && (cheatKeys[3] == 3) && (cheatKeys[4] == 1))
        GameData.unlimited = !GameData.unlimited;
      // Zeroing the timer makes the next update clear cheatIndex, so each group of five keys is
      // checked once.
      cheatTimer = 0;
    }
  }

  /**
   * Releasing a direction stores a release value: steer returns to 0, while climb becomes -2 after
   * up and 2 after down, values apart from the 1 and -1 stored on press.
   */
  protected void keyReleased(int keyCode) {
    switch (keyCode) {
      case KEY_NUM2:
        player.climb = -2;
        break;
      case KEY_NUM4:
        player.steer = 0;
        break;
      case KEY_NUM6:
        player.steer = 0;
        break;
      case KEY_NUM8:
        player.climb = 2;
        break;
      default:
        switch (getGameAction(keyCode)) {
          case UP:
            player.climb = -2;
            break;
          case LEFT:
            player.steer = 0;
            break;
          case RIGHT:
            player.steer = 0;
            break;
          case DOWN:
            player.climb = 2;
            break;
        }
        break;
    }
  }
  /**
   * Opens the record store, creating it if needed. An empty store first gets one zeroed 100-byte
   * record, so record 1, the first ID the store assigns, exists when it is read into highScores.
   * Exceptions are swallowed.
   */
  public void loadHighScores()
  {
    RecordStore recordStore = null;
    byte[] bytes = null;
    try
    {
      recordStore = RecordStore.openRecordStore("1944:Battle for Europe", true);
      if (recordStore.getNumRecords() <= 0)
      {
        bytes = new byte[100];
        int numRec = 0;
        for (int i2 = 0; i2 < 100; i2++)
        {
          bytes[numRec++] = 0;
        }
        recordStore.addRecord(bytes, 0, bytes.length);
      }
      highScores = recordStore.getRecord(1);
      recordStore.closeRecordStore();
    } catch (Exception exception)
    {

    }
  }

  /**
   * Prepares a mission by clearing effects and counters, configuring the plane, building the
   * background for variant, loading the mission's enemy map and setting the objective and map
   * length. It then flies the plane in. paint calls it from state 112 and switches to flight right
   * after.
   */
  static void startMission(int mission, int variant) {
    int spareCounter = 0, r;
    // Lives refill to 3 only when mission 0 starts without a game in progress. Retries keep the
    // remaining lives.
    if ((!gameInProgress) && (mission == 0)) {
      gameInProgress = true;
      lives = 3;
    }
    betweenMissions = false;
    // Marks every effect slot with type -1, so no effect from the previous mission survives.
    for (;spareCounter < ExplosionPool.maxEffects;) {
      explosions.types[spareCounter] = -1;
      spareCounter++;
    }
    GameData.enemiesGone = 0;
    GameData.allSpawned = 0;
    player.configurePlane();
    background = new TileBackground(variant);
    // Mission 3 loads "/enemymap3.nmy".
    enemies.loadMapEnemies("/enemymap" + mission + ".nmy");
    // objectiveCount is compared with GameData.objectiveKills at the end. objectiveType -1 makes
    // update always pay the objective bonus. Other missions get objectiveCount 0, which any count meets.
    switch (mission) {
      // Mission 0 needs 4 objective kills, missions 1 and 7 need 1, and mission 3 needs 10, each
      // counted for its objectiveType.
      case 0:
        GameData.objectiveType = 12;
        GameData.objectiveCount = 4;
        break;
      case 1:
      case 7:
        GameData.objectiveType = 18;
        GameData.objectiveCount = 1;
        break;
      case 3:
        GameData.objectiveType = 33;
        GameData.objectiveCount = 10;
        break;
      default:
        GameData.objectiveType = -1;
        GameData.objectiveCount = 0;
        break;
    }
    GameData.kills = 0;
    GameData.damageTaken = 0;
    GameData.objectiveKills = 0;
    GameData.enemiesSpawned = 0;
    // Starts from the last enemy index; with an enemy count of 0 the loop below runs no times.
    spareCounter = EnemyManager.enemyCount;
    spareCounter--;

    // Scans spawn times from the last enemy back and keeps the first one above 1000 as mapLength;
    // if none is, it ends with the first enemy's time. With no enemies, the previous value stays.
    // paint divides by it, so it must be nonzero.
    for (; spareCounter >= 0; spareCounter--)
    {
      mapLength = EnemyManager.enemySpawnTime[spareCounter];
      System.err.println("new mapsize=" + EnemyManager.enemySpawnTime[spareCounter] + " numenemy=" + EnemyManager.enemyCount);

      if (mapLength > 1000) {
        break;
      }
    }
    player.steer = 1;
    // fly the plane in before handing over control
    r = 16;
    // Plane 0 gets 16 fly-in ticks, plane 1 gets 12 and plane 2 gets 21.
    if (player.planeType == 1) r = 12;
    else if (player.planeType == 2) r = 21;

    // Climbs for the first 6 ticks and then flies level with steer 1, before control is handed
    // over with steer 0.
    for (spareCounter = 0; spareCounter < r; spareCounter++) {
      if (spareCounter < 6) player.climb = 1;
      else
        player.climb = 0;
      player.tick(0, explosions, enemies);
    }
    player.steer = 0;
  }

  /**
   * Draws the current state and also advances the states that need no key. States 111, 112, 117,
   * 166, 200, 299, 666 and 800 change state from here, so those steps happen once per repaint.
   */
  protected void paint(Graphics graphics) {
    if (painting) return;
    painting = true;
    Graphics realGraphics = graphics;
    if (!isDoubleBuffered()) {
      // Without device double buffering, all drawing goes to the back buffer, which is copied out
      // at the end.
      graphics = offGraphics;
    }
    // Flight view order: background, enemies, effects, the player only while armor and fuel last,
    // then the HUD.
    if (state < 0) {
      graphics.setClip(0, 0, 128, 128);
      background.paint(graphics);

      enemies.drawEnemies(graphics);
      explosions.draw(graphics);

      if ((player.armor > 0) && (player.fuel > 0))
        player.render(graphics);

      graphics.setClip(0, 0, screenWidth, screenHeight);
      // Shows the game total plus the score of the mission in flight.
      drawText(GameData.gameTotal + GameData.missionScore + " ", screenWidth, 0, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
      graphics.setClip(0, 0, 128, 128);

      graphics.setColor(0xffffff);
      graphics.drawLine(122, 15, 122, 45);
      graphics.drawLine(121, 15, 123, 15);
      graphics.drawLine(121, 45, 123, 45);

      // progress marker along the map
      graphics.setColor(0xff00000);
      // Marker height on the 15..45 bar. Scroll 0 gives 45 and scroll equal to mapLength gives
      // 15; mapLength 2000 at scroll 1000 gives 30. Values at or below 17 are drawn at 17.
      int n = 45 - 30 * (background).scrollOffset / mapLength;

      if (n > 17) {
        graphics.fillRect(121, n, 3, 3);
      } else {
        graphics.fillRect(121, 17, 3, 3);
      }

      // Once fuel drops under 10000, the warning blinks, visible for 6 of every 10 frames.
      if ((player.fuel < 10000) && (GameData.frameTick % 10 < 6)) {
        graphics.setColor(0xffffff);
        if (player.fuel <= 0) graphics.drawString("FUEL DEPLETED !", centerX, 2, Graphics.TOP | Graphics.HCENTER);
        else
          graphics.drawString("LOW FUEL !", centerX, 2, Graphics.TOP | Graphics.HCENTER);
      }
      if (GameData.invincible || GameData.unlimited) {
        graphics.setColor(0xff0000);
        graphics.drawString("CHEATER!", centerX, 10, Graphics.TOP | Graphics.HCENTER);
      }
      int r2 = 0;
      // Draws one 8 by 8 icon per life from x 52, 9 pixels apart, cut from x 64 of upgradeIcons.
      for (;r2 < lives;) {
        graphics.setClip(52 + r2 * 9, 0, 8, 8);
        graphics.drawImage(upgradeIcons, 52 + r2 * 9 - 64, 0, 0);
        r2++;
      }
      graphics.setClip(0, 0, screenWidth, screenHeight);
    } else switch (state) {

        case 111:
          // Draws the loading box and leaves state 112 for the next frame, so the box is on screen
          // while startMission runs.
          drawLoading(50, graphics);
          showIntro = false;
          state = 112;
          // Rank points restart whenever mission 0 is started.
          if (missionIndex == 0) {
            GameData.rankPoints = 0;
          }
          break;
        case 112:
          startMission(missionIndex, missionUnlocked[missionIndex]);
          // missionStarted marks that a mission has started, and missionFailed that it ended by crash or
          // empty tank. State 800 uses both to choose between briefing, plane selection and
          // flight.
          missionStarted = true;
          missionFailed = false;
          state = -1;
          break;
        case 117:
          // NEW GAME resets the mission and scores, then opens the first briefing.
          missionIndex = 0;
          GameData.missionScore = 0;
          GameData.gameTotal = 0;
          showIntro = true;
          state = 118;
          break;
        case 118:
          {
            // A briefing of 20 lines gives scrollMax 12, the lines beyond the eight shown.
            scrollMax = countLines(missionBriefs[missionIndex]) - 8;
            clearScreen(graphics);
            drawText(missionNames[missionIndex], centerX, 1, graphics, -1, smallFont, Graphics.TOP | Graphics.HCENTER);

            //mission briefing
            drawText(labels[4], centerX, 5 + smallFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawScrollText(missionBriefs[missionIndex], 2, 30, graphics, smallFont, 0xffffff, scrollOffset);

            drawText(labels[14], 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            drawText(labels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            break;
          }
        case 119:
          {
            // Wraps the plane cursor within 0..2, since the key handlers wrap only states below
            // 100.
            if (selection > 2) selection = 0;
            if (selection < 0) selection = 2;
            clearScreen(graphics);
            drawPlaneMenu(graphics, selection);
            drawText(labels[5], centerX + 1 - smallFont.stringWidth(labels[5]) / 2, 1, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText(labels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            drawText(labels[14], 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 120:
          {
            // Sound, difficulty and reset entries; the first two get their current values
            // appended.
            String[] entries = {menuLabels[8], menuLabels[13], menuLabels[9]};
            clearScreen(graphics);
            if (selection > 2) selection = 0;
            if (selection < 0) selection = 2;

            drawText(labels[3], centerX, 2, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < 3; i++) {
              String menuEntry = entries[i];
              if (i == 0) {
                if (GameData.soundEnabled) {
                  menuEntry += " ON";
                } else {
                  menuEntry += " OFF";
                }
              } else if (i == 1) {
                if (GameData.difficulty == 0) {
                  menuEntry += " " + difficultyNames[0];
                } else
                  menuEntry += " " + difficultyNames[1];

              }

              if (i == selection) {
                drawText(menuEntry, centerX + 1 - smallFont.stringWidth(menuEntry) / 2, 50 + i * 16, graphics, 0xff0000, smallFont, Graphics.TOP | Graphics.LEFT);
              } else {
                drawText(menuEntry, centerX - smallFont.stringWidth(menuEntry) / 2, 49 + i * 16, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
              }
            }

            drawText(labels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            drawText(labels[9], 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 130:
          {
            clearScreen(graphics);
            drawText(labels[2], centerX, 2, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("Are you sure", centerX, 40, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("you want to", centerX, 60, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("RESET HIGHSCORES ?", centerX, 80, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);

            drawText(menuLabels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            drawText(menuLabels[11], 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 140:
          {
            clearScreen(graphics);
            drawText(labels[1], centerX, 2, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("WW2 - Battle for Europe ", 5, 12 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText("ver 1.2.1", 5, 17 + largeFontHeight + smallFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText("Example Games Ltd. 2005", 5, 27 + largeFontHeight + 2 * smallFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText("E-mail:", 5, 37 + largeFontHeight + 3 * smallFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText("support@games.example", 5, 42 + largeFontHeight + 4 * smallFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText(labels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            break;
          }
        case 149:
          {

            clearScreen(graphics);

            drawText("NEW HIGHSCORE", centerX, 2, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("Enter your name", centerX, 68, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);

            drawText("Use UP,DOWN to change.", centerX, 100, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("Your score: " + GameData.gameTotal + "pts.", centerX, 32, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText(rankNames[(GameData.rankPoints / 2)], centerX, 48, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);

            // Draws the three initials from letters, with the one under nameCursor in red.
            for (int a = 0; a < 3; a++) {
              if (a == nameCursor)drawText(" " + letters[initials[a]], 50 + a * 16, 80, graphics, 0xff0000, smallFont, Graphics.TOP | Graphics.HCENTER);
              else
                drawText(" " + letters[initials[a]], 50 + a * 16, 80, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            }

            drawText("Ok", 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 150:
          {

            clearScreen(graphics);
            drawText(labels[0], centerX + 1 - smallFont.stringWidth(labels[0]) / 2, 2, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xffffff);
            graphics.drawLine(2, 2 * largeFontHeight + 3, 126, 2 * largeFontHeight + 3);
            drawText("Score", 3, largeFontHeight + 3, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText("Name", 42, largeFontHeight + 3, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText("Rank", 99, largeFontHeight + 3, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            // Only the first 8 of the 10 stored entries fit on the screen.
            for (int i = 0; i < 8; i++) {
              drawText(" " + letters[highScores[(i*6)+2]] + (letters[highScores[(i*6)+3]]) + (letters[highScores[(i*6)+4]]), 41, largeFontHeight + 9 + smallFontHeight + i * 10, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
              drawText((highScores[(i*6)]) * 100 + highScores[i*6+1] + " ", 3, largeFontHeight + 9 + smallFontHeight + i * 10, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
              drawText(rankNames[(highScores[(i*6)+5])], screenWidth - 2, largeFontHeight + 9 + smallFontHeight + i * 10, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
            }
            drawText("Ok", 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 160:
          {
            String helpText = " * MOVEMENT * 2, 8 - up,down * 4, 6 - left,right *  * COMBAT * 5, joystick - fire *  * SPECIAL * 0 - drop a bomb *  * Use right soft key * during the game * to bring up * the menu * ";
            scrollMax = countLines(helpText) - 8;
            clearScreen(graphics);
            drawText(labels[16], centerX, 1, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);

            drawScrollText(helpText, 2, 20, graphics, smallFont, 0xffffff, scrollOffset);

            drawText(labels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            break;
          }
        case 166:
          // Counts down from 250 and switches to the press-key screen at 0, dropping the logo
          // image.
          countdown--;
          graphics.setColor(0xffffff);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(logoImage, 2, centerY - 12, 0);
          graphics.setColor(0xffffff);
          graphics.fillRect(17, centerY + 12 + 9, 82, 8);
          graphics.setColor(0x000000);
          graphics.drawRect(17, centerY + 12 + 9, 82, 8);

          graphics.setColor(0xa6050b);
          // The bar is (250 - countdown) * 80 / 250 pixels wide: countdown 125 gives 40 of 80.
          graphics.fillRect(18, centerY + 12 + 11, ((250 - countdown) * 80) / 250, 5);
          if (countdown <= 0)
          {
            state = 167;
            selection = 0;
            logoImage = null;
            System.gc();
          }

          break;
        case 167:
          graphics.setColor(0x0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(splashImage, 22, 14 - smallFontHeight / 2, 0);
          // The prompt blinks, visible for 8 of every 10 frames.
          if (GameData.frameTick % 10 < 8)
            drawText("press key 5", centerX, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.HCENTER);
          break;
        case 200:
          {
            // Mission accomplished overlay; it moves to the results after countdown frames, or
            // earlier on Select.
            betweenMissions = true;
            countdown--;
            if (countdown <= 0) {
              state = 202;
            }
            graphics.setColor(0);
            // Dims the band from centerY - largeFontHeight - 4 to y 79 with a checkerboard of
            // black pixels where x + y is even, without clearing the screen first.
            int y, x;
            for (x = 0; x < screenWidth; x++) {
              for (y = centerY - largeFontHeight - 4; y < 80; y++) {
                if ((x + y) % 2 == 0) {
                  graphics.drawLine(x, y, x, y);
                }
              }
            }
            drawText(labels[11], 64, centerY - largeFontHeight - 2, graphics, 0xffffff, smallFont, Graphics.HCENTER | Graphics.TOP);
            drawText(labels[12], 64, centerY + 1, graphics, 0xffffff, smallFont, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0);
            graphics.fillRect(0, 114, screenWidth, 20);
            drawText("Continue", 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 201:
          {
            graphics.setColor(0);
            int x, y;
            for (x = 0; x < screenWidth; x++) {
              for (y = centerY - largeFontHeight - 4; y < 80; y++) {
                if ((x + y) % 2 == 0) {
                  graphics.drawLine(x, y, x, y);
                }
              }
            }
            graphics.setColor(0);
            graphics.fillRect(0, 114, screenWidth, 20);
            // No lives left means game over and ends the game; otherwise the game stays in
            // progress between missions for a retry.
            if (!(lives > 0)) {
              drawText("GAME", 64, centerY - largeFontHeight - 2, graphics, 0xffffff, largeFont, Graphics.HCENTER | Graphics.TOP);
              drawText("OVER", 64, centerY + 1, graphics, 0xffffff, largeFont, Graphics.HCENTER | Graphics.TOP);
              gameInProgress = false;
              betweenMissions = false;
            } else {
              drawText(labels[11], 64, centerY - largeFontHeight - 2, graphics, 0xffffff, largeFont, Graphics.HCENTER | Graphics.TOP);
              drawText(labels[19], 64, centerY + 1, graphics, 0xffffff, largeFont, Graphics.HCENTER | Graphics.TOP);
              betweenMissions = true;
              gameInProgress = true;
            }
            // A failure with armor left is reported as objectives not met.
            if ((lives > 0) && (player.armor > 0)) {
              drawText("Objectives not met", centerX, centerY + largeFontHeight / 2 + smallFontHeight / 2 + 10, graphics, 0xffffff, smallFont, Graphics.HCENTER | Graphics.TOP);
            }
            if (lives > 0) {
              drawText(labels[20], screenWidth - 2, screenHeight - 2, graphics, -1, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
              drawText("Continue", screenWidth - 2, screenHeight - 2, graphics, -1, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            }
            break;
          }
        case 202:
          {
            clearScreen(graphics);
            drawText(labels[22], centerX, 2, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            // Shows the rank after the point change that update made when the mission ended.
            drawText(rankNames[GameData.rankPoints / 2], centerX, 7 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(0xffffff);
            graphics.drawLine(6, 17 + largeFontHeight, 126, 17 + largeFontHeight);
            drawText("Objectives", 10, 20 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            // The bonus is shown only when GameData.objectiveKills reached GameData.objectiveCount.
            if (GameData.objectiveKills >= GameData.objectiveCount) {
              drawText((50 + GameData.difficulty * 50) + " pts.", screenWidth - 2, 20 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
            } else {
              drawText("N.A.", screenWidth - 2, 20 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
            }
            drawText("Damage", 10, 33 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            // Each point of damageTaken costs 2 and each kill earns 3, matching the total that
            // update computed.
            drawText("-" + GameData.damageTaken * 2 + " pts.", screenWidth - 2, 33 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
            drawText("Enemies", 10, 46 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText(GameData.kills * 3 + " pts.", screenWidth - 2, 46 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
            drawText("Mission", 10, 59 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText(GameData.missionPoints + " pts.", screenWidth - 2, 59 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
            drawText("Total", 10, 72 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText(GameData.missionScore + " pts.", screenWidth - 2, 72 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
            graphics.setColor(0xffffff);
            graphics.drawLine(6, 83 + largeFontHeight, 126, 83 + largeFontHeight);
            drawText("Game total", 10, 86 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText(GameData.gameTotal + " pts.", screenWidth - 2, 86 + largeFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.RIGHT);
            drawText("Continue", 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 210:
          {
            // Wraps the equipment cursor within 0..3.
            if (selection > 3) selection = 0;

            if (selection < 0) selection = 3;
            clearScreen(graphics);
            drawText(labels[13], centerX + 1, 2, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("Choose equipment.", 6, 8 + smallFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            drawText("Use 5 to select.", 6, 10 + smallFontHeight + smallFontHeight, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
            int a;
            for (a = 0; a < 4; a++) {
              graphics.setClip(7, 11 + largeFontHeight + 2 * smallFontHeight + a * 17, 8, 8);
              // Icon a is the 8-pixel tile at x a * 8 of upgradeIcons, shown through an 8 by 8
              // clip.
              graphics.drawImage(upgradeIcons, 7 - a * 8, 11 + largeFontHeight + 2 * smallFontHeight + a * 17, 0);
              graphics.setClip(0, 0, screenWidth, screenHeight);
              if (a == selection) {
                drawText(equipmentNames[a + player.planeType * 4], 28, 12 + largeFontHeight + 2 * smallFontHeight + a * 17, graphics, 0xff0000, smallFont, Graphics.TOP | Graphics.LEFT);
              } else {
                drawText(equipmentNames[a + player.planeType * 4], 27, 11 + largeFontHeight + 2 * smallFontHeight + a * 17, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.LEFT);
              }
            }

            drawText(labels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            drawText(labels[15], 0, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 270:
          {
            clearScreen(graphics);
            drawText("Are you sure", 64, 47, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("you want to EXIT ?", 64, 67, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);

            drawText(menuLabels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            drawText(menuLabels[11], 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 299:
          {
            graphics.setColor(0);
            int a, b;
            // Checkerboard dimming of rows 60 to 104 under the PAUSE text.
            for (a = 0; a < screenWidth; a++) {
              for (b = 60; b < 105; b++) {
                if ((a + b) % 2 == 0) {
                  graphics.drawLine(a, b, a, b);
                }
              }
            }

            drawText("PAUSE", centerX, 73, graphics, -1, largeFont, Graphics.HCENTER | Graphics.TOP);
            // selection counts the PAUSE frames; at 0 the main menu opens.
            if (selection > 0) {
              selection--;
            } else state = 0;
            break;
          }
        case 310:
          {
            clearScreen(graphics);
            drawText("Are you sure", 64, 47, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
            drawText("you want to EXIT ?", 64, 67, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);

            drawText(menuLabels[10], screenWidth - 2, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.RIGHT);
            drawText(menuLabels[11], 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
            break;
          }
        case 666:
          // closing credits after the last mission
          countdown--;
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(menuStar, centerX - menuStar.getWidth() / 2, 2, 0);

          graphics.setClip(0, 40, screenWidth, screenHeight - 2);
          // Lines sit at countdown plus fixed offsets, so they rise one pixel per frame, and the
          // clip from y 40 hides them under the star.
          drawText("Well done soldier !", centerX, countdown + 100, graphics, -1, smallFont, Graphics.HCENTER | Graphics.TOP);
          drawText("Heroes are made with", centerX, countdown + 132, graphics, -1, smallFont, Graphics.HCENTER | Graphics.TOP);
          drawText("trust", centerX, countdown + 115, graphics, -1, smallFont, Graphics.HCENTER | Graphics.TOP);
          drawText("courage", centerX, countdown + 164, graphics, -1, smallFont, Graphics.HCENTER | Graphics.TOP);
          drawText("and honour.", centerX, countdown + 180, graphics, -1, smallFont, Graphics.HCENTER | Graphics.TOP);
          drawText("Europe salutes you !", centerX, countdown + 216, graphics, -1, smallFont, Graphics.HCENTER | Graphics.TOP);
          graphics.setClip(0, 0, screenWidth, screenHeight);
          // Starting from countdown 120, the credits run until it passes -250, which takes 371
          // frames; then the game goes to name entry or ends.
          if (countdown < -250) {
            if (qualifiesForHighScore()) {
              state = 149;
            } else {
              state = 0;
              selection = 0;
              gameInProgress = false;
              GameData.gameTotal = 0;
              GameData.rankPoints = 0;
            }
          }
          break;
        case 800:
          {
            if (!missionStarted) {
              state = 118;
            } else if (missionFailed) {
              state = 119;
            } else {
              state = -1;
            }
            break;
          }
        default:
          // For menu states, the stateTable row of the current state gives the entry count and
          // labels.
          returnState = 0;
          clearScreen(graphics);
          if (state == 0) {
            graphics.drawImage(menuStar, centerX - menuStar.getWidth() / 2, 2, 0);
          } else if (state == 1) {
            drawText(labels[8], centerX, 4, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
          }
          // Entry i sits at y 19 + 13 * i; the selected entry is drawn one pixel lower and to the
          // right.
          for (int i = 1; i <= stateTable[state][0]; i++) {
            // With no game in progress the first entry is greyed, and handleSelect ignores it.
            if ((i == 1) && (!gameInProgress)) {
              //grey
              if (selection + 1 == i) {
                drawText(menuLabels[stateTable[state][i]], centerX + 1, 20 + i * 13, graphics, 0x666666, smallFont, Graphics.TOP | Graphics.HCENTER);
              } else {
                drawText(menuLabels[stateTable[state][i]], centerX, 19 + i * 13, graphics, 0x666666, smallFont, Graphics.TOP | Graphics.HCENTER);
              }
            } else {
              if (selection + 1 == i) {
                drawText(menuLabels[stateTable[state][i]], centerX + 1, 20 + i * 13, graphics, 0xff0000, smallFont, Graphics.TOP | Graphics.HCENTER);
              } else {
                drawText(menuLabels[stateTable[state][i]], centerX, 19 + i * 13, graphics, 0xffffff, smallFont, Graphics.TOP | Graphics.HCENTER);
              }
            }
          }
          drawText(labels[9], 1, screenHeight - 2, graphics, 0xffffff, smallFont, Graphics.BOTTOM | Graphics.LEFT);
          break;
      }
    // Copies the finished frame to the screen when drawing went to the back buffer.
    if (!isDoubleBuffered()) {
      realGraphics.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    painting = false;
  }

  /**
   * Game loop: runs one update per frame until running is cleared, then calls destroyApp and
   * notifyDestroyed on the midlet.
   */
  public void run() {
    while (running) {
      GameData.frameTick++;
      // Wraps at 10000, a multiple of 10, so the frameTick % 10 blinks continue without a jump.
      if (GameData.frameTick >= 10000) {
        GameData.frameTick = 0;
      }
      // Sleeps the rest of the frameTime that update and paint left; a slower phone runs at its
      // own pace.
      long lastMillis = System.currentTimeMillis();
      update();
      int frameMillis = (int) (System.currentTimeMillis() - (lastMillis));
      if (frameMillis < frameTime)
      {
        try {
          Thread.sleep(frameTime - frameMillis);
        } catch (Exception exception4)
        {
        }
      }
    }
    try
    {
      midlet.destroyApp(false);
      midlet.notifyDestroyed();
    } catch (Exception exception)
    {
    }
  }

  /**
   * Writes highScores over record 1, first adding a zeroed record if the store is empty so that
   * record 1 exists. Exceptions are swallowed.
   */
  public void saveHighScores()
  {
    RecordStore recordStore = null;
    byte[] bytes = null;
    try
    {
      recordStore = RecordStore.openRecordStore("1944:Battle for Europe", true);
      if (recordStore.getNumRecords() <= 0)
      {
        bytes = new byte[100];
        int numRec = 0;
        for (int i = 0; i < 100; i++)
        {
          bytes[numRec++] = 0;
        }
        recordStore.addRecord(bytes, 0, bytes.length);
      }
      recordStore.setRecord(1, highScores, 0, highScores.length);
      recordStore.closeRecordStore();
    } catch (Exception exception)
    {
    }
  }

  /**
   * Returns the number of '*'-separated lines, the count of stars minus one: " * A * B *" has
   * three stars and gives 2. A text with '*' at index 0 stops the loop at once and gives -1.
   */
  public int countLines(String text) {
    int linesSkipped = 0, lastStar = text.indexOf('*');
    for (;lastStar > 0;) {
      lastStar = text.indexOf('*', lastStar + 1);
      linesSkipped += 1;
    }

    return linesSkipped - 1;
  }

  /**
   * One frame of game logic. It times out the cheat buffer, then in flight runs collisions,
   * scrolling, the plane and the enemies. It then checks whether the mission ends, counts the end
   * delay and scores, and finally repaints synchronously.
   */
  public void update() {
    if (cheatTimer > 0) {
      cheatTimer--;
    } else cheatIndex = 0;
    if (state < 0)
    {
      // Collisions and movement happen only while the player has armor and fuel. The map keeps
      // scrolling regardless.
      if ((player.armor > 0) && (player.fuel > 0)) player.checkCollisions(enemies, explosions);
      GameData.clearGrid();
      // The map scrolls by 2 each update; enemy spawns and the progress marker are measured
      // against this scrollOffset.
      background.scroll(2);

      // Exceptions from the plane and enemy steps are caught, so one bad frame does not stop the
      // loop.
      try {
        if ((player.armor > 0) && (player.fuel > 0) && (state < 0)) player.tick(2, explosions, enemies);
      } catch (Exception ignored) {
      }

      try {
        // New enemies appear only while flying, not during the end delay, while the enemies
        // already present keep moving.
        if (state == -1) {
          enemies.spawnDueEnemies(background.scrollOffset);
        }
        enemies.updateEnemies(2, explosions);

      } catch (Exception ignored) {

      }
      if ((player.armor <= 0) || (player.fuel <= 0))
      {
        // Only the first update without armor or fuel triggers the crash effect and the 50-update
        // countdown to the failure screen.
        if (state == -1)
        {
          state = -2;
          missionFailed = true;
          explosions.spawn(player.positionX >> 8, 128 - (player.altitude >> 8), 1, true);
          countdown = 50;
        }
      }
      // mission time is over: success if the objectives were met
      if ((GameData.enemiesGone == 1) && (state == -1))
      {
        // GameData.objectiveKills below GameData.objectiveCount means the objective target was missed.
        if (GameData.objectiveKills < GameData.objectiveCount)
          state = -2;
        else
          state = -3;
        // Success and failure both wait 8 frames before the end screens.
        countdown = 8;
      }
    }
    if ((state == -2) || (state == -3))
    {

      // Counts the end delay; at 0 the failure or results path runs once, and state leaves -2 or
      // -3.
      countdown--;
      if (countdown <= 0)
      {
        if (state == -2) {
          // Failure costs a life and one rank point, floored at 0.
          state = 201;
          lives--;
          GameData.rankPoints -= 1;
          if (GameData.rankPoints < 0) GameData.rankPoints = 0;
        } else {
          // The accomplished overlay runs for 30 frames before the results.
          state = 200;
          countdown = 30;
          // Keeps the raw in-mission score for the Mission line of the results before missionScore
          // becomes the mission total.
          GameData.missionPoints = GameData.missionScore;
          // Example: damageTaken 5, kills 10 and missionPoints 40 give -10 + 30 + 40 = 60. Add 50 (EASY) or
          // 100 (HARD) when the objectives were met or objectiveType is -1.
          GameData.missionScore = -GameData.damageTaken * 2 + GameData.kills * 3 + GameData.missionPoints;
          if ((GameData.objectiveKills >= GameData.objectiveCount) || (GameData.objectiveType == -1))
            GameData.missionScore += 50 + GameData.difficulty * 50;
          // gameTotal gains the mission total here, before the results screen shows it.
          GameData.gameTotal += GameData.missionScore;
          // Percentage of GameData.kills to GameData.enemiesSpawned, which must be nonzero here. 30 of
          // 50 is 60 and earns 3 rank points.
          int a = (GameData.kills * 100) / GameData.enemiesSpawned;
          // Bands: under 41 percent gives 2, 41 to 60 gives 3, 61 to 80 gives 4, and 81 or above
          // gives 5.
          if (a < 41)GameData.rankPoints += 2;
          else if (a < 61)GameData.rankPoints += 3;
          else if (a < 81)GameData.rankPoints += 4;
          else
            GameData.rankPoints += 5;

          // The cap of 26 keeps rankPoints / 2 at most 13, the last index of rankNames.
          if (GameData.rankPoints > 26) GameData.rankPoints = 26;

        }
      }
    }
    // serviceRepaints waits for paint to finish, so drawing and paint's own state changes happen
    // once per loop turn, before the sleep.
    repaint();
    serviceRepaints();
  }
}
