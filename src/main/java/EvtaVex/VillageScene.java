/*
 * Animates a village crowd: nine NPCs copied from one worker sprite, and five speech bubbles
 * anchored over NPCs 1, 2, 4, 5 and 6. update holds the per-tick logic. It runs timers that switch
 * NPC animation sequences at random, shows and hides the bubbles, and walks NPC 7 diagonally out
 * and back. render then places each sprite at its scene position plus the offset last given to the
 * constructor or setOffset, advances the NPC frames and paints. Every random choice uses
 * (GameCanvas.random.nextInt() >>> 1) % 100; the unsigned shift clears the sign bit, so the result
 * is always 0 to 99.
 */
package EvtaVex;

import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;
import unnamed.Sprite;

/**
 * 村落场景类，负责渲染村落场景中的NPC精灵和对话气泡。
 * <p>
 * 该类管理村落场景中的所有精灵动画，包括：
 * <ul>
 *   <li>NPC角色精灵的渲染和动画</li>
 *   <li>来回走动的NPC（npcs[7]）的移动动画</li>
 *   <li>对话气泡的显示</li>
 * </ul>
 * </p>
 * <p>
 * 使用精灵系统实现角色动画，支持不同动作序列的切换和帧动画播放。
 * </p>
 * 
 */
public final class VillageScene {

    // ==================== 精灵数组 ====================
    
    /** 
     * NPC精灵数组
     * <p>
     * 存储场景中所有非玩家角色精灵，共9个，均使用工人精灵。
     * <ul>
     *   <li>NPC[0-6]: 工人角色</li>
     *   <li>NPC[7]: 来回走动的工人角色</li>
     *   <li>NPC[8]: 工人角色</li>
     * </ul>
     * </p>
     */
    private Sprite[] npcs;
    
    /** 
     * 对话气泡精灵数组
     * <p>
     * 存储对话气泡精灵，共5个。
     * </p>
     */
    private Sprite[] bubbles;
    
    /** 
     * 图形上下文对象
     * <p>
     * 在render()方法调用时临时设置，用于所有绘制操作。
     * </p>
     */
    private Graphics graphics;
    
    // ==================== 坐标变量 ====================
    
    /** 
     * 走动NPC的X坐标（场景坐标系，未加偏移）
     * <p>
     * 渲染时会加上offsetX得到屏幕坐标。
     * </p>
     */
    private int heroX;
    
    /** 
     * 走动NPC的Y坐标（场景坐标系，未加偏移）
     * <p>
     * 渲染时会加上offsetY得到屏幕坐标。
     * </p>
     */
    private int heroY;
    
    /** 
     * 走动NPC移动的X轴步长
     * <p>
     * 每次移动时X坐标的变化量。
     * </p>
     */
    private int stepX=3;
    
    /** 
     * 走动NPC移动的Y轴步长
     * <p>
     * 每次移动时Y坐标的变化量。
     * </p>
     */
    private int stepY=2;
    
    /** 
     * 场景X轴偏移量
     * <p>
     * 用于场景滚动，所有精灵的X坐标都会加上此偏移量。
     * </p>
     */
    private int offsetX;
    
    /** 
     * 场景Y轴偏移量
     * <p>
     * 用于场景滚动，所有精灵的Y坐标都会加上此偏移量。
     * </p>
     */
    private int offsetY;

    // ==================== 气泡显示控制 ====================
    
    /** 
     * 各气泡的显示延迟计时器数组
     * <p>
     * 用于控制气泡的显示频率。
     * </p>
     */
    private int[] bubbleDelays;
    
    /** 
     * 各气泡的显示计时器数组
     * <p>
     * 记录每个气泡已显示的时间。
     * </p>
     */
    private int[] bubbleTimers;
    
    /** 
     * 各气泡的显示状态数组
     * <p>
     * true表示气泡当前可见，false表示不可见。
     * </p>
     */
    private boolean[] bubbleVisible;
    
    /** 
     * 气泡相对于NPC的X轴偏移量
     * <p>
     * 气泡在NPC头顶右侧显示，此值表示偏移的像素数。
     * </p>
     */
    private int bubbleDx=15;
    
    /** 
     * 气泡相对于NPC的Y轴偏移量
     * <p>
     * 气泡在NPC头顶显示，负值表示在NPC上方。
     * </p>
     */
    private int bubbleDy=-40;

    /** 
     * NPC位置数组
     * <p>
     * 存储场景中所有NPC的初始坐标位置。
     * </p>
     */
    private int[][] npcPositions = {
        {250,115},
        {275,140},
        {305,160},
        {420,225},
        {136,230},
        {100,240},
        {135,260},
        {235,330},
        {150,400}
    };

