/*
 * Starts the MIDlet, waits for state 2, checks that key -6 at the sound prompt leaves volume 60,
 * then confirms with -5 through to state 3.
 */
package EvtaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashAndSoundPromptLeadToTheMainMenu() throws Exception {
        Emulator.midlet();
        GameState2.stateActive = 1; // other tests may have run first in this JVM
        assertTrue(Emulator.reach(2));
        Emulator.press(-6);
        assertEquals(60, GameData.volume);
        Emulator.press(-5);
        assertTrue(Emulator.reach(3));
    }
}
