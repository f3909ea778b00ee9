package unnamed;

import EvtaVex.GameState2;
import EvtaVex.MyMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start-up splash (scene 1). The frame slides in around the logo, stays for a while or until a
 * key is pressed, slides out and hands over to the sound question in scene 2.
 */
public final class RoleSelectScreen extends Canvas {

    public RoleSelectScreen(MyMIDlet midlet) {
        this.midlet = midlet;
        try {
            logoImage = Image.createImage("/app/gyk.png");
        } catch (IOException e) {
            System.out.println("logo read Image Err!");
        }
        // The one-shot "logo" track; it only sounds if the volume is already above 0.
        this.midlet.music.load("logo");
        this.midlet.music.play();
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Any key cuts the wait short and starts the slide-out.
     */
    public final void keyPressed(int keyCode) {
        quit = true;
    }

    public final void keyReleased(int keyCode) {
    }

    public final void paint(Graphics g) {
        this.g = g;
        InventoryHud.drawScrollingBackground(this.g);
        // The logo stays 60 frames, about 2.3 s at 38 ms a frame, once the frame has slid in.
        if (!quit) {
            if (slideOffset < 0) {
                slideOffset += 10;
            } else if (++holdFrames > 60) {
                quit = true;
            }
        } else {
            if (slideOffset > -80) {
                slideOffset -= 10;
            } else {
                this.midlet.music.stop();
                InventoryHud.effectActive = true;
                GameState2.stateActive = 2;
            }
        }
        this.g.drawImage(logoImage, 120, 160 + (slideOffset << 2), Graphics.HCENTER | Graphics.VCENTER);
        this.g.drawImage(GameCanvas.uiImages[0], slideOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[1], 19, slideOffset, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[2], 240 - slideOffset, 0, Graphics.TOP | Graphics.RIGHT);
        this.g.drawImage(GameCanvas.uiImages[3], 19, 320 - slideOffset, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[5], slideOffset, 320, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[6], 240 - slideOffset, 320, Graphics.BOTTOM | Graphics.RIGHT);
        InventoryHud.drawTransition(g);
        this.g = null;
    }

    private MyMIDlet midlet;
    private Graphics g;
    private Image logoImage;
    private int holdFrames;
    private boolean quit;
    private int slideOffset = -80;
}
