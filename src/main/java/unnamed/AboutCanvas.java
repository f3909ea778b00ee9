/*
 * Shows the about screen: a border frame slides in, a logo drops from above, and a wrapped text
 * block scrolls upward inside a clipped window. GameCanvas builds it when the scene is 5 and calls
 * paint every frame, so each paint both draws and advances the animation. Key code -7 starts the
 * reverse slide, and once the frame is fully out, paint switches GameState2.stateActive to 3 so
 * GameCanvas shows the main menu.
 */
package unnamed;

import EvtaVex.GameData;
import EvtaVex.MyMIDlet;
import EvtaVex.GameState2;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutCanvas extends Canvas {

    private Graphics graphics; 

    /**
     * Slide offset of the frame pieces. It runs from -80 (hidden) to 0 (in place) in steps of 10,
     * which is 8 frames each way.
     */
    private int slideX = -80; 
    /**
     * Set by key -7; paint then slides the frame back out before leaving the scene.
     */
    private boolean closing; 

    private Vector lines; 
    private String aboutText = "示例工作室是一家专业服务中国手机用户的增值服务商，以提供手机游戏业务为主。~24小时服务热线：(000)12345678~客服邮箱：support@mail.example"; 
    /**
     * Vertical scroll offset of the text block in pixels. It is added to every line's y and drops
     * by 2 each frame.
     */
    private int lineOffset = 120; 
    private Image logoImage; 

    public AboutCanvas(MyMIDlet midlet) {
        try {
            logoImage = Image.createImage("/app/gyk.png");
        } catch (IOException e) {
            System.out.println("about read Image Err!");
        }
        // Wraps to 114 pixels, and "~" forces a line break.
        lines = TextWrapper.wrapText(aboutText, GameData.font, 114, "~");
    }

    public final void pointerPressed(int x, int y) { }

    public final void pointerReleased(int x, int y) { }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Only this key has an effect, and it starts the exit slide rather than leaving at
            // once.
            case -7: 
                closing = true;
                break;
        }
    }

    public final void keyReleased(int keyCode) { }

    public final void paint(Graphics g) {
        graphics = g;
        InventoryHud.drawScrollingBackground(graphics);

        if (!closing) {
            
            if (slideX < 0) {
                slideX += 10;
            }
        } else if (slideX > -80) {
            slideX -= 10;
            
        } else {
            // Switching scene only after slideX is back at -80 lets the exit animation finish
            // first.
            GameState2.stateActive = 3;
        }

        // The logo moves four times as fast as the frame. At slideX -80 its y is 18 - 320 = -302,
        // off screen, and at 0 it rests at y 18.
        graphics.drawImage(logoImage, 29, 18 + (slideX << 2), 20);

        graphics.setColor(0xa08840);
        // Clipping limits the scrolling text to the band from y 65 to 185.
        graphics.setClip(0, 65, 240, 120);

        for (int i = 0; i < lines.size(); i++) {
            graphics.drawString((String) lines.elementAt(i), 53, (75 + (GameData.lineHeight * i)) + lineOffset, Graphics.TOP|Graphics.LEFT);
        }

        // Scrolls until the whole block has passed above its start. For example, with 5 lines of
        // height 20, lineOffset goes from 120 down to -100 over 110 frames and then jumps back to
        // 120.
        if (GameData.lineHeight * lines.size() + lineOffset > 0) {
            lineOffset -= 2;
        } else {
            lineOffset = 120;
        }

        // The clip must be reset to the full 240x320 screen, or the frame pieces drawn next would
        // be cut to the text band.
        g.setClip(0, 0, 240, 320);

        graphics.drawImage(GameCanvas.uiImages[0], slideX, 0, Graphics.TOP|Graphics.LEFT);
        graphics.drawImage(GameCanvas.uiImages[1], 19, slideX, Graphics.TOP|Graphics.LEFT);
        // Right-side pieces move by 240 - slideX, so they enter from the right while the left ones
        // enter from the left.
        graphics.drawImage(GameCanvas.uiImages[2], 240 - slideX, 0, Graphics.TOP|Graphics.RIGHT);
        graphics.drawImage(GameCanvas.uiImages[3], 19, 320 - slideX, Graphics.BOTTOM|Graphics.LEFT);
        graphics.drawImage(GameCanvas.uiImages[5], slideX, 320, Graphics.BOTTOM|Graphics.LEFT);
        graphics.drawImage(GameCanvas.uiImages[6], 240 - slideX, 320, Graphics.BOTTOM|Graphics.RIGHT);

        InventoryHud.drawCommandIcon(graphics, 2, 2, -11 - slideX, -11);
        InventoryHud.drawTransition(graphics);
        graphics = null;
    }
}
