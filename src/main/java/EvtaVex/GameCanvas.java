/*
 * A Canvas-based game screen. The constructor seeds default timers, tables and UI offsets, calls
 * GameData.init() and creates the random source. Key codes then flow through handleKey into
 * useSkill. useSkill reads the skill id stored in a PlayerData slot, checks and charges mana held
 * in GameData, and then, depending on the id, starts an attack sequence, wakes every enemy near
 * the camera, or switches on autoPlay. The flags attacking, drawEffect and autoPlay are shared
 * state: they decide both whether mana is taken and whether a skill may start, so a skill only
 * begins while the player is idle and state is 0. countItem is a standalone helper that totals
 * inventory counts from PlayerData.
 */
package EvtaVex;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.LoadingScreen;
import unnamed.Sprite;

/**
 * Play state is kept in fields so that the input, skill and helper methods below read and write
 * the same flags, camera position and enemy arrays without passing them as parameters.
 */
public final class GameCanvas extends Canvas {
    private MyMIDlet midlet;
    private LoadingScreen level;
    private int elapsed;
    private Graphics graphics;
    Random random;
    private int activeCount;
    public byte[][] mapData;
    private byte[][] tileData;
    private byte[][] tileData2;
    private byte[][] collisionGrid;
    private byte[][] effectData;
    /**
     * Every skill that starts resets this to 0, so the sequence chosen through savedState begins
     * from its first step.
     */
    private int phase;
    private int cameraY2;
    /**
     * Together with cameraY, this is the view origin in world coordinates; useSkill subtracts it
     * from enemy positions to decide whether an enemy lies inside the trigger window.
     */
    public int cameraX;
    public int cameraY;
    private int attackTimer;
    private int animOffsetA;
    private int animOffsetB;
    private int animOffsetC;
    private int bgY;
    /**
     * Set when skills 0, 1 or 3 start; while true, useSkill neither takes mana nor starts skills 0
     * to 4.
     */
    public boolean attacking;
    /**
     * Skills 1 and 3 copy this into targetX at the moment they start, fixing the target at the
     * player's position of that frame.
     */
    public int playerX;
    public int playerY;
    public int targetX;
    private int hitCounter;
    private int attackType;
    private int hintTimer;
    private int targetScore;
    private int tileRight;
    private int animStep;
    private long lastTime;
    private boolean inputReleased;
    public static boolean gameWon;
    public static boolean bossDefeated;
    public int frameIndex;
    /**
     * Records which sequence a started skill selects: 11, 13, 10 and 15 for skill ids 0, 1, 2 and
     * 3 respectively.
     */
    private int savedState;
    public int facing;
    public int state;
    private int maxSteps;
    private int timer;
    private boolean clickPending;
    private boolean releaseFlag;
    private boolean jumping;
    private boolean directionEnabled;
    public boolean blocked;
    /**
     * Switched on by skill id 4; while set, no mana is taken and skills 0 to 3 do not start.
     */
    public boolean autoPlay;
    /**
     * Raised when any skill starts from idle; it joins attacking and autoPlay in blocking the mana
     * deduction.
     */
    public boolean drawEffect;
    public boolean dead;
    private boolean hurt;
    private boolean effectActiveB;
    private boolean effectActiveA;
    private int effectFrame;
    private int targetIndex;
    private int hitX;
    private int hitY;
    private boolean levelFinished;
    private boolean blocked2;
    public static boolean exitRequested;
    private int layoutMode;
    private int nextPhase;
    private boolean expGain;
    private int expIndex;
    private int effectTick;
    public int coinCount;
    private int pulseState;
    private int bounce;
    private int fireTimer;
    public int chargeTime;
    private int slideIndex;
    private int slotIndex;
    public boolean dropFlag;
    private boolean messageShown;
    public boolean canPause;
    public boolean paused;
    private boolean menuOpen;
    private boolean panelOpening;
    private boolean bonusUnlocked;
    private boolean confirmDialogOpen;
    /**
     * Nine odd values from 1 to 17, filled by the constructor.
     */
    private int[] jumpTable;
    private int jumpIndex;
    private int verticalVelocity;
    private int tileType;
    private int[] comboOffsets;
    int dropX;
    int animFrame;
    private int popupOffset;
    /**
     * Two rows of different lengths, four and seven entries, so code indexing it must check each
     * row's own length.
     */
    private int[][] spawnTable;
    public boolean critical;
    public int lastDamage;
    private int shakeCount;
    private int offsetY;
    boolean enemyHit;
    boolean critFlag;
    private Image[] alertList;
    private Image[] digitImages;
    private Image[] bigDigitImages;
    private Image background;
    private Image background2;
    private Image background3;
    private Image exitImage;
    private Image exitImage2;
    private Image entryImage;
    private Image chestImage;
    private Image dodgeImage;
    private Image quickSlots;
    private Image equipSlots;
    private Image arrowImage;
    private Image targetImage;
    public Sprite playerSprite;
    private Sprite floatSprite;
    private Sprite deathSprite;
    private Sprite attackSprite;
    private Sprite chargeSprite;
    private Sprite explosionSprite;
    public Sprite bannerSprite;
    private Sprite exitSprite;
    private Sprite arrowSprite;
    private Sprite rightSprite;
    private Sprite hitEffectSprite;
    private Sprite hitSpriteA;
    private Sprite burstSprite;
    private Sprite entrySprite;
    private Sprite glowSprite;
    private Sprite hudSprite;
    private Sprite qigongSprite;
    private Sprite mogueguaiSprite;
    private Sprite dujiaoshouSprite;
    private Sprite mojinglingSprite;
    private Sprite youlingSprite;
    private Sprite guangqiuSprite;
    private Sprite effectAnim;
    private Sprite emoSprite;
    private Sprite[] gridSprites;
    private Hero bossAi;
    private Pet enemyGroup;
    private MapRenderer mapRenderer;
    private Door door;
    private Lever lever;
    private Spring hudOverlay;
    /**
     * This and the other enemy arrays below may be null as a whole or hold null slots; skill 2
     * checks both before reading positions.
     */
    private MoguMonster[] effects;
    private DujiaoshouMonster[] dujiaoMonsters;
    private Effect[] effects2;
    private MojinglingMonster[] enemies;
    private QigongMonster[] particles;
    private Image[] dhkImages;
    private Image[] photos;
    private Image[] taskImages;
    private int animFrames;
    /**
     * Per-monster world coordinates, with [j][0] as x and [j][1] as y; skill 2 tests these against
     * the camera, adding 20 to y first.
     */
    private int[][] monsterPos;
    /**
     * Parallel to monsterPos by index j: skill 2 only flags a monster whose [j][4][1] is positive,
     * and flags it by writing 1 into [j][6][0].
     */
    private int[][][] monsterState;
    private int skillCost;
    private int maxHp;
    private int expMultiplier;
    public int[] damagePopup;
    private int[][] chestSpawnPoints;
    private int[][] chestStates;
    private Image[] frameTiles;
    private Image[] kjwIcons;
    private Image[] statImages;
    private Image[] dialogImages;
    private Image[] hudIcons;
    private int panelY;
    private Sprite cursorSprite;
    private Sprite slotOneSprite;
    private Sprite bottomLeftButton;
    private Sprite bottomRightButton;
    private Sprite[] flashSprites;
    private boolean[] spriteActive;
    private int[] cooldowns;
    private boolean detailMode;
    private boolean equipMode;
    private boolean detailOpen;
    private int menuMode;
    private int menuAngle;
    private int panelOffsetB;
    private int panelOffsetC;
    private int cursorSlot;
    private int cursorOffsetY;
    private int cursorOffsetX;
    private int pendingChoice;
    private Image langIconOff;
    private Image bottomPanel;
    private Image bannerImage;
    private Image[] introImages;
    private Image[] previewImages;
    private Image[] genderImages;
    private Image[] arrowImages;
    private Image jgMenuImage;
    private Image[] effectImages;
    private Image levelImage;
    private int bounce2;
    private int bounceDir;
    private int[] rowOffsets;
    private int[][] nearbyItems;
    private int[][] equipRows;
    private int menuSlide;
    private int idleTimer;
    /**
     * Raised with message when a skill is chosen without enough mana; nothing shown here clears it
     * again.
     */
    boolean showMessage;
    String message;
    private int messageSlide;

