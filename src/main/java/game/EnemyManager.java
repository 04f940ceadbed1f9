package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The enemies of one mission: types, paths, formations and weapons from the data files, spawned
 * along the map. Enemies keep world x (0..255) and screen y, both fixed point with 8 fraction
 * bits; a slot is free while its type is -1, and -2 marks a falling wreck.
 */
public class EnemyManager {
	public static int enemyCount = 10; // number of slots
	public static BulletManager bullets = new BulletManager(); // the enemies' bullets
	static Sprite[] sprites;
	static byte[] spriteWidths;
	static byte[] spriteHeights;
	static byte[] spriteFlags;
	static short[] typeHalfWidth;
	static short[] typeHalfHeight;
	static short typeCount;
	static byte[] spriteIds;
	static byte[] weaponIds;
	static short[] categories;
	public static byte[] typeFlags;
	static byte[] bulletTypes;
	static byte weaponCount;
	static byte[] weaponPeriods;
	static byte[][] shotOffsets;
	static byte patternCount;
	public static short[] enemyHealth = new short[enemyCount]; // category, then the wreck's type
	public static short[] halfWidth = new short[enemyCount];
	public static short[] halfHeight = new short[enemyCount];
	public static byte[] enemyType = new byte[enemyCount];
	static short[] slotTimer = new short[enemyCount];
	static byte[] slotFrame = new byte[enemyCount];
	static byte[] slotWeapon = new byte[enemyCount];
	static short[] slotShots = new short[enemyCount];
	public static int[] enemyX = new int[enemyCount];
	public static int[] enemyY = new int[enemyCount];
	static int[] offsetX = new int[enemyCount];
	static int[] offsetY = new int[enemyCount];
	static short[] slotPath = new short[enemyCount];
	static int[] homeX = new int[enemyCount];
	static int[] homeY = new int[enemyCount];
	static byte[] slotLeader = new byte[enemyCount]; // -1 alone, -2 leader, else its leader's slot
	static int mapCount = 0; // enemies in the map
	static int pathCount = 0;
	static int spriteCount;
	static byte[] enemyCode; // type, or -1 - formation
	static short[] enemyStartFrame;
	static byte[] enemyPath;
	static short[] enemySpawnTime;
	static short[] enemySpawnX;
	static short[] enemySpawnY;
	static byte[][] weaponSequences;
	static int groupCount = 0;
	static byte[][] spawnGroups;
	static int spawnIndex = 0;
	static byte[] pathLengths;
	static short[][] pathDirs;
	static byte[][] pathDelays;
	static short[][] pathSpeeds;

	public EnemyManager() {
		loadPaths("/allpaths.pth");
		loadEnemyTypes("/enemies.all");
		loadWeapons("/allweapons.wpn");
	}

	/**
	 * Spawns every enemy whose time has come at this distance. Once all have spawned, allSpawned
	 * becomes 1, and update sets enemiesGone when no enemy is left.
	 */
	public void step(int distance) {
		if (spawnIndex >= mapCount) {
			Globals.allSpawned = 1;
			return;
		}
		for (int i = spawnIndex; i < mapCount; i++) {
			if (enemySpawnTime[i] <= distance) {
				int group = spawnEnemy(i);
				if (group >= 0) spawnGroup(group);
				if (i == mapCount - 1) spawnIndex = mapCount;
			} else {
				spawnIndex = i;
				break;
			}
		}
	}

	public void draw(Graphics g, int scrollX) {
		for (int i = 0; i < enemyCount; i++) {
			int x = (enemyX[i] >> 8) - scrollX;
			if (enemyType[i] >= 0) {
				Sprite s = sprites[spriteIds[enemyType[i]]];
				int frame = 0;
				if (slotPath[i] >= 0) {
					int angle = (pathDirs[slotPath[i]][slotFrame[i]] + 8) % 256;
					if (s.kind == 1) {
						// rotating sprite: 0..1 facing forward, 2 side on, 3..4 facing back
						int c = Math.abs(Globals.cosTable[angle]);
						frame = c > 200 ? 0 : (c > 100 ? 1 : 2);
						if (angle > 64 && angle < 192 && frame < 2) frame = 4 - frame;
					} else if (s.kind == 0) frame = angle >> 5; // 8 directions
				} else if (s.kind == 0) frame = slotTimer[i] >> 5;
				s.drawFrame(g, x, enemyY[i] >> 8, frame);
			} else if (enemyType[i] == -2) {
				sprites[spriteIds[enemyHealth[i]]].drawByType(g, x, enemyY[i] >> 8);
			}

			// The objective's type is labelled, or announced while still above the screen.
			if (enemyType[i] == Globals.objectiveType && Globals.timer % 10 < 8 && Globals.objectiveType >= 0) {
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.setClip(0, 0, 176, 220);
				g.setColor(0xFFFFFF);
				if ((enemyY[i] >> 8) >= 0)
					g.drawString("SHOOT", x, (enemyY[i] >> 8) - 12, Graphics.HCENTER | Graphics.TOP);
				else
					g.drawString("TARGET APPROACHING", 88, 15, Graphics.HCENTER | Graphics.TOP);
			}
		}
		bullets.drawBullets(g, scrollX);
	}

