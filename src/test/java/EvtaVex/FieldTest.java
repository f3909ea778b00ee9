package EvtaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.InventoryHud;

/** The field (scene 9): entering a zone, moving, the pause menu and leaving. */
public class FieldTest {

    /** J20: the map's node 1 loads zone 0 behind a loading screen; play starts with the first key after it. */
    @Test
    public void aZoneChosenOnTheMapLoadsThenStartsOnAKey() throws Exception {
        Zone.newGame(5);
        assertTrue(MapTest.enterNodeOne());
        assertEquals(0, GameData.stage);
        Emulator.press(-5);
        assertFalse(InventoryHud.effectActive);
        GameCanvas field = Zone.start();
        assertEquals(12, field.mapData.length);
        assertEquals(40, field.mapData[0].length);
        assertEquals(64, field.playerX);
        assertEquals(288, field.playerY);
        Zone.hold(-4, 5);
        assertTrue(field.playerX + field.cameraX > 64);
    }

    /** J21: walking goes 8 px a tick, a jump rises 80 px and lands again, and a code-1 cell stops the walk. */
    @Test
    public void walkJumpAndAWall() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        Zone.hold(-4, 4);
        int x = field.cameraX + field.playerX;
        assertEquals(0, (x - 64) % 8);
        Emulator.key(-1, true);
        int top = field.playerY;
        for (int i = 0; i < 30; i++) {
            Emulator.frames(1);
            top = Math.min(top, field.playerY);
        }
        Emulator.key(-1, false);
        assertEquals(208, top);
        assertEquals(288, field.playerY);
        // the wall at column 19 of row 10: the player's right edge (x + 8) stops short of it
        Zone.standAt(field, 400, 550, 352);
        Zone.hold(-4, 15);
        assertEquals(600, field.cameraX + field.playerX);
    }

    /** J21: up at the foot of a ladder climbs it to the platform; down on the platform drops through it. */
    @Test
    public void climbALadderAndDropThroughAPlatform() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        Zone.standAt(field, 800, 912, 352);
        Zone.hold(-2, 4);
        Zone.hold(-1, 50);
        assertEquals(224, field.cameraY + field.playerY);
        assertEquals(28 * 32 + 18, field.cameraX + field.playerX);
        Zone.hold(-4, 3);
        Zone.hold(-2, 30);
        assertEquals(352, field.cameraY + field.playerY);
    }

    /**
     * J25: the right soft key pauses play; in the menu, entry 3 puts the sword from the bag on the
     * weapon slot and the attack rises by its 18; backing out twice closes the menu and play goes on.
     */
    @Test
    public void pauseMenuEquipsASwordAndClosesAgain() throws Exception {
        Zone.newGame(0);
        GameData.inventory[0] = new int[] { 25, 1, 0 };
        GameCanvas field = Zone.enter();
        Emulator.press(-7);
        Zone.hold(-4, 5);
        assertEquals(64, field.playerX);
        for (int i = 0; i < 3; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        assertEquals(25, GameData.equippedItems[0][0]);
        assertEquals(0, GameData.inventory[0][0]);
        assertEquals(38, GameUtil.baseDamage);
        Emulator.press(-7);
        Emulator.press(-7);
        Emulator.frames(5);
        Zone.hold(-4, 5);
        assertTrue(field.playerX > 64);
    }

    /**
     * J25: on the skills page, row 1 chooses the unlocked skill 1 and puts it on the second key (0);
     * on the items page the potion in the bag goes on quick slot 1. Back in play, 0 casts it.
     */
    @Test
    public void pauseMenuPutsASkillOnZeroAndAPotionOnOne() throws Exception {
        Zone.newGame(0);
        GameData.skillUnlocked[1] = 1;
        GameData.inventory[0] = new int[] { 1, 3, 0 };
        GameCanvas field = Zone.enter();
        int[] keys = { -7, -2, -5, -4, -2, -5, -4, -5, -5, -7, -2, -5, -5, -5, -5, -7, -7 };
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
        }
        assertEquals(1, GameData.equippedSlots[1]);
        assertEquals(1, GameData.quickItems[0]);
        Emulator.frames(10);
        Emulator.press(48);
        assertEquals(13, field.state);
        assertEquals(80, Player2.mana);
    }

    /** J25: entries 4 (help) and 5 (sound) leave the paused field, and the right soft key brings play back. */
    @Test
    public void pauseMenuHelpAndSoundComeBackToPlay() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        Emulator.press(-7);
        for (int i = 0; i < 4; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertTrue(Emulator.reach(4));
        Emulator.press(-7);
        assertTrue(Emulator.reach(9));
        Emulator.press(-2);
        Emulator.press(-5);
        assertTrue(Emulator.reach(6));
        Emulator.press(-7);
        assertTrue(Emulator.reach(9));
        Emulator.press(-7);
        Emulator.frames(5);
        Zone.hold(-4, 5);
        assertTrue(field.playerX > 64);
    }

    /** J26: entry 6 asks first; other keys are swallowed, the right soft key cancels, the left one ends the game. */
    @Test
    public void returnToTheMainMenuDropsTheGameInProgress() throws Exception {
        Zone.newGame(0);
        Zone.enter();
        GameData.money = 900;
        GameData.equippedItems[0][0] = 25;
        Player2.level = 4;
        Emulator.press(-7);
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.press(-5);
        Emulator.press(-7);
        Emulator.press(-6);
        assertEquals(9, GameState2.stateActive);
        Emulator.press(-6);
        assertTrue(Emulator.reach(3));
        assertEquals(50, GameData.money);
        assertEquals(0, GameData.equippedItems[0][0]);
        assertEquals(1, Player2.level);
        assertTrue(GameData.firstPlay);
    }

    /**
     * J29: the door (code 20) on zone 0's platform opens only once the zone's quest was handed in
     * (questHandedIn, questTarget 1) and the boss quest taken (bossQuestStatus 1): then it leads to sub-map 2. Its way back
     * (code 21) opens once the boss quest is done and comes out beside the door.
     */
    @Test
    public void theDoorToTheNextSubMapOpensWithTheQuest() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        Zone.standAt(field, 828, 940, 224);
        Zone.walkTo(field, -4, 960);
        Emulator.frames(2);
        assertEquals(0, GameData.subMap);
        GameData.questHandedIn = true;
        GameData.questTarget = 1;
        GameData.questId = 2;
        GameData.bossQuestAccepted = true;
        GameData.bossQuestStatus = 1;
        Zone.arrive(field, 32);
        assertEquals(1, GameData.subMap);
        assertEquals(112, field.playerX);
        GameData.bossQuestStatus = 2;
        Zone.walkTo(field, -3, 63);
        Zone.arrive(field, 40);
        assertEquals(0, GameData.subMap);
        assertEquals(736 + 112, field.cameraX + field.playerX);
        assertEquals(224, field.cameraY + field.playerY);
    }

    /** J30: the exit (code 22) at the end of zone 0 leads back to the map and saves the game. */
    @Test
    public void theExitLeadsToTheMapAndSaves() throws Exception {
        Zone.newGame(0);
        GameCanvas field = Zone.enter();
        Player2.level = 7;
        Zone.standAt(field, 1040, 1190, 352);
        Zone.walkTo(field, -4, 1216);
        assertTrue(Emulator.reach(10));
        java.io.DataInputStream save = new java.io.DataInputStream(new java.io.ByteArrayInputStream(Emulator.midlet().rms.readRecord(1)));
        assertEquals(1, save.readInt());
        assertEquals(7, save.readInt());
    }

    /** The last zone's exit (zone 9) also needs the player's world x past 321, which the walk there gives. */
    @Test
    public void theLastZonesExitLeadsToTheMapToo() throws Exception {
        Zone.newGame(9);
        GameCanvas field = Zone.enter();
        Zone.standAt(field, 1040, 1190, 352);
        Zone.walkTo(field, -4, 1216);
        assertTrue(Emulator.reach(10));
    }

    /**
     * J32: a new game's first subtitle starts as play begins in zone 0. While it shows, the right
     * soft key opens no menu and arrows do not walk; 5 steps through its three lines, then the
     * story waits for its next trigger.
     */
    @Test
    public void theFirstSubtitleShowsAndFiveStepsThroughIt() throws Exception {
        Zone.newGame(0);
        GameData.subtitleIndex = 0;
        GameData.subtitleTrigger = 55;
        GameCanvas field = Zone.enter();
        assertTrue(GameData.tutorialActive);
        Emulator.press(-7);
        Zone.hold(-4, 5);
        assertEquals(64, field.playerX);
        Emulator.press(53);
        assertEquals(1, GameData.tutorialStep);
        Emulator.press(53);
        Emulator.press(53);
        assertFalse(GameData.tutorialActive);
        assertEquals(62, GameData.subtitleTrigger);
        Zone.hold(-4, 5);
        assertTrue(field.playerX > 64);
    }

    /** J32: zone 2's subtitle holds play, and every monster in view is still drawn where it stands. */
    @Test
    public void aSubtitleStillDrawsEveryMonsterInView() throws Exception {
        Zone.newGame(2);
        GameData.subtitleIndex = 7;
        GameData.subtitleTrigger = 242;
        GameCanvas field = Zone.enter();
        assertTrue(GameData.tutorialActive);
        // the monsters of columns 10 and 14 both stand in view
        Zone.standAt(field, 200, 300, 352);
        Emulator.frames(2);
        int[][] at = (int[][]) Zone.member(field, "monsterPos");
        Object[] sprites = (Object[]) Zone.member(field, "werewolfSprites");
        assertEquals(at[1][0] - 200, Zone.member(sprites[1], "x"));
    }
}
