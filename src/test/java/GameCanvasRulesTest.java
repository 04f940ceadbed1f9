/*
 * Checks the 176x220 game's scoring rules by writing Globals and GameCanvas statics directly and
 * forcing screen states, then reading the results back from Globals or the record store. It reuses
 * GameCanvasTest's booted MIDlet, canvas and key and wait helpers, so both classes share one
 * canvas and one high-score store. enter() pushes one score through the initials screen, and
 * endMission() forces a flight to end with chosen counters.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import game.Globals;

import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/**
 * The rules under the 176x220 version's jobs: the high-score table, the score and rank at a
 * mission's end, the objective and the lives.
 */
public class GameCanvasRulesTest {
  static GameCanvas c;

  @BeforeClass
  public static void boot() throws Exception {
    // Answers the start-up question with the right soft key, which turns sound off in
    // GameCanvasTest, then leaves state 167 with 5, so every test here starts from state 0.
    GameCanvasTest.boot();
    c = GameCanvasTest.c;
    GameCanvasTest.key(Phone.RIGHT_SOFT);
    GameCanvasTest.reach(167);
    GameCanvasTest.key(Canvas.KEY_NUM5);
    GameCanvasTest.reach(0);
  }

  /**
   * Confirms on state 149 and waits for 150, so each entry is in the table before the next call
   * writes the globals again.
   */
  static void enter(int total, int rankPoints, int initial) throws Exception {
    Globals.gameTotal = total;
    Globals.rankPoints = rankPoints;
    GameCanvas.initials[0] = initial;
    GameCanvasTest.state(149);
    GameCanvasTest.key(Phone.LEFT_SOFT);
    GameCanvasTest.reach(150);
  }

  @Test
  public void highScoresStayInOrder() throws Exception {
    // State 130 with the left soft key empties the table, as the settings test in GameCanvasTest
    // shows, so the eleven entries below decide all ten rows.
    GameCanvasTest.state(130);
    GameCanvasTest.key(Phone.LEFT_SOFT);
    enter(500, 8, 0);
    enter(100, 0, 0);
    enter(300, 2, 0);
    enter(300, 26, 1);
    // The seven 200s push the 100 down to eleventh place, so it is the entry that drops off.
    for (int i = 0; i < 7; i++) enter(200, 0, 2);
    c.saveHighScores();
    // Each entry takes six bytes: the score as hundreds and remainder in the first two, the
    // initials from offset 2 and the rank at offset 5; for example, 500 is stored as 5 and 0.
    byte[] b = javax.microedition.rms.RecordStore.openRecordStore("1944:Battle for Europe", false).getRecord(1);
    int[] scores = new int[10];
    for (int i = 0; i < 10; i++) scores[i] = b[i * 6] * 100 + b[i * 6 + 1];
    assertArrayEquals("a tie goes below, the eleventh drops off",
        new int[] {500, 300, 300, 200, 200, 200, 200, 200, 200, 200}, scores);
    assertEquals("the later 300", 1, b[2 * 6 + 2]);
    assertEquals("rank is speed / 2", 13, b[2 * 6 + 5]);
    assertEquals(4, b[5]);

    // With no lives left, a total of 200 only ties the lowest stored 200 and goes back to state 0,
    // while 201 beats it and opens the initials screen at 149.
    GameCanvas.lives = 0;
    Globals.gameTotal = 200;
    GameCanvasTest.state(201);
    GameCanvasTest.key(Phone.RIGHT_SOFT);
    GameCanvasTest.reach(0);
    Globals.gameTotal = 201;
    GameCanvasTest.state(201);
    GameCanvasTest.key(Phone.RIGHT_SOFT);
    GameCanvasTest.reach(149);
  }

  /**
   * Flies mission 0, then, between the canvas's events, sets the counters, the given negative
   * state and a countdown of 1, and waits until the canvas has moved to a state of 0 or more.
   */
  static void endMission(int state, Runnable set) throws Exception {
    GameCanvasTest.fly(0);
    Phone.serially(() -> {
      set.run();
      c.screenState = state;
      GameCanvas.countdown = 1;
    });
    assertTrue(Phone.waitFor(() -> c.screenState >= 0));
    GameCanvasTest.ticks(2);
  }

  @Test
  public void missionScoreAndRank() throws Exception {
    endMission(-3, () -> {
      Globals.kills = 10;
      Globals.damageTaken = 5;
      Globals.missionScore = 40;
      Globals.difficulty = 1;
      Globals.objectiveKills = Globals.objectiveCount = 4;
      Globals.enemiesSpawned = 20;
      Globals.gameTotal = 1000;
      Globals.rankPoints = 0;
    });
    assertEquals("Mission", 40, Globals.missionPoints);
    // Worked: 5 damage cost 10, 10 kills earn 30, the 40 mission points stay and HARD adds 100,
    // giving 160, which lifts the total from 1000 to 1160.
    assertEquals("-2 a damage, 3 an enemy, 100 on HARD", -10 + 30 + 40 + 100, Globals.missionScore);
    assertEquals(1160, Globals.gameTotal);
    assertEquals("half of the enemies", 3, Globals.rankPoints);

    endMission(-3, () -> {
      Globals.kills = 20;
      Globals.damageTaken = Globals.missionScore = 0;
      Globals.difficulty = 0;
      Globals.objectiveType = -1;
      Globals.objectiveKills = 0;
      Globals.objectiveCount = 4;
      Globals.enemiesSpawned = 20;
      Globals.rankPoints = 25;
    });
    // 20 kills earn 60, and the 50 bonus is still paid with objectiveType at -1, although 0 of the
    // 4 objectives fell.
    assertEquals("no objective still pays the bonus", 60 + 50, Globals.missionScore);
    assertEquals("rank stops at 26", 26, Globals.rankPoints);
  }

  @Test
  public void objectiveDecidesTheEnd() throws Exception {
    GameCanvasTest.fly(0);
    // Three kills against mission 0's objective count of 4, with one enemy gone, end in 201; the
    // keys that follow restart the flight, and four kills then end it in 200 or 202.
    Phone.serially(() -> {
      Globals.objectiveKills = 3;
      Globals.enemiesGone = 1;
    });
    GameCanvasTest.reach(201);
    GameCanvasTest.key(Phone.RIGHT_SOFT);
    GameCanvasTest.key(Phone.LEFT_SOFT);
    GameCanvasTest.key(Phone.LEFT_SOFT);
    GameCanvasTest.reach(-1);
    Phone.serially(() -> {
      Globals.objectiveKills = 4;
      Globals.enemiesSpawned = 1;
      Globals.enemiesGone = 1;
    });
    assertTrue(Phone.waitFor(() -> c.screenState == 200 || c.screenState == 202));
  }

  @Test
  public void failureCostsALifeAndARankStep() throws Exception {
    // An end state of -2 leads to 201 and takes one life and one rank point; the right soft key
    // goes on to 119, and a briefing forced at 118 leaves the lives alone.
    endMission(-2, () -> Globals.rankPoints = 5);
    assertEquals(201, c.screenState);
    assertEquals(2, GameCanvas.lives);
    assertEquals(4, Globals.rankPoints);
    GameCanvasTest.key(Phone.RIGHT_SOFT);
    GameCanvasTest.reach(119);
    GameCanvasTest.state(118);
    GameCanvasTest.key(Phone.LEFT_SOFT);
    assertEquals("the briefing of a running game keeps the lives", 2, GameCanvas.lives);

    // Rank points already at 0 are not lowered further.
    endMission(-2, () -> Globals.rankPoints = 0);
    assertEquals(0, Globals.rankPoints);
  }
}