	/**
	 * One of eight angles on the 256-step circle from the screen position (x, y) toward the
	 * plane's (planeX, planeY): |dx/dy| * 1000 below 400 is vertical, above 1600 horizontal, else
	 * diagonal.
	 */
	public static int directionTo(int x, int y) {
		int dx = Globals.planeX - x;
		int dy = Globals.planeY - y;
		if (dy == 0) return dx >= 0 ? 0 : 128;
		int tot = Math.abs(dx * 1000 / dy);
		if (tot < 400) return dy < 0 ? 64 : 192;
		if (tot > 1600) return dx > 0 ? 0 : 128;
		if (dy < 0) return dx > 0 ? 32 : 96;
		return dx > 0 ? 224 : 160;
	}

	/**
	 * encoded holds the formation in its high byte and the leader's slot in its low byte; member
	 * 1 is the leader, so the followers are members 2 and up.
	 */
	public void spawnGroup(int encoded) {
		int formation = encoded >> 8;
		int leader = encoded & 0xFF;
		for (int j = 2; j <= spawnGroups[formation][0]; j++) {
			for (int i = 0; i < enemyCount; i++) {
				if (enemyType[i] == -1) {
					offsetX[i] = spawnGroups[formation][3 * j - 1] * 256;
					offsetY[i] = spawnGroups[formation][3 * j] * 256;
					slotPath[i] = -1;
					slotLeader[i] = (byte) leader;
					slotTimer[i] = 0;
					setType(i, spawnGroups[formation][3 * j - 2]);
					break;
				}
			}
		}
	}

	void setType(int i, byte type) {
		enemyType[i] = type;
		enemyHealth[i] = categories[type];
		slotWeapon[i] = weaponIds[type];
		slotShots[i] = 0;
		halfHeight[i] = typeHalfHeight[type];
		halfWidth[i] = typeHalfWidth[type];
		Globals.enemiesSpawned++;
	}

	/**
	 * Places map enemy n in the first free slot. Returns the encoded formation for spawnGroup, or
	 * -1 for a single enemy or when no slot is free.
	 */
	public int spawnEnemy(int n) {
		for (int i = 0; i < enemyCount; i++) {
			if (enemyType[i] != -1) continue;
			if (enemyPath[n] < 0) slotTimer[i] = enemyStartFrame[n];
			else slotTimer[i] = pathDelays[enemyPath[n]][0];
			slotFrame[i] = 0;
			enemyX[i] = enemySpawnX[n] << 8;
			enemyY[i] = (220 - (enemySpawnY[n] - enemySpawnTime[n])) << 8;
			slotPath[i] = enemyPath[n];
			if (enemyCode[n] < 0) {
				int group = -enemyCode[n] - 1;
				slotLeader[i] = -2;
				homeX[i] = enemyX[i];
				homeY[i] = enemyY[i];
				setType(i, spawnGroups[group][1]);
				return (group << 8) + i;
			}
			slotLeader[i] = -1;
			setType(i, enemyCode[n]);
			return -1;
		}
		return -1;
	}

	public void freeFollowers(int leader) {
		for (int i = 0; i < enemyCount; i++)
			if (slotLeader[i] == leader) enemyType[i] = -1;
	}

