/*
 * Runs the monster side of each frame on an MIDP Canvas: it draws every monster near the camera
 * with its hp bar, and advances the monster's patrol, counterattack, hit and death logic in the
 * same pass. The player's side arrives through shared fields that other code sets (state,
 * attacking, autoPlay, facing, playerX, playerY, targetX). Results go back through damage, popup
 * and effect fields and through static GameUtil and GameData values such as hp, experience and
 * quest progress. Monster data lives in parallel arrays indexed by monster: monsterPos holds world
 * x and y, monsterState holds a table of counters, and gridSprites needs one sprite per entry.
 * Hits and strikes call updateState, flashBackground and keyReleased to hand state changes back to
 * the player logic. renderMap passes the camera and player position to a MapRenderer when one is
 * present.
 */
package EvtaVex;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InventoryHud;
import unnamed.LoadingScreen;
import unnamed.Sprite;

// GameCanvas - Main game canvas class extending Canvas
public final class GameCanvas extends Canvas {
    private LoadingScreen level;
    private Graphics graphics;
    /**
     * Every roll in the combat code uses (nextInt() >>> 1), which makes the value non-negative
     * before the modulo. For example, (r >>> 1) % 100 always lies in 0..99, so comparing it with a
     * rate of 15 succeeds for 15 of the 100 outcomes.
     */
    Random random;
    /**
     * Counts the updateMonsters frames in a row in which the player is attacking or in autoPlay.
     * It drops back to 0 on any other frame, except that once bossDefeated is set it keeps its
     * value.
     */
    private int activeCount;
    private byte[][] tileData;
    private byte[][] tileData2;
    private int cameraY2;
    /**
     * Subtracted from a monster's world coordinates to get its screen position. Every hit test
     * then compares those screen values with playerX, playerY and targetX.
     */
    public int cameraX;
    public int cameraY;
    public boolean attacking;
    /**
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
    public static boolean gameWon;
    /**
     * Static, so one flag is shared by every instance. It is set when coinCount reaches 10, and
     * while it is set activeCount is no longer cleared.
     */
    public static boolean bossDefeated;
    public int frameIndex;
    /**
     * Starts at 1. The melee test pairs facing 0 with a monster on the player's left and facing 1
     * with one on the right, so a swing only lands on the side the player faces.
     */
    public int facing = 1;
    /**
     * Values above 10 count as attacking for melee hits, and 11, 13 and 15 each select a different
     * hit rule in updateMonsters. Monster actions write 0, 1 or 7 here before calling updateState.
     */
    public int state;
    public boolean blocked;
    public boolean autoPlay;
    public boolean drawEffect;
    public boolean dead;
    private boolean effectActiveB;
    private boolean effectActiveA;
    private int targetIndex;
    private int hitX;
    private int hitY;
    /**
     * Set when a monster is killed. It keeps the death sprite playing at monsterPos[expIndex]
     * after the loop until effectTick reaches the sprite's frame count.
     */
    private boolean expGain;
    private int expIndex;
    /**
     * Frame counter shared by the kill effect and the timed effect drawn while
     * monsterState[i][6][0] is set; both reset it to 0 when they start or finish.
     */
    private int effectTick;
    /**
     * Kills counted toward the last-map quest. It only grows while below 10, and reaching exactly
     * 10 sets bossDefeated and sets GameData.questState to 2.
     */
    public int coinCount;
    /**
     * Countdown for the effect shown on monsters whose monsterState[i][6][0] is set. Each flagged
     * monster on screen takes one tick per frame, so with two of them visible the 208 ticks run
     * out in 104 frames. Then every flag is cleared and the count restarts at 208.
     */
    private int fireTimer = 208;
    public int chargeTime;
    public boolean dropFlag;
    int dropX;
    int animFrame;
    public boolean critical;
    /**
     * Amount shown for the latest hit. It is GameUtil.attack for a player hit, even on a doubled
     * critical; the monster's remaining hp for a critMode 1 critical; and skillCost when a monster
     * strikes the player.
     */
    public int lastDamage;
    /**
     * Added to every monster's drawn y, on top of the camera shift, and also handed to
     * mapRenderer.draw.
     */
    private int offsetY;
    boolean enemyHit;
    boolean critFlag;
    private Image background2;
    public Sprite playerSprite;
    private Sprite deathSprite;
    private Sprite explosionSprite;
    public Sprite bannerSprite;
    private Sprite[] gridSprites;
    private MapRenderer mapRenderer;
    /**
     * Number of sprite actions visited when a monster turns: indexes 0 to 6 are each selected and
     * given the new transform, and then the current action is selected again.
     */
    private int animFrames = 7;
    /**
     * One row per monster: [0] is world x and [1] is world y. The x changes by one pixel per
     * walking frame and by 50 when a monster leaps past the player.
     */
    private int[][] monsterPos;
    /**
     * Seven two-slot counters per monster, used as follows. [0] holds the remaining walk budget to
     * the left and to the right; [1][0] is hp; [2][0] is walk direction and [2][1] the current
     * action. [3][0] is the direction the sprite is turned to and [3][1] the frame count within
     * the action; [4][0] is a timer and [4][1] its limit. [5][1] is an extra y offset, [6][0] the
     * effect flag and [6][1] a stun countdown.
     */
    private int[][][] monsterState;
    /**
     * Hp taken from GameUtil.hp each time a monster's strike is not dodged. The same value is
     * reported in lastDamage.
     */
    private int skillCost = 10;
    /**
     * Divisor for the hp bar and the maximum figure printed above each living monster, so it must
     * be non-zero before updateMonsters draws one.
     */
    private int maxHp;
    /**
     * Exp for a kill is expMultiplier * GameUtil.expBase. With the default 2 and an expBase of 15,
     * a kill gives 30, and the kill message shows that figure.
     */
    private int expMultiplier = 2;
    /**
     * [0] is the world x where a damage number appears, and [1] is set to 50 on every hit.
     */
    public int[] damagePopup = new int[2];
    /**
     * Set together with message on every kill. The message is built from the same exp amount that
     * is passed to GameUtil.addExp.
     */
    boolean showMessage;
    String message;

