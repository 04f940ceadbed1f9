/*
 * Tests for the flight rules that drive the shared static state of PlayerPlane, EnemyManager,
 * TileMap and Globals directly, after the MIDlet has started once through Phone. boot builds one
 * plane, one explosion manager and one enemy manager for the whole class, and reset puts the
 * flags, counters, plane type and equipment back before each test, so no test depends on the order
 * tests run in. Each test advances frames with plane or enemy updates and then checks the statics.
 * Positions are 8.8 fixed point, so a value shifted right by 8 gives pixels.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/**
 * The rules under the 176x220 version's flight: the plane, the font, the tile map and the enemies.
 * Startup waits on its sound question meanwhile and leaves these objects alone.
 */
public class GameRulesTest {
  /**
   * Shared by every test because boot creates them only once.
   */
  static PlayerPlane plane;
  static ExplosionManager explosions;
  static EnemyManager enemies;

  @BeforeClass
  public static void boot() throws Exception {
    // false selects the default device, not the 128 by 128 resizable one, and a second call
    // returns the MIDlet already running.
    Phone.start("Startup", false);
    plane = new PlayerPlane("/plane1.png");
    explosions = new ExplosionManager();
    enemies = new EnemyManager();
  }

  @Before
  public void reset() {
    // These are set before resetLevel because resetLevel reads difficulty, plane type and
    // equipment, as the equipment test shows.
    Globals.difficulty = 0;
    Globals.unlimited = false;
    Globals.invincible = false;
    Globals.objectiveType = -1;
    Globals.kills = Globals.missionScore = Globals.objectiveKills = Globals.damageTaken = Globals.enemiesSpawned = Globals.allSpawned = Globals.enemiesGone = 0;
    PlayerPlane.planeType = 0;
    PlayerPlane.equipment = 0;
    plane.resetLevel();
    Globals.clearGrid();
  }

  /**
   * Each pass is one frame of the plane's movement, fuel and bomb logic.
   */
  static void fly(int updates) {
    for (int i = 0; i < updates; i++) plane.update(0, explosions, enemies);
  }

  @Test
  public void planeStaysOnScreenAndBurnsFuel() {
    // A hundred frames reach either edge. The left clamp is 40 * 32 = 1280, which is 5 pixels, and
    // the top clamp is 40 * 128 = 5120, which is 20 pixels.
    PlayerPlane.moveX = 1;
    fly(100);
    assertEquals(PlayerPlane.maxX, PlayerPlane.posX);
    PlayerPlane.moveX = -1;
    fly(100);
    assertEquals(40 * 32, PlayerPlane.posX);
    PlayerPlane.moveX = 0;
    PlayerPlane.moveY = 1;
    fly(100);
    assertEquals(PlayerPlane.maxY, PlayerPlane.posY);
    PlayerPlane.moveY = -1;
    fly(100);
    assertEquals(40 * 128, PlayerPlane.posY);

    PlayerPlane.moveY = 0;
    // One idle frame burns 10 and one moving frame burns 20, so two frames cost 30 in total. With
    // unlimited fuel the third frame costs nothing.
    int fuel = PlayerPlane.fuel;
    fly(1);
    assertEquals("idle", fuel - 10, PlayerPlane.fuel);
    PlayerPlane.moveX = 1;
    fly(1);
    assertEquals("moving burns twice", fuel - 30, PlayerPlane.fuel);
    Globals.unlimited = true;
    fly(1);
    assertEquals("1-3-1-3-1 spends none", fuel - 30, PlayerPlane.fuel);
  }

  @Test
  public void equipmentAndDifficultySetThePlane() {
    // With the defaults from reset (light plane, no equipment, easy), the plane has 6 armor and 1
    // bomb.
    assertEquals(6, PlayerPlane.armor);
    assertEquals(1, PlayerPlane.bombs);
    Globals.difficulty = 1;
    PlayerPlane.equipment = 2;
    plane.resetLevel();
    assertEquals("HARD halves the light plane's armor", 3, PlayerPlane.armor);
    assertEquals("extra fuel tank", 7, PlayerPlane.fuelUse);
    assertEquals(0, PlayerPlane.bombs);
    PlayerPlane.planeType = 2;
    plane.resetLevel();
    assertEquals("and the fortress's", 5, PlayerPlane.armor);
    assertEquals(7, PlayerPlane.bombs);
  }

