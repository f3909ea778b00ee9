/*
 * Shows the volume setting over a randomly chosen photo and returns to the screen stored in
 * GameState2.returnScene. keyPressed changes GameData.volume in steps of 20 and drives the music
 * player. paint slides the panels in and, after key -7, slides them out and sets
 * GameState2.stateActive. The volume image and the side badges are read from GameData.volume each
 * frame, so they follow key presses on the next repaint.
 */
package unnamed;

import EvtaVex.GameData;
import EvtaVex.GameState2;
import EvtaVex.MyMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionCanvas extends Canvas {

    public OptionCanvas(MyMIDlet midlet) {
        this.midlet = midlet;
        loadImages();
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Only -7 (leave), -3 (down) and -4 (up) are handled. The bounds checks keep volume from 0 to
     * 100 as long as it starts at a multiple of 20, such as the 60 that IntroCanvas sets.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
                quit = true;
                break;
            case -3://left
                if (GameData.volume > 0) {
                    GameData.volume -= 20;
                    this.midlet.music.applyVolume();
                    // Dropping to 0 gets the extra stop() call. Only the step back up from 0 to 20
                    // reloads a track.
                    if (GameData.volume == 0) {
                        this.midlet.music.stop();
                    }
                }
                break;
            case -4://right
                if (GameData.volume < 100) {
                    GameData.volume += 20;
                    if (GameData.volume > 0) {
                        // The track is chosen by the screen stored in returnScene. For any other
                        // returnScene, play() and applyVolume() run without a named track being set first.
                        if (GameData.volume == 20) {
                            if (GameState2.returnScene == 3) {
                                this.midlet.music.load("menu");
                            } else if (GameState2.returnScene == 8) {
                                this.midlet.music.load("city");
                            } else if (GameState2.returnScene == 9) {
                                if (GameData.subMap == 0) {
                                    this.midlet.music.load("att1");
                                } else {
                                    this.midlet.music.load("att2");
                                }
                            }
                            this.midlet.music.play();
                            this.midlet.music.applyVolume();
                        } else {
                            this.midlet.music.applyVolume();
                        }
                    }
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
            // As in the main menu, eight paints take the panels from 0 to -80, and the next paint
            // sets the state.
            if (slideOffset > -80) {
                slideOffset -= 10;
            } else {
                // Returns only to returnScene 3, 8 or 9. For any other value the panels stay slid
                // out and the state is unchanged.
                if (GameState2.returnScene == 3) {
                    GameState2.stateActive = 3;
                } else if (GameState2.returnScene == 8) {
                    GameState2.stateActive = 8;
                } else if (GameState2.returnScene == 9) {
                    GameState2.stateActive = 9;
                }
            }
        }
        if (photo != null) {
            // At slideOffset -80 the right edge is at 568, off the 240 px screen; at 0 it is at
            // 248.
            g.drawImage(photo, 248 - (slideOffset << 2), 303, Graphics.BOTTOM | Graphics.RIGHT);
        }
        this.g.drawImage(GameCanvas.uiImages[0], slideOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[1], 19, slideOffset, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[2], 240 - slideOffset, 0, Graphics.TOP | Graphics.RIGHT);
        this.g.drawImage(GameCanvas.uiImages[3], 19, 320 - slideOffset, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[5], slideOffset, 320, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(GameCanvas.uiImages[6], 240 - slideOffset, 320, Graphics.BOTTOM | Graphics.RIGHT);

        if (GameData.volume != 0) {
            // volume / 20 - 1 maps 20..100 to indices 0..4, so 60 gives index 2; volume 0 has no
            // entry and shows closeImage instead.
            g.drawImage(volumeImages[GameData.volume / 20 - 1], 120, 80 + slideOffset * 3, ANCHOR);
        } else {
            g.drawImage(closeImage, 120, 80 + slideOffset * 3, ANCHOR);
        }
        // The left badge is drawn only while volume can go down, and the right one only while it
        // can go up.
        if (GameData.volume != 0) {
            g.drawImage(InventoryHud.badgeImages[0], 70 - bobOffset, 80 + slideOffset * 3, ANCHOR);
        }
        if (GameData.volume != 100) {
            g.drawImage(InventoryHud.badgeImages[1], 170 + bobOffset, 80 + slideOffset * 3, ANCHOR);
        }
        // At slideOffset -80 this is drawn at y 363, below the 320 px screen.
        g.drawImage(adjustImage, 120 + bobOffset + 4, 283 - slideOffset, Graphics.TOP | Graphics.HCENTER);

        // bobUp flips every 10 frames, so bobOffset swings between -9 and 1 over 20 frames.
        frameCounter++;
        if (frameCounter % 10 == 0) {
            bobUp = !bobUp;
        }
        if (bobUp) {
            bobOffset++;
        } else {
            bobOffset--;
        }
        InventoryHud.drawCommandIcon(this.g, 2, 2, -11 - slideOffset, -11);
        InventoryHud.drawTransition(g);
        this.g = null;
    }

    /**
     * One try block covers every load, so a failure prints the message and leaves the images after
     * it null.
     */
    private void loadImages() {
        volumeImages = new Image[5];
        try {
            closeImage = Image.createImage("/app/guanbi.png");
            adjustImage = Image.createImage("/app/tiaojie.png");
            for (int i = 0; i < volumeImages.length; i++) {
                // The files are read in reverse order: index 0 loads sy5.png and index 4 loads
                // sy1.png, so volume 100 uses sy1.
                volumeImages[i] = Image.createImage("/app/sy" + (volumeImages.length - i) + ".png");
            }
            // The photo is chosen the same way as in MainMenuCanvas: >>> 1 makes the value
            // nonnegative, so the remainder is 0 to 5.
            int randomInt = ((GameCanvas.random.nextInt() >>> 1) % 6);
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
            System.out.println("option read Image Err!");
        }
    }

    private static final int ANCHOR = Graphics.HCENTER | Graphics.VCENTER;

    private MyMIDlet midlet;
    private Graphics g;
    private Image closeImage;
    private Image adjustImage;
    private int bobOffset;
    private boolean bobUp;
    private int frameCounter;
    private Image[] volumeImages;
    private Image photo;
    /**
     * Set by key -7 and never cleared in this class.
     */
    private boolean quit;
    /**
     * Starts at -80 so the panels slide in over the first eight paints.
     */
    private int slideOffset = -80;
}
