/*
 * Checks the flight rules of the 128x128 game by driving its GameScene, EnemyManager, bullet pools
 * and TileBackground directly, with no key presses. WarGame is started only so that the platform
 * and resources are up. Positions are fixed point with 8 fractional bits, so x >> 8 is a pixel.
 * The plane, enemy and data fields are static and shared, so reset() rebuilds them before each
 * test with difficulty 0, plane type 0 and equipment 0.
 */
package app.level;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/**
 * The rules under the 128x128 version's flight: the plane and the enemies. WarGame waits on its
 * title screen meanwhile and leaves these objects alone.
 */
public class LevelRulesTest {
  /**
   * Built here rather than taken from WarGame, so every update is called by the test itself.
   */
  static GameScene plane;
  static ExplosionPool explosions;
  static EnemyManager enemies;

  @BeforeClass
  public static void boot() throws Exception {
    Phone.start("WarGame", true);
    plane = new GameScene();
    explosions = new ExplosionPool();
    enemies = new EnemyManager();
  }

  @Before
  public void reset() {
    // Resets the static state to a known start, since tests in JUnit run in no fixed order.
    GameData.difficulty = 0;
    GameData.invincible = false;
    GameData.objectiveType = -1;
    GameData.missionScore = GameData.kills = GameData.objectiveKills = GameData.damageTaken = GameData.enemiesSpawned = 0;
    GameData.allSpawned = GameData.enemiesGone = 0;
    GameScene.planeType = 0;
    GameScene.equipment = 0;
    // Rebuilds armor, fuel and bombs from the difficulty, plane type and equipment just set.
    plane.configurePlane();
    GameData.clearGrid();
  }

  static void fly(int updates) {
    for (int i = 0; i < updates; i++) plane.tick(0, explosions, enemies);
  }

  @Test
  public void planeStaysOnScreenAndBurnsFuel() {
    GameScene.steer = 1;
    fly(100);
    assertEquals(GameScene.maxX, GameScene.positionX);
    GameScene.steer = -1;
    fly(100);
    // Steering left stops at 1280, which is 5 pixels; descending stops at an altitude of 5120,
    // which is 20 pixels, and puts the plane at 128 - 20 = 108.
    assertEquals(1280, GameScene.positionX);
    GameScene.steer = 0;
    GameScene.climb = 1;
    fly(100);
    assertEquals(GameScene.maxAltitude, GameScene.altitude);
    GameScene.climb = -1;
    fly(100);
    assertEquals(5120, GameScene.altitude);
    assertEquals(128 - 20, GameData.planeY);

    GameScene.climb = 0;
    int fuel = GameScene.fuel;
    // A level tick burns 20 fuel, and a tick steering left burns 40, so the two ticks cost 60 in
    // all.
    fly(1);
    assertEquals(fuel - 20, GameScene.fuel);
    GameScene.steer = -1;
    fly(1);
    assertEquals("steering left burns twice", fuel - 60, GameScene.fuel);
  }

  @Test
  public void difficultyAndEquipmentSetThePlane() {
    // At the default settings the plane has 6 armor and 1 bomb; HARD with equipment 2 gives 3
    // armor, a fuel burn of 14 and no bomb.
    assertEquals(6, GameScene.armor);
    assertEquals(1, GameScene.bombs);
    GameData.difficulty = 1;
    GameScene.equipment = 2;
    plane.configurePlane();
    assertEquals(3, GameScene.armor);
    assertEquals(14, GameScene.fuelBurn);
    assertEquals(0, GameScene.bombs);
  }

  @Test
  public void aBombNeedsACharge() {
    // Armed with the default bomb, one tick spends it and empties the charge; after a refill, 89
    // ticks are not enough and the 90th makes the bomb ready.
    plane.checkSpecialReady();
    fly(1);
    assertEquals(0, GameScene.bombs);
    assertEquals(0, GameScene.chargeLevel);
    GameScene.bombs = 1;
    fly(89);
    plane.checkSpecialReady();
    assertEquals(0, GameScene.specialReady);
    fly(1);
    plane.checkSpecialReady();
    assertEquals(1, GameScene.specialReady);
  }

