package app.level;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Positions are fixed point with 8 fractional bits: >> 8 gives pixels and >> 11 gives an 8 pixel
 * grid cell. A slot is free while its type is -1.
 */
public class BulletPool
{  
  // Numarul maxim de gloante per joc
  public static short maxBullets = 20;
  // x,y: Pozitia pe ecran a proiectilelor
  // angle: unghiul de miscare
  public int[] x = new int[maxBullets];
  public int[] y = new int[maxBullets];
  public short[] angle = new short[maxBullets];
  public short[] speed = new short[maxBullets];
  // type: tip
  public byte[] type = new byte[maxBullets];
  // life, damage
  public byte[] life = new byte[maxBullets];
  public byte[] damage = new byte[maxBullets];
  
  // Nr. tipuri de sprite
  static short spriteTypes = 6;
  Sprite[] sprites = new Sprite[spriteTypes];
  
  static int index;
  static int counter;
  
  public BulletPool()
  {  
    for(index = 0; index < spriteTypes; index++) {
      // No sprite is created at index 1; type 1 bullets draw with sprites[0].
      if( index == 1 ) continue;
      sprites[index] = new Sprite();
    }
    
    // Marcam toate sloturile ca libere
    for(index = 0; index < maxBullets; index++)
    {
      type[index] = -1;
    }

    sprites[0].load("/glont0.png", 5, 5, 3, 5, 0);
    sprites[2].load("/glont2.png", 12, 12, 0, 0, 0);
    sprites[3].load("/glont3.png", 12, 12, 0, 0, 0);
    sprites[4].load("/glont4.png", 8, 11, 2, 0, 0);
    sprites[5].load("/glont5.png", 5, 11, 2, 0, 0);
    
    random = new Random(System.currentTimeMillis());
  }
  
  static Random random;
  
  // bulletHits
  public void checkHits(EnemyManager myEnemies, ExplosionPool explosionPool)
  {
    for(index = 0; index < maxBullets; index++)
    {
      if(type[index] >= 0)
      {
        // Types 2 and 6 do no contact damage. They act through their burst in update.
        if( type[index] == 2 || type[index] == 6 ) continue;
        
        // Celula din grila in care se afla proiectilul
        final int bullX = x[index] >> 11;
        // Rows 0..25 cover y below 208 pixels; e.g. 53248 >> 11 = 26 is the first row outside.
        final int bullY = y[index] >> 11;
        
        // In afara grilei: trecem la urmatorul proiectil
        if( bullX > 31 || bullY > 25 || bullX < 0 || bullY < 0 ) continue;
        
        // The grid is indexed column first, and the cell holds the slot of the enemy occupying it.
        final short gridCell = GameData.grid[bullX][bullY];
        if( gridCell != -1 ) {
          // slotCategory serves as hit points and drops by the bullet's life.
          if( myEnemies.slotType[gridCell] >= 0 ) {
            // Reducem viata inamicului
            myEnemies.slotCategory[gridCell] -= life[index];
          }
          
          // Score rises by life even when the slot no longer holds an enemy.
          GameData.missionScore += life[index];
          
          // Reducem damage-ul cu cat l-a lovit
          damage[index] -= life[index];
          
          // Types 1, 3, 4, 5 and the default have life 1 and damage 1, so their first hit removes
          // them. A surviving bullet hits again on the next call if it is still in an occupied
          // cell.
          if( damage[index] <= 0 ) {
            // Spawn bullet explosion
            explosionPool.spawn(x[index] >> 8, y[index] >> 8, 0, false);
            // Distrugem proiectilul
            type[index] = -1;
          }
        }
      }
    }
  }
  
