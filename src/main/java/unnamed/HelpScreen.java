/*
 * Asks whether to leave the game. keyPressed only records the choice, in exit and quit. paint
 * slides the image, the prompt box and the frame panels in, and slides them out once quit is set.
 * Only when slideOffset is back at -80 does it act. It either stops the music and quits the
 * MIDlet, or sets the scene to 3.
 */
package unnamed;

import EvtaVex.GameData;
import EvtaVex.GameState2;
import EvtaVex.MyMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Exit screen (scene 12, main-menu entry 5). The left soft key or fire ends the MIDlet; the right
 * soft key slides back to the main menu.
 */
public final class HelpScreen extends Canvas {

    public HelpScreen(MyMIDlet midlet) {
        this.midlet = midlet;
        try {
            exitImage = Image.createImage("/app/tuichu.png");
        } catch (IOException e) {
            System.out.println("exit read Image Err!");
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            // Confirm: exit and quit are set together, so the slide-out ends in quitting the
            // MIDlet.
            case '5':
                exit = true;
                quit = true;
                break;
            case -7:
                // Cancel sets only quit. exit stays false, so the slide-out leads back to scene 3.
                quit = true;
                break;
        }
    }

    public final void paint(Graphics g) {
        this.g = g;
        InventoryHud.drawScrollingBackground(this.g);
        if (!quit) {
            if (slideOffset < 0) {
                slideOffset += 10;
            }
        } else {
            // The choice runs once, after the panels are fully off screen.
            if (slideOffset > -80) {
                slideOffset -= 10;
            } else {
                // Cleared so that a later visit to this screen slides in again instead of leaving
                // at once.
                quit = false;
                if (exit) {
                    this.midlet.music.stop();
                    this.midlet.quit();
                } else {
                    GameState2.stateActive = 3;
                }
            }
        }
        // At slideOffset -80 the image centre sits at y -140, above the screen.
        this.g.drawImage(exitImage, 120, 100 + slideOffset * 3, Graphics.HCENTER | Graphics.VCENTER);

        // Same three-rectangle box as the map's confirm prompt, centred on the screen.
        String title = "是否退出游戏?";
        // slideOffset << 2 moves the box 320 px below its place while hidden, so it rises into
        // view. Fully shown, the text's top is at 160 - lineHeight.
        int y = 160 - GameData.lineHeight - (slideOffset << 2);
        this.g.setColor(0x773140);
        // Each rectangle paints over the one before it. For a text 100 px wide, the outer one
        // spans x 65 to 172, the middle 66 to 171 and the inner 68 to 169. That leaves a 1 px
        // outer rim and a 2 px middle band on each side.
        this.g.fillRect(120 - GameData.font.stringWidth(title) / 2 - 1 - 4, y - 5, GameData.font.stringWidth(title) + 8, GameData.lineHeight + 10);
        this.g.setColor(0xBE764F);
        this.g.fillRect(120 - GameData.font.stringWidth(title) / 2 - 1 - 3, y - 4, GameData.font.stringWidth(title) + 6, GameData.lineHeight + 8);
        this.g.setColor(0x4c2936);
        this.g.fillRect(120 - GameData.font.stringWidth(title) / 2 - 2, y - 2, GameData.font.stringWidth(title) + 2, GameData.lineHeight + 4);
        this.g.setColor(0xe9b461);
        this.g.drawString(title, 120, y, Graphics.HCENTER | Graphics.TOP);

        this.g.drawImage(GameCanvas.uiImages[0], slideOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[1], 19, slideOffset, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[2], 240 - slideOffset, 0, Graphics.TOP | Graphics.RIGHT);
        this.g.drawImage(GameCanvas.uiImages[3], 19, 320 - slideOffset, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[5], slideOffset, 320, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[6], 240 - slideOffset, 320, Graphics.BOTTOM | Graphics.RIGHT);
        // The soft-key icons take slideOffset into their offsets, so they leave with the panels.
        InventoryHud.drawCommandIcon(this.g, 1, 0, 11 + slideOffset, -11);
        InventoryHud.drawCommandIcon(this.g, 2, 2, -11 - slideOffset, -11);
        InventoryHud.drawTransition(g);
        this.g = null;
    }

    private MyMIDlet midlet;
    private Graphics g;
    private Image exitImage;
    /**
     * Holds the chosen action until the slide-out ends.
     */
    private boolean exit;
    private boolean quit;
    private int slideOffset = -80;
}
