/*
 * Holds all game state in static fields: world position, quests, bag and storage, money, subtitle
 * progress and the item, recipe, quest and text tables. init resets everything to new-game values,
 * but only while firstPlay is true. The item tables are indexed by item number minus 1, except
 * itemRequirements, which is indexed by the number itself. drawSubtitle and handleKey share
 * subtitleIndex, tutorialStep and the wrapped-line cache dialogLines to play subtitle segments;
 * handleKey advances subtitleTrigger when a segment ends.
 */
package EvtaVex;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

import unnamed.TextWrapper;

// 游戏数据类：世界、任务、背包、设置和文字表，全部是静态的
public class GameData {

    /** 界面字体和行高 */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Taken once from font when the class loads, so it will not follow if font is replaced later.
     */
    public static int lineHeight = font.getHeight();

    /** 音乐音量 0..100，0 为关闭 */
    public static int volume;
    /**
     * Static handle for the music volume control. It is neither set nor reset by init.
     */
    public static VolumeControl volumeControl;
    /** 为 true 时不播放胜利画面 */
    public static boolean soundOff;

    // ---- 地点 ----
    /** 当前区域 0..9（世界地图上的地点减 1） */
    public static int stage;
    /** 区域内的分地图 0.. */
    public static int subMap;
    /** 主角在区域里的横坐标（世界坐标，场景每次取地块时写入）；第 9 区出口要求大于 321 */
    public static int playerX;
    /** 出生点（屏幕坐标）和镜头位置，[区域][分地图][x, y]；A 从前面进入，B 从后面的分地图回来 */
    public static int[][][] playerStartsA = {
        { { 64, 288 }, { 112, 288 } }, { { 64, 288 }, { 112, 288 } }, { { 64, 288 }, { 112, 288 } }, { { 64, 288 }, { 112, 288 } }, { { 64, 288 }, { 112, 288 } },
        { { 64, 288 }, { 112, 288 } }, { { 64, 288 }, { 112, 288 } }, { { 64, 288 }, { 112, 288 } }, { { 64, 288 }, { 112, 288 } }, { { 64, 288 }, { 112, 288 } }
    };
    /**
     * Every region uses the same camera starts: (0, 64) when entering from the front.
     */
    public static int[][][] cameraStartsA = {
        { { 0, 64 }, { 0, 64 } }, { { 0, 64 }, { 0, 64 } }, { { 0, 64 }, { 0, 64 } }, { { 0, 64 }, { 0, 64 } }, { { 0, 64 }, { 0, 64 } },
        { { 0, 64 }, { 0, 64 } }, { { 0, 64 }, { 0, 64 } }, { { 0, 64 }, { 0, 64 } }, { { 0, 64 }, { 0, 64 } }, { { 0, 64 }, { 0, 64 } }
    };
    /**
     * Coming back from a later sub-map, the player starts at (112, 160) in sub-map 0.
     */
    public static int[][][] playerStartsB = {
        { { 112, 160 }, { 112, 288 } }, { { 112, 160 }, { 112, 288 } }, { { 112, 160 }, { 112, 288 } }, { { 112, 160 }, { 112, 288 } }, { { 112, 160 }, { 112, 288 } },
        { { 112, 160 }, { 112, 288 } }, { { 112, 160 }, { 112, 288 } }, { { 112, 160 }, { 112, 288 } }, { { 112, 160 }, { 112, 288 } }, { { 112, 160 }, { 112, 288 } }
    };
    /**
     * Returning into sub-map 0 puts the camera at x 736, unlike the front entry at 0.
     */
    public static int[][][] cameraStartsB = {
        { { 736, 64 }, { 0, 64 } }, { { 736, 64 }, { 0, 64 } }, { { 736, 64 }, { 0, 64 } }, { { 736, 64 }, { 0, 64 } }, { { 736, 64 }, { 0, 64 } },
        { { 736, 64 }, { 0, 64 } }, { { 736, 64 }, { 0, 64 } }, { { 736, 64 }, { 0, 64 } }, { { 736, 64 }, { 0, 64 } }, { { 736, 64 }, { 0, 64 } }
    };