  @Test
  public void aBombNeedsAFullChargeAndOneLeft() {
    // The first trigger spends the only bomb, and the charge drops to 0. After 99 more frames the
    // charge is still one short, so the second trigger leaves the restored bomb in place.
    plane.triggerBomb();
    fly(1);
    assertEquals(0, PlayerPlane.bombs);
    assertEquals(0, PlayerPlane.charge);
    fly(99);
    PlayerPlane.bombs = 1;
    plane.triggerBomb();
    fly(1);
    assertEquals("charge 99 is not enough", 1, PlayerPlane.bombs);
    fly(1);
    plane.triggerBomb();
    fly(1);
    assertEquals(0, PlayerPlane.bombs);
    // Once the bombs run out, a trigger leaves a full charge of 100 untouched.
    fly(100);
    plane.triggerBomb();
    fly(1);
    assertEquals("no life, no bomb", 100, PlayerPlane.charge);
  }

  @Test
  public void enemyFireAndBodiesCostThePlane() {
    // Converts the plane's pixel y on the 220-pixel screen into the enemies' y, so the bullet
    // lands right on the plane.
    int y = 220 - (PlayerPlane.posY >> 8);
    enemies.loadMap("/enemymap0.nmy");
    EnemyManager.bullets.spawnBullet(PlayerPlane.posX, y << 8, 64, (byte) 0);
    Globals.difficulty = 1;
    // This two-argument update is the collision pass, not the movement of fly. On HARD one hit
    // costs 2, taking armor from 6 to 4.
    plane.update(enemies, explosions);
    assertEquals("HARD doubles the damage", 4, PlayerPlane.armor);
    assertEquals(2, Globals.damageTaken);

    // Slot 0 is built by hand as a 20 by 20 enemy with 1 health, placed over the plane.
    EnemyManager.enemyType[0] = 0;
    EnemyManager.enemyHealth[0] = 1;
    EnemyManager.halfWidth[0] = EnemyManager.halfHeight[0] = 10;
    EnemyManager.enemyX[0] = PlayerPlane.posX;
    EnemyManager.enemyY[0] = y << 8;
    plane.update(enemies, explosions);
    assertEquals(2, PlayerPlane.armor);
    assertEquals(0, EnemyManager.enemyHealth[0]);
    // With 2 armor left, ramming a 5-health enemy costs the plane its last 2 and leaves the enemy
    // 5 - 2 = 3.
    EnemyManager.enemyHealth[0] = 5;
    plane.update(enemies, explosions);
    assertEquals("a stronger enemy takes what is left", 0, PlayerPlane.armor);
    assertEquals(3, EnemyManager.enemyHealth[0]);
  }

  @Test
  public void fontWrapsAndMeasures() {
    BitmapFont font = new BitmapFont("/font00.fnt", 0);
    assertEquals("empty text is one line", 10, font.measureHeight("", 10, 70, 166, 120, 1));
    assertEquals("'*' breaks the line", 21, font.measureHeight("ONE*TWO", 10, 70, 166, 120, 1));
    assertEquals("also at the end", 21, font.measureHeight("ONE*", 10, 70, 166, 120, 1));
    assertEquals("letters past 127", 10, font.measureHeight("CAF\u00c9", 10, 70, 166, 120, 1));
    String text = "Destroy four decoys.";
    assertEquals(10, font.measureHeight(text, 10, 70, 166, 120, 1));
    // An 80-pixel width splits the sentence into three lines at its spaces.
    assertEquals("narrower wraps at spaces", 32, font.measureHeight(text, 10, 70, 80, 120, 1));
    assertFalse(font.fitsInWidth(text, 7, 60, 80));
    assertTrue(font.fitsInWidth(text, 7, 0, 80));
    assertEquals("a word wider than the box breaks inside", 32,
        font.measureHeight("WWWWWWWWWWWWWWWWWWWW", 10, 70, 100, 120, 1));
  }

