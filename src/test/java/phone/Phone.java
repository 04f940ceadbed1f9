package phone;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite as MicroEmulator starts it, without a window and with the record
 * store in memory. Keys and test set-up go through the emulator's event queue, as its window
 * sends them, so that they never run in the middle of a paint.
 */
public class Phone {
  public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

  static MIDlet midlet;

  /** The MIDlet, started once for the test JVM: the canvases keep their state in statics. */
  public static MIDlet start(String name, boolean small) throws Exception {
    if (midlet == null) {
      Headless.main(small
          ? new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "128", "128", name}
          : new String[] {"--appclassloader", "system", "--rms", "memory", name});
      midlet = MIDletBridge.getCurrentMIDlet();
    }
    return midlet;
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  public static void press(int code) {
    display().keyPressed(code);
  }

  public static void release(int code) {
    display().keyReleased(code);
  }

  /** Runs the change between two events of the canvas and waits for it. */
  public static void serially(Runnable change) throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    Display.getDisplay(midlet).callSerially(() -> {
      change.run();
      done.countDown();
    });
    if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("the event queue is stuck");
  }

  public interface Check {
    boolean holds() throws Exception;
  }

  /** Waits up to ten seconds for the check; false when it never held. */
  public static boolean waitFor(Check check) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!check.holds()) {
      if (System.currentTimeMillis() > end) return false;
      Thread.sleep(1);
    }
    return true;
  }
}
