/*
 * Handles key input for the game screen as a layered state machine: a reset-confirmation dialog
 * first, then the pause menu with its party, item and equipment sub-screens, and last in-field
 * play with movement, jumping, dropping, attack combos and quick-slot items. Most of the state it
 * edits is shared through static fields of GameData, PlayerStats, InventoryHud and SceneManager,
 * so a key press here changes what those classes see on their next use. The instance fields hold
 * cursor positions, combo timing and movement flags for the rest of the canvas to read.
 * updateMoveDirection turns the facing value into a horizontal speed.
 */
package EvtaVex;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.InventoryHud;
import unnamed.LoadingScreen;
import unnamed.Sprite;
import unnamed.TextWrapper;

public final class GameCanvas extends Canvas {
    private MyMIDlet midlet;
    private LoadingScreen loadingScreen;
    /**
     * Stays 0 while the loading screen is up; the first gameplay key press after
     * loadingScreen.progress reaches 100 sets it to 1, and only phase 1 handles movement and
     * attack keys.
     */
    private int gamePhase;
    private Graphics bufferGraphics;
    Random random;
    private int frameCounter;
    public byte[][] mapData;
    private byte[][] collisionData;
    private byte[][] objectData;
    private byte[][] eventData;
    private byte[][] overlayData;
    /**
     * Set only from the idle value 0: to 4 and 3 by the horizontal keys, to 2 by the -2/56 keys
     * and to 1 by the -1/50 keys; those last two keys are ignored while it is already 1 or 2, so a
     * jump or drop cannot be restarted midway.
     */
    private int moveState;
    private int lastDirection;
    public int cameraX;
    public int cameraY;
    /**
     * Zeroed when a jump or drop starts, and set to -6 or +6 by updateMoveDirection according to
     * facing.
     */
    private int speedX;
    private int jumpHeight;
    private int fallSpeed;
    private int scrollX;
    private int scrollY;
    public boolean drawJineng;
    public int heroX;
    public int heroY;
    public int heroFrame;
    private int targetX;
    private int targetY;
    private int shakeX;
    private int shakeY;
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
    private boolean attackHeld;
    public static boolean gameWon;
    public static boolean soundEnabled;
    public int comboDelay;
    /**
     * 1 pairs with sprite direction 0 and 0 pairs with sprite direction 2; a horizontal key only
     * re-aims the sprites when this value must change.
     */
    public int facing = 1;
    public int animState;
    /**
     * Number of playerSprite slots re-aimed one by one whenever facing flips.
     */
    private int layerCount = 19;
    private boolean attacking;
    private boolean jumpFalling;
    private boolean moving;
    public boolean standing;
    public boolean knockedBack;
    public boolean drawXiaoguo;
    public boolean transforming;
    private boolean dropping;
    public static boolean exitRequested;
    private int lastMoveKey;
    public int hitCount;
    public int damageShown;
    /**
     * A value of 1 makes the next attack press set it to 2 and consume the press instead of
     * attacking.
     */
    private int confirmState;
    public boolean invincible;
    private boolean menuOpen;
    private boolean menuClosing;
    private boolean powerupUnlocked;
    /**
     * While true, every key goes to the reset-confirmation handling at the top of keyPressed and
     * nothing else runs.
     */
    private boolean confirmDialogOpen;
    int levelIndex;
    public int score;
    private Image[] menuIcons;
    private Image[] itemIcons;
    private Image menuBackground;
    private Image cursorImage;
    private Image frameImage;
    public Sprite playerSprite;
    private Sprite attackSprite;
    private Sprite chargeSprite;
    private Sprite[] enemySprites;
    private boolean subMenuOpen;
    private boolean equipMode;
    private boolean detailOpen;
    /**
     * Top-level pause-menu entry, 0 to 6, wrapping at both ends; it also selects which sub-screen
     * the cursor fields below belong to.
     */
    private int menuIndex;
    private int angle = -180;
    /**
     * cursorIndex, scrollOffset and targetSlot are reused by every sub-screen, so their meaning
     * depends on menuIndex and they must be reset when a sub-screen is left.
     */
    private int cursorIndex;
    private int scrollOffset;
    private int targetSlot;
    private int memberIndex;
    /**
     * Rows are built by buildFilteredItems; the shown code reads column 0 as the item kind, with
     * 43 marking the unequip entry, and column 3 as the row's index into GameData.items.
     */
    private int[][] equipItemsArray;
    /**
     * Reset to 110 after every menu navigation press.
     */
    private int keyRepeatTimer = 110;

