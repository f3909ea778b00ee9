/*
 * Game-play screen for a J2ME canvas. While elapsed is 0, each paint call runs one step of a
 * staged asset load behind a LoadingScreen. Otherwise each paint handles scripted subtitle
 * triggers, menu panel closing, input, screen flashes and shake, and stage reloads. Every frame
 * then draws subtitles, transitions, the leave-game fade and the confirm dialog. State is shared
 * through static flags here and static fields of GameData, InventoryHud, SceneSwitcher and
 * GameUtil. The Graphics is kept in a field only for the length of paint.
 */
package EvtaVex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.InventoryHud;
import unnamed.LoadingScreen;
import unnamed.Sprite;

public final class GameCanvas extends Canvas {
	private MyMIDlet midlet;
	/**
	 * Its progress counter, stepped by 2 per frame, selects which load step paint runs next.
	 */
	private LoadingScreen level; // 进度管理
	private int elapsed;
	private Graphics graphics;
	/**
	 * Vertical shake offset, set to 2 or -2 while enemyHit is true and back to 0 afterwards.
	 */
	private int offsetY;

	private int hudX;
	private int hudY;
	public int worldX;
	public int worldY;

	public static boolean gameWon;
	public static boolean bossDefeated;
	public int facing = 1;
	private boolean levelFinished;
	public static boolean exitRequested;

	public int coinCount;
	/**
	 * Nine odd values from 1 to 17.
	 */
	private int[] jumpTable = new int[] { 1, 3, 5, 7, 9, 11, 13, 15, 17 };
	private boolean menuOpen;
	private boolean panelOpening;
	private boolean confirmDialogOpen;
	private int[] comboOffsets = new int[4];
	int animFrame;
	private int offsetCount;
	boolean enemyHit;
	boolean critFlag; // 暴击
	private Image[] imageArray;
	private Image[] photos;
	private Image[] effects;
	private Image background3, background4;
	private Image exitImage;

	private Image exitImage2;
	private Image cloudImage2;
	private Image entryImage;

	private Image cloudImage;
	private Image actionImage;
	private Image levelUpImage1, levelUpImage2, levelUpImage3;
	private Image levelImage;
	public Sprite playerSprite;

	private Sprite skillSprite;
	private Sprite levelUpSprite;
	private Sprite normalHitSprite;
	private Sprite skillHitSprite;
	private Sprite critSprite;
	public Sprite bannerSprite;
	private Sprite exitSprite;
	private Sprite rightSprite;
	private Sprite levelProgressSprite;
	private Sprite bigLevelSprite;
	private Sprite entrySprite;
	private Sprite statsSprite;
	private Sprite levelBackSprite;
	private Sprite heartSprite;
	private Sprite leftKeySprite;
	private Sprite rightKeySprite;
	private Sprite selectorSprite2;
	private Sprite selectorSprite3;
	private Image[] spriteSheet;
	private Image[] digitImages;
	private Image[] bigDigitImages;
	/**
	 * Panel offset; -80 is its fully hidden rest position, reached 20 pixels per frame while
	 * closing.
	 */
	private int relativeY = -80;
	private Sprite leftSprite;
	private Sprite[] effectSprites;
	private boolean[] effectFrozen;
	private int[] effectOffsets;
	private Image[] buttonImages;
	private Image panelImage;
	private Image introImage;
	private Image[] previewImages;
	private Image[] menuImages;
	private Image[] arrowImages;
	private Image langDropImg;
	private Image levelUpImage;
	private Image[] effectImages;
	/**
	 * Menu slide offset; -240 is one full screen width to the left, reached in steps of 48 while
	 * the panel closes.
	 */
	private int menuSlide = -240;
	public byte[][] mapData;
	private byte[][] layeredTiles;
	private byte[][] bgTiles;

	// Loads the photos of the current subtitle scene once
	private void loadPhotos() {
		if (this.photos[0] == null) {
			try {
				for (int i = 0; i < GameData.photoSceneIds[GameData.photoIndex].length; i++) {
					this.photos[GameData.photoSceneIds[GameData.photoIndex][i]] = Image.createImage(
							"/photo/p" + GameData.photoSceneIds[GameData.photoIndex][i] + ".png");
				}
			} catch (Exception e) {
			}
		}
	}