    /**
     * Seeds defaults before any images are loaded. Most image and sprite fields stay null until
     * set elsewhere, and GameData.init() runs once for every canvas built.
     */
    public GameCanvas(MyMIDlet midlet) {
        this.facing = 1;
        this.maxSteps = 19;
        this.timer = 130;
        this.fireTimer = 208;
        this.jumpTable = new int[] { 1, 3, 5, 7, 9, 11, 13, 15, 17 };
        this.comboOffsets = new int[4];
        this.spawnTable = new int[][] { { 1, 2, 3, 4 }, { 9, 10, 17, 18, 19, 20, 22 } };
        this.animFrames = 7;
        this.skillCost = 10;
        this.expMultiplier = 2;
        this.damagePopup = new int[2];
        this.panelY = -80;
        this.menuAngle = -180;
        this.panelOffsetB = -180;
        this.panelOffsetC = -180;
        this.bounce2 = 0;
        // Four rows, each starting at -96.
        this.rowOffsets = new int[] { -96, -96, -96, -96 };
        this.menuSlide = -240;
        this.idleTimer = 110;
        this.messageSlide = 240;
        this.midlet = midlet;
        GameData.init();
        this.random = new Random();
        // Only the array of 12 slots is created; every entry is null until an image is stored in
        // it.
        this.photos = new Image[12];
    }

