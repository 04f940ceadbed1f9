package com.nokia.mid.sound;

import javax.microedition.media.Manager;

/**
 * Stand-in for Nokia's UI API, which no registry serves: keeps the data, type and gain it is
 * given and plays a short tone through the MIDP media Manager, ignoring failures.
 */
public class Sound {
  public static final int FORMAT_TONE = 1;
  byte[] data;
  int type;
  int gain = 255;

  public Sound(byte[] data, int type) {
    this.data = data;
    this.type = type;
  }

  public void setGain(int gain) {
    this.gain = gain;
  }

  public void play(int loop) {
    try {
      Manager.playTone(72, 60, gain * 100 / 255);
    } catch (Exception e) {
    }
  }
}