    // ---- 杀怪任务（第一个任务） ----
    /** 已接受 */
    public static boolean questAccepted;
    /** 目标地点，从 1 开始（questTarget - 1 == stage 时杀怪才计数） */
    public static int questTarget;
    /** 已交还 */
    public static boolean questHandedIn;
    /** 状态：1 进行中，2 完成 */
    public static int questStatus;
    /** 任务编号，从 1 开始 */
    public static int questId;

    // ---- 第二个任务（击败首领） ----
    public static boolean bossQuestAccepted;
    /** 状态：1 进行中，2 完成 */
    public static int bossQuestStatus;
    /** 任务编号，从 1 开始 */
    public static int bossQuestId;

    // ---- 世界地图 ----
    public static boolean showTarget1;
    /**
     * Map markers for the chief quest, set and cleared by the town's bossQuest.
     */
    public static boolean showTarget2;
    /**
     * Places to mark for the kill quest and how many of them count. Both accept paths in the town
     * set one place.
     */
    public static int[] targetIds;
    public static int targetCount;
    public static int[] targetIds2;
    public static int targetCount2;
    /** 开启后 questStatus 为 1 时只能去地点 1，为 2 时只能回部落；战斗区域的出口也要先完成任务 */
    public static boolean gateEnabled;

    // ---- 剧情字幕 ----
    /** 字幕正在播放，敌人停止行动，按键交给 handleKey */
    public static boolean tutorialActive;
    /** 剧情进度：下一段字幕的触发编号 */
    public static int subtitleTrigger;
    /** 当前字幕的第几句 */
    public static int tutorialStep;
    /** 当前字幕段（dialogTexts 和 photoSceneIds 的下标） */
    public static int subtitleIndex;
    /**
     * Story and event flags, cleared by init.
     */
    public static boolean chapterCleared;
    public static int eventResult;
    /**
     * Cache of the current sentence split into lines. null means drawSubtitle must wrap the
     * sentence again.
     */
    public static Vector dialogLines;

    // ---- 背包、装备、仓库 ----
    /** 背包，每行 [物品编号, 数量, 等级] */
    public static int[][] inventory;
    /**
     * The bag's slot capacity, 6 in a new game. The shop hides the bag items once it reaches 16 or
     * 25.
     */
    public static int bagCapacity;
    /** 仓库 */
    public static int[][] storage;
    /**
     * The warehouse's slot count, 4 in a new game.
     */
    public static int storageSize;
    /** 身上的四件装备 */
    public static int[][] equippedItems;
    /** 两个快捷道具（1 键、3 键） */
    public static int[] quickItems;
    /** 三个技能键（*、0、#），-1 为空 */
    public static int[] equippedSlots;
    /** 1 为学会了该技能 */
    public static int[] skillUnlocked;
    /**
     * Shield and speed flags, both reset to 0 by init.
     */
    public static int shieldActive;
    public static int speedBoost;

    // ---- 金钱、分数 ----
    /** 金钱 */
    public static int money;
    /** 屏幕上显示的金钱，和还要加减的数目 */
    public static int displayValue;
    /**
     * Amounts still to add to or take from displayValue. Code here only adds to them, alongside
     * changes to money.
     */
    public static int pendingIncrease;
    public static int pendingDecrease;
    /**
     * Only replaced through addScore, and set back to 0 by init.
     */
    public static int score;

    // ---- 只在新游戏时清零的数据 ----
    public static int stagePhase;
    public static int storyIndex;
    public static boolean storyFinished;
    public static int killCount;
    public static int taskProgress;
    public static boolean taskAccepted;
    public static int taskTarget;
    public static boolean bossDefeated;
    public static int eventStep;
    public static int eventTimer;
    public static int npcIndex;
    public static boolean npcMet;
    public static int shopIndex;
    public static int comboCount;
    public static int scoreCount;
    public static int skillPoints;
    public static int rewardCount;
    public static int mapX;
    public static int mapY;
    public static int savedX;
    public static int savedY;
    /** 为 true 时下一次 init() 开始新游戏 */
    public static boolean firstPlay = true;

