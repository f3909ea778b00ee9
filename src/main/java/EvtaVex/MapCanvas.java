/*
 * Shows a scrolling world map on which the player picks one of 11 places and confirms entering it.
 * The class runs in two phases. In phase 0 each paint drives a LoadingScreen whose progress climbs
 * by 5, and every image loads when progress is 60; keyPressed leaves the phase only once progress
 * reaches 100. In phase 1 keyPressed moves selectedIndex or opens and closes a confirmation,
 * animate eases the camera toward cameraTargets[selectedIndex] and moves the clouds, the bobbing
 * and the photo, and paint draws the map relative to the camera. Confirming stops the music and
 * writes GameData and GameState2.stateActive.
 */
package EvtaVex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.InventoryHud;
import unnamed.LoadingScreen;
import unnamed.Sprite;

public final class MapCanvas extends Canvas {

    /**
     * Holds the Graphics passed to paint only while paint runs; it is set back to null at the end
     * of each call.
     */
    private Graphics graphics;
    private MyMIDlet midlet;
    private LoadingScreen loadingScreen;
    /**
     * One sprite serves every destination marker and paint moves it before each draw, so two
     * markers in one frame are this same sprite drawn twice.
     */
    private Sprite targetMarker;

    /**
     * 0 while assets load behind the loading screen, 1 once the map is interactive; the code only
     * ever moves it from 0 to 1.
     */
    private int phase = 0;

    /**
     * Both tables have 11 entries indexed by selectedIndex, matching nodeIcons and zoneIcons.
     * cameraTargets are camera targets; iconPositions are icon centers on the minimap.
     */
    private final int[][] cameraTargets = {{155, 75}, {195, -45}, {130, -45}, {35, -90}, {-15, 30}, {270, 30}, {270, -90}, {50, -20}, {275, 75}, {30, 90}, {215, -90}};

    /**
     * Values are map coordinates and paint subtracts the camera from them. With the camera settled
     * at node 0's target (155, 75), node 0's icon at (280, 250) is centered on screen at (125,
     * 175), and a marker over it sits 20 pixels higher.
     */
    private final int[][] iconPositions = {{280, 250}, {323, 125}, {257, 125}, {160, 35}, {88, 166}, {418, 180}, {460, 68}, {175, 120}, {430, 245}, {155, 265}, {347, 26}};

    private String hintText = "左右移动可以选择想要去的地方，按5键可进入场景，如果您的身上有任务，在地图中将会有“目的地”的提示哦！";

    /**
     * The camera starts away from every target, so the first frames glide to node 0's target (155,
     * 75): x goes 195, 180, 165 and then snaps to 155, while y climbs by 15 from -75 to 60 and
     * then snaps to 75.
     */
    private int cameraX = 195;
    private int cameraY = -75;
    private int selectedIndex = 0;
    /**
     * Screen x of the marquee text; paint lowers it by 2 each frame.
     */
    private int hintScrollX = 160;
    /**
     * Shared wobble for the icons, the sign text and the two badges. It steps by one per animate
     * call and frameCounter flips the direction every 10 calls, so after the first frames it
     * swings between -9 and 1 with a period of 20 calls.
     */
    private int bobOffset = 0;
    private int frameCounter = 0;
    private boolean bobUp = false;
    /**
     * Cloud x positions in map coordinates. Clouds 1 and 2 drift left and clouds 3 to 5 drift
     * right, and each wraps at its own limit in animate.
     */
    private int cloudX1 = 500;
    private int cloudX2 = 500;
    private int cloudX3 = 10;
    private int cloudX4 = 0;
    private int cloudX5 = 0;
    /**
     * True while the "enter?" confirmation is shown; it freezes the camera in animate and changes
     * which keys keyPressed accepts.
     */
    private boolean confirmOpen;

    // 素材
    private Image miniMap;
    private Image panelImage;
    private Image[] nodeIcons;
    private Image textImage; // 标牌内的文字
    private Image cloudImage; // 白云
    private Image[] zoneIcons;// 位置图标
    private Image photoImage;
    /**
     * Screen x of the photo, which animate slides between 0 and 100 in steps of 10 depending on
     * the selected node.
     */
    private int photoX = 100;

