/*
 * Runs the whole game through one full-screen canvas. The run loop steps a shared display counter,
 * updates the bag and map scenes, and requests a repaint about every 38 ms. paint then draws
 * whichever scene GameState2.stateActive selects and drops screens that scene no longer needs. Key
 * events go to the same scene's screen, unless the game is paused or InventoryHud.effectActive is
 * set. paint and the per-frame update block in run share this object's lock, so a scene change in
 * paint never clears the bag or map while run is using it. Images loaded at construction sit in
 * static arrays that the other screens read directly.
 */
package unnamed;

import EvtaVex.BagScreen;
import EvtaVex.GameData;
import EvtaVex.MapCanvas;
import EvtaVex.MyMIDlet;
import EvtaVex.GameState2;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single canvas that owns every scene screen and the frame loop. The scene comes from
 * GameState2.stateActive, and each screen object is built the first time its scene is painted.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Static so the screens built inside paint can all be handed the same MIDlet.
     */
    private static MyMIDlet midlet; 

    private RoleSelectScreen roleSelectScreen; 
    private IntroCanvas introScreen; 
    private MainMenuCanvas mainMenuScreen; 
    private BattleScreen battleScreen; 
    private AboutCanvas aboutScreen; 
    private OptionCanvas optionScreen; 
    private HelpScreen helpScreen; 
    private BagScreen bagScreen; 
    private EvtaVex.GameCanvas fieldScreen; 
    private MapCanvas mapScreen;

    /**
     * Shared frame pieces. Indices 0 to 3, 5 and 6 are drawn by the about and loading screens.
     */
    public static Image[] uiImages;
    public static Image[] propIcons;
    public static Image[] quickItemIcons; 	
    public static Image[] keyIcons; 

    /**
     * Created in the constructor. LoadingScreen reads it, so a GameCanvas must exist before a
     * LoadingScreen is built.
     */
    public static Random random; 

    private long frameStartTime;
    private long frameEndTime; 
    private long frameTime; 

    private Graphics graphics; 
    /**
     * Set by hideNotify. While true, keyPressed accepts only key -7 and paint covers the scene
     * with a black overlay.
     */
    private boolean paused; 

    public GameCanvas(MyMIDlet app) {
        midlet = app;
        random = new Random();
        setFullScreenMode(true);
        // Loading happens before the first frame, since the screens draw from these arrays without
        // checking them.
        loadImages();
    }

    private static void loadImages() {
        uiImages = new Image[7];
        propIcons = new Image[51];
        quickItemIcons = new Image[11];
        keyIcons = new Image[5];
        try {
            for (int i = 0; i < uiImages.length; i++){
                // Loads /ui/dby0.png to dby6.png into the seven slots.
                uiImages[i] = Image.createImage("/ui/dby" + i + ".png");
            }
            for (int i = 0; i < quickItemIcons.length; i++){
                quickItemIcons[i] = Image.createImage("/propIcon/s" + i + ".png");
            }
            for (int i = 0; i < keyIcons.length; i++){
                keyIcons[i] = Image.createImage("/propIcon/k" + i + ".png");
            }
            for (int i = 0; i < 34; i++) {
                propIcons[i] = Image.createImage("/propIcon/" + i + ".png");
            }
            
            // Slots 34 to 41 reuse images already loaded at lower indices instead of reading new
            // files.
            propIcons[34] = propIcons[24];
            propIcons[35] = propIcons[25];
            propIcons[36] = propIcons[28];
            propIcons[37] = propIcons[29];
            propIcons[38] = propIcons[30];
            propIcons[39] = propIcons[31];
            propIcons[40] = propIcons[32];
            propIcons[41] = propIcons[33];
            
            for (int i = 34; i < propIcons.length; i++) {
            	propIcons[i + 8] = Image.createImage("/propIcon/" + i + ".png");
            }
            
        } catch (IOException e) {
        }
    }

    public final void pointerPressed(int x, int y) { }

    public final void pointerReleased(int x, int y) { }

    public final void keyPressed(int keyCode) {
        // showNotify does nothing, so pressing key -7 here is the only way to leave the pause and
        // restart the music.
        if (paused) {
            // right soft key resumes from pause
            if (keyCode == -7) { 
                paused = false;
                midlet.music.resume();
            }
            return;
        }

        // While a HUD effect runs, key presses are dropped, but key releases are still passed on
        // below.
        if (InventoryHud.effectActive) { 
            return;
        }

        // A screen receives keys only after paint has created it. Before its first paint the key
        // is ignored.
        switch (GameState2.stateActive) {
            case 1:
                if (roleSelectScreen != null) roleSelectScreen.keyPressed(keyCode);
                break;
            case 2:
                if (introScreen != null) introScreen.keyPressed(keyCode);
                break;
            case 3:
                if (mainMenuScreen != null) mainMenuScreen.keyPressed(keyCode);
                break;
            case 4:
                if (battleScreen != null) battleScreen.keyPressed(keyCode);
                break;
            case 5:
                if (aboutScreen != null) aboutScreen.keyPressed(keyCode);
                break;
            case 6:
                if (optionScreen != null) optionScreen.keyPressed(keyCode);
                break;
            case 8:
                if (bagScreen != null) bagScreen.keyPressed(keyCode);
                break;
            case 9:
                if (fieldScreen != null) fieldScreen.keyPressed(keyCode);
                break;
            case 10:
                if (mapScreen != null) mapScreen.keyPressed(keyCode);
                break;
            case 12:
                if (helpScreen != null) helpScreen.keyPressed(keyCode);
                break;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (GameState2.stateActive) {
            case 1:
                if (roleSelectScreen != null) roleSelectScreen.keyReleased(keyCode);
                break;
            case 2:
                if (introScreen != null) introScreen.keyReleased(keyCode);
                break;
            case 3:
                if (mainMenuScreen != null) mainMenuScreen.keyReleased(keyCode);
                break;
            case 4:
                if (battleScreen != null) battleScreen.keyReleased(keyCode);
                break;
            case 5:
                if (aboutScreen != null) aboutScreen.keyReleased(keyCode);
                break;
            case 6:
                if (optionScreen != null) optionScreen.keyReleased(keyCode);
                break;
            case 8:
                if (bagScreen != null) bagScreen.keyReleased(keyCode);
                break;
            case 9:
                if (fieldScreen != null) fieldScreen.keyReleased(keyCode);
                break;
            case 10:
                if (mapScreen != null) mapScreen.keyReleased(keyCode);
                break;
        }
    }

    /**
     * Synchronized with the update block in run, so a scene switch here cannot clear bagScreen or
     * mapScreen in the middle of an update.
     */
    public final synchronized void paint(Graphics g) {
        g.setFont(GameData.font);
        graphics = g;
        switch (GameState2.stateActive) {
            case 1:
                // Each screen is created the first time its scene is painted, and the same
                // instance is kept until a later scene sets it to null.
                if (roleSelectScreen == null) {
                    roleSelectScreen = new RoleSelectScreen(midlet);
                }
                roleSelectScreen.paint(graphics);
                break;

            case 2:
                if (introScreen == null) {
                    introScreen = new IntroCanvas(midlet);
                }
                // Builds the main menu ahead of time during the intro, so switching to scene 3
                // needs no construction.
                if (mainMenuScreen == null) {
                    mainMenuScreen = new MainMenuCanvas(midlet);
                }
                introScreen.paint(graphics);
                break;

            case 3:
                if (mainMenuScreen == null) {
                    mainMenuScreen = new MainMenuCanvas(midlet);
                }
                // Entering the main menu drops the intro, about, battle, option, help, bag and
                // field screens, so each is built fresh next time. The map screen is not dropped
                // here.
                if (introScreen != null) {
                    introScreen = null;
                }
                if (aboutScreen != null) {
                    aboutScreen = null;
                }
                if (battleScreen != null) {
                    battleScreen = null;
                }
                if (optionScreen != null) {
                    optionScreen = null;
                }
                if (helpScreen != null) {
                    helpScreen = null;
                }
                if (bagScreen != null) {
                    bagScreen = null;
                }
                if (fieldScreen != null) {
                    fieldScreen = null;
                }
                mainMenuScreen.paint(graphics);
                break;

            case 4:
                if (battleScreen == null) {
                    battleScreen = new BattleScreen(midlet);
                }
                battleScreen.paint(graphics);
                break;

            case 5:
                if (aboutScreen == null) {
                    aboutScreen = new AboutCanvas(midlet);
                }
                if (aboutScreen != null) {
                    aboutScreen.paint(graphics);
                }
                break;

            case 6:
                if (optionScreen == null) {
                    optionScreen = new OptionCanvas(midlet);
                }
                optionScreen.paint(graphics);
                break;

            case 8:
                if (bagScreen == null) {
                    bagScreen = new BagScreen(midlet);
                }
                // The bag scene drops the about, battle, option, menu, field and map screens. The
                // intro and help screens are kept.
                aboutScreen = null;
                battleScreen = null;
                optionScreen = null;
                mainMenuScreen = null;
                fieldScreen = null;
                mapScreen = null;
                bagScreen.paint(graphics);
                break;

            case 9:
                if (fieldScreen == null) {
                    fieldScreen = new EvtaVex.GameCanvas(midlet);
                }
                aboutScreen = null;
                battleScreen = null;
                optionScreen = null;
                mainMenuScreen = null;
                bagScreen = null;
                mapScreen = null;
                fieldScreen.paint(graphics);
                break;

            case 10:
                if (mapScreen == null) {
                    mapScreen = new MapCanvas(midlet);
                }
                // The map scene drops only the bag and field screens.
                bagScreen = null;
                fieldScreen = null;
                mapScreen.paint(graphics);
                break;

            case 12:
                if (helpScreen == null) {
                    helpScreen = new HelpScreen(midlet);
                }
                helpScreen.paint(graphics);
                break;
        }
        
        // Drawn after the scene, so the overlay hides everything painted this frame.
        if (paused) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xffffff);
            graphics.drawString("暂停", 120, 160, 
                Graphics.BOTTOM|Graphics.HCENTER);
            graphics.drawString("返回", 240, 320, 
                Graphics.BOTTOM|Graphics.RIGHT);
        }
        graphics = null;
    }

    /**
     * Called when the canvas leaves the screen. Pausing here stops the scene from taking keys
     * until the player resumes.
     */
    public final void hideNotify() {
        paused = true;
        try {
            // The exception is swallowed, so a failed music pause still leaves the game paused.
            midlet.music.pause();
        } catch (Exception e) { }
    }

    public final void showNotify() { }

    /**
     * The loop never ends, so this must run on its own thread.
     */
    public final void run() {
        while (true) {
            frameStartTime = System.currentTimeMillis();
            
            // Moves displayValue toward its target in steps sized by the remaining amount: 500
            // from 1000 up, 50 from 100 up, 5 from 10 up, and the rest at once below 10. For
            // example, an increase of 1234 takes 1 step of 500, then 13 of 50 down to 84, then 15
            // of 5 down to 9, then a final step of 9, which is 30 frames in all.
            if (GameData.pendingDecrease > 0) {
                if (GameData.pendingDecrease < 10) {
                    GameData.displayValue -= GameData.pendingDecrease;
                    GameData.pendingDecrease -= GameData.pendingDecrease;
                } else if (GameData.pendingDecrease >= 1000) {
                    GameData.displayValue -= 500;
                    GameData.pendingDecrease -= 500;
                } else if (GameData.pendingDecrease >= 100) {
                    GameData.displayValue -= 50;
                    GameData.pendingDecrease -= 50;
                } else if (GameData.pendingDecrease >= 10) {
                    GameData.displayValue -= 5;
                    GameData.pendingDecrease -= 5;
                }
            }

            if (GameData.pendingIncrease > 0) {
                if (GameData.pendingIncrease < 10) {
                    GameData.displayValue += GameData.pendingIncrease;
                    GameData.pendingIncrease -= GameData.pendingIncrease;
                } else if (GameData.pendingIncrease >= 1000) {
                    GameData.displayValue += 500;
                    GameData.pendingIncrease -= 500;
                } else if (GameData.pendingIncrease >= 100) {
                    GameData.displayValue += 50;
                    GameData.pendingIncrease -= 50;
                } else if (GameData.pendingIncrease >= 10) {
                    GameData.displayValue += 5;
                    GameData.pendingIncrease -= 5;
                }
                // Only increases are capped at 999999. A decrease has no lower bound here.
                if (GameData.displayValue > 999999) {
                    GameData.displayValue = 999999;
                }
            }

            // Only the bag and map get per-frame updates here. Other scenes advance inside their
            // paint.
            // Paint waits meanwhile, since a scene change there drops the bag or the map.
            synchronized (this) {
                switch (GameState2.stateActive) {
                    case 8:
                        if (this.bagScreen != null) {
                            this.bagScreen.update(); 
                        }
                        break;
                    case 10:
                        if (this.mapScreen != null) {
                            this.mapScreen.animate();
                        }
                        break;
                }
            }

            // repaint only queues a paint. The scene itself draws and advances later, in paint.
            repaint();

            if (Runtime.getRuntime().freeMemory() < 20L) { 
                System.gc();
            }

    		frameEndTime = System.currentTimeMillis();
            frameTime = frameEndTime - frameStartTime;
            try {
                // Keeps a frame at about 38 ms. A frame that took 38 ms or longer gets no sleep,
                // so the next frame starts right away.
                if (38L > frameTime) Thread.sleep(38L - frameTime);
            } catch (InterruptedException ie) { }
        }
    }
}