    /** 
     * 走动NPC是否在返回状态的标志
     * <p>
     * true表示正在返回初始位置，false表示正在移动到目标位置。
     * </p>
     */
    private boolean walkingBack;

    /** 
     * 场景更新计时器
     * <p>
     * 用于控制NPC[3]和NPC[0]动作更新的频率。
     * </p>
     */
    private int tickCounter;
    
    /** 
     * NPC[5]的计时器
     * <p>
     * 用于控制NPC[5]的动作更新。
     * </p>
     */
    private int sprite5Timer;
    
    /** 
     * NPC[4]的计时器
     * <p>
     * 用于控制NPC[4]的动作更新。
     * </p>
     */
    private int sprite4Timer;
    
    /** 
     * 走动NPC停留等待的计时器
     * <p>
     * 用于控制到达目标位置后的停留时间。
     * </p>
     */
    private int walkPauseTimer;
    
    /** 
     * NPC[8]的计时器
     * <p>
     * 用于控制NPC[8]的动作更新。
     * </p>
     */
    private int sprite8Timer;

    /**
     * 构造村落场景对象，初始化场景偏移量和NPC精灵。
     * <p>
     * 初始化过程包括：
     * <ul>
     *   <li>设置场景偏移量</li>
     *   <li>调用initSprites()方法完成精灵初始化</li>
     * </ul>
     * </p>
     * 
     * @param midlet 游戏主类引用（当前未使用）
     * @param offsetX 场景X轴初始偏移量，用于场景滚动
     * @param offsetY 场景Y轴初始偏移量，用于场景滚动
     */
    public VillageScene(MyMIDlet midlet, int offsetX, int offsetY) {
        // The offsets are stored before initSprites runs, but initSprites places sprites without
        // them; render reapplies every position with the offset, so the offset takes effect from
        // the first render.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        initSprites();
    }

