/*
 * Puts a single GameCanvas on the display. The first startApp creates it and links it back to this
 * MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet of the 176x220 version.
 */
public class Startup extends MIDlet
{
    GameCanvas canvas;

    protected void startApp()
    {
        // Later startApp calls, such as after a pause, reuse the same canvas.
        if ( canvas == null )
        {
            canvas = new GameCanvas();
            canvas.midlet = this;
        }
        Display.getDisplay( this ).setCurrent( canvas );
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp( boolean unconditional )
    {
    }
}
