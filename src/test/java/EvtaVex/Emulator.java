package EvtaVex;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet once on MicroEmulator's headless 240x320 device and drives it with keys. */
final class Emulator {

    private static MyMIDlet midlet;

    static synchronized MyMIDlet midlet() throws InterruptedException {
        if (midlet == null) {
            Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
                    "EvtaVex.MyMIDlet" });
            while (MIDletBridge.getCurrentMIDlet() == null || ((MyMIDlet) MIDletBridge.getCurrentMIDlet()).m_canvas == null) {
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

    /** Waits for a running transition to end, as a player would, then presses and releases a key. */
    static void press(int key) throws InterruptedException {
        for (int i = 0; i < 100 && unnamed.InventoryHud.effectActive; i++) {
            frames(1);
        }
        midlet().m_canvas.keyPressed(key);
        frames(2);
        midlet().m_canvas.keyReleased(key);
        frames(3);
    }

    /** Waits until the scene variable holds the scene, for at most about four seconds. */
    static boolean reach(int scene) throws InterruptedException {
        for (int i = 0; i < 100 && GameState2.stateActive != scene; i++) {
            frames(1);
        }
        return GameState2.stateActive == scene;
    }
}
