/*
 * Tests InventoryHud's item rules directly against GameData's bag and storage arrays: stacking,
 * overflow into storage, bag growth and a take the bag cannot hold. Each test starts on the main
 * menu with reset data and fills rows by hand.
 */
package EvtaVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.InventoryHud;

/** The bag and storage rules that the shop, storage, forge and quest rewards rest on. */
public class InventoryTest {

    /** On the main menu, where nothing else moves items while the rules run. */
    @Before
    public void newGame() throws Exception {
        Emulator.show(3);
        GameData.firstPlay = true;
        GameData.init();
    }

    /** A bag of six rows: a stack of 8 potions and five pieces of equipment. */
    private static void fullBag() {
        // Eight potions leave room for one more in the stack, and rows 1..5 hold single pieces of
        // equipment, so the bag has no free row.
        GameData.inventory[0] = new int[] { 1, 8, 0 };
        for (int i = 1; i < 6; i++) {
            GameData.inventory[i] = new int[] { 23, 1, 0 };
        }
    }

    @Test
    public void itemsStackToNineAndWhatDoesNotFitGoesToStorage() {
        fullBag();
        GameData.storage[0] = new int[] { 24, 1, 0 };
        GameData.storage[1] = new int[] { 24, 1, 0 };
        GameData.storage[2] = new int[] { 24, 1, 0 };
        InventoryHud.addItem(1, 3, 0);
        assertEquals(9, GameData.inventory[0][1]);
        // Of the 3 potions, 1 tops the stack up to 9 and the other 2 go to storage row 3, the
        // first empty row after the three filled ones.
        assertArrayEquals(new int[] { 1, 2, 0 }, GameData.storage[3]);
        InventoryHud.addItem(25, 1, 2);
        assertEquals(5, GameData.storage.length);
        assertArrayEquals(new int[] { 25, 1, 2 }, GameData.storage[4]);
    }

    @Test
    public void bagItemsGrowTheBagAndKeepItsRows() {
        int[] potions = GameData.inventory[0] = new int[] { 1, 5, 0 };
        // Items 45 and 46 raise the bag to 16 and then 25 rows, and the existing row arrays stay
        // the same objects.
        InventoryHud.addItem(45, 1, 0);
        assertEquals(16, GameData.bagCapacity);
        assertEquals(16, GameData.inventory.length);
        assertSame(potions, GameData.inventory[0]);
        InventoryHud.addItem(46, 1, 0);
        assertEquals(25, GameData.inventory.length);
        assertSame(potions, GameData.inventory[0]);
    }

    @Test
    public void takingIntoAFullBagLeavesTheItemInStorage() {
        fullBag();
        GameData.storage[0] = new int[] { 24, 1, 3 };
        InventoryHud.takeFromStorage(0, 1);
        // With no free bag row, storage row 0 keeps the item, row 1 stays empty and message 46 is
        // shown.
        assertArrayEquals(new int[] { 24, 1, 3 }, GameData.storage[0]);
        assertEquals(0, GameData.storage[1][0]);
        assertTrue(InventoryHud.messageVisible);
        assertEquals(46, InventoryHud.messageIndex);
    }
}
