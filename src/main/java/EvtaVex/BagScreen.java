/*
 * Runs the town scene as a Canvas. keyPressed moves place across eight facilities or, while a
 * facility list is open, moves a row cursor and switches between two tabs. update eases the camera
 * toward cameraTargets[place]. paint draws the town, the villagers and a HUD frame that slides in
 * and out with slideOffset; after a slide-out it switches GameState2.stateActive. buildRows fills
 * rows with indices whose meaning depends on place and tab, rowText and drawList render them, and
 * act applies the chosen action to GameData and InventoryHud. Hint boxes go through
 * InventoryHud.messageVisible and messageIndex and block other input until they are dismissed.
 */
package EvtaVex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InventoryHud;

/**
 * 部落（场景8）：城镇图上走动的族人，左右键选择设施，镜头移到设施处，5键进入。
 * <p>
 * 自宅存档；酒馆、商店、仓库、铁匠铺各是一张短列表，上下键选择，左右键切换两个标签，5键执行，
 * 右软键返回城镇；声音、帮助和出城滑出后切换场景（6、4 返回这里，10 世界地图）。
 * </p>
 */
public final class BagScreen extends Canvas {

    /** 设施名称，下标即 place */
    private final String[] placeNames = { "自宅", "酒馆", "商店", "仓库", "铁匠铺", "声音", "帮助", "出城" };

    /** 每个设施在城镇图（480x480）上的镜头位置 */
    private final int[][] cameraTargets = { { 0, 0 }, { 240, 0 }, { 120, 80 }, { 0, 160 }, { 240, 160 }, { 120, 80 }, { 120, 80 }, { 120, 160 } };

    /** 商店、仓库、铁匠铺的两个标签 */
    private final String[][] tabNames = { {}, {}, { "购买", "出售" }, { "存入", "取出" }, { "合成", "强化" } };

    /** 商店出售的物品编号 */
    private final int[] shopItems = { 1, 2, 3, 4, 17, 18, 19, 20, 21, 5, 9, 10, 11, 12, 13, 14, 15, 16, 22, 23, 28, 33, 38, 43, 44, 45, 46, 47, 48, 49, 50, 51 };

    /**
     * Set at the start of paint and cleared at its end, so drawList, which draws through this
     * field, works only when called from paint.
     */
    private Graphics g;
    private MyMIDlet midlet;
    private VillageScene village;
    private Image townImage;

    /**
     * The camera starts at (120, 80) while place 0 targets (0, 0), so the first frames pan toward
     * the home.
     */
    private int cameraX = 120;
    private int cameraY = 80;
    /**
     * Index into placeNames and cameraTargets (eight entries), and into tabNames for 2..4. Value 0
     * saves, 1..4 open a list, and 5..7 leave the scene.
     */
    private int place;
    /**
     * Set by choosing place 5..7. It blocks all keys and makes paint slide the HUD out. paint
     * clears it and switches scene once slideOffset reaches -80.
     */
    private boolean quit;
    /**
     * Kept between -80 (HUD off screen) and 0 (HUD in place), moving 10 per frame. Starting at -80
     * makes the HUD slide in over 8 frames.
     */
    private int slideOffset = -80;
    /**
     * Horizontal wobble of the two facility arrows. paint steps it by 1 per frame and reverses
     * direction every 8 frames.
     */
    private int bobOffset;
    private boolean bobUp;
    private int frameCounter;

    // ---- 设施列表 ----
    private boolean listOpen;
    /**
     * 0 or 1. It picks one of the two tabNames entries, and is always 0 in the tavern.
     */
    private int tab;
    /** 列表的行：物品编号、背包行、仓库行、配方或任务（0 杀怪任务，1 部落任务），由 buildRows 填写 */
    private int[] rows = new int[0];
    /**
     * row is the selected index into rows. top is the first visible index, which drawList moves so
     * that row stays on screen.
     */
    private int row;
    private int top;