    /**
     * Touch input is ignored. The shown skill input arrives only through key codes in handleKey.
     */
    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    // Casts the skill assigned to the given slot if enough skill points are left.
    private void useSkill(int keyCode) {
        // keyCode is used here as an index into PlayerData.skillSlots. A negative value means the
        // slot is empty, and the method then does nothing, not even showing the message.
        if (PlayerData.skillSlots[keyCode] > -1) {
            // The cost check runs whatever the flags are, but mana is only taken when attacking,
            // drawEffect and autoPlay are all clear. For example, with mana 30 and cost 10, an
            // idle cast leaves 20, while a cast made during an attack leaves 30.
            if (GameData.mana >= GameData.skillCosts[PlayerData.skillSlots[keyCode]]) {
                if ((!this.attacking && !this.drawEffect) && !this.autoPlay) {
                    GameData.mana -= GameData.skillCosts[PlayerData.skillSlots[keyCode]];
                }
                // The switch is on the skill id stored in the slot, not on the slot itself, so the
                // same id behaves the same from any slot.
                switch (PlayerData.skillSlots[keyCode]) {
                    case 0:

                        // Skill starts are limited to state 0. The nested checks mean drawEffect
                        // is raised only from full idle, while the attack itself starts whenever
                        // attacking and autoPlay are both clear.
                        if (this.state == 0) {
                            if ((!this.attacking && !this.drawEffect) && !this.autoPlay) {
                                this.drawEffect = true;
                            }
                            if (!this.attacking && !this.autoPlay) {
                                this.phase = 0;

                                this.attacking = true;

                                // addScore receives the current score plus the bonus, not the
                                // bonus alone; for example, a score of 200 passes 250.
                                GameData.addScore(GameData.score + 50);

                                this.savedState = 11;
                            }
                        }
                        break;
                    case 1:

                        if (this.state == 0) {
                            if ((!this.attacking && !this.drawEffect) && !this.autoPlay) {
                                this.drawEffect = true;
                            }
                            if (!this.attacking && !this.autoPlay) {
                                this.phase = 0;

                                this.attacking = true;

                                GameData.addScore(GameData.score + 100);

                                this.savedState = 13;
                                // The target is fixed at the player's x when the skill starts, so
                                // later movement does not shift it.
                                this.targetX = this.playerX;
                            }
                        }
                        break;
                    case 2:

                        if (this.state == 0) {
                            if ((!this.attacking && !this.drawEffect) && !this.autoPlay) {
                                this.drawEffect = true;
                            }
                            if (!this.attacking && !this.autoPlay) {
                                this.phase = 0;

                                // Unlike ids 0, 1 and 3, this branch leaves attacking untouched
                                // and grants no score; it only picks sequence 10 and wakes enemies
                                // near the view.
                                this.savedState = 10;


                                if (this.monsterPos != null) {
                                    for (int j = 0; j < this.monsterPos.length; j++) {
                                        // All bounds are exclusive. For example, with cameraX 100
                                        // and cameraY 0, a monster at (150, 300) gives an x offset
                                        // of 50, inside -20 to 260, and a y offset of 320 (300
                                        // plus 20), inside -20 to 340, so it is flagged if
                                        // [j][4][1] is positive.
                                        if ((((this.monsterPos[j][0] - this.cameraX) > -20) && ((this.monsterPos[j][0] - this.cameraX) < 260)) && ((((this.monsterPos[j][1]
                                                + 20) - this.cameraY) > -20) && ((((this.monsterPos[j][1] + 20) - this.cameraY) < 340)
                                                && (this.monsterState[j][4][1] > 0)))) {
                                            this.monsterState[j][6][0] = 1;
                                        }
                                    }
                                }


                                // The remaining five groups share a wider window: the x offset
                                // must lie strictly between -40 and 280 and the y offset between
                                // -40 and 360, with no +20 adjustment and no state check. Each
                                // match only sets triggered to true.
                                if (this.effects != null) {
                                    for (int j = 0; j < this.effects.length; j++) {
                                        if (((this.effects[j] != null) && (((this.effects[j].x
                                                - this.cameraX) > -40) && ((this.effects[j].x - this.cameraX) < 280)))
                                                && (((this.effects[j].y - this.cameraY) > -40)
                                                && ((this.effects[j].y - this.cameraY) < 360))) {
                                            this.effects[j].triggered = true;
                                        }
                                    }
                                }


                                if (this.enemies != null) {
                                    for (int j = 0; j < this.enemies.length; j++) {
                                        if (((this.enemies[j] != null) && (((this.enemies[j].posX
                                                - this.cameraX) > -40) && ((this.enemies[j].posX - this.cameraX) < 280)))
                                                && (((this.enemies[j].posY - this.cameraY) > -40)
                                                && ((this.enemies[j].posY - this.cameraY) < 360))) {
                                            this.enemies[j].triggered = true;
                                        }
                                    }
                                }


                                if (this.dujiaoMonsters != null) {
                                    for (int j = 0; j < this.dujiaoMonsters.length; j++) {
                                        if (((this.dujiaoMonsters[j] != null) && (((this.dujiaoMonsters[j].posX
                                                - this.cameraX) > -40) && ((this.dujiaoMonsters[j].posX - this.cameraX) < 280)))
                                                && (((this.dujiaoMonsters[j].posY - this.cameraY) > -40)
                                                && ((this.dujiaoMonsters[j].posY - this.cameraY) < 360))) {
                                            this.dujiaoMonsters[j].triggered = true;
                                        }
                                    }
                                }


                                if (this.particles != null) {
                                    for (int j = 0; j < this.particles.length; j++) {
                                        if (((this.particles[j] != null) && (((this.particles[j].posX
                                                - this.cameraX) > -40) && ((this.particles[j].posX - this.cameraX) < 280)))
                                                && (((this.particles[j].posY - this.cameraY) > -40)
                                                && ((this.particles[j].posY - this.cameraY) < 360))) {
                                            this.particles[j].triggered = true;
                                        }
                                    }
                                }


                                if (this.effects2 != null) {
                                    for (int j = 0; j < this.effects2.length; j++) {
                                        if (((this.effects2[j] != null) && (((this.effects2[j].posX
                                                - this.cameraX) > -40) && ((this.effects2[j].posX - this.cameraX) < 280)))
                                                && (((this.effects2[j].posY - this.cameraY) > -40)
                                                && ((this.effects2[j].posY - this.cameraY) < 360))) {
                                            this.effects2[j].triggered = true;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 3:

                        if (this.state == 0) {
                            if ((!this.attacking && !this.drawEffect) && !this.autoPlay) {
                                this.drawEffect = true;
                            }
                            if (!this.attacking && !this.autoPlay) {
                                this.phase = 0;

                                this.attacking = true;

                                GameData.addScore(GameData.score + 100);

                                this.savedState = 15;
                                this.targetX = this.playerX;
                            }
                        }
                        break;
                    case 4:

                        if (this.state == 0) {
                            // Skill 4 only ever turns autoPlay on; nothing in this method turns it
                            // off, and it starts no attack and grants no score.
                            if (!this.autoPlay && !this.attacking) {
                                if (!this.attacking && !this.drawEffect) {
                                    this.drawEffect = true;
                                }

                                this.autoPlay = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A shortage shows a fixed message; no mana is taken and no flags change.
                this.showMessage = true;

                this.message = "\u6280\u80fd\u503c\u4e0d\u8db3!";
            }
        }
    }

    /**
     * Maps standard Canvas key codes to skill slots: 35 (KEY_POUND) uses slot 2, 42 (KEY_STAR)
     * uses slot 0 and 48 (KEY_NUM0) uses slot 1. Every other key is ignored.
     */
    private void handleKey(int keyCode) {
        switch (keyCode) {
            case 35:
                useSkill(2);

                return;
            case 42:
                useSkill(0);


                return;
            case 48:
                useSkill(1);

                return;
            default:
                return;
        }
    }

    // Sums the counts of all item entries with the given id.
    private static int countItem(int i) {
        // Each entry is read as an [id, count] row. Every row with a matching id is added, so
        // duplicate rows stack; an id with no row gives 0.
        int num = 0;
        for (int j = 0; j < PlayerData.itemEntries.length; j++) {
            if (PlayerData.itemEntries[j][0] == i) {
                num += PlayerData.itemEntries[j][1];
            }
        }
        return num;
    }
}
