package EvtaVex;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.Sprite;

/** unnamed.Sprite, on the player's sprite: sequence 2 has 2 frames, 11 has 6 and 15 has 8. */
public class SpriteTest {

    private Sprite player;

    @Before
    public void loadThePlayer() throws Exception {
        Emulator.midlet();
        player = new Sprite("/game1/spx/zhujiao.sprite", "/game1/spx/zhujiao.png");
    }

    /** nextFrame wraps at the end of the current sequence, every speed calls; setSequence starts over at 0. */
    @Test
    public void framesWrapWithinTheSequenceAndASequenceStartsAtZero() {
        player.setSequence(2);
        player.nextFrame();
        assertEquals(1, player.getFrame());
        player.nextFrame();
        assertEquals(0, player.getFrame());
        player.setSequence(15);
        assertEquals(8, player.getFrameCount());
        player.setFrame(5);
        player.setSequence(15);
        assertEquals(0, player.getFrame());
        player.setSpeed(3);
        player.nextFrame();
        player.nextFrame();
        assertEquals(0, player.getFrame());
        player.nextFrame();
        assertEquals(1, player.getFrame());
    }

    /** A copy shares the frames but keeps its own sequence, frame and transform, starting from 0. */
    @Test
    public void aCopyKeepsItsOwnSequenceFrameAndTransform() {
        player.setSequence(11);
        player.setFrame(3);
        player.setTransform(2);
        Sprite copy = new Sprite(player);
        assertEquals(0, copy.getSequence());
        assertEquals(0, copy.getFrame());
        assertEquals(0, copy.getTransform());
        copy.setSequence(15);
        copy.nextFrame();
        assertEquals(8, copy.getFrameCount());
        assertEquals(11, player.getSequence());
        assertEquals(3, player.getFrame());
        assertEquals(6, player.getFrameCount());
        assertEquals(2, player.getTransform());
    }

    /** Transform 2 mirrors a frame around x, its offset included: the frame drawn at [x-16, x+8) comes out at [x-8, x+16). */
    @Test
    public void aMirroredFrameIsDrawnOnTheOtherSideOfX() {
        player.setSequence(1);
        player.setFrame(2);
        player.setX(50);
        player.setY(60);
        assertEquals(34, left(player));
        player.setTransform(2);
        assertEquals(42, left(player));
    }

    /** Paints the sprite on a white 100x100 image and returns the first column it coloured on row 30. */
    private static int left(Sprite sprite) {
        Image image = Image.createImage(100, 100);
        sprite.paint(image.getGraphics());
        int[] row = new int[100];
        image.getRGB(row, 0, 100, 0, 30, 100, 1);
        for (int x = 0; x < 100; x++) {
            if ((row[x] & 0xffffff) != 0xffffff) {
                return x;
            }
        }
        return -1;
    }
}