    // ---- 物品表（下标为物品编号 - 1，编号 1..51） ----
    public static String[] itemNames = {
        "小红药", "大红药", "小蓝药", "大蓝药", "兽皮", "生命果", "精神果", "力量果", "狼牙", "铁矿",
        "硬木", "兽骨", "羽毛", "水晶", "魔石", "金砂", "全能红药", "全能蓝药", "狂暴药水", "回城卷轴",
        "复活石", "宝石碎片", "木棒", "石斧", "铁剑", "战锤", "部落之刃", "皮甲", "骨甲", "铁甲",
        "鳞甲", "圣甲", "皮帽", "骨盔", "铁盔", "角盔", "酋长冠", "兽牙项链", "骨戒", "水晶项链",
        "魔石戒指", "部落护符", "护身符", "疾风符", "小背包", "大背包", "旋风斩秘籍", "冲击波秘籍", "变羊术秘籍", "雷霆秘籍",
        "自动战斗秘籍"
    };
    /**
     * Descriptions line up with itemNames, 51 entries each, both indexed by item number minus 1.
     */
    public static String[] itemDescriptions = {
        "恢复30%的生命", "恢复70%的生命", "恢复30%的法力", "恢复70%的法力", "常见的材料,可以卖钱",
        "生命上限加50", "法力上限加20", "攻击力加5", "合成材料", "合成材料",
        "合成材料", "合成材料", "合成材料", "稀有的合成材料", "稀有的合成材料",
        "稀有的合成材料", "生命全部恢复", "法力全部恢复", "一段时间内暴击和闪避加20", "马上离开战斗区域",
        "倒下时自动复活", "强化装备用的材料", "普通的木棒,攻击加5", "沉重的石斧,攻击加10", "锋利的铁剑,攻击加18",
        "巨大的战锤,攻击加28", "部落的宝刀,攻击加40", "皮做的护甲,防御加5", "骨头做的护甲,防御加10", "结实的铁甲,防御加16",
        "鳞片做的护甲,防御加24", "神圣的护甲,防御加34", "皮做的帽子,防御加3", "骨头做的头盔,防御加6", "结实的铁盔,防御加9",
        "兽角做的头盔,防御加13", "酋长的王冠,防御加18", "提高暴击和闪避", "提高暴击和闪避", "提高暴击和闪避",
        "提高暴击和闪避", "部落的护符,全面提高能力", "得到护身符的保护", "移动速度提升", "背包扩大到16格",
        "背包扩大到25格", "学会旋风斩", "学会冲击波", "学会变羊术", "学会雷霆一击",
        "学会自动战斗"
    };
    /** 卖出的价格 */
    public static int[] itemValues = {
        20, 60, 20, 60, 10, 300, 300, 300, 50, 50,
        50, 60, 80, 100, 120, 150, 150, 150, 100, 50,
        200, 80, 100, 200, 400, 700, 1000, 100, 200, 400,
        700, 1000, 100, 200, 400, 700, 1000, 100, 200, 400,
        700, 1000, 100, 100, 300, 600, 500, 500, 500, 500,
        500
    };
    /** 买入的价格 */
    public static int[] itemPrices = {
        40, 120, 40, 120, 20, 600, 600, 600, 100, 100,
        100, 120, 160, 200, 240, 300, 300, 300, 200, 100,
        400, 160, 200, 400, 800, 1400, 2000, 200, 400, 800,
        1400, 2000, 200, 400, 800, 1400, 2000, 200, 400, 800,
        1400, 2000, 200, 200, 600, 1200, 1000, 1000, 1000, 1000,
        1000
    };
    /** 装备 23..42 的五项加成（行为编号 - 23）：攻击、防御、生命、暴击、闪避 */
    public static int[][] itemStatTable = {
        { 5, 0, 0, 1, 0 }, { 10, 0, 0, 2, 0 }, { 18, 0, 0, 3, 0 }, { 28, 0, 0, 4, 0 }, { 40, 0, 0, 6, 0 },
        { 0, 5, 10, 0, 1 }, { 0, 10, 20, 0, 2 }, { 0, 16, 30, 0, 3 }, { 0, 24, 45, 0, 4 }, { 0, 34, 60, 0, 5 },
        { 0, 3, 5, 1, 1 }, { 0, 6, 10, 1, 2 }, { 0, 9, 15, 2, 2 }, { 0, 13, 20, 2, 3 }, { 0, 18, 30, 3, 4 },
        { 2, 0, 0, 2, 2 }, { 4, 2, 0, 3, 3 }, { 6, 3, 10, 4, 4 }, { 8, 4, 15, 5, 5 }, { 12, 6, 20, 6, 6 }
    };
    /** 四个装备位各能装的物品：武器、护甲、头盔、饰品 */
    public static int[][] itemCategoryIdsA = {
        { 23, 24, 25, 26, 27 }, { 28, 29, 30, 31, 32 }, { 33, 34, 35, 36, 37 }, { 38, 39, 40, 41, 42 }
    };
    /** 物品分组：0 可放入快捷栏（对应 quickItemIcons），1 材料，2 装备（有等级），3 立即生效 */
    public static int[][] itemGroups = {
        { 1, 2, 3, 4, 6, 7, 8, 17, 18, 19, 20 },
        { 5, 9, 10, 11, 12, 13, 14, 15, 16, 21, 22 },
        { 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42 },
        { 43, 44, 45, 46, 47, 48, 49, 50, 51 }
    };
    /** 合成：材料 [编号, 数量]、成功率、结果 */
    public static int[][][] recipeIngredients = {
        { { 9, 2 }, { 10, 2 } }, { { 10, 3 }, { 11, 2 } }, { { 5, 3 }, { 12, 2 } }, { { 12, 3 }, { 13, 2 } },
        { { 5, 2 }, { 13, 2 } }, { { 14, 2 }, { 15, 1 } }, { { 9, 2 }, { 14, 1 } }, { { 15, 2 }, { 16, 1 } }
    };
    /**
     * Chances and results line up with recipeIngredients by recipe index. For example, recipe 0
     * uses two of item 9 and two of item 10, has an 80% chance and makes item 24.
     */
    public static int[] recipeChance = { 80, 60, 80, 60, 80, 60, 80, 60 };
    /**
     * Item numbers of the recipe results, which rowText shows in the smithy list.
     */
    public static int[] recipeResult = { 24, 25, 29, 30, 34, 35, 39, 40 };
    /** 强化装备要消耗的材料，下标为物品编号 */
    public static int[][][] itemRequirements = new int[52][][];

