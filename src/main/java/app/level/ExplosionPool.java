package app.level;

import javax.microedition.lcdui.Graphics;

/**
 * A fixed pool of 30 effects. A slot is free while its type is -1.
 */
public class ExplosionPool
{
  // Numarul de tipuri de sprite-uri
  private static byte spriteCount = 3;
  // Tipurile de sprite
  private static Sprite[] sprites = new Sprite[spriteCount];

  // Numarul maxim de explozii simultane
  public static byte maxEffects = 30;
  // x,y: Pozitia pe ecran a exploziilor
  private static short[] xs = new short[maxEffects];
  private static short[] ys = new short[maxEffects];
 
  // Tip  
  public static byte[] types = new byte[maxEffects];
  // Numarul de frame-uri pe tip
  private static short[] frameCounts = new short[maxEffects];
  // Numarul de tick-uri / frame (viteza animarii)
  private static byte[] frameDelays = new byte[maxEffects];
  // Contorul de tick-uri al animatiei
  private static short[] frameIndex = new short[maxEffects];
  
  // Iterator
  private static int index;
  
  // Atribuim sprite pe tipuri
  public ExplosionPool()
  {
    for(int i = 0; i < spriteCount; i++) {
      sprites[i] = new Sprite();
    }
    
    sprites[0].load("/explo0.png", 16, 16, 3, 2, 0);
    sprites[1].load("/explo1.png", 32, 32, 3, 2, 0);
    sprites[2].load("/explo2.png", 16, 16, 3, 3, 0);

    // Initializam type cu -1 (slot liber)
    for (int i = 0; i < maxEffects; i++) {
      types[i] = -1;
    }
  }
  
  // Deseneaza pe ecran explozia
  public void draw(final Graphics g)
  {
    // Animation advances once per draw call, not once per game update.
    for (index = 0; index < maxEffects; index++)
    {
      if (types[index] >= 0) {
        // The frame shown is frameIndex / delay. The slot frees itself after frameCount * delay
        // draws; e.g. 4 frames at delay 2 last 8 draws.
        sprites[types[index]].drawFrame(g, xs[index], ys[index], frameIndex[index] / frameDelays[index]);
        
        frameIndex[index]++;
        if (frameIndex[index] >= frameCounts[index] * frameDelays[index])
          types[index] = -1;
      }
    }
  }

  // Porneste o explozie intr-un slot liber
  public void spawn( final int x, final int y, final int type, boolean sound )
  {
    // Takes the first free slot; when all 30 are busy, the explosion is dropped. type must be
    // 0..2, the length of sprites.
    for (int i = 0; i < maxEffects; i++) {  
      if (types[i] < 0) {
      
        xs[i] = (short)x;
        ys[i] = (short)y;
        
        // frameCount comes from the sprite strip. The pool keeps its own delay and does not use
        // the sprite's.
        frameCounts[i] = (short)sprites[type].frameCount;
        
        // Setam viteza animarii in functie de tip
        switch(type)
        {
          case 0:
          frameDelays[i] = 2;
          break;
          case 1:
          frameDelays[i] = 4;
          
          // Only type 1 can play a sound, and only when both flags allow it.
          if(GameData.soundEnabled && sound)
            GameData.hitSound.play(1);
          break;
          case 2:
          frameDelays[i] = 2;
          break;
          default:
          frameDelays[i] = 1;
        }
        
        types[i] = (byte)type;
        frameIndex[i] = 0;
        break;
      }
    }
  }

}
