/*
 * Simulates and draws the player's plane, keeping all of its state in static fields that other
 * classes read and write. configurePlane must run first: it frees the player's bullet pool, resets
 * position, ammo, fuel and charge, and loads the chosen plane's armor, speeds, fire rate, hitbox
 * and bombs. Each frame, tick burns fuel, fires the special or a salvo through the bullet pool,
 * advances bullets, moves the plane within bounds and publishes its pixel position to GameData.
 * checkCollisions resolves the player's bullets against enemies, then applies at most one enemy
 * bullet and one enemy body contact to armor. render draws the bullets, shadow, plane and HUD
 * gauges.
 */
package app.level;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene {
   public static Image guiImage;
   public static int maxX;
   public static int maxAltitude;
   public static int bombs;
   public static int altitude;
   /**
    * Speeds are in 1/256 pixel per frame, so 512 moves 2 px. configurePlane replaces both with the
    * plane's own values.
    */
   public static int forwardSpeed = 512;
   public static int climbSpeed = 512;
   public static int positionX = 0;
   /**
    * checkSpecialReady sets this to 1, and the next tick consumes it and clears it.
    */
   public static int specialReady;
   public static int tilt = 0;
   public static int shipY = 0;
   public static int fuelBurn;
   public static int climb = 0;
   /**
    * Bank amount. tick steps it by 2 while steering and halves it when steering stops, so it stays
    * within -20..20 if it starts there.
    */
   public static int roll = 0;
   public static Image spareImage;
   public static int horizontalScale;
   public static int baseSpeed;
   public static byte fireInterval;
   /**
    * tick reads this as -1 for moving left, 1 for right and 0 for none. moveVertical reads climb
    * the same way.
    */
   public static int steer = 0;
   public static Image iconImage;
   public static byte burst;
   public static int hitWidth;
   public static int hitHeight;
   public static int equipment;
   public static int maxEnemies;
   public static int chargeLevel;
   public static int zoomScale = 1024;
   public static int speedScale;
   static byte maxArmor;
   static BulletPool bullets = new BulletPool();
   public static Sprite planeSprite;
   public static int fuel;
   public static byte armor;
   public static byte planeType;
   /**
    * Frames left in the current burst. tickCooldown loads it, and tick counts it down, firing on
    * multiples of fireInterval.
    */
   public static byte shotCooldown;
   public static int ammo;
   public static int ammoCost;

   static {
      // These values last until configurePlane overwrites them. 31488 is pixel 123 in 8.8 fixed
      // point.
      speedScale = 1024;
      maxX = 31488;
      horizontalScale = 1024;
      baseSpeed = 1024;
      maxAltitude = 32768;
      altitude = 0;
      planeSprite = new Sprite();
   }

   public GameScene() {
      // If a load throws, the exception is dropped and any image not yet assigned keeps its
      // previous value.
      try {
         iconImage = Image.createImage("/grade.png");
         guiImage = Image.createImage("/gui.png");
      } catch (Exception ignored) {
      }
   }

   // Positions are 8.8 fixed point; screen y is measured down from 128.
   public void checkCollisions(EnemyManager enemies, ExplosionPool explosions) {
      this.bullets.checkHits(enemies, explosions);

      int index;
      for(index = 0; index < BulletPool.maxBullets; ++index) {
         // An enemy bullet counts as a hit within the full hitWidth and hitHeight of the plane's
         // pixel position. The body test below uses half sizes instead.
         if (EnemyManager.bullets.type[index] >= 0 && Math.abs((EnemyManager.bullets.x[index] >> 8) - (positionX >> 8)) < hitWidth && Math.abs((EnemyManager.bullets.y[index] >> 8) - (128 - (altitude >> 8))) < hitHeight) {
            // Contact damage is life scaled by (1 + difficulty). Life 2 with difficulty 1 costs 4
            // armor. Non-positive results cost nothing, but the hit still lands.
            if (EnemyManager.bullets.life[index] + EnemyManager.bullets.life[index] * GameData.difficulty > 0) {
               if (!GameData.invincible) {
                  armor = (byte)(armor - (EnemyManager.bullets.life[index] + EnemyManager.bullets.life[index] * GameData.difficulty));
               }

               // damageTaken counts the scaled damage even when invincible leaves armor unchanged.
               GameData.damageTaken += EnemyManager.bullets.life[index] + EnemyManager.bullets.life[index] * GameData.difficulty;
            }

            GameData.hitSound.play(1);
            // The bullet's damage works as its own hit points. Each contact removes life from it,
            // and once it reaches zero or below the bullet explodes and its slot is freed.
            EnemyManager.bullets.damage[index] -= EnemyManager.bullets.life[index];
            if (EnemyManager.bullets.damage[index] <= 0) {
               explosions.spawn(EnemyManager.bullets.x[index] >> 8, EnemyManager.bullets.y[index] >> 8, 0, false);
               EnemyManager.bullets.type[index] = -1;
            }
            // Only the first overlapping enemy bullet is handled per call.
            break;
         }
      }

      for(index = 0; index < EnemyManager.maxActive; ++index) {
         // Enemies whose type has flag bit 0 set never touch the plane. Overlap adds the enemy's
         // half size to half the plane's hitbox: a 16 px wide plane meets an enemy of half width 8
         // when the x distance is under 16.
         if (EnemyManager.slotType[index] >= 0 && (EnemyManager.typeFlags[EnemyManager.slotType[index]] & 1) == 0 && Math.abs((EnemyManager.slotX[index] >> 8) - (positionX >> 8)) < EnemyManager.slotHalfWidth[index] + (hitWidth >> 1) && Math.abs((EnemyManager.slotY[index] >> 8) - (128 - (altitude >> 8))) < EnemyManager.slotHalfHeight[index] + (hitHeight >> 1)) {
            // If the scaled value exceeds the armor, the enemy absorbs the armor and keeps the
            // remainder. Otherwise the plane pays the full scaled cost and the enemy's category
            // drops to 0.
            if (armor < EnemyManager.slotCategory[index] + EnemyManager.slotCategory[index] * GameData.difficulty) {
               // Armor is subtracted unscaled here. With armor 3, category 2 and difficulty 1, the
               // scaled 4 exceeds 3, so the category becomes -1 and armor becomes 0.
               EnemyManager.slotCategory[index] -= armor;
               if (!GameData.invincible) {
                  armor = 0;
               }

               GameData.hitSound.play(1);
            } else {
               // Example: armor 5, category 2 and difficulty 1 cost 4, which leaves armor at 1.
               if (EnemyManager.slotCategory[index] + EnemyManager.slotCategory[index] * GameData.difficulty > 0) {
                  if (!GameData.invincible) {
                     armor = (byte)(armor - (EnemyManager.slotCategory[index] + EnemyManager.slotCategory[index] * GameData.difficulty));
                  }

                  GameData.damageTaken += EnemyManager.slotCategory[index] + EnemyManager.slotCategory[index] * GameData.difficulty;
                  GameData.hitSound.play(1);
               }

               EnemyManager.slotCategory[index] = 0;
            }
            // At most one enemy body contact is applied per call.
            break;
         }
      }

   }

   public void render(Graphics graphics) {
      // Bullets are drawn first, so the shadow and the plane appear over them.
      this.bullets.draw(graphics);
      // The shadow is an 8×8 patch offset 8 px right and 8 px down from the plane's drawn
      // position.
      graphics.setClip((positionX >> 8) + 8, 128 - (altitude >> 8) + 8, 8, 8);
      graphics.drawImage(GameData.shadowImage, (positionX >> 8) + 8, 128 - (altitude >> 8) + 8, 0);
      if (planeType == 2) {
         // The heavy plane always uses frame 0. The others use 2 + tilt, which gives frames 0 to 4
         // while tilt spans -2..2.
         planeSprite.drawFrame(graphics, positionX >> 8, 128 - (altitude >> 8), 0);
      } else {
         planeSprite.drawFrame(graphics, positionX >> 8, 128 - (altitude >> 8), 2 + tilt);
      }

      int i = 0;

      // Draws one 5 px icon per bomb from the left edge at y 2. Shifting the image 15 px left
      // shows columns 15 to 19 of the icon sheet inside each clip.
      for(graphics.setClip(0, 0, 128, 128); i < bombs; ++i) {
         graphics.setClip(i * 5, 2, 5, 5);
         graphics.drawImage(iconImage, i * 5 - 15, 2, 0);
      }

      graphics.setClip(0, 0, 128, 128);
      graphics.drawImage(guiImage, 54, 128, Graphics.BOTTOM | Graphics.LEFT);
      // One 4 px segment per 1000 ammo. Full ammo of 10000 shows 10 segments.
      graphics.setClip(75, 122, ammo * 10 / 10000, 9);

      // Segments show columns 12 to 15 of the icon sheet. Ammo below 1000, including a negative
      // remainder, shows no segments, because the division truncates toward zero.
      for(i = 0; i < ammo * 10 / 10000; ++i) {
         graphics.setClip(75 + i * 4, 122, 4, 9);
         graphics.drawImage(iconImage, 75 + i * 4 - 12, 122, 0);
      }

      // Fuel moves the marker across 20 px: full fuel of 100000 puts the bright red line at x 73,
      // and empty fuel puts it at x 53.
      graphics.setColor(16711680);
      graphics.setClip(0, 0, 128, 128);
      graphics.drawLine(53 + fuel * 20 / 100000, 123, 53 + fuel * 20 / 100000, 128);
      graphics.setColor(11141120);
      graphics.drawLine(52 + fuel * 20 / 100000, 122, 52 + fuel * 20 / 100000, 128);
      graphics.drawLine(51 + fuel * 20 / 100000, 123, 51 + fuel * 20 / 100000, 128);
      graphics.setClip(0, 0, 128, 128);
      graphics.setColor(16711680);
      // Three shrinking red lines form a small downward triangle in the bottom right corner.
      graphics.drawLine(122, 124, 126, 124);
      graphics.drawLine(123, 125, 125, 125);
      graphics.drawLine(124, 126, 124, 126);

      // Armor icons are laid out leftward from x 48.
      for(i = 0; i < armor; ++i) {
         // Each armor icon shows the sheet's left 5 columns, and neighbouring icons overlap by 1
         // px. Six armor reaches x 28.
         graphics.setClip(48 - i * 4, 122, 5, 5);
         graphics.drawImage(iconImage, 48 - i * 4, 122, 0);
      }

   }

   /**
    * Must run before tickCooldown and tick, because fireInterval starts at 0 and the modulo by it
    * would throw ArithmeticException.
    */
   public void configurePlane() {
      zoomScale = 256;
      speedScale = 256;
      maxX = 31744;
      horizontalScale = 1024;
      baseSpeed = 1024;
      maxAltitude = 30720;
      // Every planeType case below replaces this altitude.
      altitude = -10240;
      roll = 0;
      chargeLevel = 100;
      specialReady = 0;
      ammo = 10000;
      fuel = 100000;
      positionX = 0;
      tilt = 0;
      shipY = 0;
      steer = 0;
      climb = 0;
      shotCooldown = 0;
      int index = 0;

      // Frees every player bullet slot by setting its type to -1, then applies the plane's stats
      // and returns.
      while(true) {
         if (index >= BulletPool.maxBullets) {
            switch(planeType) {
            case 0:
               // HARD (difficulty 1) halves the light planes' armor, from 6 to 3 and from 8 to 4. The
               // heavy plane instead gains 5.
               armor = maxArmor = (byte)(6 - GameData.difficulty * 3);
               planeSprite.load("/plane1.png", 32, 32, 1, 0, 0);
               fireInterval = 4;
               burst = 6;
               altitude = -1024;
               forwardSpeed = 1024;
               climbSpeed = 1024;
               maxEnemies = 5;
               hitWidth = 16;
               hitHeight = 10;
               ammoCost = 25;
               fuelBurn = 20;
               bombs = 0;
               // Equipment 2 lowers fuel burn. Equipment 0 gives 1 bomb, equipment 1 gives 2, and
               // any other value gives none.
               if (equipment == 2) {
                  fuelBurn = 14;
               }

               if (equipment == 0) {
                  bombs = 1;
               } else if (equipment == 1) {
                  bombs = 2;
               }
               break;
            case 1:
               armor = maxArmor = (byte)(8 - GameData.difficulty * 4);
               planeSprite.load("/plane2.png", 34, 33, 1, 0, 0);
               fireInterval = 3;
               burst = 6;
               altitude = -2048;
               forwardSpeed = 1280;
               climbSpeed = 1280;
               maxEnemies = 10;
               hitWidth = 16;
               hitHeight = 10;
               ammoCost = 20;
               fuelBurn = 24;
               if (equipment == 2) {
                  fuelBurn = 18;
               }

               bombs = 0;
               if (equipment == 0) {
                  bombs = 1;
               } else if (equipment == 1) {
                  bombs = 2;
               }
               break;
            default:
               // Any planeType other than 0 or 1 lands here. Bombs are 5 plus equipment, so
               // equipment 2 gives 7.
               armor = maxArmor = (byte)(10 + GameData.difficulty * 5);
               planeSprite.load("/plane3.png", 54, 44, 2, 0, 0);
               fireInterval = 5;
               burst = 6;
               altitude = 512;
               forwardSpeed = 768;
               climbSpeed = 768;
               maxEnemies = 100;
               hitWidth = 20;
               hitHeight = 16;
               ammoCost = 30;
               fuelBurn = 26;
               bombs = 5 + equipment;
            }

            return;
         }

         this.bullets.type[index] = -1;
         ++index;
      }
   }

   public void tickCooldown() {
      // Keeps the position within the current salvo while restarting the countdown. With an interval
      // of 4 and a burst of 6, a cooldown of 7 becomes 24 + 3 = 27, so the next salvo still comes 3 frames
      // later. The largest value, 5 * 6 + 4 = 34, fits in a byte.
      shotCooldown = (byte)(fireInterval * burst + shotCooldown % fireInterval);
   }

   public void checkSpecialReady() {
      // The special move needs a nearly full charge and a bomb left. tick spends both on the next
      // frame.
      if (chargeLevel >= 90 && bombs > 0) {
         specialReady = 1;
      }

   }

   public void tick(int frame, ExplosionPool explosions, EnemyManager enemies) {
      // A full 100000 of fuel at a burn of 20 lasts 5000 frames without steering left.
      fuel -= fuelBurn;

      if (specialReady == 1) {
         chargeLevel = 0;
         specialReady = 0;
         --bombs;
         // 32768 - altitude is the screen y in 8.8 fixed point, which matches 128 - (altitude >>
         // 8) in pixels.
         this.bullets.spawn(positionX, 32768 - altitude, 64, (byte)2);
      } else {
         // After a special, charge regains 1 per frame, so it takes 90 frames to reach the 90 that
         // checkSpecialReady needs.
         if (chargeLevel < 100) {
            ++chargeLevel;
         }

         if (chargeLevel > 100) {
            chargeLevel = 100;
         }
      }

      // A salvo fires every fireInterval frames while the cooldown counts down.
      if (shotCooldown > 0 && ammo > 0) {
         // A fresh cooldown of 24 with an interval of 4 fires at 24, 20, 16, 12, 8 and 4. That is
         // burst salvos, each costing ammoCost.
         if (shotCooldown % fireInterval == 0) {
            // ammo is only checked to be positive, so the last salvo can go below zero: with a
            // cost of 30, 10 ammo becomes -20.
            ammo -= ammoCost;
            if (planeType == 0) {
               // Offsets are in 8.8 fixed point, so 2304 places the light plane's two guns 9 px to
               // each side.
               this.bullets.spawn(positionX + 2304, 32768 - altitude, 64, (byte)4);
               this.bullets.spawn(positionX - 2304, 32768 - altitude, 64, (byte)4);
            } else if (planeType == 1) {
               // The guns sit 10 px right and 8 px left and aim at 67 and 61, which is 3 to each
               // side of the straight 64.
               this.bullets.spawn(positionX + 2560, 32768 - altitude, 67, (byte)5);
               this.bullets.spawn(positionX - 2048, 32768 - altitude, 61, (byte)5);
            } else {
               // The heavy plane's shots bend with steering: steer 1 gives 52 and steer -1 gives
               // 76.
               this.bullets.spawn(positionX, 32768 - altitude, 64 - steer * 12, (byte)4);
               this.bullets.spawn(positionX + 3584, 32768 - altitude, 64 - steer * 12, (byte)5);
               this.bullets.spawn(positionX - 3328, 32768 - altitude, 64 - steer * 12, (byte)5);
            }
         }

         // While ammo is zero or below, the countdown holds its value.
         --shotCooldown;
      }

      // Bullets advance before the plane moves, so this frame's shots start from the position
      // before the move.
      this.bullets.update(frame, explosions, enemies);
      this.moveVertical();
      tilt = 0;
      if (steer == 1) {
         positionX += forwardSpeed;
         if (planeType == 0 && specialReady == 1) {
            ++positionX;
            ++positionX;
         }

         // After configurePlane, maxX of 31744 keeps the plane at pixel 124 or less. The left
         // limit of 1280 is pixel 5.
         if (positionX > maxX) {
            positionX = maxX;
         }

         if (roll < 20) {
            roll += 2;
         }
      } else if (steer == -1) {
         positionX -= forwardSpeed;
         // Steering left burns fuel a second time, which doubles consumption for that frame.
         fuel -= fuelBurn;
         if (planeType == 0 && specialReady == 1) {
            --positionX;
            --positionX;
         }

         if (positionX < 1280) {
            positionX = 1280;
         }

         if (roll > -20) {
            roll -= 2;
         }
      } else if (steer == 0 && roll != 0) {
         // Halving with truncation decays 20 to 10, 5, 2, 1 and then 0.
         roll /= 2;
      }

      tilt = roll / 10;
      // The plane's pixel x, in the same pixels as the enemies' x.
      GameData.planeX = positionX >> 8;
      // Example: altitude 5120 gives screen y 128 - 20 = 108.
      GameData.planeY = 128 - (altitude >> 8);
   }

   /**
    * Each clamp applies only in the direction of travel. An altitude below 5120, such as the -1024
    * set by configurePlane, stays there until moved, and the first descent snaps it to 5120.
    * maxAltitude of 30720 puts the plane at screen y 8.
    */
   public void moveVertical() {
      if (climb == 1) {
         altitude += climbSpeed;
         if (altitude > maxAltitude) {
            altitude = maxAltitude;
         }
      } else if (climb == -1) {
         altitude -= climbSpeed;
         if (altitude < 5120) {
            altitude = 5120;
         }
      }

   }
}
