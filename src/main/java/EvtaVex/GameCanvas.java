/*
 * A Canvas-based game screen. The constructor seeds default timers, tables and UI offsets, calls
 * GameData.init() and creates the random source. Key codes then flow through handleKey into
 * useSkill. useSkill reads the skill id stored in a GameData slot, checks and charges mana held
 * in GameData, and then, depending on the id, starts an attack sequence, wakes every enemy near
 * the camera, or switches on autoPlay. The flags attacking, skillCasting and autoPlay are shared
 * state: they decide both whether mana is taken and whether a skill may start, so a skill only
 * begins while the player is idle and state is 0. sumAmountByKind is a standalone helper that totals
 * inventory counts from GameData.
 */
package EvtaVex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InventoryHud;
import unnamed.LoadingScreen;
import unnamed.Sprite;
import unnamed.TextWrapper;

/**
 * Play state is kept in fields so that the input, skill and helper methods below read and write
 * the same flags, camera position and enemy arrays without passing them as parameters.
 */
public final class GameCanvas extends Canvas {
    private MyMIDlet midlet;
    /**
     * Its progress counter, stepped by 2 per frame, selects which load step paint runs next.
     */
    private LoadingScreen loadingScreen;
    /**
     * Stays 0 while the loading screen is up; the first gameplay key press after
     * loadingScreen.progress reaches 100 sets it to 1, and only phase 1 handles movement and
     * attack keys.
     */
    private int gamePhase;
    /**
     * Every draw call in drawPauseMenu targets this, so it must be assigned before the first frame.
     */
    private Graphics graphics;
    /**
     * Every roll in the combat code uses (nextInt() >>> 1), which makes the value non-negative
     * before the modulo. For example, (r >>> 1) % 100 always lies in 0..99, so comparing it with a
     * rate of 15 succeeds for 15 of the 100 outcomes.
     */
    Random random;
    /**
     * Counts the updateMonsters frames in a row in which the player is attacking or in autoPlay.
     * It drops back to 0 on any other frame, except that once questCompleted is set it keeps its
     * value.
     */
    private int activeCount;
    /**
     * Only its size is used here: rows times 32 limits vertical scrolling and columns times 32
     * limits horizontal scrolling.
     * Layer 1 of the stage, read from the file ending in _1.map.
     */
    public byte[][] mapData;
    private byte[][] tileData;
    private byte[][] tileData2;
    /**
     * Codes read by getTile: 1 blocks sideways movement and stops a fall, 5 also stops a fall, 2
     * and 4 start climbing, and 0 under the feet turns walking into falling.
     * Layer 5 of the stage, read from the file ending in _5.map.
     */
    private byte[][] collisionGrid;
    /**
     * Codes read into triggerCode: 20, 21 and 22 trigger stage changes and the exit in updateGame.
     * Spawn layer from the file ending in _6.map; initLevel reads its cell codes to place chests
     * and actors, and its row count sets bgY.
     */
    private byte[][] spawnLayer;
    /**
     * Every skill that starts resets this to 0, so the sequence chosen through savedState begins
     * from its first step.
     * Set only from the idle value 0: to 4 and 3 by the horizontal keys, to 2 by the -2/56 keys
     * and to 1 by the -1/50 keys; those last two keys are ignored while it is already 1 or 2, so a
     * jump or drop cannot be restarted midway.
     */
    // current movement: 0 idle, 1 jumping up, 2 falling, 3 moving left, 4 moving right
    private int action;
    /**
     * Action requested by the held key; it is copied into action only while idle.
     */
    private int keyAction;
    /**
     * Together with cameraY, this is the view origin in world coordinates; useSkill subtracts it
     * from enemy positions to decide whether an enemy lies inside the trigger window.
     * World position is camera plus the player's screen offset on both axes.
     * 镜头坐标
     * Camera offset subtracted from enemy world positions to get screen positions.
     * Subtracted from a monster's world coordinates to get its screen position. Every hit test
     * then compares those screen values with playerX, playerY and targetX.
     * Set by initLevel from GameData.cameraStartsA or cameraStartsB, depending on state.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Zeroed when a jump or drop starts, and set to -6 or +6 by updateMoveDirection according to
     * facing.
     * Horizontal pixels to move this tick, with sign giving direction; the step loop spends its
     * absolute value one pixel at a time.
     */
    private int speedX;
    // scroll offsets of the background layers
    // 用于背景动态绘制
    private int bgOffset1;
    private int bgOffset2;
    private int bgOffset3;
    /**
     * Spawn-layer height in pixels minus 320; a 40-row layer gives 40*32-320 = 960.
     */
    private int bgY;
    /**
     * Set when skills 0, 1 or 3 start; while true, useSkill neither takes mana nor starts skills 0
     * to 4.
     */
    public boolean attacking;
    /**
     * Skills 1 and 3 copy this into targetX at the moment they start, fixing the target at the
     * player's position of that frame.
     * Player position in screen space; it is compared directly with enemy.x - cameraX and enemy.y -
     * cameraY.
     * The player position is in screen space, not world space: monster tests compare monsterPos
     * minus the camera against these values, and showHitEffect adds cameraX back to get a world x.
     */
    public int playerX;
    public int playerY;
    /**
     * Screen x where a state 13 or 15 strike lands. A monster whose screen x is in [targetX - 10,
     * targetX + 10) is hit, and the value returns to 0 after the hit.
     */
    public int targetX;
    private int dashFrames;
    /**
     * Collision codes at the feet, 44 px above the feet, and 8 px to either side 12 px above the
     * feet.
     */
    private int tileBelow;
    private int tileAbove;
    private int tileLeft;
    private int tileRight;
    /**
     * Counts follow-up presses in an attack combo, from 0 up to 3; any non-attack key resets it to
     * 0.
     */
    private int comboStep;
    /**
     * Zero means no combo window is open; a non-zero value is compared with
     * System.currentTimeMillis() to see whether a press came within 500 ms.
     */
    private long lastAttackTime;
    private boolean inputReleased;
    public static boolean defeated;
    /**
     * Static flag that starts the drawQuestCompleted sequence; drawQuestCompleted clears it once the sequence
     * has run 100 frames.
     * Set to true once an actor's comboCount reaches 10 during an enemy death; nothing here clears
     * it.
     * Static, so it is not tied to one canvas instance; updateEnemies sets it true when
     * state.questKillCount reaches 10.
     * Static, so one flag is shared by every instance. It is set when questKillCount reaches 10, and
     * while it is set activeCount is no longer cleared.
     */
    public static boolean questCompleted;
    /**
     * 基本帧下标
     */
    public int frameIndex;
    /**
     * Records which sequence a started skill selects: 11, 13, 10 and 15 for skill ids 0, 1, 2 and
     * 3 respectively.
     */
    private int savedState;
    /**
     * 1 pairs with sprite direction 0 and 0 pairs with sprite direction 2; a horizontal key only
     * re-aims the sprites when this value must change.
     * 1 means right with sprite transform 0, and 0 means left with transform 2.
     * facing is 1 when moving toward larger x and 0 toward smaller x, as the projectile steps
     * below show.
     * Starts at 1. The melee test pairs facing 0 with a monster on the player's left and facing 1
     * with one on the right, so a swing only lands on the side the player faces.
     */
    public int facing;
    /**
     * Animation index pushed into playerSprite by updateState: 0 idle, 2 to 4 jump phases, 5
     * landing, 6 walking, 7 dying, 8 dead, 9 climbing.
     * Values above 10 count as attacking for melee hits, and 11, 13 and 15 each select a different
     * hit rule in updateMonsters. Monster actions write 0, 1 or 7 here before calling updateState.
     */
    public int state;
    /**
     * Number of playerSprite slots re-aimed one by one whenever facing flips.
     * Number of sprite animations that are mirrored when the player turns.
     */
    private int animationCount;
    /**
     * timer starts at 130 and counts down one per frame while autoPlay shows its banner, then is
     * restored to 130.
     */
    private int timer;
    private boolean comboActive;
    private boolean rising;
    private boolean airborne;
    private boolean jumpStarted;
    public boolean blocked;
    /**
     * Switched on by skill id 4; while set, no mana is taken and skills 0 to 3 do not start.
     */
    public boolean autoPlay;
    /**
     * Raised when any skill starts from idle; it joins attacking and autoPlay in blocking the mana
     * deduction.
     */
    public boolean skillCasting;
    public boolean levelUpEffect;
    private boolean landingDust;
    private boolean normalHitActive;
    private boolean skillHitActive;
    private int effectFrame;
    private int targetIndex;
    private int hitX;
    private int hitY;
    /**
     * Together with GameData.volume > 0, decides whether initLevel restarts the music.
     */
    private boolean subMapChangePending;
    /**
     * While true, a fall passes through codes 1 and 5; it is cleared at screen y 288 and on key
     * release.
     */
    private boolean dropThrough;
    public static boolean exitRequested;
    /**
     * Picks the start table in initLevel: 0 uses the A tables, 1 uses the B tables, and any other
     * value leaves the previous player and camera positions.
     */
    private int stageDirection;
    /**
     * Action resumed when the landing animation ends; 0 returns to idle.
     */
    private int nextAction;
    /**
     * Set when a monster is killed. It keeps the death sprite playing at monsterPos[killEffectIndex]
     * after the loop until effectTick reaches the sprite's frame count.
     */
    private boolean killEffectActive;
    private int killEffectIndex;
    /**
     * Frame counter shared by the kill effect and the timed effect drawn while
     * monsterState[i][6][0] is set; both reset it to 0 when they start or finish.
     */
    private int effectTick;
    /**
     * Kills counted toward the last-map quest. It only grows while below 10, and reaching exactly
     * 10 sets questCompleted and sets GameData.questStatus to 2.
     */
    public int questKillCount;
    private int repeatCounter;
    private int bounce;
    /**
     * Countdown for the effect shown on monsters whose monsterState[i][6][0] is set. Each flagged
     * monster on screen takes one tick per frame, so with two of them visible the 208 ticks run
     * out in 104 frames. Then every flag is cleared and the count restarts at 208.
     */
    private int sheepTimer;
    public int castFrame;
    private int slideIndex;
    /**
     * A value of 1 makes the next attack press set it to 2 and consume the press instead of
     * attacking.
     */
    private int confirmState;
    public boolean dodgeShown;
    private boolean messageShown;
    public boolean canPause;
    public boolean paused;
    public boolean effectPlaying;
    public boolean lowHpWarning;
    private boolean menuOpen;
    private boolean menuClosing;
    private boolean levelUpTextHidden;
    /**
     * While true, every key goes to the reset-confirmation handling at the top of keyPressed and
     * nothing else runs.
     */
    private boolean confirmDialogOpen;
    /**
     * Nine odd values from 1 to 17, filled by the constructor.
     * Pixels risen per tick, read from the last entry downward, so a jump rises 17, 15, ... 3 for
     * 80 px in total. Entry 0 is never read because the action switches to falling once jumpIndex
     * reaches 0.
     * Nine odd values from 1 to 17.
     */
    private int[] jumpTable;
    private int jumpIndex;
    /**
     * Positive moves down; falling adds 2 per tick up to 10, giving 2, 4, 6, 8, 10.
     */
    private int speedY;
    private int triggerCode;
    /**
     * Current horizontal slide of each of the four victory banner images; slot i stops growing
     * once it reaches i * 80.
     */
    private int[] questBannerOffsets;
    int dodgeX;
    int popupY;
    private int popupOffset;
    /**
     * Two rows of different lengths, four and seven entries, so code indexing it must check each
     * row's own length.
     */
    private int[][] spawnTable;
    public boolean critical;
    /**
     * Amount shown for the latest hit. It is GameUtil.baseDamage for a player hit, even on a doubled
     * critical; the monster's remaining hp for a critMode 1 critical; and monsterStrikeDamage when a monster
     * strikes the player.
     */
    public int lastDamage;
    private int offsetCount;
    /**
     * Extra vertical shift added to every sprite Y drawn here, passed on to mushroomMonsters and ghosts
     * too.
     * Extra vertical shift added to the body and hit sprite positions, but not to the health bar,
     * death, arm or projectile sprites.
     * Added to every monster's drawn y, on top of the camera shift, and also handed to
     * boss52.draw.
     * Vertical shake offset, set to 2 or -2 while screenShake is true and back to 0 afterwards.
     */
    private int offsetY;
    boolean screenShake;
    boolean critBurst;
    private Image[] tileImages;
    // 小数字像素图 0-9
    private Image[] digitImages;
    /**
     * Digit images for drawLargeNumber, indexed 0-9 like digitImages and drawn 32 px apart.
     */
    private Image[] bigDigitImages;
    private Image background;
    private Image hpBarFrame;
    private Image hudTopImage;
    private Image exitImage;
    private Image exitImage2;
    private Image entryImage;
    private Image chestImage;
    private Image dodgeImage;
    private Image levelUpTextImage;
    private Image quickBarImage;
    private Image itemGotImage;
    private Image targetsLeftImage;
    public Sprite playerSprite;
    private Sprite axeSprite;
    private Sprite deathSprite;
    private Sprite ramSprite;
    private Sprite shockwaveSprite;
    private Sprite sheepSprite;
    public Sprite stormSprite;
    private Sprite skillCastSprite;
    private Sprite leftDustSprite;
    private Sprite rightDustSprite;
    private Sprite normalHitEffectSprite;
    private Sprite skillHitEffectSprite;
    private Sprite critSprite;
    private Sprite levelUpAnimation;
    private Sprite glowSprite;
    private Sprite hudSprite;
    private Sprite qigongSprite;
    private Sprite mushroomSprite;
    private Sprite dujiaoshouSprite;
    private Sprite impSprite;
    private Sprite youlingSprite;
    private Sprite guangqiuSprite;
    private Sprite feilongSprite;
    private Sprite emoSprite;
    /**
     * One sprite per code-46 spawn; the first is loaded from file and the rest are built from it
     * with the Sprite copy constructor.
     */
    private Sprite[] werewolfSprites;
    private MoguEnemy mushroomKing;
    private ShuangtouEnemy twoHeadedDog;
    private StaticActor boss52;
    private BossActor1 boss53;
    private BossActor3 boss54;
    private StateEnemy boss55;
    /**
     * This and the other enemy arrays below may be null as a whole or hold null slots; skill 2
     * checks both before reading positions.
     */
    private EnemyActor[] mushroomMonsters;
    /**
     * A slot is set to null once its monster's deathRise reaches 320, and null slots are skipped,
     * so the array length never changes.
     */
    private BossActor[] dujiaoMonsters;
    private Monster[] demons;
    private SmallMonsterActor[] imps;
    private Particle[] ghosts;
    private Image[] dialogBoxImages;
    private Image[] photos;
    private Image[] taskImages;
    /**
     * Number of sprite actions visited when a monster turns: indexes 0 to 6 are each selected and
     * given the new transform, and then the current action is selected again.
     */
    private int actionCount;
    /**
     * Per-monster world coordinates, with [j][0] as x and [j][1] as y; skill 2 tests these against
     * the camera, adding 20 to y first.
     * One row per monster: [0] is world x and [1] is world y. The x changes by one pixel per
     * walking frame and by 50 when a monster leaps past the player.
     * Pixel position {x, y} of each code-46 spawn, in the same order as werewolfSprites.
     */
    private int[][] monsterPos;
    /**
     * Parallel to monsterPos by index j: skill 2 only flags a monster whose [j][4][1] is positive,
     * and flags it by writing 1 into [j][6][0].
     * Seven two-slot counters per monster, used as follows. [0] holds the remaining walk budget to
     * the left and to the right; [1][0] is hp; [2][0] is walk direction and [2][1] the current
     * action. [3][0] is the direction the sprite is turned to and [3][1] the frame count within
     * the action; [4][0] is a timer and [4][1] its limit. [5][1] is an extra y offset, [6][0] the
     * effect flag and [6][1] a stun countdown.
     * Seven {a, b} pairs per code-46 spawn, set to fixed starting values by initLevel.
     */
    private int[][][] monsterState;
    /**
     * Hp taken from GameUtil.hp each time a monster's strike is not dodged. The same value is
     * reported in lastDamage.
     * Starts at 10; initLevel sets it to 30 in chapter 1 or 100 in chapter 2, and in other
     * chapters it keeps whatever value it last held.
     */
    private int monsterStrikeDamage;
    /**
     * Divisor for the hp bar and the maximum figure printed above each living monster, so it must
     * be non-zero before updateMonsters draws one.
     */
    private int maxHp;
    /**
     * Exp for a kill is werewolfExp * GameUtil.expMultiplier. With a werewolfExp of 15 and the default 2,
     * a kill gives 30, and the kill message shows that figure.
     * Starts at 2; chapter 1 sets 2 and chapter 2 sets 8, and other chapters leave it unchanged.
     */
    private int werewolfExp;
    /**
     * [0] is the world x where a damage number appears, and [1] is set to 50 on every hit.
     */
    public int[] damagePopup;
    /**
     * Pixel position {x, y} of each code-31 cell, in row-major map order.
     */
    private int[][] chestSpawnPoints;
    /**
     * One pair per chest; initLevel sets only element 0, to 30.
     */
    private int[][] chestStates;
    private Image[] frameTiles;
    private Image[] kjwIcons;
    private Image[] equipSlotLabels;
    private Image[] skillLabels;
    private Image[] statLabels;
    /**
     * Panel offset; -80 is its fully hidden rest position, reached 20 pixels per frame while
     * closing.
     * Shared offset of the border frame pieces. It starts at -80 and rises by 20 per frame, so the
     * frame reaches its resting value 0 after four frames.
     */
    private int panelY;
    private Sprite cursorTopLeft;
    private Sprite cursorTopRight;
    private Sprite cursorBottomLeft;
    private Sprite cursorBottomRight;
    /**
     * flashSprites, cooldowns and spriteActive are parallel arrays indexed by visible card
     * position on the menuIndex 2 page, so they must have the same length.
     */
    private Sprite[] flashSprites;
    private boolean[] spriteActive;
    private int[] cooldowns;
    private boolean subMenuOpen;
    private boolean equipMode;
    private boolean detailOpen;
    /**
     * Top-level pause-menu entry, 0 to 6, wrapping at both ends; it also selects which sub-screen
     * the cursor fields below belong to.
     * Selects the help string in helpMenuItems and the highlighted main-menu row; values 1, 2 and
     * 3 also choose which detail page is drawn.
     */
    private int menuIndex;
    /**
     * Slide offset of the first detail panel: -180 hidden, 0 shown, changed by 36 per frame, so
     * five frames either way.
     */
    private int panelOffsetA;
    /**
     * panelOffsetB and panelOffsetC share panelOffsetA's range and step; panelOffsetC is doubled when
     * drawn.
     */
    private int panelOffsetB;
    private int panelOffsetC;
    /**
     * cursorIndex, scrollOffset and targetSlot are reused by every sub-screen, so their meaning
     * depends on menuIndex and they must be reset when a sub-screen is left.
     */
    private int cursorIndex;
    private int scrollOffset;
    private int targetSlot;
    private int selectedSkill;
    private Image quickItemBarImage;
    private Image skillKeyBarImage;
    private Image itemCardImage;
    private Image[] itemNameImages;
    private Image[] previewImages;
    private Image[] questNameImages;
    private Image[] placeNameImages;
    private Image jgMenuImage;
    private Image[] effectImages;
    private Image levelImage;
    private int arrowBounce;
    private int arrowBounceDir;
    /**
     * X positions of the four item cards on the menuIndex 2 page; -96 parks a card off the left
     * edge. When open they rest at 174, 120, 66 and 12, so rowOffsets[3] is the leftmost card and
     * the base for cursor and flash positions.
     */
    private int[] rowOffsets;
    /**
     * Compact copy of the non-empty GameData.inventory slots as {id, inventory[1], inventory[2], slot index},
     * with at least 4 rows so that empty rows stay all zero.
     */
    private int[][] ownedItems;
    /**
     * Rows are built by buildFilteredItems; the shown code reads column 0 as the item kind, with
     * 43 marking the unequip entry, and column 3 as the row's index into GameData.inventory.
     * Equipment list for one category: row 0 is fixed with id 43, and each later row copies a
     * matching ownedItems row.
     * Candidate equipment rows; column 0 holds an item id, where 0 is empty and 43 gets the fixed
     * unequip hint instead of an itemDescriptions lookup.
     */
    private int[][] equipRows;
    /**
     * Menu slide offset; -240 is one full screen width to the left, reached in steps of 48 while
     * the panel closes.
     * Vertical offset of the main menu panel: -240 is fully hidden and 0 fully shown, 48 per
     * frame, five frames. The exact value -240 also means "skip drawing" and "release images", so
     * the step must keep landing on it.
     */
    private int menuSlide;
    /**
     * Reset to 110 after every menu navigation press.
     * X position of the scrolling hint text; it moves 2 px left per frame.
     */
    private int hintX;
    /**
     * Raised with message when a skill is chosen without enough mana; nothing shown here clears it
     * again.
     * Set together with message on every kill. The message is built from the same exp amount that
     * is passed to GameUtil.calcExp.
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
        this.animationCount = 19;
        this.timer = 130;
        this.sheepTimer = 208;
        this.jumpTable = new int[] { 1, 3, 5, 7, 9, 11, 13, 15, 17 };
        this.questBannerOffsets = new int[4];
        this.spawnTable = new int[][] { { 1, 2, 3, 4 }, { 9, 10, 17, 18, 19, 20, 22 } };
        this.actionCount = 7;
        this.monsterStrikeDamage = 10;
        this.werewolfExp = 2;
        this.damagePopup = new int[2];
        this.panelY = -80;
        this.panelOffsetA = -180;
        this.panelOffsetB = -180;
        this.panelOffsetC = -180;
        this.arrowBounce = 0;
        // Four rows, each starting at -96.
        this.rowOffsets = new int[] { -96, -96, -96, -96 };
        this.menuSlide = -240;
        this.hintX = 110;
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
    private void useSkill(int slot) {
        // slot indexes GameData.equippedSlots. A negative value there means the
        // slot is empty, and the method then does nothing, not even showing the message.
        if (GameData.equippedSlots[slot] > -1) {
            // The cost check runs whatever the flags are, but mana is only taken when attacking,
            // skillCasting and autoPlay are all clear. For example, with mana 30 and cost 10, an
            // idle cast leaves 20, while a cast made during an attack leaves 30.
            // Nor is it taken outside state 0, where no skill starts.
            if (Player2.mana >= GameData.skillCosts[GameData.equippedSlots[slot]]) {
                if (this.state == 0 && !this.attacking && !this.skillCasting && !this.autoPlay) {
                    Player2.mana -= GameData.skillCosts[GameData.equippedSlots[slot]];
                }
                // The switch is on the skill id stored in the slot, not on the slot itself, so the
                // same id behaves the same from any slot.
                switch (GameData.equippedSlots[slot]) {
                    case 0:

                        // Skill starts are limited to state 0. The nested checks mean skillCasting
                        // is raised only from full idle, while the attack itself starts whenever
                        // attacking and autoPlay are both clear.
                        if (this.state == 0) {
                            if ((!this.attacking && !this.skillCasting) && !this.autoPlay) {
                                this.skillCasting = true;
                            }
                            if (!this.attacking && !this.autoPlay) {
                                this.action = 0;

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
                            if ((!this.attacking && !this.skillCasting) && !this.autoPlay) {
                                this.skillCasting = true;
                            }
                            if (!this.attacking && !this.autoPlay) {
                                this.action = 0;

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
                            if ((!this.attacking && !this.skillCasting) && !this.autoPlay) {
                                this.skillCasting = true;
                            }
                            if (!this.attacking && !this.autoPlay) {
                                this.action = 0;

                                // Unlike ids 0, 1 and 3, this branch leaves attacking untouched
                                // and grants no score; it only picks sequence 10 and wakes werewolves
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
                                // match only sets polymorphed to true.
                                if (this.mushroomMonsters != null) {
                                    for (int j = 0; j < this.mushroomMonsters.length; j++) {
                                        if (((this.mushroomMonsters[j] != null) && (((this.mushroomMonsters[j].x
                                                - this.cameraX) > -40) && ((this.mushroomMonsters[j].x - this.cameraX) < 280)))
                                                && (((this.mushroomMonsters[j].y - this.cameraY) > -40)
                                                && ((this.mushroomMonsters[j].y - this.cameraY) < 360))) {
                                            this.mushroomMonsters[j].polymorphed = true;
                                        }
                                    }
                                }


                                if (this.imps != null) {
                                    for (int j = 0; j < this.imps.length; j++) {
                                        if (((this.imps[j] != null) && (((this.imps[j].x
                                                - this.cameraX) > -40) && ((this.imps[j].x - this.cameraX) < 280)))
                                                && (((this.imps[j].y - this.cameraY) > -40)
                                                && ((this.imps[j].y - this.cameraY) < 360))) {
                                            this.imps[j].polymorphed = true;
                                        }
                                    }
                                }


                                if (this.dujiaoMonsters != null) {
                                    for (int j = 0; j < this.dujiaoMonsters.length; j++) {
                                        if (((this.dujiaoMonsters[j] != null) && (((this.dujiaoMonsters[j].x
                                                - this.cameraX) > -40) && ((this.dujiaoMonsters[j].x - this.cameraX) < 280)))
                                                && (((this.dujiaoMonsters[j].y - this.cameraY) > -40)
                                                && ((this.dujiaoMonsters[j].y - this.cameraY) < 360))) {
                                            this.dujiaoMonsters[j].polymorphed = true;
                                        }
                                    }
                                }


                                if (this.ghosts != null) {
                                    for (int j = 0; j < this.ghosts.length; j++) {
                                        if (((this.ghosts[j] != null) && (((this.ghosts[j].posX
                                                - this.cameraX) > -40) && ((this.ghosts[j].posX - this.cameraX) < 280)))
                                                && (((this.ghosts[j].posY - this.cameraY) > -40)
                                                && ((this.ghosts[j].posY - this.cameraY) < 360))) {
                                            this.ghosts[j].polymorphed = true;
                                        }
                                    }
                                }


                                if (this.demons != null) {
                                    for (int j = 0; j < this.demons.length; j++) {
                                        if (((this.demons[j] != null) && (((this.demons[j].posX
                                                - this.cameraX) > -40) && ((this.demons[j].posX - this.cameraX) < 280)))
                                                && (((this.demons[j].posY - this.cameraY) > -40)
                                                && ((this.demons[j].posY - this.cameraY) < 360))) {
                                            this.demons[j].polymorphed = true;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 3:

                        if (this.state == 0) {
                            if ((!this.attacking && !this.skillCasting) && !this.autoPlay) {
                                this.skillCasting = true;
                            }
                            if (!this.attacking && !this.autoPlay) {
                                this.action = 0;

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
                                if (!this.attacking && !this.skillCasting) {
                                    this.skillCasting = true;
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
     * Maps standard Canvas key codes to skill slots: KEY_POUND uses slot 2, KEY_STAR
     * uses slot 0 and KEY_NUM0 uses slot 1. Every other key is ignored.
     */
    private void handleKey(int keyCode) {
        switch (keyCode) {
            case KEY_POUND:
                useSkill(2);

                return;
            case KEY_STAR:
                useSkill(0);


                return;
            case KEY_NUM0:
                useSkill(1);

                return;
            default:
                return;
        }
    }

    // Sums the counts of all item entries with the given id.
    private static int sumAmountByKind(int itemId) {
        // Each entry is read as an [id, count] row. Every row with a matching id is added, so
        // duplicate rows stack; an id with no row gives 0.
        int total = 0;
        for (int j = 0; j < GameData.inventory.length; j++) {
            if (GameData.inventory[j][0] == itemId) {
                total += GameData.inventory[j][1];
            }
        }
        return total;
    }

