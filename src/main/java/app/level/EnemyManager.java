package app.level;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class EnemyManager {
    public static int maxActive = 10;
    static BulletPool bullets = new BulletPool();
    static Sprite[] sprites; // sprite images
    byte[] spriteWidths; // width of each sprite
    byte[] spriteHeights; // height of each sprite
    byte[] spriteFlags; // flags of each sprite
    static short[] halfWidths; // half-width for collision
    static short[] halfHeights; // half-height for collision
    static short typeCount; // number of enemy types
    static byte[] spriteIds; // sprite index of each type
    static byte[] weaponIds; // weapon of each type
    static short[] categories; // category of each type
    static byte[] typeFlags; // behaviour flags of each type
    static byte[] bulletTypes;
    static byte weaponCount;
    static byte[] weaponPeriods;
    static byte[][] shotOffsets; // angle offsets of each shot pattern
    static byte patternCount;
    static short[] slotCategory = new short[maxActive]; // category of the enemy in each slot
    static short[] slotHalfWidth = new short[maxActive]; // halfwidth
    static short[] slotHalfHeight = new short[maxActive]; // halfheight
    static byte[] slotType = new byte[maxActive]; // type of enemy in a slot
    static short[] slotTimer = new short[maxActive]; // time until next step
    static byte[] slotFrame = new byte[maxActive]; // current path step
    static byte[] slotWeapon = new byte[maxActive]; // which weapon it has
    static short[] slotShots = new short[maxActive]; // weapon phase counter
    static int[] slotX = new int[maxActive];
    static int[] slotY = new int[maxActive];
    static int[] offsetX = new int[maxActive];
    static int[] offsetY = new int[maxActive];
    static short[] slotPath = new short[maxActive];
    static int[] homeX = new int[maxActive];
    static int[] homeY = new int[maxActive];
    public static int enemyCount = 0; //number of enemies
    static int pathCount = 0; // number of paths
    static int spriteCount;
    static int scanX, scanY;
    int cellMinX, cellMinY, cellMaxX, cellMaxY;
    static byte[] enemyCode; //enemies to load in the level
    static short[] enemyStartFrame; // initial timer of an enemy that has no path
    static byte[] enemyPath; // path index of each enemy
    public static short[] enemySpawnTime; //spawn time when and where the player will face this enemy
    static short[] enemySpawnX; //position X that the enemy will spawn
    static short[] enemySpawnY; // position Y, the screen Y is 128 - (Y - spawn time)
    static byte[][] weaponSequences;
    static int groupCount = 0; // number of formations
    static byte[][] spawnGroups;
    static byte[] slotLeader = new byte[maxActive]; // -1 = manual/path-only, -2 = leader, 0..n = follower of that leader index
    static int spawnIndex = 0;
    static byte[] pathLengths;
    static short[][] pathDirs; // direction of each path step
    static byte[][] pathDelays;
    static short[][] pathSpeeds;

    /**
     * Paths and types must load before loadMapEnemies, which indexes spriteIds and spawnGroups.
     */
    public EnemyManager() {
        // Load all paths at game-level init
        loadPaths("/allpaths.pth");

        // Load enemy types metadata
        loadEnemyTypes("/enemies.all");
        // Load weapon definitions
        loadWeapons("/allweapons.wpn");
    }

    public void spawnDueEnemies(int distance) {
        // Once every enemy has been spawned, allSpawned becomes 1. updateEnemies then sets
        // enemiesGone when no slot is still active.
        if (spawnIndex >= enemyCount) {
            GameData.allSpawned = 1;
            return;
        }
        // Assumes enemySpawnTime rises along the list. The first enemy not yet due stops the scan,
        // and spawnIndex remembers it for the next call.
        for (int i = spawnIndex; i < enemyCount; i++) {
            int t = enemySpawnTime[i];
            if (t <= distance) {
                int groupSpawnInfo = spawnEnemy(i);
                if (groupSpawnInfo >= 0) {
                    spawnGroup(groupSpawnInfo);
                }

                if (i == enemyCount - 1) {
                    spawnIndex = enemyCount;
                }

            } else {
                spawnIndex = i;
                break;
            }
        }
    }

    public void drawEnemies(Graphics g) {
        for (int i = 0; i < maxActive; i++) {
            // slotType -1 is a free slot, -2 is a falling wreck, and 0 or more is a live enemy
            // type.
            if (slotType[i] >= 0) {
                if (slotPath[i] >= 0) {
                    int spriteCurrFrame = 0;
                    byte tmpType = (byte) sprites[spriteIds[slotType[i]]].type;
                    if (tmpType == 1) {
                        // pick the frame of a rotating sprite from the path angle
                        int tmpAngle = ((pathDirs[slotPath[i]][slotFrame[i]] + 8) % 256);
                        if (tmpAngle > 64 && tmpAngle < 192)//back rotation
                        {
                            if (Math.abs(GameData.cosTable[tmpAngle]) > 200) {
                                spriteCurrFrame = 4;
                            } else if (Math.abs(GameData.cosTable[tmpAngle]) > 100) {
                                spriteCurrFrame = 3;
                            } else
                                spriteCurrFrame = 2;
                        } else {
                            if (Math.abs(GameData.cosTable[tmpAngle]) > 200) {
                                spriteCurrFrame = 0;
                            } else if (Math.abs(GameData.cosTable[tmpAngle]) > 100) {
                                spriteCurrFrame = 1;
                            } else
                                spriteCurrFrame = 2;
                        }
                    } else if (tmpType == 0)//for back-forward sprites
                    {
                        // Adding 8 before shifting by 5 centres each of the 8 frames on its
                        // 32-step sector. Direction 250 wraps to 2 and gives frame 0, and
                        // direction 40 gives 48 >> 5 = 1.
                        spriteCurrFrame = ((pathDirs[slotPath[i]][slotFrame[i]] + 8) % 256) >> 5;
                    }

                    //DRAW HOMING ARROW
                    if ((typeFlags[slotType[i]] & 1) == 0 && (slotLeader[i] == -1)) {
                        g.setClip((slotX[i] >> 8) + 8, (slotY[i] >> 8) + 8, 8, 8);
                        g.drawImage(GameData.shadowImage, (slotX[i] >> 8) + 8, (slotY[i] >> 8) + 8, 0);
                    }

                    sprites[spriteIds[slotType[i]]].drawFrame(g, slotX[i] >> 8, slotY[i] >> 8, spriteCurrFrame);
                } else if (sprites[spriteIds[slotType[i]]].type == 0) {
                    sprites[spriteIds[slotType[i]]].drawFrame(g, slotX[i] >> 8, slotY[i] >> 8, slotTimer[i] >> 5);
                } else {
                    sprites[spriteIds[slotType[i]]].drawFrame(g, slotX[i] >> 8, slotY[i] >> 8, 0);
                }
            } else if (slotType[i] == -2) //for enemies that go down when destroyed
            {
                sprites[spriteIds[slotCategory[i]]].drawByType(g, slotX[i] >> 8, slotY[i] >> 8);
            }

            // Enemies of type GameData.objectiveType get a label shown on 8 of every 10 frames. While
            // they are still above the screen, a notice is drawn at the top instead.
            if (slotType[i] == GameData.objectiveType)
            {
                if (GameData.frameTick % 10 < 8 && (GameData.objectiveType >= 0)) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setClip(0, 0, 128, 128);
                    if ((slotY[i] >> 8) >= 0) {
                        g.setColor(0xFFFFFFFF);
                        g.drawString("SHOOT", slotX[i] >> 8, (slotY[i] >> 8) - 12, Graphics.HCENTER + Graphics.TOP);
                    } else {
                        g.setColor(0xFFFFFF);
                        g.drawString("TARGET APPROACHING", 64, 15, Graphics.HCENTER + Graphics.TOP);
                    }
                }
            }
        }

        bullets.draw(g);
    }

    /**
     * Returns one of eight angles on a 256-step circle, snapped from the slope to the point
     * (GameData.planeX, GameData.planeY). tot is |dx/dy| times 1000. Below 400 counts as
     * straight vertical, above 1600 as straight horizontal, and anything between as diagonal. For
     * example, dx 30 and dy -20 give 1500, which returns 32.
     */
    public static int directionTo(int x, int y) {
        int dx = GameData.planeX - x;
        int dy = GameData.planeY - y;

        if (dy < 0) {
            int tot = Math.abs(dx * 1000 / dy);

            if (dx > 0) {
                if (tot < 400) {
                    return 64;
                } else if (tot > 1600) {
                    return 0;
                } else
                    return 32;
            } else {
                if (tot < 400) {
                    return 64;
                } else if (tot > 1600) {
                    return 128;
                } else
                    return 96;
            }
        } else if (dy > 0) {
            int tot = Math.abs(dx * 1000 / dy);

            if (dx > 0) {
                if (tot < 400) {
                    return 192;
                } else if (tot > 1600) {
                    return 0;
                } else
                    return 224;
            } else {
                if (tot < 400) {
                    return 192;
                } else if (tot > 1600) {
                    return 128;
                } else
                    return 160;
            }
        } else {
            if (dx >= 0) {
                return 0;
            } else
                return 128;
        }
    }

    public void spawnGroup(int encodedIndex) {
        int formationIdx = (encodedIndex >> 8);
        int leaderSlot = (encodedIndex & 0xFF);

        // Member 1 of a formation is the leader, already placed by spawnEnemy, so followers start
        // at member 2. Member j keeps its type at 3j-2 and its x and y offsets at 3j-1 and 3j. For
        // example, member 2 uses bytes 4, 5 and 6.
        for (int j = 2; j <= spawnGroups[formationIdx][0]; j++) {
            for (int i = 0; i < maxActive; i++) {
                if (slotType[i] == -1) {
                    offsetX[i] = spawnGroups[formationIdx][3 * j - 1] * 256;
                    offsetY[i] = spawnGroups[formationIdx][3 * j] * 256;

                    // Followers have no path of their own. They only track their leader.
                    slotPath[i] = -1;
                    slotType[i] = spawnGroups[formationIdx][3 * j - 2];
                    slotCategory[i] = categories[slotType[i]];
                    slotWeapon[i] = weaponIds[slotType[i]];
                    slotShots[i] = 0;
                    slotLeader[i] = (byte) leaderSlot; // follower
                    slotHalfHeight[i] = halfHeights[slotType[i]];
                    slotHalfWidth[i] = halfWidths[slotType[i]];
                    slotTimer[i] = 0;
                    GameData.enemiesSpawned++;
                    break;
                }
            }
        }
    }

    public int spawnEnemy(int currentIndex) {
        int result = -1;
        for (int i = 0; i < maxActive; i++) {
            if (slotType[i] != -1)
                continue;//iterate again till found a slot
            if (enemyPath[currentIndex] < 0) // no path: use the enemy's own start timer
            {
                slotTimer[i] = enemyStartFrame[currentIndex];
            } else {
                slotTimer[i] = pathDelays[enemyPath[currentIndex]][0]; // delay of the first path step
            }

            slotFrame[i] = 0; //reset the current frame, needed for aligment with paths
            slotX[i] = (enemySpawnX[currentIndex]) << 8;
            // Positions are fixed point with 8 fraction bits. Screen Y is 128 - (Y - spawn time).
            // For example, Y 300 with spawn time 250 gives pixel 78, which is stored as 78 << 8 =
            // 19968.
            slotY[i] = (128 - (enemySpawnY[currentIndex] - enemySpawnTime[currentIndex])) << 8;
            slotPath[i] = enemyPath[currentIndex]; //set path
            if (enemyCode[currentIndex] < 0) // negative codes refer to a formation
            {
                // A negative code names a formation: -1 is formation 0, and -3 is formation 2.
                int groupIndex = (-1 * enemyCode[currentIndex]) - 1;
                slotType[i] = spawnGroups[groupIndex][1];
                // Encodes the formation index in the high byte and the leader's slot in the low
                // byte. For example, formation 2 led from slot 5 gives (2 << 8) + 5 = 517.
                // spawnGroup splits it back apart. Plain enemies, and calls that find no free
                // slot, return -1.
                result = (groupIndex << 8) + (i & 0xFF); // formation index in the high byte, leader slot in the low byte
                slotLeader[i] = -2; // this is a leader
                homeX[i] = (enemySpawnX[currentIndex]) << 8;
                homeY[i] = (128 - (enemySpawnY[currentIndex] - enemySpawnTime[currentIndex])) << 8;
            } else {
                slotType[i] = enemyCode[currentIndex]; //just the type
                slotLeader[i] = -1;
            }
            slotCategory[i] = categories[slotType[i]]; //set the category as well
            slotWeapon[i] = weaponIds[slotType[i]];
            slotShots[i] = 0;
            slotHalfHeight[i] = halfHeights[slotType[i]];
            slotHalfWidth[i] = halfWidths[slotType[i]];
            GameData.enemiesSpawned++;

            break;
        }

        return result;
    }

    public void freeFollowers(int leader) {
        for (int i = 0; i < maxActive; i++) {
            if (slotLeader[i] == leader)//free their slot
            {
                slotType[i] = -1;
            }
        }
    }


    public void loadEnemyTypes(String path) {
        InputStream is = null;
        DataInputStream dis = null;
        try {
            is = this.getClass().getResourceAsStream(path);
            if (is == null) throw new Exception("fisierul de tipuri nu exista");

            dis = new DataInputStream(is);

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
            halfWidths = new short[typeCount];
            halfHeights = new short[typeCount];
            categories = new short[typeCount];
            typeFlags = new byte[typeCount];


            for (int i = 0; i < typeCount; i++) {
                spriteIds[i] = dis.readByte();
                // remap some sprite ids
                if (spriteIds[i] == 7) spriteIds[i] = 5;
                if (spriteIds[i] == 9) spriteIds[i] = 21;
                if (spriteIds[i] == 10) spriteIds[i] = 11;
                if (spriteIds[i] == 18) spriteIds[i] = 20;
                weaponIds[i] = dis.readByte();
                bulletTypes[i] = dis.readByte();
                // Sizes are stored as halves, so a width of 24 becomes a collision half-width of
                // 12.
                halfWidths[i] = (short) (dis.readUnsignedByte() / 2);
                halfHeights[i] = (short) (dis.readUnsignedByte() / 2);
                categories[i] = (short) dis.readUnsignedByte();
                typeFlags[i] = dis.readByte();
            }

            groupCount = dis.readByte();
            // Each row has 30 bytes: byte 0 holds the count and members fill 3j-2..3j. That fits
            // at most 9 members, since member 9 ends at byte 27.
            spawnGroups = new byte[groupCount][30];
            for (int i = 0; i < groupCount; i++) {
                spawnGroups[i][0] = dis.readByte(); // number of members
                for (int j = 1; j <= spawnGroups[i][0]; j++) {
                    spawnGroups[i][3 * j - 2] = dis.readByte();
                    if (spawnGroups[i][3 * j - 2] == 7) spawnGroups[i][3 * j - 2] = 5;
                    if (spawnGroups[i][3 * j - 2] == 9) spawnGroups[i][3 * j - 2] = 21;

                    // Offsets are halved here and multiplied by 256 in spawnGroup. For example,
                    // raw 20 becomes 10, then 2560.
                    spawnGroups[i][3 * j - 1] = (byte) (dis.readByte() / 2); //x
                    spawnGroups[i][3 * j] = (byte) (dis.readByte() / 2); //y
                }
            }

            if (dis != null) dis.close();
        } catch (Exception e) {
        }
    }

    public void loadMapEnemies(String path) {
        // Every slot and bullet is cleared before the new map loads, so no enemy carries over.
        for (int i = 0; i < maxActive; i++) {
            slotType[i] = -1;
            slotLeader[i] = -1;
        }

        for (int i = 0; i < BulletPool.maxBullets; i++) {
            bullets.type[i] = -1;
        }
        spawnIndex = 0;
        InputStream is = null;
        DataInputStream dis = null;
        try {
            is = this.getClass().getResourceAsStream(path);
            if (is == null) {
                throw new Exception("File Does Not Exist enemy-u");
            }
            dis = new DataInputStream(is);

            enemyCount = dis.readShort();
            enemyCode = new byte[enemyCount];
            enemyStartFrame = new short[enemyCount];
            enemyPath = new byte[enemyCount];
            enemySpawnTime = new short[enemyCount];
            enemySpawnX = new short[enemyCount];
            enemySpawnY = new short[enemyCount];

            // Drops the previous map's images, then loads only the sprites this map's enemies and
            // formation members use.
            for (int i = 0; i < spriteCount; i++) {
                sprites[i] = null;
            }

            System.gc();

            for (int i = 0; i < enemyCount; i++) {
                enemyCode[i] = dis.readByte();
                //sprites loader
                byte currentType = enemyCode[i];
                if (currentType < 0) {
                    int formationID = (-1 * currentType) - 1;
                    currentType = spawnGroups[formationID][1];
                    for (int j = 2; j <= spawnGroups[formationID][0]; j++) {
                        byte nSpriteID = spriteIds[spawnGroups[formationID][3 * j - 2]];
                        if (sprites[nSpriteID] == null) {
                            // Bits 1-2 of the sprite flags give the sprite type, and bit 0 gives
                            // looping.
                            byte nSpriteType = (byte) ((spriteFlags[nSpriteID] & 6) >> 1);
                            byte nSpriteLoop = (byte) (spriteFlags[nSpriteID] & 1);
                            sprites[nSpriteID] = new Sprite();
                            sprites[nSpriteID].load("/sprite" + nSpriteID + ".png", spriteWidths[nSpriteID], spriteHeights[nSpriteID], nSpriteType, 4, nSpriteLoop);
                            sprites[nSpriteID].loop = (byte) (spriteFlags[nSpriteID] & 1);
                        }
                    }
                }

                byte currentSpriteID = spriteIds[currentType];
                if (sprites[currentSpriteID] == null) {
                    byte nSpriteType = (byte) ((spriteFlags[currentSpriteID] & 6) >> 1);
                    byte nSpriteLoop = (byte) (spriteFlags[currentSpriteID] & 1);
                    sprites[currentSpriteID] = new Sprite();
                    sprites[currentSpriteID].load("/sprite" + currentSpriteID + ".png", spriteWidths[currentSpriteID], spriteHeights[currentSpriteID], nSpriteType, 4, nSpriteLoop);
                    sprites[currentSpriteID].loop = (byte) (spriteFlags[currentSpriteID] & 1);
                }
                //end of sprites loader

                enemyStartFrame[i] = (short) dis.readUnsignedByte();
                enemyPath[i] = dis.readByte(); //signed byte
                // Spawn times are stored 75 units later than in the file, and spawnDueEnemies
                // compares these shifted values against the distance.
                enemySpawnTime[i] = (short) (dis.readShort() + 75);
                // The X position is halved on load and used as a pixel column by spawnEnemy.
                enemySpawnX[i] = (short) (dis.readShort() / 2);
                enemySpawnY[i] = dis.readShort(); //signed short
            }
            if (dis != null) {
                dis.close();
            }
        } catch (Exception e) {
            System.err.println("LoadMapEnemies failed:" + e.toString());
        }
    }

    public void loadPaths(String path) {
        InputStream is = null;
        DataInputStream dis = null;
        try {
            is = this.getClass().getResourceAsStream(path);
            if (is == null) throw new Exception("File Does Not Exist pathu");
            dis = new DataInputStream(is);

            pathCount = dis.readByte();
            pathLengths = new byte[pathCount];
            for (int i = 0; i < pathCount; i++)
                dis.readShort(); // skip offset table
            pathDirs = new short[pathCount][255];
            pathSpeeds = new short[pathCount][255];
            pathDelays = new byte[pathCount][255];


            for (int i = 0; i < pathCount; i++) {
                // The length is a signed byte, and steps are stored in rows of 255.
                pathLengths[i] = dis.readByte();
                for (int j = 0; j < pathLengths[i]; j++) {
                    pathDirs[i][j] = (short) dis.readUnsignedByte();
                    // The speed is a little-endian 16-bit value scaled by 10/15. For example,
                    // bytes 44 and 1 give 44 + 256 = 300, which becomes 200.
                    pathSpeeds[i][j] = (short) ((dis.readUnsignedByte() + (dis.readByte() << 8)) * 10 / 15);
                    pathDelays[i][j] = dis.readByte();
                }
            }
            if (dis != null) dis.close();

        } catch (Exception e) {
        }
    }

    public void loadWeapons(String path) {
        InputStream is = null;
        DataInputStream dis = null;
        try {
            is = this.getClass().getResourceAsStream(path);
            if (is == null) throw new Exception("Weapons File Does Not Exist");

            dis = new DataInputStream(is);

            weaponCount = dis.readByte();
            byte nMaxPhases = dis.readByte();

            weaponSequences = new byte[weaponCount][nMaxPhases * 2 + 1];
            weaponPeriods = new byte[weaponCount];
            for (int i = 0; i < weaponCount; i++) {
                weaponSequences[i][0] = dis.readByte(); //numarul de patternuri
                weaponPeriods[i] = dis.readByte();
                for (int j = 0; j < weaponSequences[i][0]; j++) {
                    // Each entry is read as the pattern byte first and then the phase byte. They
                    // land so that, for entry j counted from 1, the phase sits at 2j-1 and the
                    // pattern at 2j, which is the layout updateEnemies reads.
                    weaponSequences[i][1 + j * 2 + 1] = dis.readByte();
                    weaponSequences[i][1 + j * 2] = dis.readByte();
                }
            }

            patternCount = dis.readByte();
            byte nMax = dis.readByte();
            shotOffsets = new byte[patternCount][nMax + 1];
            for (int i = 0; i < patternCount; i++) {
                byte nn = dis.readByte();
                shotOffsets[i][0] = nn;
                for (int j = 1; j <= nn; j++) {
                    shotOffsets[i][j] = dis.readByte();
                }
            }

            if (dis != null) dis.close();

        } catch (Exception e) {
        }
    }

    public void updateEnemies(int stepDy, ExplosionPool expl) {
        bullets.update(stepDy, expl, this);

        boolean hasActive = false;

        for (int i = 0; i < maxActive; i++) {

            if (slotType[i] >= 0)//this sprite is a valid enemy
            {
                hasActive = true;

                // smoke particles, except for types 23 and 24
                if (slotCategory[i] == 1 && GameData.frameTick % 6 == 0 && slotType[i] != 23 && slotType[i] != 24)
                {
                    expl.spawn((slotX[i] >> 8), (slotY[i] >> 8) - 5, 2, true);
                }

                int desiredAngle = 192; //angle in which the projectile will move
                // Followers copy the leader's position plus their offset each update. A leader in
                // a higher slot has not moved yet this update, so such a follower uses its
                // leader's previous position.
                if (slotLeader[i] >= 0) {
                    // follow the leader at a fixed offset
                    slotX[i] = (slotX[slotLeader[i]] + offsetX[i]);
                    slotY[i] = (slotY[slotLeader[i]] + offsetY[i]);
                    //rotative followers
                    if ((typeFlags[slotType[i]] & 2) > 0) {
                        // For aiming followers, slotTimer holds the current aim angle. Adding i
                        // spreads the re-aims across frames instead of having every follower aim
                        // on the same tick.
                        if ((GameData.frameTick + i) % 10 == 0) // every 10 frames, aim again
                            desiredAngle = directionTo(slotX[i] >> 8, slotY[i] >> 8);
                        else
                            desiredAngle = slotTimer[i];
                        slotTimer[i] = (short) desiredAngle;
                    } else {
                        slotTimer[i] = 0;
                    }
                } else if (slotPath[i] >= 0) //classic object on path
                {
                    slotX[i] += (pathSpeeds[slotPath[i]][slotFrame[i]] * GameData.cosTable[pathDirs[slotPath[i]][slotFrame[i]]]) >> (8);
                    slotY[i] -= (pathSpeeds[slotPath[i]][slotFrame[i]] * GameData.sinTable[pathDirs[slotPath[i]][slotFrame[i]]]) >> (8);
                    slotTimer[i]--;

                    // Flag bit 0 makes a path enemy also scroll with the level.
                    if ((typeFlags[slotType[i]] & 1) == 1)
                    {
                        // also scroll with the level
                        slotY[i] += stepDy << 8;
                    }

                    //if this sprite type is clockwise = > force
                    if (sprites[spriteIds[slotType[i]]].type == 1) {
                        desiredAngle = 192;
                    } else
                        desiredAngle = pathDirs[slotPath[i]][slotFrame[i]];
                } else //case when the shooter doesn't move
                {
                    // An enemy with no path keeps its facing angle in slotTimer and scrolls with
                    // the level.
                    desiredAngle = slotTimer[i];
                    slotY[i] += stepDy << 8;
                }

                // Marks every 8x8 cell the collision box covers with slot index i, clamped to
                // columns 0..31 and rows 0..25. For example, x 100 with half-width 12 covers
                // columns 11..14.
                cellMinX = (((slotX[i] >> 8) - slotHalfWidth[i]) >> 3);
                if (cellMinX < 0) cellMinX = 0;
                cellMaxX = (((slotX[i] >> 8) + slotHalfWidth[i]) >> 3);
                if (cellMaxX > 31) cellMaxX = 31;
                cellMinY = (((slotY[i] >> 8) - slotHalfHeight[i]) >> 3);
                if (cellMinY < 0) cellMinY = 0;
                cellMaxY = (((slotY[i] >> 8) + slotHalfHeight[i]) >> 3);
                if (cellMaxY > 25) cellMaxY = 25;

                //flood-write the ID of the enemy
                for (scanX = cellMinX; scanX <= cellMaxX; scanX++)
                    for (scanY = cellMinY; scanY <= cellMaxY; scanY++)
                        GameData.grid[scanX][scanY] = (short) i;

                // fire the weapon pattern matching the current phase
                if (slotWeapon[i] >= 0) {
                    for (int j = 1; j <= weaponSequences[slotWeapon[i]][0]; j++) {
                        if (weaponSequences[slotWeapon[i]][j * 2 - 1] == slotShots[i]) {
                            byte nPattern = weaponSequences[slotWeapon[i]][j * 2];
                            for (int k = 1; k <= shotOffsets[nPattern][0]; k++) {
                                // Adds each offset of the pattern to the aim angle and wraps once
                                // into 0..255. For example, 250 + 10 = 260 becomes 4, and 3 - 10 =
                                // -7 becomes 249.
                                int newFrame = (desiredAngle + shotOffsets[nPattern][k]);
                                if (newFrame < 0) newFrame += 256;
                                if (newFrame > 255) newFrame -= 256;
                                bullets.spawn(
                                        slotX[i] + (GameData.cosTable[newFrame] * slotHalfWidth[i]),
                                        slotY[i] - (GameData.sinTable[newFrame] * slotHalfHeight[i]),
                                        newFrame, bulletTypes[slotType[i]]);
                            }
                            break;
                        }
                    }
                    // The phase counts 0..period inclusive, so a period of 20 repeats every 21
                    // updates. Each pattern fires on the update whose phase matches its entry.
                    slotShots[i]++;
                    if (slotShots[i] > weaponPeriods[slotWeapon[i]])
                        slotShots[i] = 0;
                }

                if (slotPath[i] >= 0) {
                    if (slotTimer[i] <= 0) {

                        slotFrame[i]++; //next path step
                        if (slotFrame[i] < pathLengths[slotPath[i]]) {
                            slotTimer[i] = pathDelays[slotPath[i]][slotFrame[i]];
                        }
                    }
                    // At the end of its path, an enemy with flag bit 0 stops and keeps the last
                    // direction, rounded by +8, as its facing angle. A leader without that flag
                    // jumps home and reruns its path. Any other enemy frees its slot.
                    if (slotFrame[i] >= pathLengths[slotPath[i]]) //path end
                    {
                        if ((typeFlags[slotType[i]] & 1) == 1)
                        {
                            //right-align the enemy to previous path inclination angle
                            slotTimer[i] = (short) ((pathDirs[slotPath[i]][slotFrame[i] - 1] + 8) % 256);

                            slotPath[i] = -1;
                        } else {
                            if (slotLeader[i] == -2) //this enemy was part of a group and he is a leader
                            {
                                slotX[i] = homeX[i]; //teleport the formation at home position
                                slotY[i] = homeY[i]; //from where it has been previously spawned
                                slotFrame[i] = 0;
                                slotTimer[i] = pathDelays[slotPath[i]][0];
                            } else
                                slotType[i] = -1;
                        }
                    }
                }
                if (slotType[i] >= 0) {
                    // Only scrolling or pathless enemies are removed below pixel row 258. A leader
                    // takes its followers with it.
                    if (((slotY[i] >> 8) > 258) && (((typeFlags[slotType[i]] & 1) == 1) || (slotPath[i] < 0))) {
                        slotType[i] = -1;
                        //also get rid of all the followers
                        if (slotLeader[i] == -2) {
                            freeFollowers(i);
                        }
                    }
                }
                // A category at or below zero marks the enemy destroyed, unless it has just left.
                if (slotType[i] >= 0 && slotCategory[i] <= 0) // destroyed
                {
                    if (slotType[i] == GameData.objectiveType) {
                        GameData.objectiveKills++;
                    }
                    // A looping sprite becomes a wreck: slotType -2 with its old type kept in
                    // slotCategory, which drawEnemies and the -2 branch index by. The followers of
                    // a wrecked leader stay in their slots.
                    if (sprites[spriteIds[slotType[i]]].loop == 1) {
                        // keep the type and let the wreck fall
                        slotCategory[i] = slotType[i];
                        slotType[i] = -2;
                    } else {
                        slotType[i] = -1;
                        if (slotLeader[i] == -2) {
                            freeFollowers(i);
                        }
                    }
                    expl.spawn(slotX[i] >> 8, slotY[i] >> 8, 1, true);
                    GameData.kills++;
                }
            } else if (slotType[i] == -2) //enemies that fall after being destroyed
            {
                // A wreck that is no follower is removed below row 258, a leader's with its
                // followers. Wrecked followers keep tracking their leader's slot.
                if ((typeFlags[slotCategory[i]] & 1) == 1)
                    slotY[i] += stepDy << (8);
                if ((slotY[i] >> 8) > 258 && slotLeader[i] < 0) {
                    slotType[i] = -1;
                    if (slotLeader[i] == -2) freeFollowers(i);
                }

                if (slotLeader[i] >= 0) {
                    slotX[i] = (slotX[slotLeader[i]] + offsetX[i]);
                    slotY[i] = (slotY[slotLeader[i]] + offsetY[i]);
                }
            }
        }
        // enemiesGone is set only once all enemies have spawned and no slot holds a live enemy.
        if (GameData.allSpawned == 1 && !hasActive)
            GameData.enemiesGone = 1;
    }
}
