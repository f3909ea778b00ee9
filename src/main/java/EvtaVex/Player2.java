/*
 * Holds the hero's level, experience, pools and upgrade counters as static fields. recalcStats
 * turns level, baseAttack, equipped items and the frenzy buff into the combat values kept in
 * GameUtil. loadSave first resets everything through GameData.init, then overwrites it from record
 * 1 in exactly the order GameUtil.saveGame writes. The instance constructor only stores the
 * MIDlet, whose rms both save and load use.
 */
package EvtaVex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// 主角的属性。生命在 GameUtil.hp，攻击、暴击、闪避由 recalcStats 算到 GameUtil
public class Player2 {

    /**
     * Set by the constructor and used for rms in saveGame and loadSave, so a Player2 must be built
     * before either is called.
     */
    static MyMIDlet midlet;

    public static int level;
    public static int experience;
    public static int maxHealth;
    public static int mana;
    public static int maxMana;
    /** 状态页的攻击和防御 */
    public static int baseAttack;
    public static int baseDefense;
    public static int bonusLevel;
    /** 狂暴药水剩余的帧数，大于 0 时暴击和闪避加 20 */
    public static int buffTimer;
    /** 吃生命果、精神果、力量果的次数 */
    public static int healthUpgrades;
    public static int manaUpgrades;
    public static int attackUpgrades;
    /** 只在新游戏时重设 */
    public static int strength;
    public static int agility;
    public static int bonusAttack;
    public static int bonusDefense;
    public static int bonusSpeed;

    public Player2(MyMIDlet midlet) {
        Player2.midlet = midlet;
    }

    /**
     * 按等级和身上的装备算出战斗用的攻击、暴击和闪避，算法和状态页一样。
     */
    public static void recalcStats() {
        // Each of the five stat columns is summed over every equipped slot. An item id of 0 marks
        // an empty slot, and ids index itemStatTable from 23 upward.
        int[] stats = new int[5];
        for (int i = 0; i < stats.length; i++) {
            for (int j = 0; j < GameData.equippedItems.length; j++) {
                if (GameData.equippedItems[j][0] != 0) {
                    stats[i] += GameData.itemStatTable[GameData.equippedItems[j][0] - 23][i];
                }
            }
        }
        // While buffTimer is positive, the frenzy bonus of 20 is added to both critical and dodge
        // chance.
        int bonus = 0;
        if (buffTimer > 0) {
            bonus = 20;
        }
        GameUtil.baseDamage = baseAttack + stats[0];
        GameUtil.criticalChance = stats[3] + level + bonus;
        // The level share of dodge is level-1 below level 15 and 15 from then on, plus 1. Example:
        // level 20 with 5 dodge from equipment and the buff active gives 5 + 15 + 1 + 20 = 41.
        GameUtil.dodgeRate = stats[4] + (level < 15 ? level - 1 : 15) + 1 + bonus;
    }

    /**
     * 继续游戏：先设成新游戏的数值，再读出 GameUtil.saveGame 写的记录 1。
     */
    public void loadSave() {
        // init sets new-game values first, so if reading stops early the fields not yet read keep
        // those defaults.
        GameData.firstPlay = true;
        GameData.init();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(midlet.rms.readRecord(1)));
        try {
            // This discards the marker 1 that saveGame writes first.
            in.readInt();
            level = in.readInt();
            experience = in.readInt();
            GameUtil.hp = in.readInt();
            maxHealth = in.readInt();
            mana = in.readInt();
            maxMana = in.readInt();
            baseAttack = in.readInt();
            baseDefense = in.readInt();
            bonusLevel = in.readInt();
            healthUpgrades = in.readInt();
            manaUpgrades = in.readInt();
            attackUpgrades = in.readInt();
            GameData.money = in.readInt();
            // displayValue is set to the loaded money so the shown amount starts at the real
            // value.
            GameData.displayValue = GameData.money;
            GameData.bagCapacity = in.readInt();
            GameData.inventory = readRows(in);
            GameData.storageSize = in.readInt();
            GameData.storage = readRows(in);
            GameData.equippedItems = readRows(in);
            GameData.quickItems = readInts(in);
            GameData.equippedSlots = readInts(in);
            GameData.skillUnlocked = readInts(in);
            GameData.shieldActive = in.readInt();
            GameData.speedBoost = in.readInt();
            GameData.questAccepted = in.readBoolean();
            GameData.questTarget = in.readInt();
            GameData.questHandedIn = in.readBoolean();
            GameData.questStatus = in.readInt();
            GameData.questId = in.readInt();
            GameData.bossQuestAccepted = in.readBoolean();
            GameData.bossQuestStatus = in.readInt();
            GameData.bossQuestId = in.readInt();
            GameData.showTarget1 = in.readBoolean();
            GameData.showTarget2 = in.readBoolean();
            GameData.targetIds = readInts(in);
            GameData.targetCount = in.readInt();
            GameData.targetIds2 = readInts(in);
            GameData.targetCount2 = in.readInt();
            GameData.gateEnabled = in.readBoolean();
            GameData.subtitleTrigger = in.readInt();
            GameData.subtitleIndex = in.readInt();
            GameData.chapterCleared = in.readBoolean();
            GameData.stage = in.readInt();
            in.close();
        } catch (IOException e) {
        }
        // Combat values are not in the record and are derived again from the loaded level, attack
        // and equipment.
        recalcStats();
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        // The saved length prefix sizes the new array.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    private static int[][] readRows(DataInputStream in) throws IOException {
        // Only the outer row count is read here. Each row is then sized by its own prefix.
        int[][] rows = new int[in.readInt()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = readInts(in);
        }
        return rows;
    }
}
