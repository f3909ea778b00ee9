/*
 * Draws the HUD pieces (scrolling backdrop, command icons, digit images, pop-up hint boxes,
 * full-screen wipe transitions) and manages the item rows kept in GameData.inventory and
 * GameData.storage, each row holding {id, count, subType}. All state is static, but the
 * constructor must run before any drawing call, because it allocates scrollOffsets and loads every
 * image the draw methods use. Items enter through addItem, which fills bag slots through fillSlots
 * and sends whatever does not fit to addToStorage. The inventory code raises messages only by
 * setting messageVisible and messageIndex, and the message box methods turn those into text on
 * later frames and clear them once the flag drops.
 */
package unnamed;

import EvtaVex.GameCanvas;
import EvtaVex.GameData;
import EvtaVex.GameUtil;
import EvtaVex.MyMIDlet;
import EvtaVex.Player2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the single instance serves only to trigger loading; its state is
 * global to the program.
 */
public final class InventoryHud {

    /**
     * Raised by fillSlots for skill items and by takeFromStorage when nothing moved; while it is
     * false, each message box method clears messageLines and messageIndex on every call.
     */
    public static boolean messageVisible;
    /**
     * Set by addItem when part of a stack spilled into storage, and cleared only in the hidden
     * branch of drawMessageBox.
     */
    public static boolean inventoryFull;
    /**
     * Index into GameData.hints; it is read only when messageLines is null, so it must be set
     * before or together with messageVisible.
     */
    public static int messageIndex;
    /**
     * Cache of wrapped hint lines; null means the next message box call must wrap the text and
     * skip drawing for that frame.
     */
    private static Vector messageLines;

    /**
     * One vertical offset per 64-pixel band; six bands cover 384 pixels, so the backdrop still
     * fills the screen while it slides down by up to 64.
     */
    private static int[] scrollOffsets;
    public static Image[] smallDigits;
    public static Image[] numberImages;
    private static Image[] commandImages;
    public static Image[] arrowImages;
    public static Image[] badgeImages;
    public static Image slashImage;
    private static Image backgroundImage;
    public static Image xgImage;
    public static Image starImage;
    public static Image hashKeyImage;
    public static Image goldImage;
    public static Image multiplyImage;
    public static Image xyyImage;
    public static Image plusImage;
    private static Image closeImage;

    /**
     * effectProgress counts frames of the running transition and goes back to 0 when the
     * transition ends, so a new one always starts from its first frame.
     */
    public static boolean effectActive;
    public static int effectType;
    public static int effectProgress = 0;

    /**
     * Both start at 0, so the first call moves the icon to -1 and flips the direction; after that
     * bounceOffset swings between -1 and 6.
     */
    private static int bounceOffset;
    private static int bounceDirection;

    /**
     * Must be constructed before any draw method runs, since drawing dereferences scrollOffsets
     * and the image fields set here; the app argument is not read.
     */
    public InventoryHud(MyMIDlet app) {
        scrollOffsets = new int[6];

        loadImages();
    }

    /**
     * Each call moves every band down one pixel, and an offset that reached 64 wraps to 0, so one
     * cycle takes 65 calls. Band i is drawn with its top-left at y = 64*i + offset - 64; with
     * offset 0, band 0 starts at -64 and band 5 at 256.
     */
    public static void drawScrollingBackground(Graphics g) {
        for (int i = 0; i < scrollOffsets.length; i++) {
            if (scrollOffsets[i] < 64) {
                scrollOffsets[i]++;
            } else {
                scrollOffsets[i] = 0;
            }

            g.drawImage(backgroundImage, 0, (i << 6) + scrollOffsets[i] - 64, 20);
        }

    }

    /**
     * Type 1 anchors the icon BOTTOM|LEFT (36) at (x, y+320) and type 2 anchors it BOTTOM|RIGHT
     * (40) at (x+240, y+320), so x and y act as offsets from the lower corners; any other type
     * draws nothing.
     */
    public static void drawCommandIcon(Graphics g, int type, int index, int x, int y) {
        switch (type) {
            case 1:
                g.drawImage(commandImages[index], x + 0, y + 320, 36);
                break;
            case 2:
                g.drawImage(commandImages[index], x + 240, y + 320, 40);
                break;
        }

    }