    /**
     * Resets game data if needed, loads the town picture, builds the villagers at the starting
     * camera offset and, when sound is on, restarts the music with the town track.
     */
    public BagScreen(MyMIDlet midlet) {
        this.midlet = midlet;
        // 返回主菜单后再开始新游戏时，这里把数据设回新游戏的数值
        GameData.init();
        try {
            townImage = Image.createImage("/npc/buluo.png");
        } catch (IOException e) {
            System.out.println("city read Image Err!");
        }
        // VillageScene takes the negated camera position as its drawing offset, the same offset
        // paint passes to setOffset every frame.
        village = new VillageScene(midlet, -cameraX, -cameraY);
        // At volume 0 the music is left untouched and no town track is loaded.
        if (GameData.volume > 0) {
            this.midlet.music.stop();
            this.midlet.music.load("city");
            this.midlet.music.play();
            this.midlet.music.applyVolume();
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Digit keys mirror the negative key codes: -1 with '2' (up), -2 with '8' (down), -3 with '4'
     * (left), -4 with '6' (right), and -5 and -6 with '5' as confirm. -7 closes a list.
     */
    public final void keyPressed(int keyCode) {
        // While the HUD slides out, every key is dropped, so place cannot change before paint
        // reads it to choose the next scene.
        if (quit) {
            return;
        }
        // 提示框显示时，按确认键关闭
        if (InventoryHud.messageVisible) {
            // Only the confirm keys close a hint box. Every other key is swallowed while one is
            // shown.
            switch (keyCode) {
                case -6:
                case -5:
                case '5':
                    InventoryHud.messageVisible = false;
                    break;
            }
            return;
        }
        if (!listOpen) {
            switch (keyCode) {
                case -3:
                case '4':
                    // Wraps around: pressing left at place 0 selects 7 (leave town).
                    if (place > 0) {
                        place--;
                    } else {
                        place = placeNames.length - 1;
                    }
                    break;
                case -4:
                case '6':
                    // Wraps around: pressing right at 7 returns to 0 (home).
                    if (place < placeNames.length - 1) {
                        place++;
                    } else {
                        place = 0;
                    }
                    break;
                case -6:
                case -5:
                case '5':
                    switch (place) {
                        case 0:
                            // The save happens on the key press. Hint 11 is the "game saved" text.
                            GameUtil.saveGame();
                            showMessage(11);
                            break;
                        case 5:
                        case 6:
                        case 7:
                            // 声音、帮助、出城在滑出后切换场景
                            quit = true;
                            break;
                        default:
                            // Tab, row and top are reset before buildRows because buildRows only
                            // pulls row down when the list is shorter; it never resets it.
                            listOpen = true;
                            tab = 0;
                            row = 0;
                            top = 0;
                            buildRows();
                            break;
                    }
                    break;
            }
        } else {
            switch (keyCode) {
                case -7:
                    listOpen = false;
                    break;
                case -1:
                case '2':
                    // The cursor stops at the ends instead of wrapping. With an empty list, row
                    // stays at 0.
                    if (row > 0) {
                        row--;
                    }
                    break;
                case -2:
                case '8':
                    if (row < rows.length - 1) {
                        row++;
                    }
                    break;
                case -3:
                case '4':
                case -4:
                case '6':
                    // 酒馆只有一页
                    if (place != 1) {
                        // Toggles 0 and 1, then rebuilds from the top, because row indices from
                        // one tab mean nothing in the other.
                        tab = 1 - tab;
                        row = 0;
                        top = 0;
                        buildRows();
                    }
                    break;
                case -6:
                case -5:
                case '5':
                    // Rows are rebuilt after every action because stacks can empty or move. For
                    // example, if three bag rows show, row 2 is selected and that slot empties,
                    // rows shrinks to two and buildRows pulls row back to 1.
                    act();
                    buildRows();
                    break;
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * 每帧由 unnamed.GameCanvas 调用：族人动作，镜头每次向选中的设施移动 15 像素，和世界地图一样。
     */
    public final void update() {
        // Each axis steps 15 pixels per frame and snaps once within 15. For example, from x 120
        // toward 240 it goes 135, 150 … 225; the gap is then exactly 15, so the next frame snaps
        // to 240.
        village.update();
        if (Math.abs(cameraX - cameraTargets[place][0]) > 15) {
            if (cameraX < cameraTargets[place][0]) cameraX += 15;
            else cameraX -= 15;
        } else {
            cameraX = cameraTargets[place][0];
        }
        if (Math.abs(cameraY - cameraTargets[place][1]) > 15) {
            if (cameraY < cameraTargets[place][1]) cameraY += 15;
            else cameraY -= 15;
        } else {
            cameraY = cameraTargets[place][1];
        }
    }

    public final void paint(Graphics g) {
        this.g = g;
        if (!quit) {
            // Slides the HUD in 10 pixels per frame until it reaches 0.
            if (slideOffset < 0) {
                slideOffset += 10;
            }
        } else {
            // 完全滑出后才切换场景；从声音、帮助回来时 quit 已清除，画面重新滑入
            if (slideOffset > -80) {
                slideOffset -= 10;
            } else {
                quit = false;
                // Scenes 6 and 4 get returnScene set to the current state so they can come back
                // here. Leaving for the world map (10) stops the music and sets no return scene.
                switch (place) {
                    case 5:
                        GameState2.returnScene = GameState2.stateActive;
                        GameState2.stateActive = 6;
                        break;
                    case 6:
                        GameState2.returnScene = GameState2.stateActive;
                        GameState2.stateActive = 4;
                        break;
                    case 7:
                        this.midlet.music.stop();
                        GameState2.stateActive = 10;
                        break;
                }
            }
        }
        // Starting from 0, bobOffset falls to -7, rises back to 1 after the toggle on frame 8, and
        // keeps swinging between -7 and 1.
        frameCounter++;
        if (frameCounter % 8 == 0) {
            bobUp = !bobUp;
        }
        if (bobUp) {
            bobOffset++;
        } else {
            bobOffset--;
        }

        // The town image is drawn at the negated camera position, and the villagers get the same
        // offset so they scroll with it.
        this.g.drawImage(townImage, -cameraX, -cameraY, Graphics.TOP | Graphics.LEFT);
        village.setOffset(-cameraX, -cameraY);
        village.render(this.g);

        // Each frame piece is offset by slideOffset toward its own screen edge. At -80 they sit
        // outside the 240x320 area these coordinates lay out, and at 0 they frame it.
        this.g.drawImage(unnamed.GameCanvas.uiImages[0], slideOffset, 0, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(unnamed.GameCanvas.uiImages[1], 19, slideOffset, Graphics.TOP | Graphics.LEFT);
        this.g.drawImage(unnamed.GameCanvas.uiImages[2], 240 - slideOffset, 0, Graphics.TOP | Graphics.RIGHT);
        this.g.drawImage(unnamed.GameCanvas.uiImages[3], 19, 320 - slideOffset, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(unnamed.GameCanvas.uiImages[4], 120, 310 - slideOffset, Graphics.BOTTOM | Graphics.HCENTER);

        // 金钱：displayValue 由 unnamed.GameCanvas 每帧向 money 靠近
        this.g.drawImage(InventoryHud.goldImage, 28, 24 + slideOffset, Graphics.TOP | Graphics.LEFT);
        InventoryHud.drawSmallNumber(this.g, 42, 25 + slideOffset, GameData.displayValue);

        // 设施名称在左右箭头之间
        this.g.setColor(0xffffff);
        // The offset is doubled with a shift, so the name and arrows travel 160 pixels. At -80
        // their baseline is 455, below the screen.
        this.g.drawString(placeNames[place], 120, 295 - (slideOffset << 1), Graphics.BASELINE | Graphics.HCENTER);
        this.g.drawImage(InventoryHud.arrowImages[0], 85 + bobOffset, 295 - (slideOffset << 1), Graphics.BOTTOM | Graphics.HCENTER);
        this.g.drawImage(InventoryHud.arrowImages[1], 155 - bobOffset, 295 - (slideOffset << 1), Graphics.BOTTOM | Graphics.HCENTER);

        // The list is drawn after the town and before the soft-key bar, so the bar and its icons
        // stay on top.
        if (listOpen) {
            drawList();
        }

        this.g.drawImage(unnamed.GameCanvas.uiImages[5], slideOffset, 320, Graphics.BOTTOM | Graphics.LEFT);
        this.g.drawImage(unnamed.GameCanvas.uiImages[6], 240 - slideOffset, 320, Graphics.BOTTOM | Graphics.RIGHT);
        InventoryHud.drawCommandIcon(this.g, 1, 0, 11 + slideOffset, -11);
        if (listOpen) {
            // The right soft-key icon appears only with a list open, the only time -7 does
            // anything.
            InventoryHud.drawCommandIcon(this.g, 2, 2, -11 - slideOffset, -11);
        }
        // The hint box and the transition are drawn last so they cover everything else.
        InventoryHud.drawWideMessageBox(this.g);
        InventoryHud.drawTransition(this.g);
        this.g = null;
    }

    /**
     * 设施列表：标题、可见的行（选中行加底色）、铁匠铺选中行需要的材料（够的黄色，不够的灰色）。
     */
    private void drawList() {
        // Rows that fit in the 150-pixel area. For example, with a 16-pixel line, 150 / 16 gives
        // 9. If row is 10 and top is 0, top becomes 10 - 9 + 1 = 2, which shows rows 2..10.
        int visible = 150 / GameData.lineHeight;
        if (row < top) {
            top = row;
        }
        if (row >= top + visible) {
            top = row - visible + 1;
        }
        // Three nested rectangles in the same palette as the subtitle box draw a two-tone border
        // around a dark panel.
        g.setColor(119, 49, 64);
        g.fillRect(20, 40, 200, 210);
        g.setColor(0xbe, 0x76, 79);
        g.fillRect(21, 41, 198, 208);
        g.setColor(76, 41, 54);
        g.fillRect(24, 44, 192, 202);

        String title = placeNames[place];
        // The tavern's tabNames entry is empty, so its title must skip the tab name or the lookup
        // would fail.
        if (place != 1) {
            title = title + " - " + tabNames[place][tab];
        }
        g.setColor(233, 180, 97);
        g.drawString(title, 120, 46, Graphics.TOP | Graphics.HCENTER);
        if (rows.length == 0) {
            g.drawString("没有物品", 120, 50 + GameData.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = top; i < rows.length && i < top + visible; i++) {
            // The first row goes one line below the title, so row i of the window lands at 50 +
            // lineHeight * (i - top + 1).
            int y = 50 + GameData.lineHeight * (i - top + 1);
            if (i == row) {
                g.setColor(0xbe, 0x76, 79);
                g.fillRect(26, y, 188, GameData.lineHeight);
            }
            g.setColor(233, 180, 97);
            g.drawString(rowText(i), 30, y, Graphics.TOP | Graphics.LEFT);
        }

        // The smithy shows what the selected row needs on a line at y 226, but only when there is
        // a row to look up.
        if (place == 4 && rows.length > 0) {
            int[][] required;
            if (tab == 0) {
                // On tab 0, rows hold recipe indices. On tab 1 they hold bag slots, so the
                // equipment's item number selects its upgrade cost. Each entry is [item number,
                // count].
                required = GameData.recipeIngredients[rows[row]];
            } else {
                required = GameData.itemRequirements[GameData.inventory[rows[row]][0]];
            }
            int x = 30;
            for (int j = 0; j < required.length; j++) {
                // Item numbers start at 1, hence the -1. x advances by the drawn width so the
                // entries run one after another on a single line.
                String s = GameData.itemNames[required[j][0] - 1] + "x" + required[j][1] + " ";
                if (InventoryHud.hasEnoughItem(required, j)) {
                    g.setColor(233, 180, 97);
                } else {
                    g.setColor(0x808080);
                }
                g.drawString(s, x, 226, Graphics.TOP | Graphics.LEFT);
                x += GameData.font.stringWidth(s);
            }
        }
    }

    /**
     * 按当前设施和标签重新列出行；每次执行以后也会调用，因为背包和仓库的行会变。
     */
    private void buildRows() {
        // Sized for the largest possible list, the sum of all three sources, so no case can
        // overflow. n counts the entries actually filled.
        int[] tmp = new int[shopItems.length + GameData.inventory.length + GameData.storage.length];
        int n = 0;
        switch (place) {
            case 1:
                // The tavern always lists two rows, 0 for the kill quest and 1 for the chief
                // quest, whatever their state.
                tmp[n++] = 0;
                tmp[n++] = 1;
                break;
            case 2:
                if (tab == 0) {
                    for (int i = 0; i < shopItems.length; i++) {
                        // 背包只能变大：已经有这么大的背包就不再出售
                        if (shopItems[i] == 45 && GameData.bagCapacity >= 16 || shopItems[i] == 46 && GameData.bagCapacity >= 25) {
                            continue;
                        }
                        tmp[n++] = shopItems[i];
                    }
                } else {
                    for (int i = 0; i < GameData.inventory.length; i++) {
                        // An item number of 0 marks an empty slot, so only filled slots become
                        // rows.
                        if (GameData.inventory[i][0] != 0) tmp[n++] = i;
                    }
                }
                break;
            case 3:
                if (tab == 0) {
                    for (int i = 0; i < GameData.inventory.length; i++) {
                        if (GameData.inventory[i][0] != 0) tmp[n++] = i;
                    }
                } else {
                    for (int i = 0; i < GameData.storage.length; i++) {
                        if (GameData.storage[i][0] != 0) tmp[n++] = i;
                    }
                }
                break;
            case 4:
                if (tab == 0) {
                    // Every recipe is listed whether or not the materials are at hand. drawList
                    // greys out what is missing.
                    for (int i = 0; i < GameData.recipeResult.length; i++) {
                        tmp[n++] = i;
                    }
                } else {
                    // 只有装备（23..42）可以强化
                    for (int i = 0; i < GameData.inventory.length; i++) {
                        if (GameData.inventory[i][0] >= 23 && GameData.inventory[i][0] <= 42) tmp[n++] = i;
                    }
                }
                break;
        }
        // Trims to the n entries found, so rows.length is the real row count.
        rows = new int[n];
        System.arraycopy(tmp, 0, rows, 0, n);
        if (row > n - 1) {
            row = n > 0 ? n - 1 : 0;
        }
    }

    /**
     * Turns rows[i] into a line of text. r is a quest index, a shop item number, a bag or storage
     * slot, or a recipe index, depending on place and tab.
     */
    private String rowText(int i) {
        int r = rows[i];
        switch (place) {
            case 1:
                return r == 0 ? killQuestText() : bossQuestText();
            case 2:
                if (tab == 0) {
                    // Buying shows itemPrices, and selling shows itemValues, which is half the
                    // price. For example, a small red potion costs 40 and sells for 20.
                    return GameData.itemNames[r - 1] + "  " + GameData.itemPrices[r - 1] + "金";
                }
                return itemText(GameData.inventory[r]) + "  " + GameData.itemValues[GameData.inventory[r][0] - 1] + "金";
            case 3:
                return itemText(tab == 0 ? GameData.inventory[r] : GameData.storage[r]);
            case 4:
                if (tab == 0) {
                    // A recipe row shows the name of the item it makes and its success chance from
                    // recipeChance.
                    return GameData.itemNames[GameData.recipeResult[r] - 1] + "  " + GameData.recipeChance[r] + "%";
                }
                return itemText(GameData.inventory[r]);
        }
        return "";
    }

    /** 名称、数量，装备另加等级 */
    private String itemText(int[] item) {
        // item is a [number, count, level] row. Only equipment numbers 23..42 show a level.
        String s = GameData.itemNames[item[0] - 1] + " x" + item[1];
        if (item[0] >= 23 && item[0] <= 42) {
            s = s + " +" + item[2];
        }
        return s;
    }

    private String killQuestText() {
        // questId starts at 1 and goes up by one per handed-in quest, so after all twelve it is 13
        // and nothing is offered.
        if (GameData.questId > GameData.questDescriptions.length) {
            return "没有新的任务了";
        }
        String s = GameData.questDescriptions[GameData.questId - 1];
        if (!GameData.questAccepted) {
            return s + "(可接受)";
        }
        // Status 2 shows as done. Any other status of an accepted quest shows as in progress.
        return s + (GameData.questStatus == 2 ? "(已完成)" : "(进行中)");
    }

    private String bossQuestText() {
        if (GameData.bossQuestId > GameData.bossQuestDescriptions.length) {
            return "没有新的任务了";
        }
        String s = GameData.bossQuestDescriptions[GameData.bossQuestId - 1];
        if (!GameData.bossQuestAccepted) {
            return s + "(可接受)";
        }
        return s + (GameData.bossQuestStatus == 2 ? "(已完成)" : "(进行中)");
    }

    /**
     * 在选中的行上执行设施的动作，结果用 GameData.hints 的提示框显示。
     */
    private void act() {
        // An empty list does nothing except on the storage take-out tab, which shows hint 36
        // ("storage is empty").
        if (rows.length == 0) {
            if (place == 3 && tab == 1) {
                showMessage(36);
            }
            return;
        }
        int r = rows[row];
        switch (place) {
            case 1:
                if (r == 0) {
                    killQuest();
                } else {
                    bossQuest();
                }
                break;
            case 2:
                if (tab == 0) {
                    // The shop row holds the item number, so the price is at r - 1. Money is only
                    // deducted when it covers the whole price; otherwise hint 1 ("not enough
                    // money") shows.
                    int price = GameData.itemPrices[r - 1];
                    if (GameData.money < price) {
                        showMessage(1);
                    } else {
                        GameData.money -= price;
                        // money drops at once. pendingDecrease lets the displayed amount count
                        // down to it.
                        GameData.pendingDecrease += price;
                        // 背包满了 addItem 会放进仓库；技能书自己显示“学会了新技能”
                        InventoryHud.addItem(r, 1, 0);
                        // If addItem already raised its own hint, that hint stays instead of
                        // "purchase succeeded".
                        if (!InventoryHud.messageVisible) {
                            showMessage(3);
                        }
                    }
                } else {
                    // sellItem 把卖价加进 money，这里只让显示的金钱跟上
                    int value = GameData.itemValues[GameData.inventory[r][0] - 1];
                    InventoryHud.sellItem(r, 1);
                    GameData.pendingIncrease += value;
                    showMessage(4);
                }
                break;
            case 3:
                if (tab == 0) {
                    // Deposits the whole stack, taking the count from the slot. Hint 5 is "stored
                    // in warehouse".
                    InventoryHud.depositItem(r, GameData.inventory[r][1]);
                    showMessage(5);
                } else {
                    // 背包放不下时 takeFromStorage 自己显示“什么也没有取出”
                    InventoryHud.takeFromStorage(r, GameData.storage[r][1]);
                    if (!InventoryHud.messageVisible) {
                        showMessage(7);
                    }
                }
                break;
            case 4:
                if (tab == 0) {
                    // tryCompose 不检查材料，所以先看够不够
                    if (InventoryHud.hasAllItems(GameData.recipeIngredients[r])) {
                        // Hint 8 means success and hint 9 means failure. Missing materials give
                        // hint 10 without calling tryCompose.
                        showMessage(InventoryHud.tryCompose(r) ? 8 : 9);
                    } else {
                        showMessage(10);
                    }
                } else {
                    // consumeMaterials 会整理背包，行的位置可能改变，所以先留住这一行
                    int[] item = GameData.inventory[r];
                    // Upgrade level is capped at 10 (hint 29). Each upgrade needs the shards
                    // listed in itemRequirements for that item number.
                    if (item[2] >= 10) {
                        showMessage(29);
                    } else if (InventoryHud.hasAllItems(GameData.itemRequirements[item[0]])) {
                        InventoryHud.consumeMaterials(item[0]);
                        item[2]++;
                        showMessage(30);
                    } else {
                        showMessage(10);
                    }
                }
                break;
        }
    }

    /**
     * 杀怪任务按编号依次发放：接受后世界地图标出目标地点；在目标地点杀够 10 只，questStatus 变为 2；
     * 回来交任务时按暂停菜单任务页列出的奖励发放，再轮到下一个编号。
     */
    private void killQuest() {
        // Offers, or hands in, the kill quest with number questId. Accepting marks its place on
        // the world map; handing in needs questStatus 2.
        if (!GameData.questAccepted) {
            if (GameData.questId > GameData.questDescriptions.length) {
                showMessage(22);
                return;
            }
            GameData.questAccepted = true;
            GameData.questHandedIn = false;
            GameData.questStatus = 1;
            // questPlaces is zero-based by quest number, so quest 1 targets place 1. targetIds
            // then holds that single place for the map.
            GameData.questTarget = GameData.questPlaces[GameData.questId - 1];
            GameData.targetIds = new int[] { GameData.questTarget };
            GameData.targetCount = 1;
            GameData.showTarget1 = true;
            // 第一个任务时地图只放行目标地点，完成后只放行部落
            GameData.gateEnabled = GameData.questId == 1;
            showMessage(12);
        } else if (GameData.questStatus == 2) {
            // The reward is chosen by questId - 1. For example, quest 3 (case 2) gives two of item
            // 9, and quest 12 (case 11) gives 1200 gold.
            switch (GameData.questId - 1) {
                case 0:
                    addGold(200);
                    break;
                case 1:
                    addGold(500);
                    break;
                case 2:
                    InventoryHud.addItem(9, 2, 0);
                    break;
                case 3:
                    addGold(800);
                    break;
                case 4:
                    InventoryHud.addItem(10, 2, 0);
                    break;
                case 5:
                    addGold(1000);
                    break;
                case 6:
                    InventoryHud.addItem(13, 1, 0);
                    break;
                case 7:
                    InventoryHud.addItem(12, 1, 0);
                    break;
                case 8:
                    InventoryHud.addItem(9, 1, 0);
                    InventoryHud.addItem(10, 1, 0);
                    break;
                case 9:
                    InventoryHud.addItem(11, 1, 0);
                    break;
                case 10:
                    InventoryHud.addItem(12, 1, 0);
                    InventoryHud.addItem(13, 1, 0);
                    break;
                case 11:
                    addGold(1200);
                    break;
            }
            // Clears the quest state and the map marker, then moves on to the next quest number,
            // so the next visit offers a new quest.
            GameData.questAccepted = false;
            GameData.questHandedIn = true;
            GameData.questStatus = 0;
            GameData.showTarget1 = false;
            GameData.gateEnabled = false;
            GameData.questId++;
            showMessage(13);
        } else {
            // Hint 18 is "quest not finished yet".
            showMessage(18);
        }
    }

    /**
     * 部落任务：击败目标地点的首领（MoguEnemy 把 bossQuestStatus 设为 2），回来领取 bossQuestRewards 中的金钱。
     */
    private void bossQuest() {
        // Works like killQuest with separate fields. The reward is always gold, taken from
        // bossQuestRewards by quest number.
        if (!GameData.bossQuestAccepted) {
            if (GameData.bossQuestId > GameData.bossQuestDescriptions.length) {
                showMessage(22);
                return;
            }
            GameData.bossQuestAccepted = true;
            GameData.bossQuestStatus = 1;
            // The target is the single place from bossQuestPlaces for this quest number.
            GameData.targetIds2 = new int[] { GameData.bossQuestPlaces[GameData.bossQuestId - 1] };
            GameData.targetCount2 = 1;
            GameData.showTarget2 = true;
            showMessage(12);
        } else if (GameData.bossQuestStatus == 2) {
            // The boss quest number starts at 1, hence the -1. For example, quest 2 pays 2000.
            addGold(GameData.bossQuestRewards[GameData.bossQuestId - 1]);
            GameData.bossQuestAccepted = false;
            GameData.bossQuestStatus = 0;
            GameData.showTarget2 = false;
            GameData.bossQuestId++;
            showMessage(13);
        } else {
            showMessage(18);
        }
    }

    /**
     * money changes at once. pendingIncrease lets the displayed amount count up to it.
     */
    private void addGold(int amount) {
        GameData.money += amount;
        GameData.pendingIncrease += amount;
    }

    /**
     * Only records which hint to show; paint draws it through InventoryHud.drawWideMessageBox, and
     * keyPressed waits for a confirm key to close it.
     */
    private void showMessage(int index) {
        InventoryHud.messageVisible = true;
        InventoryHud.messageIndex = index;
    }
}