  @Test
  public void tileMapLooksUpAndScrolls() throws Exception {
    TileMap map = new TileMap("/tileset0.png", "/map0.map", "/bigtiles0.tls");
    assertEquals(20, TileMap.mapHeight);
    // tileAt is private, so reflection opens it up.
    Method tileAt = TileMap.class.getDeclaredMethod("tileAt", int.class, int.class);
    tileAt.setAccessible(true);
    assertEquals(1, tileAt.invoke(map, 100, 130));
    // Big tiles are 64 pixels tall, so y = 64 still belongs to the first one and y = 65 to the
    // next.
    assertEquals("a y on a 64 boundary is in the big tile above", 0, tileAt.invoke(map, 0, 64));
    assertEquals(3, tileAt.invoke(map, 0, 65));
    // The map is 20 big tiles, which is 1280 pixels, so y = 1280 wraps round to row 0.
    assertEquals("rows above the top wrap to the bottom", tileAt.invoke(map, 64, 1280), tileAt.invoke(map, 64, 0));
    assertNotEquals(tileAt.invoke(map, 64, 320), tileAt.invoke(map, 64, 0));

    // Mode 0 adds to the scroll and clamps x to the range 1 to 79, so -5 gives 1 and +200 gives
    // 79. Mode 1 sets the value outright.
    map.scroll(-5, 3, 0);
    assertEquals(1, TileMap.scrollX);
    assertEquals(3, TileMap.scrollY);
    map.scroll(200, 0, 0);
    assertEquals(79, TileMap.scrollX);
    map.scroll(40, 0, 1);
    assertEquals("absolute", 40, TileMap.scrollX);
  }

  @Test
  public void enemiesSpawnWhenDueAndFlyTheirPaths() {
    enemies.loadMap("/enemymap0.nmy");
    // Nothing is due at time 74, and the first entry spawns at 75 as type 12, 20 pixels above the
    // top edge.
    enemies.step(74);
    assertEquals(0, Globals.enemiesSpawned);
    enemies.step(75);
    assertEquals(1, Globals.enemiesSpawned);
    assertEquals(12, EnemyManager.enemyType[0]);
    assertEquals(114, EnemyManager.enemyX[0] >> 8);
    assertEquals(-20, EnemyManager.enemyY[0] >> 8);
    enemies.step(187);
    assertEquals(0, EnemyManager.enemyType[1]);
    enemies.update(1, explosions);
    assertEquals("a pathless enemy scrolls", -19 << 8, EnemyManager.enemyY[0]);
    // With update step 1, the pathless enemy moves down one pixel while the fighter follows its
    // path, gaining 510 in fixed point.
    assertEquals("the fighter dives at its path's speed", (-20 << 8) + 510, EnemyManager.enemyY[1]);
    assertEquals(40, EnemyManager.enemyX[1] >> 8);

    enemies.loadMap("/enemymap1.nmy");
    enemies.step(300);
    assertEquals(-1, EnemyManager.enemyType[4]);
    assertEquals("a formation spawns its leader and followers", 6, Globals.enemiesSpawned);
    enemies.update(0, explosions);
    // The follower keeps its offset from the leader, 24 pixels to the left and 10 pixels lower.
    assertEquals(EnemyManager.enemyX[1] - 24 * 256, EnemyManager.enemyX[2]);
    assertEquals(EnemyManager.enemyY[1] + 10 * 256, EnemyManager.enemyY[2]);
  }

  @Test
  public void theEnemyMapsEndWhereTheirMapsEnd() {
    // For each of the eight missions, the last spawn time must be over 1000 and no later than the
    // map's height in pixels (tiles times 64).
    for (int m = 0; m < 8; m++) {
      new TileMap("/tileset0.png", "/map" + m + ".map", "/bigtiles0.tls");
      enemies.loadMap("/enemymap" + m + ".nmy");
      int last = EnemyManager.enemySpawnTime[EnemyManager.mapCount - 1];
      assertTrue("mission " + m + " ends at " + last, last > 1000 && last <= TileMap.mapHeight << 6);
    }
  }