    // Screen transition: type 0 shrinks 16x16 tiles from each quarter, types 1 and 2 wipe vertical strips.
    public static void drawTransition(Graphics g) {
        // Draws nothing and leaves effectProgress unchanged while no effect is active, so callers
        // can call this on every frame.
        if (effectActive) {
            g.setColor(0);
            // Four loop pairs cover the four quadrants around the tile at column 8, row 10, using
            // 16 columns by 21 rows of 16-pixel tiles. In each pair t counts rows and n counts
            // columns outward from the centre.
            if (effectType == 0) {
                int t = 0;
                for (int i = 9; i > -1; i--) {
                    t++;
                    int n = 0;
                    for (int j = 7; j > -1; j--) {
                        n++;
                        // Tile size is 16 - 2*effectProgress + t*n, so tiles with larger t*n,
                        // farther from the centre, stay covered longer. The tile nearest the
                        // centre (t = n = 1) has size 1 at effectProgress 8 and a negative size
                        // from 9 on, and fillRect draws nothing for a non-positive width or
                        // height.
                        g.fillRect((j << 4) + effectProgress - t * n, (i << 4) + effectProgress - t * n, 16 - (effectProgress << 1) + t * n, 16 - (effectProgress << 1) + t * n);
                    }

                }

                t = 0;
                for (int i = 9; i > -1; i--) {
                    t++;
                    int n = 0;
                    for (int j = 8; j < 16; j++) {
                        n++;
                        g.fillRect((j << 4) + effectProgress, (i << 4) + effectProgress - t * n, 16 - (effectProgress << 1) + t * n, 16 - (effectProgress << 1) + t * n);
                    }

                }

                t = 0;
                for (int i = 10; i < 21; i++) {
                    t++;
                    int n = 0;
                    for (int j = 7; j > -1; j--) {
                        n++;
                        g.fillRect((j << 4) + effectProgress - t * n, (i << 4) + effectProgress, 16 - (effectProgress << 1) + t * n, 16 - (effectProgress << 1) + t * n);
                    }

                }

                t = 0;
                for (int i = 10; i < 21; i++) {
                    t++;
                    int n = 0;
                    for (int j = 8; j < 16; j++) {
                        n++;
                        g.fillRect((j << 4) + effectProgress, (i << 4) + effectProgress, 16 - (effectProgress << 1) + t * n, 16 - (effectProgress << 1) + t * n);
                    }

                }

                // Runs for 27 frames (progress 0 to 26) and then stops; unlike types 1 and 2, it
                // leaves effectType as it is, which is already 0.
                if (effectProgress >= 26) {
                    effectActive = false;
                    effectProgress = 0;
                } else {
                    effectProgress++;
                }
            } else if (effectType == 1) {
                // Fifteen 16-pixel strips span x 0 to 239, and each grows from its left edge by
                // effectProgress pixels, so the screen goes black after 16 frames.
                for (int i = 0; i < 15; i++) {
                    g.fillRect(i << 4, 0, effectProgress, 320);
                }

                // The frame at width 16 is drawn before the effect switches off, so type 1 lasts
                // 17 frames and effectType goes back to 0.
                if (effectProgress < 16) {
                    effectProgress++;
                } else {
                    effectActive = false;
                    effectProgress = 0;
                    effectType = 0;
                }
            } else if (effectType == 2) {
                for (int i = 0; i < 15; i++) {
                    // The reverse of type 1: each strip's left edge moves right while its width
                    // shrinks, uncovering the screen from the left of each strip.
                    g.fillRect((i << 4) + effectProgress, 0, 16 - effectProgress, 320);
                }

                if (effectProgress < 16) {
                    effectProgress++;
                } else {
                    effectActive = false;
                    effectProgress = 0;
                    effectType = 0;
                }
            }
        }
    }

    /**
     * Draws the digits right to left from a TOP|RIGHT anchor (24), peeling them off with value /
     * divisor % 10. For 305 it puts 5 at x, 0 at x-8 and 3 at x-16. Negative values are drawn as
     * 0.
     */
    public static void drawSmallNumberRight(Graphics g, int x, int y, int value) {
        int divisor = 1;
        if (value < 0)
            value = 0;
        for (int k = String.valueOf(value).length(); k > 0; k--) {
            // smallDigits holds 11 images, but this lookup only uses indexes 0 to 9.
            g.drawImage(smallDigits[value / divisor % 10], x, y, 24);
            divisor *= 10;
            x -= 8;
        }

    }