    static {
        // 装备 23..42 各要宝石碎片，档次越高要得越多；其他物品不用材料
        for (int i = 0; i < itemRequirements.length; i++) {
            if (i >= 23 && i <= 42) {
                // The gem-shard count grows with an item's tier, (i - 23) % 5. For example, item
                // 23 needs 1, item 25 needs 3, item 27 needs 5, and item 28 starts again at 1.
                itemRequirements[i] = new int[][] { { 22, 1 + (i - 23) % 5 } };
            } else {
                // An empty array rather than null, so callers can read a length of 0 for items
                // that cannot be upgraded.
                itemRequirements[i] = new int[0][];
            }
        }
    }

    // ---- 技能 ----
    public static int[] skillCosts = { 10, 20, 30, 25, 40 };
    /**
     * Each entry pairs a skill name with its effect, in the same order as skillCosts.
     */
    public static String[] skillDescriptions = {
        "旋风斩:挥动武器攻击身边的敌人",
        "冲击波:向前方打出冲击波",
        "变羊术:把附近的敌人变成绵羊",
        "雷霆一击:召唤雷电攻击敌人",
        "自动战斗:自动攻击身边的敌人"
    };

    // ---- 任务 ----
    public static String[] questDescriptions = {
        "到密林消灭10只怪物", "再到密林消灭10只怪物", "到沼泽消灭10只怪物", "再到沼泽消灭10只怪物",
        "到山谷消灭10只怪物", "到荒原消灭10只怪物", "到洞窟消灭10只怪物", "到湖畔消灭10只怪物",
        "到雪山消灭10只怪物", "到火山消灭10只怪物", "到遗迹消灭10只怪物", "到魔王殿消灭10只怪物"
    };
    /** 杀怪任务的目标地点（世界地图地点 1..10） */
    public static int[] questPlaces = { 1, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
    /**
     * Each line is one chief quest. bossQuestId indexes it from 1, and the town treats an id past
     * its length as no more quests.
     */
    public static String[] bossQuestDescriptions = {
        "击败密林深处的蘑菇王",
        "再次击败更强的蘑菇王"
    };
    /** 第二个任务的目标地点和金钱奖励；蘑菇王在密林的第二张分地图，门只在最近交还的杀怪任务的地点打开 */
    public static int[] bossQuestPlaces = { 1, 1 };
    /**
     * Gold paid on handing in each chief quest, by bossQuestId - 1.
     */
    public static int[] bossQuestRewards = { 1000, 2000 };

    // ---- 文字 ----
    /** 提示框文字（InventoryHud.messageIndex） */
    public static String[] hints = {
        "欢迎来到部落!", "金钱不够!", "背包已满!", "购买成功!", "出售成功!",
        "已存入仓库!", "仓库已满!", "已取出物品!", "合成成功!", "合成失败,材料没有了!",
        "材料不够!", "游戏已保存!", "接受了任务!", "任务完成,获得奖励!", "技能已装备!",
        "还没有学会这个技能!", "道具已放入快捷栏!", "已经有任务了!", "任务还没有完成!", "请先去任务地点!",
        "这里还不能进入!", "任务完成了,快回部落吧!", "没有新的任务了!", "法力不够!", "装备已更换!",
        "装备已卸下!", "升级了!", "道具已使用!", "等级不够!", "装备已经是最高等级!",
        "强化成功!", "强化失败!", "生命已满!", "法力已满!", "没有这个道具!",
        "回部落休息一下吧!", "仓库是空的!", "获得“", "背包变大了!", "学会了新技能!",
        "护身符生效了!", "这个道具不能放入快捷栏!", "速度提升了!", "您的本级经验清空,您的装备“", "复活了!",
        "敌人太强了,先去练级吧!", "什么也没有取出!"
    };
    /** 主菜单每一项的说明 */
    public static String[] selectCourse = {
        "开始新的游戏", "更多精彩游戏", "调节游戏音量", "查看游戏帮助", "关于本游戏", "退出游戏", "继续上次的游戏"
    };
    /** 暂停菜单每一项的说明 */
    public static String[] helpMenuItems = {
        "返回游戏", "查看人物、技能和任务", "查看背包,设置快捷道具", "更换装备", "查看游戏帮助", "调节游戏音量", "返回主菜单"
    };
    /** 帮助页（BattleScreen），每页一段，"~" 换行 */
    public static String[] helpTexts = {
        "操作:~左右键或4、6键移动,上键或2键跳起,下键或8键从平台上落下,5键攻击,连续按5键可以连击,右软键打开菜单。",
        "技能和道具:~*、0、#键使用装备好的技能,1、3键使用快捷栏中的道具。在暂停菜单的人物页中装备技能,在背包页中放入快捷道具。",
        "部落:~自宅可以存档,酒馆可以接任务,商店可以买卖物品,仓库可以存取物品,铁匠铺可以合成和强化装备。选择出城去世界地图。",
        "任务:~在酒馆接受任务后,世界地图上会标出目的地。完成任务后回到酒馆领取奖励。"
    };
    /** 剧情字幕，每段对应 subtitleIds 的一个触发编号 */
    public static int[] subtitleIds = { 55, 62, 63, 65, 126, 149, 210, 242, 259, 315, 316, 321, 341, 381 };
    /**
     * One segment per entry of subtitleIds (14 each), each a list of sentences shown one per
     * confirm key.
     */
    public static String[][] dialogTexts = {
        { "部落的勇士,你终于来了。", "森林里的怪物越来越多,族人都不敢出门了。", "拿起武器,把它们赶走吧!" },
        { "怪物过来了!按5键攻击。", "按左右键移动,按上键跳起来。" },
        { "干得好!打倒怪物能得到经验。", "经验满了就会升级。" },
        { "这里的怪物被赶走了!", "回部落交任务吧。" },
        { "前面就是蘑菇王的巢穴。", "小心它的冲撞!" },
        { "蘑菇王又出现了!", "它变得更凶了。" },
        { "沼泽深处传来奇怪的声音。", "小心会喷毒的怪物。" },
        { "山谷里到处是独角兽的脚印。", "它们力气很大,不要硬拼。" },
        { "荒原上的风沙很大。", "怪物就藏在沙子里。" },
        { "湖边的水越来越黑了。", "一定是恶魔在作怪。" },
        { "恶魔出现了!", "用技能对付它,按*、0、#键放技能。" },
        { "恶魔被打败了!", "黑暗的力量在减弱。" },
        { "火山在喷火,地上很烫。", "快点找到出口!" },
        { "终于来到了魔王的宫殿。", "为了部落,战斗吧!" }
    };
    /** 每段字幕的照片（/photo/p<n>.png） */
    public static int[][] photoSceneIds = {
        { 0, 1, 2 }, {}, {}, {}, {}, {}, { 3, 4 }, { 5 }, { 6 }, { 7, 8 }, {}, {}, { 9, 10 }, { 11 }
    };

    /**
     * Creating an instance only runs init, which does nothing unless firstPlay is set.
     */
    public GameData() {
        init();
    }

    /**
     * 新游戏的数值，和返回主菜单时的清零一样。只在 firstPlay 为 true 时执行（开机、返回主菜单
     * 以后），所以每次进入战斗区域时的调用不会清掉进度。
     */
    public static void init() {
        // firstPlay is cleared before anything else, so later calls return at once until something
        // sets it to true again.
        if (!firstPlay) {
            return;
        }
        firstPlay = false;
        stage = 0;
        subMap = 0;
        stagePhase = 0;
        storyIndex = 0;
        storyFinished = false;
        // money and displayValue start equal, so the HUD does not count toward the starting 50
        // gold.
        money = 50;
        displayValue = 50;
        pendingIncrease = 0;
        pendingDecrease = 0;
        killCount = 0;
        taskProgress = 0;
        taskAccepted = false;
        taskTarget = 0;
        bossDefeated = false;
        eventStep = 0;
        eventTimer = 0;
        npcIndex = 0;
        npcMet = false;
        shopIndex = 0;
        comboCount = 0;
        scoreCount = 0;
        skillPoints = 0;
        rewardCount = 0;
        mapX = 0;
        mapY = 0;
        savedX = 0;
        savedY = 0;
        score = 0;
        // New games start with 6 bag and 4 storage slots. Every slot is [item number, count,
        // level] and all zeros means empty.
        bagCapacity = 6;
        inventory = new int[6][3];
        storageSize = 4;
        storage = new int[4][3];
        equippedItems = new int[4][3];
        quickItems = new int[2];
        // -1 marks an empty skill key for each of the three keys.
        equippedSlots = new int[] { -1, -1, -1 };
        skillUnlocked = new int[5];
        shieldActive = 0;
        speedBoost = 0;
        questAccepted = false;
        questTarget = 0;
        questHandedIn = false;
        questStatus = 0;
        questId = 1;
        bossQuestAccepted = false;
        bossQuestStatus = 0;
        bossQuestId = 1;
        showTarget1 = false;
        showTarget2 = false;
        // The map target lists start as place 1 with one entry, but stay hidden until showTarget1
        // or showTarget2 is set.
        targetIds = new int[] { 1 };
        targetCount = 1;
        targetIds2 = new int[] { 1 };
        targetCount2 = 1;
        gateEnabled = false;
        tutorialActive = false;
        // Story progress begins with the first segment's trigger number, 55.
        subtitleTrigger = subtitleIds[0];
        tutorialStep = 0;
        subtitleIndex = 0;
        chapterCleared = false;
        eventResult = 0;
        dialogLines = null;
        // Resets the player's stats and upgrade counts. recalcStats runs after all of them, so its
        // results start from the new-game values.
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
        Player2.baseAttack = 20;
        Player2.baseDefense = 5;
        Player2.bonusLevel = 0;
        Player2.buffTimer = 0;
        Player2.healthUpgrades = 0;
        Player2.manaUpgrades = 0;
        Player2.attackUpgrades = 0;
        GameUtil.critMode = 0;
        Player2.recalcStats();
    }

    /**
     * Replaces the score instead of adding to it.
     */
    public static void addScore(int newScore) {
        score = newScore;
    }

    /**
     * 字幕播放时每帧画出当前这一句和它的照片；照片由 GameCanvas 按 photoSceneIds 载入。
     */
    public static void drawSubtitle(Graphics g, Image[] photos) {
        if (!tutorialActive) {
            return;
        }
        // photoSceneIds lines up with dialogTexts by segment. Segments with an empty list show
        // text only.
        int[] ids = photoSceneIds[subtitleIndex];
        if (ids.length > 0) {
            // 每句一张照片，句子比照片多时停在最后一张
            int id = ids[tutorialStep < ids.length ? tutorialStep : ids.length - 1];
            // Photos that failed to load are null and are skipped, leaving only the text.
            if (photos[id] != null) {
                g.drawImage(photos[id], 120, 120, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (dialogLines == null) {
            // The sentence is wrapped to 210 pixels, with "~" as a forced break, once per
            // sentence. The result is reused every frame until handleKey clears it.
            dialogLines = TextWrapper.wrapText(dialogTexts[subtitleIndex][tutorialStep], font, 210, "~");
        }
        // One extra line is reserved for the prompt, and the box ends at y 310. For example, two
        // lines at height 16 give h 48 and y 262.
        int h = (dialogLines.size() + 1) * lineHeight;
        int y = 310 - h;
        g.setColor(119, 49, 64);
        g.fillRect(5, y - 5, 230, h + 10);
        g.setColor(0xbe, 0x76, 79);
        g.fillRect(6, y - 4, 228, h + 8);
        g.setColor(76, 41, 54);
        g.fillRect(8, y - 2, 224, h + 4);
        g.setColor(233, 180, 97);
        g.setFont(font);
        for (int i = 0; i < dialogLines.size(); i++) {
            g.drawString((String) dialogLines.elementAt(i), 15, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        // The prompt sits right-aligned on the extra line below the sentence.
        g.drawString("按5键继续", 225, y + dialogLines.size() * lineHeight, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * 字幕播放时的按键：确认键翻到下一句，最后一句之后结束这一段，剧情进到下一个触发编号。
     */
    public static void handleKey(int keyCode) {
        // Only key code -5 advances a subtitle. Every other key is ignored here.
        if (keyCode != -5) {
            return;
        }
        // Clearing the cache makes the next drawSubtitle wrap the new sentence.
        dialogLines = null;
        tutorialStep++;
        if (tutorialStep < dialogTexts[subtitleIndex].length) {
            return;
        }
        // After the last sentence, the segment ends and tutorialStep starts again at 0. Reaching
        // the last segment sets the trigger to 0, which stands for no further subtitles.
        tutorialStep = 0;
        tutorialActive = false;
        if (subtitleIndex < subtitleIds.length - 1) {
            subtitleIndex++;
            subtitleTrigger = subtitleIds[subtitleIndex];
        } else {
            subtitleTrigger = 0;
        }
    }
}