  @Test
  public void enemyFireCostsThePlaneUnlessInvincible() {
    enemies.loadMapEnemies("/enemymap0.nmy");
    // The plane's screen y in pixels; the bullet is placed exactly on the plane.
    int y = 128 - (GameScene.altitude >> 8);
    GameData.difficulty = 1;
    EnemyManager.bullets.spawn(GameScene.positionX, y << 8, 64, (byte) 0);
    // On HARD, one enemy bullet takes 2 armor and adds 2 to the damage shown, while invincibility
    // keeps the armor but still counts the damage.
    plane.checkCollisions(enemies, explosions);
    assertEquals(4, GameScene.armor);
    assertEquals("shown as Damage", 2, GameData.damageTaken);
    GameData.invincible = true;
    EnemyManager.bullets.spawn(GameScene.positionX, y << 8, 64, (byte) 0);
    plane.checkCollisions(enemies, explosions);
    assertEquals("3-9-7-1-3", 4, GameScene.armor);
    assertEquals(4, GameData.damageTaken);
  }

  @Test
  public void enemiesSpawnAtHalfScaleAndFlyTheirPaths() {
    enemies.loadMapEnemies("/enemymap0.nmy");
    // Nothing is due at 74; at 187 two enemies spawn, the first at (57, -112) in pixels.
    enemies.spawnDueEnemies(74);
    assertEquals(0, GameData.enemiesSpawned);
    enemies.spawnDueEnemies(187);
    assertEquals(2, GameData.enemiesSpawned);
    assertEquals(57, EnemyManager.slotX[0] >> 8);
    assertEquals(-112, EnemyManager.slotY[0] >> 8);
    // After one update with 2, the first enemy is 2 pixels lower, while the fighter is only
    // 510/256 of a pixel lower.
    enemies.updateEnemies(2, explosions);
    assertEquals(-110 << 8, EnemyManager.slotY[0]);
    assertEquals("the fighter dives at its path's speed", (-112 << 8) + 510, EnemyManager.slotY[1]);

    enemies.loadMapEnemies("/enemymap1.nmy");
    enemies.spawnDueEnemies(300);
    enemies.updateEnemies(0, explosions);
    // In map 1, the follower in slot 2 sits 12 pixels left of its leader in slot 1.
    assertEquals("followers keep half the offset", EnemyManager.slotX[1] - 12 * 256, EnemyManager.slotX[2]);
  }

  @Test
  public void aimingEnemiesFireAtThePlaneOnTheRight() {
    GameScene.steer = 1;
    fly(100);
    enemies.loadMapEnemies("/enemymap1.nmy");
    enemies.spawnDueEnemies(300);
    // Places the leader so that its follower, at the leader's x plus its offset, lines up with the
    // plane at the right edge.
    EnemyManager.slotX[1] = GameScene.positionX - EnemyManager.offsetX[2];
    EnemyManager.slotY[1] = 60 << 8;
    GameData.frameTick = 8;
    enemies.updateEnemies(0, explosions);
    assertEquals(GameScene.positionX, EnemyManager.slotX[2]);
    assertEquals("straight down", 192, EnemyManager.slotTimer[2]);
  }

  @Test
  public void hitsDestroyEnemiesAndTheLastOneEndsTheMission() {
    enemies.loadMapEnemies("/enemymap0.nmy");
    GameData.objectiveType = 12;
    enemies.spawnDueEnemies(75);
    // Sixty updates bring the enemy on; the first bullet is placed below the grid.
    for (int i = 0; i < 60; i++) enemies.updateEnemies(2, explosions);
    GameScene.bullets.spawn(64 << 8, 210 << 8, 64, (byte) 4);
    for (int i = 0; i < 4; i++) {
      GameScene.bullets.spawn(EnemyManager.slotX[0], EnemyManager.slotY[0], 64, (byte) 4);
      // Four hits take the enemy's category to 0 and score 4 for the mission; the next update
      // turns it into a wreck (-2) and counts it both as an objective kill and as a kill.
      GameScene.bullets.checkHits(enemies, explosions);
    }
    assertEquals("a bullet below the grid stops no other", 0, EnemyManager.slotCategory[0]);
    assertEquals(4, GameData.missionScore);
    enemies.updateEnemies(0, explosions);
    assertEquals(-2, EnemyManager.slotType[0]);
    assertEquals("the objective counts", 1, GameData.objectiveKills);
    assertEquals("and so does the enemy", 1, GameData.kills);

    // Asking twice with a far position marks every enemy as spawned, and updates then run until
    // the last enemy is gone, up to 2000 of them.
    enemies.spawnDueEnemies(10000);
    enemies.spawnDueEnemies(10000);
    assertEquals(1, GameData.allSpawned);
    for (int i = 0; i < 2000 && GameData.enemiesGone == 0; i++) enemies.updateEnemies(2, explosions);
    assertEquals(1, GameData.enemiesGone);
  }

