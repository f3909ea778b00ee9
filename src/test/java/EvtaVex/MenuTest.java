package EvtaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.TextWrapper;

/** The main menu (scene 3) and the screens it opens; entries 0 new game .. 5 exit, no save here. */
public class MenuTest {

    @Before
    public void menuWithoutASave() throws Exception {
        Emulator.midlet().rms = new RmsStore("never-saved");
        GameData.firstPlay = true;
        GameData.init();
        Emulator.show(3);
    }

    @After
    public void savesGoToTheGamesStore() throws Exception {
        Emulator.midlet().rms = new RmsStore("buluo");
    }

    /** Selects an entry by going up from new game (the list wraps), then confirms it. */
    private static void choose(int entry) throws InterruptedException {
        for (int i = entry == 0 ? 6 : entry; i < 6; i++) {
            Emulator.press(-1);
        }
        Emulator.press(-5);
    }

    @Test
    public void newGameEntersTheTown() throws Exception {
        choose(0);
        assertTrue(Emulator.reach(8));
    }

    @Test
    public void soundStepsTheVolumeBetweenOffAndFullThenReturns() throws Exception {
        GameData.volume = 80;
        choose(2);
        assertTrue(Emulator.reach(6));
        Emulator.press(-4);
        Emulator.press(-4);
        assertEquals(100, GameData.volume);
        for (int i = 0; i < 6; i++) {
            Emulator.press(-3);
        }
        assertEquals(0, GameData.volume);
        Emulator.press(-4);
        assertEquals(20, GameData.volume);
        Emulator.press(-7);
        assertTrue(Emulator.reach(3));
    }

    @Test
    public void helpPagesWrapAndReturnToTheMenu() throws Exception {
        choose(3);
        assertTrue(Emulator.reach(4));
        Emulator.press(-3);
        Emulator.press(-4);
        Emulator.press(-4);
        Emulator.press(-7);
        assertTrue(Emulator.reach(3));
    }

    /** A line that fills the width just before a separator ends there, with no empty line after it. */
    @Test
    public void aLineThatFillsTheWidthEndsAtItsSeparator() {
        Vector lines = TextWrapper.wrapText("帮助~帮助", GameData.font, GameData.font.stringWidth("帮助"), "~");
        assertEquals(2, lines.size());
        assertEquals("帮助", lines.elementAt(0));
        assertEquals("帮助", lines.elementAt(1));
    }

    /** About (scene 5) while the phone pauses the game: only the right soft key resumes, and is used up doing so. */
    @Test
    public void pauseHoldsTheAboutPageUntilTheRightSoftKey() throws Exception {
        choose(4);
        assertTrue(Emulator.reach(5));
        MIDletBridge.getMIDletAccess(Emulator.midlet()).pauseApp();
        Emulator.press(-7);
        Emulator.frames(12);
        assertEquals(5, GameState2.stateActive);
        Emulator.press(-7);
        assertTrue(Emulator.reach(3));
    }

    @Test
    public void exitSlidesBackOrEndsTheMidlet() throws Exception {
        choose(5);
        assertTrue(Emulator.reach(12));
        Emulator.press(-7);
        assertTrue(Emulator.reach(3));
        Emulator.press(-5);
        assertTrue(Emulator.reach(12));
        MyMIDlet midlet = Emulator.midlet();
        Emulator.press(-5);
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(midlet) != null; i++) {
            Emulator.frames(1);
        }
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
