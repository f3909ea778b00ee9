package EvtaVex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

/** Starts the real MIDlet once on MicroEmulator's headless 240x320 device and drives it with keys. */
final class Emulator {

    private static MyMIDlet midlet;

    static synchronized MyMIDlet midlet() throws InterruptedException {
        if (midlet == null) {
            // record stores in memory: no save is left from an earlier run, none is written to the home folder
            Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320",
                    "EvtaVex.MyMIDlet" });
        } else if (MIDletBridge.getMIDletContext(midlet) == null) {
            // a test ended the MIDlet: start it again, as from the phone's application list
            ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        if (MIDletBridge.getCurrentMIDlet() != midlet) {
            for (int i = 0; i < 500 && (!(MIDletBridge.getCurrentMIDlet() instanceof MyMIDlet)
                    || ((MyMIDlet) MIDletBridge.getCurrentMIDlet()).m_canvas == null); i++) {
                Thread.sleep(20);
            }
            midlet = (MyMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Lets the frame loop paint n frames (about 40 ms each). */
    static void frames(int n) throws InterruptedException {
        Thread.sleep(40L * n);
    }

    /** Waits until a whole paint has run after this call, for at most two seconds. */
    private static void painted() throws InterruptedException {
        final Canvas canvas = midlet.m_canvas;
        Thread paint = new Thread(() -> {
            canvas.repaint();
            canvas.serviceRepaints();
        });
        paint.setDaemon(true);
        paint.start();
        paint.join(2000);
    }

    /**
     * Hands a key event to the game as the phone does, on the display's event thread between two
     * frames, so that it never lands in the middle of a frame's update, and waits until the game
     * has handled it (the first music load makes that take a while).
     */
    static void key(final int key, final boolean down) throws InterruptedException {
        final unnamed.GameCanvas canvas = midlet().m_canvas;
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                if (down) {
                    canvas.keyPressed(key);
                } else {
                    canvas.keyReleased(key);
                }
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
        }
    }

    /** Waits for a running transition to end, as a player would, then presses and releases a key. */
    static void press(int key) throws InterruptedException {
        for (int i = 0; i < 100 && unnamed.InventoryHud.effectActive; i++) {
            frames(1);
        }
        key(key, true);
        frames(2);
        key(key, false);
        frames(3);
    }

    /** Waits until the scene variable holds the scene, for at most about four seconds, and its screen is built. */
    static boolean reach(int scene) throws InterruptedException {
        for (int i = 0; i < 100 && GameState2.stateActive != scene; i++) {
            frames(1);
        }
        // the scene's screen is built on its first paint (which may load images and music), and
        // keys reach it only after that
        painted();
        painted();
        return GameState2.stateActive == scene;
    }

    /**
     * Shows the scene with a newly built screen and no message box up. The town drops the menu's,
     * map's and front-end screens and the menu drops the town's, so passing one of them first
     * rebuilds the scene's screen.
     */
    static void show(int scene) throws InterruptedException {
        midlet();
        unnamed.InventoryHud.messageVisible = false;
        GameState2.stateActive = scene == 8 ? 3 : 8;
        frames(4);
        GameState2.stateActive = scene;
        reach(scene);
    }
}