	public void loadEnemyTypes(String path) {
		try {
			InputStream is = getClass().getResourceAsStream(path);
			if (is == null) throw new Exception("fisierul de tipuri nu exista");
			DataInputStream dis = new DataInputStream(is);

			spriteCount = dis.readByte();
			sprites = new Sprite[spriteCount];
			spriteWidths = new byte[spriteCount];
			spriteHeights = new byte[spriteCount];
			spriteFlags = new byte[spriteCount];
			for (int i = 0; i < spriteCount; i++) {
				spriteWidths[i] = dis.readByte();
				spriteHeights[i] = dis.readByte();
				spriteFlags[i] = dis.readByte();
			}

			typeCount = (short) dis.readUnsignedByte();
			spriteIds = new byte[typeCount];
			weaponIds = new byte[typeCount];
			bulletTypes = new byte[typeCount];
			typeHalfWidth = new short[typeCount];
			typeHalfHeight = new short[typeCount];
			categories = new short[typeCount];
			typeFlags = new byte[typeCount];
			for (int i = 0; i < typeCount; i++) {
				spriteIds[i] = dis.readByte();
				if (spriteIds[i] == 7) spriteIds[i] = 5;
				if (spriteIds[i] == 9) spriteIds[i] = 21;
				if (spriteIds[i] == 10) spriteIds[i] = 11;
				if (spriteIds[i] == 18) spriteIds[i] = 20;
				weaponIds[i] = dis.readByte();
				bulletTypes[i] = dis.readByte();
				typeHalfWidth[i] = (short) (dis.readUnsignedByte() / 2);
				typeHalfHeight[i] = (short) (dis.readUnsignedByte() / 2);
				categories[i] = (short) dis.readUnsignedByte();
				typeFlags[i] = dis.readByte();
			}

			// Up to 9 members a formation: type, x and y offset of member j at 3j-2..3j.
			groupCount = dis.readByte();
			spawnGroups = new byte[groupCount][30];
			for (int i = 0; i < groupCount; i++) {
				spawnGroups[i][0] = dis.readByte();
				for (int j = 1; j <= spawnGroups[i][0]; j++) {
					spawnGroups[i][3 * j - 2] = dis.readByte();
					if (spawnGroups[i][3 * j - 2] == 7) spawnGroups[i][3 * j - 2] = 5;
					if (spawnGroups[i][3 * j - 2] == 9) spawnGroups[i][3 * j - 2] = 21;
					spawnGroups[i][3 * j - 1] = dis.readByte();
					spawnGroups[i][3 * j] = dis.readByte();
				}
			}
			dis.close();
		} catch (Exception e) {
			System.err.println("LoadEnemyTypes failed:" + e.toString());
		}
	}

	Sprite loadSprite(int id) {
		if (sprites[id] == null) {
			sprites[id] = new Sprite();
			sprites[id].load("/sprite" + id + ".png", spriteWidths[id], spriteHeights[id], (spriteFlags[id] & 6) >> 1, 4, spriteFlags[id] & 1);
		}
		return sprites[id];
	}

	/**
	 * Clears every slot and bullet, then reads the map's enemies and loads the sprites they and
	 * their formations use. Spawn times are kept 75 later than in the file.
	 */
	public void loadMap(String path) {
		for (int i = 0; i < enemyCount; i++) {
			enemyType[i] = -1;
			slotLeader[i] = -1;
		}
		for (int i = 0; i < BulletManager.maxBullets; i++) bullets.type[i] = -1;
		spawnIndex = 0;
		try {
			InputStream is = getClass().getResourceAsStream(path);
			if (is == null) throw new Exception("File Does Not Exist enemy-u");
			DataInputStream dis = new DataInputStream(is);

			mapCount = dis.readShort();
			enemyCode = new byte[mapCount];
			enemyStartFrame = new short[mapCount];
			enemyPath = new byte[mapCount];
			enemySpawnTime = new short[mapCount];
			enemySpawnX = new short[mapCount];
			enemySpawnY = new short[mapCount];
			for (int i = 0; i < spriteCount; i++) sprites[i] = null;
			System.gc();

			for (int i = 0; i < mapCount; i++) {
				enemyCode[i] = dis.readByte();
				byte type = enemyCode[i];
				if (type < 0) {
					byte[] group = spawnGroups[-type - 1];
					type = group[1];
					for (int j = 2; j <= group[0]; j++) loadSprite(spriteIds[group[3 * j - 2]]);
				}
				loadSprite(spriteIds[type]);
				enemyStartFrame[i] = (short) dis.readUnsignedByte();
				enemyPath[i] = dis.readByte();
				enemySpawnTime[i] = (short) (dis.readShort() + 75);
				enemySpawnX[i] = dis.readShort();
				enemySpawnY[i] = dis.readShort();
			}
			dis.close();
		} catch (Exception e) {
			System.err.println("LoadMapEnemies failed:" + e.toString());
		}
	}

