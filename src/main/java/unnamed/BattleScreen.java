/*
 * Pages through the help texts. Each text is wrapped into lines once, in the constructor.
 * keyPressed moves the page index with wrap-around, or sets quit. paint runs once per frame and
 * drives everything else. It steps slideOffset between -80, fully hidden, and 0, fully shown. It
 * also swings the page arrows, then draws the text, the frame panels and the "n/m" indicator, all
 * offset by slideOffset. When quit is set and the slide-out ends, it hands control back to
 * GameState2.returnScene.
 */
package unnamed;

import EvtaVex.GameData;
import EvtaVex.GameState2;
import EvtaVex.MyMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Help screen (scene 4), one page per GameData.helpTexts entry. Left and right turn the pages;
 * the right soft key slides out and returns to the scene saved in returnScene (menu, town or field).
 */
public final class BattleScreen extends Canvas {

    public BattleScreen(MyMIDlet midlet) {
        pages = new Vector[GameData.helpTexts.length];
        for (int i = 0; i < pages.length; i++) {
            // Wrapping happens only here, so changes to helpTexts or the font after construction
            // are not seen. The width limit of 180 fits text drawn from x 30.
            pages[i] = TextWrapper.wrapText(GameData.helpTexts[i], GameData.font, 180, "~");
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                quit = true;
                break;
            case -3:
            case '4':
                // Left wraps around: with 5 pages, left on page 0 goes to page 4.
                if (page > 0) {
                    page--;
                } else {
                    page = pages.length - 1;
                }
                break;
            case -4:
            case '6':
                // Right on the last page returns to page 0.
                if (page < pages.length - 1) {
                    page++;
                } else {
                    page = 0;
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void paint(Graphics g) {
        this.g = g;
        InventoryHud.drawScrollingBackground(this.g);
        if (!quit) {
            // From -80, in steps of 10, the slide-in takes 8 frames.
            if (slideOffset < 0) {
                slideOffset += 10;
            }
        } else {
            // The scene changes only after slideOffset reaches -80 again. The panels therefore
            // finish leaving before the next screen draws.
            if (slideOffset > -80) {
                slideOffset -= 10;
            } else {
                GameState2.stateActive = GameState2.returnScene;
            }
        }
        // bobUp flips every 8 frames, so bobOffset swings the page arrows in and out.
        frameCounter++;
        if (frameCounter % 8 == 0) {
            bobUp = !bobUp;
        }
        if (bobUp) {
            // bobUp starts false, so the offset first drifts down to -7, then swings between about
            // -7 and 1.
            bobOffset++;
        } else {
            bobOffset--;
        }

        this.g.setColor(0xa08840);
        for (int i = 0; i < pages[page].size(); i++) {
            // slideOffset * 3 puts the text 240 px above its place while hidden, so it drops in
            // faster than the panels move.
            this.g.drawString((String) pages[page].elementAt(i), 30, 40 + GameData.lineHeight * i + slideOffset * 3, Graphics.TOP | Graphics.LEFT);
        }

        // At slideOffset -80 the left panel sits at x -80 and the right one at 320, both off
        // screen. At 0 they frame the page.
        this.g.drawImage(GameCanvas.uiImages[0], slideOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[1], 19, slideOffset, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[2], 240 - slideOffset, 0, Graphics.TOP | Graphics.RIGHT);
        this.g.drawImage(GameCanvas.uiImages[3], 19, 320 - slideOffset, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[4], 120, 310 - slideOffset, Graphics.BOTTOM | Graphics.HCENTER);

        // Page indicator "n/m" between the bobbing arrows, as on the pause menu's pages.
        this.g.drawImage(InventoryHud.arrowImages[0], 85 + bobOffset, 295 - (slideOffset << 1), Graphics.BOTTOM | Graphics.HCENTER);
        this.g.drawImage(InventoryHud.arrowImages[1], 155 - bobOffset, 295 - (slideOffset << 1), Graphics.BOTTOM | Graphics.HCENTER);
        // page is 0-based, hence +1. The number ends at x 116, just left of the slash drawn at
        // 117, and the total starts at 126.
        InventoryHud.drawSmallNumberRight(this.g, 116, 284 - (slideOffset << 1), page + 1);
        this.g.drawImage(InventoryHud.slashImage, 117, 284 - (slideOffset << 1), Graphics.TOP | Graphics.LEFT);
        InventoryHud.drawSmallNumber(this.g, 126, 284 - (slideOffset << 1), pages.length);

        this.g.drawImage(GameCanvas.uiImages[5], slideOffset, 320, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[6], 240 - slideOffset, 320, Graphics.BOTTOM | Graphics.RIGHT);
        InventoryHud.drawCommandIcon(this.g, 2, 2, -11 - slideOffset, -11);
        InventoryHud.drawTransition(g);
        // Dropped so the Graphics is held only for the duration of one paint.
        this.g = null;
    }

    private Graphics g;
    private Vector[] pages;
    private int page;
    private int bobOffset;
    private boolean bobUp;
    private int frameCounter;
    private boolean quit;
    /**
     * Starts hidden, so the screen slides in on its first frames.
     */
    private int slideOffset = -80;
}
