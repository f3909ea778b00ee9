/*
 * Draws one frame of a 240x320 battle screen through the shared graphics field, which must be set
 * before any of these methods run. drawScene plays the current mode first, then paints the HUD
 * over the scene and the short-lived hit, glow and popup effects on top. drawVictory slides in a
 * victory banner and switches the music while bossDefeated is set, and updateEffects advances
 * every live entry in effects2. Several counters are reused across sequences: frameIndex by the
 * combo and attack steps, chargeTime by attacks and the exit effect, animFrame by the death rise
 * and the popup. The state field carries the player mode between frames.
 */
package EvtaVex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameData;
import unnamed.InventoryHud;
import unnamed.Sprite;

/**
 * 游戏画布类 负责战斗场景、状态与界面的渲染
 */
public final class GameCanvas extends Canvas {

	public Sprite playerSprite;

	private byte[][] collisionGrid, tileGrid, objectGrid;
	private Monster[] effects2;
	private MyMIDlet midlet;
	private GameData gameData;
	private Graphics graphics;
	/** 镜头坐标 */
	public int cameraX, cameraY;
	/** 基本帧下标 */
	public int frameIndex;

	/**
	 * Static flag that starts the drawVictory sequence; drawVictory clears it once the sequence
	 * has run 100 frames.
	 */
	public static boolean bossDefeated;
	private Image background3, dodgeImage, quickSlots, equipSlots;
	private Sprite floatSprite, attackSprite, chargeSprite, glowSprite, hitEffectSprite, hitSpriteA;

	public Sprite bannerSprite;
	private Sprite entrySprite, hudSprite, exitSprite, arrowSprite, rightSprite;

	/**
	 * Current horizontal slide of each of the four victory banner images; slot i stops growing
	 * once it reaches i * 80.
	 */
	private int[] comboOffsets = new int[4];
	private Image[] taskImages;
	/**
	 * timer starts at 130 and counts down one per frame while autoPlay shows its banner, then is
	 * restored to 130.
	 */
	private int activeCount, savedState, animStep, timer = 130;
	public int targetX, coinCount, chargeTime;
	int dropX, animFrame;
	/**
	 * facing is 1 when moving toward larger x and 0 toward smaller x, as the projectile steps
	 * below show.
	 */
	public int state, playerX, playerY, facing = 1;
	private int phase;
	public boolean attacking, autoPlay, blocked, dead, dropFlag, drawEffect;

