/*
 * Draws a three-step intro on a 240x320 screen, with the step kept in the byte field status. Step
 * 0 shows the title images until a soft key decides whether music starts. Step 1 blinks a prompt
 * until any key is pressed. Step 2 drops the title images and sets GameState2.stateActive to 3.
 * keyPressed only sets status, flags and the press time, and paint reads them each frame to run
 * the blinks and the 600 ms delay, so each step only advances while the canvas keeps being
 * repainted.
 */
package unnamed;

import EvtaVex.GameData;
import EvtaVex.GameState2;
import EvtaVex.MyMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroCanvas extends Canvas {

    public IntroCanvas(MyMIDlet midlet) {
        this.midlet = midlet;
        // Any exception ends loading, and the images not yet loaded stay null; paint checks only
        // title before drawing step 0.
        try {
            title = Image.createImage("/app/sy1.png");
            soundOnImage = Image.createImage("/app/shengyin2.png");
            holdImage = Image.createImage("/app/jianyi.png");
            startImage = Image.createImage("/app/start.png");
            continueImage = Image.createImage("/app/renyi.png");
        } catch (Exception e) {
            System.out.println("read music Image Err!");
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void keyPressed(int keyCode) {
        // Only the first key in step 1 counts, and only while InventoryHud.effectActive is false;
        // it records the press time and asks for one white frame. Later keys fall through to the
        // switch, which has no case for step 1.
        if (status == 1 && !InventoryHud.effectActive && touchTime == 0) {
            flashPending = true;
            touchTime = System.currentTimeMillis();
            return;
        }
        switch (status) {
            case 0:
                switch (keyCode) {
                    // Key -7 moves on without touching volume or music, while -6 and -5 set volume
                    // to 60 and start the menu track.
                    case -7:
                        status = 1;
                        InventoryHud.effectActive = true;
                        break;
                    case -6:
                    case -5:
                        status = 1;
                        GameData.volume = 60;
                        this.midlet.music.load("menu");
                        this.midlet.music.play();
                        this.midlet.music.applyVolume();
                        InventoryHud.effectActive = true;
                        break;
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void paint(Graphics g) {
        this.g = g;
        this.g.setColor(66, 51, 49);
        this.g.fillRect(0, 0, 240, 320);
        switch (status) {
            case 0:
                if (title != null) {
                    this.g.drawImage(title, 120, 140, ANCHOR);
                    this.g.drawImage(soundOnImage, 120, 175, ANCHOR);
                    this.g.drawImage(holdImage, 120, 193, ANCHOR);
                    InventoryHud.drawCommandIcon(this.g, 1, 0, 0, 0);
                    InventoryHud.drawCommandIcon(this.g, 2, 1, 0, 0);
                }
                break;
            case 1:
                frameCounter++;
                this.g.drawImage(startImage, 120, 160, ANCHOR);
                // Before any key the prompt blinks slowly: frameCounter % 20 < 10 shows it on 10
                // frames and hides it on the next 10.
                if ((!flashPending) && touchTime == 0 && (frameCounter % 20) < 10) {
                    this.g.drawImage(continueImage, 120, 315, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (flashPending) {
                    this.g.setColor(0xffffff);
                    this.g.fillRect(0, 0, 240, 320);
                    flashPending = false;
                }
                // For 600 ms after the key the prompt flickers on even frames, and once more than
                // 600 ms have passed step 2 starts. At exactly touchTime + 600 neither branch runs
                // and the check repeats on the next frame.
                if (touchTime != 0 && touchTime + 600 > System.currentTimeMillis()) {
                    if ((frameCounter % 2) < 1) {
                        this.g.drawImage(continueImage, 120, 315, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                } else if (touchTime != 0 && touchTime + 600 < System.currentTimeMillis()) {
                    status = 2;
                }
                break;
            // Step 2 repeats this on every repaint while it lasts; startImage and continueImage
            // are kept.
            case 2:
                this.g.drawImage(startImage, 120, 160, ANCHOR);
                title = null;
                soundOnImage = null;
                holdImage = null;
                InventoryHud.effectActive = true;
                GameState2.stateActive = 3;
                break;
        }
        InventoryHud.drawTransition(g);
        this.g = null;
    }

    private static final int ANCHOR = Graphics.HCENTER | Graphics.VCENTER;

    private MyMIDlet midlet;
    /**
     * white flash on the next frame after a key press
     */
    private boolean flashPending;
    private Graphics g;
    private Image title;
    private Image soundOnImage;
    private Image startImage;
    private Image continueImage;
    private Image holdImage;
    private int frameCounter;
    /**
     * 0 is the title, 1 the prompt and 2 leaving; it only ever moves forward.
     */
    private byte status;
    /**
     * System.currentTimeMillis() of the first key in step 1, or 0 before it.
     */
    private long touchTime;
}
