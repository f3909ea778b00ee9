/*
 * Keeps the hero's live combat numbers (hp, damage, critical and dodge chance), which
 * Player2.recalcStats fills in from level and equipment. calcExp adds experience and can raise
 * several levels in one call. The draw methods paint the status bars, and drawLevel also counts
 * down the frenzy buff, so it must run once per frame. saveGame writes Player2 and GameData fields
 * in a fixed order, and Player2.loadSave must read them back in that same order.
 */
package EvtaVex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.InventoryHud;

// 主角的战斗数值、经验和升级、状态栏、存档
public final class GameUtil {

    /** 主角当前生命（上限是 Player2.maxHealth） */
    public static int hp;
    /** 主角的攻击伤害，暴击时加倍 */
    public static int baseDamage;
    /** 暴击几率（百分比） */
    public static int criticalChance;
    /** 闪避几率（百分比） */
    public static int dodgeRate;
    /** 暴击方式：0 伤害加倍，1 直接打死 */
    public static int critMode;
    /** 经验倍数：打倒敌人得到的经验是敌人的经验值乘以它 */
    public static int expMultiplier = 2;
    /** 大于 0 时离开战斗区域不存档 */
    public static int pendingSaves;

    /**
     * 加经验，经验够了就升级（每级要 等级*20 点）。升级时生命和法力补满，返回 true。
     */
    public static boolean calcExp(int exp) {
        // Example: level 1 with 0 experience gains 50. The level-1 cost of 20 leaves 30 at level
        // 2, and 30 is below the level-2 cost of 40, so the loop stops. The threshold is read
        // again after each level, so one large gain can cross several levels.
        boolean levelUp = false;
        Player2.experience += exp;
        while (Player2.experience >= Player2.level * 20) {
            Player2.experience -= Player2.level * 20;
            Player2.level++;
            Player2.maxHealth += 20;
            Player2.maxMana += 10;
            Player2.baseAttack += 2;
            Player2.baseDefense += 1;
            levelUp = true;
        }
        // The refill and recalculation run once after the loop, not once per level. recalcStats is
        // needed because baseAttack and level feed baseDamage, criticalChance and dodgeRate.
        if (levelUp) {
            hp = Player2.maxHealth;
            Player2.mana = Player2.maxMana;
            Player2.recalcStats();
        }
        return levelUp;
    }

    /** 复活：生命和法力补满 */
    public static void reset() {
        hp = Player2.maxHealth;
        Player2.mana = Player2.maxMana;
    }

    public static void setCritMode(int mode) {
        critMode = mode;
    }

    /** 生命条 */
    public static void drawHpBar(Graphics g, int offset) {
        // The y values 8, 17 and 26 stack the three bars 9 px apart, and offset shifts all of them
        // together.
        drawBar(g, 8 + offset, hp, Player2.maxHealth, 0xd02818);
    }

    /** 法力条 */
    public static void drawManaBar(Graphics g, int offset) {
        drawBar(g, 17 + offset, Player2.mana, Player2.maxMana, 0x2850d0);
    }

    /** 经验条 */
    public static void drawExpBar(Graphics g, int offset) {
        // The bar's maximum is level*20, the same cost calcExp checks, so the bar fills just
        // before a level-up.
        drawBar(g, 26 + offset, Player2.experience, Player2.level * 20, 0xe9b461);
    }

    /** 等级；狂暴药水的时间也在这里每帧减少 */
    public static void drawLevel(Graphics g, int offset) {
        InventoryHud.drawSmallNumber(g, 36, 12 + offset, Player2.level);
        // The decrement sits in a per-frame draw call, so the buff lasts as many frames as
        // buffTimer holds. recalcStats runs on every tick, which removes the +20 bonus on the
        // frame the timer reaches 0.
        if (Player2.buffTimer > 0) {
            Player2.buffTimer--;
            Player2.recalcStats();
        }
    }

    private static void drawBar(Graphics g, int y, int value, int max, int color) {
        // The value is clamped to 0..max so the fill never goes past the 100 px inner width.
        // Example: hp 45 of 120 gives 4500/120 = 37 px.
        if (value < 0) {
            value = 0;
        }
        if (value > max) {
            value = max;
        }
        // The dark 102x6 frame is drawn first, and the coloured fill goes 1 px inside it at up to
        // 100x4.
        g.setColor(0x4c2936);
        g.fillRect(60, y, 102, 6);
        g.setColor(color);
        g.fillRect(61, y + 1, value * 100 / max, 4);
    }

    /**
     * 把进度写进记录库 "buluo" 的记录 1；第一个整数是 1，表示有存档。Player2.loadSave() 按同样的顺序读回。
     */
    public static void saveGame() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The leading 1 is a marker that loadSave reads and discards before the level.
            out.writeInt(1);
            out.writeInt(Player2.level);
            out.writeInt(Player2.experience);
            out.writeInt(hp);
            out.writeInt(Player2.maxHealth);
            out.writeInt(Player2.mana);
            out.writeInt(Player2.maxMana);
            out.writeInt(Player2.baseAttack);
            out.writeInt(Player2.baseDefense);
            out.writeInt(Player2.bonusLevel);
            out.writeInt(Player2.healthUpgrades);
            out.writeInt(Player2.manaUpgrades);
            out.writeInt(Player2.attackUpgrades);
            out.writeInt(GameData.money);
            out.writeInt(GameData.bagCapacity);
            writeRows(out, GameData.inventory);
            out.writeInt(GameData.storageSize);
            writeRows(out, GameData.storage);
            writeRows(out, GameData.equippedItems);
            writeInts(out, GameData.quickItems);
            writeInts(out, GameData.equippedSlots);
            writeInts(out, GameData.skillUnlocked);
            out.writeInt(GameData.shieldActive);
            out.writeInt(GameData.speedBoost);
            out.writeBoolean(GameData.questAccepted);
            out.writeInt(GameData.questTarget);
            out.writeBoolean(GameData.questHandedIn);
            out.writeInt(GameData.questStatus);
            out.writeInt(GameData.questId);
            out.writeBoolean(GameData.bossQuestAccepted);
            out.writeInt(GameData.bossQuestStatus);
            out.writeInt(GameData.bossQuestId);
            out.writeBoolean(GameData.showTarget1);
            out.writeBoolean(GameData.showTarget2);
            writeInts(out, GameData.targetIds);
            out.writeInt(GameData.targetCount);
            writeInts(out, GameData.targetIds2);
            out.writeInt(GameData.targetCount2);
            out.writeBoolean(GameData.gateEnabled);
            out.writeInt(GameData.subtitleTrigger);
            out.writeInt(GameData.subtitleIndex);
            out.writeBoolean(GameData.chapterCleared);
            out.writeInt(GameData.stage);
            // close() flushes the DataOutputStream into the byte buffer before toByteArray is
            // taken. If an IOException occurs earlier, writeRecord is never reached.
            out.close();
            Player2.midlet.rms.writeRecord(1, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        // Each array is written with its length first so readInts can size the array when loading.
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static void writeRows(DataOutputStream out, int[][] rows) throws IOException {
        // The row count is written first and then each row with its own length, so rows of
        // different lengths round-trip.
        out.writeInt(rows.length);
        for (int i = 0; i < rows.length; i++) {
            writeInts(out, rows[i]);
        }
    }
}
