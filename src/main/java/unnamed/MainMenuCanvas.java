/*
 * Runs the main menu screen. The constructor reads whether a saved game exists and restarts the
 * menu track, keyPressed moves the selection or starts the slide-out, and paint animates the
 * panels each frame. Input and action are split: a fire key only sets quit, and paint performs the
 * chosen entry by setting GameState2.stateActive on the first frame after slideOffset reaches -80.
 * Afterwards quit is cleared, so if the canvas is still painted the panels slide back in.
 */
package unnamed;

import EvtaVex.GameData;
import EvtaVex.GameState2;
import EvtaVex.MyMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu screen laid out for a 240x320 display. Panels slide in from slideOffset -80 to 0 in
 * steps of 10, and slide back out before the chosen entry is acted on.
 */
public final class MainMenuCanvas extends Canvas {

    public MainMenuCanvas(MyMIDlet midlet) {
        this.midlet = midlet;
        // Only the first int of record 1 is read. A value of 1 adds a seventh entry and selects
        // it, and index 6 is the entry that loads the save in paint; with six entries that index
        // is never reached.
        loadState(this.midlet.rms.readRecord(1));
        if (canContinue == 1) {
            entryCount = 7;
            selectedEntry = 6;
        }
        loadImages();
        // Only when volume is above 0 is the music stopped, reloaded with the menu track and
        // played.
        if (GameData.volume > 0) {
            this.midlet.music.stop();
            this.midlet.music.load("menu");
            this.midlet.music.play();
            this.midlet.music.applyVolume();
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Fire-type keys only start the slide-out; the choice is applied in paint. The other two
     * groups move the selection with wrap-around, keeping selectedEntry within 0 to
     * entryCount - 1.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            // '5' is character code 53, the value of Canvas.KEY_NUM5.
            case '5':
                quit = true;
                photo = null;
                loadRandomImg();
                break;
            case -3:
            case '2':
            case -1:
            case '4':
                if (selectedEntry > 0) {
                    selectedEntry--;
                } else {
                    selectedEntry = entryCount - 1;
                }
                break;
            case -4:
            case '6':
            case -2:
            case '8':
                if (selectedEntry < entryCount - 1) {
                    selectedEntry++;
                } else {
                    selectedEntry = 0;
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
            if (slideOffset < 0) {
                slideOffset += 10;
            }
        } else {
            // Example: a fire key at slideOffset 0 needs eight paints to reach -80, and the ninth
            // paint runs the action below. A key pressed during the slide-in starts the slide-out
            // from the current offset.
            if (slideOffset > -80) {
                slideOffset -= 10;
            } else {
                quit = false;
                switch (selectedEntry) {
                    // Cases 0 and 6 both stop the music and go to state 8; 0 resets GameData
                    // first, while 6 has the player load the save instead.
                    case 0:
                        GameData.init();
                        this.midlet.music.stop();
                        GameState2.stateActive = 8;
                        break;
                    case 1:
                        try {
                            // Any exception from the platform request is ignored, and the MIDlet
                            // quits either way.
                            this.midlet.platformRequest("\n\n\nhttp://wap.games.example/?from=game\n");
                        } catch (Exception e) {
                        }
                        this.midlet.quit();
                        break;
                    case 2:
                        // The current state is kept in returnScene so the next screen can return to
                        // it; OptionCanvas returns only to returnScene 3, 8 or 9.
                        GameState2.returnScene = GameState2.stateActive;
                        GameState2.stateActive = 6;
                        break;
                    case 3:
                        // returnScene is set only for the entries going to states 6 and 4; states
                        // 5 and 12 get no return value from here.
                        GameState2.returnScene = GameState2.stateActive;
                        GameState2.stateActive = 4;
                        break;
                    case 4:
                        GameState2.stateActive = 5;
                        break;
                    case 5:
                        GameState2.stateActive = 12;
                        break;
                    case 6:
                        this.midlet.player.loadSave();
                        this.midlet.music.stop();
                        GameState2.stateActive = 8;
                        break;
                }
                selected = false;
            }
        }
        // bobUp flips every 8 frames, so bobOffset swings between -7 and 1 over 16 frames, bobbing the
        // logo and moving the arrows in and out.
        frameCounter++;
        if (frameCounter % 8 == 0) {
            bobUp = !bobUp;
        }
        if (bobUp) {
            bobOffset++;
        } else {
            bobOffset--;
        }
        // The logo moves three times as fast as the panels: at slideOffset -80 it sits 240 px
        // higher, above the screen.
        this.g.drawImage(gameNameImage, 21, 37 + bobOffset + slideOffset * 3, Graphics.TOP | Graphics.LEFT);
        // The panels shift by slideOffset itself: image 0 enters from the left, image 2 from the
        // right (x is 320 at the start), image 1 from the top, and images 3 and 4 from the bottom.
        this.g.drawImage(GameCanvas.uiImages[0], slideOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[1], 19, slideOffset, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[2], 240 - slideOffset, 0, Graphics.TOP | Graphics.RIGHT);
        this.g.drawImage(GameCanvas.uiImages[3], 19, 320 - slideOffset, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[4], 120, 310 - slideOffset, Graphics.BOTTOM | Graphics.HCENTER);

        // Doubled offset: at slideOffset -80 these sit 160 px lower, below the 320 px screen.
        this.g.drawImage(madeInImage, 120, 266 - (slideOffset << 1), Graphics.BOTTOM | Graphics.HCENTER);
        this.g.drawImage(mainMenuImg[selectedEntry], 120, 248 - (slideOffset << 1), Graphics.BOTTOM | Graphics.HCENTER);
        this.g.drawImage(InventoryHud.arrowImages[0], 85 + bobOffset, 248 - (slideOffset << 1), Graphics.BOTTOM | Graphics.HCENTER);
        this.g.drawImage(InventoryHud.arrowImages[1], 155 - bobOffset, 248 - (slideOffset << 1), Graphics.BOTTOM | Graphics.HCENTER);
        // The text box clip runs from x 48 to 192 and follows the same doubled offset as the text
        // baseline.
        this.g.setClip(48, 277 - (slideOffset << 1), 144, 22);
        this.g.setColor(0xffffff);
        // scroll the selected entry's text to the left, wrapping around once it has left the clip
        for (int i = 0; i < textScrollX.length; i++) {
            if (selectedEntry == i) {
                textScrollX[i] -= 2;
                if (textScrollX[i] + GameData.font.stringWidth(GameData.selectCourse[selectedEntry]) < 40) {
                    textScrollX[i] = 195;
                }
            } else {
                textScrollX[i] = 110;
            }
        }
        this.g.drawString(GameData.selectCourse[selectedEntry], textScrollX[selectedEntry], 295 - (slideOffset << 1), Graphics.BASELINE | Graphics.LEFT);
        // The full 240x320 clip is restored so the bottom panels and icon are not cut to the text
        // box.
        this.g.setClip(0, 0, 240, 320);
        this.g.drawImage(GameCanvas.uiImages[5], slideOffset, 320, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[6], 240 - slideOffset, 320, Graphics.BOTTOM | Graphics.RIGHT);
        InventoryHud.drawCommandIcon(this.g, 1, 0, 11 + slideOffset, -11);
        InventoryHud.drawTransition(g);
        this.g = null;
    }

    /**
     * Seven menu images and scroll positions are always created, whatever entryCount is. An
     * IOException is dropped, leaving the failing image and those after it null.
     */
    private void loadImages() {
        mainMenuImg = new Image[7];
        textScrollX = new int[7];
        try {
            exitImg = Image.createImage("/app/tuichu.png");
            gameNameImage = Image.createImage("/menu/gameName.png");
            madeInImage = Image.createImage("/ui/zhizaozhong.png");
            for (int i = 0; i < mainMenuImg.length; i++) {
                mainMenuImg[i] = Image.createImage("/menu/menu" + i + ".png");
            }
            loadRandomImg();
        } catch (IOException e) {
        }
    }

    private void loadRandomImg() {
        // >>> 1 clears the sign bit, so the remainder is 0 to 5 even for a negative nextInt, and
        // each value picks one of six photo resources.
        int randomInt = ((GameCanvas.random.nextInt() >>> 1) % 6);
        try {
            switch (randomInt) {
                case 0:
                    photo = Image.createImage("/photo/p0.png");
                    break;
                case 1:
                    photo = Image.createImage("/photo/p1.png");
                    break;
                case 2:
                    photo = Image.createImage("/photo/p2.png");
                    break;
                case 3:
                    photo = Image.createImage("/photo/p3.png");
                    break;
                case 4:
                    photo = Image.createImage("/photo/p4.png");
                    break;
                case 5:
                    photo = Image.createImage("/photo/p5.png");
                    break;
            }
        } catch (IOException e) {
        }
    }

    /**
     * If readInt throws, for example because the record is shorter than four bytes, canContinue
     * stays 0 and the menu keeps six entries.
     */
    private void loadState(byte[] record) {
        ByteArrayInputStream bais = new ByteArrayInputStream(record);
        DataInputStream dis = new DataInputStream(bais);
        try {
            canContinue = dis.readInt();
        } catch (IOException e) {
        } finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException e) {
            }
        }
    }

    private boolean quit;
    private Graphics g;
    private MyMIDlet midlet;
    /**
     * Index into mainMenuImg, textScrollX and GameData.selectCourse, kept from 0 to entryCount -
     * 1.
     */
    private int selectedEntry;
    private int canContinue;
    /**
     * 按钮数量
     */
    private int entryCount = 6;
    /**
     * 是否选择中
     */
    private boolean selected;
    /**
     * 主菜单图片
     */
    private Image[] mainMenuImg;
    private Image exitImg;
    private Image gameNameImage;
    /**
     * 主菜单背景
     */
    private Image photo;
    /**
     * 主菜单浮动效果
     */
    private int bobOffset;
    private boolean bobUp;
    private int frameCounter;
    private int[] textScrollX;

    private Image madeInImage;
    private int slideOffset = -80;
}
