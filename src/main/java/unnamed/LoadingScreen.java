/*
 * Draws a loading screen: a warning image drops in from the top, a randomly chosen photo slides in
 * from the right, and the frame pieces slide into place. Once the slide is done, one randomly
 * picked tip is shown with a dark outline, along with either the numeric progress or a blinking
 * image. The caller sets the public progress field and calls paint each frame, and paint advances
 * the animation itself.
 */
package unnamed;

import EvtaVex.GameData;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen {

    private Graphics graphics; 
    private Random random; 

    private Image warningImage; 
    private Image renyiImage; 
    private Image photoImage; 

    /**
     * Written by the caller. Values below 100 show the number, and 100 or more switches to the
     * blinking image.
     */
    public int progress; 
    private boolean blink; 
    private int blinkTick; 

    private String[] tips = {
        "适度的游戏可开发您的智力，请勿长时间游戏，请保护您的视力！",
        "游戏中有很多很有趣的东西，而这些东西是留给那些愿意探索的人。",
        "在制造稀有物品时，需要有制造物品的素材，这些素材可以通过道具制造手册查看到。",
        "在部落的酒馆中会有很多任务可以选择，做任务不仅能够提升角色等级，还可以获得很多好东西哦！",
        "锻造神圣武器时，需要指定的素材才可以。不过当您有了这些素材后，也要靠您的运气，很可能会锻造失败。神圣武器也不是天天能造出来哦！",
        "如果您想保存游戏，可在自宅中进行。退出游戏也可以自动保存游戏哦！",
        "在执行酒馆任务或是执行部落任务前，一定要确保身上有大量的药剂，如果在战场上不能保住性命，将会遗失很多东西，包括很难得到的神圣武器哦！",
        "在角色信息查看中选择技能查看一页时，可将技能同时装备在*，0，#，三个快捷栏中对应使用。",
        "在角色信息查看中选择背包查看一页时，可将部分道具装备在1，3，两个快捷栏中对应使用。",
        "每件装备最多可以升到10级，每次升级时需要在神秘屋中使用装备幸运药水才可以。"
    }; 

    /**
     * Slide offset that runs from -80 to 0 in steps of 20, so the entry takes 4 frames.
     */
    private int slideY = -80; 
    private int textX = 25; 
    private int textY = 67; 

    private Vector textLines; 

    public LoadingScreen() {
        try{
            warningImage = Image.createImage("/loading/xiaotishi.png");
            renyiImage = Image.createImage("/app/renyi.png");
            
            // The unsigned shift makes the value non-negative before the modulo, so i is always 0
            // to 5 and exactly one photo is chosen. This reads GameCanvas.random, which only a
            // constructed GameCanvas creates.
            int i = (GameCanvas.random.nextInt() >>> 1) % 6;
            switch (i) {
                case 0:
                    photoImage = Image.createImage("/photo/p0.png");
                    break;
                case 1:
                    photoImage = Image.createImage("/photo/p1.png");
                    break;
                case 2:
                    photoImage = Image.createImage("/photo/p2.png");
                    break;
                case 3:
                    photoImage = Image.createImage("/photo/p3.png");
                    break;
                case 4:
                    photoImage = Image.createImage("/photo/p4.png");
                    break;
                case 5:
                    photoImage = Image.createImage("/photo/p5.png");
                    break;
            }
        } catch (Exception e) {
            System.out.println("loading read Image Err!");
        }

        random = new Random();
        // The same unsigned-shift-and-modulo pattern picks any one of the ten tips.
        String str = tips[(random.nextInt() >>> 1) % tips.length];
        // Wraps to 200 pixels, the width of the text area that starts at x 25.
        textLines = TextWrapper.wrapText(str, GameData.font, 200, "~");
    }

    public final void paint(Graphics g) {
        graphics = g;

        InventoryHud.drawScrollingBackground(graphics);

        graphics.drawImage(warningImage, 120, 25 + slideY, 
            Graphics.TOP|Graphics.HCENTER);

        if (photoImage != null) {
        	// The photo moves four times as fast as slideY. At -80 its right edge is at 234 + 320
        	// = 554, off screen, and at 0 it rests at x 234.
        	graphics.drawImage(photoImage, 234 - (slideY << 2), 332, 
                Graphics.BOTTOM|Graphics.RIGHT);
        }

        // Text and progress appear only after the slide finishes, so they never move with the
        // frame.
        if (slideY < 0) {
            slideY += 20;
        } else {
            
            // dark outline around the tip text
            graphics.setColor(0x000000);
            // Drawing each line in black at the four diagonal offsets of one pixel, then in white
            // at the exact position, gives the tip a dark outline on any background.
            for (int i = 0; i < textLines.size(); i++) {
                graphics.drawString(textLines.elementAt(i) + "", textX - 1, 
                    (textY - 1) + (i * GameData.lineHeight), Graphics.TOP|Graphics.LEFT);
                graphics.drawString(textLines.elementAt(i) + "", textX + 1, 
                    (textY + 1) + (i * GameData.lineHeight), Graphics.TOP|Graphics.LEFT);
                graphics.drawString(textLines.elementAt(i) + "", textX - 1, 
                    (textY + 1) + (i * GameData.lineHeight), Graphics.TOP|Graphics.LEFT);
                graphics.drawString(textLines.elementAt(i) + "", textX + 1, 
                    (textY - 1) + (i * GameData.lineHeight), Graphics.TOP|Graphics.LEFT);
            }
            
            graphics.setColor(0xffffff);
            for (int i = 0; i < textLines.size(); i++) {
                graphics.drawString(textLines.elementAt(i) + "", textX, 
                    textY + (i * GameData.lineHeight), Graphics.TOP|Graphics.LEFT);
            }
            
            if (progress < 100) {
                // The number is right-aligned to end at x 38, just left of the image at x 40.
                graphics.drawImage(InventoryHud.smallDigits[10], 40, 287, 
                    Graphics.TOP|Graphics.LEFT);
                InventoryHud.drawSmallNumberRight(graphics, 38, 287, progress);
            } else {
                if (blink) {
                    graphics.drawImage(renyiImage, 24, 283, 
                        Graphics.TOP|Graphics.LEFT);
                }
            }

            // Counts only frames after the slide ends. The blink flips every 15 paints, which at
            // the 38 ms frame pace is about every 0.57 seconds.
            blinkTick++;
            if (blinkTick % 15 == 0) {
                blink = !blink;
            }
        }
        
        // Only the four top, left, right and bottom pieces are drawn here, and they move with
        // slideY.
        graphics.drawImage(GameCanvas.uiImages[0], slideY, 0, 
            Graphics.TOP|Graphics.LEFT);
        graphics.drawImage(GameCanvas.uiImages[1], 19, slideY, 
            Graphics.TOP|Graphics.LEFT);
        graphics.drawImage(GameCanvas.uiImages[2], 240 - slideY, 0, 
            Graphics.TOP|Graphics.RIGHT);
        graphics.drawImage(GameCanvas.uiImages[3], 19, 320 - slideY, 
            Graphics.BOTTOM|Graphics.LEFT);

        graphics = null;
    }
}
