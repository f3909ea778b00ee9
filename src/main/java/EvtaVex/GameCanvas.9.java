/*
 * Builds and draws one level of the game from stage map resources, and lays out the framed menu
 * panels and equipment lists. initLevel reads five byte layers chosen by GameData.chapter and
 * GameData.stage. It scans the spawn layer twice, first counting each spawn code to size the actor
 * arrays and load one shared sprite per kind, then creating actors at 32-pixel tile positions. It
 * then sets the player and camera starts. collectItems must run before buildFilteredItems, because
 * the filter reads the nearbyItems rows it builds. The panel drawers paint through the graphics
 * field, so that field and the image arrays must be set before they are called.
 */
package EvtaVex;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Sprite;

/**
 * Canvas whose fields carry the current level's layers, actors and menu state between initLevel,
 * the drawing helpers and the rest of the game.
 */
public final class GameCanvas extends Canvas {

    private MyMIDlet midlet;
    private int frameCounter;
    private Graphics graphics;
    private int tickCounter;
    /**
     * Layer 1 of the stage, read from the file ending in _1.map.
     */
    public byte[][] mapData;
    private byte[][] tileData;
    private byte[][] tileData2;
    /**
     * Layer 5 of the stage, read from the file ending in _5.map.
     */
    private byte[][] collisionGrid;
    /**
     * Spawn layer from the file ending in _6.map; initLevel reads its cell codes to place chests
     * and actors, and its row count sets bgY.
     */
    private byte[][] effectData;
    private int cameraX;
    private int cameraY;
    /**
     * Set by initLevel from GameData.cameraStartsA or cameraStartsB, depending on state.
     */
    public int cameraX2;
    public int cameraY2;
    // 用于背景动态绘制
    private int animOffsetC;
    private int animOffsetB;
    private int animOffsetA;
    /**
     * Spawn-layer height in pixels minus 320; a 40-row layer gives 40*32-320 = 960.
     */
    private int bgY;
    public int playerX2;
    public int playerY2;
    public int phase;
    public int moveStep = 1;
    public int menuIndex;
    /**
     * Together with GameData.rowCount > 0, decides whether initLevel restarts the music.
     */
    private boolean levelFinished;
    /**
     * Picks the start table in initLevel: 0 uses the A tables, 1 uses the B tables, and any other
     * value leaves the previous player and camera positions.
     */
    private int state;
    public int hitTimer;
    public int chargeTime;
    public boolean paused;
    int frameIndex;
    public int score;
    // 小数字像素图 0-9
    private Image[] digitImages;
    /**
     * Digit images for drawLargeNumber, indexed 0-9 like digitImages and drawn 32 px apart.
     */
    private Image[] imgsInt2;
    private Image background2;
    private Image signImage;
    private Image imgBc;
    private Sprite mosiSprite3;
    private Sprite effectSprite;
    private Sprite attackExplosionsSprite433;
    private Sprite mosiSprite639;
    private Sprite attackExplosionsSprite539;
    private Sprite qigongSprite;
    private Sprite mogueguaiSprite;
    private Sprite dujiaoshouSprite;
    private Sprite enemysFly;
    private Sprite youlingSprite;
    private Sprite guangqiuSprite;
    private Sprite feilongSprite;
    private Sprite emoSprite;
    /**
     * One sprite per code-46 spawn; the first is loaded from file and the rest are built from it
     * with the Sprite copy constructor.
     */
    private Sprite[] gridSprites;
    private BossActor2 enemys11;
    private EnemyActor1 enemys12;
    private StaticActor enemys13;
    private BossActor1 enemys10;
    private BossActor3 enemys2;
    private StateEnemy enemys6;
    private EnemyActor[] effects;
    private BossActor[] dujiaoMonsters;
    private Monster[] effects2;
    private SmallMonsterActor[] enemys15;
    private Particle[] particles;
    private Image[] itemImages;
    private Image[] skillImages;
    /**
     * Pixel position {x, y} of each code-46 spawn, in the same order as gridSprites.
     */
    private int[][] monsterPos;
    /**
     * Seven {a, b} pairs per code-46 spawn, set to fixed starting values by initLevel.
     */
    private int[][][] monsterState;
    /**
     * Starts at 10; initLevel sets it to 30 in chapter 1 or 100 in chapter 2, and in other
     * chapters it keeps whatever value it last held.
     */
    private int baseDamage = 10;
    private int maxHp;
    /**
     * Starts at 2; chapter 1 sets 2 and chapter 2 sets 8, and other chapters leave it unchanged.
     */
    private int expMultiplier = 2;
    /**
     * Pixel position {x, y} of each code-31 cell, in row-major map order.
     */
    private int[][] chestSpawnPoints;
    /**
     * One pair per chest; initLevel sets only element 0, to 30.
     */
    private int[][] chestStates;
    private Image[] frameTiles;
    private Image[] kjwIcons;
    private Image[] statImages;
    private Image[] dialogImages;
    private Image[] hudIcons;
    /**
     * Compact copy of the non-empty GameData.grid slots as {id, grid[1], grid[2], slot index},
     * with at least 4 rows so that empty rows stay all zero.
     */
    private int[][] nearbyItems;
    /**
     * Equipment list for one category: row 0 is fixed with id 43, and each later row copies a
     * matching nearbyItems row.
     */
    private int[][] equipRows;