  @Test
  public void aimingEnemiesFireAtThePlaneOnTheRight() {
    PlayerPlane.moveX = 1;
    fly(100);
    TileMap.scrollX = ((PlayerPlane.posX >> 8) * 80) >> 8;
    enemies.loadMap("/enemymap1.nmy");
    enemies.step(300);
    // Puts the leader where its follower in slot 2 sits exactly at the plane's x.
    EnemyManager.enemyX[1] = PlayerPlane.posX - EnemyManager.offsetX[2];
    EnemyManager.enemyY[1] = 100 << 8;
    Globals.timer = 8;
    enemies.update(0, explosions);
    assertEquals(PlayerPlane.posX, EnemyManager.enemyX[2]);
    assertEquals("straight down", 192, EnemyManager.slotTimer[2]);
  }

  @Test
  public void hitsDestroyEnemiesAndTheLastOneEndsTheMission() {
    enemies.loadMap("/enemymap0.nmy");
    // The objective type is 12 to match the first enemy spawned.
    Globals.objectiveType = 12;
    enemies.step(75);
    for (int i = 0; i < 40; i++) enemies.update(1, explosions);
    int x = EnemyManager.enemyX[0], y = EnemyManager.enemyY[0];
    // This bullet sits below the grid and must not absorb the four hits that follow.
    PlayerPlane.shots.spawnBullet(88 << 8, 210 << 8, 64, (byte) 4);
    for (int i = 0; i < 4; i++) {
      PlayerPlane.shots.spawnBullet(x, y, 64, (byte) 4);
      PlayerPlane.shots.collideWithEnemies(enemies, explosions);
    }
    assertEquals("a bullet below the grid stops no other", 0, EnemyManager.enemyHealth[0]);
    assertEquals("damage scores", 4, Globals.missionScore);
    assertEquals(0, Globals.kills);
    enemies.update(0, explosions);
    assertEquals("a wreck stays", -2, EnemyManager.enemyType[0]);
    assertEquals("the objective counts", 1, Globals.objectiveKills);
    assertEquals("a kill", 1, Globals.kills);

    // The second step past the end sets allSpawned.
    enemies.step(10000);
    enemies.step(10000);
    assertEquals(1, Globals.allSpawned);
    for (int i = 0; i < 2000 && Globals.enemiesGone == 0; i++) enemies.update(1, explosions);
    assertEquals("all spawned and none left", 1, Globals.enemiesGone);
  }

  @Test
  public void anEnemyHitAsItLeavesIsGone() {
    enemies.loadMap("/enemymap0.nmy");
    enemies.step(187);
    // The enemy is on its last path step with one frame left and no health, so it is removed as -1
    // rather than left as a wreck.
    EnemyManager.slotFrame[1] = 1;
    EnemyManager.slotTimer[1] = 1;
    EnemyManager.enemyHealth[1] = 0;
    enemies.update(0, explosions);
    assertEquals(-1, EnemyManager.enemyType[1]);
    assertEquals("no kill", 0, Globals.kills);
  }

  @Test
  public void aLeaderRerunsItsPathAndItsWreckLeavesWithItsFollowers() {
    enemies.loadMap("/enemymap1.nmy");
    enemies.step(300);
    // Changing this flag makes the leader rerun its path. The finally block restores it because
    // the arrays are static and later tests see them.
    EnemyManager.typeFlags[3] = 0;
    try {
      for (int i = 0; i < 100; i++) enemies.update(0, explosions);
    } finally {
      EnemyManager.typeFlags[3] = 1;
    }
    assertEquals(EnemyManager.homeY[1], EnemyManager.enemyY[1]);
    assertEquals("its first step lasts its delay again", 100, EnemyManager.slotTimer[1]);

    EnemyManager.sprites[EnemyManager.spriteIds[3]].trimmed = EnemyManager.sprites[EnemyManager.spriteIds[2]].trimmed = 1;
    EnemyManager.enemyHealth[2] = 0;
    enemies.update(0, explosions);
    EnemyManager.enemyHealth[1] = 0;
    enemies.update(0, explosions);
    assertEquals(-2, EnemyManager.enemyType[1]);
    // Allows up to 600 frames for the leader's wreck to scroll away along with its followers'
    // wrecks.
    for (int i = 0; i < 600 && EnemyManager.enemyType[1] == -2; i++) enemies.update(1, explosions);
    assertEquals(-1, EnemyManager.enemyType[1]);
    assertEquals("and its followers' wrecks", -1, EnemyManager.enemyType[2]);
  }
}
