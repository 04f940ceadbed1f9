/*
 * Loads an explosion effect and menu music into static MMAPI players and wraps starting,
 * restarting and stopping them. The explosion format is chosen from what the device reports, while
 * the music is always loaded as MIDI. The playback methods catch the media errors they meet
 * instead of passing them on.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer {
	public static Player menuPlayer, explosionPlayer, sfxPlayerA, sfxPlayerB;
	public static SoundPlayer instance;

	public SoundPlayer() {
		try {
			// AMR is used when any protocol supports it; otherwise the first MIDI, MID or WAV
			// entry in the device's list of all content types picks the file.
			if (Manager.getSupportedProtocols("audio/amr").length > 0) {
				explosionPlayer = createPlayer("/explo.amr", "audio/amr");
			} else {
				String[] soundTypes = Manager.getSupportedContentTypes(null);
				for (int i = 0; i < soundTypes.length; i++) {
					if (soundTypes[i].equals("audio/midi")
							|| soundTypes[i].equals("audio/x-midi")) {
						explosionPlayer = createPlayer("/explo.midi", soundTypes[i]);
						break;
					} else if (soundTypes[i].equals("audio/mid")
							|| soundTypes[i].equals("audio/x-mid")) {
						explosionPlayer = createPlayer("/explo.mid", soundTypes[i]);
						break;
					} else if (soundTypes[i].equals("audio/x-wav")) {
						explosionPlayer = createPlayer("/explo.wav", soundTypes[i]);
						break;
					}
				}

			}
		} catch (Exception e) {
			System.err.println("nu poate1" + e.getMessage());
		}
		menuPlayer = createPlayer("/menu.mid", "audio/midi");
	}
	/**
	 * Returns a prefetched player, or null when reading or decoding fails, so callers must allow
	 * for a null player.
	 */
	private Player createPlayer(String location, String type) {
		Player player = null;
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(location);
			player = Manager.createPlayer(inputStream, type);
			player.prefetch();
		} catch (IOException ioe) {
		} catch (MediaException me) {
		}
		return player;
	}
	private static SoundPlayer getInstance() {
		if (instance == null)
			instance = new SoundPlayer();
		return instance;
	}
	public void restartExplosionSound() {
		try {
			// Any error here, including a null player, is ignored, so the effect is skipped rather
			// than failing the caller.
			explosionPlayer.stop();
			explosionPlayer.start();
		} catch (Exception e) {
		}
	}
	public void startMusic() {
		try {
			explosionPlayer.stop();
			sfxPlayerB.stop();
			sfxPlayerA.stop();
		} catch (Exception e) {
		}
		// A loop count of -1 repeats the music until it is stopped.
		playLooped(menuPlayer, -1);
	}
	private void playLooped(Player mpA, int nr) {
		if (mpA != null) {
			try {
				mpA.stop();
				// Rewinds so each call plays the track from its beginning.
				mpA.setMediaTime(0);
				mpA.setLoopCount(nr);
				mpA.start();
			} catch (MediaException m) {
			}
		}
	}
	public void stopMusic() {
		try {
			menuPlayer.stop();
		} catch (Exception e) {
		}
	}
}
