/*
 * Runs a pool of sprite explosions in static parallel arrays, so every instance shares the same
 * slots and sprites. spawn fills the first free slot and sets how many draws each image lasts;
 * drawExplosions shows and advances each frame and frees the slot after the last one.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class ExplosionManager {
	public static byte maxExplosions = 30;
	private static byte typeCount = 3;
	private static short[] xPos;
	private static short[] yPos;
	private static short[] frame;
	private static short[] frameCount;
	private static byte[] framesPerTick;
	/**
	 * -1 marks a free slot; otherwise the value indexes sprites.
	 */
	public static byte[] type;
	private static Sprite[] sprites = new Sprite[typeCount];
	private static int index;

	static {
		xPos = new short[maxExplosions];
		yPos = new short[maxExplosions];
		type = new byte[maxExplosions];
		frameCount = new short[maxExplosions];
		framesPerTick = new byte[maxExplosions];
		frame = new short[maxExplosions];
	}

	public ExplosionManager() {
		for (int i = 0; i < typeCount; i++) {
			sprites[i] = new Sprite();
		}
		sprites[0].load("/explo0.png", 16, 16, 3, 2, 0);
		sprites[1].load("/explo1.png", 32, 32, 3, 2, 0);
		sprites[2].load("/explo2.png", 16, 16, 3, 3, 0);
		for (int i = 0; i < maxExplosions; i++) {
			type[i] = -1;
		}
	}

	public void drawExplosions(Graphics g, int posX) {
		for (int i = 0; i < maxExplosions; i++) {
			if (type[i] >= 0) {

				// frame counts draws, so dividing by framesPerTick holds each image that many
				// draws: at 4 per tick, a 3-frame sprite ends after 12 draws.
				sprites[type[i]].drawFrame(g, xPos[i] - posX, yPos[i],
						frame[i] / framesPerTick[i]);
				frame[i]++;
				if (frame[i] >= frameCount[i] * framesPerTick[i]) {
					type[i] = -1;
				}
			}
		}
	}

	public void spawn(int x, int y, int type, boolean sound) {
		for (index = 0; index < maxExplosions; index++) {
			// The parameter named type hides this field, hence the class-qualified name; with no
			// free slot the explosion is dropped.
			if (ExplosionManager.type[index] < 0) {
				xPos[index] = (short) (x);
				yPos[index] = (short) (y);
				frameCount[index] = (short) sprites[type].frameCount;
				switch (type) {
				case 0:
					framesPerTick[index] = 2;
					break;
				case 1:
					framesPerTick[index] = 4;
					if (Globals.soundOn && sound) {
						Globals.soundPlayer.restartExplosionSound();
					}
					break;
				case 2:
					framesPerTick[index] = 2;
					break;
				default:
					framesPerTick[index] = 1;
				}
				ExplosionManager.type[index] = (byte) type;
				frame[index] = 0;

				return;
			}
		}
	}
}
