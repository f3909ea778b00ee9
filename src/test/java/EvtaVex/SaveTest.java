/*
 * Tests saving and loading end to end: a save made at home in the town writes record 1, and
 * Continue on the main menu restores it. With no record, the menu drops Continue. Each test first
 * points the MIDlet at the "buluo" store and resets game data. The last test checks RmsStore's
 * read and write rules on their own.
 */
package EvtaVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.InventoryHud;

/** Saving at home in the town, the record store "buluo", and Continue on the main menu. */
public class SaveTest {

    @Before
    public void newGame() throws Exception {
        Emulator.midlet().rms = new RmsStore("buluo");
        GameData.firstPlay = true;
        GameData.init();
    }

    @Test
    public void homeSaveIsWhatContinueRestores() throws Exception {
        Emulator.show(8);
        Player2.level = 7;
        GameData.money = 1234;
        GameData.inventory[0] = new int[] { 25, 1, 3 };
        GameData.questId = 3;
        GameData.stage = 4;
        // Select at home in the town saves and shows message 11; the record begins with an int 1
        // and then the level.
        Emulator.press(-5);
        assertTrue(InventoryHud.messageVisible);
        assertEquals(11, InventoryHud.messageIndex);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("buluo", false).getRecord(1)));
        assertEquals(1, record.readInt());
        assertEquals(7, record.readInt());

        GameData.firstPlay = true;
        GameData.init();
        Emulator.show(3);
        // With record 1 present, the first menu entry is Continue, which restores every value set
        // above and enters the town.
        Emulator.press(-5);
        assertTrue(Emulator.reach(8));
        assertEquals(7, Player2.level);
        assertEquals(1234, GameData.money);
        assertArrayEquals(new int[] { 25, 1, 3 }, GameData.inventory[0]);
        assertEquals(3, GameData.questId);
        assertEquals(4, GameData.stage);
    }

    /** With no record 1 the menu has six entries: up from new game wraps to exit, not to Continue. */
    @Test
    public void withoutASaveTheMenuOffersNoContinue() throws Exception {
        // This store has no record 1, so up from the first entry wraps to exit, scene 12.
        Emulator.midlet().rms = new RmsStore("no-save-yet");
        Emulator.show(3);
        Emulator.press(-1);
        Emulator.press(-5);
        assertTrue(Emulator.reach(12));
    }

    @Test
    public void recordStoreReadsNothingFromAMissingRecordThenKeepsTheLastWrite() throws Exception {
        RmsStore store = new RmsStore("rms-rules");
        // A missing record reads as an empty array, and a second write to record 1 replaces the
        // first.
        assertEquals(0, store.readRecord(1).length);
        store.writeRecord(1, new byte[] { 1, 2 });
        store.writeRecord(1, new byte[] { 3 });
        assertArrayEquals(new byte[] { 3 }, store.readRecord(1));
        assertEquals(0, store.readRecord(2).length);
    }
}
