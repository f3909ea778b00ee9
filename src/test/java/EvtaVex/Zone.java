package EvtaVex;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import unnamed.InventoryHud;

/** Puts a new game into a zone of the field (scene 9) and hands back the field's screen. */
final class Zone {

    private Zone() {
    }

    /** A new game whose story has passed the subtitles of the first zones (none shows in zones 0 and 1). */
    static void newGame(int stage) throws InterruptedException {
        Emulator.midlet();
        GameData.firstPlay = true;
        GameData.init();
        GameData.stage = stage;
        GameData.subtitleIndex = 6;
        GameData.subtitleTrigger = GameData.subtitleIds[6];
        GameCanvas.defeated = false;
        GameCanvas.exitRequested = false;
        GameCanvas.questCompleted = false;
    }

    /** Enters the zone with a newly built field and starts play with the first key after loading. */
    static GameCanvas enter() throws Exception {
        Emulator.show(9);
        return start();
    }

    /** Presses a key until the loading screen hands over to play (the start runs a screen transition). */
    static GameCanvas start() throws Exception {
        for (int i = 0; i < 40 && !InventoryHud.effectActive; i++) {
            Emulator.press(-5);
        }
        while (InventoryHud.effectActive) {
            Emulator.frames(1);
        }
        Emulator.frames(2);
        return field();
    }

    /** The field screen that unnamed.GameCanvas paints in scene 9. */
    static GameCanvas field() throws Exception {
        return (GameCanvas) member(Emulator.midlet().m_canvas, "fieldScreen");
    }

    /** A field of the object or of a class above it, by name, or null where it has none. */
    static Object member(Object o, String name) throws IllegalAccessException {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the class above
            }
        }
        return null;
    }

    /** Holds a key down for n frames, then lets it go. */
    static void hold(int key, int n) throws InterruptedException {
        Emulator.key(key, true);
        Emulator.frames(n);
        Emulator.key(key, false);
        Emulator.frames(2);
    }

    /**
     * Walks right (-4) or left (-3) with the key held until the player reaches world x, or a door
     * or exit starts its wipe (at most about four seconds).
     */
    static void walkTo(GameCanvas field, int key, int worldX) throws InterruptedException {
        Emulator.key(key, true);
        for (int i = 0; i < 400 && (field.cameraX + field.playerX - worldX) * (key == -4 ? 1 : -1) < 0 && !InventoryHud.effectActive; i++) {
            Thread.sleep(10);
        }
        Emulator.key(key, false);
        Emulator.frames(2);
    }

    /** Moves the view and the player so that the player's feet stand at world (x, y), as after walking there. */
    static void standAt(final GameCanvas field, final int cameraX, final int x, final int y) throws InterruptedException {
        Display.getDisplay(Emulator.midlet()).callSerially(new Runnable() {
            public void run() {
                field.cameraX = cameraX;
                field.playerX = x - cameraX;
                field.cameraY = 64;
                field.playerY = y - 64;
            }
        });
        Emulator.frames(1);
    }

    /** Waits for a door's wipe and the load of the sub-map whose rows are this wide. */
    static void arrive(GameCanvas field, int columns) throws InterruptedException {
        for (int i = 0; i < 100 && field.mapData[0].length != columns; i++) {
            Emulator.frames(1);
        }
        // the frame that loads the sub-map ends by starting the wipe that shows it
        for (int i = 0; i < 100 && !InventoryHud.effectActive; i++) {
            Emulator.frames(1);
        }
        for (int i = 0; i < 100 && InventoryHud.effectActive; i++) {
            Emulator.frames(1);
        }
    }
}
