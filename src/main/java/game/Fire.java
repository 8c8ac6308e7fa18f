/*
 * Keeps the one MIDlet object in a static field so the static exit() can call notifyDestroyed, and
 * every startApp, a resume after a pause included, shows a brand-new canvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Das MIDlet: startet das Spiel auf einer neuen GameCanvas
public class Fire extends MIDlet {
    static Fire instance;

    public Fire() {
        instance = this;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(new GameCanvas());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static void exit() {
        instance.notifyDestroyed();
    }
}