    public MapCanvas(MyMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    // -6 -7键对应的是 左 右 软键
    public final void keyPressed(int keyCode) {

        if (phase == 0) {
            // --- 阶段0：加载地图并显示加载进度 ---
            // 在资源加载结束时，才响应按键退出本页面
            if (loadingScreen.progress == 100) {
                // The menu tune starts only with a nonzero volume, and only when the player leaves
                // the loading screen.
                if (GameData.volume > 0) {
                    midlet.music.load("menu");
                    midlet.music.play();
                    midlet.music.applyVolume();
                }
                InventoryHud.effectActive = true;
                InventoryHud.effectType = 0;
                // 释放加载界面
                loadingScreen = null;
                phase = 1;
            }
        } else if (phase == 1) {
            // --- 阶段1：地图 ---
            if (InventoryHud.messageVisible) {
                // 提示框显示时，按确认键关闭
                switch (keyCode) {

                    // While the message box is up, every other key is swallowed.
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        InventoryHud.messageVisible = false;
                        break;
                }
                return;
            }

            // While the confirmation is open every key returns inside this block; only the confirm
            // keys and -7 act, and any other key is ignored.
            if (confirmOpen) {
                // 确认页面，可以返回或选择进入场景
                switch (keyCode) {
                    case -6:
                    case -5:
                    case KEY_NUM5:
                        // Node 0 leads to scene 8. Nodes 1..10 lead to scene 9 with GameData.stage
                        // 0..9; music stops first in both cases.
                        switch (selectedIndex) {
                            case 0:
                                midlet.music.stop();
                                GameState2.stateActive = 8;
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                                GameData.stage = selectedIndex - 1;
                                GameData.subMap = 0;
                                midlet.music.stop();
                                GameState2.stateActive = 9;
                                break;
                        }
                        return;
                    case -7:
                        // Closing the confirmation lets animate move the camera again.
                        confirmOpen = false;
                        break;
                }
                return;
            }

            // Left/right wrap around the 11 nodes: 0 going left becomes 10, and 10 going right
            // becomes 0.
            switch (keyCode) {
                case -3:
                case KEY_NUM4:
                    // 向左移动一个节点
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = nodeIcons.length - 1;
                    }
                    break;
                case -4:
                case KEY_NUM6:
                    // 向右移动一个节点
                    if (selectedIndex < nodeIcons.length - 1) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                    break;
                case -6:
                case -5:
                case KEY_NUM5:
                    // 开启限制时，只能进入指定的地点
                    if (GameData.gateEnabled) {
                        if (GameData.questStatus == 1) {
                            if (selectedIndex != 1) {
                                InventoryHud.messageVisible = true;
                                InventoryHud.messageIndex = 19;
                                return;
                            }
                        } else if (GameData.questStatus == 2) {
                            if (selectedIndex != 0) {
                                InventoryHud.messageVisible = true;
                                InventoryHud.messageIndex = 21;
                                return;
                            }
                        } else {
                            // Leaving the switch here skips the confirmOpen assignment, so no
                            // confirmation opens.
                            break;
                        }
                    }
                    confirmOpen = true;
                    break;
            }
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void paint(Graphics g) {
        graphics = g;
        if (phase == 0) {
            // --- 阶段0：加载地图并显示加载进度 ---
            if (loadingScreen != null) {
                // On the very first paint loadingScreen is still null, so that frame draws nothing
                // and only creates the screen below.
                loadingScreen.paint(graphics);
            }

            if (loadingScreen == null) {
                loadingScreen = new LoadingScreen();
            } else if (loadingScreen.progress == 60) {
                nodeIcons = new Image[11];
                zoneIcons = new Image[11];

                try {
                    targetMarker = new Sprite("/game1/mdd.sprite", "/game1/mdd.png");
                    photoImage = Image.createImage("/photo/p0.png");
                    miniMap = Image.createImage("/miniMap/xiaoditu.png");
                    panelImage = Image.createImage("/ui/dby7.png");
                    textImage = Image.createImage("/miniMap/wenzi.png");
                    cloudImage = Image.createImage("/miniMap/yun.png");

                    for (int i = 0; i < nodeIcons.length; i++) {
                        nodeIcons[i] = Image.createImage("/miniMap/n" + i + ".png");
                    }
                    for (int i = 0; i < zoneIcons.length; i++) {
                        zoneIcons[i] = Image.createImage("/miniMap/z" + i + ".png");
                    }
                } catch (IOException ignored) {
                }
                loadingScreen.progress += 5;
            } else if (loadingScreen.progress < 100) {
                loadingScreen.progress += 5;
            }
        } else {
            // --- 阶段1：地图 ---
            InventoryHud.drawScrollingBackground(graphics);

            // Drawing the map at the negated camera position makes the camera the map point shown
            // at the screen's top-left; anchor 20 is TOP|LEFT.
            graphics.drawImage(miniMap, -cameraX, -cameraY, 20);
            // 绘制地点图标
            for (int i = 0; i < zoneIcons.length; i++) {
                // Anchor 3 is HCENTER|VCENTER, so iconPositions are icon centers; bobOffset moves
                // every icon up and down together.
                graphics.drawImage(zoneIcons[i], iconPositions[i][0] - cameraX, iconPositions[i][1] - cameraY + bobOffset, 3);
            }
            // Status 1 marks the last entry of targetIds and/or targetIds2 (index count minus 1),
            // and those entries must be indexes 0 to 10 into iconPositions; status 2 marks node 0.
            if (GameData.questStatus == 1 || GameData.bossQuestStatus == 1) {
                if (GameData.showTarget1) {
                    targetMarker.setX(iconPositions[GameData.targetIds[GameData.targetCount - 1]][0] - cameraX);
                    targetMarker.setY(iconPositions[GameData.targetIds[GameData.targetCount - 1]][1] - 20 - cameraY);
                    // nextFrame is called once per marker drawn, so with both markers shown it is
                    // called twice in one paint.
                    targetMarker.nextFrame();
                    targetMarker.paint(graphics);
                }
                if (GameData.showTarget2) {
                    targetMarker.setX(iconPositions[GameData.targetIds2[GameData.targetCount2 - 1]][0] - cameraX);
                    targetMarker.setY(iconPositions[GameData.targetIds2[GameData.targetCount2 - 1]][1] - 20 - cameraY);
                    targetMarker.nextFrame();
                    targetMarker.paint(graphics);
                }
            } else if (GameData.questStatus == 2 || GameData.bossQuestStatus == 2) {
                targetMarker.setX(iconPositions[0][0] - cameraX);
                targetMarker.setY(iconPositions[0][1] - 20 - cameraY);
                targetMarker.nextFrame();
                targetMarker.paint(graphics);
            }
            // Clouds are drawn after the icons and markers so they pass over them; each cloud
            // keeps a fixed map row.
            graphics.drawImage(cloudImage, -cameraX + cloudX1, -cameraY + 35, 20);
            graphics.drawImage(cloudImage, -cameraX + cloudX5, -cameraY + 70, 20);
            graphics.drawImage(cloudImage, -cameraX + cloudX2, -cameraY + 120, 20);
            graphics.drawImage(cloudImage, -cameraX + cloudX3, -cameraY + 190, 20);
            graphics.drawImage(cloudImage, -cameraX + cloudX4, -cameraY + 270, 20);

            // The photo is placed in screen coordinates, so it stays put while the camera moves.
            graphics.drawImage(photoImage, photoX, 156, 20);

            // The frame pieces use MIDP anchors: 24 is TOP|RIGHT, 36 BOTTOM|LEFT, 33
            // BOTTOM|HCENTER and 40 BOTTOM|RIGHT, placed on a 240 by 320 screen.
            graphics.drawImage(GameCanvas.uiImages[0], 0, 0, 20);
            graphics.drawImage(GameCanvas.uiImages[1], 19, 0, 20);
            graphics.drawImage(GameCanvas.uiImages[2], 240, 0, 24);
            graphics.drawImage(GameCanvas.uiImages[3], 19, 320, 36);
            graphics.drawImage(GameCanvas.uiImages[4], 120, 310, 33);

            // 绘制跑马灯
            hintScrollX = hintScrollX - 2;

            // The text restarts at x 195 once its right end passes x 40; for a text 300 pixels
            // wide that happens when hintScrollX falls below -260.
            if (hintScrollX + GameData.font.stringWidth(hintText) < 40) {
                hintScrollX = 195;
            }

            // setColor uses only the low 24 bits, so this draws white.
            graphics.setColor(0xFFFFFFFF);
            // The clip limits the marquee to the 144 by 22 strip at (48, 277); the following clip
            // restores the full 240 by 320 screen.
            graphics.setClip(48, 277, 144, 22);
            graphics.drawString(hintText, hintScrollX, 295, Graphics.LEFT | Graphics.BASELINE);
            graphics.setClip(0, 0, 240, 320);

            graphics.drawImage(GameCanvas.uiImages[5], 0, 320, 36);
            graphics.drawImage(GameCanvas.uiImages[6], 240, 320, 40);
            graphics.drawImage(panelImage, 120, 10, 17);
            graphics.drawImage(textImage, 122 + bobOffset, 250, 17);
            // The label for the current node is drawn over panelImage at the top center; anchor 17
            // is TOP|HCENTER.
            graphics.drawImage(nodeIcons[selectedIndex], 120, 23, 17);

            // The two badges move in opposite directions with bobOffset, so they drift apart and
            // back together.
            graphics.drawImage(InventoryHud.badgeImages[0], 55 - bobOffset, 31, 3);
            graphics.drawImage(InventoryHud.badgeImages[1], 185 + bobOffset, 31, 3);

            if (confirmOpen) {
                // 菜单选项图标（左右分别是确认和返回）
                InventoryHud.drawCommandIcon(graphics, 1, 0, 11, -11);
                InventoryHud.drawCommandIcon(graphics, 2, 2, -11, -11);

                String title = "是否真的要进入?";
                graphics.setColor(0x773140);
                // Three nested rectangles frame the centered title, outer to inner. For a title
                // 100 wide and a lineHeight of 16, they are (65, 139, 108, 26), (66, 140, 106, 24)
                // and (68, 142, 102, 20), and the text's top sits at y 144.
                graphics.fillRect(120 - GameData.font.stringWidth(title) / 2 - 1 - 4, 160 - GameData.lineHeight - 5, GameData.font.stringWidth(title) + 8, GameData.lineHeight + 10);
                graphics.setColor(0xBE764F);
                graphics.fillRect(120 - GameData.font.stringWidth(title) / 2 - 1 - 3, 160 - GameData.lineHeight - 4, GameData.font.stringWidth(title) + 6, GameData.lineHeight + 8);
                graphics.setColor(0x4c2936);
                graphics.fillRect(120 - GameData.font.stringWidth(title) / 2 - 2, 160 - GameData.lineHeight - 2, GameData.font.stringWidth(title) + 2, GameData.lineHeight + 4);
                graphics.setColor(0xe9b461);
                graphics.drawString(title, 120, 160 - GameData.lineHeight, Graphics.HCENTER | Graphics.TOP);

            } else {
                InventoryHud.drawCommandIcon(graphics, 1, 4, 11, -11);
            }
            // 绘制提示框
            InventoryHud.drawMessageBox(graphics);
            InventoryHud.drawTransition(graphics);
        }
        graphics = null;
    }

    public final void animate() {
        // Each cloud jumps to its restart value once it passes its limit; cloud 1 moves 3 per call
        // from 500 down to -91 and then restarts at 510.
        if (cloudX1 > -90) {
            cloudX1 -= 3;
        } else {
            cloudX1 = 510;
        }
        if (cloudX2 > -90) {
            cloudX2 -= 2;
        } else {
            cloudX2 = 520;
        }
        if (cloudX3 < 510) {
            cloudX3++;
        } else {
            cloudX3 = -100;
        }
        if (cloudX4 < 510) {
            cloudX4 += 2;
        } else {
            cloudX4 = -120;
        }
        if (cloudX5 < 510) {
            cloudX5 += 1;
        } else {
            cloudX5 = -110;
        }
        // The camera steps 15 pixels per axis toward the target and snaps once it is within 15, so
        // it always settles exactly on the target.
        if (!confirmOpen) {
            if (Math.abs(cameraX - cameraTargets[selectedIndex][0]) > 15) {
                if (cameraX < cameraTargets[selectedIndex][0]) cameraX += 15;
                else cameraX -= 15;
            } else {
                cameraX = cameraTargets[selectedIndex][0];
            }
            if (Math.abs(cameraY - cameraTargets[selectedIndex][1]) > 15) {
                if (cameraY < cameraTargets[selectedIndex][1]) cameraY += 15;
                else cameraY -= 15;
            } else {
                cameraY = cameraTargets[selectedIndex][1];
            }
        }
        frameCounter++;
        if (frameCounter % 10 == 0) bobUp = !bobUp;

        // 更新位移
        if (bobUp) {
            bobOffset++;
        } else {
            bobOffset--;
        }
        // Nodes 6 and 8 slide the photo left to x 0 and all other nodes slide it back to 100;
        // either trip takes 10 calls.
        switch (selectedIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
                if (photoX < 100) {
                    photoX += 10;
                }
                break;
            case 6:
            case 8:
                if (photoX > 0) photoX -= 10;
                break;
        }
    }

}