  @Test
  public void anEnemyHitAsItLeavesIsGone() {
    enemies.loadMapEnemies("/enemymap0.nmy");
    enemies.spawnDueEnemies(187);
    // An enemy at its last step, with its timer at 1, is removed (-1) on this update and is not
    // counted as an objective kill.
    EnemyManager.slotFrame[1] = 1;
    EnemyManager.slotTimer[1] = 1;
    EnemyManager.slotCategory[1] = 0;
    enemies.updateEnemies(0, explosions);
    assertEquals(-1, EnemyManager.slotType[1]);
    assertEquals(0, GameData.objectiveKills);
  }

  @Test
  public void aLeaderRerunsItsPathAndItsWreckLeavesWithItsFollowers() {
    enemies.loadMapEnemies("/enemymap1.nmy");
    enemies.spawnDueEnemies(300);
    EnemyManager.typeFlags[3] = 0;
    // The shared flag table is restored in finally, so a failure here cannot change later tests.
    try {
      for (int i = 0; i < 100; i++) enemies.updateEnemies(0, explosions);
    } finally {
      EnemyManager.typeFlags[3] = 1;
    }
    // After 100 updates the leader is back at its start, with its first step's timer of 100.
    assertEquals(EnemyManager.homeY[1], EnemyManager.slotY[1]);
    assertEquals("its first step lasts its delay again", 100, EnemyManager.slotTimer[1]);

    // With both sprites set to loop 1, the follower is destroyed first and then the leader, which
    // becomes a wreck; updates run until the leader's wreck and the follower's wreck are both
    // removed.
    EnemyManager.sprites[EnemyManager.spriteIds[3]].loop = EnemyManager.sprites[EnemyManager.spriteIds[2]].loop = 1;
    EnemyManager.slotCategory[2] = 0;
    enemies.updateEnemies(0, explosions);
    EnemyManager.slotCategory[1] = 0;
    enemies.updateEnemies(0, explosions);
    assertEquals(-2, EnemyManager.slotType[1]);
    for (int i = 0; i < 400 && EnemyManager.slotType[1] == -2; i++) enemies.updateEnemies(2, explosions);
    assertEquals(-1, EnemyManager.slotType[1]);
    assertEquals("and its followers' wrecks", -1, EnemyManager.slotType[2]);
  }

  @Test
  public void aBombBurstsWithEverySlotTaken() {
    BulletPool bullets = GameScene.bullets;
    // A bomb in slot 0 with 1 life left, and every other slot filled with bullets at y = 100
    // pixels.
    bullets.spawn(64 << 8, 64 << 8, 64, (byte) 2);
    bullets.life[0] = 1;
    for (int i = 1; i < BulletPool.maxBullets; i++) bullets.spawn(i << 8, 100 << 8, 64, (byte) 4);
    // The bomb still turns into type 6 with no slot free, and each other bullet moves by exactly
    // one step of 1530.
    bullets.update(0, explosions, enemies);
    assertEquals(6, bullets.type[0]);
    for (int i = 1; i < BulletPool.maxBullets; i++) assertEquals("moved once", (100 << 8) - 1530, bullets.y[i]);
  }

  @Test
  public void theGroundScrollsOneRowPerTile() {
    TileBackground ground = new TileBackground(1);
    Graphics g = Image.createImage(128, 128).getGraphics();
    ground.paint(g);
    byte[] rows = new byte[20];
    for (int i = 0; i < 20; i++) TileBackground.tileTypes[i] = rows[i] = (byte) (i % 3);
    // After a scroll of 34, each entry i of the table reappears at i + 4.
    ground.scroll(34);
    ground.paint(g);
    for (int i = 0; i < 16; i++) assertEquals("a step over 32 shifts", rows[i], TileBackground.tileTypes[i + 4]);
    // After a further 30, which makes 64 in all, and two paints, entries sit at i + 8, so the
    // second paint shifts nothing more.
    ground.scroll(30);
    ground.paint(g);
    ground.paint(g);
    for (int i = 0; i < 12; i++) assertEquals("two paints at 64 shift once", rows[i], TileBackground.tileTypes[i + 8]);
  }
}
