package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation cut from one PNG: frames are rectangles of the image, sequences are lists of frames.
 * <p>
 * The .sprite file is read with DataInputStream; every number is a signed big-endian short:
 * <pre>
 * frameCount
 * frameCount times:    x, y, w, h, dx, dy    rectangle in the PNG, and where its top-left corner
 *                                            is drawn relative to the sprite's x, y
 * sequenceCount
 * sequenceCount times: length, then length frame numbers
 * </pre>
 * A copy made with Sprite(Sprite) shares the image and both tables. Position, sequence, frame,
 * transform and speed are its own and start at 0 (speed 1).
 */
public final class Sprite {

    private Image image;
    private short[][] frames;
    private short[][] sequences;

    private int x;
    private int y;
    private int sequence;
    private int frame;
    private int transform;
    private int speed = 1;
    private int ticks;

    public Sprite(String spriteFile, String pngFile) {
        try {
            image = Image.createImage(pngFile);
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(spriteFile));
            frames = new short[in.readShort()][6];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 6; j++) {
                    frames[i][j] = in.readShort();
                }
            }
            sequences = new short[in.readShort()][];
            for (int i = 0; i < sequences.length; i++) {
                sequences[i] = new short[in.readShort()];
                for (int j = 0; j < sequences[i].length; j++) {
                    sequences[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(spriteFile);
        }
    }

    public Sprite(Sprite template) {
        image = template.image;
        frames = template.frames;
        sequences = template.sequences;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    // Selecting a sequence always starts it again at frame 0, even when it is already current.
    public void setSequence(int sequence) {
        this.sequence = sequence;
        frame = 0;
        ticks = 0;
    }

    public int getSequence() {
        return sequence;
    }

    public int getSequenceCount() {
        return sequences.length;
    }

    // Frame number within the current sequence.
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        return sequences[sequence].length;
    }

    // Steps one frame every speed calls, back to frame 0 after the last one.
    public void nextFrame() {
        if (++ticks >= speed) {
            ticks = 0;
            frame = (frame + 1) % sequences[sequence].length;
        }
    }

    // Transform 2 mirrors the frame left to right around x, offset included.
    public void paint(Graphics g) {
        short[] f = frames[sequences[sequence][frame]];
        int left = transform == 2 ? x - f[4] - f[2] : x + f[4];
        g.drawRegion(image, f[0], f[1], f[2], f[3], transform, left, y + f[5], Graphics.TOP | Graphics.LEFT);
    }

    // 0 draws as is, 2 mirrored (the TRANS_NONE and TRANS_MIRROR values of drawRegion).
    public void setTransform(int transform) {
        this.transform = transform;
    }

    public int getTransform() {
        return transform;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