	public final void paint(Graphics g) {
		this.graphics = g;
		// Each load step runs in its own paint call, so the loading screen can redraw between
		// steps. If a step throws, progress is not advanced and the same step runs again on the
		// next frame.
		if (this.elapsed == 0) {
			try {
				if (level == null) {
					level = new LoadingScreen();
				} else if (level.progress < 40) {
					level.progress += 2;
				} else if (level.progress == 42) {
					// Stages share tile sets: 0, 4 and 7 use one set, 1 and 8 another, and 3 and 6
					// another. Stage 7 differs only in its background. Slot 0 of imageArray stays
					// null because tile files are numbered from 1. For example, stages 1 and 8
					// allocate 26 slots and load files 1 to 25.
					if (GameData.stage == 0 || GameData.stage == 4 || GameData.stage == 7) {
						this.imageArray = new Image[51];
						for (int i = 1; i < imageArray.length; i++) {
							this.imageArray[i] = Image
									.createImage("/game1/guanka1/" + "mogusenlin" + "_" + i + ".png");
						}
						if (GameData.stage == 7) {
							this.background3 = Image.createImage("/game1/guanka1/beijing1.png");
						} else {
							this.background3 = Image.createImage("/game1/guanka1/beijing.png");
						}
					} else if (GameData.stage == 1 || GameData.stage == 8) {
						this.imageArray = new Image[26];
						for (int i = 1; i < imageArray.length; i++) {
							this.imageArray[i] = Image
									.createImage("/game1/guanka2/" + "kuangshichang" + "_" + i + ".png");
						}
						this.background3 = Image.createImage("/game1/guanka2/beijing.png");
					} else if (GameData.stage == 2) {
						this.imageArray = new Image[43];
						for (int i = 1; i < imageArray.length; i++) {
							this.imageArray[i] = Image
									.createImage("/game1/guanka3/" + "bingtianxuedi" + "_" + i + ".png");
						}
						this.background3 = Image.createImage("/game1/guanka3/beijing.png");
					} else if (GameData.stage == 3 || GameData.stage == 6) {
						this.imageArray = new Image[35];
						for (int i = 1; i < imageArray.length; i++) {
							this.imageArray[i] = Image
									.createImage("/game1/guanka4/" + "yiji" + "_" + i + ".png");
						}
						this.background3 = Image.createImage("/game1/guanka4/beijing.png");
					} else if (GameData.stage == 5) {
						this.imageArray = new Image[19];
						for (int i = 1; i < imageArray.length; i++) {
							this.imageArray[i] = Image
									.createImage("/game1/guanka5/" + "huoyandi" + "_" + i + ".png");
						}
						this.background3 = Image.createImage("/game1/guanka5/beijing.png");
					} else if (GameData.stage == 9) {
						this.imageArray = new Image[33];
						for (int i = 1; i < imageArray.length; i++) {
							this.imageArray[i] = Image
									.createImage("/game1/guanka6/" + "youan" + "_" + i + ".png");
						}
						this.background3 = Image.createImage("/game1/guanka6/beijing.png");
					}
					this.background4 = Image.createImage("/game1/xuetiao.png");
					this.actionImage = Image.createImage("/game1/huodedaoju.png");

					level.progress += 2;
				} else if (level.progress == 44) {
					this.entrySprite = new Sprite("/game1/spx/shengji.sprite", "/game1/spx/shengji.png");
					this.playerSprite = new Sprite("/game1/spx/zhujiao.sprite", "/game1/spx/zhujiao.png");
					this.heartSprite = new Sprite("/game1/spx/siwang.sprite", "/game1/spx/siwang.png");

					this.levelBackSprite = new Sprite("/game1/spx/futou.sprite", "/game1/spx/futou.png");
					this.leftSprite = new Sprite("/game1/spx/chongzhuang.sprite", "/game1/spx/chongzhuang.png");
					this.skillSprite = new Sprite("/game1/spx/chongjibo.sprite", "/game1/spx/chongjibo.png");
					this.bigLevelSprite = new Sprite("/game1/spx/bianyang.sprite", "/game1/spx/bianyang.png");
					this.bannerSprite = new Sprite("/game1/spx/fengbao.sprite", "/game1/spx/fengbao.png");
					this.exitSprite = new Sprite("/game1/spx/chufajineng.sprite", "/game1/spx/chufajineng.png");
					this.levelProgressSprite = new Sprite("/action/xuanze.sprite", "/action/xuanze.png");
					this.levelProgressSprite.setX(232);
					this.levelProgressSprite.setY(312);

					this.levelUpSprite = new Sprite("/game1/spx/chentu.sprite", "/game1/spx/chentu.png");
					// Built from levelUpSprite through the Sprite copy constructor, then given
					// speed 2.
					this.rightSprite = new Sprite(this.levelUpSprite);
					this.rightSprite.setSpeed(2);
					this.statsSprite = new Sprite("/game1/spx/guangmang.sprite", "/game1/spx/guangmang.png");

					level.progress += 2;
				} else if (level.progress == 46) {
					this.cloudImage = Image.createImage("/game1/ztshang.png");
					this.normalHitSprite = new Sprite("/game1/spx/putongda.sprite", "/game1/spx/putongda.png");
					this.skillHitSprite = new Sprite("/game1/spx/jinengda.sprite", "/game1/spx/jinengda.png");

					// Runs only after the player and effect sprites from step 44 exist.
					initLevel();

					this.digitImages = new Image[10];
					for (int i = 0; i < digitImages.length; i++) {
						this.digitImages[i] = Image.createImage("/shuzi/shuzi" + i + ".png");
					}
					this.bigDigitImages = new Image[10];
					for (int i = 0; i < bigDigitImages.length; i++) {
						this.bigDigitImages[i] = Image.createImage("/shuzi/dashuzi" + i + ".png");
					}

					this.leftKeySprite = new Sprite("/action/xuanze.sprite", "/action/xuanze.png");
					this.leftKeySprite.setX(8);
					this.leftKeySprite.setY(312);
					// The three copies take leftKeySprite's resources. Each is told apart only by
					// its frame (1, 2, 3) and, for rightKeySprite, by its position at the right
					// corner.
					this.rightKeySprite = new Sprite(this.leftKeySprite);
					this.selectorSprite2 = new Sprite(this.leftKeySprite);
					this.selectorSprite3 = new Sprite(this.leftKeySprite);
					this.rightKeySprite.setX(232);
					this.rightKeySprite.setY(312);
					this.rightKeySprite.setFrame(1);
					this.selectorSprite2.setFrame(2);
					this.selectorSprite3.setFrame(3);
					this.effectSprites = new Sprite[4];
					this.effectSprites[0] = new Sprite("/action/flash.sprite", "/action/flash.png");
					this.effectSprites[1] = new Sprite(this.effectSprites[0]);
					this.effectSprites[2] = new Sprite(this.effectSprites[0]);
					this.effectSprites[3] = new Sprite(this.effectSprites[0]);

					// Five slots, one more than the four flash sprites.
					this.effectOffsets = new int[5];
					this.effectFrozen = new boolean[5];

					level.progress += 2;
				} else if (level.progress == 48) {
					this.buttonImages = new Image[2];
					this.buttonImages[0] = Image.createImage("/game1/dhk0.png");
					this.buttonImages[1] = Image.createImage("/game1/dhk1.png");

					this.critSprite = new Sprite("/game1/spx/baojixiaoguo.sprite", "/game1/spx/baojixiaoguo.png");
					// Only allocated here, and filled later by loadPhotos.
					this.photos = new Image[12];
					this.exitImage = Image.createImage("/game1/chukou.png");
					this.exitImage2 = Image.createImage("/game1/chukou1.png");
					this.entryImage = Image.createImage("/game1/rukou.png");
					this.arrowImages = new Image[4];
					for (int i = 0; i < arrowImages.length; i++) {
						this.arrowImages[i] = Image.createImage("/game1/renwudacheng" + i + ".png");
					}

					this.cloudImage2 = Image.createImage("/game1/shanbi.png");
					this.levelUpImage3 = Image.createImage("/game1/shengji.png");
					this.levelUpImage2 = Image.createImage("/game1/kuaijie.png");
					this.levelImage = Image.createImage("/number/lv.png");
					this.levelUpImage = Image.createImage("/game1/mubiaoshengyu.png");

					level.progress += 2;
				} else if (level.progress < 100) {
					level.progress += 2;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("game2 read Image Err!");
			}
			if (level != null) {
				level.paint(this.graphics);
			}
		} else {
			// Each listed scene and stage pair starts subtitle loading once. Setting loading to
			// true keeps this check from firing again until loading is cleared.
			if (!InventoryHud.effectActive && !GameData.loading) {
				if ((GameData.sceneId == 55 && GameData.stage == 0)
						|| (GameData.sceneId == 210 && GameData.stage == 1 && GameData.subLevel == 1)
						|| (GameData.sceneId == 242 && GameData.stage == 2)
						|| (GameData.sceneId == 259 && GameData.stage == 3)
						|| (GameData.sceneId == 315 && GameData.stage == 6)
						|| (GameData.sceneId == 341 && GameData.stage == 8)
						|| (GameData.sceneId == 381 && GameData.stage == 9 && GameData.chapterCleared)) {
					GameData.loading = true;
					keyRepeated(0);
				}
			}
			// Both offsets slide back to their hidden values. On the frame after relativeY reaches
			// -80 the panel closes and its images are dropped so they can be collected. From
			// relativeY 0 this takes four sliding frames plus one reset frame.
			if (this.panelOpening) {
				if (this.menuSlide > -240) {
					this.menuSlide -= 48;
				}
				if (this.relativeY > -80) {
					this.relativeY -= 20;
				} else {
					this.panelOpening = false;
					this.menuOpen = false;
					this.relativeY = -80;
					this.previewImages = null;
					this.effects = null;
					this.levelUpImage1 = null;
					this.spriteSheet = null;
					this.langDropImg = null;
					this.panelImage = null;
					this.introImage = null;
					this.effectImages = null;
					this.menuImages = null;
				}
			}
			if (!this.levelFinished) {
				updateInput();

				// The burst is drawn for a single frame: four frames of critSprite, placed at the
				// four corners of the 240 by 320 screen.
				if (this.critFlag) {
					this.critSprite.setX(0);
					this.critSprite.setY(0);
					this.critSprite.setFrame(0);
					this.critSprite.paint(this.graphics);
					this.critSprite.setX(240);
					this.critSprite.setY(0);
					this.critSprite.setFrame(1);
					this.critSprite.paint(this.graphics);
					this.critSprite.setX(0);
					this.critSprite.setY(320);
					this.critSprite.setFrame(2);
					this.critSprite.paint(this.graphics);
					this.critSprite.setX(240);
					this.critSprite.setY(320);
					this.critSprite.setFrame(3);
					this.critSprite.paint(this.graphics);
					this.critFlag = false;
				}
				// The shake alternates 2 and -2 for six frames. Starting from 0 it gives 2, -2, 2,
				// -2, 2, -2, and on the seventh frame it resets to 0 and clears enemyHit.
				if (this.enemyHit) {
					if (this.offsetCount < 6) {
						if (this.offsetY != 2) {
							this.offsetY = 2;
						} else {
							this.offsetY = -2;
						}
						this.offsetCount++;
					} else {
						this.offsetCount = 0;
						this.enemyHit = false;
						this.offsetY = 0;
					}
				}
				InventoryHud.drawMessageBox(this.graphics);
			} else if (!InventoryHud.effectActive) {
				initLevel();
				InventoryHud.effectActive = true;
				InventoryHud.effectType = 2;
				this.levelFinished = false;
			}
		}
		// Subtitle photos exist only while loading is on. Outside loading all slots are nulled
		// each frame, which also resets the slot 0 guard in loadPhotos.
		if (GameData.loading) {
			loadPhotos();
		} else {
			for (int i = 0; i < photos.length; i++) {
				this.photos[i] = null;
			}
		}
		GameData.drawSubtitle(this.graphics, this.photos);
		InventoryHud.drawTransition(this.graphics);

		// Transition type 1 is forced on every frame until its progress reaches 16. Then the next
		// scene is chosen: 8 after a win, 10 after an exit request.
		if (gameWon || exitRequested) {
			InventoryHud.effectActive = true;
			InventoryHud.effectType = 1;
			if (InventoryHud.effectProgress == 16) {
				if (gameWon) {
					GameState2.stateActive = 8;
				} else {
					GameState2.stateActive = 10;
				}
				this.coinCount = 0;
				this.midlet.music.stop();

				// The game is saved, and mp zeroed, only when GameUtil.pendingSaves is not
				// positive.
				if (GameUtil.pendingSaves <= 0) {
					GameUtil.saveGame();
					GameData.mp = 0;
				}
				// Clearing both flags and the transition state here stops the leave sequence from
				// firing again on the next frame.
				gameWon = false;
				exitRequested = false;
				InventoryHud.effectActive = false;
				InventoryHud.effectProgress = 0;
			}
		}
		// Drawn last, so it covers the whole screen over everything else. Anchor 17 is HCENTER
		// plus TOP, which centres the prompt at x 120. The two soft-key labels sit in the bottom
		// corners.
		if (this.confirmDialogOpen) {
			this.graphics.setColor(0x000000);
			this.graphics.fillRect(0, 0, 240, 320);
			this.graphics.setColor(0xffffff);
			this.graphics.drawString("你确定要返回主菜单", 120, 130, 17);
			this.graphics.drawString("确定", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
			this.graphics.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// Dropping the reference keeps code outside paint from drawing with a Graphics that is
		// only valid during this call.
		this.graphics = null;
	}
}
