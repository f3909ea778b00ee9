package EvtaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.InventoryHud;

/** Fighting in the field: strikes, skills, quick items, chests, kills, quests and death. */
public class CombatTest {

    /**
     * J22: a held 5 plays the four strikes 11 to 14. Each lands once on the enemy in front; at 25 a
     * strike the enemy's 100 hp last until the fourth, which kills it for 2 exp.
     */
    @Test
    public void heldFivePlaysTheComboAndEachStrikeHitsOnce() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        GameUtil.criticalChance = 0;
        GameUtil.baseDamage = 25;
        // the enemy of column 10 stands 20 px in front of the player
        Zone.standAt(field, 200, 300, 352);
        Emulator.key(-5, true);
        int seen = 0;
        for (int i = 0; i < 40; i++) {
            Emulator.frames(1);
            seen |= 1 << field.state;
            if (field.state == 13) {
                assertEquals(0, Player2.experience);
            }
        }
        Emulator.key(-5, false);
        assertEquals(0xf << 11, seen & (0xf << 11));
        assertEquals(2, Player2.experience);
        assertEquals("获得2经验!", field.message);
        assertEquals(25, field.lastDamage);
        assertEquals(320, field.damagePopup[0]);
    }

    /** J22: a press within half a second of a strike goes on to the next one; a later press starts the chain again. */
    @Test
    public void aComboGoesOnOnlyWithinHalfASecond() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        Emulator.press(-5);
        for (int i = 0; i < 20 && field.state != 0; i++) {
            Emulator.frames(1);
        }
        Emulator.press(-5);
        assertEquals(12, field.state);
        Emulator.frames(25);
        Emulator.press(-5);
        assertEquals(11, field.state);
    }

    /**
     * A critical strike (hit chance 100) deals double damage while the number shows the attack, or in
     * critical mode 1 takes all the enemy's hp. A kill gives 2 exp, and counts for the accepted kill
     * quest only in the quest's zone.
     */
    @Test
    public void criticalStrikesAndWhatAKillCounts() throws Exception {
        Zone.newGame(0);
        GameData.questAccepted = true;
        GameData.questStatus = 1;
        GameData.questTarget = 3;
        GameCanvas field = Zone.enter();
        GameUtil.criticalChance = 100;
        GameUtil.baseDamage = 50;
        Zone.standAt(field, 200, 300, 352);
        Emulator.press(-5);
        Emulator.frames(5);
        assertTrue(field.critical);
        assertEquals(50, field.lastDamage);
        assertEquals(2, Player2.experience);
        assertEquals(0, field.questKillCount);
        GameData.questTarget = 1;
        GameUtil.critMode = 1;
        GameUtil.baseDamage = 1;
        Zone.standAt(field, 330, 430, 352);
        Emulator.press(-5);
        Emulator.frames(5);
        assertEquals(100, field.lastDamage);
        assertEquals(4, Player2.experience);
        assertEquals(1, field.questKillCount);
    }

    /** An enemy's strike misses a player whose dodge rate is 100: the dodge popup shows and no hp is lost. */
    @Test
    public void aDodgedStrikeTakesNoHp() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        GameUtil.dodgeRate = 100;
        Zone.standAt(field, 200, 300, 352);
        for (int i = 0; i < 75 && !field.dodgeShown; i++) {
            Emulator.frames(1);
        }
        assertTrue(field.dodgeShown);
        assertEquals(100, GameUtil.hp);
    }

    /**
     * J23: 0 and # cast the skills on their slots and take their mana, but only from a standstill:
     * while walking a skill key takes nothing; * with too little mana shows the message instead.
     */
    @Test
    public void skillKeysSpendManaOrShowTheShortage() throws Exception {
        Zone.newGame(0);
        GameData.skillUnlocked = new int[] { 1, 1, 1, 1, 1 };
        GameData.equippedSlots = new int[] { 0, 1, 2 };
        GameCanvas field = Zone.enter();
        Emulator.key(-4, true);
        Emulator.frames(3);
        Emulator.press(48);
        Emulator.key(-4, false);
        Emulator.frames(3);
        assertEquals(100, Player2.mana);
        Emulator.press(48);
        assertEquals(80, Player2.mana);
        assertEquals(13, field.state);
        for (int i = 0; i < 50 && field.attacking; i++) {
            Emulator.frames(1);
        }
        Emulator.press(35);
        assertEquals(50, Player2.mana);
        Player2.mana = 5;
        Emulator.press(42);
        assertEquals(5, Player2.mana);
        assertFalse(field.attacking);
        assertTrue(field.showMessage);
        assertEquals("技能值不足!", field.message);
    }

    /** J24: 1 and 3 use the potions on the quick slots; a slot empties with its last potion. */
    @Test
    public void quickSlotPotionsHealAndRunOut() throws Exception {
        Zone.newGame(0);
        GameData.inventory[0] = new int[] { 1, 2, 0 };
        GameData.inventory[1] = new int[] { 3, 1, 0 };
        GameData.quickItems = new int[] { 1, 3 };
        GameUtil.hp = 50;
        Player2.mana = 50;
        Zone.enter();
        Emulator.press(49);
        assertEquals(80, GameUtil.hp);
        assertEquals(1, GameData.quickItems[0]);
        Emulator.press(49);
        assertEquals(100, GameUtil.hp);
        assertEquals(0, GameData.quickItems[0]);
        Emulator.press(51);
        assertEquals(80, Player2.mana);
        assertEquals(0, GameData.quickItems[1]);
    }

    /** J24: the strength fruit (item 8, attack +5) makes the next strike 5 stronger. */
    @Test
    public void aStrengthFruitStrengthensTheNextStrike() throws Exception {
        Zone.newGame(0);
        GameData.inventory[0] = new int[] { 8, 1, 0 };
        GameData.quickItems[0] = 8;
        GameCanvas field = Zone.enter();
        GameUtil.criticalChance = 0;
        Emulator.press(49);
        Zone.standAt(field, 200, 300, 352);
        Emulator.press(-5);
        Emulator.frames(3);
        assertEquals(25, field.lastDamage);
    }

    /** J27: three strikes (10 each) open a chest of 30; it gives one potion, names it, and is then gone. */
    @Test
    public void aChestBrokenOpenGivesAPotion() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        // the chest of column 5 stands 26 px in front of the player
        Zone.standAt(field, 0, 150, 352);
        Zone.hold(-5, 30);
        int id = GameData.inventory[0][0];
        assertTrue(id >= 1 && id <= 4);
        assertEquals(1, GameData.inventory[0][1]);
        assertTrue(InventoryHud.messageVisible);
        assertEquals(37, InventoryHud.messageIndex);
        assertEquals("获得“" + GameData.itemNames[id - 1] + "”", GameData.hints[37]);
        Emulator.press(-5);
        assertFalse(InventoryHud.messageVisible);
        Zone.hold(-5, 30);
        assertEquals(1, GameData.inventory[0][1]);
        assertEquals(0, GameData.inventory[1][0]);
    }

    /**
     * J28: the tenth kill for the accepted quest finishes it (state 2) and starts the victory
     * banner, which ends after 100 frames; its 2 exp also complete level 1 (20 exp): level 2, full
     * hp. The next quest finished shows the banner as long.
     */
    @Test
    public void theTenthKillFinishesTheQuestAndLevelsUp() throws Exception {
        Zone.newGame(0);
        GameData.questAccepted = true;
        GameData.questTarget = 1;
        GameData.questStatus = 1;
        Player2.experience = 18;
        GameUtil.hp = 40;
        GameCanvas field = Zone.enter();
        field.questKillCount = 9;
        GameUtil.baseDamage = 100;
        Zone.standAt(field, 200, 300, 352);
        Emulator.press(-5);
        Emulator.frames(3);
        assertEquals(10, field.questKillCount);
        assertEquals(2, GameData.questStatus);
        assertTrue(GameCanvas.questCompleted);
        assertEquals(2, Player2.level);
        assertEquals(120, GameUtil.hp);
        for (int i = 0; i < 150 && GameCanvas.questCompleted; i++) {
            Emulator.frames(1);
        }
        assertFalse(GameCanvas.questCompleted);
        // a quest finished again in the same session shows its banner again
        GameData.questStatus = 1;
        field.questKillCount = 9;
        GameUtil.baseDamage = 100;
        int x = ((EnemyActor[]) Zone.member(field, "mushroomMonsters"))[1].x;
        Zone.standAt(field, x - 120, x - 20, 352);
        Emulator.press(-5);
        Emulator.frames(10);
        assertTrue(GameCanvas.questCompleted);
    }

    /**
     * J28 by play: zone 0 holds the monsters of the first tavern quest. Walking right, jumping the
     * wall of column 19 and striking, the player kills ten of them; the tenth ends the quest, and
     * the exit then leads to the map.
     */
    @Test
    public void tenKillsInZoneZeroEndTheFirstQuest() throws Exception {
        Zone.newGame(0);
        GameData.questAccepted = true;
        GameData.questTarget = 1;
        GameData.questStatus = 1;
        GameData.gateEnabled = true;
        GameCanvas field = Zone.enter();
        GameUtil.dodgeRate = 100;
        Object[] monsters = (Object[]) Zone.member(field, "mushroomMonsters");
        for (int i = 0; i < 300 && field.questKillCount < 10; i++) {
            int x = field.cameraX + field.playerX;
            boolean near = false;
            for (int k = 0; k < monsters.length; k++) {
                int d = monsters[k] == null ? 999 : ((Integer) Zone.member(monsters[k], "x")).intValue() - x;
                near |= d > -45 && d < 60 && ((Integer) Zone.member(monsters[k], "health")).intValue() > 0;
            }
            if (near) {
                Zone.hold(-5, 8);
            } else if (x > 560 && x < 620) {
                Emulator.key(-4, true);
                Zone.hold(-1, 10);
                Emulator.key(-4, false);
            } else {
                Zone.hold(-4, 2);
            }
        }
        assertEquals(10, field.questKillCount);
        assertEquals(2, GameData.questStatus);
        Zone.walkTo(field, -4, 1232);
        assertTrue(Emulator.reach(10));
    }

    /** The mushroom king, chasing from a standstill with the player beside it, slams and then rests. */
    @Test
    public void theMushroomKingSlamsWhenItStartsFromAStandstill() throws Exception {
        Zone.newGame(0);
        GameData.subMap = 1;
        GameCanvas field = Zone.enter();
        GameUtil.dodgeRate = 100;
        final Object king = Zone.member(field, "mushroomKing");
        // the king of column 26 stands 30 px to the player's right, stopped and now chasing
        Zone.standAt(field, 682, 802, 352);
        Display.getDisplay(Emulator.midlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    set(king, "facing", Integer.valueOf(0));
                    set(king, "chasingPlayer", Boolean.TRUE);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(Zone.member(king, "idle")); i++) {
            Emulator.frames(1);
        }
        assertEquals(Boolean.TRUE, Zone.member(king, "idle"));
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** A unicorn that the skill on * strikes down while it winds up its shot gives its experience once. */
    @Test
    public void aUnicornKilledInItsWindUpGivesItsExperienceOnce() throws Exception {
        Zone.newGame(3);
        GameData.skillUnlocked = new int[] { 1, 1, 1, 1, 1 };
        GameData.equippedSlots = new int[] { 0, 1, 2 };
        final GameCanvas field = Zone.enter();
        GameUtil.dodgeRate = 100;
        GameUtil.criticalChance = 0;
        GameUtil.baseDamage = 5000;
        final BossActor unicorn = ((BossActor[]) Zone.member(field, "dujiaoMonsters"))[0];
        // the player stands 26 px to the right of the unicorn, which starts to wind up its shot at him
        Display.getDisplay(Emulator.midlet()).callSerially(new Runnable() {
            public void run() {
                field.cameraX = unicorn.x - 100;
                field.playerX = 126;
                unicorn.moveDirection = 3;
                unicorn.shotX = unicorn.x;
                unicorn.shotY = unicorn.y;
                unicorn.sinkOffset = 2;
            }
        });
        Emulator.press(42);
        // the dash of the skill reaches the monsters further right only some frames later
        Emulator.frames(4);
        assertEquals(unicorn.expReward * GameUtil.expMultiplier, Player2.experience);
    }

    /** J31: an enemy's strike takes the last 10 hp; the player falls, and a revive stone in the bag brings full hp back. */
    @Test
    public void aReviveStoneRaisesTheFallenPlayer() throws Exception {
        Zone.newGame(0);
        GameData.inventory[0] = new int[] { 21, 1, 0 };
        GameUtil.hp = 10;
        GameCanvas field = Zone.enter();
        GameUtil.dodgeRate = 0;
        Zone.standAt(field, 200, 300, 352);
        for (int i = 0; i < 100 && GameData.inventory[0][0] == 21; i++) {
            Emulator.frames(1);
        }
        assertEquals(100, GameUtil.hp);
        assertEquals(0, GameData.inventory[0][0]);
        Emulator.frames(10);
        assertEquals(0, field.state);
        assertEquals(9, GameState2.stateActive);
    }

    /**
     * J31: without a revive stone the enemy takes the worn sword, with its attack, and the exp of
     * the level, as the message says; 5 goes on to the town.
     */
    @Test
    public void aFallWithoutAStoneLosesTheSwordAndGoesToTheTown() throws Exception {
        Zone.newGame(0);
        GameData.equippedItems[0][0] = 25;
        Player2.recalcStats();
        Player2.experience = 15;
        Zone.enter();
        GameUtil.hp = 0;
        for (int i = 0; i < 50 && !InventoryHud.messageVisible; i++) {
            Emulator.frames(1);
        }
        assertEquals(43, InventoryHud.messageIndex);
        assertEquals("您的本级经验清空,您的装备“铁剑”被敌人抢走!", GameData.hints[43]);
        assertEquals(0, GameData.equippedItems[0][0]);
        assertEquals(20, GameUtil.baseDamage);
        assertEquals(0, Player2.experience);
        Emulator.press(53);
        assertTrue(Emulator.reach(8));
    }

    /** calcExp levels up at level * 20 exp, keeps what is left over, and fills hp and mana at the new maximums. */
    @Test
    public void expLevelsUpAtLevelTimesTwenty() throws Exception {
        Zone.newGame(0);
        GameUtil.hp = 30;
        assertFalse(GameUtil.calcExp(19));
        assertEquals(30, GameUtil.hp);
        assertTrue(GameUtil.calcExp(46));
        assertEquals(3, Player2.level);
        assertEquals(5, Player2.experience);
        assertEquals(140, Player2.maxHealth);
        assertEquals(140, GameUtil.hp);
        assertEquals(120, Player2.mana);
        assertEquals(24, Player2.baseAttack);
        assertEquals(7, Player2.baseDefense);
        assertEquals(24, GameUtil.baseDamage);
        assertEquals(3, GameUtil.criticalChance);
        assertEquals(3, GameUtil.dodgeRate);
    }

    /**
     * J31: a fall with no revive stone and nothing worn goes to the town at once, with hp and mana
     * filled again; the map's node 1 then loads zone 0, and its first key starts play.
     */
    @Test
    public void aFallWithNothingToLoseGoesToTheTownAndTheNextZoneStarts() throws Exception {
        Zone.newGame(0);
        Zone.enter();
        Player2.mana = 10;
        GameUtil.hp = 0;
        assertTrue(Emulator.reach(8));
        assertFalse(InventoryHud.messageVisible);
        assertEquals(100, GameUtil.hp);
        assertEquals(100, Player2.mana);
        assertTrue(MapTest.enterNodeOne());
        GameCanvas field = Zone.start();
        Zone.hold(-4, 5);
        assertTrue(field.playerX > 64);
    }

    /**
     * Spawn codes 45 and 47 to 55, each in a zone that places it: struck from beside it (the flier
     * of code 48 first comes down to the player), every kind of enemy dies and gives experience.
     */
    @Test
    public void everyKindOfEnemyDiesToStrikesAndGivesExperience() throws Exception {
        String[] kinds = { "3 dujiaoMonsters", "5 demons", "2 imps", "6 ghosts", "0 mushroomKing",
            "5 twoHeadedDog", "3 boss52", "6 boss53", "8 boss54", "9 boss55" };
        for (int k = 0; k < kinds.length; k++) {
            Zone.newGame(kinds[k].charAt(0) - '0');
            // the mushroom king stands in zone 0's second sub-map
            GameData.subMap = kinds[k].endsWith("mushroomKing") ? 1 : 0;
            GameCanvas field = Zone.enter();
            GameUtil.dodgeRate = 100;
            GameUtil.criticalChance = 0;
            GameUtil.baseDamage = 5000;
            Object enemy = Zone.member(field, kinds[k].substring(2));
            if (enemy instanceof Object[]) {
                enemy = ((Object[]) enemy)[0];
            }
            Integer x = (Integer) Zone.member(enemy, "x");
            int worldX = x != null ? x.intValue() : ((Integer) Zone.member(enemy, "posX")).intValue();
            Zone.standAt(field, worldX - 120, worldX - 20, 352);
            for (int i = 0; i < 6 && Player2.level == 1 && Player2.experience == 0; i++) {
                Zone.hold(-5, 25);
            }
            assertTrue(kinds[k], Player2.level > 1 || Player2.experience > 0);
        }
    }
}
