/*
 * Checks the numbers that BattleCanvas leaves in GameData, BattleCanvas and the record store. Each
 * test forces a state through Phone.serially, presses soft keys and waits for the state that
 * should follow. The shared setup waits in the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import app.level.GameData;

import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/**
 * The rules under the 128x128 version's jobs: the high-score table, the score and rank at a
 * mission's end, the objective and the lives.
 */
public class BattleCanvasRulesTest {
  static BattleCanvas c;

  @BeforeClass
  public static void boot() throws Exception {
    BattleCanvasTest.boot();
    c = BattleCanvasTest.c;
    BattleCanvasTest.reach(167);
    BattleCanvasTest.key(Canvas.KEY_NUM5);
    BattleCanvasTest.reach(0);
  }

  /**
   * Puts one finished game into name entry (149) with this total, rank and first initial, then
   * confirms it to reach the table (150).
   */
  static void enter(int total, int rank, int initial) throws Exception {
    GameData.gameTotal = total;
    GameData.rankPoints = rank;
    BattleCanvas.initials[0] = initial;
    BattleCanvasTest.state(149);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.reach(150);
  }

  @Test
  public void highScoresStayInOrder() throws Exception {
    // Confirming state 130 clears the stored table, as t09_settings shows, so these entries start
    // from an empty table.
    BattleCanvasTest.state(130);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    enter(500, 8, 0);
    enter(100, 0, 0);
    enter(300, 2, 0);
    enter(300, 26, 1);
    // There are eleven entries in all, so once sorted the 100 falls off the ten rows.
    for (int i = 0; i < 7; i++) enter(200, 0, 2);
    c.saveHighScores();
    byte[] b = javax.microedition.rms.RecordStore.openRecordStore("1944:Battle for Europe", false).getRecord(1);
    int[] scores = new int[10];
    // Each row is six bytes: the score as hundreds and remainder (500 is 5, 0), three initials,
    // then the rank.
    for (int i = 0; i < 10; i++) scores[i] = b[i * 6] * 100 + b[i * 6 + 1];
    assertArrayEquals("a tie goes below, the eleventh drops off",
        new int[] {500, 300, 300, 200, 200, 200, 200, 200, 200, 200}, scores);
    // Row 2 is the second 300, entered with initial 1. Its 26 rank points are stored as 13.
    assertEquals("the later 300", 1, b[2 * 6 + 2]);
    assertEquals("rank is killCount / 2", 13, b[2 * 6 + 5]);

    // With no lives left, missionScore is added on leaving 201. 150 + 50 = 200 only ties the
    // lowest row and goes to the menu, while 201 beats it and opens name entry.
    BattleCanvas.lives = 0;
    GameData.gameTotal = 150;
    GameData.missionScore = 50;
    BattleCanvasTest.state(201);
    BattleCanvasTest.key(Phone.RIGHT_SOFT);
    BattleCanvasTest.reach(0);
    GameData.gameTotal = 150;
    GameData.missionScore = 51;
    BattleCanvasTest.state(201);
    BattleCanvasTest.key(Phone.RIGHT_SOFT);
    BattleCanvasTest.reach(149);
    assertEquals("the failed mission's score counts", 201, GameData.gameTotal);
  }

  /**
   * Starts mission 0, then forces the given end state with a countdown of 1 and waits for a
   * non-negative state.
   */
  static void endMission(int state, Runnable set) throws Exception {
    BattleCanvasTest.fly(0);
    Phone.serially(() -> {
      set.run();
      c.state = state;
      BattleCanvas.countdown = 1;
    });
    assertTrue(Phone.waitFor(() -> c.state >= 0));
    BattleCanvasTest.ticks(2);
  }

  @Test
  public void missionScoreAndRank() throws Exception {
    endMission(-3, () -> {
      GameData.missionScore = 40;
      GameData.damageTaken = 5;
      GameData.kills = 10;
      GameData.difficulty = 1;
      GameData.objectiveKills = GameData.objectiveCount = 4;
      GameData.enemiesSpawned = 20;
      GameData.gameTotal = 1000;
      GameData.rankPoints = 0;
    });
    assertEquals("Mission", 40, GameData.missionPoints);
    // The expected score is 5 damage at -10, plus 10 kills at 30, plus 40 mission points and 100
    // for difficulty 1, which is 160. gameTotal then goes from 1000 to 1160.
    assertEquals("-2 a damage, 3 an enemy, 100 on HARD", -10 + 30 + 40 + 100, GameData.missionScore);
    assertEquals(1160, GameData.gameTotal);
    assertEquals("half of the enemies", 3, GameData.rankPoints);

    endMission(-3, () -> {
      GameData.missionScore = GameData.damageTaken = 0;
      GameData.kills = 20;
      GameData.difficulty = 0;
      GameData.objectiveType = -1;
      GameData.objectiveKills = 0;
      GameData.objectiveCount = 4;
      GameData.enemiesSpawned = 20;
      GameData.rankPoints = 25;
    });
    assertEquals("no objective still pays the bonus", 60 + 50, GameData.missionScore);
    assertEquals("rank stops at 26", 26, GameData.rankPoints);
  }

  @Test
  public void objectiveDecidesTheEnd() throws Exception {
    // 3 of the 4 objective kills end at 201. After a retry, 4 kills end won, at 200 or 202.
    BattleCanvasTest.fly(0);
    Phone.serially(() -> {
      GameData.objectiveKills = 3;
      GameData.enemiesGone = 1;
    });
    BattleCanvasTest.reach(201);
    BattleCanvasTest.key(Phone.RIGHT_SOFT);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.reach(-1);
    Phone.serially(() -> {
      GameData.objectiveKills = 4;
      GameData.enemiesSpawned = 1;
      GameData.enemiesGone = 1;
    });
    assertTrue(Phone.waitFor(() -> c.state == 200 || c.state == 202));
  }

  @Test
  public void failureCostsALifeAndARankStep() throws Exception {
    // A forced failure costs one of a new game's 3 lives and one rank point, but a rank of 0 stays
    // 0.
    endMission(-2, () -> GameData.rankPoints = 5);
    assertEquals(201, c.state);
    assertEquals(2, BattleCanvas.lives);
    assertEquals(4, GameData.rankPoints);
    BattleCanvasTest.key(Phone.RIGHT_SOFT);
    BattleCanvasTest.reach(119);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.reach(-1);
    assertEquals("Try Again keeps the lives", 2, BattleCanvas.lives);

    endMission(-2, () -> GameData.rankPoints = 0);
    assertEquals(0, GameData.rankPoints);
  }
}
