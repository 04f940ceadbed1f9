/*
 * Keeps a fixed pool of bullets in parallel arrays indexed by slot, where a type of -1 marks a
 * free slot, and moves, draws and collides them each frame. Positions are fixed point with 8
 * fractional bits, so >> 8 gives pixels. spawnBullet fills the first free slot, moveBullets
 * advances each bullet along a 256-step angle and removes or bursts it, collideWithEnemies checks
 * the shared enemy grid, and drawBullets renders by type. All loops share the static index, so a
 * loop that calls spawnBullet must save and restore it.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class BulletManager {
	/**
	 * The constructor sizes every per-bullet array from this value.
	 */
	public static short maxBullets = 50;
	public int[] xPos;
	public int[] yPos;
	public short[] angle;
	public short[] speed;
	public byte[] type;
	public byte[] damage;
	/**
	 * Remaining strength: each hit subtracts the bullet's damage, and the bullet is removed at
	 * zero or below.
	 */
	public byte[] hitPoints;
	Sprite[] sprites;
	static Random random;
	static short typeCount = 6;
	static int index, score;
	
	public BulletManager() {
		xPos = new int[maxBullets];
		yPos = new int[maxBullets];
		angle = new short[maxBullets];
		speed = new short[maxBullets];
		type = new byte[maxBullets];
		damage = new byte[maxBullets];
		hitPoints = new byte[maxBullets];
		sprites = new Sprite[typeCount];
		for (index = 0; index < typeCount; index++){
			sprites[index] = new Sprite();
		}
		// Marks every slot free, since the default 0 would read as a live type 0 bullet.
		for (index = 0; index < maxBullets; index++){
			type[index] = -1;
		}
		sprites[0].load("/glont0.png", 5, 5, 3, 5, 0);
		sprites[1].load("/glont1.png", 5, 5, 3, 5, 0);
		sprites[2].load("/glont2.png", 12, 12, 0, 0, 0);
		sprites[3].load("/glont3.png", 12, 12, 0, 0, 0);
		sprites[4].load("/glont4.png", 8, 11, 2, 0, 0);
		sprites[5].load("/glont5.png", 5, 11, 2, 0, 0);
		random = new Random(System.currentTimeMillis());
	}
	public void collideWithEnemies(EnemyManager em, ExplosionManager explosions) {
		for (index = 0; index < maxBullets; index++) {
			if (type[index] >= 0) {
				// Types 2 and 6 skip the grid check and end by countdown in moveBullets instead.
				if (type[index] != 2 && type[index] != 6) {
					// Shifting by 11 drops the 8 fraction bits and 3 more, giving 8-pixel cells:
					// xPos 5000 is pixel 19, cell 2.
					int tileX = xPos[index] >> 11;
					int tileY = yPos[index] >> 11;
					// Keeps grid access within 32 by 26 cells; a bullet outside them is
					// skipped.
					if (tileX > 31 || tileY > 25 || tileX < 0 || tileY < 0) {
						continue;
					}	
					// A cell holds an enemy slot number, or -1 when empty.
					short i = Globals.grid[tileX][tileY];
					if (i != -1) {
						if (em.enemyType[i] >= 0) {
							em.enemyHealth[i] -= damage[index];
						}
						// Score rises by the damage even when the enemy slot is already free.
						Globals.missionScore += damage[index];
						hitPoints[index] -= damage[index];
						if (hitPoints[index] <= 0) {
							explosions.spawn(xPos[index] >> 8, yPos[index] >> 8, 0,
								false);
							type[index] = -1;
						}
					}
				}
			}
		}
	}

	public void reset() {

	}
	public void drawBullets(Graphics g, int x) {
		for (index = 0; index < maxBullets; index++) {
			if (type[index] >= 0) {
				switch (type[index]) {
				case 0:
					sprites[0].drawAnimated(g, (xPos[index] >> 8) - x,
							yPos[index] >> 8);
					break;
				case 1:
					sprites[1].drawAnimated(g, (xPos[index] >> 8) - x,
							yPos[index] >> 8);
					break;
				case 2:
					// Rotated types pick one of 16 frames, one per 16 angle steps: angle 200 draws
					// frame 12.
					sprites[2].drawFrame(g, (xPos[index] >> 8) - x,
							yPos[index] >> 8, angle[index] >> 4);
					break;
				case 3:
					sprites[3].drawFrame(g, (xPos[index] >> 8) - x,
							yPos[index] >> 8, angle[index] >> 4);
					break;
				case 4:
					sprites[4].drawFrame(g, (xPos[index] >> 8) - x,
							yPos[index] >> 8, 0);
					break;
				case 5:
					sprites[5].drawFrame(g, (xPos[index] >> 8) - x,
							yPos[index] >> 8, 0);
					break;
				}
			}
		}
	}
	public void spawnBullet(int x, int y, int a, byte enemyType) {
		// Brings the angle into the 0..255 table range: 300 becomes 44 and -16 becomes 240.
		short angle = (short) a;
		if (angle > 255) {
			angle %= 256;
		} else {
			if (angle < 0) {
				angle += 256;
			}
		}
		// Takes the first free slot; with every slot busy the bullet is dropped.
		for (index = 0; index < maxBullets; index++) {
			if (type[index] < 0) {
				type[index] = enemyType;
				switch (enemyType) {
				case 2:
					damage[index] = 20;
					hitPoints[index] = 10;
					speed[index] = 4;
					break;
				case 6:
					// Random damage from 0 to 14 also serves as the fuse that moveBullets counts
					// down.
					damage[index] = (byte)(Math.abs(random.nextInt()) % 15);
					hitPoints[index] = 10;
					speed[index] = 4;
					break;
				case 1:
				case 3:
				case 4:
				case 5:
					damage[index] = 1;
					hitPoints[index] = 1;
					speed[index] = 6;
					break;
				default:
					damage[index] = 1;
					hitPoints[index] = 1;
					speed[index] = 4;
				}
				xPos[index] = x;
				yPos[index] = y;
				this.angle[index] = angle;
				return;
			}
		}
	}
	public void moveBullets(int n, ExplosionManager explosions,
			EnemyManager em) {
		for (index = 0; index < maxBullets; index++) {
			if (type[index] >= 0) {
				// The table value times speed, cut to short, is added in fixed point; y is
				// subtracted so a positive sine moves up the screen.
				xPos[index] += (short) (Globals.cosTable[angle[index]] * speed[index]);
				yPos[index] -= (short) (Globals.SINE_TABLE[angle[index]] * speed[index]);
				if (xPos[index] >> 8 > Globals.areaWidth || xPos[index] >> 8 <= 0
						|| yPos[index] >> 8 > Globals.areaHeight + 48
						|| yPos[index] >> 8 <= 0) {
					type[index] = -1;
				}
				// For type 6, damage drops by one per move and the bullet explodes once it reaches
				// zero.
				if (type[index] == 6) {
					damage[index]--;
					if (damage[index] <= 0) {
						explosions.spawn(xPos[index] >> 8,
								(yPos[index] >> 8) + 5, 1, false);
						type[index] = -1;
					}
				}
				// A type 2 bullet leaves a small explosion every fourth timer tick and, after 20
				// moves, bursts into 16 type 6 bullets at angles 0, 16, ... 240.
				if (type[index] == 2) {
					if (Globals.timer%4==0){
						explosions.spawn(xPos[index] >> 8,
								(yPos[index] >> 8) + 5, 2, false);
					}
					damage[index]--;
					if (damage[index] <= 0) {
						
						// The slot is freed before the burst, so one of the new bullets may take
						// this same slot.
						hitPoints[index]=0;
						type[index] = -1;
						// spawnBullet moves the shared index, so keep this slot
						int current = index;
						for (int i = 0; i < 256; i += 16) {
							spawnBullet(
									xPos[current], yPos[current], i, (byte) 6);
						}
						index = current;
						if (Globals.soundOn) {
							Globals.soundPlayer.restartExplosionSound();
						}
						
						// Blast hits enemies with flag bit 1 inside a 60-pixel square; each gains
						// health times (1 + difficulty) in score and loses 127 health.
						for (int i = 0; i < em.enemyCount; i++) {
							if (em.enemyType[i] >= 0
									&& (em.typeFlags[em.enemyType[i]] & 1) > 0) {
								if (Math
										.abs((em.enemyX[i] >> 8)
												- (xPos[index] >> 8)) < 60 &&
									Math
										.abs((em.enemyY[i] >> 8)
												- (yPos[index] >> 8)) < 60) {
									Globals.missionScore += (em.enemyHealth[i]+em.enemyHealth[i]*Globals.difficulty);
									em.enemyHealth[i] -= 127;
								}
							}
						}
					}
				}
			}
		}
	}
}
