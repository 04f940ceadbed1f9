/*
 * Puts a single BattleCanvas on the display. The first startApp creates it and gives it this
 * MIDlet, and later starts reuse it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet of the 128x128 version.
 */
public class WarGame extends MIDlet {
  BattleCanvas canvas;

  protected void startApp() {
    if (canvas == null) {
      canvas = new BattleCanvas();
      canvas.midlet = this;
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}