    // Draws the monsters near the screen and runs their movement, attacks and deaths
    private void updateMonsters() {
        // A null or empty monster list skips drawing and also every effect that follows the loop,
        // including the kill effect.
        if (this.monsterPos != null && this.monsterPos.length > 0) {
            int startIndex;
            if (!this.autoPlay && !this.attacking) {
                if (!bossDefeated) {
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
                            this.gridSprites[startIndex].setX(this.monsterPos[startIndex][0] - this.cameraX);
                            // On map 1 monsters are drawn 6 pixels lower than on other maps; the
                            // -2 and [5][1] terms apply on every map.
                            if (GameData.mapIndex == 1) {
                                this.gridSprites[startIndex].setY(this.monsterPos[startIndex][1] - 2 + this.monsterState[startIndex][5][1] - this.cameraY + this.offsetY + 6);
                            } else {
                                this.gridSprites[startIndex].setY(this.monsterPos[startIndex][1] - 2 + this.monsterState[startIndex][5][1] - this.cameraY + this.offsetY);
                            }

                            this.gridSprites[startIndex].paint(this.graphics);
                        }

                        // While paused the method returns right after painting this monster, so no
                        // timer, hp, movement or effect state advances that frame.
                        if (GameData.paused) {
                            return;
                        }
                    } else if (this.monsterState[startIndex][1][0] > 0) {
                        int facingSaved;
                        if (this.fireTimer > 0) {
                            --this.fireTimer;
                            this.explosionSprite.setX(this.monsterPos[startIndex][0] - this.cameraX);
                            this.explosionSprite.setY(this.monsterPos[startIndex][1] + 8 - this.cameraY + this.offsetY);
                            this.explosionSprite.paint(this.graphics);
                        } else {
                            // When the countdown ends, every monster's flag is cleared at once,
                            // not just this one's. effectTick and fireTimer are reset for the next
                            // use.
                            for (facingSaved = 0; facingSaved < this.monsterPos.length; ++facingSaved) {
                                this.monsterState[facingSaved][6][0] = 0;
                            }

                            this.effectTick = 0;
                            this.fireTimer = 208;
                        }

                        // The death sprite plays through once at the start of the effect, 10
                        // pixels below the monster's y, and is held back while drawEffect is set.
                        // effectTick stops it at the sprite's frame count.
                        if (this.effectTick < this.deathSprite.getFrameCount() && !this.drawEffect) {
                            ++this.effectTick;
                            this.deathSprite.setX(this.monsterPos[startIndex][0] - this.cameraX);
                            this.deathSprite.setY(this.monsterPos[startIndex][1] + 10 - this.cameraY + this.offsetY);
                            this.deathSprite.paint(this.graphics);
                            this.deathSprite.nextFrame();
                        }
                    }

                    // Hp bar, for living monsters only. Anchor 20 is TOP | LEFT in MIDP Graphics,
                    // so background2's corner sits 25 pixels left of and 50 above the monster.
                    // Adding [5][1] keeps the bar with a sprite that has been shifted vertically.
                    if (this.monsterState[startIndex][1][0] > 0) {
                        this.graphics.drawImage(this.background2, this.monsterPos[startIndex][0] - this.cameraX - 25, this.monsterPos[startIndex][1] + this.monsterState[startIndex][5][1] - this.cameraY - 50, 20);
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
                    if (this.monsterState[startIndex][2][1] == 5 && this.monsterState[startIndex][3][1] >= this.gridSprites[startIndex].getFrameCount()) {
                        --this.monsterState[startIndex][4][1];
                        this.monsterState[startIndex][5][1] -= 10;
                    } else {
                        // Every other monster steps its sprite animation once per frame; a death
                        // animation that has finished is not stepped any further.
                        this.gridSprites[startIndex].nextFrame();
                    }

                    // Hp at zero or below always leads here, whether it came from a normal hit, a
                    // doubled critical or a critMode 1 critical.
                    if (this.monsterState[startIndex][1][0] <= 0) {
                        // The action 5 check makes the kill rewards run only once per monster; on
                        // later frames only the death frame counter advances.
                        if (this.monsterState[startIndex][2][1] != 5) {
                            this.monsterState[startIndex][6][0] = 0;
                            this.monsterState[startIndex][2][1] = 5;
                            this.gridSprites[startIndex].setSequence(5);
                            this.expGain = true;
                            this.effectTick = 0;
                            this.expIndex = startIndex;
                            // dead receives the value GameUtil.addExp returns for this award.
                            this.dead = GameUtil.addExp(this.expMultiplier * GameUtil.expBase);
                            this.showMessage = true;
                            // The text reads "Gained N experience!", where N is the amount just
                            // awarded.
                            this.message = new StringBuffer().append("获得").append(this.expMultiplier * GameUtil.expBase).append("经验!").toString();
                            // A kill only counts toward the quest while the quest is active and
                            // not done, the current map is the last one (index mapCount - 1), and
                            // fewer than 10 kills are recorded. The tenth kill marks the boss as
                            // defeated.
                            if (GameData.questActive && GameData.mapCount - 1 == GameData.mapIndex && !GameData.questDone && this.coinCount < 10) {
                                ++this.coinCount;
                                if (this.coinCount == 10) {
                                    bossDefeated = true;
                                    GameData.questState = 2;
                                }
                            }
                        }

                        // The frame counter stops at the sprite's frame count, which is exactly
                        // the value the removal check above waits for.
                        if (this.monsterState[startIndex][3][1] < this.gridSprites[startIndex].getFrameCount()) {
                            ++this.monsterState[startIndex][3][1];
                        }
                    } else {
                        // Player strikes reach only monsters on the player's exact row (screen y
                        // equal to playerY), and only while attacking or autoPlay is on and no
                        // drawEffect is running.
                        if ((this.attacking || this.autoPlay) && !this.drawEffect && this.monsterPos[startIndex][1] - this.cameraY == this.playerY) {
                            if (this.state == 13) {
                                // State 13 hits the first monster in array order whose screen x is
                                // in [targetX - 10, targetX + 10); with targetX at 100 that is 90
                                // to 109.
                                if (this.monsterPos[startIndex][0] - this.cameraX >= this.targetX - 10 && this.monsterPos[startIndex][0] - this.cameraX < this.targetX + 10) {
                                    // The struck monster is forced into action 6, and setAction is
                                    // only called when the action actually changes.
                                    if (this.monsterState[startIndex][2][1] != 6) {
                                        this.monsterState[startIndex][2][1] = 6;
                                        this.gridSprites[startIndex].setSequence(6);
                                    }

                                    this.effectActiveA = true;
                                    this.targetIndex = startIndex;
                                    if (this.monsterState[startIndex][1][0] > 0) {
                                        // Critical roll: a value of 0..99 below GameUtil.critRate
                                        // doubles the damage by shifting attack left one bit, so
                                        // an attack of 12 removes 24 hp.
                                        if ((this.random.nextInt() >>> 1) % 100 < GameUtil.critRate) {
                                            this.monsterState[startIndex][1][0] -= GameUtil.attack << 1;
                                            this.enemyHit = true;
                                            this.critFlag = true;
                                            this.critical = true;
                                        } else {
                                            this.critical = false;
                                            this.monsterState[startIndex][1][0] -= GameUtil.attack;
                                        }

                                        // The popup uses the monster's world x, not its screen x,
                                        // and its second slot restarts at 50.
                                        this.damagePopup[0] = this.monsterPos[startIndex][0];
                                        this.damagePopup[1] = 50;
                                        this.lastDamage = GameUtil.attack;
                                    }

                                    // Resetting [4][0] makes the monster's current idle or walk
                                    // phase start over after the hit.
                                    this.monsterState[startIndex][4][0] = 0;
                                    this.flashBackground();
                                    // Clearing attacking ends the strike after one target.
                                    // chargeTime, frameIndex, blocked, state and targetX all
                                    // return to their rest values before updateState runs.
                                    this.attacking = false;
                                    this.chargeTime = 0;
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
                                        this.gridSprites[startIndex].setSequence(6);
                                    }

                                    this.effectActiveA = true;
                                    this.targetIndex = startIndex;
                                    if (this.monsterState[startIndex][1][0] > 0) {
                                        if ((this.random.nextInt() >>> 1) % 100 < GameUtil.critRate) {
                                            this.monsterState[startIndex][1][0] -= GameUtil.attack << 1;
                                            this.enemyHit = true;
                                            this.critFlag = true;
                                            this.critical = true;
                                        } else {
                                            this.critical = false;
                                            this.monsterState[startIndex][1][0] -= GameUtil.attack;
                                        }

                                        this.damagePopup[0] = this.monsterPos[startIndex][0];
                                        this.damagePopup[1] = 50;
                                        this.lastDamage = GameUtil.attack;
                                        // This is the only difference from state 13: the struck
                                        // monster is stunned for 100 frames, which skips its
                                        // counterattack and its idle and walk timers.
                                        this.monsterState[startIndex][6][1] = 100;
                                    }

                                    this.monsterState[startIndex][4][0] = 0;
                                    this.flashBackground();
                                    this.attacking = false;
                                    this.chargeTime = 0;
                                    this.frameIndex = 0;
                                    this.blocked = false;
                                    this.state = 0;
                                    this.targetX = 0;
                                    this.updateState();
                                }
                            } else if ((this.state == 11 || this.autoPlay && this.bannerSprite.getFrame() == 1)
                                    && this.monsterPos[startIndex][0] - this.cameraX >= this.playerX - 20
                                    && this.monsterPos[startIndex][0] - this.cameraX < this.playerX + 20) {
                                // Reached for state 11, or in autoPlay when bannerSprite shows
                                // frame 1, with the monster's screen x in [playerX - 20, playerX +
                                // 20). Unlike states 13 and 15, nothing is reset afterwards, so
                                // every monster in that span is struck on the same frame.
                                if (this.monsterState[startIndex][2][1] != 6) {
                                    this.monsterState[startIndex][2][1] = 6;
                                    this.gridSprites[startIndex].setSequence(6);
                                }

                                this.effectActiveA = true;
                                this.targetIndex = startIndex;
                                if (this.monsterState[startIndex][1][0] > 0) {
                                    if ((this.random.nextInt() >>> 1) % 100 < GameUtil.critRate) {
                                        this.monsterState[startIndex][1][0] -= GameUtil.attack << 1;
                                        this.enemyHit = true;
                                        this.critFlag = true;
                                        this.critical = true;
                                    } else {
                                        this.critical = false;
                                        this.monsterState[startIndex][1][0] -= GameUtil.attack;
                                    }

                                    this.damagePopup[0] = this.monsterPos[startIndex][0];
                                    this.damagePopup[1] = 50;
                                    this.lastDamage = GameUtil.attack;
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
                                        this.gridSprites[startIndex].setSequence(6);
                                    }

                                    // Damage is applied only on frames where the player sprite
                                    // shows frame 1, not on every frame of the swing.
                                    if (this.monsterState[startIndex][1][0] > 0 && this.playerSprite.getFrame() == 1) {
                                        if ((this.random.nextInt() >>> 1) % 100 < GameUtil.critRate) {
                                            // critMode 0 doubles attack; critMode 1 removes all
                                            // remaining hp. In that case lastDamage shows the hp
                                            // that was left, for example 17 for a monster at 17
                                            // hp.
                                            if (GameUtil.critMode == 0) {
                                                this.monsterState[startIndex][1][0] -= GameUtil.attack << 1;
                                                this.lastDamage = GameUtil.attack;
                                            } else if (GameUtil.critMode == 1) {
                                                this.lastDamage = this.monsterState[startIndex][1][0];
                                                this.monsterState[startIndex][1][0] -= this.monsterState[startIndex][1][0];
                                            }

                                            this.enemyHit = true;
                                            this.critFlag = true;
                                            this.effectActiveA = true;
                                            this.critical = true;
                                            this.damagePopup[0] = this.monsterPos[startIndex][0];
                                            this.damagePopup[1] = 50;
                                        } else if ((this.random.nextInt() >>> 1) % 100 > 5) {
                                            this.critical = false;
                                            this.monsterState[startIndex][1][0] -= GameUtil.attack;
                                            this.hitX = this.monsterPos[startIndex][0] - this.cameraX;
                                            this.hitY = this.monsterPos[startIndex][1] - this.cameraY;
                                            this.effectActiveB = true;
                                            this.damagePopup[0] = this.monsterPos[startIndex][0];
                                            this.damagePopup[1] = 50;
                                            this.lastDamage = GameUtil.attack;
                                        } else {
                                            this.dropFlag = true;
                                            this.dropX = this.monsterPos[startIndex][0] - this.cameraX;
                                            this.animFrame = this.monsterPos[startIndex][1] - this.cameraY;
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
                                        if (this.monsterState[startIndex][3][1] < this.gridSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            this.monsterState[startIndex][3][1] = 0;
                                            // 40 percent of rolls (0..3 out of 0..9) start action
                                            // 3, the leap. The rest start action 2, the strike,
                                            // unless the player sprite is in action 18 or the
                                            // monster is already striking.
                                            if ((this.random.nextInt() >>> 1) % 10 < 4) {
                                                if (this.monsterState[startIndex][2][1] != 3) {
                                                    this.gridSprites[startIndex].setSequence(3);
                                                    this.monsterState[startIndex][2][1] = 3;
                                                    this.state = 0;
                                                    this.updateState();
                                                }
                                            } else if (this.playerSprite.getSequence() != 18 && this.monsterState[startIndex][2][1] != 2) {
                                                this.gridSprites[startIndex].setSequence(2);
                                                this.monsterState[startIndex][2][1] = 2;
                                                // The strike is dodged when a 0..99 roll falls below
                                                // GameUtil.dodgeRate, which marks the player's own
                                                // position with dropFlag. Otherwise skillCost comes
                                                // off GameUtil.hp immediately, when the strike
                                                // starts rather than at its last frame.
                                                if ((this.random.nextInt() >>> 1) % 100 < GameUtil.dodgeRate) {
                                                    this.dropFlag = true;
                                                    this.dropX = this.playerX;
                                                    this.animFrame = this.playerY;
                                                } else {
                                                    GameUtil.hp -= this.skillCost;
                                                    this.lastDamage = this.skillCost;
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
                                        if (this.monsterState[startIndex][3][1] < this.gridSprites[startIndex].getFrameCount() - 1) {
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

                                            for (int i = 0; i < this.animFrames; ++i) {
                                                this.gridSprites[startIndex].setSequence(i);
                                                this.gridSprites[startIndex].setTransform(0);
                                            }

                                            this.monsterState[startIndex][2][1] = 4;
                                            this.gridSprites[startIndex].setSequence(4);
                                            this.monsterState[startIndex][3][1] = 0;
                                            // Direction 0 and [3][0] of 0 now match the transform
                                            // just applied, so the turning code further down does
                                            // not apply it again.
                                            this.monsterState[startIndex][2][0] = 0;
                                            this.monsterState[startIndex][3][0] = 0;
                                        }
                                    }

                                    // While the monster strikes, the player is put in state 1
                                    // unless attacking, autoPlay or drawEffect is on. If hp has
                                    // reached 0 and the player sprite is not in action 8, state 7
                                    // is set instead, and this repeats on every frame of the
                                    // strike.
                                    if (this.monsterState[startIndex][2][1] == 2) {
                                        if (GameUtil.hp > 0 || this.playerSprite.getSequence() == 8) {
                                            if (!this.attacking && !this.autoPlay && !this.drawEffect) {
                                                this.state = 1;
                                                this.updateState();
                                            }
                                        } else {
                                            this.state = 7;
                                            this.updateState();
                                        }

                                        // When the strike reaches its last frame, the monster
                                        // returns to action 0 and the player's state to 0.
                                        if (this.monsterState[startIndex][3][1] < this.gridSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            this.monsterState[startIndex][3][1] = 0;
                                            this.monsterState[startIndex][2][1] = 0;
                                            this.gridSprites[startIndex].setSequence(0);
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
                                        this.gridSprites[startIndex].setSequence(6);
                                    }

                                    if (this.monsterState[startIndex][1][0] > 0 && this.playerSprite.getFrame() == 1) {
                                        if ((this.random.nextInt() >>> 1) % 100 < GameUtil.critRate) {
                                            if (GameUtil.critMode == 0) {
                                                this.monsterState[startIndex][1][0] -= GameUtil.attack << 1;
                                                this.lastDamage = GameUtil.attack;
                                            } else if (GameUtil.critMode == 1) {
                                                this.lastDamage = this.monsterState[startIndex][1][0];
                                                this.monsterState[startIndex][1][0] -= this.monsterState[startIndex][1][0];
                                            }

                                            this.enemyHit = true;
                                            this.critFlag = true;
                                            this.critical = true;
                                            this.effectActiveA = true;
                                            this.damagePopup[0] = this.monsterPos[startIndex][0];
                                            this.damagePopup[1] = 50;
                                        } else if ((this.random.nextInt() >>> 1) % 100 > 5) {
                                            this.critical = false;
                                            this.monsterState[startIndex][1][0] -= GameUtil.attack;
                                            this.hitX = this.monsterPos[startIndex][0] - this.cameraX;
                                            this.hitY = this.monsterPos[startIndex][1] - this.cameraY;
                                            this.effectActiveB = true;
                                            this.damagePopup[0] = this.monsterPos[startIndex][0];
                                            this.damagePopup[1] = 50;
                                            this.lastDamage = GameUtil.attack;
                                        } else {
                                            this.dropFlag = true;
                                            this.dropX = this.monsterPos[startIndex][0] - this.cameraX;
                                            this.animFrame = this.monsterPos[startIndex][1] - this.cameraY;
                                        }
                                    }

                                    this.monsterState[startIndex][4][0] = 0;
                                } else if (this.monsterState[startIndex][3][0] == 0 && !this.attacking && this.monsterState[startIndex][6][1] <= 0) {
                                    // A counterattack from the right needs [3][0] == 0, the
                                    // unmirrored transform used while walking to smaller x, which
                                    // points the monster at the player. The rolls and damage match
                                    // the left side.
                                    if (this.monsterState[startIndex][2][1] != 2 && this.monsterState[startIndex][2][1] != 3 && this.monsterState[startIndex][2][1] != 5) {
                                        if (this.monsterState[startIndex][3][1] < this.gridSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            this.monsterState[startIndex][3][1] = 0;
                                            if ((this.random.nextInt() >>> 1) % 10 < 4) {
                                                if (this.monsterState[startIndex][2][1] != 3) {
                                                    this.gridSprites[startIndex].setSequence(3);
                                                    this.monsterState[startIndex][2][1] = 3;
                                                    this.state = 0;
                                                    this.updateState();
                                                }
                                            } else if (this.playerSprite.getSequence() != 18 && this.monsterState[startIndex][2][1] != 2) {
                                                this.gridSprites[startIndex].setSequence(2);
                                                this.monsterState[startIndex][2][1] = 2;
                                                if ((this.random.nextInt() >>> 1) % 100 < GameUtil.dodgeRate) {
                                                    this.dropFlag = true;
                                                    this.dropX = this.playerX;
                                                    this.animFrame = this.playerY;
                                                } else {
                                                    GameUtil.hp -= this.skillCost;
                                                    this.lastDamage = this.skillCost;
                                                    this.showHitEffect();
                                                    this.keyReleased(0);
                                                }
                                            }
                                        }
                                    }

                                    if (this.monsterState[startIndex][2][1] == 3) {
                                        if (this.monsterState[startIndex][3][1] < this.gridSprites[startIndex].getFrameCount() - 1) {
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

                                            for (int i = 0; i < this.animFrames; ++i) {
                                                this.gridSprites[startIndex].setSequence(i);
                                                this.gridSprites[startIndex].setTransform(2);
                                            }

                                            this.monsterState[startIndex][2][1] = 4;
                                            this.gridSprites[startIndex].setSequence(4);
                                            this.monsterState[startIndex][3][1] = 0;
                                            this.monsterState[startIndex][2][0] = 1;
                                            this.monsterState[startIndex][3][0] = 1;
                                        }
                                    }

                                    if (this.monsterState[startIndex][2][1] == 2) {
                                        if (GameUtil.hp > 0 || this.playerSprite.getSequence() == 8) {
                                            if (!this.attacking && !this.autoPlay && !this.drawEffect) {
                                                this.state = 1;
                                                this.updateState();
                                            }
                                        } else {
                                            this.state = 7;
                                            this.updateState();
                                        }

                                        if (this.monsterState[startIndex][3][1] < this.gridSprites[startIndex].getFrameCount() - 1) {
                                            ++this.monsterState[startIndex][3][1];
                                        } else {
                                            this.monsterState[startIndex][3][1] = 0;
                                            this.monsterState[startIndex][2][1] = 0;
                                            this.gridSprites[startIndex].setSequence(0);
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
                                this.gridSprites[startIndex].setSequence(0);
                            }
                        } else if (this.monsterState[startIndex][2][1] > 1 && this.monsterState[startIndex][2][1] != 5) {
                            // On a different row, or with player hp at 0 or below, the same reset
                            // to idle applies.
                            this.monsterState[startIndex][2][1] = 0;
                            this.gridSprites[startIndex].setSequence(0);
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
                                    this.gridSprites[startIndex].setSequence(1);
                                    this.monsterState[startIndex][4][0] = 0;
                                }
                            } else if (this.monsterState[startIndex][2][1] == 1) {
                                if (this.monsterState[startIndex][4][0] < this.monsterState[startIndex][4][1]) {
                                    ++this.monsterState[startIndex][4][0];
                                } else {
                                    if ((this.random.nextInt() >>> 1) % 10 < 5) {
                                        this.monsterState[startIndex][2][1] = 0;
                                        this.gridSprites[startIndex].setSequence(0);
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
                                    // walking direction. The loop selects each of the animFrames
                                    // actions to give it transform 0, so the current action has to
                                    // be selected again afterwards.
                                    if (this.monsterState[startIndex][2][0] != this.monsterState[startIndex][3][0]) {
                                        this.monsterState[startIndex][3][0] = 0;

                                        for (int i = 0; i < this.animFrames; ++i) {
                                            this.gridSprites[startIndex].setSequence(i);
                                            this.gridSprites[startIndex].setTransform(0);
                                        }

                                        this.gridSprites[startIndex].setSequence(this.monsterState[startIndex][2][1]);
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

                                        for (int i = 0; i < this.animFrames; ++i) {
                                            this.gridSprites[startIndex].setSequence(i);
                                            this.gridSprites[startIndex].setTransform(2);
                                        }

                                        this.gridSprites[startIndex].setSequence(this.monsterState[startIndex][2][1]);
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
            this.explosionSprite.nextFrame();
            // The kill effect is drawn after the loop, so it appears over the monsters, at the
            // killed monster's screen position with no y offset. Once effectTick reaches the frame
            // count, the effect state clears.
            if (this.expGain) {
                if (this.effectTick < this.deathSprite.getFrameCount()) {
                    ++this.effectTick;
                    this.deathSprite.setX(this.monsterPos[this.expIndex][0] - this.cameraX);
                    this.deathSprite.setY(this.monsterPos[this.expIndex][1] - this.cameraY);
                    this.deathSprite.paint(this.graphics);
                    this.deathSprite.nextFrame();
                } else {
                    this.expGain = false;
                    this.effectTick = 0;
                    this.expIndex = 0;
                }
            }

            // While this flag is set, the hit position follows the monster in targetIndex and is
            // recomputed every frame from its world position and the current camera.
            if (this.effectActiveA) {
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
        this.effectActiveB = true;
    }

    /**
     * Draws the map only when a MapRenderer is set, and draws nothing otherwise. The y passed is
     * 10 - cameraY, so a cameraY of 40 passes -30; the screen-space player position and offsetY
     * are passed along with it.
     */
    private void renderMap() {
        if (this.mapRenderer != null) {
            this.mapRenderer.draw(this.cameraX, 10 - this.cameraY, this.playerX, this.playerY, this.offsetY, this.graphics);
        }

    }
}
