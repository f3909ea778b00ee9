/*
 * Drives a new game through the tribe town by key presses and checks each facility by the GameData
 * fields and hint numbers it leaves behind. Each test shows scene 8 anew and re-initialises
 * GameData as a first play, so money starts at 50 and the bag is empty. Most tests chain open,
 * which steps right to a facility and confirms, with message, which checks and dismisses the hint
 * each action raises. Within a facility -4 switches to the next tab.
 */
package EvtaVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.InventoryHud;

/** The tribe town (scene 8): facilities 0 home .. 4 forge, 5 sound, 6 help, 7 way out, chosen with left/right. */
public class TownTest {

    @Before
    public void newGameInTheTown() throws Exception {
        Emulator.show(8);
        GameData.firstPlay = true;
        GameData.init();
    }

    /** Opens the town's facility list (1 tavern .. 4 forge) on its first tab. */
    private static void open(int place) throws InterruptedException {
        // Each -4 steps one facility right from home (0), so place presses land on facility place.
        for (int i = 0; i < place; i++) {
            Emulator.press(-4);
        }
        Emulator.press(-5);
    }

    /** Asserts the message box shows hint n, then closes it. */
    private static void message(int n) throws InterruptedException {
        assertTrue(InventoryHud.messageVisible);
        assertEquals(n, InventoryHud.messageIndex);
        Emulator.press(-5);
    }

    @Test
    public void theWayOutLeadsToTheWorldMap() throws Exception {
        // One press left from home (0) wraps round to 7, the way out.
        Emulator.press(-3);
        Emulator.press(-5);
        assertTrue(Emulator.reach(10));
    }

    @Test
    public void soundAndHelpReturnToTheTown() throws Exception {
        // Three presses left from 0 go 7, 6, then 5 sound, which opens scene 6.
        for (int i = 0; i < 3; i++) {
            Emulator.press(-3);
        }
        Emulator.press(-5);
        assertTrue(Emulator.reach(6));
        Emulator.press(-7);
        assertTrue(Emulator.reach(8));
        // The selection stays on 5 after the visit, so one press right reaches 6 help, scene 4.
        Emulator.press(-4);
        Emulator.press(-5);
        assertTrue(Emulator.reach(4));
        Emulator.press(-7);
        assertTrue(Emulator.reach(8));
    }

    @Test
    public void tavernQuestMarksTheMapTargetAndPaysOnceDone() throws Exception {
        open(1);
        Emulator.press(-5);
        message(12);
        assertTrue(GameData.questAccepted);
        assertEquals(1, GameData.questStatus);
        assertTrue(GameData.showTarget1);
        assertEquals(1, GameData.targetIds[GameData.targetCount - 1]);
        // While the quest status is still 1, confirming again gives hint 18 and pays nothing.
        Emulator.press(-5);
        message(18);
        assertEquals(50, GameData.money);
        GameData.questStatus = 2; // ten kills made at the target
        // With status 2 the same confirm pays 200 (50 to 250), moves on to quest 2 and clears the
        // accepted flag and the map target.
        Emulator.press(-5);
        message(13);
        assertEquals(250, GameData.money);
        assertEquals(2, GameData.questId);
        assertFalse(GameData.questAccepted);
        assertFalse(GameData.showTarget1);
    }

    @Test
    public void shopBuysWithGoldAndSellsBack() throws Exception {
        // The first row costs 40 of the 50 gold and fills bag slot 0 with item 1, count 1, level
        // 0.
        open(2);
        Emulator.press(-5);
        message(3);
        assertEquals(10, GameData.money);
        assertArrayEquals(new int[] { 1, 1, 0 }, GameData.inventory[0]);
        // With only 10 gold left the second buy fails with hint 1 and changes nothing.
        Emulator.press(-5);
        message(1);
        assertEquals(10, GameData.money);
        assertEquals(1, GameData.inventory[0][1]);
        // On the sell tab the item fetches 20 gold (10 to 30) and its slot empties.
        Emulator.press(-4);
        Emulator.press(-5);
        message(4);
        assertEquals(30, GameData.money);
        assertEquals(0, GameData.inventory[0][0]);
    }

    @Test
    public void storageTakesTheBagRowAndGivesItBack() throws Exception {
        GameData.inventory[0] = new int[] { 9, 3, 0 };
        open(3);
        Emulator.press(-5);
        message(5);
        assertEquals(0, GameData.inventory[0][0]);
        assertArrayEquals(new int[] { 9, 3, 0 }, GameData.storage[0]);
        // The withdraw tab moves the whole row back; a further confirm, with storage slot 0 empty,
        // gives hint 36.
        Emulator.press(-4);
        Emulator.press(-5);
        message(7);
        assertArrayEquals(new int[] { 9, 3, 0 }, GameData.inventory[0]);
        assertEquals(0, GameData.storage[0][0]);
        Emulator.press(-5);
        message(36);
    }

    /**
     * A gem shard bought in the shop (row 18) upgrades the club in the bag by a level; the first
     * recipe takes 2 wolf fangs and 2 iron ores, and uses them up whether or not the roll succeeds.
     */
    @Test
    public void forgeUpgradesWithABoughtShardAndUsesUpTheMaterialsForItsRoll() throws Exception {
        GameData.money = 200;
        GameData.inventory[0] = new int[] { 23, 1, 0 };
        open(2);
        // Eighteen presses of -2 step from row 0 down to row 18, the shard.
        for (int i = 0; i < 18; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        message(3);
        assertArrayEquals(new int[] { 22, 1, 0 }, GameData.inventory[1]);
        // Leaving the shop keeps the selection on 2, so two presses right reach 4, the forge.
        Emulator.press(-7);
        Emulator.press(-4);
        Emulator.press(-4);
        Emulator.press(-5);
        Emulator.press(-4);
        Emulator.press(-5);
        message(30);
        assertArrayEquals(new int[] { 23, 1, 1 }, GameData.inventory[0]);
        assertEquals(0, GameData.inventory[1][0]);
        // Seeds the bag with the first recipe's materials: 2 of item 9 and 2 of item 10.
        GameData.inventory[0] = new int[] { 9, 2, 0 };
        GameData.inventory[1] = new int[] { 10, 2, 0 };
        Emulator.press(-4);
        Emulator.press(-5);
        // The roll is random, so either hint 8 (made, item 24 in slot 0) or hint 9 is accepted;
        // both material rows are emptied either way.
        boolean made = InventoryHud.messageIndex == 8;
        assertTrue(made || InventoryHud.messageIndex == 9);
        message(InventoryHud.messageIndex);
        assertEquals(made ? 24 : 0, GameData.inventory[0][0]);
        assertEquals(0, GameData.inventory[1][0]);
        // With no materials left, another confirm gives hint 10.
        Emulator.press(-5);
        message(10);
    }
}
