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

  static void enter(int total, int rank, int initial) throws Exception {
    GameData.totalScore = total;
    GameData.killCount = rank;
    BattleCanvas.initials[0] = initial;
    BattleCanvasTest.state(149);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.reach(150);
  }

  @Test
  public void highScoresStayInOrder() throws Exception {
    BattleCanvasTest.state(130);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    enter(500, 8, 0);
    enter(100, 0, 0);
    enter(300, 2, 0);
    enter(300, 26, 1);
    for (int i = 0; i < 7; i++) enter(200, 0, 2);
    c.saveHighScores();
    byte[] b = javax.microedition.rms.RecordStore.openRecordStore("1944:Battle for Europe", false).getRecord(1);
    int[] scores = new int[10];
    for (int i = 0; i < 10; i++) scores[i] = b[i * 6] * 100 + b[i * 6 + 1];
    assertArrayEquals("a tie goes below, the eleventh drops off",
        new int[] {500, 300, 300, 200, 200, 200, 200, 200, 200, 200}, scores);
    assertEquals("the later 300", 1, b[2 * 6 + 2]);
    assertEquals("rank is killCount / 2", 13, b[2 * 6 + 5]);

    BattleCanvas.lives = 0;
    GameData.totalScore = 150;
    GameData.score = 50;
    BattleCanvasTest.state(201);
    BattleCanvasTest.key(Phone.RIGHT_SOFT);
    BattleCanvasTest.reach(0);
    GameData.totalScore = 150;
    GameData.score = 51;
    BattleCanvasTest.state(201);
    BattleCanvasTest.key(Phone.RIGHT_SOFT);
    BattleCanvasTest.reach(149);
    assertEquals("the failed mission's score counts", 201, GameData.totalScore);
  }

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
      GameData.score = 40;
      GameData.waveNumber = 5;
      GameData.level = 10;
      GameData.bonusMultiplier = 1;
      GameData.lives = GameData.stage = 4;
      GameData.hitCount = 20;
      GameData.totalScore = 1000;
      GameData.killCount = 0;
    });
    assertEquals("Mission", 40, GameData.ticks);
    assertEquals("-2 a damage, 3 an enemy, 100 on HARD", -10 + 30 + 40 + 100, GameData.score);
    assertEquals(1160, GameData.totalScore);
    assertEquals("half of the enemies", 3, GameData.killCount);

    endMission(-3, () -> {
      GameData.score = GameData.waveNumber = 0;
      GameData.level = 20;
      GameData.bonusMultiplier = 0;
      GameData.shotCount = -1;
      GameData.lives = 0;
      GameData.stage = 4;
      GameData.hitCount = 20;
      GameData.killCount = 25;
    });
    assertEquals("no objective still pays the bonus", 60 + 50, GameData.score);
    assertEquals("rank stops at 26", 26, GameData.killCount);
  }

  @Test
  public void objectiveDecidesTheEnd() throws Exception {
    BattleCanvasTest.fly(0);
    Phone.serially(() -> {
      GameData.lives = 3;
      GameData.spawnTimer = 1;
    });
    BattleCanvasTest.reach(201);
    BattleCanvasTest.key(Phone.RIGHT_SOFT);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.reach(-1);
    Phone.serially(() -> {
      GameData.lives = 4;
      GameData.hitCount = 1;
      GameData.spawnTimer = 1;
    });
    assertTrue(Phone.waitFor(() -> c.state == 200 || c.state == 202));
  }

  @Test
  public void failureCostsALifeAndARankStep() throws Exception {
    endMission(-2, () -> GameData.killCount = 5);
    assertEquals(201, c.state);
    assertEquals(2, BattleCanvas.lives);
    assertEquals(4, GameData.killCount);
    BattleCanvasTest.key(Phone.RIGHT_SOFT);
    BattleCanvasTest.reach(119);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.key(Phone.LEFT_SOFT);
    BattleCanvasTest.reach(-1);
    assertEquals("Try Again keeps the lives", 2, BattleCanvas.lives);

    endMission(-2, () -> GameData.killCount = 0);
    assertEquals(0, GameData.killCount);
  }
}
