package EvtaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.InventoryHud;

/** The world map (scene 10): node 0 the town, nodes 1..10 the zones 0..9, left/right wrap. */
public class MapTest {

    @Before
    public void newGame() throws Exception {
        Emulator.midlet();
        GameData.firstPlay = true;
        GameData.init();
    }

    /** Shows a new map, and once its loading screen is full presses a key to reach the map itself. */
    static void openMap() throws InterruptedException {
        Emulator.show(10);
        for (int i = 0; i < 100 && !InventoryHud.effectActive; i++) {
            Emulator.press(-5);
        }
    }

    /** Opens a new map, chooses node 1 and confirms it, and tells whether the field (scene 9) came up. */
    static boolean enterNodeOne() throws InterruptedException {
        openMap();
        Emulator.press(-4);
        Emulator.press(-5);
        Emulator.press(-5);
        return Emulator.reach(9);
    }

    /** With a tavern quest under way, so its target is marked on the way. */
    @Test
    public void confirmingANodeEntersItsZoneOrTheTown() throws Exception {
        GameData.questAccepted = true;
        GameData.questStatus = 1;
        GameData.showTarget1 = true;
        GameData.targetIds = new int[] { 1 };
        openMap();
        Emulator.press(-3);
        Emulator.press(-3);
        Emulator.press(-5);
        Emulator.press(-5);
        assertTrue(Emulator.reach(9));
        assertEquals(8, GameData.stage);

        openMap();
        Emulator.press(-5);
        Emulator.press(-5);
        assertTrue(Emulator.reach(8));
    }

    @Test
    public void gateLetsOnlyTheQuestNodeThroughAndCancelCloses() throws Exception {
        GameData.gateEnabled = true;
        GameData.questStatus = 1;
        openMap();
        Emulator.press(-5);
        assertTrue(InventoryHud.messageVisible);
        assertEquals(19, InventoryHud.messageIndex);
        Emulator.press(-5);
        Emulator.press(-4);
        Emulator.press(-5);
        Emulator.press(-7);
        Emulator.press(-3);
        Emulator.press(-5);
        assertEquals(19, InventoryHud.messageIndex);
        assertEquals(10, GameState2.stateActive);
        Emulator.press(-5);
        Emulator.press(-4);
        Emulator.press(-5);
        Emulator.press(-5);
        assertTrue(Emulator.reach(9));
        assertEquals(0, GameData.stage);
    }
}