    /**
     * Clears the previous level's actors first, so that kinds absent from the new spawn layer stay
     * null. The count pass and the build pass walk the layer in the same row-major order, so each
     * array is filled exactly. Both passes take their width from row 0, which assumes every row
     * has the same length.
     */
    private void initLevel() {
        this.feilongSprite = null;
        this.enemys11 = null;
        this.enemys12 = null;
        this.enemys13 = null;
        this.enemys10 = null;
        this.enemys2 = null;
        this.enemys6 = null;
        this.imgBc = null;
        this.chestStates = null;
        this.chestSpawnPoints = null;
        this.guangqiuSprite = null;
        this.youlingSprite = null;
        this.enemysFly = null;
        this.dujiaoshouSprite = null;
        this.mogueguaiSprite = null;
        this.effects = null;
        this.effects2 = null;
        this.dujiaoMonsters = null;
        this.enemys15 = null;
        this.particles = null;
        this.gridSprites = null;
        this.monsterPos = null;
        this.monsterState = null;
        // Path example: chapter 0, stage 1 gives "/game1/map/map1_2_1.map"; layers _2, _3, _5 and
        // _6 differ only in the suffix.
        this.mapData = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.chapter + 1)).append("_").append((GameData.stage + 1)).append("_1.map").toString());
        this.tileData = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.chapter + 1)).append("_").append((GameData.stage + 1)).append("_2.map").toString());
        this.tileData2 = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.chapter + 1)).append("_").append((GameData.stage + 1)).append("_3.map").toString());
        this.collisionGrid = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.chapter + 1)).append("_").append((GameData.stage + 1)).append("_5.map").toString());
        this.effectData = loadMap(new StringBuffer().append(
                "/game1/map/map").append((GameData.chapter + 1)).append("_").append((GameData.stage + 1)).append("_6.map").toString());

        // One counter per spawn code; each count sizes the matching array before any actor is
        // created.
        int mo_45_1 = 0;
        int du_44_2 = 0;
        int lang_3 = 0;
        int baoXiang_4 = 0;
        int ling_5 = 0;
        int qi_6 = 0;
        int mo_2 = 0;

        int i;
        int j;
        for (i = 0; i < this.effectData.length; ++i) {
            for (j = 0; j < this.effectData[0].length; ++j) {
                if (this.effectData[i][j] == 31) {  //宝箱
                    baoXiang_4++;
                }

                if (this.effectData[i][j] == 44) {  // moguguai
                    mo_45_1++;
                }

                if (this.effectData[i][j] == 45) {  // dujiaoshou
                    du_44_2++;
                }

                if (this.effectData[i][j] == 46) {  // langren
                    lang_3++;
                }

                if (this.effectData[i][j] == 47) {  // emo
                    mo_2++;
                }

                if (this.effectData[i][j] == 48) {  // mojingling
                    ling_5++;
                }

                if (this.effectData[i][j] == 49) {  // qigong, youling
                    qi_6++;
                }
            }
        }

        // The chest arrays are allocated before the image loads, so a failing createImage leaves
        // them usable with imgBc null. Chapters 0, 4 and 7 use baoxiang1, 1 and 8 use baoxiang2, 2
        // uses baoxiang4, 3 and 6 use baoxiang3, 5 uses baoxiang5, 9 uses baoxiang6, and any other
        // chapter leaves imgBc null.
        if (baoXiang_4 > 0) {
            try {
                this.chestSpawnPoints = new int[baoXiang_4][2];
                this.chestStates = new int[baoXiang_4][2];

                for (i = 0; i < this.chestStates.length; ++i) {
                    this.chestStates[i][0] = 30;
                }

                if (GameData.chapter != 0 && GameData.chapter != 4 && GameData.chapter != 7) {
                    if (GameData.chapter == 1 || GameData.chapter == 8) {
                        this.imgBc = Image.createImage("/game1/baoxiang2.png");
                    } else if (GameData.chapter == 2) {
                        this.imgBc = Image.createImage("/game1/baoxiang4.png");
                    } else if (GameData.chapter == 3 || GameData.chapter == 6) {
                        this.imgBc = Image.createImage("/game1/baoxiang3.png");
                    } else if (GameData.chapter == 5) {
                        this.imgBc = Image.createImage("/game1/baoxiang5.png");
                    } else if (GameData.chapter == 9) {
                        this.imgBc = Image.createImage("/game1/baoxiang6.png");
                    }
                } else {
                    this.imgBc = Image.createImage("/game1/baoxiang1.png");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each kind loads its sprite files once, and every actor of that kind is given the same
        // Sprite instance.
        if (mo_45_1 > 0) {
            this.effects = new EnemyActor[mo_45_1];
            this.mogueguaiSprite = new Sprite("/game1/spx/moguguai.sprite", "/game1/spx/moguguai.png");
        }

        // Code 49 needs two sprites: youling is passed to each Particle as its body, and qigong as
        // an extra sprite.
        if (qi_6 > 0) {
            this.particles = new Particle[qi_6];
            this.qigongSprite = new Sprite("/game1/spx/qigong.sprite", "/game1/spx/qigong.png");
            this.youlingSprite = new Sprite("/game1/spx/youling.sprite", "/game1/spx/youling.png");
        }

        if (mo_2 > 0) {
            this.effects2 = new Monster[mo_2];
            this.emoSprite = new Sprite("/game1/spx/emo.sprite", "/game1/spx/emo.png");
        }

        if (du_44_2 > 0) {
            this.dujiaoMonsters = new BossActor[du_44_2];
            this.dujiaoshouSprite = new Sprite("/game1/spx/dujiaoshou.sprite", "/game1/spx/dujiaoshou.png");
            this.guangqiuSprite = new Sprite("/game1/spx/guangqiu.sprite", "/game1/spx/guangqiu.png");
        }

        // Code-46 spawns get no actor objects; they are kept as parallel position and state
        // arrays, indexed alike, next to gridSprites.
        if (lang_3 > 0) {
            this.gridSprites = new Sprite[lang_3];
            this.gridSprites[0] = new Sprite("/game1/spx/langren.sprite", "/game1/spx/langren.png");

            for (i = 1; i < lang_3; ++i) {
                this.gridSprites[i] = new Sprite(this.gridSprites[0]);
            }

            this.monsterPos = new int[lang_3][2];
            this.monsterState = new int[lang_3][7][2];
            if (GameData.chapter == 1) {
                this.baseDamage = 30;
                this.expMultiplier = 2;
            } else if (GameData.chapter == 2) {
                this.baseDamage = 100;
                this.expMultiplier = 8;
            }

            // Every row starts at {50,100}, {hp,0}, {0,0}, {0,0}, {0,24}, {0,10}, {0,0}. The hp
            // and maxHp values are set only for chapters 1 and 2, so elsewhere hp stays 0 and
            // maxHp keeps its old value.
            for (i = 0; i < this.monsterState.length; ++i) {
                this.monsterState[i][0][0] = 50;
                this.monsterState[i][0][1] = 100;
                if (GameData.chapter == 1) {
                    this.monsterState[i][1][0] = 500;
                    this.maxHp = 500;
                } else if (GameData.chapter == 2) {
                    this.monsterState[i][1][0] = 1000;
                    this.maxHp = 1000;
                }

                this.monsterState[i][1][1] = 0;
                this.monsterState[i][2][0] = 0;
                this.monsterState[i][2][1] = 0;
                this.monsterState[i][3][0] = 0;
                this.monsterState[i][3][1] = 0;
                this.monsterState[i][4][0] = 0;
                this.monsterState[i][4][1] = 24;
                this.monsterState[i][5][0] = 0;
                this.monsterState[i][5][1] = 10;
                this.monsterState[i][6][0] = 0;
                this.monsterState[i][6][1] = 0;
            }
        }

        if (ling_5 > 0) {
            this.enemys15 = new SmallMonsterActor[ling_5];
            this.enemysFly = new Sprite("/game1/spx/mojingling.sprite", "/game1/spx/mojingling.png");
        }

        int moguIndex = 0;
        int dujiaoIndex = 0;
        int qiIndex = 0;
        int langrenIndex = 0;
        int baoXiangIndex = 0;
        int mojinglingIndex = 0;
        int emoIndex = 0;

        // Converts cell (row i, column j) to pixels with j<<5 and i<<5; for example, column 3, row
        // 7 gives (96, 224).
        for (i = 0; i < this.effectData.length; ++i) {
            for (j = 0; j < this.effectData[0].length; ++j) {
                if (this.effectData[i][j] == 15) {
                    // Reloaded for every code-15 cell, so repeated cells each create a fresh
                    // Sprite that replaces the last.
                    this.feilongSprite = new Sprite("/game1/spx/quanzhang.sprite", "/game1/spx/quanzhang.png");
                }

                if (this.effectData[i][j] == 31) { //宝箱
                    // baoXiangIndex can only reach the count from the first pass, so this write
                    // stays within bounds.
                    this.chestSpawnPoints[baoXiangIndex][0] = j << 5;
                    this.chestSpawnPoints[baoXiangIndex][1] = i << 5;
                    ++baoXiangIndex;
                }

                if (this.effectData[i][j] == 44) {  // moguguai
                    this.effects[moguIndex] = new EnemyActor(j << 5, i << 5, this.mogueguaiSprite, this.mosiSprite3, this.attackExplosionsSprite433, this.mosiSprite639, this.attackExplosionsSprite539, this.effectSprite, this.background2, this);
                    ++moguIndex;
                }

                if (this.effectData[i][j] == 45) { // dujiaoshou
                    this.dujiaoMonsters[dujiaoIndex] = new BossActor(j << 5, i << 5, this.dujiaoshouSprite, this.mosiSprite3, this.mosiSprite639, this.attackExplosionsSprite539, this.effectSprite, this.background2, this, this.guangqiuSprite);
                    ++dujiaoIndex;
                }

                if (this.effectData[i][j] == 46) { // langren
                    this.monsterPos[langrenIndex][0] = j << 5;
                    this.monsterPos[langrenIndex][1] = i << 5;
                    ++langrenIndex;
                }

                if (this.effectData[i][j] == 47) { // emo
                    this.effects2[emoIndex] = new Monster(j << 5, i << 5, this.emoSprite, this.mosiSprite3, this.mosiSprite639, this.attackExplosionsSprite539, this.effectSprite, this.background2, this);
                    ++emoIndex;
                }

                if (this.effectData[i][j] == 48) { // mojingling
                    this.enemys15[mojinglingIndex] = new SmallMonsterActor(j << 5, i << 5, this.enemysFly, this.mosiSprite3, this.mosiSprite639, this.attackExplosionsSprite539, this.effectSprite, this.background2, this);
                    ++mojinglingIndex;
                }

                if (this.effectData[i][j] == 49) { // qigong, youling
                    this.particles[qiIndex] = new Particle(j << 5, i << 5, this.youlingSprite, this.mosiSprite3, this.mosiSprite639, this.attackExplosionsSprite539, this.effectSprite, this.qigongSprite, this.background2, this);
                    ++qiIndex;
                }

                // Codes 50 to 55 each fill a single field; when a code appears more than once, the
                // last cell in row-major order wins.
                if (this.effectData[i][j] == 50) {
                    this.enemys11 = new BossActor2(j << 5, i << 5, this.mosiSprite3, this, this.attackExplosionsSprite433, this.mosiSprite639, this.attackExplosionsSprite539);
                }

                if (this.effectData[i][j] == 51) {
                    this.enemys12 = new EnemyActor1(this.midlet, j << 5, i << 5, this.mosiSprite3, this, this.mosiSprite639, this.attackExplosionsSprite539);
                }

                if (this.effectData[i][j] == 52) {
                    this.enemys13 = new StaticActor(j << 5, i << 5, this, this.mosiSprite639, this.attackExplosionsSprite539);
                }

                if (this.effectData[i][j] == 53) {
                    this.enemys10 = new BossActor1(j << 5, i << 5, this.mosiSprite3, this, this.mosiSprite639, this.attackExplosionsSprite539);
                }

                if (this.effectData[i][j] == 54) {
                    this.enemys2 = new BossActor3(j << 5, i << 5, this.mosiSprite3, this, this.mosiSprite639, this.attackExplosionsSprite539);
                }

                if (this.effectData[i][j] == 55) {
                    this.enemys6 = new StateEnemy(j << 5, i << 5, this.mosiSprite3, this, this.mosiSprite639, this.attackExplosionsSprite539);
                }
            }
        }

        if (this.state == 0) {
            this.playerX2 = GameData.playerStartsA[GameData.chapter][GameData.stage][0];
            this.playerY2 = GameData.playerStartsA[GameData.chapter][GameData.stage][1];
            this.cameraX2 = GameData.cameraStartsA[GameData.chapter][GameData.stage][0];
            this.cameraY2 = GameData.cameraStartsA[GameData.chapter][GameData.stage][1];
        } else if (this.state == 1) {
            this.playerX2 = GameData.playerStartsB[GameData.chapter][GameData.stage][0];
            this.playerY2 = GameData.playerStartsB[GameData.chapter][GameData.stage][1];
            this.cameraX2 = GameData.cameraStartsB[GameData.chapter][GameData.stage][0];
            this.cameraY2 = GameData.cameraStartsB[GameData.chapter][GameData.stage][1];
        }

        // The three offsets are spaced 122 apart: 0, 122 and 244.
        this.animOffsetC = 0;
        this.animOffsetB = this.animOffsetC + 122;
        this.animOffsetA = this.animOffsetB + 122;
        this.bgY = (this.effectData.length << 5) - 320;

        // Runs only after every layer is loaded and every actor is placed.
        this.updateTileFlags();

        // Stage 0 loads att1, except chapter 9, which loads att2, and stage 1 loads att2. For
        // other stages the music is stopped and played again without a new load call.
        if (GameData.rowCount > 0 && this.levelFinished) {
            this.midlet.music.stop();
            if (GameData.stage == 0) {
                if (GameData.chapter != 9) {
                    this.midlet.music.load("att1");
                } else {
                    this.midlet.music.load("att2");
                }
            } else if (GameData.stage == 1) {
                this.midlet.music.load("att2");
            }

            this.midlet.music.play();
            this.midlet.music.applyVolume();
        }

        // Only these canvas fields are cleared; the actors built above already received the
        // sprites as constructor arguments. The dujiaoshou, guangqiu, quanzhang and gridSprites
        // references are kept.
        this.mogueguaiSprite = null;
        this.enemysFly = null;
        this.qigongSprite = null;
        this.youlingSprite = null;
        this.emoSprite = null;
    }

    /**
     * Clamps negative values to 0, turns the value into decimal text and draws one digitImages
     * entry per character, with the left edge moving 22 px each time. index % 2 << 1 lifts every
     * odd-indexed digit by 2 px, so 305 draws 3 at (x, y), 0 at (x+22, y-2) and 5 at (x+44, y).
     * Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void drawSmallNumber(Graphics graphics, int x, int y, int value) {
        if (value < 0) {
            value = 0;
        }

        String text = new StringBuffer().append(value).append("").toString();

        for (int index = 0; index < text.length(); ++index) {
            graphics.drawImage(this.digitImages[Integer.parseInt(text.substring(index, index + 1))], x, y - (index % 2 << 1), 20);
            x += 22;
        }
    }

    /**
     * Same as drawSmallNumber but uses imgsInt2 and a 32 px step, so 305 spans x, x+32 and x+64.
     */
    private void drawLargeNumber(Graphics graphics, int x, int y, int value) {
        if (value < 0) {
            value = 0;
        }

        String text = new StringBuffer().append(value).append("").toString();

        for (int index = 0; index < text.length(); ++index) {
            graphics.drawImage(this.imgsInt2[Integer.parseInt(text.substring(index, index + 1))], x, y - (index % 2 << 1), 20);
            x += 32;
        }
    }

    /**
     * Format: one byte for the row count, then for each row a length byte followed by that many
     * cell bytes. Counts come from signed readByte, so rows and columns above 127 cannot be
     * encoded. Any exception is swallowed: a failing first read returns null, and a stream that
     * ends early returns the array with its later rows still null.
     */
    private byte[][] loadMap(String path) {
        byte[][] rows = null;
        InputStream in = this.getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(in);

        try {
            rows = new byte[stream.readByte()][];

            for (int row = 0; row < rows.length; ++row) {
                rows[row] = new byte[stream.readByte()];

                for (int col = 0; col < rows[row].length; ++col) {
                    rows[row][col] = stream.readByte();
                }
            }
        } catch (Exception e) {
        }

        try {
            in.close();
            stream.close();
        } catch (Exception e) {
        }

        return rows;
    }

    //初始化装备库
    private void collectItems() {
        // Counts the occupied slots, where an id of 0 means empty, so the row count can be fixed
        // before copying.
        int i = 0;

        int slot;
        for (slot = 0; slot < GameData.grid.length; ++slot) {
            if (GameData.grid[slot][0] != 0) {
                ++i;
            }
        }

        // Four or fewer items still get 4 rows; the spare rows stay all zero, which the filter
        // treats as empty.
        if (i < 5) {
            this.nearbyItems = new int[4][4];
        } else {
            this.nearbyItems = new int[i][4];
        }

        // Each occupied slot goes into the first row whose id is still 0, which keeps grid order.
        // With items in slots 2 and 7, row 0 takes slot 2, row 1 takes slot 7, and rows 2-3 stay
        // zero.
        for (slot = 0; slot < GameData.grid.length; ++slot) {
            if (GameData.grid[slot][0] != 0) {
                for (int row = 0; row < this.nearbyItems.length; ++row) {
                    if (this.nearbyItems[row][0] == 0) {
                        this.nearbyItems[row][0] = GameData.grid[slot][0];
                        this.nearbyItems[row][1] = GameData.grid[slot][1];
                        this.nearbyItems[row][2] = GameData.grid[slot][2];
                        this.nearbyItems[row][3] = slot;
                        break;
                    }
                }
            }
        }
    }

    //装备库过滤
    private void buildFilteredItems(int kind) {
        // kind indexes GameData.itemCategoryIdsA. An item counts once for every category entry
        // equal to its id.
        int i;
        int j;
        int k;
        int count = 0;

        for (i = 0; i < this.nearbyItems.length; ++i) {
            if (this.nearbyItems[i][0] != 0) {
                for (j = 0; j < GameData.itemCategoryIdsA[kind].length; ++j) {
                    if (GameData.itemCategoryIdsA[kind][j] == this.nearbyItems[i][0]) {
                        ++count;
                    }
                }
            }
        }

        // No matches still yields a single row, so row 0 always exists to hold the fixed id 43.
        if (count == 0) {
            this.equipRows = new int[1][4];
        } else {
            this.equipRows = new int[count + 1][4];
        }

        this.equipRows[0][0] = 43;

        // The scan over k copies the matches into rows 1 to count in nearbyItems order, advancing
        // i itself. The outer ++i then moves i past the last row, so the loop ends after one scan.
        // For example, 2 matches among 5 items give 3 rows: {43,0,0,0} followed by the two items
        // with their grid slot indices.
        for (i = 1; i < this.equipRows.length; ++i) {
            for (k = 0; k < this.nearbyItems.length; ++k) {
                if (this.nearbyItems[k][0] != 0) {
                    for (int l = 0; l < GameData.itemCategoryIdsA[kind].length; ++l) {
                        if (GameData.itemCategoryIdsA[kind][l] == this.nearbyItems[k][0]) {
                            this.equipRows[i][0] = this.nearbyItems[k][0];
                            this.equipRows[i][1] = this.nearbyItems[k][1];
                            this.equipRows[i][2] = this.nearbyItems[k][2];
                            this.equipRows[i][3] = this.nearbyItems[k][3];
                            ++i;
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws in the 8-column layout at fixed x positions and ignores x. frameTiles 4 and 5 tile the
     * top and bottom edges, 6 and 7 the left and right edges, and 0-3 are the corners placed
     * top-left, top-right, bottom-left and bottom-right. It draws eight separators 23 px apart,
     * and each of the seven kjwIcons sits just below one separator.
     */
    private void drawLargePanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(39, y + 31, 85, 177);

        int i;
        for (i = 0; i < 8; ++i) {
            this.graphics.drawImage(this.frameTiles[4], 45 + i * 10, y + 21, 20);
            this.graphics.drawImage(this.frameTiles[5], 45 + i * 10, y + 207, 20);
        }

        for (i = 0; i < 17; ++i) {
            this.graphics.drawImage(this.frameTiles[6], 29, y + 37 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], 123, y + 37 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], 29, y + 21, 20);
        this.graphics.drawImage(this.frameTiles[1], 118, y + 21, 20);
        this.graphics.drawImage(this.frameTiles[2], 29, y + 202, 20);
        this.graphics.drawImage(this.frameTiles[3], 118, y + 202, 20);
        this.graphics.setColor(160, 89, 67);

        for (i = 0; i < 8; ++i) {
            this.graphics.drawLine(40, y + 39 + i * 23, 122, y + 39 + i * 23);
        }

        this.graphics.drawImage(this.kjwIcons[0], 57, y + 44, 20);
        this.graphics.drawImage(this.kjwIcons[1], 57, y + 67, 20);
        this.graphics.drawImage(this.kjwIcons[2], 62, y + 90, 20);
        this.graphics.drawImage(this.kjwIcons[3], 68, y + 113, 20);
        this.graphics.drawImage(this.kjwIcons[4], 57, y + 136, 20);
        this.graphics.drawImage(this.kjwIcons[5], 68, y + 159, 20);
        this.graphics.drawImage(this.kjwIcons[6], 50, y + 182, 20);
    }

    /**
     * A smaller frame with the same tile roles, drawn at fixed x with x ignored. One loop of 8
     * lays all four edges, and four separators mark the rows; no icons are drawn.
     */
    private void drawSmallPanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(38, y + 21, 85, 85);

        int i;
        for (i = 0; i < 8; ++i) {
            this.graphics.drawImage(this.frameTiles[4], 44 + i * 10, y + 11, 20);
            this.graphics.drawImage(this.frameTiles[5], 44 + i * 10, y + 105, 20);
            this.graphics.drawImage(this.frameTiles[6], 28, y + 27 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], 122, y + 27 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], 28, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[1], 117, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[2], 28, y + 100, 20);
        this.graphics.drawImage(this.frameTiles[3], 117, y + 100, 20);
        this.graphics.setColor(160, 89, 67);

        for (i = 0; i < 4; ++i) {
            this.graphics.drawLine(39, y + 29 + i * 23, 121, y + 29 + i * 23);
        }

    }

    /**
     * Its frame is 9 tiles wide and 10 tall, with five separators. One statImages entry is drawn
     * per row, 23 px apart, so the number of rows filled follows the array length.
     */
    private void drawMediumPanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(31, y + 21, 100, 108);

        int i;
        for (i = 0; i < 9; ++i) {
            this.graphics.drawImage(this.frameTiles[4], 37 + i * 10, y + 11, 20);
            this.graphics.drawImage(this.frameTiles[5], 37 + i * 10, y + 128, 20);
        }

        for (i = 0; i < 10; ++i) {
            this.graphics.drawImage(this.frameTiles[6], 21, y + 27 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], 130, y + 27 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], 21, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[1], 125, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[2], 21, y + 123, 20);
        this.graphics.drawImage(this.frameTiles[3], 125, y + 123, 20);
        this.graphics.setColor(160, 89, 67);

        for (i = 0; i < 5; ++i) {
            this.graphics.drawLine(32, y + 29 + i * 23, 129, y + 29 + i * 23);
        }

        for (i = 0; i < this.statImages.length; ++i) {
            this.graphics.drawImage(this.statImages[i], 36, y + 34 + i * 23, 20);
        }

    }

    /**
     * Like drawMediumPanel but 12 tiles tall with six separators; it always draws dialogImages 0
     * to 4, so that array needs at least five entries.
     */
    private void drawTallPanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(31, y + 21, 100, 131);

        int i;
        for (i = 0; i < 9; ++i) {
            this.graphics.drawImage(this.frameTiles[4], 37 + i * 10, y + 11, 20);
            this.graphics.drawImage(this.frameTiles[5], 37 + i * 10, y + 151, 20);
        }

        for (i = 0; i < 12; ++i) {
            this.graphics.drawImage(this.frameTiles[6], 21, y + 27 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], 130, y + 27 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], 21, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[1], 125, y + 11, 20);
        this.graphics.drawImage(this.frameTiles[2], 21, y + 146, 20);
        this.graphics.drawImage(this.frameTiles[3], 125, y + 146, 20);
        this.graphics.setColor(160, 89, 67);

        for (i = 0; i < 6; ++i) {
            this.graphics.drawLine(31, y + 29 + i * 23, 129, y + 29 + i * 23);
        }

        this.graphics.drawImage(this.dialogImages[0], 56, y + 34, 20);
        this.graphics.drawImage(this.dialogImages[1], 62, y + 57, 20);
        this.graphics.drawImage(this.dialogImages[2], 62, y + 80, 20);
        this.graphics.drawImage(this.dialogImages[3], 56, y + 103, 20);
        this.graphics.drawImage(this.dialogImages[4], 56, y + 126, 20);
    }

    /**
     * The only panel placed by x; its vertical span is fixed between 161 and 249 and y is ignored.
     * It draws five hudIcons 15 px apart, with the last two indented 12 px further.
     */
    private void drawSidePanel(int x, int y) {
        this.graphics.setColor(76, 41, 54);
        this.graphics.fillRect(x + 10, 171, 83, 79);

        int i;
        for (i = 0; i < 8; ++i) {
            this.graphics.drawImage(this.frameTiles[4], x + 16 + i * 10, 161, 20);
            this.graphics.drawImage(this.frameTiles[5], x + 16 + i * 10, 249, 20);
        }

        for (i = 0; i < 7; ++i) {
            this.graphics.drawImage(this.frameTiles[6], x, 177 + i * 10, 20);
            this.graphics.drawImage(this.frameTiles[7], x + 92, 177 + i * 10, 20);
        }

        this.graphics.drawImage(this.frameTiles[0], x, 161, 20);
        this.graphics.drawImage(this.frameTiles[1], x + 87, 161, 20);
        this.graphics.drawImage(this.frameTiles[2], x, 244, 20);
        this.graphics.drawImage(this.frameTiles[3], x + 87, 244, 20);
        this.graphics.drawImage(this.hudIcons[0], x + 13, 174, 20);
        this.graphics.drawImage(this.hudIcons[1], x + 13, 189, 20);
        this.graphics.drawImage(this.hudIcons[2], x + 13, 204, 20);
        this.graphics.drawImage(this.hudIcons[3], x + 25, 219, 20);
        this.graphics.drawImage(this.hudIcons[4], x + 25, 234, 20);
    }

}