    /**
     * 初始化所有精灵对象，包括NPC精灵和气泡精灵。
     * <p>
     * 初始化过程包括：
     * <ul>
     *   <li>创建NPC精灵数组和气泡精灵数组</li>
     *   <li>加载精灵资源文件</li>
     *   <li>设置每个NPC的初始位置</li>
     *   <li>初始化气泡的显示延迟和计时器</li>
     *   <li>设置气泡的初始位置（相对于特定NPC）</li>
     *   <li>设置NPC的初始动作序列和帧</li>
     * </ul>
     * </p>
     */
    private void initSprites() {
        npcs = new Sprite[9];
        bubbles = new Sprite[5];
        bubbleDelays = new int[5];
        bubbleTimers = new int[5];
        bubbleVisible = new boolean[5];

        // Every NPC and bubble below is made from one of these two templates through the
        // Sprite(Sprite) constructor.
        Sprite talker = new Sprite("/npc/worker.sprite", "/npc/worker.png");
        Sprite bubble=new Sprite("/npc/shuohua.sprite","/npc/shuohua.png");

        // 初始化NPC精灵
        for (int i = 0; i < npcs.length; i++) {
            npcs[i] = new Sprite(talker);
            npcs[i].setX(npcPositions[i][0]);
            npcs[i].setY(npcPositions[i][1]);
        }

        // 初始化气泡显示延迟
        for (int i = 0; i < bubbleDelays.length; i++) {
            // A draw below 40 (a 40 percent chance) starts the bubble visible. The draw stays in
            // bubbleDelays and becomes the wait after that bubble first hides, so a draw of 25
            // shows the bubble now and waits 25 ticks once it hides.
            bubbleDelays[i] = (GameCanvas.random.nextInt()>>>1) % 100;
            if (bubbleDelays[i] < 40) {
                bubbleVisible[i] = true;
            }
        }

        // 初始化气泡精灵
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i] = new Sprite(bubble);
        }

        // 设置气泡初始位置（相对于特定NPC）
        bubbles[0].setX(npcPositions[1][0] + bubbleDx);
        bubbles[0].setY(npcPositions[1][1] + bubbleDy);

        bubbles[1].setX(npcPositions[2][0] + bubbleDx);
        bubbles[1].setY(npcPositions[2][1] + bubbleDy);

        bubbles[2].setX(npcPositions[4][0] + bubbleDx);
        bubbles[2].setY(npcPositions[4][1] + bubbleDy);

        bubbles[3].setX(npcPositions[5][0] + bubbleDx);
        bubbles[3].setY(npcPositions[5][1] + bubbleDy);

        bubbles[4].setX(npcPositions[6][0] + bubbleDx);
        bubbles[4].setY(npcPositions[6][1] + bubbleDy);

        // 设置NPC初始动作序列
        npcs[0].setSequence(8);
        npcs[2].setSequence(4);
        npcs[3].setSequence(9);
        npcs[4].setSequence(6);
        npcs[6].setSequence(4);
        npcs[8].setSequence(6);

        // 设置NPC初始帧
        npcs[4].setFrame(5);
        npcs[5].setFrame(0);
        npcs[6].setFrame(8);

        // 设置走动NPC初始位置
        heroX = npcPositions[7][0];
        heroY = npcPositions[7][1];
    }

    /**
     * 渲染村落场景中的所有精灵（NPC和气泡）。
     * <p>
     * 渲染流程：
     * <ul>
     *   <li>遍历所有NPC精灵，更新动画并设置位置</li>
     *   <li>对于走动NPC（npcs[7]），使用heroX和heroY坐标</li>
     *   <li>对于其他NPC，使用npcPositions数组中的坐标</li>
     *   <li>应用场景偏移量后绘制精灵</li>
     *   <li>更新并绘制气泡精灵（显示状态由bubbleVisible控制）</li>
     * </ul>
     * </p>
     * <p>
     * 注意：graphics参数在方法内部会被保存到成员变量，方法结束时设置为null。
     * </p>
     * 
     * @param g 图形上下文对象，用于所有绘制操作
     */
    public final void render(Graphics g) {
        this.graphics = g;

        // 渲染所有NPC精灵
        for (int i = 0; i < npcs.length; i++) {
            // Frames advance once per render call, so NPC animation speed follows the render rate
            // rather than update.
            npcs[i].nextFrame();

            if (i == 7) { // 走动NPC使用特殊坐标
                npcs[i].setX(heroX + offsetX);
                npcs[i].setY(heroY + offsetY);
            }
            else {
                npcs[i].setX(npcPositions[i][0] + offsetX);
                npcs[i].setY(npcPositions[i][1] + offsetY);
            }

            npcs[i].paint(graphics);
        }

        // 更新气泡位置
        bubbles[0].setX(npcPositions[1][0] + offsetX + bubbleDx);
        bubbles[0].setY(npcPositions[1][1] + offsetY + bubbleDy);

        bubbles[1].setX(npcPositions[2][0] + offsetX + bubbleDx);
        bubbles[1].setY(npcPositions[2][1] + offsetY + bubbleDy);

        bubbles[2].setX(npcPositions[4][0] + offsetX + bubbleDx);
        bubbles[2].setY(npcPositions[4][1] + offsetY + bubbleDy);

        bubbles[3].setX(npcPositions[5][0] + offsetX + bubbleDx);
        bubbles[3].setY(npcPositions[5][1] + offsetY + bubbleDy);

        bubbles[4].setX(npcPositions[6][0] + offsetX + bubbleDx);
        bubbles[4].setY(npcPositions[6][1] + offsetY + bubbleDy);

        // 渲染气泡（仅显示可见的气泡）
        for (int i = 0; i < bubbles.length; i++) {
            // Hidden bubbles are skipped, and render never calls nextFrame on any bubble.
            if (bubbleVisible[i]) {
                bubbles[i].paint(graphics);
            }
        }

        // Cleared so the Graphics is held only while render runs.
        this.graphics = null;
    }

    /**
     * 设置场景的滚动偏移量。
     * <p>
     * 所有精灵的坐标在渲染时都会加上此偏移量，用于实现场景滚动效果。
     * </p>
     * 
     * @param offsetX 场景X轴偏移量
     * @param offsetY 场景Y轴偏移量
     */
    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 更新村落场景中的所有精灵状态（动画、移动、气泡显示等）。
     * <p>
     * 更新过程包括：
     * <ul>
     *   <li>更新气泡的显示和隐藏状态，随机控制气泡的显示频率</li>
     *   <li>定期更新NPC[3]和NPC[0]的动作序列</li>
     *   <li>控制NPC[5]和NPC[4]的动作更新</li>
     *   <li>管理NPC[7]的移动逻辑（向目标位置移动或返回初始位置）</li>
     *   <li>随机更新NPC[8]的动作</li>
     * </ul>
     * </p>
     */
    public final void update() {
        // 更新气泡状态
        for (int i = 0; i < bubbles.length; i++) {
            // A visible bubble counts bubbleTimers from 0 to 40 and hides on the next tick, so it
            // stays up for 41 update calls. A hidden bubble counts its delay down to 0 and then
            // draws again.
            if (bubbleVisible[i]) {
                if (bubbleTimers[i] < 40) {
                    bubbleTimers[i]++;
                }
                else {
                    bubbleVisible[i] = false;
                    bubbleTimers[i] = 0;
                }
            }
            else {
                if (bubbleDelays[i] > 0) {
                    bubbleDelays[i]--;
                }
                else {
                    bubbleDelays[i]=(GameCanvas.random.nextInt()>>>1) % 100;
                    // A new draw below 40 shows the bubble with one of sequences 0 to 3 and is
                    // kept as the next wait. A draw from 40 to 99 becomes the wait before the next
                    // try.
                    if (bubbleDelays[i] < 40) {
                        bubbleVisible[i] = true;
                        bubbles[i].setSequence((GameCanvas.random.nextInt()>>>1) % 4);
                    }
                }
            }
        }

        // 定期更新NPC[3]的动作
        tickCounter++;
        // tickCounter resets at 300, so it never reaches 400 and this test fires only at tick 200
        // of each 300-tick cycle. NPC 3 then gets sequence 0 with a 40 percent chance, else 9, and
        // NPC 0 changes 100 ticks later.
        if (tickCounter % 200 == 0) {
            int rand = (GameCanvas.random.nextInt()>>>1) % 100;
            if (rand < 40) {
                npcs[3].setSequence(0);
            }
            else {
                npcs[3].setSequence(9);
            }
        }

        // 定期更新NPC[0]的动作
        if (tickCounter % 300 == 0) {
            int rand = (GameCanvas.random.nextInt()>>>1) % 100;
            // 20 percent chance of sequence 2, otherwise back to 8.
            if (rand < 20) {
                npcs[0].setSequence(2);
            }
            else {
                npcs[0].setSequence(8);
            }
            tickCounter = 0;
        }

        // 更新NPC[5]动作
        sprite5Timer++;
        // The timer resets when it reaches 60, so NPC 5 gets a fresh 50/50 choice between
        // sequences 10 and 0 every 60 ticks.
        if (sprite5Timer % 60 == 0) {
            int rand = (GameCanvas.random.nextInt()>>>1) % 100;
            if (rand < 50) {
                npcs[5].setSequence(10);
            }
            else {
                npcs[5].setSequence(0);
            }
            sprite5Timer = 0;
        }

        // 更新NPC[4]动作
        sprite4Timer++;
        // The same pattern every 100 ticks: sequence 11 or 6 with equal chance.
        if (sprite4Timer % 100 == 0) {
            int rand = (GameCanvas.random.nextInt()>>>1) % 100;
            if (rand < 50) {
                npcs[4].setSequence(11);
            }
            else {
                npcs[4].setSequence(6);
            }
            sprite4Timer = 0;
        }

        // NPC[7]来回走动逻辑
        if (!walkingBack) {
            // The walker leaves home at (235, 330), moving 3 left and 2 up per tick. heroX changes
            // only by 3, so after 24 ticks it equals exactly 235 - 72 = 163, with heroY at 282.
            // Sequence 5 plays while walking out and sequence 4 while paused there.
            if (heroX == npcPositions[7][0] - stepX*24) {
                // 到达目标位置，准备返回
                if (npcs[7].getSequence() != 4) {
                    npcs[7].setSequence(4);
                }

                walkPauseTimer++;
                // Every 40th paused tick gives a 50 percent chance to turn, so a pause lasts a
                // multiple of 40 ticks; walkPauseTimer resets only on turning.
                if (walkPauseTimer % 40 == 0) {
                    int r1 = (GameCanvas.random.nextInt()>>>1) % 100;
                    if (r1 < 50) {
                        walkPauseTimer = 0;
                        walkingBack = true;
                    }
                }
            }
            else {
                // 向目标位置移动
                if (npcs[7].getSequence() != 5) {
                    npcs[7].setSequence(5);
                }
                heroX -= stepX;
                heroY -= stepY;
            }
        }
        else {
            // Walking back uses sequence 1 and the reversed step until heroX is 235 again, which
            // puts heroY back at 330 after 24 ticks. Sequence 0 plays during the home pause, which
            // ends the same way as the far one.
            if (heroX == npcPositions[7][0]) {
                // 到达初始位置，准备再次移动
                if (npcs[7].getSequence() != 0) {
                    npcs[7].setSequence(0);
                }

                walkPauseTimer++;
                if (walkPauseTimer % 40 == 0) {
                    int r1 = (GameCanvas.random.nextInt()>>>1) % 100;
                    if (r1 < 50) {
                        walkPauseTimer = 0;
                        walkingBack = false;
                    }
                }
            }
            else {
                // 返回初始位置
                if (npcs[7].getSequence() != 1) {
                    npcs[7].setSequence(1);
                }
                heroX += stepX;
                heroY += stepY;
            }
        }

        // 更新NPC[8]动作
        sprite8Timer++;
        // Every 100 ticks NPC 8 gets sequence 11 with a 30 percent chance, otherwise 6.
        if (sprite8Timer % 100 == 0) {
            int rr8 = (GameCanvas.random.nextInt()>>>1) % 100;
            if (rr8 < 30) {
                npcs[8].setSequence(11);
            }
            else {
                npcs[8].setSequence(6);
            }
            sprite8Timer = 0;
        }
    }

}