	/**
	 * Each step: direction, speed (little-endian, scaled by 10/15) and delay in updates.
	 */
	public void loadPaths(String path) {
		try {
			InputStream is = getClass().getResourceAsStream(path);
			if (is == null) throw new Exception("File Does Not Exist pathu");
			DataInputStream dis = new DataInputStream(is);

			pathCount = dis.readByte();
			pathLengths = new byte[pathCount];
			for (int i = 0; i < pathCount; i++) dis.readShort(); // offset table
			pathDirs = new short[pathCount][255];
			pathSpeeds = new short[pathCount][255];
			pathDelays = new byte[pathCount][255];
			for (int i = 0; i < pathCount; i++) {
				pathLengths[i] = dis.readByte();
				for (int j = 0; j < pathLengths[i]; j++) {
					pathDirs[i][j] = (short) dis.readUnsignedByte();
					pathSpeeds[i][j] = (short) ((dis.readUnsignedByte() + (dis.readByte() << 8)) * 10 / 15);
					pathDelays[i][j] = dis.readByte();
				}
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * A weapon is a period and a list of (pattern, phase) entries; the phase is kept at 2j-1 and
	 * the pattern at 2j. A pattern is a list of angle offsets, one shot each.
	 */
	public void loadWeapons(String path) {
		try {
			InputStream is = getClass().getResourceAsStream(path);
			if (is == null) throw new Exception("Weapons File Does Not Exist");
			DataInputStream dis = new DataInputStream(is);

			weaponCount = dis.readByte();
			byte maxPhases = dis.readByte();
			weaponSequences = new byte[weaponCount][maxPhases * 2 + 1];
			weaponPeriods = new byte[weaponCount];
			for (int i = 0; i < weaponCount; i++) {
				weaponSequences[i][0] = dis.readByte();
				weaponPeriods[i] = dis.readByte();
				for (int j = 0; j < weaponSequences[i][0]; j++) {
					weaponSequences[i][j * 2 + 2] = dis.readByte();
					weaponSequences[i][j * 2 + 1] = dis.readByte();
				}
			}

			patternCount = dis.readByte();
			byte max = dis.readByte();
			shotOffsets = new byte[patternCount][max + 1];
			for (int i = 0; i < patternCount; i++) {
				shotOffsets[i][0] = dis.readByte();
				for (int j = 1; j <= shotOffsets[i][0]; j++) shotOffsets[i][j] = dis.readByte();
			}
			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Moves the bullets and every enemy by one update, marks their cells in Globals.grid for
	 * the plane's bullets, fires their weapons and handles destroyed enemies. dy is the scroll.
	 */
	public void update(int dy, ExplosionManager expl) {
		bullets.moveBullets(dy, expl, this);
		boolean hasActive = false;

		for (int i = 0; i < enemyCount; i++) {
			if (enemyType[i] >= 0) {
				hasActive = true;
				byte type = enemyType[i];

				// smoke, except for types 23 and 24
				if (enemyHealth[i] == 1 && Globals.timer % 6 == 0 && type != 23 && type != 24)
					expl.spawn(enemyX[i] >> 8, (enemyY[i] >> 8) - 5, 2, true);

				int aim = 192;
				if (slotLeader[i] >= 0) {
					enemyX[i] = enemyX[slotLeader[i]] + offsetX[i];
					enemyY[i] = enemyY[slotLeader[i]] + offsetY[i];
					// aiming followers keep their angle in slotTimer and aim again every 10 updates
					if ((typeFlags[type] & 2) > 0) {
						if ((Globals.timer + i) % 10 == 0) aim = directionTo((enemyX[i] >> 8) - TileMap.scrollX, enemyY[i] >> 8);
						else aim = slotTimer[i];
						slotTimer[i] = (short) aim;
					} else slotTimer[i] = 0;
				} else if (slotPath[i] >= 0) {
					int dir = pathDirs[slotPath[i]][slotFrame[i]];
					enemyX[i] += (pathSpeeds[slotPath[i]][slotFrame[i]] * Globals.cosTable[dir]) >> 8;
					enemyY[i] -= (pathSpeeds[slotPath[i]][slotFrame[i]] * Globals.SINE_TABLE[dir]) >> 8;
					slotTimer[i]--;
					if ((typeFlags[type] & 1) == 1) enemyY[i] += dy << 8; // scrolls with the map
					if (sprites[spriteIds[type]].kind != 1) aim = dir;
				} else {
					// no path: faces the angle in slotTimer and scrolls with the map
					aim = slotTimer[i];
					enemyY[i] += dy << 8;
				}

				// the 8x8 cells of the collision box, within 32 columns and 26 rows
				int minX = Math.max(((enemyX[i] >> 8) - halfWidth[i]) >> 3, 0);
				int maxX = Math.min(((enemyX[i] >> 8) + halfWidth[i]) >> 3, 31);
				int minY = Math.max(((enemyY[i] >> 8) - halfHeight[i]) >> 3, 0);
				int maxY = Math.min(((enemyY[i] >> 8) + halfHeight[i]) >> 3, 25);
				for (int cx = minX; cx <= maxX; cx++)
					for (int cy = minY; cy <= maxY; cy++) Globals.grid[cx][cy] = (short) i;

				// fire the pattern whose phase has come
				if (slotWeapon[i] >= 0) {
					byte[] seq = weaponSequences[slotWeapon[i]];
					for (int j = 1; j <= seq[0]; j++) {
						if (seq[j * 2 - 1] == slotShots[i]) {
							byte[] pattern = shotOffsets[seq[j * 2]];
							for (int k = 1; k <= pattern[0]; k++) {
								int a = (aim + pattern[k] + 256) % 256;
								bullets.spawnBullet(enemyX[i] + Globals.cosTable[a] * halfWidth[i],
										enemyY[i] - Globals.SINE_TABLE[a] * halfHeight[i], a, bulletTypes[type]);
							}
							break;
						}
					}
					slotShots[i]++;
					if (slotShots[i] > weaponPeriods[slotWeapon[i]]) slotShots[i] = 0;
				}

				if (slotPath[i] >= 0) {
					if (slotTimer[i] <= 0) {
						slotFrame[i]++;
						if (slotFrame[i] < pathLengths[slotPath[i]]) slotTimer[i] = pathDelays[slotPath[i]][slotFrame[i]];
					}
					// path end: a scrolling enemy stops facing its last direction, a leader
					// starts the path again from home, any other enemy is gone
					if (slotFrame[i] >= pathLengths[slotPath[i]]) {
						if ((typeFlags[type] & 1) == 1) {
							slotTimer[i] = (short) ((pathDirs[slotPath[i]][slotFrame[i] - 1] + 8) % 256);
							slotPath[i] = -1;
						} else if (slotLeader[i] == -2) {
							enemyX[i] = homeX[i];
							enemyY[i] = homeY[i];
							slotFrame[i] = 0;
							slotTimer[i] = pathDelays[slotPath[i]][0];
						} else enemyType[i] = -1;
					}
				}
				// below the screen: scrolling or pathless enemies leave, leaders with their followers
				if (enemyType[i] >= 0 && (enemyY[i] >> 8) > 350 && ((typeFlags[type] & 1) == 1 || slotPath[i] < 0)) {
					enemyType[i] = -1;
					if (slotLeader[i] == -2) freeFollowers(i);
				}
				if (enemyType[i] >= 0 && enemyHealth[i] <= 0) {
					if (type == Globals.objectiveType) Globals.objectiveKills++;
					// a trimmed sprite leaves a falling wreck that keeps its type in enemyHealth
					if (sprites[spriteIds[type]].trimmed == 1) {
						enemyHealth[i] = type;
						enemyType[i] = -2;
					} else {
						enemyType[i] = -1;
						if (slotLeader[i] == -2) freeFollowers(i);
					}
					expl.spawn(enemyX[i] >> 8, enemyY[i] >> 8, 1, true);
					Globals.kills++;
				}
			} else if (enemyType[i] == -2) {
				if ((typeFlags[enemyHealth[i]] & 1) == 1) enemyY[i] += dy << 8;
				if ((enemyY[i] >> 8) > 350 && slotLeader[i] < 0) {
					enemyType[i] = -1;
					if (slotLeader[i] == -2) freeFollowers(i);
				}
				if (slotLeader[i] >= 0) {
					enemyX[i] = enemyX[slotLeader[i]] + offsetX[i];
					enemyY[i] = enemyY[slotLeader[i]] + offsetY[i];
				}
			}
		}
		if (Globals.allSpawned == 1 && !hasActive) Globals.enemiesGone = 1;
	}
}