    /**
     * Keys are handled in strict priority order: the confirmation dialog, a blocking player state,
     * the final HUD message, the pause menu, and only then gameplay; each layer returns so a press
     * is never handled twice.
     */
    public final void keyPressed(int key) {
        if (confirmDialogOpen) {
            // Confirming wipes GameData and PlayerStats back to new-game values and switches to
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
                GameData.gold = 50;
                GameData.killCount = 0;
                GameData.taskProgress = 0;
                InventoryHud.menuVisible = false;
                GameData.taskAccepted = false;
                GameData.taskTarget = 0;
                GameData.chapter = 1;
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
                GameData.difficulty = 1;
                GameData.mapX = 0;
                GameData.mapY = 0;
                GameData.savedX = 0;
                GameData.savedY = 0;
                GameData.firstPlay = true;
                GameData.itemCapacity = 6;
                // Bag and equipment stock are replaced with fresh arrays sized to the reset
                // capacities, 6 and 4 rows of 3 values, rather than cleared in place.
                GameData.items = new int[6][3];
                GameData.equipCapacity = 4;
                GameData.equipStock = new int[4][3];
                GameData.quickItems[0] = 0;
                GameData.quickItems[1] = 0;
                GameData.partySlots[0] = -1;
                GameData.partySlots[1] = -1;
                GameData.partySlots[2] = -1;
                GameData.equipment[0][0] = 0;
                GameData.equipment[1][0] = 0;
                GameData.equipment[2][0] = 0;
                GameData.equipment[3][0] = 0;
                PlayerStats.hp = 100;
                PlayerStats.maxHp = 100;
                PlayerStats.mp = 100;
                PlayerStats.maxMp = 100;
                PlayerStats.experience = 0;
                PlayerStats.level = 1;
                PlayerStats.strength = 1;
                PlayerStats.agility = 1;
                PlayerStats.bonusAttack = 0;
                PlayerStats.bonusDefense = 0;
                PlayerStats.bonusSpeed = 0;
                // Prepares the first dialog text for the new game, wrapped to a width of 220 using
                // "~" as the wrapper's separator argument.
                GameData.dialogLines = TextWrapper.wrapText(GameData.dialogTexts[0][0], GameData.dialogFont, 220, "~");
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
        // The HUD message with index 43 is special: dismissing it with an attack key sets gameWon,
        // which then blocks gameplay input below.
        if ((key == -5 || key == 53) && InventoryHud.menuVisible &&
                InventoryHud.menuIndex == 43) {
            gameWon = true;
            InventoryHud.menuVisible = false;
            return;
        }
        if (menuOpen) {
            // An open HUD message inside the menu takes every key; only -5 or 53 closes it.
            if (InventoryHud.menuVisible) {
                if (key == -5 || key == 53) {
                    InventoryHud.menuVisible = false;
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
                        angle = -180;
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
                case 53:
                    if (!subMenuOpen) {
                        // On the top level a confirm key acts on menuIndex: 0 closes the menu, 1
                        // to 3 open a sub-screen after collectItems refreshes the lists, 4 and 5
                        // change scene while remembering the current one, and 6 opens the reset
                        // confirmation.
                        switch (menuIndex) {
                            case 0:
                                menuClosing = true;
                                menuIndex = 0;
                                angle = -180;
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
                                GameState2.stateIdle = GameState2.stateActive;
                                GameState2.stateActive = 4;
                                break;
                            case 5:
                                GameState2.stateIdle = GameState2.stateActive;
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
                    // selection, the second stores memberIndex in partySlots[targetSlot] and shows
                    // HUD message 14; a member whose partyUnlocked entry is not 1 gets message 15
                    // instead.
                    if (menuIndex == 1) {
                        if (cursorIndex == 1) {
                            if (GameData.partyUnlocked[memberIndex] == 1) {
                                if (!equipMode) {
                                    equipMode = true;
                                    return;
                                }
                                GameData.partySlots[targetSlot] = memberIndex;
                                equipMode = false;
                                InventoryHud.menuVisible = true;
                                InventoryHud.menuIndex = 14;
                                return;
                            }
                            InventoryHud.menuVisible = true;
                            InventoryHud.menuIndex = 15;
                            return;
                        }
                        break;
                    }
                    if (menuIndex == 2) {
                        // The bag row under the cursor is cursorIndex + scrollOffset, e.g. cursor
                        // 2 with offset 3 picks items[5]; an empty row (kind 0) does nothing.
                        if (GameData.items[cursorIndex + scrollOffset][0] != 0) {
                            // Only items whose group index is 0 can go to a quick slot; a second
                            // press copies the kind into quickItems[targetSlot] and shows message
                            // 16, while any other group shows message 41.
                            if (InventoryHud.findGroupIndex(GameData.items[cursorIndex + scrollOffset][0]) == 0) {
                                if (!equipMode) {
                                    equipMode = true;
                                    return;
                                }
                                GameData.quickItems[targetSlot] = GameData.items[cursorIndex + scrollOffset][0];
                                equipMode = false;
                                InventoryHud.menuVisible = true;
                                InventoryHud.menuIndex = 16;
                                return;
                            }
                            InventoryHud.menuVisible = true;
                            InventoryHud.menuIndex = 41;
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
                        if (equipItemsArray[selected][0] == 43) {
                            // unequip: move the current piece back into the bag
                            for (int i = 0; i < GameData.equipment[cursorIndex].length; i++) {
                                previous[i] = GameData.equipment[cursorIndex][i];
                                GameData.equipment[cursorIndex][i] = 0;
                            }
                            InventoryHud.addItem(previous[0], 1, previous[2]);
                        } else if (GameData.equipment[cursorIndex][0] == 0) {
                            for (int i = 0; i < GameData.equipment[cursorIndex].length; i++) {
                                GameData.equipment[cursorIndex][i] = equipItemsArray[targetSlot + scrollOffset][i];
                            }
                            GameData.items[equipItemsArray[targetSlot + scrollOffset][3]][0] = 0;
                        } else {
                            // swap: the old piece goes back into the bag
                            for (int i = 0; i < GameData.equipment[cursorIndex].length; i++) {
                                previous[i] = GameData.equipment[cursorIndex][i];
                                if (targetSlot + scrollOffset != 0) {
                                    GameData.equipment[cursorIndex][i] = equipItemsArray[targetSlot + scrollOffset][i];
                                }
                            }
                            GameData.items[equipItemsArray[targetSlot + scrollOffset][3]][0] = 0;
                            InventoryHud.addItem(previous[0], 1, previous[2]);
                        }
                        // Stats are recalculated, the bag compacted and both lists rebuilt before
                        // the cursor resets, since the emptied bag row and the list indexes are
                        // stale after the change.
                        PlayerStats.recalcStats();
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
                case 54:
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
                                } else if (scrollOffset < GameData.items.length - 4) {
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
                    keyRepeatTimer = 110;
                    return;
                case -3:
                case 52:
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
                                    scrollOffset = GameData.items.length - 4;
                                    cursorIndex = 3;
                                }
                            } else if (targetSlot > 0) {
                                targetSlot--;
                            } else {
                                targetSlot = 1;
                            }
                        }
                    }
                    keyRepeatTimer = 110;
                    return;
                case -2:
                case 56:
                    // On the top level this key moves to the next entry and wraps from 6 to 0.
                    if (!subMenuOpen) {
                        keyRepeatTimer = 110;
                        if (menuIndex < 6) {
                            menuIndex++;
                            break;
                        }
                        menuIndex = 0;
                        return;
                    }
                    if (menuIndex == 1) {
                        if (!equipMode && cursorIndex == 1) {
                            // Only party row 1 uses this key, to cycle memberIndex through 0 to 4.
                            if (memberIndex < 4) {
                                memberIndex++;
                            } else {
                                memberIndex = 0;
                            }
                        }
                    } else if (menuIndex == 3) {
                        if (!equipMode) {
                            if (cursorIndex < 3) {
                                cursorIndex++;
                            } else {
                                cursorIndex = 0;
                            }
                        } else if (targetSlot < 2 && targetSlot < equipItemsArray.length - 1) {
                            targetSlot++;
                        } else if (equipItemsArray.length > 2) {
                            if (scrollOffset < equipItemsArray.length - 3) {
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
                    keyRepeatTimer = 110;
                    return;
                case -1:
                case 50:
                    if (!subMenuOpen) {
                        keyRepeatTimer = 110;
                        if (menuIndex > 0) {
                            menuIndex--;
                            break;
                        }
                        menuIndex = 6;
                        return;
                    }
                    if (menuIndex == 1) {
                        if (!equipMode && cursorIndex == 1) {
                            if (memberIndex > 0) {
                                memberIndex--;
                            } else {
                                memberIndex = 4;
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
                        } else if (equipItemsArray.length > 2) {
                            targetSlot = 2;
                            scrollOffset = equipItemsArray.length - 3;
                        } else {
                            targetSlot = equipItemsArray.length - 1;
                            scrollOffset = 0;
                        }
                    }
                    keyRepeatTimer = 110;
                    return;
                default:
                    break;
            }
            return;
        }
        // Gameplay keys need the player alive and not transforming, no effect running, animState
        // not 7 or 8, and the game neither won nor exiting; any other case falls to keyReleased(0)
        // at the end.
        if (!transforming && !InventoryHud.effectActive && PlayerStats.hp > 0 && animState != 7
                && animState != 8 && !gameWon && !exitRequested) {
            // In player state 1 a press is turned into a release instead of being handled.
            if (playerSprite != null && playerSprite.getSequence() == 1) {
                keyReleased(0);
                return;
            }
            if (InventoryHud.menuVisible && (key == -5 || key == 53)) {
                InventoryHud.menuVisible = false;
                return;
            }
            if (InventoryHud.menuVisible) {
                return;
            }
            // The first key after loading reaches 100 starts play; if music volume is above 0 it
            // loads "att2" on stage 9 and "att1" otherwise, then plays and applies the volume.
            if (gamePhase == 0 && loadingScreen.progress == 100) {
                gamePhase = 1;
                if (GameData.musicVolume > 0) {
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
                if (drawJineng || drawXiaoguo) {
                    System.out.println(new StringBuffer().append("drawJineng=").append(drawJineng).toString());
                    System.out.println(new StringBuffer().append("drawXiaoguo=").append(drawXiaoguo).toString());
                    return;
                }
                // Any key other than attack cancels the current combo and, when animState is above
                // 10, returns the animation to 0; an attack press only clears attackHeld.
                if (key != -5 && key != 53) {
                    attacking = false;
                    comboStep = 0;
                    lastAttackTime = 0L;
                    if (animState > 10) {
                        animState = 0;
                        updateState();
                    }
                } else {
                    attackHeld = false;
                }
                standing = false;
                switch (key) {
                    case -7:
                        if (!GameData.dialogActive) {
                            menuOpen = true;
                            return;
                        }
                        break;
                    case -5:
                    case 53:
                        if (GameData.dialogActive) {
                            GameData.handleKey(-5);
                            return;
                        }
                        if (InventoryHud.menuVisible) {
                            InventoryHud.menuVisible = false;
                            return;
                        }
                        if (confirmState == 1) {
                            confirmState = 2;
                            return;
                        }
                        // After the third follow-up press the combo ends once comboDelay is 0, and
                        // the next press starts over.
                        if (comboStep >= 3 && comboDelay == 0) {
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
                                    comboDelay = 0;
                                    return;
                                }
                                comboStep = 0;
                                lastAttackTime = 0L;
                                comboDelay = 0;
                                return;
                            }
                            comboStep = 0;
                            lastAttackTime = 0L;
                            comboDelay = 0;
                            return;
                        }
                        // A fresh attack starts only when no attack is running and the animation
                        // is idle, with all combo bookkeeping cleared.
                        if (!attacking && animState == 0) {
                            attacking = true;
                            lastAttackTime = 0L;
                            comboDelay = 0;
                            comboStep = 0;
                        }
                        break;
                    case -4:
                    case 54:
                        if (GameData.dialogActive) {
                            GameData.handleKey(-4);
                            return;
                        }
                        // Movement starts only from moveState 0 and when animState is not 9; if
                        // facing must change, every sprite layer plus the attack and charge
                        // sprites are re-aimed first and the press ends there.
                        if (!InventoryHud.menuVisible) {
                            lastDirection = 4;
                            if (moveState == 0 && animState != 9) {
                                moveState = 4;
                                lastMoveKey = 4;
                                if (facing != 1) {
                                    for (int i = 0; i < layerCount; i++) {
                                        playerSprite.setSequence(i);
                                        playerSprite.setTransform(0);
                                    }
                                    attackSprite.setTransform(0);
                                    chargeSprite.setTransform(0);
                                    updateState();
                                    facing = 1;
                                    return;
                                }
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        if (GameData.dialogActive) {
                            GameData.handleKey(-3);
                            return;
                        }
                        if (!InventoryHud.menuVisible) {
                            lastDirection = 3;
                            if (moveState == 0 && animState != 9) {
                                moveState = 3;
                                lastMoveKey = 3;
                                if (facing != 0) {
                                    for (int i = 0; i < layerCount; i++) {
                                        playerSprite.setSequence(i);
                                        playerSprite.setTransform(2);
                                    }
                                    attackSprite.setTransform(2);
                                    chargeSprite.setTransform(2);
                                    updateState();
                                    facing = 0;
                                    return;
                                }
                            }
                        }
                        break;
                    case -2:
                    case 56:
                        if (GameData.dialogActive) {
                            GameData.handleKey(-2);
                            return;
                        }
                        // A drop needs the player not already jumping or dropping and not knocked
                        // back; it sets dropping only while heroY is above 288.
                        if (moveState != 1 && moveState != 2 && !InventoryHud.menuVisible && !knockedBack) {
                            speedX = 0;
                            moveState = 2;
                            if (heroY < 288) {
                                dropping = true;
                                return;
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        if (GameData.dialogActive) {
                            GameData.handleKey(-1);
                            return;
                        }
                        // A jump starts from rest with no horizontal speed and jumpFalling
                        // cleared, so it begins on its rising part.
                        if (!InventoryHud.menuVisible && moveState != 1 && moveState != 2 && !knockedBack) {
                            moveState = 1;
                            speedX = 0;
                            jumpFalling = false;
                            return;
                        }
                        break;
                    // Keys 35, 42 and 48 are passed on to handleKey unchanged.
                    case 35:
                        handleKey(35);
                        return;
                    case 42:
                        handleKey(42);
                        return;
                    case 48:
                        handleKey(48);
                        return;
                    case 49:
                        // Uses the kind in quick slot 0; kind 19 also starts the transformation
                        // once, and when no units of that kind remain the slot is cleared, along
                        // with slot 1 if it holds the same kind.
                        if (GameData.quickItems[0] != 0) {
                            InventoryHud.applyItemEffect(GameData.quickItems[0]);
                            if (GameData.quickItems[0] == 19 && !powerupUnlocked) {
                                transforming = true;
                                powerupUnlocked = true;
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
                    case 51:
                        // Same as the slot 0 key but for quick slot 1, clearing slot 0 too when
                        // both hold the kind that ran out.
                        if (GameData.quickItems[1] != 0) {
                            InventoryHud.applyItemEffect(GameData.quickItems[1]);
                            if (GameData.quickItems[1] == 19 && !powerupUnlocked) {
                                transforming = true;
                                powerupUnlocked = true;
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
        if (moving) {
            if (facing == 0) {
                speedX = -6;
                return;
            }
            if (facing == 1) {
                speedX = 6;
            }
        }
    }

}