	private boolean messageShown, effectActiveA, effectActiveB, hurt,
	clickPending, jumping;

private boolean bonusUnlocked;
private boolean inputReleased;

private int hitCounter, attackType, offsetY, bounce;
private int slideIndex, attackTimer, popupOffset, hintTimer, effectFrame, hitX,
	hitY;

private long lastTime;

/**
 * Runs in fixed order: combo input, death animation, exit-effect blackout, either the autoPlay
 * banner or the player with its attacks, the exit effect, the HUD overlay, and finally the glow,
 * hit and popup effects, so later steps paint over earlier ones.
 */
private void drawScene() {
// Combo chain: each step shows player frame animStep + 11, so steps 0 to 3 give states 11 to 14.
if (clickPending && GameUtil.pressCount > 0) {
	if (animStep < 4) {
		// The step's frame is set only on its first tick so the sprite is not reset every frame.
		if (frameIndex == 0) {
			state = animStep + 11;
			playerSprite.setSequence(state);
		}
		if (frameIndex < playerSprite.getFrameCount()) {
			frameIndex++;
		} else {
			// With input released, the player drops to state 0 and the chain stays open for 500 ms
			// before it is cleared.
			if (inputReleased) {
				if (lastTime == 0) {
					lastTime = System.currentTimeMillis();
					state = 0;
					playerSprite.setSequence(state);
				} else if (System.currentTimeMillis() - lastTime > 500) {
					clickPending = false;
					frameIndex = 0;
					animStep = 0;
					lastTime = 0;
				}
			} else {
				// Input is still held, so the chain moves to the next step; after step 3 it ends
				// and returns to idle.
				lastTime = 0;
				frameIndex = 0;
				if (animStep < 3) {
					animStep++;
				} else {
					clickPending = false;
					frameIndex = 0;
					animStep = 0;
					lastTime = 0;
					state = 0;
					playerSprite.setSequence(state);
				}
			}
		}
	}
}

// Death sequence: the screen is cleared to black and entrySprite plays once at the player, holding
// state 10 until its last frame.
if (dead) {
	if (entrySprite.getFrame() < entrySprite.getFrameCount() - 1) {
		graphics.setColor(0x00);
		graphics.fillRect(0, 0, 240, 320);
		entrySprite.setX(playerX);
		entrySprite.setY(playerY);
		entrySprite.paint(graphics);
		entrySprite.nextFrame();
		// quickSlots rises 5 px per frame above the player, so after 6 frames it sits 80 px above
		// playerY.
		if (!bonusUnlocked) {
			graphics.drawImage(quickSlots, playerX, playerY - 50 - animFrame,
					Graphics.HCENTER | Graphics.TOP);
		}
		animFrame += 5;
		state = 10;
		updateState();
		attacking = false;
		keyReleased(0);
	} else {
		// At the last frame every death field is reset so the next death starts from frame 0.
		entrySprite.setFrame(0);
		dead = false;
		bonusUnlocked = false;
		animFrame = 0;
		state = 0;
		updateState();
	}
}
// The screen is blacked out for as long as the exit effect further down is still playing.
if (drawEffect && chargeTime < exitSprite.getFrameCount() - 1) {
	graphics.setColor(0x00);
	graphics.fillRect(0, 0, 240, 320);
}

// In autoPlay the banner is drawn in place of the player, and none of the attack handling below
// runs.
if (autoPlay && !drawEffect) {
	if (autoPlay && !drawEffect) {
		bannerSprite.setX(playerX);
		bannerSprite.setY(playerY + 8 + offsetY);
		bannerSprite.paint(graphics);
		bannerSprite.nextFrame();
		// The banner stays for 131 frames: 130 counting down and one more to reset.
		if (timer > 0) {
			timer--;
		} else {
			autoPlay = false;
			timer = 130;
		}
	}
} else {
	// When not blocked and not attacking with phase 3 or 4, one side sprite is drawn beside the
	// player, 15 px to the right when facing is 0 and 15 px to the left otherwise.
	if (!blocked) {
		if (!attacking && phase > 2) {
			if (facing == 0) {
				rightSprite.setX(playerX + 15);
				// Vertical offset by role: 16 px for role 5, 13 for roles 1 and 8, 11 for roles 3,
				// 6 and 9, and 8 otherwise. The player sprite uses the same table.
				if (GameState.roleIndex == 5) {
					rightSprite.setY(playerY + 16);
				} else if (GameState.roleIndex == 1 || GameState.roleIndex == 8) {
					rightSprite.setY(playerY + 13);
				} else if (GameState.roleIndex == 3 || GameState.roleIndex == 6
						|| GameState.roleIndex == 9) {
					rightSprite.setY(playerY + 11);
				} else {
					rightSprite.setY(playerY + 8);
				}
				rightSprite.paint(graphics);
				rightSprite.nextFrame();
			} else {
				arrowSprite.setX(playerX - 15);
				if (GameState.roleIndex == 5) {
					arrowSprite.setY(playerY + 16);
				} else if (GameState.roleIndex == 1 || GameState.roleIndex == 8) {
					arrowSprite.setY(playerY + 13);
				} else if (GameState.roleIndex == 3 || GameState.roleIndex == 6
						|| GameState.roleIndex == 9) {
					arrowSprite.setY(playerY + 11);
				} else {
					arrowSprite.setY(playerY + 8);
				}
				arrowSprite.paint(graphics);
				arrowSprite.nextFrame();
			}
		} else if (hurt) {
			// Hurt draws both side sprites together until slideIndex reaches the last frame of
			// arrowSprite.
			if (slideIndex < arrowSprite.getFrameCount() - 1) {
				slideIndex++;

				rightSprite.setX(playerX + 15);
				if (GameState.roleIndex == 5) {
					rightSprite.setY(playerY + 16);
				} else if (GameState.roleIndex == 1 || GameState.roleIndex == 8) {
					rightSprite.setY(playerY + 13);
				} else if (GameState.roleIndex == 3 || GameState.roleIndex == 6
						|| GameState.roleIndex == 9) {
					rightSprite.setY(playerY + 11);
				} else {
					rightSprite.setY(playerY + 8);
				}
				rightSprite.paint(graphics);

				arrowSprite.setX(playerX - 15);
				if (GameState.roleIndex == 5) {
					arrowSprite.setY(playerY + 16);
				} else if (GameState.roleIndex == 1 || GameState.roleIndex == 8) {
					arrowSprite.setY(playerY + 13);
				} else if (GameState.roleIndex == 3 || GameState.roleIndex == 6
						|| GameState.roleIndex == 9) {
					arrowSprite.setY(playerY + 11);
				} else {
					arrowSprite.setY(playerY + 8);
				}
				arrowSprite.paint(graphics);

				rightSprite.nextFrame();
				arrowSprite.nextFrame();
			} else {
				slideIndex = 0;
				hurt = false;
			}
		}
	}
	playerSprite.setX(playerX);
	if (GameState.roleIndex != 5) {
		if (GameState.roleIndex == 1 || GameState.roleIndex == 8) {
			playerSprite.setY(playerY + 13 + offsetY);
		} else if (GameState.roleIndex == 3 || GameState.roleIndex == 6 || GameState.roleIndex == 9) {
			playerSprite.setY(playerY + 11 + offsetY);
		} else {
			playerSprite.setY(playerY + 8 + offsetY);
		}
	} else {
		playerSprite.setY(playerY + 16 + offsetY);
	}
	playerSprite.paint(graphics);
	// The player stays frozen on its frame while blocked, which is while an attack effect is in
	// flight.
	if (!blocked) {
		playerSprite.nextFrame();
	}

	// Player frame 9 shows both badge images at once, one above the head and one at the feet, each
	// moved by bounce.
	if (hintTimer == 2 || playerSprite.getFrame() == 9) {
		graphics.drawImage(InventoryHud.badgeImages[2], playerX, playerY - 65 - bounce,
				Graphics.HCENTER | Graphics.TOP);
	}
	if (attackType == 4 || playerSprite.getFrame() == 9) {
		graphics.drawImage(InventoryHud.badgeImages[3], playerX, playerY + bounce,
				Graphics.HCENTER | Graphics.TOP);
	}

	// Attacks start only after the player reaches a set number of frames. They then set blocked
	// while their effect plays, and end by resetting to idle.
	if (attacking && !drawEffect) {
		// State 11 waits one frame, then plays attackSprite above the player for 20 frames and
		// sets phase to 4 or 3 by facing.
		if (state == 11) {
			if (frameIndex < 1) {
				frameIndex++;
			} else {
				blocked = true;
				if (hitCounter < 20) {
					if (facing == 1) {
						phase = 4;
					} else {
						phase = 3;
					}
					attackSprite.setX(playerX);
					attackSprite.setY(playerY - 10);
					attackSprite.paint(graphics);
					attackSprite.nextFrame();
					hitCounter++;
				} else {
					// After the 20 frames, attackType 0 switches to phase 2 with jumping set; any
					// other type returns straight to idle.
					updateTileFlags();
					if (attackType == 0) {
						phase = 2;
						jumping = true;
						attackTimer = 0;
					} else {
						phase = 0;
						state = 0;
						updateState();
					}
					attacking = false;
					chargeTime = 0;
					frameIndex = 0;
					blocked = false;
					hitCounter = 0;
					chargeTime = 0;
				}
			}
		} else if (state == 13) {
			// State 13 launches chargeSprite 20 px ahead of the player once frameIndex reaches the
			// frame count minus 3.
			if (frameIndex < playerSprite.getFrameCount() - 3) {
				if (frameIndex == 0) {
					if (facing == 1) {
						targetX = playerX + 20;
					} else {
						targetX = playerX - 20;
					}
				}
				frameIndex++;
			} else {
				blocked = true;
				// The projectile moves 8 px per frame until it passes a screen edge. With playerX
				// 100 facing right it is drawn at 120 through 232, for 15 frames, and stops at
				// 240.
				if (targetX < 240 && facing == 1) {
					chargeSprite.setX(targetX);
					chargeSprite.setY(playerY - 10);
					chargeSprite.paint(graphics);
					chargeSprite.nextFrame();
					targetX += 8;
				} else if (targetX > 0 && facing == 0) {
					chargeSprite.setX(targetX);
					chargeSprite.setY(playerY - 10);
					chargeSprite.paint(graphics);
					chargeSprite.nextFrame();
					targetX -= 8;
				} else {
					attacking = false;
					chargeTime = 0;
					frameIndex = 0;
					blocked = false;
					state = 0;
					targetX = 0;
					updateState();
				}
			}
		} else if (state == 15) {
			// State 15 works like state 13 but waits for the frame count minus 7, and the facing
			// picks the floatSprite mode.
			if (frameIndex < playerSprite.getFrameCount() - 7) {
				if (frameIndex == 0) {
					if (facing == 1) {
						targetX = playerX + 20;
						floatSprite.setTransform(0);
					} else {
						targetX = playerX - 20;
						floatSprite.setTransform(2);
					}
				}
				frameIndex++;
			} else {
				blocked = true;
				if (targetX < 240 && facing == 1) {
					floatSprite.setX(targetX);
					floatSprite.setY(playerY - 10);
					floatSprite.paint(graphics);
					floatSprite.nextFrame();
					targetX += 8;
				} else if (targetX > 0 && facing == 0) {
					floatSprite.setX(targetX);
					floatSprite.setY(playerY - 10);
					floatSprite.paint(graphics);
					floatSprite.nextFrame();
					targetX -= 8;
				} else {
					attacking = false;
					chargeTime = 0;
					frameIndex = 0;
					blocked = false;
					state = 0;
					targetX = 0;
					updateState();
				}
			}
		}
	}
}
// Exit effect: exitSprite is drawn 10 px toward the facing side and 20 px up, with state held at
// 10.
if (drawEffect) {
	if (chargeTime < exitSprite.getFrameCount() - 1) {
		chargeTime++;
		if (facing == 0) {
			exitSprite.setX(playerX - 10);
		} else {
			exitSprite.setX(playerX + 10);
		}
		exitSprite.setY(playerY - 20);
		exitSprite.paint(graphics);
		exitSprite.nextFrame();
		state = 10;
	} else {
		drawEffect = false;
		chargeTime = 0;
		// The saved state comes back when the effect ends, but a saved 10 becomes 0 so the player
		// does not stay in the effect state.
		state = savedState;
		if (state == 10) {
			state = 0;
		}
	}
	updateState();
}
// The HUD frame is drawn after the scene so it covers the edges of the play area.
graphics.drawImage(background3, 0, 0, Graphics.TOP | Graphics.LEFT);

// An entry of -1 means an empty slot; the icons sit 20 px apart from x 63, so slot 2 is at x 103.
for (int i = 0; i < GameState.equippedSlots.length; i++) {
	if (GameState.equippedSlots[i] != -1) {
		graphics.drawImage(unnamed.GameCanvas.keyIcons[GameState.equippedSlots[i]],
				63 + i * 20, 42, Graphics.HCENTER | Graphics.VCENTER);
	}
}
// A selected id of 0 means nothing is chosen; otherwise its position in itemIds[0] picks the skill
// icon.
if (GameState.selectedItems[0] != 0) {
	for (int i = 0; i < GameState.itemIds[0].length; i++) {
		if (GameState.selectedItems[0] == GameState.itemIds[0][i]) {
			graphics.drawImage(unnamed.GameCanvas.skillIcons[i], 190, 17,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
if (GameState.selectedItems[1] != 0) {
	for (int i = 0; i < GameState.itemIds[0].length; i++) {
		if (GameState.selectedItems[1] == GameState.itemIds[0][i]) {
			graphics.drawImage(unnamed.GameCanvas.skillIcons[i], 223, 17,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
graphics.drawImage(InventoryHud.starImage, 63, 44, Graphics.TOP | Graphics.LEFT);
graphics.drawImage(InventoryHud.numberImages[0], 86, 44, Graphics.TOP | Graphics.LEFT);
graphics.drawImage(InventoryHud.alertImage, 104, 44, Graphics.TOP | Graphics.LEFT);
graphics.drawImage(InventoryHud.numberImages[1], 196, 22, Graphics.TOP | Graphics.LEFT);
graphics.drawImage(InventoryHud.numberImages[3], 228, 22, Graphics.TOP | Graphics.LEFT);

GameUtil.drawTopBar(graphics, 0);
GameUtil.drawLeftBar(graphics, 0);
GameUtil.drawRightBar(graphics, 0);
GameUtil.drawBottomBar(graphics, 0);
// equipSlots is anchored to the bottom-right corner of the 240x320 screen.
graphics.drawImage(equipSlots, 240, 320,
		Graphics.BOTTOM | Graphics.RIGHT);
hudSprite.paint(graphics);
hudSprite.nextFrame();
// The glow plays through once, then is rewound to frame 0 and turned off.
if (messageShown) {
	if (glowSprite.getFrame() < glowSprite.getFrameCount() - 1) {
		glowSprite.setX(playerX);
		glowSprite.setY(playerY - 10);
		glowSprite.paint(graphics);
		glowSprite.nextFrame();
	} else {
		glowSprite.setSequence(0);
		messageShown = false;
	}
}
// Both hit effects use the same effectFrame counter and the same hitX and hitY.
if (effectActiveA) {
	if (effectFrame < hitSpriteA.getFrameCount() - 1) {
		hitSpriteA.setX(hitX);
		hitSpriteA.setY(hitY - 10);
		hitSpriteA.paint(graphics);
		hitSpriteA.nextFrame();
		effectFrame++;
	} else {
		effectFrame = 0;
		effectActiveA = false;
	}
}
if (effectActiveB) {
	if (effectFrame < hitEffectSprite.getFrameCount() - 1) {
		hitEffectSprite.setX(hitX);
		hitEffectSprite.setY(hitY - 10);
		hitEffectSprite.paint(graphics);
		hitEffectSprite.nextFrame();
		effectFrame++;
	} else {
		effectFrame = 0;
		effectActiveB = false;
	}
}

// The popup rises 10 px per frame for 4 frames and then 1 px per frame for 10 more, so it is gone
// after 50 px of rise.
if (dropFlag) {
	graphics.drawImage(dodgeImage, dropX, animFrame - 40 - popupOffset,
			Graphics.TOP | Graphics.HCENTER);
	// popupOffset holds the rise so far; the branches below pick the step size from it.
	if (popupOffset < 40) {
		popupOffset += 10; // 上浮
	} else if (popupOffset < 50) {
		popupOffset++; // 缓慢上浮
	} else {
		dropFlag = false; // 彻底消失
		popupOffset = 0;
		dropX = 0;
		animFrame = 0;
	}
}
}

/**
 * Runs only while sound is on. Victory music starts on the first frame, the four banner images
 * slide in over the next frames, and after 100 frames the battle music returns.
 */
private void drawVictory() {
if (bossDefeated && !GameState.soundOff) {
	activeCount++;
	if (activeCount == 1) {
		midlet.music.stop();
		midlet.music.load("shengli");
		midlet.music.play();
		midlet.music.applyVolume();
	}
	for (int i = 0; i < comboOffsets.length; i++) {
		// Image x is comboOffsets[i] - i*32 + 30, so the images rest at 30, 78, 126 and 174. Once
		// the last image has arrived they all bob by bounce.
		if (comboOffsets[3] < 240) {
			graphics.drawImage(taskImages[i], comboOffsets[i] - (i << 5) + 30, 70,
					Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(taskImages[i], comboOffsets[i] - (i << 5) + 30,
					70 + bounce, Graphics.TOP | Graphics.LEFT);
		}
		if (activeCount < 100) {
			if (comboOffsets[i] < i * 80) {
				comboOffsets[i] += 20;
			}
		} else {
			// When the time is up the flag and offsets are reset. The battle track is then picked
			// from lastOutcome and, for outcome 0, from whether the role is 9.
			bossDefeated = false;
			comboOffsets = new int[4];
			midlet.music.stop();
			if (GameState.lastOutcome == 0) {
				if (GameState.roleIndex != 9) {
					midlet.music.load("att1");
				} else {
					midlet.music.load("att2");
				}
			} else if (GameState.lastOutcome == 1) {
				midlet.music.load("att2");
			}
			midlet.music.play();
			midlet.music.applyVolume();
		}
	}
}
}

/**
 * Passes the camera and player position to each live entry. A slot is set to null once the entry's
 * sinkDepth reaches 320, the screen height, and null slots are skipped after that.
 */
private void updateEffects() {
if (effects2 != null) {
	for (int i = 0; i < effects2.length; i++) {
		if (effects2[i] != null) {
			effects2[i].updateAndRender(cameraX, cameraY, playerX,
					playerY, offsetY, graphics);
			// 沉出屏幕底部后移除
			if (effects2[i].sinkDepth >= 320) {
				effects2[i] = null;
			}
		}
	}
}
}
}