    /*
     * Handles key input for the game screen as a layered state machine: a reset-confirmation dialog
     * first, then the pause menu with its party, item and equipment sub-screens, and last in-field
     * play with movement, jumping, dropping, attack combos and quick-slot items. Most of the state it
     * edits is shared through static fields of GameData, Player2, InventoryHud and GameState2,
     * so a key press here changes what those classes see on their next use. The instance fields hold
     * cursor positions, combo timing and movement flags for the rest of the canvas to read.
     * updateMoveDirection turns the facing value into a horizontal speed.
     */
    /**
     * Keys are handled in strict priority order: the confirmation dialog, a blocking player state,
     * the final HUD message, the pause menu, and only then gameplay; each layer returns so a press
     * is never handled twice.
     */
    public final void keyPressed(int key) {
        if (confirmDialogOpen) {
            // Confirming wipes GameData and Player2 back to new-game values and switches to
            // scene 3; the menu flags are cleared too, so nothing of the old session shows on
            // return.
            if (key == -6) {
                // confirmed: reset all progress and start a new game
                midlet.music.stop();
                menuIndex = 0;
                GameData.stage = 0;
                GameData.stagePhase = 0;
                menuOpen = false;
                menuIndex = 0;
                GameData.storyIndex = 0;
                GameData.storyFinished = false;
                GameData.money = 50;
                GameData.killCount = 0;
                GameData.taskProgress = 0;
                InventoryHud.messageVisible = false;
                GameData.taskAccepted = false;
                GameData.taskTarget = 0;
                GameData.bossDefeated = false;
                GameData.eventStep = 0;
                GameData.eventTimer = 0;
                GameData.npcIndex = 0;
                GameData.npcMet = false;
                GameData.shopIndex = 0;
                GameData.comboCount = 0;
                GameData.scoreCount = 0;
                GameData.comboCount = 0;
                GameData.skillPoints = 0;
                GameData.rewardCount = 0;
                GameData.bossQuestId = 1;
                GameData.mapX = 0;
                GameData.mapY = 0;
                GameData.savedX = 0;
                GameData.savedY = 0;
                GameData.firstPlay = true;
                GameData.bagCapacity = 6;
                // Bag and equipment stock are replaced with fresh arrays sized to the reset
                // capacities, 6 and 4 rows of 3 values, rather than cleared in place.
                GameData.inventory = new int[6][3];
                GameData.storageSize = 4;
                GameData.storage = new int[4][3];
                GameData.quickItems[0] = 0;
                GameData.quickItems[1] = 0;
                GameData.equippedSlots[0] = -1;
                GameData.equippedSlots[1] = -1;
                GameData.equippedSlots[2] = -1;
                GameData.equippedItems[0][0] = 0;
                GameData.equippedItems[1][0] = 0;
                GameData.equippedItems[2][0] = 0;
                GameData.equippedItems[3][0] = 0;
                GameUtil.hp = 100;
                Player2.maxHealth = 100;
                Player2.mana = 100;
                Player2.maxMana = 100;
                Player2.experience = 0;
                Player2.level = 1;
                Player2.strength = 1;
                Player2.agility = 1;
                Player2.bonusAttack = 0;
                Player2.bonusDefense = 0;
                Player2.bonusSpeed = 0;
                // Prepares the first dialog text for the new game, wrapped to a width of 220 using
                // "~" as the wrapper's separator argument.
                GameData.dialogLines = TextWrapper.wrapText(GameData.dialogTexts[0][0], GameData.font, 220, "~");
                GameState2.stateActive = 3;
                return;
            }
            // -7 only closes the dialog; any other key is swallowed so the dialog must be
            // answered.
            if (key == -7) {
                confirmDialogOpen = false;
            }
            return;
        }
        // While the player sprite reports state 18, every key press is ignored.
        if (playerSprite != null && playerSprite.getSequence() == 18) {
            return;
        }
        // The HUD message with index 43 is special: dismissing it with an attack key sets defeated,
        // which then blocks gameplay input below.
        if ((key == -5 || key == KEY_NUM5) && InventoryHud.messageVisible &&
                InventoryHud.messageIndex == 43) {
            defeated = true;
            InventoryHud.messageVisible = false;
            return;
        }
        if (menuOpen) {
            // An open HUD message inside the menu takes every key; only -5 or KEY_NUM5 closes it.
            if (InventoryHud.messageVisible) {
                if (key == -5 || key == KEY_NUM5) {
                    InventoryHud.messageVisible = false;
                }
                return;
            }
            switch (key) {
                // -7 backs out one level at a time: from equip selection to the detail list, from
                // the detail list to the top menu, and from the top menu it starts closing with
                // the angle reset to -180.
                case -7:
                    if (!detailOpen) {
                        menuClosing = true;
                        menuIndex = 0;
                        panelOffsetA = -180;
                        return;
                    }
                    if (!equipMode) {
                        cursorIndex = 0;
                        scrollOffset = 0;
                        targetSlot = 0;
                        detailOpen = false;
                        return;
                    }
                    equipMode = false;
                    break;
                case -6:
                case -5:
                case KEY_NUM5:
                    if (!subMenuOpen) {
                        // On the top level a confirm key acts on menuIndex: 0 closes the menu, 1
                        // to 3 open a sub-screen after collectItems refreshes the lists, 4 and 5
                        // change scene while remembering the current one, and 6 opens the reset
                        // confirmation.
                        switch (menuIndex) {
                            case 0:
                                menuClosing = true;
                                menuIndex = 0;
                                panelOffsetA = -180;
                                break;
                            case 1:
                            case 2:
                                collectItems();
                                subMenuOpen = true;
                                detailOpen = true;
                                break;
                            case 3:
                                collectItems();
                                subMenuOpen = true;
                                detailOpen = true;
                                break;
                            case 4:
                                GameState2.returnScene = GameState2.stateActive;
                                GameState2.stateActive = 4;
                                break;
                            case 5:
                                GameState2.returnScene = GameState2.stateActive;
                                GameState2.stateActive = 6;
                                break;
                            case 6:
                                confirmDialogOpen = true;
                                return;
                            default:
                                return;
                        }
                        break;
                    }
                    // The party screen needs two presses on row 1: the first enters slot
                    // selection, the second stores selectedSkill in GameData.equippedSlots[targetSlot] and shows
                    // HUD message 14; a member whose GameData.skillUnlocked entry is not 1 gets message 15
                    // instead.
                    if (menuIndex == 1) {
                        if (cursorIndex == 1) {
                            if (GameData.skillUnlocked[selectedSkill] == 1) {
                                if (!equipMode) {
                                    equipMode = true;
                                    return;
                                }
                                GameData.equippedSlots[targetSlot] = selectedSkill;
                                equipMode = false;
                                InventoryHud.messageVisible = true;
                                InventoryHud.messageIndex = 14;
                                return;
                            }
                            InventoryHud.messageVisible = true;
                            InventoryHud.messageIndex = 15;
                            return;
                        }
                        break;
                    }
                    if (menuIndex == 2) {
                        // The bag row under the cursor is cursorIndex + scrollOffset, e.g. cursor
                        // 2 with offset 3 picks items[5]; an empty row (kind 0) does nothing.
                        if (GameData.inventory[cursorIndex + scrollOffset][0] != 0) {
                            // Only items whose group index is 0 can go to a quick slot; a second
                            // press copies the kind into quickItems[targetSlot] and shows message
                            // 16, while any other group shows message 41.
                            if (InventoryHud.findGroupIndex(GameData.inventory[cursorIndex + scrollOffset][0]) == 0) {
                                if (!equipMode) {
                                    equipMode = true;
                                    return;
                                }
                                GameData.quickItems[targetSlot] = GameData.inventory[cursorIndex + scrollOffset][0];
                                equipMode = false;
                                InventoryHud.messageVisible = true;
                                InventoryHud.messageIndex = 16;
                                return;
                            }
                            InventoryHud.messageVisible = true;
                            InventoryHud.messageIndex = 41;
                            return;
                        }
                        break;
                    }
                    // cursorIndex is the equipment slot here; the first press builds the candidate
                    // list for that slot, and the second applies the chosen row at targetSlot +
                    // scrollOffset.
                    if (menuIndex == 3) {
                        if (!equipMode) {
                            targetSlot = 0;
                            scrollOffset = 0;
                            buildFilteredItems(cursorIndex);
                            equipMode = true;
                            return;
                        }
                        int selected = targetSlot + scrollOffset;
                        int[] previous = new int[3];
                        if (equipRows[selected][0] == 43) {
                            // unequip: move the current piece back into the bag
                            for (int i = 0; i < GameData.equippedItems[cursorIndex].length; i++) {
                                previous[i] = GameData.equippedItems[cursorIndex][i];
                                GameData.equippedItems[cursorIndex][i] = 0;
                            }
                            InventoryHud.addItem(previous[0], 1, previous[2]);
                        } else if (GameData.equippedItems[cursorIndex][0] == 0) {
                            for (int i = 0; i < GameData.equippedItems[cursorIndex].length; i++) {
                                GameData.equippedItems[cursorIndex][i] = equipRows[targetSlot + scrollOffset][i];
                            }
                            GameData.inventory[equipRows[targetSlot + scrollOffset][3]][0] = 0;
                        } else {
                            // swap: the old piece goes back into the bag
                            for (int i = 0; i < GameData.equippedItems[cursorIndex].length; i++) {
                                previous[i] = GameData.equippedItems[cursorIndex][i];
                                if (targetSlot + scrollOffset != 0) {
                                    GameData.equippedItems[cursorIndex][i] = equipRows[targetSlot + scrollOffset][i];
                                }
                            }
                            GameData.inventory[equipRows[targetSlot + scrollOffset][3]][0] = 0;
                            InventoryHud.addItem(previous[0], 1, previous[2]);
                        }
                        // Stats are recalculated, the bag compacted and both lists rebuilt before
                        // the cursor resets, since the emptied bag row and the list indexes are
                        // stale after the change.
                        Player2.recalcStats();
                        InventoryHud.compactInventory();
                        collectItems();
                        buildFilteredItems(cursorIndex);
                        equipMode = false;
                        targetSlot = 0;
                        scrollOffset = 0;
                        return;
                    }
                    break;
                // In the party screen these keys cycle the row 0 to 2, or the target slot 0 to 2
                // while choosing; in the bag they move through a four-row window.
                case -4:
                case KEY_NUM6:
                    if (subMenuOpen) {
                        if (menuIndex == 1) {
                            if (!equipMode) {
                                if (cursorIndex < 2) {
                                    cursorIndex++;
                                } else {
                                    cursorIndex = 0;
                                }
                            } else if (targetSlot < 2) {
                                targetSlot++;
                            } else {
                                targetSlot = 0;
                            }
                        } else if (menuIndex == 2) {
                            if (!equipMode) {
                                if (cursorIndex < 3) {
                                    cursorIndex++;
                                } else if (scrollOffset < GameData.inventory.length - 4) {
                                    scrollOffset++;
                                } else {
                                    scrollOffset = 0;
                                    cursorIndex = 0;
                                }
                            } else if (targetSlot < 1) {
                                targetSlot++;
                            } else {
                                targetSlot = 0;
                            }
                        }
                    }
                    hintX = 110;
                    return;
                case -3:
                case KEY_NUM4:
                    if (subMenuOpen) {
                        if (menuIndex == 1) {
                            if (!equipMode) {
                                if (cursorIndex > 0) {
                                    cursorIndex--;
                                } else {
                                    cursorIndex = 2;
                                }
                            } else if (targetSlot > 0) {
                                targetSlot--;
                            } else {
                                targetSlot = 2;
                            }
                        } else if (menuIndex == 2) {
                            if (!equipMode) {
                                if (cursorIndex > 0) {
                                    cursorIndex--;
                                } else if (scrollOffset > 0) {
                                    scrollOffset--;
                                } else {
                                    // Wrapping upward from the first row jumps to the last full
                                    // window, showing the last four rows with the cursor on the
                                    // bottom one.
                                    scrollOffset = GameData.inventory.length - 4;
                                    cursorIndex = 3;
                                }
                            } else if (targetSlot > 0) {
                                targetSlot--;
                            } else {
                                targetSlot = 1;
                            }
                        }
                    }
                    hintX = 110;
                    return;
                case -2:
                case KEY_NUM8:
                    // On the top level this key moves to the next entry and wraps from 6 to 0.
                    if (!subMenuOpen) {
                        hintX = 110;
                        if (menuIndex < 6) {
                            menuIndex++;
                            break;
                        }
                        menuIndex = 0;
                        return;
                    }
                    if (menuIndex == 1) {
                        if (!equipMode && cursorIndex == 1) {
                            // Only party row 1 uses this key, to cycle selectedSkill through 0 to 4.
                            if (selectedSkill < 4) {
                                selectedSkill++;
                            } else {
                                selectedSkill = 0;
                            }
                        }
                    } else if (menuIndex == 3) {
                        if (!equipMode) {
                            if (cursorIndex < 3) {
                                cursorIndex++;
                            } else {
                                cursorIndex = 0;
                            }
                        } else if (targetSlot < 2 && targetSlot < equipRows.length - 1) {
                            targetSlot++;
                        } else if (equipRows.length > 2) {
                            if (scrollOffset < equipRows.length - 3) {
                                scrollOffset++;
                            } else {
                                targetSlot = 0;
                                scrollOffset = 0;
                            }
                        } else {
                            targetSlot = 0;
                            scrollOffset = 0;
                        }
                    }
                    hintX = 110;
                    return;
                case -1:
                case KEY_NUM2:
                    if (!subMenuOpen) {
                        hintX = 110;
                        if (menuIndex > 0) {
                            menuIndex--;
                            break;
                        }
                        menuIndex = 6;
                        return;
                    }
                    if (menuIndex == 1) {
                        if (!equipMode && cursorIndex == 1) {
                            if (selectedSkill > 0) {
                                selectedSkill--;
                            } else {
                                selectedSkill = 4;
                            }
                        }
                    } else if (menuIndex == 3) {
                        if (!equipMode) {
                            if (cursorIndex > 0) {
                                cursorIndex--;
                            } else {
                                cursorIndex = 3;
                            }
                        } else if (targetSlot > 0) {
                            targetSlot--;
                        } else if (scrollOffset > 0) {
                            scrollOffset--;
                        } else if (equipRows.length > 2) {
                            targetSlot = 2;
                            scrollOffset = equipRows.length - 3;
                        } else {
                            targetSlot = equipRows.length - 1;
                            scrollOffset = 0;
                        }
                    }
                    hintX = 110;
                    return;
                default:
                    break;
            }
            return;
        }
        // Gameplay keys need the player alive and not transforming, no effect running, state
        // not 7 or 8, and the game neither won nor exiting; any other case falls to keyReleased(0)
        // at the end.
        if (!levelUpEffect && !InventoryHud.effectActive && GameUtil.hp > 0 && state != 7
                && state != 8 && !defeated && !exitRequested) {
            // In player state 1 a press is turned into a release instead of being handled.
            if (playerSprite != null && playerSprite.getSequence() == 1) {
                keyReleased(0);
                return;
            }
            if (InventoryHud.messageVisible && (key == -5 || key == KEY_NUM5)) {
                InventoryHud.messageVisible = false;
                return;
            }
            if (InventoryHud.messageVisible) {
                return;
            }
            // The first key after loading reaches 100 starts play; if music volume is above 0 it
            // loads "att2" on stage 9 and "att1" otherwise, then plays and applies the volume.
            if (gamePhase == 0 && loadingScreen.progress == 100) {
                gamePhase = 1;
                if (GameData.volume > 0) {
                    midlet.music.stop();
                    if (GameData.stage != 9) {
                        midlet.music.load("att1");
                    } else {
                        midlet.music.load("att2");
                    }
                    midlet.music.play();
                    midlet.music.applyVolume();
                }
                // While effectActive stays true, the guard above sends every press to
                // keyReleased(0).
                InventoryHud.effectActive = true;
                loadingScreen = null;
                return;
            }
            if (gamePhase == 1) {
                // While either skill or effect drawing flag is set, keys only print both flags and
                // are otherwise ignored.
                if (attacking || skillCasting) {
                    System.out.println(new StringBuffer().append("attacking=").append(attacking).toString());
                    System.out.println(new StringBuffer().append("skillCasting=").append(skillCasting).toString());
                    return;
                }
                // Any key other than attack cancels the current combo and, when state is above
                // 10, returns the animation to 0; an attack press only clears inputReleased.
                if (key != -5 && key != KEY_NUM5) {
                    comboActive = false;
                    comboStep = 0;
                    lastAttackTime = 0L;
                    if (state > 10) {
                        state = 0;
                        updateState();
                    }
                } else {
                    inputReleased = false;
                }
                blocked = false;
                switch (key) {
                    case -7:
                        if (!GameData.tutorialActive) {
                            menuOpen = true;
                            return;
                        }
                        break;
                    case -5:
                    case KEY_NUM5:
                        if (GameData.tutorialActive) {
                            GameData.handleKey(-5);
                            return;
                        }
                        if (InventoryHud.messageVisible) {
                            InventoryHud.messageVisible = false;
                            return;
                        }
                        if (confirmState == 1) {
                            confirmState = 2;
                            return;
                        }
                        // After the third follow-up press the combo ends once frameIndex is 0, and
                        // the next press starts over.
                        if (comboStep >= 3 && frameIndex == 0) {
                            comboStep = 0;
                            lastAttackTime = 0L;
                            return;
                        }
                        // A combo press only counts inside the 500 ms window: e.g. an attack that
                        // set lastAttackTime and a press 300 ms later moves comboStep from 1 to 2,
                        // while one 600 ms later resets the combo to 0.
                        if (lastAttackTime != 0L) {
                            // a second press within 500 ms continues the combo
                            if (System.currentTimeMillis() - lastAttackTime < 500L) {
                                if (comboStep < 3) {
                                    comboStep++;
                                    lastAttackTime = 0L;
                                    frameIndex = 0;
                                    return;
                                }
                                comboStep = 0;
                                lastAttackTime = 0L;
                                frameIndex = 0;
                                return;
                            }
                            comboStep = 0;
                            lastAttackTime = 0L;
                            frameIndex = 0;
                            return;
                        }
                        // A fresh attack starts only when no attack is running and the animation
                        // is idle, with all combo bookkeeping cleared.
                        if (!comboActive && state == 0) {
                            comboActive = true;
                            lastAttackTime = 0L;
                            frameIndex = 0;
                            comboStep = 0;
                        }
                        break;
                    case -4:
                    case KEY_NUM6:
                        if (GameData.tutorialActive) {
                            GameData.handleKey(-4);
                            return;
                        }
                        // Movement starts only from action 0 and when state is not 9; if
                        // facing must change, every sprite layer plus the attack and charge
                        // sprites are re-aimed first and the press ends there.
                        if (!InventoryHud.messageVisible) {
                            keyAction = 4;
                            if (action == 0 && state != 9) {
                                action = 4;
                                nextAction = 4;
                                if (facing != 1) {
                                    for (int i = 0; i < animationCount; i++) {
                                        playerSprite.setSequence(i);
                                        playerSprite.setTransform(0);
                                    }
                                    ramSprite.setTransform(0);
                                    shockwaveSprite.setTransform(0);
                                    updateState();
                                    facing = 1;
                                    return;
                                }
                            }
                        }
                        break;
                    case -3:
                    case KEY_NUM4:
                        if (GameData.tutorialActive) {
                            GameData.handleKey(-3);
                            return;
                        }
                        if (!InventoryHud.messageVisible) {
                            keyAction = 3;
                            if (action == 0 && state != 9) {
                                action = 3;
                                nextAction = 3;
                                if (facing != 0) {
                                    for (int i = 0; i < animationCount; i++) {
                                        playerSprite.setSequence(i);
                                        playerSprite.setTransform(2);
                                    }
                                    ramSprite.setTransform(2);
                                    shockwaveSprite.setTransform(2);
                                    updateState();
                                    facing = 0;
                                    return;
                                }
                            }
                        }
                        break;
                    case -2:
                    case KEY_NUM8:
                        if (GameData.tutorialActive) {
                            GameData.handleKey(-2);
                            return;
                        }
                        // A drop needs the player not already jumping or dropping and not knocked
                        // back; it sets dropping only while heroY is above 288.
                        if (action != 1 && action != 2 && !InventoryHud.messageVisible && !autoPlay) {
                            speedX = 0;
                            action = 2;
                            if (playerY < 288) {
                                dropThrough = true;
                                return;
                            }
                        }
                        break;
                    case -1:
                    case KEY_NUM2:
                        if (GameData.tutorialActive) {
                            GameData.handleKey(-1);
                            return;
                        }
                        // A jump starts from rest with no horizontal speed and rising
                        // cleared, so it begins on its rising part.
                        if (!InventoryHud.messageVisible && action != 1 && action != 2 && !autoPlay) {
                            action = 1;
                            speedX = 0;
                            rising = false;
                            return;
                        }
                        break;
                    // KEY_POUND, KEY_STAR and KEY_NUM0 are passed on to handleKey unchanged.
                    case KEY_POUND:
                        handleKey(KEY_POUND);
                        return;
                    case KEY_STAR:
                        handleKey(KEY_STAR);
                        return;
                    case KEY_NUM0:
                        handleKey(KEY_NUM0);
                        return;
                    case KEY_NUM1:
                        // Uses the kind in quick slot 0; kind 19 also starts the transformation
                        // once, and when no units of that kind remain the slot is cleared, along
                        // with slot 1 if it holds the same kind.
                        if (GameData.quickItems[0] != 0) {
                            InventoryHud.applyItemEffect(GameData.quickItems[0]);
                            if (GameData.quickItems[0] == 19 && !levelUpTextHidden) {
                                levelUpEffect = true;
                                levelUpTextHidden = true;
                            }
                            if (sumAmountByKind(GameData.quickItems[0]) == 0) {
                                if (GameData.quickItems[0] == GameData.quickItems[1]) {
                                    GameData.quickItems[1] = 0;
                                }
                                GameData.quickItems[0] = 0;
                                return;
                            }
                        }
                        break;
                    case KEY_NUM3:
                        // Same as the slot 0 key but for quick slot 1, clearing slot 0 too when
                        // both hold the kind that ran out.
                        if (GameData.quickItems[1] != 0) {
                            InventoryHud.applyItemEffect(GameData.quickItems[1]);
                            if (GameData.quickItems[1] == 19 && !levelUpTextHidden) {
                                levelUpEffect = true;
                                levelUpTextHidden = true;
                            }
                            if (sumAmountByKind(GameData.quickItems[1]) == 0) {
                                if (GameData.quickItems[0] == GameData.quickItems[1]) {
                                    GameData.quickItems[0] = 0;
                                }
                                GameData.quickItems[1] = 0;
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // When the gameplay guard fails, the press is turned into a release so no movement stays
        // active.
        keyReleased(0);
    }


    /**
     * Only acts while moving: facing 0 gives speedX -6 and facing 1 gives +6; any other facing
     * value or a stopped player leaves speedX as it was.
     */
    private void updateMoveDirection() {
        if (jumpStarted) {
            if (facing == 0) {
                speedX = -6;
                return;
            }
            if (facing == 1) {
                speedX = 6;
            }
        }
    }

    /*
     * Runs the player's per-tick movement and animation on a 32-pixel tile map for a side-scrolling
     * game. updateGame takes the key-chosen action, sets pixel speeds, then spends them one pixel at a
     * time. Between pixels, updateTileFlags samples the collision and effect grids at the player's
     * world position (camera plus screen offset) to land, climb, fall off ledges or stop at walls.
     * Motion is split between the player's screen position and the camera, which also shifts three
     * parallax offsets. keyReleased clears input and stops walking, and updateState keeps the sprite
     * animation in step with state and handles death, revive items and item loss.
     */
	/**
	 * One game tick: pick speeds from the current action, then step pixel by pixel, returning
	 * early on landing, stage change or exit.
	 */
	private void updateGame() {
		int riseStep = 0;
		int pixelBudget = 0;
		int budgetY = 0;
		int scrolledPixels = 0;
		int seq = 0;
		if (!this.attacking) {
			GameUtil.setCritMode(GameUtil.critMode);
		}
		// With no hp left, movement stops; animation 7 plays to its last frame, then state 8
		// lets updateState choose revive, item loss or game over.
		if (GameUtil.hp <= 0) {
			if (this.state != 7 && this.state != 8) {
				this.state = 7;
				this.updateState();
			}
			if (this.state == 7) {
				if (this.frameIndex < this.playerSprite.getFrameCount() - 1) {
					++this.frameIndex;
					return;
				}
				this.state = 8;
				this.updateState();
				this.frameIndex = 0;
			}
			return;
		}
		// While idle, the landing animation is finished first, then nextAction resumes or the
		// state drops to 0.
		if (this.action == 0) {
			if (this.state == 5 && this.frameIndex < this.playerSprite.getFrameCount()) {
				++this.frameIndex;
			} else if (this.state == 5) {
				if (this.nextAction == 0) {
					this.state = 0;
					this.updateState();
					this.frameIndex = 0;
				} else {
					this.action = this.nextAction;
				}
			}
			this.speedY = 0;
			this.speedX = 0;
			// Keys are ignored while in the climbing state 9.
			if (this.keyAction > 0 && this.state != 9) {
				this.action = this.keyAction;
				if (this.action == 3) {
					this.nextAction = 3;
					// Mirrors every animation once on turning; the facing check stops this from
					// repeating on each tick.
					if (this.facing != 0) {
						seq = 0;
						while (seq < this.animationCount) {
							this.playerSprite.setSequence(seq);
							this.playerSprite.setTransform(2);
							++seq;
						}
						this.ramSprite.setTransform(2);
						this.shockwaveSprite.setTransform(2);
						this.updateState();
						this.facing = 0;
					}
				} else if (this.action == 4) {
					this.nextAction = 4;
					if (this.facing != 1) {
						seq = 0;
						while (seq < this.animationCount) {
							this.playerSprite.setSequence(seq);
							this.playerSprite.setTransform(0);
							++seq;
						}
						this.ramSprite.setTransform(0);
						this.shockwaveSprite.setTransform(0);
						this.updateState();
						this.facing = 1;
					}
				}
			}
		} else if (this.action == 1) {
			// Jumps unless a climbable tile (2 or 4) is overhead and the player is grounded, in
			// which case it climbs instead.
			if ((this.tileAbove != 2 && this.tileAbove != 4) || this.airborne) {
				if (!this.rising) {
					if (this.state != 2 && this.state != 3 && this.state != 4) {
						this.state = 2;
						this.updateState();
						this.jumpIndex = this.jumpTable.length - 1;
						this.jumpStarted = true;
					}
					// The take-off animation 2 plays through before any height is gained.
					if (this.state == 2 && this.frameIndex < this.playerSprite.getFrameCount()) {
						++this.frameIndex;
					} else {
						this.airborne = true;
						if (this.state != 3 && this.state != 4) {
							this.state = 3;
							this.updateState();
							this.frameIndex = 0;
						}
						if (this.jumpIndex > 0) {
							this.updateMoveDirection();
						}
						pixelBudget = 0;
						if (this.jumpIndex <= 0) {
							this.action = 2;
						} else {
							if (this.jumpIndex > 0) {
								pixelBudget = this.jumpTable[this.jumpIndex--];
							}
							riseStep = 0;
							while (riseStep < pixelBudget) {
								// Above screen y 128 the player sprite moves; at or above that
								// line the camera scrolls instead.
								if (this.playerY > 128) {
									--this.playerY;
								} else {
									--this.cameraY;
								}
								this.updateTileFlags();
								++riseStep;
							}
						}
					}
				}
			} else {
				// ladder above: climb up
				this.speedY = -4;
				// Snaps x to the ladder column found 44 px above the feet.
				this.snapToTileOffset(this.cameraX + this.playerX, this.cameraY + this.playerY - 44);
				if (this.state != 9) {
					this.state = 9;
					this.updateState();
				}
			}
		} else if (this.action == 2) {
			// Falling: it starts the fall animation once and keeps horizontal drift unless a
			// ladder is underfoot.
			if (this.state != 4 && this.state != 5 && this.state != 9) {
				this.state = 4;
				this.updateState();
				if (this.tileBelow != 4 && this.tileBelow != 2) {
					this.updateMoveDirection();
				}
			}
			if (this.state == 5 && this.frameIndex < this.playerSprite.getFrameCount()) {
				++this.frameIndex;
			} else if (this.state == 5) {
				if (this.nextAction == 0) {
					this.state = 0;
					this.updateState();
					this.action = 0;
					this.frameIndex = 0;
				} else {
					this.action = this.nextAction;
				}
			}
			// A ladder below a grounded player turns the fall into climbing down at 4 px per tick.
			if ((this.tileBelow == 4 || this.tileBelow == 2) && !this.airborne) {
				this.speedY = 4;
				this.dropThrough = false;
				this.snapToTileOffset(this.cameraX + this.playerX, this.cameraY + this.playerY);
				if (this.state != 9) {
					this.state = 9;
					this.updateState();
				}
			} else {
				if (this.speedY < 10) {
					this.speedY += 2;
				}
			}
		} else if (this.action == 3) {
			// Walk speed is 8 px per tick, or 12 while attacking; walking off a ledge (code 0
			// below) becomes a fall unless attacking.
			if (this.attacking) {
				this.speedX = -12;
			} else {
				this.speedX = -8;
			}
			if (this.tileBelow == 0 && !this.attacking) {
				this.action = 2;
				this.airborne = true;
				this.speedX = 0;
			}
		} else if (this.action == 4) {
			if (this.attacking) {
				this.speedX = 12;
			} else {
				this.speedX = 8;
			}
			if (this.tileBelow == 0 && !this.attacking) {
				this.action = 2;
				this.airborne = true;
				this.speedX = 0;
			}
		} else {
			this.speedX = 0;
		}
		// pixelBudget and budgetY are the remaining horizontal and vertical pixel budgets; scrolledPixels counts scrolled
		// pixels for parallax.
		pixelBudget = Math.abs(this.speedX);
		budgetY = Math.abs(this.speedY);
		scrolledPixels = 0;
		// move one pixel per step until both speeds are used up
		while (true) {
			if (this.playerY >= 288) {
				this.dropThrough = false;
			}
			// With fewer than 10 coins and the GameData conditions set, the exit only shows a
			// message, and only when questId is 1. Otherwise it exits, except that stage 9 also
			// needs cameraX above 0 and GameData.playerX above 321; keyReleased(0) clears the held
			// input.
			if (this.triggerCode == 22) {
				if (this.questKillCount < 10 && GameData.bossQuestStatus != 2 && GameData.questStatus != 2 && GameData.gateEnabled) {
					if (GameData.questId == 1 && GameData.questStatus != 2) {
						this.showMessage = true;
						this.message = "\u4efb\u52a1\u672a\u5b8c\u6210!";
					}
				} else if (GameData.stage != 9 || this.cameraX > 0 && GameData.playerX > 321) {
					exitRequested = true;
					this.keyReleased(0);
					return;
				}
			}
			// Tile 20 starts a stage change in direction 0 and increments GameData.subMap; tile 21,
			// only when grounded, goes in direction 1 and decrements it.
			if (this.triggerCode == 20 && GameData.questHandedIn && GameData.questTarget - 1 == GameData.stage && (GameData.bossQuestStatus == 1 || GameData.questStatus == 1)) {
				this.subMapChangePending = true;
				this.stageDirection = 0;
				InventoryHud.effectActive = true;
				InventoryHud.effectType = 1;
				++GameData.subMap;
				return;
			}
			if (!this.airborne && this.triggerCode == 21 && (GameData.bossQuestStatus == 2 || GameData.questStatus == 2)) {
				this.subMapChangePending = true;
				this.stageDirection = 1;
				InventoryHud.effectActive = true;
				InventoryHud.effectType = 1;
				--GameData.subMap;
				return;
			}
			// The tick ends once both budgets are spent.
			if (pixelBudget <= 0 && budgetY <= 0) {
				return;
			}
			if (this.speedY > 0) {
				if (this.action == 2) {
					this.updateTileFlags();
					// Landing is tested only when the feet are on a row boundary, a multiple of 32
					// in world y, so the feet rest exactly on the tile top.
					if ((this.playerY + this.cameraY) % 32 == 0) {
						// A ladder top ends the fall in idle. Codes 1 and 5 land unless dropping
						// through, and leave action 2 so the landing animation can finish and hand
						// over to nextAction.
						if (this.tileBelow == 4 && this.airborne) {
							if (this.state != 5) {
								this.state = 5;
								this.updateState();
							}
							this.speedY = 0;
							this.speedX = 0;
							this.airborne = false;
							this.jumpStarted = false;
							this.action = 0;
							return;
						}
						if ((this.tileBelow == 1 || this.tileBelow == 5) && !this.dropThrough) {
							if (this.state != 5) {
								this.state = 5;
								this.updateState();
								this.landingDust = true;
							}
							this.speedY = 0;
							this.speedX = 0;
							this.airborne = false;
							this.jumpStarted = false;
							return;
						}
					}
					// Downward the player moves to screen y 192, then the camera scrolls until it
					// reaches rows*32 - 320, then the player moves again. For example, 20 rows let
					// the camera scroll to 320.
					if (this.playerY < 192) {
						++this.playerY;
					} else if (this.cameraY < (this.mapData.length << 5) - 320) {
						++this.cameraY;
					} else {
						++this.playerY;
					}
				}
			} else if (this.speedY < 0) {
				this.rising = true;
				// When climbing up reaches a row boundary with a ladder top (4) underfoot, the
				// climb ends in idle.
				if ((this.playerY + this.cameraY) % 32 == 0) {
					this.updateTileFlags();
					if (this.tileBelow == 4) {
						if (this.state != 0) {
							this.state = 0;
							this.updateState();
						}
						this.speedY = 0;
						this.speedX = 0;
						this.action = 0;
						return;
					}
				}
				if (this.playerY > 128) {
					--this.playerY;
				} else {
					--this.cameraY;
				}
			}
			if (budgetY > 0) {
				--budgetY;
			}
			if (this.speedX < 0 && pixelBudget > 0) {
				this.updateTileFlags();
				if (this.state != 6 && this.action != 1 && this.action != 2 && !this.attacking) {
					this.state = 6;
					this.updateState();
				}
				if (pixelBudget != 0 && this.tileLeft != 1) {
					// Moving left, the player walks to screen x 128. Below 128 with room to
					// scroll, the camera moves left and the player is pushed back toward 128. At
					// cameraX 0 the player walks on, down to x 7.
					if (this.playerX > 128) {
						--this.playerX;
					} else if (this.playerX < 128 && this.cameraX > 0) {
						++scrolledPixels;
						// Backgrounds shift one pixel every second scrolled pixel, so they move at
						// half speed, and wrap by 366 to stay between -122 and 244.
						if (this.bgOffset1 >= 244) {
							this.bgOffset1 -= 366;
						}
						if (this.bgOffset2 >= 244) {
							this.bgOffset2 -= 366;
						}
						if (this.bgOffset3 >= 244) {
							this.bgOffset3 -= 366;
						}
						if (scrolledPixels % 2 == 0) {
							++this.bgOffset1;
							++this.bgOffset2;
							++this.bgOffset3;
						}
						--this.cameraX;
						++this.playerX;
					} else if (this.cameraX > 0) {
						++scrolledPixels;
						if (this.bgOffset1 >= 244) {
							this.bgOffset1 -= 366;
						}
						if (this.bgOffset2 >= 244) {
							this.bgOffset2 -= 366;
						}
						if (this.bgOffset3 >= 244) {
							this.bgOffset3 -= 366;
						}
						if (scrolledPixels % 2 == 0) {
							++this.bgOffset1;
							++this.bgOffset2;
							++this.bgOffset3;
						}
						--this.cameraX;
					} else if (this.playerX > 7) {
						--this.playerX;
					}
				}
			} else if (this.speedX > 0 && pixelBudget > 0) {
				this.updateTileFlags();
				if (this.state != 6 && this.action != 1 && this.action != 2 && !this.attacking) {
					this.state = 6;
					this.updateState();
				}
				if (pixelBudget != 0 && this.tileRight != 1) {
					// Moving right uses 112 as the scroll line, a camera limit of columns*32 -
					// 240, and player x up to 233.
					if (this.playerX < 112) {
						++this.playerX;
					} else if (this.playerX > 112 && this.cameraX < (this.mapData[0].length << 5) - 240) {
						++scrolledPixels;
						if (this.bgOffset1 <= -122) {
							this.bgOffset1 += 366;
						}
						if (this.bgOffset2 <= -122) {
							this.bgOffset2 += 366;
						}
						if (this.bgOffset3 <= -122) {
							this.bgOffset3 += 366;
						}
						if (scrolledPixels % 2 == 0) {
							--this.bgOffset1;
							--this.bgOffset2;
							--this.bgOffset3;
						}
						++this.cameraX;
						--this.playerX;
					} else if (this.cameraX < (this.mapData[0].length << 5) - 240) {
						++scrolledPixels;
						if (this.bgOffset1 <= -122) {
							this.bgOffset1 += 366;
						}
						if (this.bgOffset2 <= -122) {
							this.bgOffset2 += 366;
						}
						if (this.bgOffset3 <= -122) {
							this.bgOffset3 += 366;
						}
						if (scrolledPixels % 2 == 0) {
							--this.bgOffset1;
							--this.bgOffset2;
							--this.bgOffset3;
						}
						++this.cameraX;
					} else if (this.playerX < 233) {
						++this.playerX;
					}
				}
			}
			if (pixelBudget > 0) {
				--pixelBudget;
			}
		}
	}

	/**
	 * Clears all held input; walking stops unless an attack is running, and a climber is left idle
	 * with blocked set.
	 */
	public final void keyReleased(int keyCode) {
		this.inputReleased = true;
		this.repeatCounter = 0;
		this.nextAction = 0;
		this.keyAction = 0;
		this.dropThrough = false;
		if (!this.attacking && (this.action == 3 || this.action == 4)) {
			this.state = 0;
			this.updateState();
			this.action = 0;
			this.speedX = 0;
		}
		if (this.action < 3 && this.state == 9) {
			this.action = 0;
			this.blocked = true;
		}
	}

	/**
	 * Converts a world pixel to a collisionGrid cell and returns 0 for cells outside the grid.
	 */
	private int getTile(int worldX, int worldY) {
		int tileCode = 0;
		int tileRow = worldY / 32;
		int tileCol = worldX / 32;
		if (tileRow >= 0 && tileRow < this.collisionGrid.length && tileCol >= 0 && tileCol < this.collisionGrid[0].length) {
			tileCode = this.collisionGrid[tileRow][tileCol];
		}
		return tileCode;
	}

	/**
	 * Returns the collision code at the point; for ladder codes 2 and 4 it moves playerX so the
	 * world x is column*32 + 18. For example, world x 100 with cameraX 40 is column 3, giving
	 * playerX 96 + 18 - 40 = 74.
	 */
	private int snapToTileOffset(int worldX, int worldY) {
		int tileCode = 0;
		int ladderX = 0;
		int tileRow = worldY / 32;
		int tileCol = worldX / 32;
		if (tileRow >= 0 && tileRow < this.collisionGrid.length && tileCol >= 0 && tileCol < this.collisionGrid[0].length) {
			tileCode = this.collisionGrid[tileRow][tileCol];
		}
		if (tileCode == 2 || tileCode == 4) {
			ladderX = (tileCol << 5) + 18 - this.cameraX;
			if (this.playerX != ladderX) {
				this.playerX = ladderX;
			}
		}
		return tileCode;
	}

	/**
	 * Refreshes triggerCode from spawnLayer and the four neighbour codes, all taken at the current
	 * world position.
	 */
	private void updateTileFlags() {
		int tileCol;
		int tileRow;
		int tileCode;
		int worldX = this.cameraX + this.playerX;
		int worldY = this.cameraY + this.playerY;
		GameData.playerX = worldX;
		tileCode = 0;
		tileRow = worldY / 32;
		tileCol = worldX / 32;
		if (tileRow >= 0 && tileRow < this.spawnLayer.length && tileCol >= 0 && tileCol < this.spawnLayer[0].length) {
			tileCode = this.spawnLayer[tileRow][tileCol];
		}
		this.triggerCode = tileCode;
		this.tileBelow = this.getTile(this.cameraX + this.playerX, this.cameraY + this.playerY);
		this.tileAbove = this.getTile(this.cameraX + this.playerX, this.cameraY + this.playerY - 44);
		this.tileLeft = this.getTile(this.cameraX + this.playerX - 8, this.cameraY + this.playerY - 12);
		this.tileRight = this.getTile(this.cameraX + this.playerX + 8, this.cameraY + this.playerY - 12);
	}

	/**
	 * Calls playerSprite.setSequence only when the index differs; state 8 also resolves death.
	 */
	public final void updateState() {
		if (this.playerSprite != null) {
			if (this.playerSprite.getSequence() != this.state) {
				this.playerSprite.setSequence(this.state);
			}
			if (this.state == 8) {
				// A remaining kind-21 amount revives the player. The count on the first grid row
				// of kind 21 is reduced, the row is cleared at zero, and the early return skips
				// the defeat music.
				if (GameCanvas.sumAmountByKind(21) > 0) {
					// use up one revive item
					this.levelUpEffect = true;
					this.levelUpTextHidden = true;
					GameUtil.reset();
					int bagRow = 0;
					while (bagRow < GameData.inventory.length) {
						if (GameData.inventory[bagRow][0] != 21) {
							++bagRow;
							continue;
						}
						--GameData.inventory[bagRow][1];
						if (GameData.inventory[bagRow][1] <= 0) {
							GameData.inventory[bagRow][0] = 0;
						}
						return;
					}
					return;
				} else if (GameUtil.hp <= 0) {
					boolean hasEquipment = false;
					for (int equipSlot = 0; equipSlot < GameData.equippedItems.length; ++equipSlot) {
						if (GameData.equippedItems[equipSlot][0] != 0) {
							hasEquipment = true;
							break;
						}
					}
					if (hasEquipment) {
						// an enemy takes one random item
						int equipSlot = 0;
						while (true) {
							// Walks the four slots in a cycle, taking each non-empty one with a
							// 50% chance; >>> 1 keeps the random value non-negative before the
							// modulo.
							if (GameData.equippedItems[equipSlot % GameData.equippedItems.length][0] != 0 && (this.random.nextInt() >>> 1) % 100 < 50) {
								InventoryHud.messageVisible = true;
								InventoryHud.messageIndex = 43;
								// Message 43 gets the item's name appended, looked up in
								// itemNames by item id minus 1.
								GameData.hints[43] = new StringBuffer().append(GameData.hints[43]).append(GameData.itemNames[GameData.equippedItems[equipSlot % GameData.equippedItems.length][0] - 1]).append("\u201d\u88ab\u654c\u4eba\u62a2\u8d70!").toString();
								GameData.equippedItems[equipSlot % GameData.equippedItems.length][0] = 0;
								// as the message says, the exp gained toward the next level is lost too,
								// and the strikes lose what the taken piece gave
								Player2.experience = 0;
								Player2.recalcStats();
								break;
							}
							++equipSlot;
						}
					} else {
						GameCanvas.defeated = true;
					}
				}
				// After item loss or game over, the music switches to the track named shibai.
				this.midlet.music.stop();
				this.midlet.music.load("shibai");
				this.midlet.music.play();
				this.midlet.music.applyVolume();
			}
		}
	}

	/**
	 * Fills the whole 240 by 320 screen white on even ticks only, so the screen flickers on
	 * alternate ticks.
	 */
	public final void flashBackground() {
		if (this.activeCount % 2 == 0) {
			this.graphics.setColor(0xFFFFFF);
			this.graphics.fillRect(0, 0, 240, 320);
		}
	}

    /*
     * Draws one frame of a 240x320 battle screen through the shared graphics field, which must be set
     * before any of these methods run. drawScene plays the current mode first, then paints the HUD
     * over the scene and the short-lived hit, glow and popup sprites on top. drawQuestCompleted slides in a
     * victory banner and switches the music while questCompleted is set, and updateDemons advances
     * every live entry in demons. Several counters are reused across sequences: frameIndex by the
     * combo and attack steps, castFrame by attacks and the skill-cast effect, popupY by the level-up text rise
     * and the popup. The state field carries the player mode between frames.
     *
     * 游戏画布类 负责战斗场景、状态与界面的渲染
     */
/**
 * Runs in fixed order: combo input, level-up effect, skill-cast blackout, either the autoPlay
 * storm or the player with its attacks, the skill-cast effect, the HUD overlay, and finally the glow,
 * hit and popup sprites, so later steps paint over earlier ones.
 */
private void drawScene() {
// Combo chain: each step shows player frame comboStep + 11, so steps 0 to 3 give states 11 to 14.
if (comboActive && GameUtil.hp > 0) {
	if (comboStep < 4) {
		// The step's frame is set only on its first tick so the sprite is not reset every frame.
		if (frameIndex == 0) {
			state = comboStep + 11;
			playerSprite.setSequence(state);
		}
		if (frameIndex < playerSprite.getFrameCount()) {
			frameIndex++;
		} else {
			// With input released, the player drops to state 0 and the chain stays open for 500 ms
			// before it is cleared.
			if (inputReleased) {
				if (lastAttackTime == 0) {
					lastAttackTime = System.currentTimeMillis();
					state = 0;
					playerSprite.setSequence(state);
				} else if (System.currentTimeMillis() - lastAttackTime > 500) {
					comboActive = false;
					frameIndex = 0;
					comboStep = 0;
					lastAttackTime = 0;
				}
			} else {
				// Input is still held, so the chain moves to the next step; after step 3 it ends
				// and returns to idle.
				lastAttackTime = 0;
				frameIndex = 0;
				if (comboStep < 3) {
					comboStep++;
				} else {
					comboActive = false;
					frameIndex = 0;
					comboStep = 0;
					lastAttackTime = 0;
					state = 0;
					playerSprite.setSequence(state);
				}
			}
		}
	}
}

// Level-up effect: the screen is cleared to black and levelUpAnimation plays once at the player, holding
// state 10 until its last frame.
if (levelUpEffect) {
	if (levelUpAnimation.getFrame() < levelUpAnimation.getFrameCount() - 1) {
		graphics.setColor(0x00);
		graphics.fillRect(0, 0, 240, 320);
		levelUpAnimation.setX(playerX);
		levelUpAnimation.setY(playerY);
		levelUpAnimation.paint(graphics);
		levelUpAnimation.nextFrame();
		// levelUpTextImage rises 5 px per frame above the player, so after 6 frames it sits 80 px above
		// playerY.
		if (!levelUpTextHidden) {
			graphics.drawImage(levelUpTextImage, playerX, playerY - 50 - popupY,
					Graphics.HCENTER | Graphics.TOP);
		}
		popupY += 5;
		state = 10;
		updateState();
		attacking = false;
		keyReleased(0);
	} else {
		// At the last frame every effect field is reset so the next effect starts from frame 0.
		levelUpAnimation.setFrame(0);
		levelUpEffect = false;
		levelUpTextHidden = false;
		popupY = 0;
		state = 0;
		updateState();
	}
}
// The screen is blacked out for as long as the exit effect further down is still playing.
if (skillCasting && castFrame < skillCastSprite.getFrameCount() - 1) {
	graphics.setColor(0x00);
	graphics.fillRect(0, 0, 240, 320);
}

// In autoPlay the banner is drawn in place of the player, and none of the attack handling below
// runs.
if (autoPlay && !skillCasting) {
	if (autoPlay && !skillCasting) {
		stormSprite.setX(playerX);
		stormSprite.setY(playerY + 8 + offsetY);
		stormSprite.paint(graphics);
		stormSprite.nextFrame();
		// The banner stays for 131 frames: 130 counting down and one more to reset.
		if (timer > 0) {
			timer--;
		} else {
			autoPlay = false;
			timer = 130;
		}
	}
} else {
	// When not blocked and not attacking with phase 3 or 4, one side sprite is drawn beside the
	// player, 15 px to the right when facing is 0 and 15 px to the left otherwise.
	if (!blocked) {
		if (!attacking && action > 2) {
			if (facing == 0) {
				rightDustSprite.setX(playerX + 15);
				// Vertical offset by role: 16 px for role 5, 13 for roles 1 and 8, 11 for roles 3,
				// 6 and 9, and 8 otherwise. The player sprite uses the same table.
				if (GameData.stage == 5) {
					rightDustSprite.setY(playerY + 16);
				} else if (GameData.stage == 1 || GameData.stage == 8) {
					rightDustSprite.setY(playerY + 13);
				} else if (GameData.stage == 3 || GameData.stage == 6
						|| GameData.stage == 9) {
					rightDustSprite.setY(playerY + 11);
				} else {
					rightDustSprite.setY(playerY + 8);
				}
				rightDustSprite.paint(graphics);
				rightDustSprite.nextFrame();
			} else {
				leftDustSprite.setX(playerX - 15);
				if (GameData.stage == 5) {
					leftDustSprite.setY(playerY + 16);
				} else if (GameData.stage == 1 || GameData.stage == 8) {
					leftDustSprite.setY(playerY + 13);
				} else if (GameData.stage == 3 || GameData.stage == 6
						|| GameData.stage == 9) {
					leftDustSprite.setY(playerY + 11);
				} else {
					leftDustSprite.setY(playerY + 8);
				}
				leftDustSprite.paint(graphics);
				leftDustSprite.nextFrame();
			}
		} else if (landingDust) {
			// Hurt draws both side sprites together until slideIndex reaches the last frame of
			// leftDustSprite.
			if (slideIndex < leftDustSprite.getFrameCount() - 1) {
				slideIndex++;

				rightDustSprite.setX(playerX + 15);
				if (GameData.stage == 5) {
					rightDustSprite.setY(playerY + 16);
				} else if (GameData.stage == 1 || GameData.stage == 8) {
					rightDustSprite.setY(playerY + 13);
				} else if (GameData.stage == 3 || GameData.stage == 6
						|| GameData.stage == 9) {
					rightDustSprite.setY(playerY + 11);
				} else {
					rightDustSprite.setY(playerY + 8);
				}
				rightDustSprite.paint(graphics);

				leftDustSprite.setX(playerX - 15);
				if (GameData.stage == 5) {
					leftDustSprite.setY(playerY + 16);
				} else if (GameData.stage == 1 || GameData.stage == 8) {
					leftDustSprite.setY(playerY + 13);
				} else if (GameData.stage == 3 || GameData.stage == 6
						|| GameData.stage == 9) {
					leftDustSprite.setY(playerY + 11);
				} else {
					leftDustSprite.setY(playerY + 8);
				}
				leftDustSprite.paint(graphics);

				rightDustSprite.nextFrame();
				leftDustSprite.nextFrame();
			} else {
				slideIndex = 0;
				landingDust = false;
			}
		}
	}
	playerSprite.setX(playerX);
	if (GameData.stage != 5) {
		if (GameData.stage == 1 || GameData.stage == 8) {
			playerSprite.setY(playerY + 13 + offsetY);
		} else if (GameData.stage == 3 || GameData.stage == 6 || GameData.stage == 9) {
			playerSprite.setY(playerY + 11 + offsetY);
		} else {
			playerSprite.setY(playerY + 8 + offsetY);
		}
	} else {
		playerSprite.setY(playerY + 16 + offsetY);
	}
	playerSprite.paint(graphics);
	// The player stays frozen on its frame while blocked, which is while an attack effect is in
	// flight.
	if (!blocked) {
		playerSprite.nextFrame();
	}

	// Player frame 9 shows both badge images at once, one above the head and one at the feet, each
	// moved by bounce.
	if (tileAbove == 2 || playerSprite.getFrame() == 9) {
		graphics.drawImage(InventoryHud.badgeImages[2], playerX, playerY - 65 - bounce,
				Graphics.HCENTER | Graphics.TOP);
	}
	if (tileBelow == 4 || playerSprite.getFrame() == 9) {
		graphics.drawImage(InventoryHud.badgeImages[3], playerX, playerY + bounce,
				Graphics.HCENTER | Graphics.TOP);
	}

	// Attacks start only after the player reaches a set number of frames. They then set blocked
	// while their effect plays, and end by resetting to idle.
	if (attacking && !skillCasting) {
		// State 11 waits one frame, then plays ramSprite above the player for 20 frames and
		// sets phase to 4 or 3 by facing.
		if (state == 11) {
			if (frameIndex < 1) {
				frameIndex++;
			} else {
				blocked = true;
				if (dashFrames < 20) {
					if (facing == 1) {
						action = 4;
					} else {
						action = 3;
					}
					ramSprite.setX(playerX);
					ramSprite.setY(playerY - 10);
					ramSprite.paint(graphics);
					ramSprite.nextFrame();
					dashFrames++;
				} else {
					// After the 20 frames, tileBelow 0 switches to phase 2 with jumping set; any
					// other type returns straight to idle.
					updateTileFlags();
					if (tileBelow == 0) {
						action = 2;
						airborne = true;
						speedX = 0;
					} else {
						action = 0;
						state = 0;
						updateState();
					}
					attacking = false;
					castFrame = 0;
					frameIndex = 0;
					blocked = false;
					dashFrames = 0;
					castFrame = 0;
				}
			}
		} else if (state == 13) {
			// State 13 launches shockwaveSprite 20 px ahead of the player once frameIndex reaches the
			// frame count minus 3.
			if (frameIndex < playerSprite.getFrameCount() - 3) {
				if (frameIndex == 0) {
					if (facing == 1) {
						targetX = playerX + 20;
					} else {
						targetX = playerX - 20;
					}
				}
				frameIndex++;
			} else {
				blocked = true;
				// The projectile moves 8 px per frame until it passes a screen edge. With playerX
				// 100 facing right it is drawn at 120 through 232, for 15 frames, and stops at
				// 240.
				if (targetX < 240 && facing == 1) {
					shockwaveSprite.setX(targetX);
					shockwaveSprite.setY(playerY - 10);
					shockwaveSprite.paint(graphics);
					shockwaveSprite.nextFrame();
					targetX += 8;
				} else if (targetX > 0 && facing == 0) {
					shockwaveSprite.setX(targetX);
					shockwaveSprite.setY(playerY - 10);
					shockwaveSprite.paint(graphics);
					shockwaveSprite.nextFrame();
					targetX -= 8;
				} else {
					attacking = false;
					castFrame = 0;
					frameIndex = 0;
					blocked = false;
					state = 0;
					targetX = 0;
					updateState();
				}
			}
		} else if (state == 15) {
			// State 15 works like state 13 but waits for the frame count minus 7, and the facing
			// picks the axeSprite mode.
			if (frameIndex < playerSprite.getFrameCount() - 7) {
				if (frameIndex == 0) {
					if (facing == 1) {
						targetX = playerX + 20;
						axeSprite.setTransform(0);
					} else {
						targetX = playerX - 20;
						axeSprite.setTransform(2);
					}
				}
				frameIndex++;
			} else {
				blocked = true;
				if (targetX < 240 && facing == 1) {
					axeSprite.setX(targetX);
					axeSprite.setY(playerY - 10);
					axeSprite.paint(graphics);
					axeSprite.nextFrame();
					targetX += 8;
				} else if (targetX > 0 && facing == 0) {
					axeSprite.setX(targetX);
					axeSprite.setY(playerY - 10);
					axeSprite.paint(graphics);
					axeSprite.nextFrame();
					targetX -= 8;
				} else {
					attacking = false;
					castFrame = 0;
					frameIndex = 0;
					blocked = false;
					state = 0;
					targetX = 0;
					updateState();
				}
			}
		}
	}
}
// Exit effect: skillCastSprite is drawn 10 px toward the facing side and 20 px up, with state held at
// 10.
if (skillCasting) {
	if (castFrame < skillCastSprite.getFrameCount() - 1) {
		castFrame++;
		if (facing == 0) {
			skillCastSprite.setX(playerX - 10);
		} else {
			skillCastSprite.setX(playerX + 10);
		}
		skillCastSprite.setY(playerY - 20);
		skillCastSprite.paint(graphics);
		skillCastSprite.nextFrame();
		state = 10;
	} else {
		skillCasting = false;
		castFrame = 0;
		// The saved state comes back when the effect ends, but a saved 10 becomes 0 so the player
		// does not stay in the effect state.
		state = savedState;
		if (state == 10) {
			state = 0;
		}
	}
	updateState();
}
// The HUD frame is drawn after the scene so it covers the edges of the play area.
graphics.drawImage(hudTopImage, 0, 0, Graphics.TOP | Graphics.LEFT);

// An entry of -1 means an empty slot; the icons sit 20 px apart from x 63, so slot 2 is at x 103.
for (int i = 0; i < GameData.equippedSlots.length; i++) {
	if (GameData.equippedSlots[i] != -1) {
		graphics.drawImage(unnamed.GameCanvas.keyIcons[GameData.equippedSlots[i]],
				63 + i * 20, 42, Graphics.HCENTER | Graphics.VCENTER);
	}
}
// A selected id of 0 means nothing is chosen; otherwise its position in itemGroups[0] picks the quick-item
// icon.
if (GameData.quickItems[0] != 0) {
	for (int i = 0; i < GameData.itemGroups[0].length; i++) {
		if (GameData.quickItems[0] == GameData.itemGroups[0][i]) {
			graphics.drawImage(unnamed.GameCanvas.quickItemIcons[i], 190, 17,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
if (GameData.quickItems[1] != 0) {
	for (int i = 0; i < GameData.itemGroups[0].length; i++) {
		if (GameData.quickItems[1] == GameData.itemGroups[0][i]) {
			graphics.drawImage(unnamed.GameCanvas.quickItemIcons[i], 223, 17,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
graphics.drawImage(InventoryHud.starImage, 63, 44, Graphics.TOP | Graphics.LEFT);
graphics.drawImage(InventoryHud.numberImages[0], 86, 44, Graphics.TOP | Graphics.LEFT);
graphics.drawImage(InventoryHud.hashKeyImage, 104, 44, Graphics.TOP | Graphics.LEFT);
graphics.drawImage(InventoryHud.numberImages[1], 196, 22, Graphics.TOP | Graphics.LEFT);
graphics.drawImage(InventoryHud.numberImages[3], 228, 22, Graphics.TOP | Graphics.LEFT);

GameUtil.drawHpBar(graphics, 0);
GameUtil.drawManaBar(graphics, 0);
GameUtil.drawExpBar(graphics, 0);
GameUtil.drawLevel(graphics, 0);
// quickBarImage is anchored to the bottom-right corner of the 240x320 screen.
graphics.drawImage(quickBarImage, 240, 320,
		Graphics.BOTTOM | Graphics.RIGHT);
hudSprite.paint(graphics);
hudSprite.nextFrame();
// The glow plays through once, then is rewound to frame 0 and turned off.
if (messageShown) {
	if (glowSprite.getFrame() < glowSprite.getFrameCount() - 1) {
		glowSprite.setX(playerX);
		glowSprite.setY(playerY - 10);
		glowSprite.paint(graphics);
		glowSprite.nextFrame();
	} else {
		glowSprite.setSequence(0);
		messageShown = false;
	}
}
// Both hit sprites use the same effectFrame counter and the same hitX and hitY.
if (skillHitActive) {
	if (effectFrame < skillHitEffectSprite.getFrameCount() - 1) {
		skillHitEffectSprite.setX(hitX);
		skillHitEffectSprite.setY(hitY - 10);
		skillHitEffectSprite.paint(graphics);
		skillHitEffectSprite.nextFrame();
		effectFrame++;
	} else {
		effectFrame = 0;
		skillHitActive = false;
	}
}
if (normalHitActive) {
	if (effectFrame < normalHitEffectSprite.getFrameCount() - 1) {
		normalHitEffectSprite.setX(hitX);
		normalHitEffectSprite.setY(hitY - 10);
		normalHitEffectSprite.paint(graphics);
		normalHitEffectSprite.nextFrame();
		effectFrame++;
	} else {
		effectFrame = 0;
		normalHitActive = false;
	}
}

// The popup rises 10 px per frame for 4 frames and then 1 px per frame for 10 more, so it is gone
// after 50 px of rise.
if (dodgeShown) {
	graphics.drawImage(dodgeImage, dodgeX, popupY - 40 - popupOffset,
			Graphics.TOP | Graphics.HCENTER);
	// popupOffset holds the rise so far; the branches below pick the step size from it.
	if (popupOffset < 40) {
		popupOffset += 10; // 上浮
	} else if (popupOffset < 50) {
		popupOffset++; // 缓慢上浮
	} else {
		dodgeShown = false; // 彻底消失
		popupOffset = 0;
		dodgeX = 0;
		popupY = 0;
	}
}
}

/**
 * Runs only while sound is on. Victory music starts on the first frame, the four banner images
 * slide in over the next frames, and after 100 frames the battle music returns.
 */
private void drawQuestCompleted() {
if (questCompleted && !GameData.soundOff) {
	activeCount++;
	if (activeCount == 1) {
		midlet.music.stop();
		midlet.music.load("shengli");
		midlet.music.play();
		midlet.music.applyVolume();
	}
	for (int i = 0; i < questBannerOffsets.length; i++) {
		// Image x is questBannerOffsets[i] - i*32 + 30, so the images rest at 30, 78, 126 and 174. Once
		// the last image has arrived they all bob by bounce.
		if (questBannerOffsets[3] < 240) {
			graphics.drawImage(taskImages[i], questBannerOffsets[i] - (i << 5) + 30, 70,
					Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(taskImages[i], questBannerOffsets[i] - (i << 5) + 30,
					70 + bounce, Graphics.TOP | Graphics.LEFT);
		}
		if (activeCount < 100) {
			if (questBannerOffsets[i] < i * 80) {
				questBannerOffsets[i] += 20;
			}
		} else {
			// When the time is up the flag and offsets are reset. The battle track is then picked
			// from GameData.subMap and, for sub-map 0, from whether GameData.stage is 9.
			questCompleted = false;
			questBannerOffsets = new int[4];
			midlet.music.stop();
			if (GameData.subMap == 0) {
				if (GameData.stage != 9) {
					midlet.music.load("att1");
				} else {
					midlet.music.load("att2");
				}
			} else if (GameData.subMap == 1) {
				midlet.music.load("att2");
			}
			midlet.music.play();
			midlet.music.applyVolume();
		}
	}
	// Once over, the count starts again from 0, so the next victory has its music and banner too.
	if (!questCompleted) {
		activeCount = 0;
	}
}
}

/**
 * Passes the camera and player position to each live entry. A slot is set to null once the entry's
 * sinkDepth reaches 320, the screen height, and null slots are skipped after that.
 */
private void updateDemons() {
if (demons != null) {
	for (int i = 0; i < demons.length; i++) {
		if (demons[i] != null) {
			demons[i].updateAndRender(cameraX, cameraY, playerX,
					playerY, offsetY, graphics);
			// 沉出屏幕底部后移除
			if (demons[i].sinkDepth >= 320) {
				demons[i] = null;
			}
		}
	}
}
}

    /*
     * Runs one frame of the game canvas's world layer: mushroomMonsters and ghosts are drawn and dropped
     * once they have travelled far enough, and each enemy near the camera is updated and drawn. For
     * each enemy the frame resolves combat against its actor's current move, then runs chase, attack
     * or wander AI, then advances timers, draws the health bar and sprites, and handles death and
     * removal. Enemy positions are world coordinates, while the player position is screen coordinates,
     * so every comparison subtracts the camera from the enemy first. All of this state is shared
     * through fields and static counters in GameUtil and GameData, and this code changes them in
     * place.
     */
  // Updates and draws mushroomMonsters, ghosts and imps; imps also run their AI and combat checks here.
  private void drawEntities() {
    if (mushroomMonsters != null) {
      for (int i = 0; i < mushroomMonsters.length; i++) {
        if (mushroomMonsters[i] != null) {
          mushroomMonsters[i].render(cameraX, cameraY, playerX, playerY, offsetY, graphics);
          // Slots are nulled once travel reaches 320, freeing them for reuse by whatever fills the
          // array.
          if (mushroomMonsters[i].sinkOffset >= 320) {
            mushroomMonsters[i] = null;
          }
        }
      }
    }
    if (ghosts != null) {
      for (int i = 0; i < ghosts.length; i++) {
        if (ghosts[i] != null) {
          ghosts[i].render(cameraX, cameraY, playerX, playerY, offsetY, graphics);
          if (ghosts[i].travel >= 320) {
            ghosts[i] = null;
          }
        }
      }
    }
    if (imps != null) {
      for (int i = 0; i < imps.length; i++) {
        if (imps[i] != null) {
          SmallMonsterActor enemy = imps[i];
          // Only imps inside a window around the camera are updated or drawn, from -80 to 320
          // across and -80 to 400 down in screen space, and none at all while GameData.tutorialActive is
          // true. The removal check at the end of the loop still runs for imps outside it.
          if (!GameData.tutorialActive
              && enemy.x - cameraX > -80 && enemy.x - cameraX < 320
              && enemy.y - cameraY > -80 && enemy.y - cameraY < 400) {
            // Combat is only resolved when the enemy is within 20 pixels of the player's row and
            // not already dying.
            if (Math.abs(enemy.y - cameraY - playerY) < 20 && !enemy.dying) {
              // The actor is in a timed move or a skill, so the hit is decided by where that move
              // lands (targetX or playerX), not by facing.
              if ((enemy.actor.attacking || enemy.actor.autoPlay) && !enemy.actor.skillCasting) {
                if (enemy.actor.state == 13) {
                  // The hit zone is 60 pixels wide around targetX in screen space; with targetX
                  // 100 the enemy must be at a screen x from 70 to 129.
                  if (enemy.x - cameraX >= enemy.actor.targetX - 30
                      && enemy.x - cameraX < enemy.actor.targetX + 30) {
                    if (enemy.hp > 0) {
                      // The unsigned shift makes the roll non-negative, so it falls in 0 to 99;
                      // with criticalChance 30, rolls 0 to 29 give a hit. A hit deals double baseDamage
                      // with popup code 10, and a miss still deals baseDamage with code 50.
                      if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                        enemy.takeDamage(GameUtil.baseDamage << 1);
                        enemy.actor.screenShake = true;
                        enemy.actor.critBurst = true;
                        enemy.actor.damagePopup[1] = 10;
                        enemy.actor.critical = true;
                      } else {
                        enemy.actor.critical = false;
                        enemy.takeDamage(GameUtil.baseDamage);
                        enemy.actor.damagePopup[1] = 50;
                      }
                      enemy.actor.lastDamage = GameUtil.baseDamage;
                      enemy.actor.damagePopup[0] = enemy.x;
                    }
                    // The move is cleared after one resolution, and state is set back to 0.
                    // Without this the actor would stay in state 13 and the same move would hit
                    // again on the next frame.
                    enemy.actor.flashBackground();
                    enemy.actor.attacking = false;
                    enemy.actor.castFrame = 0;
                    enemy.actor.frameIndex = 0;
                    enemy.actor.blocked = false;
                    enemy.actor.state = 0;
                    enemy.actor.targetX = 0;
                    enemy.actor.updateState();
                  }
                } else if (enemy.actor.state == 15) {
                  if (enemy.x - cameraX >= enemy.actor.targetX - 30
                      && enemy.x - cameraX < enemy.actor.targetX + 30) {
                    if (enemy.hp > 0) {
                      if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                        enemy.takeDamage(GameUtil.baseDamage << 1);
                        enemy.actor.screenShake = true;
                        enemy.actor.critBurst = true;
                        enemy.actor.damagePopup[1] = 10;
                        enemy.actor.critical = true;
                        // Only this move sets cooldown, which makes the AI below skip movement and
                        // attacks for 100 frames while the counter runs down.
                        enemy.cooldown = 100;
                      } else {
                        enemy.actor.critical = false;
                        enemy.takeDamage(GameUtil.baseDamage);
                        enemy.actor.damagePopup[1] = 50;
                        enemy.cooldown = 100;
                      }
                      enemy.actor.lastDamage = GameUtil.baseDamage;
                      enemy.actor.damagePopup[0] = enemy.x;
                    }
                    enemy.actor.flashBackground();
                    enemy.actor.attacking = false;
                    enemy.actor.castFrame = 0;
                    enemy.actor.frameIndex = 0;
                    enemy.actor.blocked = false;
                    enemy.actor.state = 0;
                    enemy.actor.targetX = 0;
                    enemy.actor.updateState();
                  }
                } else if (enemy.actor.state == 11
                        || enemy.actor.autoPlay
                           && enemy.actor.stormSprite.getFrame() == 1) {
                  // This branch only calls flashBackground and leaves busy, timers and state as
                  // they are, unlike the two branches above.
                  if (enemy.x - cameraX >= enemy.actor.playerX - 30
                      && enemy.x - cameraX < enemy.actor.playerX + 30) {
                    if (enemy.hp > 0) {
                      if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                        enemy.takeDamage(GameUtil.baseDamage << 1);
                        enemy.actor.screenShake = true;
                        enemy.actor.critBurst = true;
                        enemy.actor.damagePopup[1] = 10;
                        enemy.actor.critical = true;
                      } else {
                        enemy.actor.critical = false;
                        enemy.takeDamage(GameUtil.baseDamage);
                        enemy.actor.damagePopup[1] = 50;
                      }
                      enemy.actor.lastDamage = GameUtil.baseDamage;
                      enemy.actor.damagePopup[0] = enemy.x;
                    }
                    enemy.actor.flashBackground();
                  }
                }
              } else if (!enemy.actor.skillCasting) {
                // For a plain attack, facing chooses the side: for type 0 the enemy must be up
                // to 50 pixels left of the player, and for type 1 up to 50 pixels right.
                if (enemy.actor.facing == 0) {
                  if (enemy.x - cameraX > playerX - 50
                      && enemy.x - cameraX <= playerX
                      && enemy.actor.state > 10
                      && enemy.actor.playerSprite.getFrame() == enemy.actor.playerSprite.getFrameCount() - 4
                      && enemy.hp > 0) {
                    if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                      // In mode 0 the enemy takes double baseDamage, and lastDamage records the
                      // base value for display. In mode 1 lastDamage and the damage both equal
                      // the enemy's remaining hp, so the hit is always fatal.
                      if (GameUtil.critMode == 0) {
                        enemy.takeDamage(GameUtil.baseDamage << 1);
                        enemy.actor.lastDamage = GameUtil.baseDamage;
                      } else if (GameUtil.critMode == 1) {
                        enemy.actor.lastDamage = enemy.hp;
                        enemy.takeDamage(enemy.hp);
                      }
                      enemy.actor.screenShake = true;
                      enemy.actor.critBurst = true;
                      enemy.actor.damagePopup[0] = enemy.x;
                      enemy.actor.damagePopup[1] = 10;
                      enemy.actor.critical = true;
                    } else {
                      enemy.actor.critical = false;
                      // A missed plain attack calls normalHit instead of takeDamage.
                      enemy.normalHit(GameUtil.baseDamage);
                    }
                  }
                } else if (enemy.actor.facing == 1
                           && enemy.x - cameraX < playerX + 50
                           && enemy.x - cameraX >= playerX
                           && enemy.actor.state > 10
                           && enemy.actor.playerSprite.getFrame() == enemy.actor.playerSprite.getFrameCount() - 4
                           && enemy.hp > 0) {
                  if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                    if (GameUtil.critMode == 0) {
                      enemy.takeDamage(GameUtil.baseDamage << 1);
                      enemy.actor.lastDamage = GameUtil.baseDamage;
                    } else if (GameUtil.critMode == 1) {
                      enemy.actor.lastDamage = enemy.hp;
                      enemy.takeDamage(enemy.hp);
                    }
                    enemy.actor.screenShake = true;
                    enemy.actor.critBurst = true;
                    enemy.actor.damagePopup[0] = enemy.x;
                    enemy.actor.damagePopup[1] = 10;
                    enemy.actor.critical = true;
                  } else {
                    enemy.actor.critical = false;
                    enemy.normalHit(GameUtil.baseDamage);
                  }
                }
              }
            }

            // AI runs only for living imps whose cooldown has run out; otherwise the else
            // branch counts the cooldown down.
            if (!enemy.dying && enemy.cooldown <= 0) {
              // Within 120 pixels across and 140 down of the player, the enemy chases and may
              // attack. Chasing steps 2 pixels per frame on each axis toward the player unless it
              // is polymorphed.
              if (Math.abs(playerX - (enemy.x - cameraX)) <= 120
                  && Math.abs(enemy.y - cameraY - playerY) <= 140) {
                enemy.wanderDir = 0;
                if (!enemy.polymorphed) {
                  if (enemy.x - cameraX < playerX) {
                    enemy.x += 2;
                  }
                  if (enemy.x - cameraX > playerX) {
                    enemy.x -= 2;
                  }
                  if (enemy.y - cameraY < playerY) {
                    enemy.y += 2;
                  }
                  if (enemy.y - cameraY > playerY) {
                    enemy.y -= 2;
                  }
                }

                // Attacks wait out hitCooling and are blocked while polymorphed or while the
                // actor's animation is on action 18.
                if (!enemy.hitCooling && !enemy.polymorphed
                    && enemy.actor.playerSprite.getSequence() != 18) {
                  if (GameUtil.hp > 0) {
                    // Contact range is under 15 pixels across and under 25 down, and the actor
                    // must be idle and not playing animation action 9.
                    if (Math.abs(playerX - (enemy.x - cameraX)) < 15
                        && Math.abs(enemy.y - cameraY - playerY) < 25
                        && !enemy.actor.attacking && !enemy.actor.autoPlay
                        && !enemy.actor.skillCasting
                        && enemy.actor.playerSprite.getSequence() != 9) {
                      int r = (enemy.actor.random.nextInt() >>> 1) % 100;
                      // A roll under GameUtil.dodgeRate only records the player's position as a pending
                      // hit for the actor. Otherwise the enemy strikes at once: stamina drops by
                      // attackDamage, mana drops by 10 and is clamped at 0, and hitCooling starts.
                      if (r < GameUtil.dodgeRate) {
                        enemy.actor.dodgeShown = true;
                        enemy.actor.dodgeX = playerX;
                        enemy.actor.popupY = playerY;
                      } else {
                        GameUtil.hp -= enemy.attackDamage;
                        Player2.mana -= 10;
                        if (Player2.mana < 0) {
                          Player2.mana = 0;
                        }
                        enemy.actor.showHitEffect();
                        enemy.actor.state = 1;
                        enemy.actor.updateState();
                        enemy.actor.screenShake = true;
                        enemy.actor.critical = false;
                        enemy.actor.lastDamage = enemy.attackDamage;
                        enemy.actor.keyReleased(0);
                        enemy.hitCooling = true;
                      }
                    }
                  } else if (enemy.actor.state != 7
                             && enemy.actor.state != 8) {
                    enemy.actor.state = 7;
                    enemy.actor.updateState();
                  }
                }
              } else if (!enemy.polymorphed) {
                // Out of range and not returning, the enemy re-rolls wanderDir every 35 frames. A
                // value of 0 stands still, 1 moves left and 2 moves right, each at 2 pixels per
                // frame.
                if (!enemy.returning) {
                  enemy.walkTimer++;
                  if (enemy.walkTimer % 35 == 0) {
                    enemy.wanderDir = (unnamed.GameCanvas.random.nextInt() >>> 1) % 3;
                  }
                  if (enemy.wanderDir == 1) {
                    enemy.x -= 2;
                  }
                  if (enemy.wanderDir == 2) {
                    enemy.x += 2;
                  }
                } else if (enemy.actionSprite.getFrame() == enemy.actionSprite.getFrameCount() - 1) {
                  enemy.returning = false;
                }
              } else {
                if (enemy.polymorphTimer % 30 == 0) {
                  // While polymorphed the roll gives only 1 or 2, so the enemy never stands still,
                  // and it re-rolls whenever polymorphTimer is a multiple of 30.
                  enemy.wanderDir = (unnamed.GameCanvas.random.nextInt() >>> 1) % 2 + 1;
                }
                if (enemy.wanderDir == 1) {
                  enemy.x -= 2;
                }
                if (enemy.wanderDir == 2) {
                  enemy.x += 2;
                }
              }
            } else {
              enemy.cooldown--;
            }

            // Puts the actor back into state 0 once its action 1 animation has played to the last
            // frame.
            if (enemy.actor.playerSprite.getSequence() == 1
                && enemy.actor.playerSprite.getFrame() == enemy.actor.playerSprite.getFrameCount() - 1) {
              enemy.actor.state = 0;
              enemy.actor.updateState();
            }
            // hitCooling lasts 21 frames: hitTimer rises from 0 and is reset on the frame it
            // passes 20.
            if (enemy.hitCooling) {
              enemy.hitTimer++;
              if (enemy.hitTimer > 20) {
                enemy.hitTimer = 0;
                enemy.hitCooling = false;
              }
            }
            if (enemy.hp > 0) {
              graphics.drawImage(enemy.hpBarImage, enemy.x - cameraX - 25,
                                 enemy.y - cameraY - 60, 20);
              graphics.setColor(16776960);
              // The bar scales hp to 43 pixels with 50 as full, so hp 25 gives 25 * 43 / 50 = 21
              // pixels; the fixed 50 is also the number drawn beside the current hp.
              graphics.fillRect(enemy.x - cameraX - 21, enemy.y - cameraY - 56,
                                enemy.hp * 43 / 50, 3);
              InventoryHud.drawNumberRight(graphics,
                                           enemy.x - cameraX - 3,
                                           enemy.y - cameraY - 66, enemy.hp);
              InventoryHud.drawNumber(graphics, enemy.x - cameraX + 5,
                                      enemy.y - cameraY - 66, 50);
              graphics.drawImage(InventoryHud.xgImage,
                                 enemy.x - cameraX + 5,
                                 enemy.y - cameraY - 66, 24);
              // Puts the enemy's own action sprite back to action 0 once its action 1 has
              // finished.
              if (enemy.actionSprite.getSequence() == 1
                  && enemy.actionSprite.getFrame() == enemy.actionSprite.getFrameCount() - 1) {
                enemy.actionSprite.setSequence(0);
              }
            }
            // Death forces polymorphed off, so a dying enemy always takes the action sprite branch
            // below and drifts upward.
            if (enemy.hp <= 0) {
              enemy.polymorphTimer = 208;
              enemy.polymorphed = false;
              enemy.dying = true;
              // The reward is granted only once, because the action sprite is switched to action 2
              // right after. Experience is calcExp(7 * GameUtil.expMultiplier), and the message shows the raw 7 *
              // GameUtil.expMultiplier; with GameUtil.expMultiplier 3 it shows 21.
              if (enemy.actionSprite.getSequence() != 2) {
                enemy.actor.levelUpEffect = GameUtil.calcExp(7 * GameUtil.expMultiplier);
                enemy.actor.showMessage = true;
                enemy.actor.message = new StringBuffer()
                    .append("\u83b7\u5f97")
                    .append(7 * GameUtil.expMultiplier)
                    .append("\u7ecf\u9a8c!").toString();
                enemy.deathEffect.setY(enemy.y - cameraY + 10);
                enemy.actionSprite.setSequence(2);
                // Counts deaths on the actor only while the GameData condition holds and only up
                // to 10. Reaching exactly 10 sets questCompleted and sets GameData.questStatus to 2.
                if (GameData.questAccepted
                    && GameData.questTarget - 1 == GameData.stage
                    && !GameData.questHandedIn
                    && enemy.actor.questKillCount < 10) {
                  enemy.actor.questKillCount++;
                  if (enemy.actor.questKillCount == 10) {
                    questCompleted = true;
                    GameData.questStatus = 2;
                  }
                }
              }
              if (enemy.deathEffect.getFrame() < enemy.deathEffect.getFrameCount() - 1) {
                enemy.deathEffect.setX(enemy.x - cameraX);
                enemy.deathEffect.nextFrame();
                enemy.deathEffect.paint(graphics);
              }
              // The death sprite is drawn fallOffset pixels higher each frame. Starting from 0,
              // the offset reaches 320 after 32 frames, and the slot is then cleared.
              enemy.fallOffset += 10;
            }
            if (!enemy.polymorphed && enemy.fallOffset < 320) {
              enemy.actionSprite.setX(enemy.x - cameraX);
              enemy.actionSprite.setY(enemy.y - cameraY + offsetY + 10 - enemy.fallOffset);
              enemy.actionSprite.paint(graphics);
              enemy.actionSprite.nextFrame();
            } else if (enemy.fallOffset < 320) {
              enemy.sheepSprite.setX(enemy.x - cameraX);
              enemy.sheepSprite.setY(enemy.y - cameraY + offsetY + 10);
              enemy.sheepSprite.nextFrame();
              enemy.sheepSprite.paint(graphics);
              if (enemy.deathEffect.getFrame() < enemy.deathEffect.getFrameCount() - 1) {
                enemy.deathEffect.setX(enemy.x - cameraX);
                enemy.deathEffect.setY(enemy.y - cameraY + 10);
                enemy.deathEffect.nextFrame();
                enemy.deathEffect.paint(graphics);
              }
              if (enemy.polymorphTimer > 0) {
                enemy.polymorphTimer--;
              } else {
                enemy.polymorphed = false;
                enemy.polymorphTimer = 208;
                enemy.deathEffect.setSequence(0);
              }
            }
            // The arm sprites play once from their current frame and hide themselves on the last
            // frame; they follow the enemy 10 pixels above its position.
            if (enemy.hitEffectVisible) {
              if (enemy.hitEffect.getFrame() < enemy.hitEffect.getFrameCount() - 1) {
                enemy.hitEffect.setX(enemy.x - cameraX);
                enemy.hitEffect.setY(enemy.y - cameraY - 10);
                enemy.hitEffect.nextFrame();
                enemy.hitEffect.paint(graphics);
              } else {
                enemy.hitEffectVisible = false;
              }
            }
            if (enemy.critEffectVisible) {
              if (enemy.critEffect.getFrame() < enemy.critEffect.getFrameCount() - 1) {
                enemy.critEffect.setX(enemy.x - cameraX);
                enemy.critEffect.setY(enemy.y - cameraY - 10);
                enemy.critEffect.nextFrame();
                enemy.critEffect.paint(graphics);
              } else {
                enemy.critEffectVisible = false;
              }
            }
          }
          // The removal check sits outside the visibility test, so an enemy is dropped once
          // fallOffset reaches 320 even when it is off screen.
          if (imps[i].fallOffset >= 320) {
            imps[i] = null;
          }
        }
      }
    }
  }

    /*
     * Runs the per-frame logic and drawing for the BossActor unicorns held in dujiaoMonsters. For each
     * live slot, updateEnemies resolves the player's strikes against the monster, then moves it by
     * roaming or chasing, then draws its health bar and body, then handles its ranged shot and that
     * shot's hit test against the player, and finally grants death rewards and frees the slot. World
     * coordinates become screen coordinates by subtracting cameraX and cameraY, while playerX and
     * playerY are already compared as screen values. Monster and player state are shared through each
     * monster's state object and static GameUtil and GameData values, so the order of the steps within
     * one pass matters.
     *
     * Holds the camera offset, the player's screen position and the monster slots that updateEnemies
     * walks once per call.
     */
	/**
	 * Updates and paints every non-null monster in slot order; each monster's steps all finish
	 * before the next slot is read, and graphics is used for every draw.
	 */
	private void updateEnemies() {
		if (this.dujiaoMonsters != null) {
			for (int i = 0; i < this.dujiaoMonsters.length; i++) {
				if (this.dujiaoMonsters[i] != null) {
					BossActor dujiao = this.dujiaoMonsters[i];

					// 镜头与玩家状态的局部副本
					final int cameraX = this.cameraX;
					final int cameraY = this.cameraY;
					final int playerX = this.playerX;
					final int playerY = this.playerY;
					final int offsetY = this.offsetY;
					final Graphics graphics = this.graphics;

					// 遇敌状态处理 +++++++++++++++++++++++++++++++
					if (dujiao.y - cameraY == playerY && dujiao.dying == false) {
						// Player-driven strikes (attacking or autoPlay) are resolved here; the
						// else branch handles contact with a player who is not running such a
						// command.
						if (dujiao.state.attacking == true || dujiao.state.autoPlay == true) {
							if (dujiao.state.skillCasting == false) {
								if (dujiao.state.state == 13) {
									// Hit window is 60 pixels wide around targetX: with targetX
									// 100, a monster at screen x 70 is hit but one at 130 is not.
									if ((dujiao.x - cameraX) >= (dujiao.state.targetX - 30) && (dujiao.x - cameraX) < (dujiao.state.targetX + 30)) {
										if (dujiao.health > 0) {
											// The unsigned shift clears the sign bit, so the roll
											// is 0 to 99 and a criticalChance of 30 gives a 30 in 100
											// chance of a critical.
											if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.criticalChance) {
												// A critical passes twice GameUtil.baseDamage, so a
												// GameUtil.baseDamage of 7 becomes 14.
												dujiao.blast(GameUtil.baseDamage << 1);
												dujiao.state.screenShake = true;
												dujiao.state.critBurst = true;
												dujiao.state.damagePopup[1] = 10;
												dujiao.state.critical = true;
											} else {
												dujiao.state.critical = false;
												dujiao.blast(GameUtil.baseDamage);
												dujiao.state.damagePopup[1] = 50;
											}
											// lastDamage stores the base amount even when the
											// doubled value was applied.
											dujiao.state.lastDamage = GameUtil.baseDamage;
											dujiao.state.damagePopup[0] = dujiao.x;
											// Turns the monster according to which side of the
											// player's state position it is on.
											if ((dujiao.x - cameraX) < dujiao.state.playerX) {
												dujiao.setDirection(2);
											} else {
												dujiao.setDirection(1);
											}
										}
										// The command is closed out once the monster is inside the
										// window, even if its health is already zero, so the
										// player state returns to 0.
										dujiao.state.flashBackground();
										dujiao.state.attacking = false;
										dujiao.state.castFrame = 0;
										dujiao.state.frameIndex = 0;
										dujiao.state.blocked = false;
										dujiao.state.state = 0;
										dujiao.state.targetX = 0;
										dujiao.state.updateState();
									}
								} else if (dujiao.state.state == 15) {
									if ((dujiao.x - cameraX) >= (dujiao.state.targetX - 30) && (dujiao.x - cameraX) < (dujiao.state.targetX + 30)) {
										if (dujiao.health > 0) {
											if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.criticalChance) {
												dujiao.blast(GameUtil.baseDamage << 1);
												dujiao.state.screenShake = true;
												dujiao.state.critBurst = true;
												dujiao.state.damagePopup[1] = 10;
												dujiao.state.critical = true;
												// A cooldown of 100 makes the movement step below
												// skip this monster and count down instead for 100
												// calls.
												dujiao.cooldown = 100;
											} else {
												dujiao.state.critical = false;
												dujiao.blast(GameUtil.baseDamage);
												dujiao.state.damagePopup[1] = 50;
												dujiao.cooldown = 100;
											}
											dujiao.state.lastDamage = GameUtil.baseDamage;
											dujiao.state.damagePopup[0] = dujiao.x;
										}
										dujiao.state.flashBackground();
										dujiao.state.attacking = false;
										dujiao.state.castFrame = 0;
										dujiao.state.frameIndex = 0;
										dujiao.state.blocked = false;
										dujiao.state.state = 0;
										dujiao.state.targetX = 0;
										dujiao.state.updateState();
									}
								} else if (dujiao.state.state == 11 || (dujiao.state.autoPlay == true && dujiao.state.stormSprite.getFrame() == 1)) {
									if ((dujiao.x - cameraX) >= (dujiao.state.playerX - 30) && (dujiao.x - cameraX) < (dujiao.state.playerX + 30)) {
										if (dujiao.health > 0) {
											if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.criticalChance) {
												dujiao.blast(GameUtil.baseDamage << 1);
												dujiao.state.screenShake = true;
												dujiao.state.critBurst = true;
												dujiao.state.damagePopup[1] = 10;
												dujiao.state.critical = true;
											} else {
												dujiao.state.critical = false;
												dujiao.blast(GameUtil.baseDamage);
												dujiao.state.damagePopup[1] = 50;
											}
											dujiao.state.lastDamage = GameUtil.baseDamage;
											dujiao.state.damagePopup[0] = dujiao.x;
										}
										dujiao.state.flashBackground();
									}
								}
							}
						} else if (dujiao.state.skillCasting == false) {
							// Facing 0 matches a monster up to 50 pixels to the left of the
							// player, including exactly at playerX.
							if (dujiao.state.facing == 0) {
								if ((dujiao.x - cameraX > playerX - 50) && (dujiao.x - cameraX <= playerX)) {
									if (dujiao.state.state > 10) {
										// The strike lands on one frame only, four from the end:
										// with 12 frames that is frame 8.
										if (dujiao.state.playerSprite.getFrame() == dujiao.state.playerSprite.getFrameCount() - 4) {
											if (dujiao.health > 0) {
												if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.criticalChance) {
													// Mode 0 applies double damage; mode 1 passes the
													// monster's whole remaining health, recording it in
													// lastDamage first.
													if (GameUtil.critMode == 0) {
														dujiao.blast(GameUtil.baseDamage << 1);
														dujiao.state.lastDamage = GameUtil.baseDamage;
													} else if (GameUtil.critMode == 1) {
														dujiao.state.lastDamage = dujiao.health;
														dujiao.blast(dujiao.health);
													}
													dujiao.state.screenShake = true;
													dujiao.state.critBurst = true;
													dujiao.state.damagePopup[0] = dujiao.x;
													dujiao.state.damagePopup[1] = 10;
													dujiao.state.critical = true;
												} else {
													dujiao.state.critical = false;
													// A non-critical contact goes through hit rather
													// than blast, and lastDamage and damagePopup are
													// left unchanged here.
													dujiao.hit(GameUtil.baseDamage);
												}
												dujiao.setDirection(2);
											}
										}
									}
								}
							} else if (dujiao.state.facing == 1) {
								// Facing 1 mirrors the test: a monster from playerX up to 49
								// pixels to its right.
								if ((dujiao.x - cameraX < playerX + 50) && (dujiao.x - cameraX >= playerX)) {
									if (dujiao.state.state > 10) {
										if (dujiao.state.playerSprite.getFrame() == dujiao.state.playerSprite.getFrameCount() - 4) {
											if (dujiao.health > 0) {
												if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.criticalChance) {
													if (GameUtil.critMode == 0) {
														dujiao.blast(GameUtil.baseDamage << 1);
														dujiao.state.lastDamage = GameUtil.baseDamage;
													} else if (GameUtil.critMode == 1) {
														dujiao.state.lastDamage = dujiao.health;
														dujiao.blast(dujiao.health);
													}
													dujiao.state.screenShake = true;
													dujiao.state.critBurst = true;
													dujiao.state.damagePopup[0] = dujiao.x;
													dujiao.state.damagePopup[1] = 10;
													dujiao.state.critical = true;
												} else {
													dujiao.state.critical = false;
													dujiao.hit(GameUtil.baseDamage);
												}
												dujiao.setDirection(1);
											}
										}
									}
								}
							}
						}
					}

					// 游走逻辑处理 +++++++++++++++++++++++++++++
					if (dujiao.dying == false && dujiao.cooldown <= 0) {
						if (dujiao.polymorphed == true) {
							// 自动游走
							if (dujiao.polymorphTimer % 30 == 0) {
								// The unsigned shift keeps the value non-negative, so this yields
								// 1 or 2.
								dujiao.moveDirection = ((unnamed.GameCanvas.random.nextInt() >>> 1) % 2) + 1;
							}
						} else {
							// 追踪玩家移动
							if (dujiao.dead == false) {
								if (dujiao.y - cameraY == playerY) {
									// The player is 1 to 149 pixels ahead of a monster moving in
									// direction 2: playerX 200 and screen x 120 give 80, which
									// starts an attack.
									if (playerX - (dujiao.x - cameraX) < 150 && playerX - (dujiao.x - cameraX) > 0 && dujiao.moveDirection == 2) {
										if (dujiao.stunned == false) {
											dujiao.moveDirection = 3;
											// The launch point is saved in shotX and shotY,
											// and sinkOffset keeps the direction so movement can
											// resume after the shot.
											dujiao.shotX = dujiao.x;
											dujiao.shotY = dujiao.y;
											dujiao.sinkOffset = 2;
										}
									} else if (playerX - (dujiao.x - cameraX) > -150 && playerX - (dujiao.x - cameraX) <= 0 && dujiao.moveDirection == 1) {
										if (dujiao.stunned == false) {
											dujiao.moveDirection = 3;
											dujiao.shotX = dujiao.x;
											dujiao.shotY = dujiao.y;
											dujiao.sinkOffset = 1;
										}
									} else {
										dujiao.move();
									}
								} else {
									dujiao.move();
								}
							} else if (dujiao.dead == true) {
								// The dead flag only lasts until the body animation reaches its
								// last frame, then the sequence returns to 0.
								if (dujiao.bodySprite.getFrame() >= dujiao.bodySprite.getFrameCount() - 1) {
									dujiao.dead = false;
									dujiao.bodySprite.setSequence(0);
								}
							}
						}
					} else {
						// Runs for dying monsters too, so cooldown keeps dropping and can pass
						// below zero.
						dujiao.cooldown--;
					}

					// 玩家命令完整状态设置 ++++++++++++++++++++++++++++++++++++++++++++
					if (dujiao.state.playerSprite.getSequence() == 1
							&& dujiao.state.playerSprite.getFrame() == dujiao.state.playerSprite.getFrameCount() - 1) {
						dujiao.state.state = 0;
						dujiao.state.updateState();
					}

					// 绘制血条 +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
					if (dujiao.health > 0) {
						// Anchor 20 is Graphics.TOP | Graphics.LEFT.
						graphics.drawImage(dujiao.hpBarImage, dujiao.x - cameraX - 25, dujiao.y - cameraY - 70, 20);
						graphics.setColor(0xFFFF00);
						// Bar width scales to 43 pixels: health 50 of maxHealth 200 gives 43 * 50
						// / 200 = 10 pixels.
						graphics.fillRect(dujiao.x - cameraX - 21, dujiao.y - cameraY - 66, (43 * dujiao.health) / dujiao.maxHealth, 3);
						InventoryHud.drawNumberRight(graphics, dujiao.x - cameraX - 3, dujiao.y - cameraY - 76, dujiao.health);
						InventoryHud.drawNumber(graphics, dujiao.x - cameraX + 5, dujiao.y - cameraY - 76, dujiao.maxHealth);
						graphics.drawImage(InventoryHud.xgImage, dujiao.x - cameraX + 5, dujiao.y - cameraY - 76, Graphics.TOP | Graphics.RIGHT);
					}

					// 绘制小怪 +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
					if (!dujiao.polymorphed && dujiao.deathRise < 320) { // 小怪存在,直接摆放位置
						dujiao.bodySprite.setX(dujiao.x - cameraX);
						dujiao.bodySprite.setY(dujiao.y - cameraY + offsetY + 13 - dujiao.deathRise);
						dujiao.bodySprite.paint(graphics);
						dujiao.bodySprite.nextFrame();
					} else if (dujiao.deathRise < 320) {
						dujiao.sheepSprite.setX(dujiao.x - cameraX);
						dujiao.sheepSprite.setY(dujiao.y - cameraY + offsetY + 10);
						dujiao.sheepSprite.nextFrame();
						dujiao.sheepSprite.paint(graphics);
						if (dujiao.deathSprite.getFrame() < dujiao.deathSprite.getFrameCount() - 1) {
							dujiao.deathSprite.setX(dujiao.x - cameraX);
							dujiao.deathSprite.setY(dujiao.y - cameraY + 10);
							dujiao.deathSprite.nextFrame();
							dujiao.deathSprite.paint(graphics);
						}

						// Retreating ends after the 208 count runs out, which also restores the
						// timer and rewinds the death sprite for next use.
						if (dujiao.polymorphTimer > 0) {
							dujiao.polymorphTimer--;
						} else {
							dujiao.polymorphed = false;
							dujiao.polymorphTimer = 208;
							dujiao.deathSprite.setSequence(0);
						}
					}

					// 出手攻击 ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
					if (dujiao.moveDirection == 3 && !dujiao.stunned && dujiao.sinkOffset != 0 && dujiao.shotCooldown <= 0) {
						if (dujiao.bodySprite.getSequence() != 2) {
							dujiao.bodySprite.setSequence(2);
						}
						dujiao.blastSprite.setSequence(0);
						if (dujiao.sinkOffset == 1) {
							dujiao.blastSprite.setX(dujiao.shotX - cameraX - 10);
							dujiao.blastSprite.setY(dujiao.shotY - cameraY - 13);
						} else if (dujiao.sinkOffset == 2) {
							dujiao.blastSprite.setX(dujiao.shotX - cameraX + 10);
							dujiao.blastSprite.setY(dujiao.shotY - cameraY - 13);
						}

						// The projectile appears only during the last four body frames: with 10
						// frames, frames 6 to 9.
						if (dujiao.bodySprite.getFrame() > dujiao.bodySprite.getFrameCount() - 5) {
							dujiao.blastSprite.paint(graphics);
						}

						// On the final frame the shot is released: stunned marks a shot in flight,
						// and shotCooldown 50 delays the next attack.
						if (dujiao.bodySprite.getFrame() == dujiao.bodySprite.getFrameCount() - 1) {
							dujiao.stunned = true;
							dujiao.shotCooldown = 50;
						}
					} else if (dujiao.moveDirection == 3 && dujiao.shotCooldown > 0) {
						dujiao.shotCooldown--;
						dujiao.bodySprite.setSequence(0);
					}

					// While stunned the projectile flies from shotX, which is moved instead of
					// the monster's own x.
					if (dujiao.stunned) {
						if (dujiao.blastSprite.getSequence() != 1) {
							dujiao.blastSprite.setSequence(1);
							dujiao.bodySprite.setSequence(4);
						}

						if (dujiao.sinkOffset == 1) {
							dujiao.blastSprite.setX(dujiao.shotX - cameraX - 20);
							dujiao.blastSprite.setY(dujiao.shotY - cameraY - 20);
						} else {
							dujiao.blastSprite.setX(dujiao.shotX - cameraX + 20);
							dujiao.blastSprite.setY(dujiao.shotY - cameraY - 20);
						}

						dujiao.blastSprite.paint(graphics);
						dujiao.blastSprite.nextFrame();
						// The shot moves 4 pixels per call until it passes screen x -30 going left
						// or 270 going right, then movement resumes in the saved direction.
						if (dujiao.sinkOffset == 1) {
							if (dujiao.shotX - cameraX > -30) {
								dujiao.shotX -= 4;
							} else {
								dujiao.moveDirection = dujiao.sinkOffset;
								dujiao.stunned = false;
							}
						} else if (dujiao.sinkOffset == 2) {
							if (dujiao.shotX - cameraX < 270) {
								dujiao.shotX += 4;
							} else {
								dujiao.moveDirection = dujiao.sinkOffset;
								dujiao.stunned = false;
							}
						}

						// 飞行物命中玩家
						if (dujiao.state.playerSprite.getSequence() != 18 && dujiao.state.playerSprite.getSequence() != 9) {
							// Hit box is 40 pixels wide around the player and reaches from 60
							// pixels above to 20 below the player's y.
							if (dujiao.shotX - cameraX <= dujiao.state.playerX + 20
									&& dujiao.shotX - cameraX >= dujiao.state.playerX - 20
									&& dujiao.shotY - cameraY <= dujiao.state.playerY + 20
									&& dujiao.shotY - cameraY >= dujiao.state.playerY - 60) {
								// Damage needs ammo left and a player not attacking, auto-playing
								// or showing an effect; otherwise the shot still ends below
								// without effect.
								if (GameUtil.hp > 0 && dujiao.state.attacking == false && dujiao.state.autoPlay == false
										&& dujiao.state.skillCasting == false) {
									int hitRoll = ((dujiao.state.random.nextInt() >>> 1) % 100);
									// A roll below GameUtil.dodgeRate sets dodgeShown at the player's
									// position and takes no ammo.
									if (hitRoll < GameUtil.dodgeRate) {
										dujiao.state.dodgeShown = true;
										dujiao.state.dodgeX = playerX;
										dujiao.state.popupY = playerY;
									} else {
										// Otherwise ammo loses the monster's damage and every
										// player action is cleared into state 1.
										GameUtil.hp -= dujiao.damage;
										dujiao.state.showHitEffect();
										dujiao.state.state = 1;
										dujiao.state.updateState();
										dujiao.state.screenShake = true;
										dujiao.state.critical = false;
										dujiao.state.lastDamage = dujiao.damage;
										dujiao.state.attacking = false;
										dujiao.state.autoPlay = false;
										dujiao.state.skillCasting = false;
										dujiao.state.keyReleased(0);
									}
								} else if (GameUtil.hp <= 0) {
									if (dujiao.state.playerSprite.getSequence() != 8) {
										dujiao.state.state = 7;
										dujiao.state.updateState();
									}
								}
								// Any contact ends the shot, whatever its effect.
								dujiao.moveDirection = dujiao.sinkOffset;
								dujiao.stunned = false;
							}
						}
					}

					// A dead monster stays in its slot, rising, until deathRise reaches 320.
					if (dujiao.health <= 0) {
						dujiao.polymorphTimer = 208;
						dujiao.polymorphed = false;
						dujiao.dying = true;
						// A wind-up ends with the monster, so the attack above can no longer take
						// the body off sequence 3 and grant the reward again.
						dujiao.moveDirection = 0;
						// Switching to sequence 3 means the reward below is granted only on the
						// first call after death.
						if (dujiao.bodySprite.getSequence() != 3) {
							// Experience is expReward times expMultiplier, for example 15 * 2 =
							// 30.
							dujiao.state.levelUpEffect = GameUtil.calcExp(dujiao.expReward * GameUtil.expMultiplier);
							dujiao.state.showMessage = true;
							dujiao.state.message = "获得" + (dujiao.expReward * GameUtil.expMultiplier) + "经验!";
							dujiao.deathSprite.setY(dujiao.y - cameraY + 10);
							dujiao.bodySprite.setSequence(3);
							// questKillCount only counts up under the GameData condition and stops at
							// 10, where questCompleted is set and GameData.questStatus becomes 2.
							if (GameData.questAccepted && (GameData.questTarget - 1) == GameData.stage && !GameData.questHandedIn) {
								if (dujiao.state.questKillCount < 10) {
									dujiao.state.questKillCount++;
									if (dujiao.state.questKillCount == 10) {
										questCompleted = true;
										GameData.questStatus = 2;
									}
								}
							}
						}
						if (dujiao.deathSprite.getFrame() < dujiao.deathSprite.getFrameCount() - 1) {
							dujiao.deathSprite.setX(dujiao.x - cameraX);
							dujiao.deathSprite.nextFrame();
							dujiao.deathSprite.paint(graphics);
						}
						// At 10 per call, 32 calls after death deathRise reaches 320 and the slot
						// is freed.
						dujiao.deathRise += 10;
					}

					// Each arm effect plays once through its frames and is then hidden by clearing
					// its flag.
					if (dujiao.struck) {
						if (dujiao.hitEffect.getFrame() < dujiao.hitEffect.getFrameCount() - 1) {
							dujiao.hitEffect.setX(dujiao.x - cameraX);
							dujiao.hitEffect.setY(dujiao.y - cameraY - 10);
							dujiao.hitEffect.nextFrame();
							dujiao.hitEffect.paint(graphics);
						} else {
							dujiao.struck = false;
						}
					}

					if (dujiao.blasting) {
						if (dujiao.critEffect.getFrame() < dujiao.critEffect.getFrameCount() - 1) {
							dujiao.critEffect.setX(dujiao.x - cameraX);
							dujiao.critEffect.setY(dujiao.y - cameraY - 10);
							dujiao.critEffect.nextFrame();
							dujiao.critEffect.paint(graphics);
						} else {
							dujiao.blasting = false;
						}
					}

					// Frees the slot at the end of the pass, after all drawing for this monster is
					// done.
					if (this.dujiaoMonsters[i].deathRise >= 320) {
						this.dujiaoMonsters[i] = null;
					}
				}
			}
		}
	}

    /*
     * Runs the monster side of each frame on an MIDP Canvas: it draws every monster near the camera
     * with its hp bar, and advances the monster's patrol, counterattack, hit and death logic in the
     * same pass. The player's side arrives through shared fields that other code sets (state,
     * attacking, autoPlay, facing, playerX, playerY, targetX). Results go back through damage, popup
     * and effect fields and through static GameUtil and GameData values such as hp, experience and
     * quest progress. Monster data is kept in parallel arrays indexed by monster: monsterPos holds world
     * x and y, monsterState holds a table of counters, and werewolfSprites needs one sprite per entry.
     * Hits and strikes call updateState, flashBackground and keyReleased to hand state changes back to
     * the player logic. drawBoss52 passes the camera and player position to a MapRenderer when one is
     * present.
     *
     // GameCanvas - Main game canvas class extending Canvas
     */
    // Draws the monsters near the screen and runs their movement, attacks and deaths
    private void updateMonsters() {
        // A null or empty monster list skips drawing and also every effect that follows the loop,
        // including the kill effect.
        if (this.monsterPos != null && this.monsterPos.length > 0) {
            int startIndex;
            if (!this.autoPlay && !this.attacking) {
                if (!questCompleted) {
                    this.activeCount = 0;
                }
            } else {
                this.activeCount++;
            }

            // Monsters are handled in array order. When a state 13 or 15 hit clears attacking, the
            // monsters after it in the array can't be struck on that frame unless autoPlay is on.
            for (startIndex = 0; startIndex < this.monsterPos.length; ++startIndex) {
                // Only a monster whose screen x is in (-40, 280) and screen y in (-40, 360) is
                // drawn or updated. Outside that window all its counters stay frozen until the
                // camera brings it back.
                if (this.monsterPos[startIndex][0] - this.cameraX > -40
                        && this.monsterPos[startIndex][0] - this.cameraX < 280
                        && this.monsterPos[startIndex][1] - this.cameraY > -40
                        && this.monsterPos[startIndex][1] - this.cameraY < 360) {
                    // Stun countdown. A state 15 hit sets it to 100, and while it is above 0 the
                    // monster neither counterattacks nor runs its idle and walk timers.
                    if (this.monsterState[startIndex][6][1] > 0) {
                        --this.monsterState[startIndex][6][1];
                    }

                    // With no effect flag the monster's sprite is painted, but only while [4][1]
                    // is above 0, because that value is used up after death to hide the body.
                    if (this.monsterState[startIndex][6][0] == 0) {
                        if (this.monsterState[startIndex][4][1] > 0) {
                            this.werewolfSprites[startIndex].setX(this.monsterPos[startIndex][0] - this.cameraX);
                            // On map 1 monsters are drawn 6 pixels lower than on other maps; the
                            // -2 and [5][1] terms apply on every map.
                            if (GameData.stage == 1) {
                                this.werewolfSprites[startIndex].setY(this.monsterPos[startIndex][1] - 2 + this.monsterState[startIndex][5][1] - this.cameraY + this.offsetY + 6);
                            } else {
                                this.werewolfSprites[startIndex].setY(this.monsterPos[startIndex][1] - 2 + this.monsterState[startIndex][5][1] - this.cameraY + this.offsetY);
                            }

                            this.werewolfSprites[startIndex].paint(this.graphics);
                        }

                        // While paused this monster's pass ends right after painting it, so no
                        // timer, hp, movement or effect state advances that frame.
                        if (GameData.tutorialActive) {
                            continue;
                        }
                    } else if (this.monsterState[startIndex][1][0] > 0) {
                        int facingSaved;
                        if (this.sheepTimer > 0) {
                            --this.sheepTimer;
                            this.sheepSprite.setX(this.monsterPos[startIndex][0] - this.cameraX);
                            this.sheepSprite.setY(this.monsterPos[startIndex][1] + 8 - this.cameraY + this.offsetY);
                            this.sheepSprite.paint(this.graphics);
                        } else {
                            // When the countdown ends, every monster's flag is cleared at once,
                            // not just this one's. effectTick and sheepTimer are reset for the next
                            // use.
                            for (facingSaved = 0; facingSaved < this.monsterPos.length; ++facingSaved) {
                                this.monsterState[facingSaved][6][0] = 0;
                            }

                            this.effectTick = 0;
                            this.sheepTimer = 208;
                        }

                        // The death sprite plays through once at the start of the effect, 10
                        // pixels below the monster's y, and is held back while skillCasting is set.
                        // effectTick stops it at the sprite's frame count.
                        if (this.effectTick < this.deathSprite.getFrameCount() && !this.skillCasting) {
                            ++this.effectTick;
                            this.deathSprite.setX(this.monsterPos[startIndex][0] - this.cameraX);
                            this.deathSprite.setY(this.monsterPos[startIndex][1] + 10 - this.cameraY + this.offsetY);
                            this.deathSprite.paint(this.graphics);
                            this.deathSprite.nextFrame();
                        }
                    }

                    // Hp bar, for living monsters only. Anchor 20 is TOP | LEFT in MIDP Graphics,
                    // so hpBarFrame's corner sits 25 pixels left of and 50 above the monster.
                    // Adding [5][1] keeps the bar with a sprite that has been shifted vertically.
                    if (this.monsterState[startIndex][1][0] > 0) {
                        this.graphics.drawImage(this.hpBarFrame, this.monsterPos[startIndex][0] - this.cameraX - 25, this.monsterPos[startIndex][1] + this.monsterState[startIndex][5][1] - this.cameraY - 50, 20);
                        this.graphics.setColor(16776960);
                        // The fill scales hp into 43 pixels: hp 50 of maxHp 100 gives 50 * 43 /
                        // 100 = 21 pixels. It is drawn in 0xFFFF00, set on the line before, and is
                        // 3 pixels tall.
                        this.graphics.fillRect(this.monsterPos[startIndex][0] - this.cameraX - 21, this.monsterPos[startIndex][1] + this.monsterState[startIndex][5][1] - this.cameraY - 46, this.monsterState[startIndex][1][0] * 43 / this.maxHp, 3);
                        // maxHp is drawn starting at x + 4 and the current hp ends at x - 3, so
                        // the current hp sits left of the maximum. xgImage is anchored top-right
                        // (24 is TOP | RIGHT) at the same x + 4, which places it between the two
                        // numbers.
                        InventoryHud.drawNumber(this.graphics, this.monsterPos[startIndex][0] - this.cameraX + 4, this.monsterPos[startIndex][1] + this.monsterState[startIndex][5][1] - this.cameraY - 56, this.maxHp);
                        InventoryHud.drawNumberRight(this.graphics, this.monsterPos[startIndex][0] - this.cameraX - 3, this.monsterPos[startIndex][1] + this.monsterState[startIndex][5][1] - this.cameraY - 56, this.monsterState[startIndex][1][0]);
                        this.graphics.drawImage(InventoryHud.xgImage, this.monsterPos[startIndex][0] - this.cameraX + 4, this.monsterPos[startIndex][1] + this.monsterState[startIndex][5][1] - this.cameraY - 56, 24);
                    }

                    // Once a dying monster has played every frame of action 5, each further frame
                    // spends one unit of [4][1] and lifts the monster 10 pixels. With [4][1] at 3,
                    // the body rises 30 pixels over 3 frames and then stops being painted.
                    if (this.monsterState[startIndex][2][1] == 5 && this.monsterState[startIndex][3][1] >= this.werewolfSprites[startIndex].getFrameCount()) {
                        --this.monsterState[startIndex][4][1];
                        this.monsterState[startIndex][5][1] -= 10;
                    } else {
                        // Every other monster steps its sprite animation once per frame; a death
                        // animation that has finished is not stepped any further.
                        this.werewolfSprites[startIndex].nextFrame();
                    }

                    // Hp at zero or below always leads here, whether it came from a normal hit, a
                    // doubled critical or a critMode 1 critical.
                    if (this.monsterState[startIndex][1][0] <= 0) {
                        // The action 5 check makes the kill rewards run only once per monster; on
                        // later frames only the death frame counter advances.
                        if (this.monsterState[startIndex][2][1] != 5) {
                            this.monsterState[startIndex][6][0] = 0;
                            this.monsterState[startIndex][2][1] = 5;
                            this.werewolfSprites[startIndex].setSequence(5);
                            this.killEffectActive = true;
                            this.effectTick = 0;
                            this.killEffectIndex = startIndex;
                            // levelUpEffect receives the value GameUtil.calcExp returns for this award.
                            this.levelUpEffect = GameUtil.calcExp(this.werewolfExp * GameUtil.expMultiplier);
                            this.showMessage = true;
                            // The text reads "Gained N experience!", where N is the amount just
                            // awarded.
                            this.message = new StringBuffer().append("获得").append(this.werewolfExp * GameUtil.expMultiplier).append("经验!").toString();
                            // A kill only counts toward the quest while the quest is active and
                            // not done, the current map is the quest target (index GameData.questTarget - 1), and
                            // fewer than 10 deaths are recorded. The tenth kill marks the boss as
                            // defeated.
                            if (GameData.questAccepted && GameData.questTarget - 1 == GameData.stage && !GameData.questHandedIn && this.questKillCount < 10) {
                                ++this.questKillCount;
                                if (this.questKillCount == 10) {
                                    questCompleted = true;
                                    GameData.questStatus = 2;
                                }
                            }
                        }

                        // The frame counter stops at the sprite's frame count, which is exactly
                        // the value the removal check above waits for.
                        if (this.monsterState[startIndex][3][1] < this.werewolfSprites[startIndex].getFrameCount()) {
                            ++this.monsterState[startIndex][3][1];
                        }
                    } else {
                        // Player strikes reach only monsters on the player's exact row (screen y
                        // equal to playerY), and only while attacking or autoPlay is on and no
                        // skillCasting is running.
                        if ((this.attacking || this.autoPlay) && !this.skillCasting && this.monsterPos[startIndex][1] - this.cameraY == this.playerY) {
                            if (this.state == 13) {
                                // State 13 hits the first monster in array order whose screen x is
                                // in [targetX - 10, targetX + 10); with targetX at 100 that is 90
                                // to 109.
                                if (this.monsterPos[startIndex][0] - this.cameraX >= this.targetX - 10 && this.monsterPos[startIndex][0] - this.cameraX < this.targetX + 10) {
                                    // The struck monster is forced into action 6, and setSequence is
                                    // only called when the action actually changes.
                                    if (this.monsterState[startIndex][2][1] != 6) {
                                        this.monsterState[startIndex][2][1] = 6;
                                        this.werewolfSprites[startIndex].setSequence(6);
                                    }

                                    this.skillHitActive = true;
                                    this.targetIndex = startIndex;
                                    if (this.monsterState[startIndex][1][0] > 0) {
                                        // Critical roll: a value of 0..99 below GameUtil.criticalChance
                                        // doubles the damage by shifting attack left one bit, so
                                        // an attack of 12 removes 24 hp.
                                        if ((this.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                            this.monsterState[startIndex][1][0] -= GameUtil.baseDamage << 1;
                                            this.screenShake = true;
                                            this.critBurst = true;
                                            this.critical = true;
                                        } else {
                                            this.critical = false;
                                            this.monsterState[startIndex][1][0] -= GameUtil.baseDamage;
                                        }

                                        // The popup uses the monster's world x, not its screen x,
                                        // and its second slot restarts at 50.
                                        this.damagePopup[0] = this.monsterPos[startIndex][0];
                                        this.damagePopup[1] = 50;
                                        this.lastDamage = GameUtil.baseDamage;
                                    }

                                    // Resetting [4][0] makes the monster's current idle or walk
                                    // phase start over after the hit.
                                    this.monsterState[startIndex][4][0] = 0;
                                    this.flashBackground();
                                    // Clearing attacking ends the strike after one target.
                                    // castFrame, frameIndex, blocked, state and targetX all
                                    // return to their rest values before updateState runs.
                                    this.attacking = false;
                                    this.castFrame = 0;
                                    this.frameIndex = 0;
                                    this.blocked = false;
                                    this.state = 0;
                                    this.targetX = 0;
                                    this.updateState();
                                }
                            } else if (this.state == 15) {
                                if (this.monsterPos[startIndex][0] - this.cameraX >= this.targetX - 10 && this.monsterPos[startIndex][0] - this.cameraX < this.targetX + 10) {
                                    if (this.monsterState[startIndex][2][1] != 6) {
                                        this.monsterState[startIndex][2][1] = 6;
                                        this.werewolfSprites[startIndex].setSequence(6);
                                    }

                                    this.skillHitActive = true;
                                    this.targetIndex = startIndex;
                                    if (this.monsterState[startIndex][1][0] > 0) {
                                        if ((this.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                            this.monsterState[startIndex][1][0] -= GameUtil.baseDamage << 1;
                                            this.screenShake = true;
                                            this.critBurst = true;
                                            this.critical = true;
                                        } else {
                                            this.critical = false;
                                            this.monsterState[startIndex][1][0] -= GameUtil.baseDamage;
                                        }

                                        this.damagePopup[0] = this.monsterPos[startIndex][0];
                                        this.damagePopup[1] = 50;
                                        this.lastDamage = GameUtil.baseDamage;
                                        // This is the only difference from state 13: the struck
                                        // monster is stunned for 100 frames, which skips its
                                        // counterattack and its idle and walk timers.
                                        this.monsterState[startIndex][6][1] = 100;
                                    }

                                    this.monsterState[startIndex][4][0] = 0;
                                    this.flashBackground();
                                    this.attacking = false;
                                    this.castFrame = 0;
                                    this.frameIndex = 0;
                                    this.blocked = false;
                                    this.state = 0;
                                    this.targetX = 0;
                                    this.updateState();
                                }
                            } else if ((this.state == 11 || this.autoPlay && this.stormSprite.getFrame() == 1)
                                    && this.monsterPos[startIndex][0] - this.cameraX >= this.playerX - 20
                                    && this.monsterPos[startIndex][0] - this.cameraX < this.playerX + 20) {
                                // Reached for state 11, or in autoPlay when stormSprite shows
                                // frame 1, with the monster's screen x in [playerX - 20, playerX +
                                // 20). Unlike states 13 and 15, nothing is reset afterwards, so
                                // every monster in that span is struck on the same frame.
                                if (this.monsterState[startIndex][2][1] != 6) {
                                    this.monsterState[startIndex][2][1] = 6;
                                    this.werewolfSprites[startIndex].setSequence(6);
                                }

                                this.skillHitActive = true;
                                this.targetIndex = startIndex;
                                if (this.monsterState[startIndex][1][0] > 0) {
                                    if ((this.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                        this.monsterState[startIndex][1][0] -= GameUtil.baseDamage << 1;
                                        this.screenShake = true;
                                        this.critBurst = true;
                                        this.critical = true;
                                    } else {
                                        this.critical = false;
                                        this.monsterState[startIndex][1][0] -= GameUtil.baseDamage;
                                    }

                                    this.damagePopup[0] = this.monsterPos[startIndex][0];
                                    this.damagePopup[1] = 50;
                                    this.lastDamage = GameUtil.baseDamage;
                                }

                                this.monsterState[startIndex][4][0] = 0;
                                this.flashBackground();
                            }
                        }

                        // Melee hits and counterattacks need the same exact row and player hp
                        // above 0. The left span is [playerX - 30, playerX) and the right span is
                        // [playerX, playerX + 30], so a monster exactly at playerX counts as on
                        // the right.
                        if (this.monsterPos[startIndex][1] - this.cameraY == this.playerY && GameUtil.hp > 0) {
                            if (this.monsterPos[startIndex][0] - this.cameraX >= this.playerX - 30 && this.monsterPos[startIndex][0] - this.cameraX < this.playerX) {
                                // The player's swing lands on a monster on the left only when
                                // facing is 0 and state is above 10.
                                if (this.facing == 0 && this.state > 10) {
                                    if (this.monsterState[startIndex][2][0] != 1) {
                                        this.monsterState[startIndex][2][0] = 1;
                                        // Turning the monster gives the new direction the unspent
                                        // part of its 100-pixel patrol. After walking 30 pixels
                                        // left, [0][0] is 70, so [0][1] becomes 30 and the monster
                                        // walks back to where it started before turning again.
                                        this.monsterState[startIndex][0][1] = 100 - this.monsterState[startIndex][0][0];
                                    }

                                    if (this.monsterState[startIndex][2][1] != 6) {
                                        this.monsterState[startIndex][2][1] = 6;
                                        this.werewolfSprites[startIndex].setSequence(6);
                                    }

                                    // Damage is applied only on frames where the player sprite
                                    // shows frame 1, not on every frame of the swing.
                                    if (this.monsterState[startIndex][1][0] > 0 && this.playerSprite.getFrame() == 1) {
                                        if ((this.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                            // critMode 0 doubles attack; critMode 1 removes all
                                            // remaining hp. In that case lastDamage shows the hp
                                            // that was left, for example 17 for a monster at 17
                                            // hp.
                                            if (GameUtil.critMode == 0) {
                                                this.monsterState[startIndex][1][0] -= GameUtil.baseDamage << 1;
                                                this.lastDamage = GameUtil.baseDamage;
                                            } else if (GameUtil.critMode == 1) {
                                                this.lastDamage = this.monsterState[startIndex][1][0];
                                                this.monsterState[startIndex][1][0] -= this.monsterState[startIndex][1][0];
                                            }

                                            this.screenShake = true;
                                            this.critBurst = true;
                                            this.skillHitActive = true;
                                            this.critical = true;
                                            this.damagePopup[0] = this.monsterPos[startIndex][0];
                                            this.damagePopup[1] = 50;
                                        } else if ((this.random.nextInt() >>> 1) % 100 > 5) {
                                            this.critical = false;
                                            this.monsterState[startIndex][1][0] -= GameUtil.baseDamage;
                                            this.hitX = this.monsterPos[startIndex][0] - this.cameraX;
                                            this.hitY = this.monsterPos[startIndex][1] - this.cameraY;
                                            this.normalHitActive = true;
                                            this.damagePopup[0] = this.monsterPos[startIndex][0];
                                            this.damagePopup[1] = 50;
                                            this.lastDamage = GameUtil.baseDamage;
                                        } else {
                                            this.dodgeShown = true;
                                            this.dodgeX = this.monsterPos[startIndex][0] - this.cameraX;
                                            this.popupY = this.monsterPos[startIndex][1] - this.cameraY;
                                        }
                                    }

                                    // The walk timer restarts on every frame the player swings at
                                    // this side, whether the swing hits or not.
                                    this.monsterState[startIndex][4][0] = 0;
                                } else if (this.monsterState[startIndex][3][0] == 1 && !this.attacking && this.monsterState[startIndex][6][1] <= 0) {
                                    // A counterattack from the left needs the monster turned
                                    // toward the player ([3][0] == 1, the mirrored transform 2 it
                                    // uses while walking to larger x), the player not attacking,
                                    // and no stun. Outside actions 2, 3 and 5, the monster plays
                                    // its current action to the last frame before rolling what to
                                    // do next.
                                    if (this.monsterState[startIndex][2][1] != 2 && this.monsterState[startIndex][2][1] != 3 && this.monsterState[startIndex][2][1] != 5) {
                                        if (this.monsterState[startIndex][3][1] < this.werewolfSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            this.monsterState[startIndex][3][1] = 0;
                                            // 40 percent of rolls (0..3 out of 0..9) start action
                                            // 3, the leap. The rest start action 2, the strike,
                                            // unless the player sprite is in action 18 or the
                                            // monster is already striking.
                                            if ((this.random.nextInt() >>> 1) % 10 < 4) {
                                                if (this.monsterState[startIndex][2][1] != 3) {
                                                    this.werewolfSprites[startIndex].setSequence(3);
                                                    this.monsterState[startIndex][2][1] = 3;
                                                    this.state = 0;
                                                    this.updateState();
                                                }
                                            } else if (this.playerSprite.getSequence() != 18 && this.monsterState[startIndex][2][1] != 2) {
                                                this.werewolfSprites[startIndex].setSequence(2);
                                                this.monsterState[startIndex][2][1] = 2;
                                                // The strike is dodged when a 0..99 roll falls below
                                                // GameUtil.dodgeRate, which marks the player's own
                                                // position with dodgeShown. Otherwise monsterStrikeDamage comes
                                                // off GameUtil.hp immediately, when the strike
                                                // starts rather than at its last frame.
                                                if ((this.random.nextInt() >>> 1) % 100 < GameUtil.dodgeRate) {
                                                    this.dodgeShown = true;
                                                    this.dodgeX = this.playerX;
                                                    this.popupY = this.playerY;
                                                } else {
                                                    GameUtil.hp -= this.monsterStrikeDamage;
                                                    this.lastDamage = this.monsterStrikeDamage;
                                                    this.keyReleased(0);
                                                    this.showHitEffect();
                                                }
                                            }
                                        }
                                    }

                                    // Leap: after action 3's last frame the monster moves 50
                                    // pixels to larger x, which carries it from the player's left
                                    // across to the player's right. It then turns to transform 0,
                                    // facing smaller x, and starts action 4.
                                    if (this.monsterState[startIndex][2][1] == 3) {
                                        if (this.monsterState[startIndex][3][1] < this.werewolfSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            // The right-walk budget gets longer: below 50 it
                                            // becomes 150 minus itself (30 gives 120), otherwise
                                            // it grows by 50 (60 gives 110).
                                            if (this.monsterState[startIndex][0][1] < 50) {
                                                this.monsterState[startIndex][0][1] = 100 - this.monsterState[startIndex][0][1] + 50;
                                            } else {
                                                this.monsterState[startIndex][0][1] += 50;
                                            }

                                            this.monsterPos[startIndex][0] += 50;

                                            for (int i = 0; i < this.actionCount; ++i) {
                                                this.werewolfSprites[startIndex].setSequence(i);
                                                this.werewolfSprites[startIndex].setTransform(0);
                                            }

                                            this.monsterState[startIndex][2][1] = 4;
                                            this.werewolfSprites[startIndex].setSequence(4);
                                            this.monsterState[startIndex][3][1] = 0;
                                            // Direction 0 and [3][0] of 0 now match the transform
                                            // just applied, so the turning code further down does
                                            // not apply it again.
                                            this.monsterState[startIndex][2][0] = 0;
                                            this.monsterState[startIndex][3][0] = 0;
                                        }
                                    }

                                    // While the monster strikes, the player is put in state 1
                                    // unless attacking, autoPlay or skillCasting is on. If hp has
                                    // reached 0 and the player sprite is not in action 8, state 7
                                    // is set instead, and this repeats on every frame of the
                                    // strike.
                                    if (this.monsterState[startIndex][2][1] == 2) {
                                        if (GameUtil.hp > 0 || this.playerSprite.getSequence() == 8) {
                                            if (!this.attacking && !this.autoPlay && !this.skillCasting) {
                                                this.state = 1;
                                                this.updateState();
                                            }
                                        } else {
                                            this.state = 7;
                                            this.updateState();
                                        }

                                        // When the strike reaches its last frame, the monster
                                        // returns to action 0 and the player's state to 0.
                                        if (this.monsterState[startIndex][3][1] < this.werewolfSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            this.monsterState[startIndex][3][1] = 0;
                                            this.monsterState[startIndex][2][1] = 0;
                                            this.werewolfSprites[startIndex].setSequence(0);
                                            this.state = 0;
                                            this.updateState();
                                        }
                                    }
                                }
                            } else if (this.monsterPos[startIndex][0] - this.cameraX <= this.playerX + 30 && this.monsterPos[startIndex][0] - this.cameraX >= this.playerX) {
                                // Mirror of the left-side case for a monster in [playerX, playerX
                                // + 30]: the swing needs facing 1, and a struck monster is turned
                                // to direction 0.
                                if (this.facing == 1 && this.state > 10) {
                                    if (this.monsterState[startIndex][2][0] != 0) {
                                        this.monsterState[startIndex][2][0] = 0;
                                        this.monsterState[startIndex][0][1] = 100 - this.monsterState[startIndex][0][0];
                                    }

                                    if (this.monsterState[startIndex][2][1] != 6) {
                                        this.monsterState[startIndex][2][1] = 6;
                                        this.werewolfSprites[startIndex].setSequence(6);
                                    }

                                    if (this.monsterState[startIndex][1][0] > 0 && this.playerSprite.getFrame() == 1) {
                                        if ((this.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                            if (GameUtil.critMode == 0) {
                                                this.monsterState[startIndex][1][0] -= GameUtil.baseDamage << 1;
                                                this.lastDamage = GameUtil.baseDamage;
                                            } else if (GameUtil.critMode == 1) {
                                                this.lastDamage = this.monsterState[startIndex][1][0];
                                                this.monsterState[startIndex][1][0] -= this.monsterState[startIndex][1][0];
                                            }

                                            this.screenShake = true;
                                            this.critBurst = true;
                                            this.critical = true;
                                            this.skillHitActive = true;
                                            this.damagePopup[0] = this.monsterPos[startIndex][0];
                                            this.damagePopup[1] = 50;
                                        } else if ((this.random.nextInt() >>> 1) % 100 > 5) {
                                            this.critical = false;
                                            this.monsterState[startIndex][1][0] -= GameUtil.baseDamage;
                                            this.hitX = this.monsterPos[startIndex][0] - this.cameraX;
                                            this.hitY = this.monsterPos[startIndex][1] - this.cameraY;
                                            this.normalHitActive = true;
                                            this.damagePopup[0] = this.monsterPos[startIndex][0];
                                            this.damagePopup[1] = 50;
                                            this.lastDamage = GameUtil.baseDamage;
                                        } else {
                                            this.dodgeShown = true;
                                            this.dodgeX = this.monsterPos[startIndex][0] - this.cameraX;
                                            this.popupY = this.monsterPos[startIndex][1] - this.cameraY;
                                        }
                                    }

                                    this.monsterState[startIndex][4][0] = 0;
                                } else if (this.monsterState[startIndex][3][0] == 0 && !this.attacking && this.monsterState[startIndex][6][1] <= 0) {
                                    // A counterattack from the right needs [3][0] == 0, the
                                    // unmirrored transform used while walking to smaller x, which
                                    // points the monster at the player. The rolls and damage match
                                    // the left side.
                                    if (this.monsterState[startIndex][2][1] != 2 && this.monsterState[startIndex][2][1] != 3 && this.monsterState[startIndex][2][1] != 5) {
                                        if (this.monsterState[startIndex][3][1] < this.werewolfSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            this.monsterState[startIndex][3][1] = 0;
                                            if ((this.random.nextInt() >>> 1) % 10 < 4) {
                                                if (this.monsterState[startIndex][2][1] != 3) {
                                                    this.werewolfSprites[startIndex].setSequence(3);
                                                    this.monsterState[startIndex][2][1] = 3;
                                                    this.state = 0;
                                                    this.updateState();
                                                }
                                            } else if (this.playerSprite.getSequence() != 18 && this.monsterState[startIndex][2][1] != 2) {
                                                this.werewolfSprites[startIndex].setSequence(2);
                                                this.monsterState[startIndex][2][1] = 2;
                                                if ((this.random.nextInt() >>> 1) % 100 < GameUtil.dodgeRate) {
                                                    this.dodgeShown = true;
                                                    this.dodgeX = this.playerX;
                                                    this.popupY = this.playerY;
                                                } else {
                                                    GameUtil.hp -= this.monsterStrikeDamage;
                                                    this.lastDamage = this.monsterStrikeDamage;
                                                    this.showHitEffect();
                                                    this.keyReleased(0);
                                                }
                                            }
                                        }
                                    }

                                    if (this.monsterState[startIndex][2][1] == 3) {
                                        if (this.monsterState[startIndex][3][1] < this.werewolfSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            if (this.monsterState[startIndex][0][1] < 50) {
                                                this.monsterState[startIndex][0][1] = 100 - this.monsterState[startIndex][0][1] + 50;
                                            } else {
                                                this.monsterState[startIndex][0][1] += 50;
                                            }

                                            // The right-side leap moves 50 pixels to smaller x,
                                            // across to the player's left, and leaves the monster
                                            // mirrored with transform 2 and walking direction 1.
                                            this.monsterPos[startIndex][0] -= 50;

                                            for (int i = 0; i < this.actionCount; ++i) {
                                                this.werewolfSprites[startIndex].setSequence(i);
                                                this.werewolfSprites[startIndex].setTransform(2);
                                            }

                                            this.monsterState[startIndex][2][1] = 4;
                                            this.werewolfSprites[startIndex].setSequence(4);
                                            this.monsterState[startIndex][3][1] = 0;
                                            this.monsterState[startIndex][2][0] = 1;
                                            this.monsterState[startIndex][3][0] = 1;
                                        }
                                    }

                                    if (this.monsterState[startIndex][2][1] == 2) {
                                        if (GameUtil.hp > 0 || this.playerSprite.getSequence() == 8) {
                                            if (!this.attacking && !this.autoPlay && !this.skillCasting) {
                                                this.state = 1;
                                                this.updateState();
                                            }
                                        } else {
                                            this.state = 7;
                                            this.updateState();
                                        }

                                        if (this.monsterState[startIndex][3][1] < this.werewolfSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            this.monsterState[startIndex][3][1] = 0;
                                            this.monsterState[startIndex][2][1] = 0;
                                            this.werewolfSprites[startIndex].setSequence(0);
                                            this.state = 0;
                                            this.updateState();
                                        }
                                    }
                                }
                            } else if (this.monsterState[startIndex][2][1] > 1 && this.monsterState[startIndex][2][1] != 5) {
                                // On the same row but beyond 30 pixels, any action other than
                                // idle, walk or death drops back to idle. A strike, leap, action 4
                                // or hit animation therefore ends once the player is out of reach.
                                this.monsterState[startIndex][2][1] = 0;
                                this.werewolfSprites[startIndex].setSequence(0);
                            }
                        } else if (this.monsterState[startIndex][2][1] > 1 && this.monsterState[startIndex][2][1] != 5) {
                            // On a different row, or with player hp at 0 or below, the same reset
                            // to idle applies.
                            this.monsterState[startIndex][2][1] = 0;
                            this.werewolfSprites[startIndex].setSequence(0);
                        }

                        // The idle and walk cycle runs only when the monster is not stunned.
                        // Action 0 counts [4][0] up to [4][1] and then switches to walking. Action
                        // 1 counts again and then has a 50 percent chance (0..4 out of 0..9) of
                        // going idle. With [4][1] at 20, each count lasts 21 frames.
                        if (this.monsterState[startIndex][6][1] <= 0) {
                            if (this.monsterState[startIndex][2][1] == 0) {
                                if (this.monsterState[startIndex][4][0] < this.monsterState[startIndex][4][1]) {
                                    ++this.monsterState[startIndex][4][0];
                                } else {
                                    this.monsterState[startIndex][2][1] = 1;
                                    this.werewolfSprites[startIndex].setSequence(1);
                                    this.monsterState[startIndex][4][0] = 0;
                                }
                            } else if (this.monsterState[startIndex][2][1] == 1) {
                                if (this.monsterState[startIndex][4][0] < this.monsterState[startIndex][4][1]) {
                                    ++this.monsterState[startIndex][4][0];
                                } else {
                                    if ((this.random.nextInt() >>> 1) % 10 < 5) {
                                        this.monsterState[startIndex][2][1] = 0;
                                        this.werewolfSprites[startIndex].setSequence(0);
                                    }

                                    this.monsterState[startIndex][4][0] = 0;
                                }
                            }

                            // Direction 0 walks one pixel to smaller x per walking frame, spending
                            // [0][0]. When the budget is used up, the monster switches to
                            // direction 1 and [0][0] is refilled to 100 for the next leftward leg,
                            // so an uninterrupted patrol covers 100 pixels each way.
                            if (this.monsterState[startIndex][2][0] == 0) {
                                if (this.monsterState[startIndex][0][0] > 0) {
                                    // The sprite is only turned when [3][0] disagrees with the
                                    // walking direction. The loop selects each of the actionCount
                                    // actions to give it transform 0, so the current action has to
                                    // be selected again afterwards.
                                    if (this.monsterState[startIndex][2][0] != this.monsterState[startIndex][3][0]) {
                                        this.monsterState[startIndex][3][0] = 0;

                                        for (int i = 0; i < this.actionCount; ++i) {
                                            this.werewolfSprites[startIndex].setSequence(i);
                                            this.werewolfSprites[startIndex].setTransform(0);
                                        }

                                        this.werewolfSprites[startIndex].setSequence(this.monsterState[startIndex][2][1]);
                                    }

                                    // An idle monster keeps its budget; only action 1 moves the
                                    // monster and spends it.
                                    if (this.monsterState[startIndex][2][1] == 1) {
                                        --this.monsterState[startIndex][0][0];
                                        --this.monsterPos[startIndex][0];
                                    }
                                } else {
                                    this.monsterState[startIndex][2][0] = 1;
                                    this.monsterState[startIndex][0][0] = 100;
                                }
                            } else if (this.monsterState[startIndex][2][0] == 1) {
                                // Direction 1 mirrors direction 0: transform 2, one pixel to
                                // larger x per walking frame, and a switch back to direction 0
                                // with [0][1] refilled to 100.
                                if (this.monsterState[startIndex][0][1] > 0) {
                                    if (this.monsterState[startIndex][2][0] != this.monsterState[startIndex][3][0]) {
                                        this.monsterState[startIndex][3][0] = 1;

                                        for (int i = 0; i < this.actionCount; ++i) {
                                            this.werewolfSprites[startIndex].setSequence(i);
                                            this.werewolfSprites[startIndex].setTransform(2);
                                        }

                                        this.werewolfSprites[startIndex].setSequence(this.monsterState[startIndex][2][1]);
                                    }

                                    if (this.monsterState[startIndex][2][1] == 1) {
                                        --this.monsterState[startIndex][0][1];
                                        ++this.monsterPos[startIndex][0];
                                    }
                                } else {
                                    this.monsterState[startIndex][2][0] = 0;
                                    this.monsterState[startIndex][0][1] = 100;
                                }
                            }
                        }
                    }
                }
            }

            // The explosion animation advances once per frame here, however many monsters painted
            // it.
            this.sheepSprite.nextFrame();
            // The kill effect is drawn after the loop, so it appears over the monsters, at the
            // killed monster's screen position with no y offset. Once effectTick reaches the frame
            // count, the effect state clears.
            if (this.killEffectActive) {
                if (this.effectTick < this.deathSprite.getFrameCount()) {
                    ++this.effectTick;
                    this.deathSprite.setX(this.monsterPos[this.killEffectIndex][0] - this.cameraX);
                    this.deathSprite.setY(this.monsterPos[this.killEffectIndex][1] - this.cameraY);
                    this.deathSprite.paint(this.graphics);
                    this.deathSprite.nextFrame();
                } else {
                    this.killEffectActive = false;
                    this.effectTick = 0;
                    this.killEffectIndex = 0;
                }
            }

            // While this flag is set, the hit position follows the monster in targetIndex and is
            // recomputed every frame from its world position and the current camera.
            if (this.skillHitActive) {
                this.hitX = this.monsterPos[this.targetIndex][0] - this.cameraX;
                this.hitY = this.monsterPos[this.targetIndex][1] - this.cameraY;
            }
        }

    }

    /**
     * Marks a hit on the player. The popup x converts the screen playerX to world x minus 10:
     * playerX 120 with cameraX 300 gives 410. The hit effect goes 5 pixels right of the player, on
     * the player's row.
     */
    public final void showHitEffect() {
        this.damagePopup[1] = 50;
        this.damagePopup[0] = this.playerX + this.cameraX - 10;
        this.hitX = this.playerX + 5;
        this.hitY = this.playerY;
        this.normalHitActive = true;
    }

    /**
     * Draws the map only when a MapRenderer is set, and draws nothing otherwise. The y passed is
     * 10 - cameraY, so a cameraY of 40 passes -30; the screen-space player position and offsetY
     * are passed along with it.
     */
    private void drawBoss52() {
        if (this.boss52 != null) {
            this.boss52.draw(this.cameraX, 10 - this.cameraY, this.playerX, this.playerY, this.offsetY, this.graphics);
        }

    }

    /**
     * One frame of play, run by paint once the zone has loaded. While the pause menu is open only
     * drawPauseMenu runs: it paints its own full-screen background, and keyPressed hands every key to
     * the menu. Otherwise the player moves first, so that everything drawn after it uses this
     * frame's camera and position; then come the stage, the actors, the player with the HUD, the
     * victory banner, and last the damage number and the message line.
     */
    private void runPlayFrame() {
        if (this.menuOpen) {
            drawPauseMenu();
            return;
        }
        updateGame();
        drawStage();
        // The actors draw themselves over the stage and under the player, so that their calls to
        // flashBackground white out the scene but not the player and the HUD.
        updateMonsters();
        drawEntities();
        updateEnemies();
        updateDemons();
        drawBoss52();
        // The single actors get the same ground line as drawBoss52: 10 - cameraY.
        if (this.mushroomKing != null) {
            this.mushroomKing.updateAndDraw(this.cameraX, 10 - this.cameraY, this.playerX, this.playerY, this.offsetY, this.graphics);
        }
        if (this.twoHeadedDog != null) {
            this.twoHeadedDog.updateAndDraw(this.cameraX, 10 - this.cameraY, this.playerX, this.playerY, this.offsetY, this.graphics);
        }
        if (this.boss53 != null) {
            this.boss53.updateAndDraw(this.cameraX, 10 - this.cameraY, this.playerX, this.playerY, this.offsetY, this.graphics);
        }
        if (this.boss54 != null) {
            this.boss54.updateAndDraw(this.cameraX, 10 - this.cameraY, this.playerX, this.playerY, this.offsetY, this.graphics);
        }
        if (this.boss55 != null) {
            this.boss55.updateAndDraw(this.cameraX, 10 - this.cameraY, this.playerX, this.playerY, this.offsetY, this.graphics);
        }
        drawScene();
        drawQuestCompleted();
        drawNumbers();
    }

    /**
     * Draws the stage behind the actors. The background goes down three times across, at the
     * three parallax offsets, with its top at bgY so that it ends at the bottom of the map. Then
     * the cells on screen: the tile layers mapData, tileData and tileData2 through tileImages
     * (id 0 is an empty cell, which is why slot 0 of tileImages stays null), the markers of the
     * trigger cells 22 (exit), 20 (way on) and 21 (way back), and the chests not yet opened.
     * Markers and chests stand on their cell like the actors do: world y is the cell's top.
     */
    private void drawStage() {
        this.graphics.setColor(0x000000);
        this.graphics.fillRect(0, 0, 240, 320);
        int y = this.bgY - this.cameraY + this.offsetY;
        this.graphics.drawImage(this.background, this.bgOffset1, y, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(this.background, this.bgOffset2, y, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawImage(this.background, this.bgOffset3, y, Graphics.TOP | Graphics.LEFT);
        // Eight columns and eleven rows cover the screen; one more row below lets a marker that
        // stands on it reach up into the view.
        int i;
        int j;
        int x;
        for (i = this.cameraY >> 5; i <= (this.cameraY >> 5) + 11 && i < this.mapData.length; i++) {
            for (j = this.cameraX >> 5; j <= (this.cameraX >> 5) + 8 && j < this.mapData[0].length; j++) {
                if (i < 0 || j < 0) {
                    continue;
                }
                x = (j << 5) - this.cameraX;
                y = (i << 5) - this.cameraY + this.offsetY;
                if (this.mapData[i][j] > 0) {
                    this.graphics.drawImage(this.tileImages[this.mapData[i][j]], x, y, Graphics.TOP | Graphics.LEFT);
                }
                if (this.tileData[i][j] > 0) {
                    this.graphics.drawImage(this.tileImages[this.tileData[i][j]], x, y, Graphics.TOP | Graphics.LEFT);
                }
                if (this.tileData2[i][j] > 0) {
                    this.graphics.drawImage(this.tileImages[this.tileData2[i][j]], x, y, Graphics.TOP | Graphics.LEFT);
                }
                if (this.spawnLayer[i][j] == 22) {
                    this.graphics.drawImage(this.exitImage, x + 16, y, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (this.spawnLayer[i][j] == 20) {
                    this.graphics.drawImage(this.exitImage2, x + 16, y, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (this.spawnLayer[i][j] == 21) {
                    this.graphics.drawImage(this.entryImage, x + 16, y, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
        // A chest takes the player's strikes like an enemy does: on the strike frame of an attack,
        // on the player's row and within 50 px on the side the player faces. [0] starts at 30
        // and each strike takes the attack value off it; at 0 the chest opens, [1] is set so it
        // is no longer drawn, and its item goes into the bag with message 37 naming it.
        if (this.chestSpawnPoints != null) {
            for (i = 0; i < this.chestSpawnPoints.length; i++) {
                if (this.chestStates[i][1] != 0) {
                    continue;
                }
                x = this.chestSpawnPoints[i][0] + 16 - this.cameraX;
                y = this.chestSpawnPoints[i][1] - this.cameraY;
                if (y == this.playerY && this.state > 10
                        && this.playerSprite.getFrame() == this.playerSprite.getFrameCount() - 4
                        && ((this.facing == 0 && x > this.playerX - 50 && x <= this.playerX)
                        || (this.facing == 1 && x >= this.playerX && x < this.playerX + 50))) {
                    this.chestStates[i][0] -= GameUtil.baseDamage;
                    if (this.chestStates[i][0] <= 0) {
                        this.chestStates[i][1] = 1;
                        // The loot is one of the four potions, ids 1 to 4.
                        j = (this.random.nextInt() >>> 1) % 4 + 1;
                        InventoryHud.addItem(j, 1, 0);
                        GameData.hints[37] = new StringBuffer().append(GameData.hints[37]).append(GameData.itemNames[j - 1]).append("\u201d").toString();
                        InventoryHud.messageIndex = 37;
                        InventoryHud.messageVisible = true;
                        continue;
                    }
                }
                if (this.chestImage != null) {
                    this.graphics.drawImage(this.chestImage, x, y + this.offsetY, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Draws what hits and deaths leave behind. damagePopup[1] is the number of frames the last
     * damage stays up (50 after a normal hit, 10 after a critical); it rises one pixel a frame
     * above the row, at the world x in damagePopup[0], in large digits for a critical. A raised
     * showMessage runs message from right to left across the screen, starting at messageSlide
     * 240, and is cleared once the text has left the screen.
     */
    private void drawNumbers() {
        if (this.damagePopup[1] > 0) {
            if (this.critical) {
                drawLargeNumber(this.graphics, this.damagePopup[0] - this.cameraX - 16, this.playerY - 130 + this.damagePopup[1], this.lastDamage);
            } else {
                drawSmallNumber(this.graphics, this.damagePopup[0] - this.cameraX - 11, this.playerY - 130 + this.damagePopup[1], this.lastDamage);
            }
            this.damagePopup[1]--;
        }
        if (this.showMessage) {
            this.graphics.setColor(0xffffff);
            this.graphics.drawString(this.message, this.messageSlide, 60, Graphics.TOP | Graphics.LEFT);
            this.messageSlide -= 4;
            if (this.messageSlide + this.graphics.getFont().stringWidth(this.message) < 0) {
                this.showMessage = false;
                this.messageSlide = 240;
            }
        }
    }

    /*
     * Game-play screen for a J2ME canvas. While elapsed is 0, each paint call runs one step of a
     * staged asset load behind a LoadingScreen. Otherwise each paint handles scripted subtitle
     * triggers, menu panel closing, input, screen flashes and shake, and stage reloads. Every frame
     * then draws subtitles, transitions, the leave-game fade and the confirm dialog. State is shared
     * through static flags here and static fields of GameData, InventoryHud, GameState2 and
     * GameUtil. The Graphics is kept in a field only for the length of paint.
     */
	// Loads the photos of the current subtitle scene once
	private void loadPhotos() {
		if (this.photos[0] == null) {
			try {
				for (int i = 0; i < GameData.photoSceneIds[GameData.subtitleIndex].length; i++) {
					this.photos[GameData.photoSceneIds[GameData.subtitleIndex][i]] = Image.createImage(
							"/photo/p" + GameData.photoSceneIds[GameData.subtitleIndex][i] + ".png");
				}
			} catch (Exception e) {
			}
		}
	}

	public final void paint(Graphics g) {
		this.graphics = g;
		// Each load step runs in its own paint call, so the loading screen can redraw between
		// steps. If a step throws, progress is not advanced and the same step runs again on the
		// next frame.
		if (this.gamePhase == 0) {
			try {
				if (loadingScreen == null) {
					loadingScreen = new LoadingScreen();
				} else if (loadingScreen.progress < 40) {
					loadingScreen.progress += 2;
				} else if (loadingScreen.progress == 42) {
					// Stages share tile sets: 0, 4 and 7 use one set, 1 and 8 another, and 3 and 6
					// another. Stage 7 differs only in its background. Slot 0 of tileImages stays
					// null because tile files are numbered from 1. For example, stages 1 and 8
					// allocate 26 slots and load files 1 to 25.
					if (GameData.stage == 0 || GameData.stage == 4 || GameData.stage == 7) {
						this.tileImages = new Image[51];
						for (int i = 1; i < tileImages.length; i++) {
							this.tileImages[i] = Image
									.createImage("/game1/guanka1/" + "mogusenlin" + "_" + i + ".png");
						}
						if (GameData.stage == 7) {
							this.background = Image.createImage("/game1/guanka1/beijing1.png");
						} else {
							this.background = Image.createImage("/game1/guanka1/beijing.png");
						}
					} else if (GameData.stage == 1 || GameData.stage == 8) {
						this.tileImages = new Image[26];
						for (int i = 1; i < tileImages.length; i++) {
							this.tileImages[i] = Image
									.createImage("/game1/guanka2/" + "kuangshichang" + "_" + i + ".png");
						}
						this.background = Image.createImage("/game1/guanka2/beijing.png");
					} else if (GameData.stage == 2) {
						this.tileImages = new Image[43];
						for (int i = 1; i < tileImages.length; i++) {
							this.tileImages[i] = Image
									.createImage("/game1/guanka3/" + "bingtianxuedi" + "_" + i + ".png");
						}
						this.background = Image.createImage("/game1/guanka3/beijing.png");
					} else if (GameData.stage == 3 || GameData.stage == 6) {
						this.tileImages = new Image[35];
						for (int i = 1; i < tileImages.length; i++) {
							this.tileImages[i] = Image
									.createImage("/game1/guanka4/" + "yiji" + "_" + i + ".png");
						}
						this.background = Image.createImage("/game1/guanka4/beijing.png");
					} else if (GameData.stage == 5) {
						this.tileImages = new Image[19];
						for (int i = 1; i < tileImages.length; i++) {
							this.tileImages[i] = Image
									.createImage("/game1/guanka5/" + "huoyandi" + "_" + i + ".png");
						}
						this.background = Image.createImage("/game1/guanka5/beijing.png");
					} else if (GameData.stage == 9) {
						this.tileImages = new Image[33];
						for (int i = 1; i < tileImages.length; i++) {
							this.tileImages[i] = Image
									.createImage("/game1/guanka6/" + "youan" + "_" + i + ".png");
						}
						this.background = Image.createImage("/game1/guanka6/beijing.png");
					}
					this.hpBarFrame = Image.createImage("/game1/xuetiao.png");
					this.itemGotImage = Image.createImage("/game1/huodedaoju.png");

					loadingScreen.progress += 2;
				} else if (loadingScreen.progress == 44) {
					this.levelUpAnimation = new Sprite("/game1/spx/shengji.sprite", "/game1/spx/shengji.png");
					this.playerSprite = new Sprite("/game1/spx/zhujiao.sprite", "/game1/spx/zhujiao.png");
					this.deathSprite = new Sprite("/game1/spx/siwang.sprite", "/game1/spx/siwang.png");

					this.axeSprite = new Sprite("/game1/spx/futou.sprite", "/game1/spx/futou.png");
					this.ramSprite = new Sprite("/game1/spx/chongzhuang.sprite", "/game1/spx/chongzhuang.png");
					this.shockwaveSprite = new Sprite("/game1/spx/chongjibo.sprite", "/game1/spx/chongjibo.png");
					this.sheepSprite = new Sprite("/game1/spx/bianyang.sprite", "/game1/spx/bianyang.png");
					this.stormSprite = new Sprite("/game1/spx/fengbao.sprite", "/game1/spx/fengbao.png");
					this.skillCastSprite = new Sprite("/game1/spx/chufajineng.sprite", "/game1/spx/chufajineng.png");
					this.hudSprite = new Sprite("/action/xuanze.sprite", "/action/xuanze.png");
					this.hudSprite.setX(232);
					this.hudSprite.setY(312);

					this.leftDustSprite = new Sprite("/game1/spx/chentu.sprite", "/game1/spx/chentu.png");
					// Built from leftDustSprite through the Sprite copy constructor, then given
					// speed 2.
					this.rightDustSprite = new Sprite(this.leftDustSprite);
					this.rightDustSprite.setSpeed(2);
					this.glowSprite = new Sprite("/game1/spx/guangmang.sprite", "/game1/spx/guangmang.png");

					loadingScreen.progress += 2;
				} else if (loadingScreen.progress == 46) {
					this.hudTopImage = Image.createImage("/game1/ztshang.png");
					this.normalHitEffectSprite = new Sprite("/game1/spx/putongda.sprite", "/game1/spx/putongda.png");
					this.skillHitEffectSprite = new Sprite("/game1/spx/jinengda.sprite", "/game1/spx/jinengda.png");

					// Runs only after the player and effect sprites from step 44 exist.
					initLevel();

					this.digitImages = new Image[10];
					for (int i = 0; i < digitImages.length; i++) {
						this.digitImages[i] = Image.createImage("/shuzi/shuzi" + i + ".png");
					}
					this.bigDigitImages = new Image[10];
					for (int i = 0; i < bigDigitImages.length; i++) {
						this.bigDigitImages[i] = Image.createImage("/shuzi/dashuzi" + i + ".png");
					}

					this.cursorTopLeft = new Sprite("/action/xuanze.sprite", "/action/xuanze.png");
					this.cursorTopLeft.setX(8);
					this.cursorTopLeft.setY(312);
					// The three copies take cursorTopLeft's resources. Each is told apart only by
					// its frame (1, 2, 3) and, for cursorTopRight, by its position at the right
					// corner.
					this.cursorTopRight = new Sprite(this.cursorTopLeft);
					this.cursorBottomLeft = new Sprite(this.cursorTopLeft);
					this.cursorBottomRight = new Sprite(this.cursorTopLeft);
					this.cursorTopRight.setX(232);
					this.cursorTopRight.setY(312);
					this.cursorTopRight.setFrame(1);
					this.cursorBottomLeft.setFrame(2);
					this.cursorBottomRight.setFrame(3);
					this.flashSprites = new Sprite[4];
					this.flashSprites[0] = new Sprite("/action/flash.sprite", "/action/flash.png");
					this.flashSprites[1] = new Sprite(this.flashSprites[0]);
					this.flashSprites[2] = new Sprite(this.flashSprites[0]);
					this.flashSprites[3] = new Sprite(this.flashSprites[0]);

					// Five slots, one more than the four flash sprites.
					this.cooldowns = new int[5];
					this.spriteActive = new boolean[5];

					loadingScreen.progress += 2;
				} else if (loadingScreen.progress == 48) {
					this.dialogBoxImages = new Image[2];
					this.dialogBoxImages[0] = Image.createImage("/game1/dhk0.png");
					this.dialogBoxImages[1] = Image.createImage("/game1/dhk1.png");

					this.critSprite = new Sprite("/game1/spx/baojixiaoguo.sprite", "/game1/spx/baojixiaoguo.png");
					// Only allocated here, and filled later by loadPhotos.
					this.photos = new Image[12];
					this.exitImage = Image.createImage("/game1/chukou.png");
					this.exitImage2 = Image.createImage("/game1/chukou1.png");
					this.entryImage = Image.createImage("/game1/rukou.png");
					this.taskImages = new Image[4];
					for (int i = 0; i < taskImages.length; i++) {
						this.taskImages[i] = Image.createImage("/game1/renwudacheng" + i + ".png");
					}

					this.dodgeImage = Image.createImage("/game1/shanbi.png");
					this.levelUpTextImage = Image.createImage("/game1/shengji.png");
					this.quickBarImage = Image.createImage("/game1/kuaijie.png");
					this.levelImage = Image.createImage("/number/lv.png");
					this.targetsLeftImage = Image.createImage("/game1/mubiaoshengyu.png");

					loadingScreen.progress += 2;
				} else if (loadingScreen.progress < 100) {
					loadingScreen.progress += 2;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("game2 read Image Err!");
			}
			if (loadingScreen != null) {
				loadingScreen.paint(this.graphics);
			}
		} else {
			// Each listed scene and stage pair starts subtitle loading once. Setting loading to
			// true keeps this check from firing again until loading is cleared.
			if (!InventoryHud.effectActive && !GameData.tutorialActive) {
				if ((GameData.subtitleTrigger == 55 && GameData.stage == 0)
						|| (GameData.subtitleTrigger == 210 && GameData.stage == 1 && GameData.subMap == 1)
						|| (GameData.subtitleTrigger == 242 && GameData.stage == 2)
						|| (GameData.subtitleTrigger == 259 && GameData.stage == 3)
						|| (GameData.subtitleTrigger == 315 && GameData.stage == 6)
						|| (GameData.subtitleTrigger == 341 && GameData.stage == 8)
						|| (GameData.subtitleTrigger == 381 && GameData.stage == 9 && GameData.chapterCleared)) {
					GameData.tutorialActive = true;
					keyReleased(0);
				}
			}
			// Both offsets slide back to their hidden values. On the frame after panelY reaches
			// -80 the panel closes and its images are dropped so they can be collected. From
			// panelY 0 this takes four sliding frames plus one reset frame.
			if (this.menuClosing) {
				if (this.menuSlide > -240) {
					this.menuSlide -= 48;
				}
				if (this.panelY > -80) {
					this.panelY -= 20;
				} else {
					this.menuClosing = false;
					this.menuOpen = false;
					this.panelY = -80;
					this.previewImages = null;
					this.effectImages = null;
					this.itemCardImage = null;
					this.itemNameImages = null;
					this.quickItemBarImage = null;
					this.skillKeyBarImage = null;
					this.jgMenuImage = null;
					this.statLabels = null;
					this.questNameImages = null;
				}
			}
			if (!this.subMapChangePending) {
				runPlayFrame();

				// The burst is drawn for a single frame: four frames of critSprite, placed at the
				// four corners of the 240 by 320 screen.
				if (this.critBurst) {
					this.critSprite.setX(0);
					this.critSprite.setY(0);
					this.critSprite.setFrame(0);
					this.critSprite.paint(this.graphics);
					this.critSprite.setX(240);
					this.critSprite.setY(0);
					this.critSprite.setFrame(1);
					this.critSprite.paint(this.graphics);
					this.critSprite.setX(0);
					this.critSprite.setY(320);
					this.critSprite.setFrame(2);
					this.critSprite.paint(this.graphics);
					this.critSprite.setX(240);
					this.critSprite.setY(320);
					this.critSprite.setFrame(3);
					this.critSprite.paint(this.graphics);
					this.critBurst = false;
				}
				// The shake alternates 2 and -2 for six frames. Starting from 0 it gives 2, -2, 2,
				// -2, 2, -2, and on the seventh frame it resets to 0 and clears screenShake.
				if (this.screenShake) {
					if (this.offsetCount < 6) {
						if (this.offsetY != 2) {
							this.offsetY = 2;
						} else {
							this.offsetY = -2;
						}
						this.offsetCount++;
					} else {
						this.offsetCount = 0;
						this.screenShake = false;
						this.offsetY = 0;
					}
				}
				InventoryHud.drawMessageBox(this.graphics);
			} else if (!InventoryHud.effectActive) {
				initLevel();
				InventoryHud.effectActive = true;
				InventoryHud.effectType = 2;
				this.subMapChangePending = false;
			}
		}
		// Subtitle photos exist only while loading is on. Outside loading all slots are nulled
		// each frame, which also resets the slot 0 guard in loadPhotos.
		if (GameData.tutorialActive) {
			loadPhotos();
		} else {
			for (int i = 0; i < photos.length; i++) {
				this.photos[i] = null;
			}
		}
		GameData.drawSubtitle(this.graphics, this.photos);
		InventoryHud.drawTransition(this.graphics);

		// Transition type 1 is forced on every frame until its progress reaches 16. Then the next
		// scene is chosen: 8 after a win, 10 after an exit request.
		if (defeated || exitRequested) {
			InventoryHud.effectActive = true;
			InventoryHud.effectType = 1;
			if (InventoryHud.effectProgress == 16) {
				if (defeated) {
					GameState2.stateActive = 8;
					GameUtil.reset();
				} else {
					GameState2.stateActive = 10;
				}
				this.questKillCount = 0;
				this.midlet.music.stop();

				// The game is saved, and subMap zeroed, only when GameUtil.pendingSaves is not
				// positive.
				if (GameUtil.pendingSaves <= 0) {
					GameUtil.saveGame();
					GameData.subMap = 0;
				}
				// Clearing both flags and the transition state here stops the leave sequence from
				// firing again on the next frame.
				defeated = false;
				exitRequested = false;
				InventoryHud.effectActive = false;
				InventoryHud.effectProgress = 0;
			}
		}
		// Drawn last, so it covers the whole screen over everything else. Anchor 17 is HCENTER
		// plus TOP, which centres the prompt at x 120. The two soft-key labels sit in the bottom
		// corners.
		if (this.confirmDialogOpen) {
			this.graphics.setColor(0x000000);
			this.graphics.fillRect(0, 0, 240, 320);
			this.graphics.setColor(0xffffff);
			this.graphics.drawString("你确定要返回主菜单", 120, 130, 17);
			this.graphics.drawString("确定", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
			this.graphics.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// Dropping the reference keeps code outside paint from drawing with a Graphics that is
		// only valid during this call.
		this.graphics = null;
	}

    /*
     * Builds and draws one level of the game from stage map resources, and lays out the framed menu
     * panels and equipment lists. initLevel reads five byte layers chosen by GameData.stage and
     * GameData.subMap. It scans the spawn layer twice, first counting each spawn code to size the actor
     * arrays and load one shared sprite per kind, then creating actors at 32-pixel tile positions. It
     * then sets the player and camera starts. collectItems must run before buildFilteredItems, because
     * the filter reads the ownedItems rows it builds. The panel drawers paint through the graphics
     * field, so that field and the image arrays must be set before they are called.
     *
     * Canvas whose fields carry the current level's layers, actors and menu state between initLevel,
     * the drawing helpers and the rest of the game.
     */
    /**
     * Clears the previous level's actors first, so that kinds absent from the new spawn layer stay
     * null. The count pass and the build pass walk the layer in the same row-major order, so each
     * array is filled exactly. Both passes take their width from row 0, which assumes every row
     * has the same length.
     */
    private void initLevel() {
        this.feilongSprite = null;
        this.mushroomKing = null;
        this.twoHeadedDog = null;
        this.boss52 = null;
        this.boss53 = null;
        this.boss54 = null;
        this.boss55 = null;
        this.chestImage = null;
        this.chestStates = null;
        this.chestSpawnPoints = null;
        this.guangqiuSprite = null;
        this.youlingSprite = null;
        this.impSprite = null;
        this.dujiaoshouSprite = null;
        this.mushroomSprite = null;
        this.mushroomMonsters = null;
        this.demons = null;
        this.dujiaoMonsters = null;
        this.imps = null;
        this.ghosts = null;
        this.werewolfSprites = null;
        this.monsterPos = null;
        this.monsterState = null;
        // Path example: chapter 0, stage 1 gives "/game1/map/map1_2_1.map"; layers _2, _3, _5 and
        // _6 differ only in the suffix.
        this.mapData = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.stage + 1)).append("_").append((GameData.subMap + 1)).append("_1.map").toString());
        this.tileData = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.stage + 1)).append("_").append((GameData.subMap + 1)).append("_2.map").toString());
        this.tileData2 = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.stage + 1)).append("_").append((GameData.subMap + 1)).append("_3.map").toString());
        this.collisionGrid = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.stage + 1)).append("_").append((GameData.subMap + 1)).append("_5.map").toString());
        this.spawnLayer = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.stage + 1)).append("_").append((GameData.subMap + 1)).append("_6.map").toString());

        // One counter per spawn code; each count sizes the matching array before any actor is
        // created.
        int mushroomCount = 0;
        int unicornCount = 0;
        int werewolfCount = 0;
        int chestCount = 0;
        int impCount = 0;
        int ghostCount = 0;
        int demonCount = 0;

        int i;
        int j;
        for (i = 0; i < this.spawnLayer.length; ++i) {
            for (j = 0; j < this.spawnLayer[0].length; ++j) {
                if (this.spawnLayer[i][j] == 31) {  //宝箱
                    chestCount++;
                }

                if (this.spawnLayer[i][j] == 44) {  // moguguai
                    mushroomCount++;
                }

                if (this.spawnLayer[i][j] == 45) {  // dujiaoshou
                    unicornCount++;
                }

                if (this.spawnLayer[i][j] == 46) {  // langren
                    werewolfCount++;
                }

                if (this.spawnLayer[i][j] == 47) {  // emo
                    demonCount++;
                }

                if (this.spawnLayer[i][j] == 48) {  // mojingling
                    impCount++;
                }

                if (this.spawnLayer[i][j] == 49) {  // qigong, youling
                    ghostCount++;
                }
            }
        }

        // The chest arrays are allocated before the image loads, so a failing createImage leaves
        // them usable with chestImage null. Chapters 0, 4 and 7 use baoxiang1, 1 and 8 use baoxiang2, 2
        // uses baoxiang4, 3 and 6 use baoxiang3, 5 uses baoxiang5, 9 uses baoxiang6, and any other
        // chapter leaves chestImage null.
        if (chestCount > 0) {
            try {
                this.chestSpawnPoints = new int[chestCount][2];
                this.chestStates = new int[chestCount][2];

                for (i = 0; i < this.chestStates.length; ++i) {
                    this.chestStates[i][0] = 30;
                }

                if (GameData.stage != 0 && GameData.stage != 4 && GameData.stage != 7) {
                    if (GameData.stage == 1 || GameData.stage == 8) {
                        this.chestImage = Image.createImage("/game1/baoxiang2.png");
                    } else if (GameData.stage == 2) {
                        this.chestImage = Image.createImage("/game1/baoxiang4.png");
                    } else if (GameData.stage == 3 || GameData.stage == 6) {
                        this.chestImage = Image.createImage("/game1/baoxiang3.png");
                    } else if (GameData.stage == 5) {
                        this.chestImage = Image.createImage("/game1/baoxiang5.png");
                    } else if (GameData.stage == 9) {
                        this.chestImage = Image.createImage("/game1/baoxiang6.png");
                    }
                } else {
                    this.chestImage = Image.createImage("/game1/baoxiang1.png");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each kind loads its sprite files once, and every actor of that kind is given the same
        // Sprite instance.
        if (mushroomCount > 0) {
            this.mushroomMonsters = new EnemyActor[mushroomCount];
            this.mushroomSprite = new Sprite("/game1/spx/moguguai.sprite", "/game1/spx/moguguai.png");
        }

        // Code 49 needs two sprites: youling is passed to each Particle as its body, and qigong as
        // an extra sprite.
        if (ghostCount > 0) {
            this.ghosts = new Particle[ghostCount];
            this.qigongSprite = new Sprite("/game1/spx/qigong.sprite", "/game1/spx/qigong.png");
            this.youlingSprite = new Sprite("/game1/spx/youling.sprite", "/game1/spx/youling.png");
        }

        if (demonCount > 0) {
            this.demons = new Monster[demonCount];
            this.emoSprite = new Sprite("/game1/spx/emo.sprite", "/game1/spx/emo.png");
        }

        if (unicornCount > 0) {
            this.dujiaoMonsters = new BossActor[unicornCount];
            this.dujiaoshouSprite = new Sprite("/game1/spx/dujiaoshou.sprite", "/game1/spx/dujiaoshou.png");
            this.guangqiuSprite = new Sprite("/game1/spx/guangqiu.sprite", "/game1/spx/guangqiu.png");
        }

        // Code-46 spawns get no actor objects; they are kept as parallel position and state
        // arrays, indexed alike, next to werewolfSprites.
        if (werewolfCount > 0) {
            this.werewolfSprites = new Sprite[werewolfCount];
            this.werewolfSprites[0] = new Sprite("/game1/spx/langren.sprite", "/game1/spx/langren.png");

            for (i = 1; i < werewolfCount; ++i) {
                this.werewolfSprites[i] = new Sprite(this.werewolfSprites[0]);
            }

            this.monsterPos = new int[werewolfCount][2];
            this.monsterState = new int[werewolfCount][7][2];
            if (GameData.stage == 1) {
                this.monsterStrikeDamage = 30;
                this.werewolfExp = 2;
            } else if (GameData.stage == 2) {
                this.monsterStrikeDamage = 100;
                this.werewolfExp = 8;
            }

            // Every row starts at {50,100}, {hp,0}, {0,0}, {0,0}, {0,24}, {0,10}, {0,0}. The hp
            // and maxHp values are set only for chapters 1 and 2, so elsewhere hp stays 0 and
            // maxHp keeps its old value.
            for (i = 0; i < this.monsterState.length; ++i) {
                this.monsterState[i][0][0] = 50;
                this.monsterState[i][0][1] = 100;
                if (GameData.stage == 1) {
                    this.monsterState[i][1][0] = 500;
                    this.maxHp = 500;
                } else if (GameData.stage == 2) {
                    this.monsterState[i][1][0] = 1000;
                    this.maxHp = 1000;
                }

                this.monsterState[i][1][1] = 0;
                this.monsterState[i][2][0] = 0;
                this.monsterState[i][2][1] = 0;
                this.monsterState[i][3][0] = 0;
                this.monsterState[i][3][1] = 0;
                this.monsterState[i][4][0] = 0;
                this.monsterState[i][4][1] = 24;
                this.monsterState[i][5][0] = 0;
                this.monsterState[i][5][1] = 10;
                this.monsterState[i][6][0] = 0;
                this.monsterState[i][6][1] = 0;
            }
        }

        if (impCount > 0) {
            this.imps = new SmallMonsterActor[impCount];
            this.impSprite = new Sprite("/game1/spx/mojingling.sprite", "/game1/spx/mojingling.png");
        }

        int moguIndex = 0;
        int dujiaoIndex = 0;
        int qiIndex = 0;
        int langrenIndex = 0;
        int baoXiangIndex = 0;
        int mojinglingIndex = 0;
        int emoIndex = 0;

        // Converts cell (row i, column j) to pixels with j<<5 and i<<5; for example, column 3, row
        // 7 gives (96, 224).
        for (i = 0; i < this.spawnLayer.length; ++i) {
            for (j = 0; j < this.spawnLayer[0].length; ++j) {
                if (this.spawnLayer[i][j] == 15) {
                    // Reloaded for every code-15 cell, so repeated cells each create a fresh
                    // Sprite that replaces the last.
                    this.feilongSprite = new Sprite("/game1/spx/quanzhang.sprite", "/game1/spx/quanzhang.png");
                }

                if (this.spawnLayer[i][j] == 31) { //宝箱
                    // baoXiangIndex can only reach the count from the first pass, so this write
                    // stays within bounds.
                    this.chestSpawnPoints[baoXiangIndex][0] = j << 5;
                    this.chestSpawnPoints[baoXiangIndex][1] = i << 5;
                    ++baoXiangIndex;
                }

                if (this.spawnLayer[i][j] == 44) {  // moguguai
                    this.mushroomMonsters[moguIndex] = new EnemyActor(j << 5, i << 5, this.mushroomSprite, this.deathSprite, this.leftDustSprite, this.normalHitEffectSprite, this.skillHitEffectSprite, this.sheepSprite, this.hpBarFrame, this);
                    ++moguIndex;
                }

                if (this.spawnLayer[i][j] == 45) { // dujiaoshou
                    this.dujiaoMonsters[dujiaoIndex] = new BossActor(j << 5, i << 5, this.dujiaoshouSprite, this.deathSprite, this.normalHitEffectSprite, this.skillHitEffectSprite, this.sheepSprite, this.hpBarFrame, this, this.guangqiuSprite);
                    ++dujiaoIndex;
                }

                if (this.spawnLayer[i][j] == 46) { // langren
                    this.monsterPos[langrenIndex][0] = j << 5;
                    this.monsterPos[langrenIndex][1] = i << 5;
                    ++langrenIndex;
                }

                if (this.spawnLayer[i][j] == 47) { // emo
                    this.demons[emoIndex] = new Monster(j << 5, i << 5, this.emoSprite, this.deathSprite, this.normalHitEffectSprite, this.skillHitEffectSprite, this.sheepSprite, this.hpBarFrame, this);
                    ++emoIndex;
                }

                if (this.spawnLayer[i][j] == 48) { // mojingling
                    this.imps[mojinglingIndex] = new SmallMonsterActor(j << 5, i << 5, this.impSprite, this.deathSprite, this.normalHitEffectSprite, this.skillHitEffectSprite, this.sheepSprite, this.hpBarFrame, this);
                    ++mojinglingIndex;
                }

                if (this.spawnLayer[i][j] == 49) { // qigong, youling
                    this.ghosts[qiIndex] = new Particle(j << 5, i << 5, this.youlingSprite, this.deathSprite, this.normalHitEffectSprite, this.skillHitEffectSprite, this.sheepSprite, this.qigongSprite, this.hpBarFrame, this);
                    ++qiIndex;
                }

                // Codes 50 to 55 each fill a single field; when a code appears more than once, the
                // last cell in row-major order wins.
                if (this.spawnLayer[i][j] == 50) {
                    this.mushroomKing = new MoguEnemy(j << 5, i << 5, this.deathSprite, this, this.leftDustSprite, this.normalHitEffectSprite, this.skillHitEffectSprite);
                }

                if (this.spawnLayer[i][j] == 51) {
                    this.twoHeadedDog = new ShuangtouEnemy(this.midlet, j << 5, i << 5, this.deathSprite, this, this.normalHitEffectSprite, this.skillHitEffectSprite);
                }

                if (this.spawnLayer[i][j] == 52) {
                    this.boss52 = new StaticActor(j << 5, i << 5, this, this.normalHitEffectSprite, this.skillHitEffectSprite);
                }

                if (this.spawnLayer[i][j] == 53) {
                    this.boss53 = new BossActor1(j << 5, i << 5, this.deathSprite, this, this.normalHitEffectSprite, this.skillHitEffectSprite);
                }

                if (this.spawnLayer[i][j] == 54) {
                    this.boss54 = new BossActor3(j << 5, i << 5, this.deathSprite, this, this.normalHitEffectSprite, this.skillHitEffectSprite);
                }

                if (this.spawnLayer[i][j] == 55) {
                    this.boss55 = new StateEnemy(j << 5, i << 5, this.deathSprite, this, this.normalHitEffectSprite, this.skillHitEffectSprite);
                }
            }
        }

        if (this.stageDirection == 0) {
            this.playerX = GameData.playerStartsA[GameData.stage][GameData.subMap][0];
            this.playerY = GameData.playerStartsA[GameData.stage][GameData.subMap][1];
            this.cameraX = GameData.cameraStartsA[GameData.stage][GameData.subMap][0];
            this.cameraY = GameData.cameraStartsA[GameData.stage][GameData.subMap][1];
        } else if (this.stageDirection == 1) {
            this.playerX = GameData.playerStartsB[GameData.stage][GameData.subMap][0];
            this.playerY = GameData.playerStartsB[GameData.stage][GameData.subMap][1];
            this.cameraX = GameData.cameraStartsB[GameData.stage][GameData.subMap][0];
            this.cameraY = GameData.cameraStartsB[GameData.stage][GameData.subMap][1];
        }

        // The three offsets are spaced 122 apart: 0, 122 and 244.
        this.bgOffset1 = 0;
        this.bgOffset2 = this.bgOffset1 + 122;
        this.bgOffset3 = this.bgOffset2 + 122;
        this.bgY = (this.spawnLayer.length << 5) - 320;

        // Runs only after every layer is loaded and every actor is placed.
        this.updateTileFlags();

        // Stage 0 loads att1, except chapter 9, which loads att2, and stage 1 loads att2. For
        // other stages the music is stopped and played again without a new load call.
        if (GameData.volume > 0 && this.subMapChangePending) {
            this.midlet.music.stop();
            if (GameData.subMap == 0) {
                if (GameData.stage != 9) {
                    this.midlet.music.load("att1");
                } else {
                    this.midlet.music.load("att2");
                }
            } else if (GameData.subMap == 1) {
                this.midlet.music.load("att2");
            }

            this.midlet.music.play();
            this.midlet.music.applyVolume();
        }

        // Only these canvas fields are cleared; the actors built above already received the
        // sprites as constructor arguments. The dujiaoshou, guangqiu, quanzhang and werewolfSprites
        // references are kept.
        this.mushroomSprite = null;
        this.impSprite = null;
        this.qigongSprite = null;
        this.youlingSprite = null;
        this.emoSprite = null;
    }

    /**
     * Clamps negative values to 0, turns the value into decimal text and draws one digitImages
     * entry per character, with the left edge moving 22 px each time. index % 2 << 1 lifts every
     * odd-indexed digit by 2 px, so 305 draws 3 at (x, y), 0 at (x+22, y-2) and 5 at (x+44, y).
     * Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void drawSmallNumber(Graphics graphics, int x, int y, int value) {
        if (value < 0) {
            value = 0;
        }

        String text = new StringBuffer().append(value).append("").toString();

        for (int index = 0; index < text.length(); ++index) {
            graphics.drawImage(this.digitImages[Integer.parseInt(text.substring(index, index + 1))], x, y - (index % 2 << 1), 20);
            x += 22;
        }
    }

    /**
     * Same as drawSmallNumber but uses bigDigitImages and a 32 px step, so 305 spans x, x+32 and x+64.
     */
    private void drawLargeNumber(Graphics graphics, int x, int y, int value) {
        if (value < 0) {
            value = 0;
        }

        String text = new StringBuffer().append(value).append("").toString();

        for (int index = 0; index < text.length(); ++index) {
            graphics.drawImage(this.bigDigitImages[Integer.parseInt(text.substring(index, index + 1))], x, y - (index % 2 << 1), 20);
            x += 32;
        }
    }

    /**
     * Format: one byte for the row count, then for each row a length byte followed by that many
     * cell bytes. Counts come from signed readByte, so rows and columns above 127 cannot be
     * encoded. Any exception is swallowed: a failing first read returns null, and a stream that
     * ends early returns the array with its later rows still null.
     */
    private byte[][] loadMap(String path) {
        byte[][] rows = null;
        InputStream in = this.getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(in);

        try {
            rows = new byte[stream.readByte()][];

            for (int row = 0; row < rows.length; ++row) {
                rows[row] = new byte[stream.readByte()];

                for (int col = 0; col < rows[row].length; ++col) {
                    rows[row][col] = stream.readByte();
                }
            }
        } catch (Exception e) {
        }

        try {
            in.close();
            stream.close();
        } catch (Exception e) {
        }

        return rows;
    }

    //初始化装备库
    private void collectItems() {
        // Counts the occupied slots, where an id of 0 means empty, so the row count can be fixed
        // before copying.
        int i = 0;

        int slot;
        for (slot = 0; slot < GameData.inventory.length; ++slot) {
            if (GameData.inventory[slot][0] != 0) {
                ++i;
            }
        }

        // Four or fewer items still get 4 rows; the spare rows stay all zero, which the filter
        // treats as empty.
        if (i < 5) {
            this.ownedItems = new int[4][4];
        } else {
            this.ownedItems = new int[i][4];
        }

        // Each occupied slot goes into the first row whose id is still 0, which keeps grid order.
        // With items in slots 2 and 7, row 0 takes slot 2, row 1 takes slot 7, and rows 2-3 stay
        // zero.
        for (slot = 0; slot < GameData.inventory.length; ++slot) {
            if (GameData.inventory[slot][0] != 0) {
                for (int row = 0; row < this.ownedItems.length; ++row) {
                    if (this.ownedItems[row][0] == 0) {
                        this.ownedItems[row][0] = GameData.inventory[slot][0];
                        this.ownedItems[row][1] = GameData.inventory[slot][1];
                        this.ownedItems[row][2] = GameData.inventory[slot][2];
                        this.ownedItems[row][3] = slot;
                        break;
                    }
                }
            }
        }
    }

    //装备库过滤
    private void buildFilteredItems(int kind) {
        // kind indexes GameData.itemCategoryIdsA. An item counts once for every category entry
        // equal to its id.
        int i;
        int j;
        int k;
        int count = 0;

        for (i = 0; i < this.ownedItems.length; ++i) {
            if (this.ownedItems[i][0] != 0) {
                for (j = 0; j < GameData.itemCategoryIdsA[kind].length; ++j) {
                    if (GameData.itemCategoryIdsA[kind][j] == this.ownedItems[i][0]) {
                        ++count;
                    }
                }
            }
        }

        // No matches still yields a single row, so row 0 always exists to hold the fixed id 43.
        if (count == 0) {
            this.equipRows = new int[1][4];
        } else {
            this.equipRows = new int[count + 1][4];
        }

        this.equipRows[0][0] = 43;

        // The scan over k copies the matches into rows 1 to count in ownedItems order, advancing
        // i itself. The outer ++i then moves i past the last row, so the loop ends after one scan.
        // For example, 2 matches among 5 items give 3 rows: {43,0,0,0} followed by the two items
        // with their grid slot indices.
        for (i = 1; i < this.equipRows.length; ++i) {
            for (k = 0; k < this.ownedItems.length; ++k) {
                if (this.ownedItems[k][0] != 0) {
                    for (int l = 0; l < GameData.itemCategoryIdsA[kind].length; ++l) {
                        if (GameData.itemCategoryIdsA[kind][l] == this.ownedItems[k][0]) {
                            this.equipRows[i][0] = this.ownedItems[k][0];
                            this.equipRows[i][1] = this.ownedItems[k][1];
                            this.equipRows[i][2] = this.ownedItems[k][2];
                            this.equipRows[i][3] = this.ownedItems[k][3];
                            ++i;
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws in the 8-column layout at fixed x positions and ignores x. frameTiles 4 and 5 tile the
     * top and bottom edges, 6 and 7 the left and right edges, and 0-3 are the corners placed
     * top-left, top-right, bottom-left and bottom-right. It draws eight separators 23 px apart,
     * and each of the seven kjwIcons sits just below one separator.
     */
    private void drawLargePanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(39, y + 31, 85, 177);

        int i;
        for (i = 0; i < 8; ++i) {
            this.graphics.drawImage(this.frameTiles[4], 45 + i * 10, y + 21, 20);
            this.graphics.drawImage(this.frameTiles[5], 45 + i * 10, y + 207, 20);
        }

        for (i = 0; i < 17; ++i) {
            this.graphics.drawImage(this.frameTiles[6], 29, y + 37 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], 123, y + 37 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], 29, y + 21, 20);
        this.graphics.drawImage(this.frameTiles[1], 118, y + 21, 20);
        this.graphics.drawImage(this.frameTiles[2], 29, y + 202, 20);
        this.graphics.drawImage(this.frameTiles[3], 118, y + 202, 20);
        this.graphics.setColor(160, 89, 67);

        for (i = 0; i < 8; ++i) {
            this.graphics.drawLine(40, y + 39 + i * 23, 122, y + 39 + i * 23);
        }

        this.graphics.drawImage(this.kjwIcons[0], 57, y + 44, 20);
        this.graphics.drawImage(this.kjwIcons[1], 57, y + 67, 20);
        this.graphics.drawImage(this.kjwIcons[2], 62, y + 90, 20);
        this.graphics.drawImage(this.kjwIcons[3], 68, y + 113, 20);
        this.graphics.drawImage(this.kjwIcons[4], 57, y + 136, 20);
        this.graphics.drawImage(this.kjwIcons[5], 68, y + 159, 20);
        this.graphics.drawImage(this.kjwIcons[6], 50, y + 182, 20);
    }

    /**
     * A smaller frame with the same tile roles, drawn at fixed x with x ignored. One loop of 8
     * lays all four edges, and four separators mark the rows; no icons are drawn.
     */
    private void drawSmallPanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(38, y + 21, 85, 85);

        int i;
        for (i = 0; i < 8; ++i) {
            this.graphics.drawImage(this.frameTiles[4], 44 + i * 10, y + 11, 20);
            this.graphics.drawImage(this.frameTiles[5], 44 + i * 10, y + 105, 20);
            this.graphics.drawImage(this.frameTiles[6], 28, y + 27 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], 122, y + 27 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], 28, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[1], 117, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[2], 28, y + 100, 20);
        this.graphics.drawImage(this.frameTiles[3], 117, y + 100, 20);
        this.graphics.setColor(160, 89, 67);

        for (i = 0; i < 4; ++i) {
            this.graphics.drawLine(39, y + 29 + i * 23, 121, y + 29 + i * 23);
        }

    }

    /**
     * Its frame is 9 tiles wide and 10 tall, with five separators. One equipSlotLabels entry is drawn
     * per row, 23 px apart, so the number of rows filled follows the array length.
     */
    private void drawMediumPanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(31, y + 21, 100, 108);

        int i;
        for (i = 0; i < 9; ++i) {
            this.graphics.drawImage(this.frameTiles[4], 37 + i * 10, y + 11, 20);
            this.graphics.drawImage(this.frameTiles[5], 37 + i * 10, y + 128, 20);
        }

        for (i = 0; i < 10; ++i) {
            this.graphics.drawImage(this.frameTiles[6], 21, y + 27 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], 130, y + 27 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], 21, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[1], 125, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[2], 21, y + 123, 20);
        this.graphics.drawImage(this.frameTiles[3], 125, y + 123, 20);
        this.graphics.setColor(160, 89, 67);

        for (i = 0; i < 5; ++i) {
            this.graphics.drawLine(32, y + 29 + i * 23, 129, y + 29 + i * 23);
        }

        for (i = 0; i < this.equipSlotLabels.length; ++i) {
            this.graphics.drawImage(this.equipSlotLabels[i], 36, y + 34 + i * 23, 20);
        }

    }

    /**
     * Like drawMediumPanel but 12 tiles tall with six separators; it always draws skillLabels 0
     * to 4, so that array needs at least five entries.
     */
    private void drawTallPanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(31, y + 21, 100, 131);

        int i;
        for (i = 0; i < 9; ++i) {
            this.graphics.drawImage(this.frameTiles[4], 37 + i * 10, y + 11, 20);
            this.graphics.drawImage(this.frameTiles[5], 37 + i * 10, y + 151, 20);
        }

        for (i = 0; i < 12; ++i) {
            this.graphics.drawImage(this.frameTiles[6], 21, y + 27 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], 130, y + 27 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], 21, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[1], 125, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[2], 21, y + 146, 20);
        this.graphics.drawImage(this.frameTiles[3], 125, y + 146, 20);
        this.graphics.setColor(160, 89, 67);

        for (i = 0; i < 6; ++i) {
            this.graphics.drawLine(31, y + 29 + i * 23, 129, y + 29 + i * 23);
        }

        this.graphics.drawImage(this.skillLabels[0], 56, y + 34, 20);
        this.graphics.drawImage(this.skillLabels[1], 62, y + 57, 20);
        this.graphics.drawImage(this.skillLabels[2], 62, y + 80, 20);
        this.graphics.drawImage(this.skillLabels[3], 56, y + 103, 20);
        this.graphics.drawImage(this.skillLabels[4], 56, y + 126, 20);
    }

    /**
     * The only panel placed by x; its vertical span is fixed between 161 and 249 and y is ignored.
     * It draws five statLabels 15 px apart, with the last two indented 12 px further.
     */
    private void drawSidePanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(x + 10, 171, 83, 79);

        int i;
        for (i = 0; i < 8; ++i) {
            this.graphics.drawImage(this.frameTiles[4], x + 16 + i * 10, 161, 20);
            this.graphics.drawImage(this.frameTiles[5], x + 16 + i * 10, 249, 20);
        }

        for (i = 0; i < 7; ++i) {
            this.graphics.drawImage(this.frameTiles[6], x, 177 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], x + 92, 177 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], x, 161, 20);
        this.graphics.drawImage(this.frameTiles[1], x + 87, 161, 20);
        this.graphics.drawImage(this.frameTiles[2], x, 244, 20);
        this.graphics.drawImage(this.frameTiles[3], x + 87, 244, 20);
        this.graphics.drawImage(this.statLabels[0], x + 13, 174, 20);
        this.graphics.drawImage(this.statLabels[1], x + 13, 189, 20);
        this.graphics.drawImage(this.statLabels[2], x + 13, 204, 20);
        this.graphics.drawImage(this.statLabels[3], x + 25, 219, 20);
        this.graphics.drawImage(this.statLabels[4], x + 25, 234, 20);
    }

    /*
     * Draws one frame of the in-game pause menu over a scrolling background and advances every
     * slide-in and slide-out animation as it draws, so drawPauseMenu must run exactly once per frame. A
     * border frame slides in from the screen edges, and a clipped hint line scrolls along the bottom.
     * A main menu panel slides down while menuOpen is set. While subMenuOpen is set, menuIndex picks one
     * of three detail pages, whose panels move in or out according to detailOpen, cursorIndex and
     * equipMode. All displayed data is read from static GameData, Player2, Assets and InventoryHud
     * tables, and the menu images are loaded on first open and dropped once the menu has fully slid
     * away.
     */
	/**
	 * Works in a fixed order: background, frame, clipped hint text, corners, command icons, main
	 * menu loading and sliding, sprite updates, main menu panel, detail page, then detail
	 * animation steps. Offsets changed late in the method show up only on the next frame.
	 */
	private void drawPauseMenu () {
		InventoryHud.drawScrollingBackground( graphics ) ;
		// The frame slides in only while menuClosing is false and stops at 0.
		if (!menuClosing && panelY < 0) {
			panelY += 20 ;
		}
		
		// Anchors are MIDP Graphics constants: 20 is TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT and 33
		// BOTTOM|HCENTER. Each piece is offset by panelY away from its own edge, so at -80 all of
		// them sit off-screen and move inward together.
		graphics.drawImage( unnamed.GameCanvas.uiImages[0], panelY, 0, 20 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[1], 19, panelY, 20 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[2], 240 - panelY, 0, 24 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[3], 19, 320 - panelY, 36 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[4], 240 / 2, 320 - panelY - 10, 33 ) ;
		// Clips to the hint strip, x 48 to 192 and y 277 to 299, so the scrolling text is cut at
		// both ends. The clip is restored to the full 240x320 screen before anything else is
		// drawn.
		graphics.setClip( 48, 277, 240 - 96, 22 ) ;
		graphics.setColor( 0xffffff ) ;
		// Once the text's right end passes x 40, just left of the clip, it restarts at 195, just
		// right of it. Example: text 100 px wide restarts when hintX falls below -60, about
		// 128 frames after starting from 195.
		hintX -= 2 ;
		if (!subMenuOpen) {
			if (hintX + GameData.font.stringWidth( GameData.helpMenuItems[menuIndex] ) < 40) {
				hintX = 195 ;
			}
			
			// Anchor 68 is BASELINE|LEFT, and the baseline follows panelY so the text moves with
			// the bottom frame piece.
			graphics.drawString( GameData.helpMenuItems[menuIndex], hintX, 295 - panelY, 68 ) ;
		} else {
			String hint = "" ;
			// In detail mode the hint describes the current selection. For menuIndex 1 it depends
			// on the sub-page in cursorIndex; for mode 2 it is the highlighted grid card; for mode
			// 3 it is the selected slot's item or, in equipMode, the highlighted candidate.
			if (menuIndex == 1) {
				if (cursorIndex == 0) {
					hint = "显示主角装备和信息" ;
				} else if (cursorIndex == 1) {
					// selectedSkill also sets the cursor row on the party panel, so the hint
					// tracks that row.
					hint = GameData.skillDescriptions[selectedSkill] ;
				} else if (cursorIndex == 2) {
					// bossQuestAccepted is checked before questAccepted. stage and questId are 1-based, hence the
					// -1.
					if (GameData.bossQuestAccepted) {
						hint = GameData.bossQuestDescriptions[GameData.bossQuestId - 1] ;
					} else if (GameData.questAccepted) {
						hint = GameData.questDescriptions[GameData.questId - 1] ;
					} else {
						hint = "未领取任务" ;
					}
				}
			} else if (menuIndex == 2) {
				// cursorIndex is the card position on screen and scrollOffset the scroll, so their
				// sum is the grid row. Item ids are 1-based, so itemDescriptions uses id - 1, and id 0
				// leaves the hint blank.
				if (GameData.inventory[cursorIndex + scrollOffset][0] != 0) {
					hint = GameData.itemDescriptions[GameData.inventory[cursorIndex + scrollOffset][0] - 1] ;
				}
			} else if (menuIndex == 3) {
				if (!equipMode) {
					if (GameData.equippedItems[cursorIndex][0] != 0) {
						hint = GameData.itemDescriptions[GameData.equippedItems[cursorIndex][0] - 1] ;
					}
				} else if (equipRows[targetSlot + scrollOffset][0] == 43) {
					hint = "卸下装备" ;
				} else if (equipRows[targetSlot + scrollOffset][0] != 0) {
					hint = GameData.itemDescriptions[equipRows[targetSlot + scrollOffset][0] - 1] ;
				}
			}
			
			// Same wrap rule as the plain help text, applied to the detail hint.
			if (hintX + GameData.font.stringWidth( hint ) < 40) {
				hintX = 195 ;
			}
			
			graphics.drawString( hint, hintX, 295 - panelY, 68 ) ;
		}
		
		graphics.setClip( 0, 0, 240, 320 ) ;
		// Bottom corners use anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT), sliding in
		// horizontally with panelY.
		graphics.drawImage( unnamed.GameCanvas.uiImages[5], panelY, 320, 36 ) ;
		graphics.drawImage( unnamed.GameCanvas.uiImages[6], 240 - panelY, 320, 40 ) ;
		// The left command icon is 4 outside detail mode. Inside it, icon 13 appears only on pages
		// that have an action: menuIndex 1 sub-page 1, or modes 2 and 3. Otherwise no left icon is
		// drawn. The right icon is always 2.
		if (!subMenuOpen) {
			InventoryHud.drawCommandIcon( graphics, 1, 4, 11 + panelY, -11 ) ;
		} else {
			if (menuIndex == 1 ? cursorIndex == 1 : menuIndex == 2 || menuIndex == 3) {
				InventoryHud.drawCommandIcon( graphics, 1, 13, 11 + panelY, -11 ) ;
			}
		}
		
		InventoryHud.drawCommandIcon( graphics, 2, 2, -11 - panelY, -11 ) ;
		if (menuOpen) {
			// load the menu resources the first time the menu opens
			if (questNameImages == null) {
				try {
					questNameImages = new Image[12] ;
					int i ;
					placeNameImages = new Image[11] ;
					itemNameImages = new Image[43] ;
					for (i = 0; i < itemNameImages.length; ++i) {
						itemNameImages[i] = Image.createImage( "/wenzi/res" + i + ".png" ) ;
					}
					
					for (i = 0; i < questNameImages.length; ++i) {
						// If both flags are set, the f set loads second and wins. If neither is
						// set, questNameImages holds only nulls, and placeNameImages is filled only when
						// one of the flags is set.
						if (GameData.bossQuestAccepted) {
							questNameImages[i] = Image.createImage( "/wenzi/m" + i + ".png" ) ;
						}
						
						if (GameData.questAccepted) {
							questNameImages[i] = Image.createImage( "/wenzi/f" + i + ".png" ) ;
						}
					}
					
					if (GameData.questAccepted || GameData.bossQuestAccepted) {
						for (i = 0; i < placeNameImages.length; ++i) {
							placeNameImages[i] = Image.createImage( "/miniMap/z" + i + ".png" ) ;
						}
					}
					
					kjwIcons = new Image[7] ;
					for (i = 0; i < kjwIcons.length; ++i) {
						kjwIcons[i] = Image.createImage( "/ui/kjw" + i + ".png" ) ;
					}
					
					skillLabels = new Image[5] ;
					for (i = 0; i < skillLabels.length; ++i) {
						skillLabels[i] = Image.createImage( "/ui/skw" + i + ".png" ) ;
					}
					
					frameTiles = new Image[8] ;
					for (i = 0; i < frameTiles.length; ++i) {
						frameTiles[i] = Image.createImage( "/ui/k" + i + ".png" ) ;
					}
					
					statLabels = new Image[5] ;
					for (i = 0; i < statLabels.length; ++i) {
						statLabels[i] = Image.createImage( "/ui/infow" + i + ".png" ) ;
					}
					
					itemCardImage = Image.createImage( "/ui/propk.png" ) ;
					equipSlotLabels = new Image[4] ;
					for (i = 0; i < equipSlotLabels.length; ++i) {
						equipSlotLabels[i] = Image.createImage( "/ui/w" + i + ".png" ) ;
					}
					
					quickItemBarImage = Image.createImage( "/ui/lan0.png" ) ;
					skillKeyBarImage = Image.createImage( "/ui/lan1.png" ) ;
					jgMenuImage = Image.createImage( "/ui/jgmenu.png" ) ;
				} catch (IOException ex) {
					;
				}
			}
			
			// The main menu slides in only while no detail page is open and menuClosing is false:
			// from -240 in steps of 48, it reaches 0 in five frames.
			if (!detailOpen && !menuClosing && menuSlide < 0) {
				menuSlide += 48 ;
			}
		} else {
			// Once closed, the menu slides out, and only when it is exactly back at -240 are its
			// images released. kjwIcons, skillLabels, frameTiles and equipSlotLabels are not cleared.
			// Because questNameImages is cleared, the next open reloads every set.
			if (menuSlide > -240) {
				menuSlide -= 48 ;
			} else {
				// menu has slid away: release its resources
				previewImages = null ;
				effectImages = null ;
				itemCardImage = null ;
				itemNameImages = null ;
				quickItemBarImage = null ;
				skillKeyBarImage = null ;
				jgMenuImage = null ;
				statLabels = null ;
				questNameImages = null ;
				placeNameImages = null ;
			}
		}
		
		// All four cursor sprites animate every frame, even on frames where they are not drawn.
		cursorTopLeft.nextFrame() ;
		cursorTopRight.nextFrame() ;
		cursorBottomLeft.nextFrame() ;
		cursorBottomRight.nextFrame() ;
		int i;
		// Draws only while the main menu is at least partly on screen and its images are loaded.
		// Rows are 23 px apart starting at y 68, and the two sprites bracket the row at x 51 and x
		// 113.
		if (menuSlide != -240 && kjwIcons != null) {
			drawLargePanel( 29, 18 + menuSlide ) ;
			cursorTopLeft.setX( 51 ) ;
			cursorTopLeft.setY( 68 + menuIndex * 23 + menuSlide ) ;
			cursorTopRight.setX( 113 ) ;
			cursorTopRight.setY( 68 + menuIndex * 23 + menuSlide ) ;
			cursorTopLeft.paint( graphics ) ;
			cursorTopRight.paint( graphics ) ;
		}
		
		if (menuOpen && itemCardImage != null) {
			// Ping-pongs arrowBounce. Starting from arrowBounceDir 0 and arrowBounce 0, it drops to -1, flips,
			// climbs to 6 and flips again, so it stays within -1..6. The page arrows add and
			// subtract it so they pulse in and out.
			if (arrowBounceDir == 1) {
				++arrowBounce ;
				if (arrowBounce > 5) {
					arrowBounceDir = 0 ;
				}
			} else if (arrowBounceDir == 0) {
				--arrowBounce ;
				if (arrowBounce < 0) {
					arrowBounceDir = 1 ;
				}
			}
			
			// Detail pages stay drawn for as long as subMenuOpen is true, including while they
			// slide out.
			if (subMenuOpen) {
				if (menuIndex == 1) {
					drawMediumPanel( 21, 18 + panelOffsetA ) ;
					drawSidePanel( 21 + panelOffsetA, 161 ) ;
					int j;
					// Equipped items are labelled in rows 23 px apart. Ids index itemNameImages as id
					// - 1.
					for (i = 0; i < GameData.equippedItems.length; ++i) {
						if (GameData.equippedItems[i][0] != 0) {
							graphics.drawImage( itemNameImages[GameData.equippedItems[i][0] - 1], 94, 52 + panelOffsetA + i * 23, 17 ) ;
						}
					}
					
					// Sums each of the five itemStatTable columns over the equipped items; item
					// ids start at 23, so the table row is id - 23. Columns 0 and 1 then take
					// Player2's base values directly, and columns 2 to 4 add level growth.
					// Example: level 3, bonusLevel 1 adds 5*2 + 5*1 + 10 = 25 to stats[2]. While
					// buffTimer is positive, stats[3] and stats[4] each gain 20 more.
					int[] stats = new int[5] ;
					for (i = 0; i < stats.length; ++i) {
						for (j = 0; j < GameData.equippedItems.length; ++j) {
							if (GameData.equippedItems[j][0] != 0) {
								stats[i] += GameData.itemStatTable[GameData.equippedItems[j][0] - 23][i] ;
							}
						}
					}
					
					int bonusA = 0 ;
					int bonusB = 0 ;
					if (Player2.buffTimer > 0) {
						bonusA = 20 ;
						bonusB = 20 ;
					}
					
					stats[0] = Player2.baseAttack ;
					stats[1] = Player2.baseDefense ;
					stats[2] += 5 * (Player2.level - 1) + 5 * Player2.bonusLevel + 10 ;
					stats[3] += 1 * (Player2.level - 1) + 1 + bonusA ;
					stats[4] += 1 * (Player2.level - 1) + 1 + bonusB ;
					for (int k = 0; k < stats.length; ++k) {
						// Five values drawn 15 px apart from y 175, sliding with panelOffsetA.
						InventoryHud.drawSmallNumber( graphics, 81 + panelOffsetA, 175 + k * 15, stats[k] ) ;
					}
					
					graphics.drawImage( InventoryHud.smallDigits[10], 97 + panelOffsetA, 220, 20 ) ;
					graphics.drawImage( InventoryHud.smallDigits[10], 97 + panelOffsetA, 234, 20 ) ;
					// Party panel for sub-page 1, positioned by panelOffsetB.
					drawTallPanel( 21, 18 + panelOffsetB ) ;
					for (int k = 0; k < GameData.skillUnlocked.length; ++k) {
						if (GameData.skillUnlocked[k] == 1) {
							graphics.drawImage( unnamed.GameCanvas.keyIcons[k], 80, 52 + panelOffsetB + k * 23, 17 ) ;
						}
					}
					
					// In equipMode the row at selectedSkill expands to show a keyIcons entry for
					// each equippedSlots value other than -1, spaced 20 px apart from x 60.
					if (equipMode) {
						graphics.drawImage( skillKeyBarImage, 80, 47 + panelOffsetB + selectedSkill * 23, 17 ) ;
						for (int k = 0; k < GameData.equippedSlots.length; ++k) {
							if (GameData.equippedSlots[k] != -1) {
								graphics.drawImage( unnamed.GameCanvas.keyIcons[GameData.equippedSlots[k]], 60 + k * 20, 57 + selectedSkill * 23, 3 ) ;
							}
						}
						
						graphics.drawImage( InventoryHud.starImage, 60, 59 + selectedSkill * 23, 20 ) ;
						graphics.drawImage( InventoryHud.numberImages[0], 83, 59 + selectedSkill * 23, 20 ) ;
						graphics.drawImage( InventoryHud.hashKeyImage, 101, 59 + selectedSkill * 23, 20 ) ;
					}
					
					// Outside equipMode, the cursor brackets the selectedSkill row. In equipMode,
					// a single cursor marks column targetSlot, 21 px per column.
					if (!equipMode) {
						cursorTopLeft.setX( 48 ) ;
						cursorTopLeft.setY( 58 + selectedSkill * 23 + panelOffsetB ) ;
						cursorTopRight.setX( 112 ) ;
						cursorTopRight.setY( 58 + selectedSkill * 23 + panelOffsetB ) ;
						cursorTopLeft.paint( graphics ) ;
						cursorTopRight.paint( graphics ) ;
					} else {
						cursorTopLeft.setX( 60 + targetSlot * 21 ) ;
						cursorTopLeft.setY( 58 + panelOffsetB + selectedSkill * 23 ) ;
						cursorTopLeft.paint( graphics ) ;
					}
					
					// panelOffsetC is doubled, so the same five 36-px steps move this panel from
					// -360 to 0.
					graphics.drawImage( jgMenuImage, 21, 18 + (panelOffsetC << 1), 20 ) ;
					// Both blocks index 1-based counters. If both flags are set, the questAccepted
					// content draws on top.
					if (GameData.bossQuestAccepted) {
						graphics.drawImage( questNameImages[GameData.bossQuestId - 1], 101, 53 + (panelOffsetC << 1), 17 ) ;
						graphics.drawImage( placeNameImages[GameData.bossQuestPlaces[GameData.bossQuestId - 1]], 101, 76 + (panelOffsetC << 1), 17 ) ;
						graphics.drawImage( InventoryHud.goldImage, 60, 141 + (panelOffsetC << 1), 20 ) ;
						graphics.drawImage( InventoryHud.plusImage, 71, 144 + (panelOffsetC << 1), 20 ) ;
						InventoryHud.drawSmallNumber( graphics, 80, 142 + (panelOffsetC << 1), GameData.bossQuestRewards[GameData.bossQuestId - 1] ) ;
					}
					
					if (GameData.questAccepted) {
						graphics.drawImage( questNameImages[GameData.questId - 1], 101, 53 + (panelOffsetC << 1), 17 ) ;
						graphics.drawImage( placeNameImages[GameData.questPlaces[GameData.questId - 1]], 101, 76 + (panelOffsetC << 1), 17 ) ;
						// Reward per quest index questId - 1. Cases 0, 1, 3, 5 and 11 draw goldImage
						// with amounts 200, 500, 800, 1000 and 1200. The other cases draw a
						// propIcons entry with a multiply sign, a count and the itemNameImages label
						// of the same index. Cases 8 and 10 list two items at y 140 and 195
						// instead of one at 165. Any other index draws nothing.
						switch (GameData.questId - 1) {
							case 0:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 200 ) ;
								break ;
							case 1:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 500 ) ;
								break ;
							case 2:
								graphics.drawImage( unnamed.GameCanvas.propIcons[8], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 2 ) ;
								graphics.drawImage( itemNameImages[8], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 3:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 800 ) ;
								break ;
							case 4:
								graphics.drawImage( unnamed.GameCanvas.propIcons[9], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 2 ) ;
								graphics.drawImage( itemNameImages[9], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 5:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 1000 ) ;
								break ;
							case 6:
								graphics.drawImage( unnamed.GameCanvas.propIcons[12], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( itemNameImages[12], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 7:
								graphics.drawImage( unnamed.GameCanvas.propIcons[11], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( itemNameImages[11], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 8:
								graphics.drawImage( unnamed.GameCanvas.propIcons[8], 50, 140 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 140 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 128 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( itemNameImages[8], 75, 145 + (panelOffsetC << 1), 17 ) ;
								graphics.drawImage( unnamed.GameCanvas.propIcons[9], 50, 195 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 195 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 183 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( itemNameImages[9], 75, 200 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 9:
								graphics.drawImage( unnamed.GameCanvas.propIcons[10], 50, 165 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 165 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 153 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( itemNameImages[10], 75, 170 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 10:
								graphics.drawImage( unnamed.GameCanvas.propIcons[11], 50, 140 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 140 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 128 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( itemNameImages[11], 75, 145 + (panelOffsetC << 1), 17 ) ;
								graphics.drawImage( unnamed.GameCanvas.propIcons[12], 50, 195 + (panelOffsetC << 1), 36 ) ;
								graphics.drawImage( InventoryHud.multiplyImage, 77, 195 + (panelOffsetC << 1), 36 ) ;
								InventoryHud.drawSmallNumber( graphics, 88, 183 + (panelOffsetC << 1), 1 ) ;
								graphics.drawImage( itemNameImages[12], 75, 200 + (panelOffsetC << 1), 17 ) ;
								break ;
							case 11:
								graphics.drawImage( InventoryHud.goldImage, 50, 151 + (panelOffsetC << 1), 20 ) ;
								graphics.drawImage( InventoryHud.plusImage, 61, 154 + (panelOffsetC << 1), 20 ) ;
								InventoryHud.drawSmallNumber( graphics, 70, 152 + (panelOffsetC << 1), 1200 ) ;
						}
					}
					
					// Page indicator "n/3" for the three sub-pages chosen by cursorIndex, flanked
					// by the bouncing arrows.
					graphics.drawImage( InventoryHud.arrowImages[0], 157 + arrowBounce, 247, 24 ) ;
					graphics.drawImage( InventoryHud.arrowImages[1], 210 - arrowBounce, 247, 20 ) ;
					graphics.drawImage( InventoryHud.slashImage, 179, 248, 20 ) ;
					InventoryHud.drawSmallNumberRight( graphics, 178, 248, cursorIndex + 1 ) ;
					InventoryHud.drawSmallNumber( graphics, 188, 248, 3 ) ;
				} else if (menuIndex == 2) {
					// Two quick-item slots. A nonzero value in GameData.quickItems[0] or [1] is
					// searched for in GameData.itemGroups[0], and the matching position picks the quickItemIcons
					// entry. Both slots search itemGroups[0].
					graphics.drawImage( quickItemBarImage, 26 + panelOffsetA, 170, 20 ) ;
					int slot;
					if (GameData.quickItems[0] != 0) {
						for (i = 0; i < GameData.itemGroups[0].length; ++i) {
							if (GameData.quickItems[0] == GameData.itemGroups[0][i]) {
								graphics.drawImage( unnamed.GameCanvas.quickItemIcons[i], 42 + panelOffsetA, 187, 3 ) ;
							}
						}
					}
					
					if (GameData.quickItems[1] != 0) {
						for (i = 0; i < GameData.itemGroups[0].length; ++i) {
							if (GameData.quickItems[1] == GameData.itemGroups[0][i]) {
								graphics.drawImage( unnamed.GameCanvas.quickItemIcons[i], 75 + panelOffsetA, 187, 3 ) ;
							}
						}
					}
					
					graphics.drawImage( InventoryHud.numberImages[1], 48 + panelOffsetA, 192, 20 ) ;
					graphics.drawImage( InventoryHud.numberImages[3], 81 + panelOffsetA, 192, 20 ) ;
					// Draws the cards from rowOffsets[3], the leftmost, to rowOffsets[0]; the card
					// at rowOffsets[i - 1] shows inventory row (4 - i) + scrollOffset. Example: with
					// scrollOffset 2, the leftmost card shows row 2 and rowOffsets[0] shows
					// row 5. GameData.inventory must therefore hold at least scrollOffset + 4 rows.
					for (i = rowOffsets.length; i > 0; --i) {
						graphics.drawImage( itemCardImage, rowOffsets[i - 1], 212, 20 ) ;
						if (GameData.inventory[rowOffsets.length - i + scrollOffset][0] != 0) {
							graphics.drawImage( unnamed.GameCanvas.propIcons[GameData.inventory[rowOffsets.length - i + scrollOffset][0] - 1], rowOffsets[i - 1] + 27, 239, 3 ) ;
							// Entries in group 2 show levelImage and column 2 of the grid row; all
							// others show the quantity in column 1.
							if (InventoryHud.findGroupIndex( GameData.inventory[slot = rowOffsets.length - i + scrollOffset][0] ) != 2) {
								InventoryHud.drawNumber( graphics, rowOffsets[i - 1] + 38, 248, GameData.inventory[slot][1] ) ;
							} else {
								graphics.drawImage( levelImage, rowOffsets[i - 1] + 24, 248, 20 ) ;
								InventoryHud.drawNumberRight( graphics, rowOffsets[i - 1] + 43, 248, GameData.inventory[slot][2] ) ;
							}
						}
					}
					
					graphics.drawImage( InventoryHud.arrowImages[0], 157 + arrowBounce + panelOffsetA, 197, 24 ) ;
					graphics.drawImage( InventoryHud.arrowImages[1], 210 - arrowBounce + panelOffsetA, 197, 20 ) ;
					graphics.drawImage( InventoryHud.slashImage, 179 + panelOffsetA, 198, 20 ) ;
					// Shows the absolute grid index out of grid.length, not the on-screen card
					// position.
					InventoryHud.drawSmallNumberRight( graphics, 178 + panelOffsetA, 198, cursorIndex + scrollOffset + 1 ) ;
					InventoryHud.drawSmallNumber( graphics, 188 + panelOffsetA, 198, GameData.inventory.length ) ;
					if (!equipMode) {
						// Cards are 54 px wide from the leftmost card, and the four sprites form
						// the corners of the selected card at x +10 and +40, y 222 and 252.
						cursorTopLeft.setX( cursorIndex * 54 + rowOffsets[3] + 10 ) ;
						cursorTopLeft.setY( 222 ) ;
						cursorTopRight.setX( cursorIndex * 54 + rowOffsets[3] + 40 ) ;
						cursorTopRight.setY( 222 ) ;
						cursorBottomLeft.setX( cursorIndex * 54 + rowOffsets[3] + 10 ) ;
						cursorBottomLeft.setY( 252 ) ;
						cursorBottomRight.setX( cursorIndex * 54 + rowOffsets[3] + 40 ) ;
						cursorBottomRight.setY( 252 ) ;
						cursorTopLeft.paint( graphics ) ;
						cursorTopRight.paint( graphics ) ;
						cursorBottomLeft.paint( graphics ) ;
						cursorBottomRight.paint( graphics ) ;
					} else {
						// In equipMode the cursor sits on skill slot targetSlot; the slots are
						// 34 px apart, matching the icons at 42 and 75 px.
						cursorTopLeft.setX( 43 + panelOffsetA + targetSlot * 34 ) ;
						cursorTopLeft.setY( 187 ) ;
						cursorTopLeft.paint( graphics ) ;
					}
					
					// idle sprites wait a random delay before playing their flash
					for (slot = 0; slot < flashSprites.length; ++slot) {
						if (!spriteActive[slot]) {
							if (cooldowns[slot] <= 0) {
								// The unsigned shift clears the sign bit, so the remainder is
								// 0..49. Values under 40 start a flash at once; 40 to 49 wait that
								// many frames and then roll again. The rolled value stays in
								// cooldowns, so once a flash ends the sprite also waits that many
								// frames before the next roll.
								cooldowns[slot] = (unnamed.GameCanvas.random.nextInt() >>> 1) % 50 ;
								if (cooldowns[slot] < 40) {
									spriteActive[slot] = true ;
								}
							} else {
								--cooldowns[slot] ;
							}
						}
					}
					
					for (slot = 0; slot < flashSprites.length; ++slot) {
						// Each flash is centred on its card, at the same spot as the prop icon. It
						// advances while active and below frame 17 even on empty cards, but is
						// drawn only when the card holds an item.
						flashSprites[slot].setX( slot * 54 + rowOffsets[3] + 27 ) ;
						flashSprites[slot].setY( 239 ) ;
						if (spriteActive[slot] && flashSprites[slot].getFrame() < 17) {
							flashSprites[slot].nextFrame() ;
							if (GameData.inventory[slot + scrollOffset][0] != 0) {
								flashSprites[slot].paint( graphics ) ;
							}
						}
						
						// Reaching step 17 ends the flash and hands the sprite back to the
						// cooldown loop above.
						if (flashSprites[slot].getFrame() == 17) {
							spriteActive[slot] = false ;
						}
					}
				} else if (menuIndex == 3) {
					int j;
					// 240 / 2 - 99 is 21, the same x as the menuIndex 1 page.
					drawMediumPanel( 240 / 2 - 99, 18 + panelOffsetA ) ;
					drawSidePanel( 240 / 2 - 99 + panelOffsetA, 161 ) ;
					for (i = 0; i < GameData.equippedItems.length; ++i) {
						if (GameData.equippedItems[i][0] != 0) {
							graphics.drawImage( itemNameImages[GameData.equippedItems[i][0] - 1], 94, 52 + panelOffsetA + i * 23, 17 ) ;
						}
					}
					
					// The candidate list is drawn only once panelOffsetB has left -180. It shows
					// at most three candidates starting at scrollOffset, so equipRows must hold
					// scrollOffset + count rows.
					if (panelOffsetB != -180) {
						drawSmallPanel( 240 / 2 - 92, 18 + panelOffsetB ) ;
						if (equipRows != null) {
							int count ;
							if (equipRows.length < 3) {
								count = equipRows.length ;
							} else {
								count = 3 ;
							}
							
							for (int k = 0; k < count; ++k) {
								graphics.drawImage( itemNameImages[equipRows[scrollOffset + k][0] - 1], 81, 52 + panelOffsetB + k * 23, 17 ) ;
							}
						}
					}
					
					// stats holds item sums plus growth; baseStats holds growth only. Here column
					// 2 grows 2 per level, and column 4's growth is level - 1 below level 15 and
					// 15 from level 15 on. Example: level 20 with no buff gives stats[4] 15 + 1 =
					// 16 plus items.
					int[] stats = new int[5] ;
					int[] baseStats = new int[5] ;
					for (i = 0; i < stats.length; ++i) {
						for (j = 0; j < GameData.equippedItems.length; ++j) {
							if (GameData.equippedItems[j][0] != 0) {
								stats[i] += GameData.itemStatTable[GameData.equippedItems[j][0] - 23][i] ;
							}
						}
					}
					
					int bonusA = 0 ;
					int bonusB = 0 ;
					if (Player2.buffTimer > 0) {
						bonusA = 20 ;
						bonusB = 20 ;
					}
					
					stats[0] += Player2.baseAttack ;
					stats[1] += Player2.baseDefense ;
					stats[2] += 2 * (Player2.level - 1) + 2 * Player2.bonusLevel + 10 ;
					stats[3] += 1 * (Player2.level - 1) + 1 + bonusA ;
					stats[4] += 1 * (Player2.level < 15 ? Player2.level - 1 : 15) + 1 + bonusB ;
					baseStats[0] += Player2.baseAttack ;
					baseStats[1] += Player2.baseDefense ;
					baseStats[2] += 2 * (Player2.level - 1) + 2 * Player2.bonusLevel + 10 ;
					baseStats[3] += 1 * (Player2.level - 1) + 1 + bonusA ;
					baseStats[4] += 1 * (Player2.level < 15 ? Player2.level - 1 : 15) + 1 + bonusB ;
					// Preview logic. Outside equipMode the totals are shown. In equipMode with a
					// nonzero candidate index, each row shows baseStats plus the candidate's
					// column. Index 0 shows the magnitude of the totals minus the selected slot's
					// item. If the slot is empty, a candidate's column is added to the current
					// totals.
					if (GameData.equippedItems[cursorIndex][0] != 0) {
						for (int k = 0; k < 5; ++k) {
							if (!equipMode) {
								InventoryHud.drawSmallNumber( graphics, 81 + panelOffsetA, 175 + k * 15, stats[k] ) ;
							} else {
								if (targetSlot + scrollOffset != 0) {
									if (GameData.itemStatTable[GameData.equippedItems[cursorIndex][0] - 23][k] < GameData.itemStatTable[equipRows[targetSlot + scrollOffset][0] - 23][k]) {
										graphics.drawImage( InventoryHud.arrowImages[2], 72 + panelOffsetA, 177 + k * 15, 20 ) ;
									} else if (GameData.itemStatTable[GameData.equippedItems[cursorIndex][0] - 23][k] > GameData.itemStatTable[equipRows[targetSlot + scrollOffset][0] - 23][k]) {
										graphics.drawImage( InventoryHud.arrowImages[3], 72 + panelOffsetA, 177 + k * 15, 20 ) ;
									}
									
									InventoryHud.drawSmallNumber( graphics, 81 + panelOffsetA, 175 + k * 15, baseStats[k] + GameData.itemStatTable[equipRows[targetSlot + scrollOffset][0] - 23][k] ) ;
								} else {
									graphics.drawImage( InventoryHud.arrowImages[3], 72 + panelOffsetA, 177 + k * 15, 20 ) ;
									InventoryHud.drawSmallNumber( graphics, 81 + panelOffsetA, 175 + k * 15, Math.abs( stats[k] - GameData.itemStatTable[GameData.equippedItems[cursorIndex][0] - 23][k] ) ) ;
								}
							}
						}
					} else {
						for (j = 0; j < 5; ++j) {
							if (!equipMode) {
								InventoryHud.drawSmallNumber( graphics, 81 + panelOffsetA, 175 + j * 15, stats[j] ) ;
							} else {
								graphics.drawImage( InventoryHud.arrowImages[2], 72 + panelOffsetA, 177 + j * 15, 20 ) ;
								if (targetSlot + scrollOffset != 0) {
									InventoryHud.drawSmallNumber( graphics, 81 + panelOffsetA, 175 + j * 15, stats[j] + GameData.itemStatTable[equipRows[targetSlot + scrollOffset][0] - 23][j] ) ;
								} else {
									InventoryHud.drawSmallNumber( graphics, 81 + panelOffsetA, 175 + j * 15, stats[j] ) ;
								}
							}
						}
					}
					
					graphics.drawImage( InventoryHud.smallDigits[10], 99 + panelOffsetA, 220, 20 ) ;
					graphics.drawImage( InventoryHud.smallDigits[10], 99 + panelOffsetA, 235, 20 ) ;
					// Outside equipMode the cursor brackets the selected slot row on the panelOffsetA
					// panel; in equipMode it brackets candidate row targetSlot on the
					// panelOffsetB list.
					if (!equipMode) {
						cursorTopLeft.setX( 66 ) ;
						cursorTopLeft.setY( 58 + cursorIndex * 23 + panelOffsetA ) ;
						cursorTopRight.setX( 124 ) ;
						cursorTopRight.setY( 58 + cursorIndex * 23 + panelOffsetA ) ;
						cursorTopLeft.paint( graphics ) ;
						cursorTopRight.paint( graphics ) ;
					} else {
						cursorTopLeft.setX( 45 ) ;
						cursorTopLeft.setY( 58 + targetSlot * 23 + panelOffsetB ) ;
						cursorTopRight.setX( 115 ) ;
						cursorTopRight.setY( 58 + targetSlot * 23 + panelOffsetB ) ;
						cursorTopLeft.paint( graphics ) ;
						cursorTopRight.paint( graphics ) ;
					}
				}
			}
			
			// Closing a page: card 0 slides left first, and each following card moves only once
			// the card before it is left of 0, giving a staggered exit. panelOffsetA returns to -180,
			// and only then does subMenuOpen turn false, so the page stays drawn until it is
			// off-screen.
			if (!detailOpen) {
				if (rowOffsets[0] > -96) {
					rowOffsets[0] -= 54 ;
				}
				
				for (i = 1; i < rowOffsets.length; ++i) {
					if (rowOffsets[i - 1] < 0 && rowOffsets[i] > -96) {
						rowOffsets[i] -= 54 ;
					}
				}
				
				if (panelOffsetA > -180) {
					panelOffsetA -= 36 ;
				} else {
					subMenuOpen = false ;
				}
			} else if (detailOpen) {
				// Opening a page: the main menu slides out at 48 per frame while the chosen panels
				// slide in.
				if (menuSlide > -240) {
					menuSlide -= 48 ;
				}
				
				if (menuIndex == 1) {
					// cursorIndex decides which of the three panels comes in (0: panelOffsetA, 1:
					// panelOffsetB, 2: panelOffsetC) while the other two go out, so moving the
					// cursor swaps panels through animation.
					switch (cursorIndex) {
						case 0:
							if (panelOffsetA < 0) {
								panelOffsetA += 36 ;
							}
							
							if (panelOffsetB > -180) {
								panelOffsetB -= 36 ;
							}
							
							if (panelOffsetC > -180) {
								panelOffsetC -= 36 ;
							}
							break ;
						case 1:
							if (panelOffsetB < 0) {
								panelOffsetB += 36 ;
							}
							
							if (panelOffsetA > -180) {
								panelOffsetA -= 36 ;
							}
							
							if (panelOffsetC > -180) {
								panelOffsetC -= 36 ;
							}
							break ;
						case 2:
							if (panelOffsetC < 0) {
								panelOffsetC += 36 ;
							}
							
							if (panelOffsetA > -180) {
								panelOffsetA -= 36 ;
							}
							
							if (panelOffsetB > -180) {
								panelOffsetB -= 36 ;
							}
					}
				} else if (menuIndex == 2) {
					// Cards slide right 54 px per frame. Card i stops at 174 - i*54 and starts
					// only once card i-1 is past x 48, so they end at 174, 120, 66 and 12. Card 1
					// starts on the frame card 0 reaches 66.
					if (rowOffsets[0] < 174) {
						rowOffsets[0] += 54 ;
					}
					
					for (i = 1; i < rowOffsets.length; ++i) {
						if (rowOffsets[i - 1] > 48 && rowOffsets[i] < 174 - i * 54) {
							rowOffsets[i] += 54 ;
						}
					}
					
					if (panelOffsetA < 0) {
						panelOffsetA += 36 ;
					}
				} else if (menuIndex == 3) {
					// Entering equipMode slides the candidate list in through panelOffsetB while
					// the panelOffsetA page stays put. Leaving it slides the list out and brings the
					// page back if it had moved.
					if (!equipMode) {
						if (panelOffsetA < 0) {
							panelOffsetA += 36 ;
						}
						
						if (panelOffsetB > -180) {
							panelOffsetB -= 36 ;
						}
					} else if (panelOffsetB < 0) {
						panelOffsetB += 36 ;
					}
				}
			}
		}
	}
}