  public void clear()
  {
  }

  
  // Deseneaza bullet-ul pe ecran
  public void draw(final Graphics g)
  {
    for(index = 0; index < maxBullets; index++)
    {
      if(type[index] >= 0)
      {
        // Type 6 has no case here and is not drawn.
        switch(type[index])
        {
          case 0:
            // sprites[0] is shared, and animate advances its frame on every call. Several type 0
            // or 1 bullets on screen therefore speed up the animation.
            sprites[0].animate(g, x[index] >> 8, y[index] >> 8);
          break;
          case 1:
            sprites[0].animate(g, x[index] >> 8, y[index] >> 8);
          break;
          case 2:
            // angle >> 4 picks one of 16 rotation frames; e.g. angle 64 gives frame 4.
            sprites[2].drawFrame(g, x[index] >> 8, y[index] >> 8, angle[index] >> 4);
          break;
          case 3:
            sprites[3].drawFrame(g, x[index] >> 8, y[index] >> 8, angle[index] >> 4);
          break;
          case 4:
            sprites[4].drawFrame(g, x[index] >> 8, y[index] >> 8, 0);
          break;
          case 5:
            sprites[5].drawFrame(g, x[index] >> 8, y[index] >> 8, 0);
          break;
        }
      }
    }
  }
  public void update(final int timeElapsed, ExplosionPool explosionPool, EnemyManager myEnemies)
  {
    for(index = 0; index < maxBullets; index++)
    {
      if(type[index] >= 0)
      {
        // For example, angle 64 at speed 4 leaves x unchanged (cos 0), while 255 * 4 = 1020 lowers
        // y by about 4 pixels, moving up the screen. The largest product, 1530, fits the short
        // cast.
        x[index] += (short)(GameData.cosTable[angle[index]] * speed[index]);
        y[index] -= (short)(GameData.sinTable[angle[index]] * speed[index]);
      
        // This check comes before the type 6 and type 2 branches, so a bullet that leaves the area
        // vanishes without its burst.
        if(x[index] >> 8 > GameData.areaWidth || x[index] >> 8 <= 0 ||
           y[index] >> 8 > GameData.areaHeight + 48 || y[index] >> 8 <= 0)
        {
          // Proiectil iesit din ecran
          type[index] = -1;
        }
                
        // Schija: explodeaza cand i se termina viata
        if( type[index] == 6 ) {
          // life can start at 0; it then falls to -1 and the piece bursts on its first update.
          life[index]--;
          if( life[index] <= 0 ) {
            explosionPool.spawn(x[index] >> 8, (y[index] >> 8) + 5, 1, false);
            type[index] = -1;
          }
        }
          
        // Proiectil special care explodeaza in schije
        if( type[index] == 2 ) {
          // Leaves a small type 2 explosion every fourth frameTick. With life 20, the bomb bursts
          // after 20 updates.
          if( GameData.frameTick % 4 == 0 ) explosionPool.spawn(x[index] >> 8, (y[index] >> 8) + 5, 2, false);
          life[index]--;
          if( life[index] <= 0 ) {
            // Sunet explozie
            if(GameData.soundEnabled) GameData.hitSound.play(1);

            // Distrugem proiectilul
            damage[index] = 0;
            type[index] = -1;

            final short max = 256;
            // spawn moves the shared index, so the bomb's slot is kept and restored.
            final int bomb = index;
            // Spawns 16 pieces at angles 0, 16, ..., 240.
            for(int i = 0; i < max; i+=16) {
              // Schije in toate directiile
              spawn(x[bomb], y[bomb], i, (byte)6);
            }
            index = bomb;

            // Distrugem inamicii in jur
            for( int i = 0; i < myEnemies.maxActive; i++ ) {
              if( myEnemies.slotType[i] < 0 ) continue;
            
              // Only enemy types with bit 1 set in typeFlags are affected. The reach is a square,
              // under 60 pixels on each axis.
              if( (myEnemies.typeFlags[myEnemies.slotType[i]] & 1) > 0 ) {
                if( (Math.abs((myEnemies.slotX[i]>>8)-(x[index]>>8)) < 60) &&
                  (Math.abs((myEnemies.slotY[i]>>8)-(y[index]>>8)) < 60) ) { 
                  // Facem bonus
                  GameData.missionScore += myEnemies.slotCategory[i] + myEnemies.slotCategory[i]*GameData.difficulty;
                  // The score above is category * (1 + difficulty); e.g. 10 with multiplier 2
                  // gives 30. The category then drops by 127.
                  myEnemies.slotCategory[i] -= 127;
                }
              }
            }
          }
        }
      }
    }
  }
  
  // Adauga un proiectil intr-un slot liber
  public void spawn(final int bulletX, final int bulletY, int angle, byte bulletType)
  {
    // Aducem unghiul in intervalul 0..255
    short alignedAngle = (short)angle;
    
    // angle must be at least -256. At most one turn is added, so lower values stay negative and
    // would index outside the tables.
    if( alignedAngle > 255 ) {
      alignedAngle %= 256;
    } else if( alignedAngle < 0 ) {
      alignedAngle = (short)(alignedAngle + 256);
    }

    // The first free slot wins; with all 20 busy, the bullet is dropped.
    for(index = 0; index < maxBullets; index++) {
      // Parcurgem type; daca gasim unul liber, ii atribuim valorile
      if(type[index] < 0)
      {
        // Alegem tipul de bullet
        type[index] = bulletType;
        
        switch(bulletType) {
          case 1:
          case 3:
          case 4:
          case 5:
            life[index] = 1;
            damage[index] = 1;
            speed[index] = 6;
          break;
          case 2:
            life[index] = 20;
            damage[index] = 10;
            speed[index] = 4;
          break;
          case 6:
            // A random life below 15, counting the updates before the piece bursts.
            life[index] = (byte)(Math.abs(random.nextInt()) % 15);
            damage[index] = 10;
            speed[index] = 4;
          break;
          default:
            life[index] = 1;
            damage[index] = 1;
            speed[index] = 4;
          break;
        }
        x[index] = bulletX;
        y[index] = bulletY;
        this.angle[index] = alignedAngle;
        
        break;
      }
    }
    
  }
}