    /**
     * Draws left to right from a TOP|LEFT anchor (20), 8 pixels per digit, by parsing each
     * character of the decimal string; negative values are drawn as 0.
     */
    public static void drawSmallNumber(Graphics g, int x, int y, int value) {
        if (value < 0)
            value = 0;
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            g.drawImage(smallDigits[Integer.parseInt(s.substring(i, i + 1))], x, y, 20);
            x += 8;
        }

    }

    /**
     * Same right-aligned scheme as drawSmallNumberRight, but uses the numberImages set with a
     * 5-pixel step.
     */
    public static void drawNumberRight(Graphics g, int x, int y, int value) {
        int divisor = 1;
        if (value < 0)
            value = 0;
        for (int k = String.valueOf(value).length(); k > 0; k--) {
            g.drawImage(numberImages[value / divisor % 10], x, y, 24);
            divisor *= 10;
            x -= 5;
        }

    }

    /**
     * Left-aligned counterpart of drawNumberRight, using numberImages and a 5-pixel step per
     * digit.
     */
    public static void drawNumber(Graphics g, int x, int y, int value) {
        if (value < 0)
            value = 0;
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            g.drawImage(numberImages[Integer.parseInt(s.substring(i, i + 1))], x, y, 20);
            x += 5;
        }

    }

    /**
     * The first call after messageVisible turns true only wraps the text and draws nothing. The
     * lines stay cached until messageVisible goes false, so changing messageIndex while shown has no
     * effect.
     */
    public static void drawWideMessageBox(Graphics g) {
        if (messageVisible) {
            if (messageLines == null) {
                messageLines = TextWrapper.wrapText(GameData.hints[messageIndex], GameData.font, 210, "~");
                return;
            }
            // Three nested rectangles make the frame; the text block starts (size / 2) *
            // lineHeight above y 160. With 3 lines of height h it starts at 160 - h, and the outer
            // rectangle begins 5 pixels higher and is 3h + 10 tall.
            g.setColor(119, 49, 64);
            g.fillRect(10, 160 - (messageLines.size() / 2) * GameData.lineHeight - 5, 220, messageLines.size() * GameData.lineHeight + 10);
            g.setColor(0xbe, 0x76, 79);
            g.fillRect(11, 160 - (messageLines.size() / 2) * GameData.lineHeight - 4, 218, messageLines.size() * GameData.lineHeight + 8);
            g.setColor(76, 41, 54);
            g.fillRect(14, 160 - (messageLines.size() / 2) * GameData.lineHeight - 1, 212, messageLines.size() * GameData.lineHeight + 2);
            g.setColor(233, 180, 97);
            for (int i = 0; i < messageLines.size(); i++)
                g.drawString((String) messageLines.elementAt(i), 15, 160 - (messageLines.size() / 2) * GameData.lineHeight + i * GameData.lineHeight, 20);

        } else {
            // Clearing the cache here makes the next display re-wrap whatever hint messageIndex
            // names at that time.
            messageLines = null;
            messageIndex = 0;
        }
    }

    /**
     * Shares messageLines and messageIndex with drawWideMessageBox; whichever runs first while shown decides
     * which width filled the cache.
     */
    public static void drawMessageBox(Graphics g) {
        if (messageVisible) {
            if (messageLines == null) {
                messageLines = TextWrapper.wrapText(GameData.hints[messageIndex], GameData.font, 170, "~");
                return;
            }
            // One-line messages get a box sized to the text and centred on x 120, with the string
            // drawn from a TOP|HCENTER anchor (17). Longer messages use a fixed 180-pixel box at x
            // 30, which fits the 170-pixel wrap width.
            if (messageLines.size() < 2) {
                g.setColor(119, 49, 64);
                g.fillRect(120 - GameData.font.stringWidth((String) messageLines.elementAt(0)) / 2 - 1 - 4, 160 - (messageLines.size() / 2) * GameData.lineHeight - 5, GameData.font.stringWidth((String) messageLines.elementAt(0)) + 8, messageLines.size() * GameData.lineHeight + 10);
                g.setColor(0xbe, 0x76, 79);
                g.fillRect(120 - GameData.font.stringWidth((String) messageLines.elementAt(0)) / 2 - 1 - 3, 160 - (messageLines.size() / 2) * GameData.lineHeight - 4, GameData.font.stringWidth((String) messageLines.elementAt(0)) + 6, messageLines.size() * GameData.lineHeight + 8);
                g.setColor(76, 41, 54);
                g.fillRect(120 - GameData.font.stringWidth((String) messageLines.elementAt(0)) / 2 - 2, 160 - (messageLines.size() / 2) * GameData.lineHeight - 2, GameData.font.stringWidth((String) messageLines.elementAt(0)) + 2, messageLines.size() * GameData.lineHeight + 4);
                g.setColor(233, 180, 97);
                for (int n = 0; n < messageLines.size(); n++)
                    g.drawString((String) messageLines.elementAt(n), 120, 160 - (messageLines.size() / 2) * GameData.lineHeight + n * GameData.lineHeight, 17);

            } else {
                g.setColor(119, 49, 64);
                g.fillRect(30, 160 - (messageLines.size() / 2) * GameData.lineHeight - 5, 180, messageLines.size() * GameData.lineHeight + 10);
                g.setColor(0xbe, 0x76, 79);
                g.fillRect(31, 160 - (messageLines.size() / 2) * GameData.lineHeight - 4, 178, messageLines.size() * GameData.lineHeight + 8);
                g.setColor(76, 41, 54);
                g.fillRect(33, 160 - (messageLines.size() / 2) * GameData.lineHeight - 2, 174, messageLines.size() * GameData.lineHeight + 4);
                g.setColor(233, 180, 97);
                for (int i = 0; i < messageLines.size(); i++)
                    g.drawString((String) messageLines.elementAt(i), 35, 160 - (messageLines.size() / 2) * GameData.lineHeight + i * GameData.lineHeight, 20);

            }
            // The close icon drifts one pixel per frame while shown; its x is 120 + bounceOffset -
            // 2, centred below the box, 6 pixels under the inner text block.
            if (bounceDirection == 1) {
                bounceOffset++;
                if (bounceOffset > 5)
                    bounceDirection = 0;
            } else if (bounceDirection == 0) {
                bounceOffset--;
                if (bounceOffset < 0)
                    bounceDirection = 1;
            }
            g.drawImage(closeImage, 120 + bounceOffset - 2, 160 - (messageLines.size() / 2) * GameData.lineHeight - 2 + messageLines.size() * GameData.lineHeight + 6, 17);
        } else {
            // When hidden, resets hint entries 37 and 43 of GameData.hints to fixed prefix strings
            // and clears inventoryFull, so both last only as long as the message is shown.
            messageLines = null;
            messageIndex = 0;
            GameData.hints[37] = "获得“";
            GameData.hints[43] = "您的本级经验清空,您的装备“";
            inventoryFull = false;
        }
    }

    /**
     * First zeroes the id and subType of every row whose count is 0, then bubbles rows with id 0
     * toward the end. After as many passes as there are rows, all empty rows sit at the end, and
     * filled rows keep their order; for example {A, empty, B} becomes {A, B, empty}.
     */
    public static void compactInventory() {
        for (int n = 0; n < GameData.inventory.length; n++)
            if (GameData.inventory[n][1] == 0) {
                GameData.inventory[n][0] = 0;
                GameData.inventory[n][2] = 0;
            }

        for (int n = 0; n < GameData.inventory.length; n++)
            for (int t = 0; t < GameData.inventory.length - 1; t++)
                if (GameData.inventory[t][0] == 0) {
                    int temp[] = null;
                    temp = GameData.inventory[t];
                    GameData.inventory[t] = GameData.inventory[t + 1];
                    GameData.inventory[t + 1] = temp;
                }

    }

    /**
     * required rows are {id, count}. Counts are summed over every slot holding the id, because
     * stackable items can be split across stacks of 9, so 9 + 4 held meets a requirement of 12.
     */
    public static boolean hasEnoughItem(int[][] required, int slot) {
        int count = 0;
        for (int i = 0; i < GameData.inventory.length; i++)
            if (GameData.inventory[i][0] == required[slot][0])
                count += GameData.inventory[i][1];

        if (count >= required[slot][1])
            return true;
        else
            return false;
    }

    /**
     * heldCounts[i][0] totals the bag for requirement i, and the result is true only when every
     * requirement is met. An empty required array returns false, and two entries with the same id
     * are each checked against the full total rather than their sum.
     */
    public static boolean hasAllItems(int[][] required) {
        int[][] heldCounts = new int[required.length][1];
        boolean hasItems = false;
        for (int j = 0; j < GameData.inventory.length; j++) {
            for (int i = 0; i < required.length; i++)
                if (GameData.inventory[j][0] == required[i][0])
                    heldCounts[i][0] += GameData.inventory[j][1];

        }

        for (int k = 0; k < required.length; k++)
            if (heldCounts[k][0] < required[k][1]) {
                hasItems = false;
                break;
            } else {
                hasItems = true;
            }

        return hasItems;
    }

    /**
     * Only the part fillSlots could not place goes to storage; items with ids of 43 and up are
     * applied at once and never overflow.
     */
    public static void addItem(int itemId, int quantity, int subType) {
        int remaining;
        if ((remaining = fillSlots(itemId, quantity, subType)) > 0) {
            System.out.println("背包满了,物品以转存仓库!!!");
            inventoryFull = true;
            addToStorage(itemId, remaining, subType);
        }
    }

    /**
     * Credits itemValues[id - 1] per unit, so item ids start at 1. The slot is cleared and the bag
     * compacted only when its count reaches exactly 0.
     */
    public static void sellItem(int slot, int amount) {
        GameData.money += GameData.itemValues[GameData.inventory[slot][0] - 1] * amount;
        GameData.inventory[slot][1] -= amount;
        if (GameData.inventory[slot][1] == 0) {
            GameData.inventory[slot][0] = 0;
            compactInventory();
        }
    }

    // Ids below 23 stack up to 9 per slot, ids below 43 take one slot each, higher ids apply at once.
    // Returns the quantity that did not fit.
    private static int fillSlots(int itemId, int quantity, int subType) {
        int count = quantity;
        for (int i = 0; i < GameData.inventory.length; i++)
            if (itemId < 23) {
                if (GameData.inventory[i][0] == 0) {
                    if (count > 9) {
                        GameData.inventory[i][0] = itemId;
                        GameData.inventory[i][1] = 9;
                        count -= 9;
                        continue;
                    }
                    if (count > 0) {
                        GameData.inventory[i][0] = itemId;
                        GameData.inventory[i][1] = count;
                        count = 0;
                        System.out.println("储存完毕!!!");
                        return count;
                    }
                    continue;
                }
                if (GameData.inventory[i][0] != itemId)
                    continue;
                // With more than 9 still to place, a matching stack is only topped up to 9; a full
                // stack is skipped unchanged.
                if (count > 9) {
                    if (GameData.inventory[i][1] < 9) {
                        count = count - (9 - GameData.inventory[i][1]);
                        GameData.inventory[i][1] = 9;
                    }
                    continue;
                }
                if (count > 0) {
                    if (count + GameData.inventory[i][1] > 9) {
                        count -= 9 - GameData.inventory[i][1];
                        GameData.inventory[i][1] += 9 - GameData.inventory[i][1];
                    } else {
                        GameData.inventory[i][1] += count;
                        count = 0;
                    }
                    continue;
                }
            } else if (itemId < 43) {
                // Checked at the top of each pass, so the count is returned once the last piece is
                // placed; if empty slots run out first, the remaining count falls through to the
                // return at the end.
                if (count <= 0)
                    return count;
                // Each equipment piece takes a whole empty slot with count 1 and keeps its
                // subType, so buying 3 needs 3 empty slots.
                if (GameData.inventory[i][0] == 0) {
                    GameData.inventory[i][0] = itemId;
                    GameData.inventory[i][1] = 1;
                    GameData.inventory[i][2] = subType;
                    count--;
                }
                System.out.println("购买装备物品!!!");
            } else {
                // This branch runs on every pass of the slot loop, but each case only assigns
                // fixed values, so repeated passes leave the same state; quantity is ignored and 0
                // comes back.
                switch (itemId) {
                    case 43:
                        GameData.shieldActive = 1;
                        break;

                    case 44:
                        GameData.speedBoost = 1;
                        break;

                    // Cases 45 and 46 set the bag size to 16 or 25 rows and reallocate the
                    // inventory to match.
                    case 45:
                        GameData.bagCapacity = 16;
                        growInventory();
                        break;

                    case 46:
                        GameData.bagCapacity = 25;
                        growInventory();
                        break;

                    case 47:
                        // Skill items 47 to 51 unlock skill slots 0 to 4 and queue hint 39 for the
                        // message box.
                        messageVisible = true;
                        messageIndex = 39;
                        GameData.skillUnlocked[0] = 1;
                        break;

                    case 48:
                        messageVisible = true;
                        messageIndex = 39;
                        GameData.skillUnlocked[1] = 1;
                        break;

                    case 49:
                        messageVisible = true;
                        messageIndex = 39;
                        GameData.skillUnlocked[2] = 1;
                        break;

                    case 50:
                        messageVisible = true;
                        messageIndex = 39;
                        GameData.skillUnlocked[3] = 1;
                        break;

                    case 51:
                        messageVisible = true;
                        messageIndex = 39;
                        GameData.skillUnlocked[4] = 1;
                        break;
                }
                count = 0;
                System.out.println("购买道具箱或技能!!!");
            }
        return count;
    }

    /**
     * Storage stacks have no cap of 9: a stackable id piles into one row. The array grows only
     * when no row can take the items, and storageSize is kept equal to its length.
     */
    private static void addToStorage(int itemId, int quantity, int subType) {
        boolean rowAvailable = false;
        int emptySlots = 0;
        if (itemId <= 22) {
            for (int i = 0; i < GameData.storage.length; i++)
                if (GameData.storage[i][0] == 0 || GameData.storage[i][0] == itemId) {
                    rowAvailable = true;
                    break;
                }

            // Stackable items need at most one row: an existing row with the same id, or an empty
            // one. If neither exists, one zeroed row is added at the end.
            if (!rowAvailable) {
                int[][] tmpStorage = GameData.storage;
                GameData.storage = new int[tmpStorage.length + 1][3];
                for (int b = 0; b < tmpStorage.length; b++)
                    GameData.storage[b] = tmpStorage[b];

                GameData.storageSize = GameData.storage.length;
            }
        } else {
            for (int i = 0; i < GameData.storage.length; i++)
                if (GameData.storage[i][0] == 0)
                    emptySlots++;

            // Grows by the full quantity, not by the shortfall: with 1 empty row and 3 pieces, 3
            // rows are added, leaving 2 empty.
            if (emptySlots < quantity) {
                int[][] tmpStorage = GameData.storage;
                GameData.storage = new int[tmpStorage.length + quantity][3];
                for (int b = 0; b < tmpStorage.length; b++)
                    GameData.storage[b] = tmpStorage[b];

                GameData.storageSize = GameData.storage.length;
            }
        }
        // Stackables are merged into the first matching or empty row, whichever comes first.
        // Equipment fills empty rows one piece at a time until quantity runs out.
        for (int i = 0; i < GameData.storage.length; i++)
            if (itemId < 23) {
                if (GameData.storage[i][0] == itemId) {
                    GameData.storage[i][1] += quantity;
                    break;
                }
                if (GameData.storage[i][0] == 0) {
                    GameData.storage[i][0] = itemId;
                    GameData.storage[i][1] += quantity;
                    break;
                }
            } else {
                if (quantity <= 0)
                    break;
                if (GameData.storage[i][0] == 0) {
                    GameData.storage[i][0] = itemId;
                    GameData.storage[i][1] = 1;
                    GameData.storage[i][2] = subType;
                    quantity--;
                }
            }

    }

    public static void takeFromStorage(int slot, int amount) {
        // fillSlots returns what did not fit. The full amount is taken from the slot first, and
        // the leftover is put back. For 20 held, amount 20 and room for 12, the count drops to 0
        // and then returns to 8.
        int leftover = fillSlots(GameData.storage[slot][0], amount, GameData.storage[slot][2]);
        GameData.storage[slot][1] -= amount;
        // Runs while storage[slot][0] still holds the id, so stackable leftovers merge back into
        // this row or an earlier one with the same id. A leftover of 0 changes nothing.
        addToStorage(GameData.storage[slot][0], leftover, GameData.storage[slot][2]);
        if (GameData.storage[slot][1] == 0) {
            GameData.storage[slot][0] = 0;
            // A single left-to-right swap pass carries the emptied row toward the end and shifts
            // the later rows down by one.
            for (int j = 0; j < GameData.storage.length - 1; j++)
                if (GameData.storage[j][0] == 0) {
                    int temp[] = null;
                    temp = GameData.storage[j];
                    GameData.storage[j] = GameData.storage[j + 1];
                    GameData.storage[j + 1] = temp;
                }

        }
        System.out.println((new StringBuffer()).append("取出").append(amount - leftover).toString());
        // amount - leftover is what actually moved; if nothing moved, message 46 is shown.
        if (amount - leftover == 0) {
            messageVisible = true;
            messageIndex = 46;
        }
        // Rows from the end are dropped, one per empty row, keeping the first length minus
        // emptySlots rows. This is only attempted while storageSize is above 4.
        int emptySlots = 0;
        for (int j = 0; j < GameData.storage.length; j++)
            if (GameData.storage[j][0] == 0)
                emptySlots++;

        if (emptySlots > 0 && GameData.storageSize > 4) {
            int[][] tmpStorage = GameData.storage;
            GameData.storage = new int[tmpStorage.length - emptySlots][3];
            for (int n = 0; n < GameData.storage.length; n++)
                GameData.storage[n] = tmpStorage[n];

        }
        GameData.storageSize = GameData.storage.length;
    }

    /**
     * addToStorage reads the id and subType before compactInventory runs, because compacting wipes
     * the id of a row whose count reached 0.
     */
    public static void depositItem(int itemIndex, int amount) {
        GameData.inventory[itemIndex][1] -= amount;
        addToStorage(GameData.inventory[itemIndex][0], amount, GameData.inventory[itemIndex][2]);
        compactInventory();
        System.out.println("存入");
    }

    /**
     * Returns the index of the first group in GameData.itemGroups that lists the id. An id found
     * in no group also yields 0, the same as group 0.
     */
    public static int findGroupIndex(int itemId) {
        int groupId = 0;
        boolean found = false;
        for (int i = 0; i < GameData.itemGroups.length; i++) {
            for (int j = 0; j < GameData.itemGroups[i].length; j++)
                if (itemId == GameData.itemGroups[i][j]) {
                    found = true;
                    groupId = i;
                    break;
                }

            if (found)
                break;
        }

        return groupId;
    }

    /**
     * Copies the old row references into a fresh array of bagCapacity rows. The added rows are
     * zero-filled, which reads as empty slots.
     */
    private static void growInventory() {
        int[][] tmpInventory;
        tmpInventory = GameData.inventory;
        GameData.inventory = new int[GameData.bagCapacity][3];
        for (int i = 0; i < tmpInventory.length; i++)
            GameData.inventory[i] = tmpInventory[i];

    }

    /**
     * Uses this package's GameCanvas.random, not the imported one. nextInt() >>> 1 is never
     * negative, so roll is 0 to 99, and a recipeChance of 100 always succeeds while 0 never does.
     */
    public static boolean tryCompose(int recipeId) {
        boolean success = false;
        int[][] tempInventory = new int[GameData.recipeIngredients[recipeId].length][3];
        int roll = (unnamed.GameCanvas.random.nextInt() >>> 1) % 100;
        // tempInventory[j][1] tracks how much of ingredient j has been taken. Needing 12 from
        // stacks of 9 and 9, the first stack is emptied (taken 9) and the second gives 3. Nothing
        // checks beforehand that enough is held.
        for (int i = 0; i < GameData.inventory.length; i++) {
            for (int j = 0; j < GameData.recipeIngredients[recipeId].length; j++)
                if (GameData.inventory[i][0] == GameData.recipeIngredients[recipeId][j][0] && tempInventory[j][1] < GameData.recipeIngredients[recipeId][j][1])
                    if (GameData.inventory[i][1] + tempInventory[j][1] > GameData.recipeIngredients[recipeId][j][1]) {
                        GameData.inventory[i][1] -= GameData.recipeIngredients[recipeId][j][1] - tempInventory[j][1];
                        tempInventory[j][1] += GameData.recipeIngredients[recipeId][j][1] - tempInventory[j][1];
                    } else {
                        tempInventory[j][1] += GameData.inventory[i][1];
                        GameData.inventory[i][1] = 0;
                    }

        }

        // Ingredients are used up whether or not the roll succeeds, and the result enters through
        // addItem, so a full bag sends it to storage.
        compactInventory();
        if (roll < GameData.recipeChance[recipeId]) {
            success = true;
            addItem(GameData.recipeResult[recipeId], 1, 0);
            System.out.println("合成成功!!!");
        } else {
            success = false;
            System.out.println("合成失败!!!");
        }
        return success;
    }

    /**
     * Removes the items listed in itemRequirements[itemId] using the same stack-by-stack taking as
     * tryCompose, with no roll and no result item.
     */
    public static void consumeMaterials(int itemId) {
        int[][] tempInventory = new int[GameData.itemRequirements[itemId].length][3];
        for (int i = 0; i < GameData.inventory.length; i++)
            for (int j = 0; j < GameData.itemRequirements[itemId].length; j++)
                if (GameData.inventory[i][0] == GameData.itemRequirements[itemId][j][0] && tempInventory[j][1] < GameData.itemRequirements[itemId][j][1])
                    if (GameData.inventory[i][1] + tempInventory[j][1] > GameData.itemRequirements[itemId][j][1]) {
                        GameData.inventory[i][1] -= GameData.itemRequirements[itemId][j][1] - tempInventory[j][1];
                        tempInventory[j][1] += GameData.itemRequirements[itemId][j][1] - tempInventory[j][1];
                    } else {
                        tempInventory[j][1] += GameData.inventory[i][1];
                        GameData.inventory[i][1] = 0;
                    }

        compactInventory();
    }

    /**
     * Acts on the first slot holding itemId, and does nothing when none is held. Ids without a
     * case below are still used up one at a time.
     */
    public static void applyItemEffect(int itemId) {
        int i = 0;
        do {
            if (i >= GameData.inventory.length)
                break;
            if (GameData.inventory[i][0] == itemId) {
                switch (itemId) {
                    case 2:
                        // Restores 70 percent of max health, capped at the maximum; with maxHealth
                        // 250 that adds 175.
                        GameUtil.hp += Player2.maxHealth * 70 / 100;
                        if (GameUtil.hp > Player2.maxHealth)
                            GameUtil.hp = Player2.maxHealth;
                        break;

                    case 1:
                        GameUtil.hp += Player2.maxHealth * 30 / 100;
                        if (GameUtil.hp > Player2.maxHealth)
                            GameUtil.hp = Player2.maxHealth;
                        break;

                    case 4:
                        Player2.mana += Player2.maxMana * 70 / 100;
                        if (Player2.mana > Player2.maxMana)
                            Player2.mana = Player2.maxMana;
                        break;

                    case 3:
                        Player2.mana += Player2.maxMana * 30 / 100;
                        if (Player2.mana > Player2.maxMana)
                            Player2.mana = Player2.maxMana;
                        break;

                    case 6:
                        // Permanent upgrades add to the caps only; current hp and mana stay as
                        // they are.
                        Player2.healthUpgrades++;
                        Player2.maxHealth += 50;
                        break;

                    case 7:
                        Player2.manaUpgrades++;
                        Player2.maxMana += 20;
                        break;

                    case 8:
                        Player2.attackUpgrades++;
                        Player2.baseAttack += 5;
                        // the strikes use the attack worked out from it
                        Player2.recalcStats();
                        break;

                    case 17:
                        GameUtil.hp = Player2.maxHealth;
                        break;

                    case 18:
                        Player2.mana = Player2.maxMana;
                        break;

                    case 19:
                        Player2.buffTimer = 390;
                        break;

                    case 20:
                        // Sets exitRequested on the imported EvtaVex GameCanvas, not on this
                        // package's class.
                        GameCanvas.exitRequested = true;
                        break;
                }
                // Uses up exactly one unit; an emptied slot is cleared and the bag compacted so
                // empty rows stay at the end.
                GameData.inventory[i][1]--;
                if (GameData.inventory[i][1] == 0) {
                    GameData.inventory[i][0] = 0;
                    compactInventory();
                }
                break;
            }
            i++;
        } while (true);
    }

    private static void loadImages() {
        // A single try covers every load, so the first failure leaves that image and all images
        // after it null; the error is printed and not rethrown.
        try {
            backgroundImage = Image.createImage("/app/beijing.png");
            // Eleven small digit images are loaded, shuzi0 to shuzi10, although the number drawers
            // index only 0 to 9.
            smallDigits = new Image[11];
            for (int i = 0; i < smallDigits.length; i++)
                smallDigits[i] = Image.createImage((new StringBuffer()).append("/loading/shuzi").append(i).append(".png").toString());

            numberImages = new Image[10];
            for (int i = 0; i < numberImages.length; i++)
                numberImages[i] = Image.createImage((new StringBuffer()).append("/number/sz").append(i).append(".png").toString());

            commandImages = new Image[18];
            for (int i = 0; i < commandImages.length; i++)
                commandImages[i] = Image.createImage((new StringBuffer()).append("/app/command").append(i).append(".png").toString());

            arrowImages = new Image[4];
            for (int i = 0; i < arrowImages.length; i++)
                arrowImages[i] = Image.createImage((new StringBuffer()).append("/app/jiantou").append(i).append(".png").toString());

            badgeImages = new Image[5];
            for (int i = 0; i < badgeImages.length; i++)
                badgeImages[i] = Image.createImage((new StringBuffer()).append("/app/j").append(i).append(".png").toString());

            closeImage = Image.createImage("/wenzi/guanbi.png");
            slashImage = Image.createImage("/app/xiegang.png");
            xgImage = Image.createImage("/number/xg.png");
            starImage = Image.createImage("/number/xing.png");
            hashKeyImage = Image.createImage("/number/jing.png");
            goldImage = Image.createImage("/app/gold.png");
            multiplyImage = Image.createImage("/app/chenghao.png");
            xyyImage = Image.createImage("/app/xyy.png");
            plusImage = Image.createImage("/app/jiahao.png");
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("tools read Image Err!");
        }
    }
}
