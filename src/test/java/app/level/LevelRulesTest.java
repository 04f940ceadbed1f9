package app.level;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/**
 * The rules under the 128x128 version's flight: the plane and the enemies. WarGame waits on its
 * title screen meanwhile and leaves these objects alone.
 */
public class LevelRulesTest {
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
    GameData.bonusMultiplier = 0;
    GameData.gameOver = false;
    GameData.shotCount = -1;
    GameData.score = GameData.level = GameData.lives = GameData.waveNumber = GameData.hitCount = 0;
    GameData.fireCooldown = GameData.spawnTimer = 0;
    GameScene.planeType = 0;
    GameScene.difficulty = 0;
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
    assertEquals(1280, GameScene.positionX);
    GameScene.steer = 0;
    GameScene.climb = 1;
    fly(100);
    assertEquals(GameScene.maxAltitude, GameScene.altitude);
    GameScene.climb = -1;
    fly(100);
    assertEquals(5120, GameScene.altitude);
    assertEquals(128 - 20, GameData.ammo);

    GameScene.climb = 0;
    int fuel = GameScene.fuel;
    fly(1);
    assertEquals(fuel - 20, GameScene.fuel);
    GameScene.steer = -1;
    fly(1);
    assertEquals("steering left burns twice", fuel - 60, GameScene.fuel);
  }

  @Test
  public void difficultyAndEquipmentSetThePlane() {
    assertEquals(6, GameScene.ammo);
    assertEquals(1, GameScene.lives);
    GameData.bonusMultiplier = 1;
    GameScene.difficulty = 2;
    plane.configurePlane();
    assertEquals(3, GameScene.ammo);
    assertEquals(14, GameScene.fuelBurn);
    assertEquals(0, GameScene.lives);
  }

  @Test
  public void aBombNeedsACharge() {
    plane.checkSpecialReady();
    fly(1);
    assertEquals(0, GameScene.lives);
    assertEquals(0, GameScene.chargeLevel);
    GameScene.lives = 1;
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
    int y = 128 - (GameScene.altitude >> 8);
    GameData.bonusMultiplier = 1;
    EnemyManager.hud.spawn(GameScene.positionX, y << 8, 64, (byte) 0);
    plane.checkCollisions(enemies, explosions);
    assertEquals(4, GameScene.ammo);
    assertEquals("shown as Damage", 2, GameData.waveNumber);
    GameData.gameOver = true;
    EnemyManager.hud.spawn(GameScene.positionX, y << 8, 64, (byte) 0);
    plane.checkCollisions(enemies, explosions);
    assertEquals("3-9-7-1-3", 4, GameScene.ammo);
    assertEquals(4, GameData.waveNumber);
  }

  @Test
  public void enemiesSpawnAtHalfScaleAndFlyTheirPaths() {
    enemies.loadMapEnemies("/enemymap0.nmy");
    enemies.spawnDueEnemies(74);
    assertEquals(0, GameData.hitCount);
    enemies.spawnDueEnemies(187);
    assertEquals(2, GameData.hitCount);
    assertEquals(57, EnemyManager.slotX[0] >> 8);
    assertEquals(-112, EnemyManager.slotY[0] >> 8);
    enemies.updateEnemies(2, explosions);
    assertEquals(-110 << 8, EnemyManager.slotY[0]);
    assertEquals("the fighter dives at its path's speed", (-112 << 8) + 510, EnemyManager.slotY[1]);

    enemies.loadMapEnemies("/enemymap1.nmy");
    enemies.spawnDueEnemies(300);
    enemies.updateEnemies(0, explosions);
    assertEquals("followers keep half the offset", EnemyManager.slotX[1] - 12 * 256, EnemyManager.slotX[2]);
  }

  @Test
  public void aimingEnemiesFireAtThePlaneOnTheRight() {
    GameScene.steer = 1;
    fly(100);
    enemies.loadMapEnemies("/enemymap1.nmy");
    enemies.spawnDueEnemies(300);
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
    GameData.shotCount = 12;
    enemies.spawnDueEnemies(75);
    for (int i = 0; i < 60; i++) enemies.updateEnemies(2, explosions);
    for (int i = 0; i < 4; i++) {
      GameScene.bullets.spawn(EnemyManager.slotX[0], EnemyManager.slotY[0], 64, (byte) 4);
      GameScene.bullets.checkHits(enemies, explosions);
    }
    assertEquals(0, EnemyManager.slotCategory[0]);
    assertEquals(4, GameData.score);
    enemies.updateEnemies(0, explosions);
    assertEquals(-2, EnemyManager.slotType[0]);
    assertEquals("the objective counts", 1, GameData.lives);
    assertEquals("and so does the enemy", 1, GameData.level);

    enemies.spawnDueEnemies(10000);
    enemies.spawnDueEnemies(10000);
    assertEquals(1, GameData.fireCooldown);
    for (int i = 0; i < 2000 && GameData.spawnTimer == 0; i++) enemies.updateEnemies(2, explosions);
    assertEquals(1, GameData.spawnTimer);
  }
}
