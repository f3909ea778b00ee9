/*
 * Runs the player's per-tick movement and animation on a 32-pixel tile map for a side-scrolling
 * game. updateGame takes the key-chosen action, sets pixel speeds, then spends them one pixel at a
 * time. Between pixels, updateTileFlags samples the collision and effect grids at the player's
 * world position (camera plus screen offset) to land, climb, fall off ledges or stop at walls.
 * Motion is split between the player's screen position and the camera, which also shifts three
 * parallax offsets. keyReleased clears input and stops walking, and updateState keeps the sprite
 * animation in step with state and handles death, revive items and item loss.
 */
package EvtaVex;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InventoryHud;
import unnamed.LoadingScreen;
import unnamed.Sprite;

public final class GameCanvas extends Canvas {

	private MyMIDlet midlet;

	private LoadingScreen loadingScreen;
	private Graphics graphics;
	Random random;
	private int tickCount;
	/**
	 * Only its size is used here: rows times 32 limits vertical scrolling and columns times 32
	 * limits horizontal scrolling.
	 */
	public byte[][] mapData;
	private byte[][] tileData;
	private byte[][] tileData2;
	/**
	 * Codes read by getTile: 1 blocks sideways movement and stops a fall, 5 also stops a fall, 2
	 * and 4 start climbing, and 0 under the feet turns walking into falling.
	 */
	private byte[][] collisionGrid;
	/**
	 * Codes read into tileType: 20, 21 and 22 trigger stage changes and the exit in updateGame.
	 */
	private byte[][] effectData;
	// current movement: 0 idle, 1 jumping up, 2 falling, 3 moving left, 4 moving right
	private int action;

	/**
	 * Action requested by the held key; it is copied into action only while idle.
	 */
	private int keyAction;
	/**
	 * World position is camera plus the player's screen offset on both axes.
	 */
	public int cameraX;

	public int cameraY;

	/**
	 * Horizontal pixels to move this tick, with sign giving direction; the step loop spends its
	 * absolute value one pixel at a time.
	 */
	private int speedX;

	// scroll offsets of the background layers
	private int bgOffset1;

	private int bgOffset2;

	private int bgOffset3;
	public boolean attacking;

	public int playerX;

	public int playerY;
	/**
	 * Collision codes at the feet, 44 px above the feet, and 8 px to either side 12 px above the
	 * feet.
	 */
	private int tileBelow;

	private int tileAbove;

	private int tileLeft;

	private int tileRight;

	private boolean keyReleasedFlag;
	public static boolean gameOver;
	public static boolean bossDefeated;

	public int frameIndex;

	/**
	 * 1 means right with sprite transform 0, and 0 means left with transform 2.
	 */
	public int facing = 1;

	/**
	 * Animation index pushed into playerSprite by updateState: 0 idle, 2 to 4 jump phases, 5
	 * landing, 6 walking, 7 dying, 8 dead, 9 climbing.
	 */
	public int state;

	/**
	 * Number of sprite animations that are mirrored when the player turns.
	 */
	private int animationCount = 19;
	private boolean rising;

	private boolean airborne;

	private boolean jumpStarted;

	public boolean blocked;

	public boolean dead;
	private boolean landed;

	private boolean stageChanging;

	/**
	 * While true, a fall passes through codes 1 and 5; it is cleared at screen y 288 and on key
	 * release.
	 */
	private boolean dropThrough;
	public static boolean exitRequested;
	private int stageDirection;

	/**
	 * Action resumed when the landing animation ends; 0 returns to idle.
	 */
	private int nextAction;

	public int coinCount;
	private int repeatCounter;

	private boolean reviving;
	/**
	 * Pixels risen per tick, read from the last entry downward, so a jump rises 17, 15, ... 3 for
	 * 80 px in total. Entry 0 is never read because the action switches to falling once jumpIndex
	 * reaches 0.
	 */
	private int[] jumpTable = new int[]{1, 3, 5, 7, 9, 11, 13, 15, 17};

	private int jumpIndex;

	/**
	 * Positive moves down; falling adds 2 per tick up to 10, giving 2, 4, 6, 8, 10.
	 */
	private int speedY;
	private int tileType;

	int counter;

	public int lastDamage;

	private Image[] alertList;

	private Image[] bigDigitImages;

	public Sprite playerSprite;

	private Sprite attackSprite;

	private Sprite chargeSprite;

	boolean showMessage;

	String message;

	/**
	 * One game tick: pick speeds from the current action, then step pixel by pixel, returning
	 * early on landing, stage change or exit.
	 */
	private void updateGame() {
		int n2 = 0;
		int n3 = 0;
		int n4 = 0;
		int n5 = 0;
		int n6 = 0;
		if (!this.attacking) {
			GameUtil.setMode(GameUtil.mode);
		}
		// With no lives left, movement stops; animation 7 plays to its last frame, then state 8
		// lets updateState choose revive, item loss or game over.
		if (GameUtil.lives <= 0) {
			if (this.state != 7 && this.state != 8) {
				this.state = 7;
				this.updateState();
			}
			if (this.state == 7) {
				if (this.frameIndex < this.playerSprite.getFrameCount() - 1) {
					++this.frameIndex;
					return;
				}
				this.state = 8;
				this.updateState();
				this.frameIndex = 0;
			}
			return;
		}
		// While idle, the landing animation is finished first, then nextAction resumes or the
		// state drops to 0.
		if (this.action == 0) {
			if (this.state == 5 && this.frameIndex < this.playerSprite.getFrameCount()) {
				++this.frameIndex;
			} else if (this.state == 5) {
				if (this.nextAction == 0) {
					this.state = 0;
					this.updateState();
					this.frameIndex = 0;
				} else {
					this.action = this.nextAction;
				}
			}
			this.speedY = 0;
			this.speedX = 0;
			// Keys are ignored while in the climbing state 9.
			if (this.keyAction > 0 && this.state != 9) {
				this.action = this.keyAction;
				if (this.action == 3) {
					this.nextAction = 3;
					// Mirrors every animation once on turning; the facing check stops this from
					// repeating on each tick.
					if (this.facing != 0) {
						n6 = 0;
						while (n6 < this.animationCount) {
							this.playerSprite.setSequence(n6);
							this.playerSprite.setTransform(2);
							++n6;
						}
						this.attackSprite.setTransform(2);
						this.chargeSprite.setTransform(2);
						this.updateState();
						this.facing = 0;
					}
				} else if (this.action == 4) {
					this.nextAction = 4;
					if (this.facing != 1) {
						n6 = 0;
						while (n6 < this.animationCount) {
							this.playerSprite.setSequence(n6);
							this.playerSprite.setTransform(0);
							++n6;
						}
						this.attackSprite.setTransform(0);
						this.chargeSprite.setTransform(0);
						this.updateState();
						this.facing = 1;
					}
				}
			}
		} else if (this.action == 1) {
			// Jumps unless a climbable tile (2 or 4) is overhead and the player is grounded, in
			// which case it climbs instead.
			if ((this.tileAbove != 2 && this.tileAbove != 4) || this.airborne) {
				if (!this.rising) {
					if (this.state != 2 && this.state != 3 && this.state != 4) {
						this.state = 2;
						this.updateState();
						this.jumpIndex = this.jumpTable.length - 1;
						this.jumpStarted = true;
					}
					// The take-off animation 2 plays through before any height is gained.
					if (this.state == 2 && this.frameIndex < this.playerSprite.getFrameCount()) {
						++this.frameIndex;
					} else {
						this.airborne = true;
						if (this.state != 3 && this.state != 4) {
							this.state = 3;
							this.updateState();
							this.frameIndex = 0;
						}
						if (this.jumpIndex > 0) {
							this.updateMoveDirection();
						}
						n3 = 0;
						if (this.jumpIndex <= 0) {
							this.action = 2;
						} else {
							if (this.jumpIndex > 0) {
								n3 = this.jumpTable[this.jumpIndex--];
							}
							n2 = 0;
							while (n2 < n3) {
								// Above screen y 128 the player sprite moves; at or above that
								// line the camera scrolls instead.
								if (this.playerY > 128) {
									--this.playerY;
								} else {
									--this.cameraY;
								}
								this.updateTileFlags();
								++n2;
							}
						}
					}
				}
			} else {
				// ladder above: climb up
				this.speedY = -4;
				// Snaps x to the ladder column found 44 px above the feet.
				this.snapToTileOffset(this.cameraX + this.playerX, this.cameraY + this.playerY - 44);
				if (this.state != 9) {
					this.state = 9;
					this.updateState();
				}
			}
		} else if (this.action == 2) {
			// Falling: it starts the fall animation once and keeps horizontal drift unless a
			// ladder is underfoot.
			if (this.state != 4 && this.state != 5 && this.state != 9) {
				this.state = 4;
				this.updateState();
				if (this.tileBelow != 4 && this.tileBelow != 2) {
					this.updateMoveDirection();
				}
			}
			if (this.state == 5 && this.frameIndex < this.playerSprite.getFrameCount()) {
				++this.frameIndex;
			} else if (this.state == 5) {
				if (this.nextAction == 0) {
					this.state = 0;
					this.updateState();
					this.action = 0;
					this.frameIndex = 0;
				} else {
					this.action = this.nextAction;
				}
			}
			// A ladder below a grounded player turns the fall into climbing down at 4 px per tick.
			if ((this.tileBelow == 4 || this.tileBelow == 2) && !this.airborne) {
				this.speedY = 4;
				this.dropThrough = false;
				this.snapToTileOffset(this.cameraX + this.playerX, this.cameraY + this.playerY);
				if (this.state != 9) {
					this.state = 9;
					this.updateState();
				}
			} else {
				if (this.speedY < 10) {
					this.speedY += 2;
				}
			}
		} else if (this.action == 3) {
			// Walk speed is 8 px per tick, or 12 while attacking; walking off a ledge (code 0
			// below) becomes a fall unless attacking.
			if (this.attacking) {
				this.speedX = -12;
			} else {
				this.speedX = -8;
			}
			if (this.tileBelow == 0 && !this.attacking) {
				this.action = 2;
				this.airborne = true;
				this.speedX = 0;
			}
		} else if (this.action == 4) {
			if (this.attacking) {
				this.speedX = 12;
			} else {
				this.speedX = 8;
			}
			if (this.tileBelow == 0 && !this.attacking) {
				this.action = 2;
				this.airborne = true;
				this.speedX = 0;
			}
		} else {
			this.speedX = 0;
		}
		// n3 and n4 are the remaining horizontal and vertical pixel budgets; n5 counts scrolled
		// pixels for parallax.
		n3 = Math.abs(this.speedX);
		n4 = Math.abs(this.speedY);
		n5 = 0;
		// move one pixel per step until both speeds are used up
		while (true) {
			if (this.playerY >= 288) {
				this.dropThrough = false;
			}
			// With fewer than 10 coins and the GameData conditions set, the exit only shows a
			// message, and only when lives is 1. Otherwise it exits, except that stage 9 also
			// needs cameraX above 0 and GameData.playerX above 321; keyReleased(0) clears the held
			// input.
			if (this.tileType == 22) {
				if (this.coinCount < 10 && GameData.gold != 2 && GameData.kills != 2 && GameData.showHints) {
					if (GameData.lives == 1 && GameData.kills != 2) {
						this.showMessage = true;
						this.message = "\u4efb\u52a1\u672a\u5b8c\u6210!";
					}
				} else if (GameData.stage != 9 || this.cameraX > 0 && GameData.playerX > 321) {
					exitRequested = true;
					this.keyReleased(0);
					return;
				}
			}
			// Tile 20 starts a stage change in direction 0 and increments GameData.mp; tile 21,
			// only when grounded, goes in direction 1 and decrements it.
			if (this.tileType == 20 && GameData.isLoaded && GameData.tick - 1 == GameData.hp && (GameData.gold == 1 || GameData.kills == 1)) {
				this.stageChanging = true;
				this.stageDirection = 0;
				InventoryHud.effectActive = true;
				InventoryHud.effectType = 1;
				++GameData.mp;
				return;
			}
			if (!this.airborne && this.tileType == 21 && (GameData.gold == 2 || GameData.kills == 2)) {
				this.stageChanging = true;
				this.stageDirection = 1;
				InventoryHud.effectActive = true;
				InventoryHud.effectType = 1;
				--GameData.mp;
				return;
			}
			// The tick ends once both budgets are spent.
			if (n3 <= 0 && n4 <= 0) {
				return;
			}
			if (this.speedY > 0) {
				if (this.action == 2) {
					this.updateTileFlags();
					// Landing is tested only when the feet are on a row boundary, a multiple of 32
					// in world y, so the feet rest exactly on the tile top.
					if ((this.playerY + this.cameraY) % 32 == 0) {
						// A ladder top ends the fall in idle. Codes 1 and 5 land unless dropping
						// through, and leave action 2 so the landing animation can finish and hand
						// over to nextAction.
						if (this.tileBelow == 4 && this.airborne) {
							if (this.state != 5) {
								this.state = 5;
								this.updateState();
							}
							this.speedY = 0;
							this.speedX = 0;
							this.airborne = false;
							this.jumpStarted = false;
							this.action = 0;
							return;
						}
						if ((this.tileBelow == 1 || this.tileBelow == 5) && !this.dropThrough) {
							if (this.state != 5) {
								this.state = 5;
								this.updateState();
								this.landed = true;
							}
							this.speedY = 0;
							this.speedX = 0;
							this.airborne = false;
							this.jumpStarted = false;
							return;
						}
					}
					// Downward the player moves to screen y 192, then the camera scrolls until it
					// reaches rows*32 - 320, then the player moves again. For example, 20 rows let
					// the camera scroll to 320.
					if (this.playerY < 192) {
						++this.playerY;
					} else if (this.cameraY < (this.mapData.length << 5) - 320) {
						++this.cameraY;
					} else {
						++this.playerY;
					}
				}
			} else if (this.speedY < 0) {
				this.rising = true;
				// When climbing up reaches a row boundary with a ladder top (4) underfoot, the
				// climb ends in idle.
				if ((this.playerY + this.cameraY) % 32 == 0) {
					this.updateTileFlags();
					if (this.tileBelow == 4) {
						if (this.state != 0) {
							this.state = 0;
							this.updateState();
						}
						this.speedY = 0;
						this.speedX = 0;
						this.action = 0;
						return;
					}
				}
				if (this.playerY > 128) {
					--this.playerY;
				} else {
					--this.cameraY;
				}
			}
			if (n4 > 0) {
				--n4;
			}
			if (this.speedX < 0 && n3 > 0) {
				this.updateTileFlags();
				if (this.state != 6 && this.action != 1 && this.action != 2 && !this.attacking) {
					this.state = 6;
					this.updateState();
				}
				if (n3 != 0 && this.tileLeft != 1) {
					// Moving left, the player walks to screen x 128. Below 128 with room to
					// scroll, the camera moves left and the player is pushed back toward 128. At
					// cameraX 0 the player walks on, down to x 7.
					if (this.playerX > 128) {
						--this.playerX;
					} else if (this.playerX < 128 && this.cameraX > 0) {
						++n5;
						// Backgrounds shift one pixel every second scrolled pixel, so they move at
						// half speed, and wrap by 366 to stay between -122 and 244.
						if (this.bgOffset1 >= 244) {
							this.bgOffset1 -= 366;
						}
						if (this.bgOffset2 >= 244) {
							this.bgOffset2 -= 366;
						}
						if (this.bgOffset3 >= 244) {
							this.bgOffset3 -= 366;
						}
						if (n5 % 2 == 0) {
							++this.bgOffset1;
							++this.bgOffset2;
							++this.bgOffset3;
						}
						--this.cameraX;
						++this.playerX;
					} else if (this.cameraX > 0) {
						++n5;
						if (this.bgOffset1 >= 244) {
							this.bgOffset1 -= 366;
						}
						if (this.bgOffset2 >= 244) {
							this.bgOffset2 -= 366;
						}
						if (this.bgOffset3 >= 244) {
							this.bgOffset3 -= 366;
						}
						if (n5 % 2 == 0) {
							++this.bgOffset1;
							++this.bgOffset2;
							++this.bgOffset3;
						}
						--this.cameraX;
					} else if (this.playerX > 7) {
						--this.playerX;
					}
				}
			} else if (this.speedX > 0 && n3 > 0) {
				this.updateTileFlags();
				if (this.state != 6 && this.action != 1 && this.action != 2 && !this.attacking) {
					this.state = 6;
					this.updateState();
				}
				if (n3 != 0 && this.tileRight != 1) {
					// Moving right uses 112 as the scroll line, a camera limit of columns*32 -
					// 240, and player x up to 233.
					if (this.playerX < 112) {
						++this.playerX;
					} else if (this.playerX > 112 && this.cameraX < (this.mapData[0].length << 5) - 240) {
						++n5;
						if (this.bgOffset1 <= -122) {
							this.bgOffset1 += 366;
						}
						if (this.bgOffset2 <= -122) {
							this.bgOffset2 += 366;
						}
						if (this.bgOffset3 <= -122) {
							this.bgOffset3 += 366;
						}
						if (n5 % 2 == 0) {
							--this.bgOffset1;
							--this.bgOffset2;
							--this.bgOffset3;
						}
						++this.cameraX;
						--this.playerX;
					} else if (this.cameraX < (this.mapData[0].length << 5) - 240) {
						++n5;
						if (this.bgOffset1 <= -122) {
							this.bgOffset1 += 366;
						}
						if (this.bgOffset2 <= -122) {
							this.bgOffset2 += 366;
						}
						if (this.bgOffset3 <= -122) {
							this.bgOffset3 += 366;
						}
						if (n5 % 2 == 0) {
							--this.bgOffset1;
							--this.bgOffset2;
							--this.bgOffset3;
						}
						++this.cameraX;
					} else if (this.playerX < 233) {
						++this.playerX;
					}
				}
			}
			if (n3 > 0) {
				--n3;
			}
		}
	}

	/**
	 * Clears all held input; walking stops unless an attack is running, and a climber is left idle
	 * with blocked set.
	 */
	public final void keyReleased(int keyCode) {
		this.keyReleasedFlag = true;
		this.repeatCounter = 0;
		this.nextAction = 0;
		this.keyAction = 0;
		this.dropThrough = false;
		if (!this.attacking && (this.action == 3 || this.action == 4)) {
			this.state = 0;
			this.updateState();
			this.action = 0;
			this.speedX = 0;
		}
		if (this.action < 3 && this.state == 9) {
			this.action = 0;
			this.blocked = true;
		}
	}

	/**
	 * Converts a world pixel to a collisionGrid cell and returns 0 for cells outside the grid.
	 */
	private int getTile(int n, int n2) {
		int n3 = 0;
		int n4 = n2 / 32;
		int n5 = n / 32;
		if (n4 >= 0 && n4 < this.collisionGrid.length && n5 >= 0 && n5 < this.collisionGrid[0].length) {
			n3 = this.collisionGrid[n4][n5];
		}
		return n3;
	}

	/**
	 * Returns the collision code at the point; for ladder codes 2 and 4 it moves playerX so the
	 * world x is column*32 + 18. For example, world x 100 with cameraX 40 is column 3, giving
	 * playerX 96 + 18 - 40 = 74.
	 */
	private int snapToTileOffset(int n, int n2) {
		int n3 = 0;
		int n4 = 0;
		int n5 = n2 / 32;
		int n6 = n / 32;
		if (n5 >= 0 && n5 < this.collisionGrid.length && n6 >= 0 && n6 < this.collisionGrid[0].length) {
			n3 = this.collisionGrid[n5][n6];
		}
		if (n3 == 2 || n3 == 4) {
			n4 = (n6 << 5) + 18 - this.cameraX;
			if (this.playerX != n4) {
				this.playerX = n4;
			}
		}
		return n3;
	}

	/**
	 * Refreshes tileType from effectData and the four neighbour codes, all taken at the current
	 * world position.
	 */
	private void updateTileFlags() {
		int n;
		int n2;
		int n3;
		int n5 = this.cameraX + this.playerX;
		int n6 = this.cameraY + this.playerY;
		n3 = 0;
		n2 = n6 / 32;
		n = n5 / 32;
		if (n2 >= 0 && n2 < this.effectData.length && n >= 0 && n < this.effectData[0].length) {
			n3 = this.effectData[n2][n];
		}
		this.tileType = n3;
		this.tileBelow = this.getTile(this.cameraX + this.playerX, this.cameraY + this.playerY);
		this.tileAbove = this.getTile(this.cameraX + this.playerX, this.cameraY + this.playerY - 44);
		this.tileLeft = this.getTile(this.cameraX + this.playerX - 8, this.cameraY + this.playerY - 12);
		this.tileRight = this.getTile(this.cameraX + this.playerX + 8, this.cameraY + this.playerY - 12);
	}

	/**
	 * Calls setAnimation only when the index differs; state 8 also resolves death.
	 */
	public final void updateState() {
		if (this.playerSprite != null) {
			if (this.playerSprite.getSequence() != this.state) {
				this.playerSprite.setSequence(this.state);
			}
			if (this.state == 8) {
				// A remaining kind-21 amount revives the player. The count on the first grid row
				// of kind 21 is reduced, the row is cleared at zero, and the early return skips
				// the defeat music.
				if (GameCanvas.sumAmountByKind(21) > 0) {
					// use up one revive item
					this.dead = true;
					this.reviving = true;
					GameUtil.reset();
					int n = 0;
					while (n < GameData.grid.length) {
						if (GameData.grid[n][0] != 21) {
							++n;
							continue;
						}
						--GameData.grid[n][1];
						if (GameData.grid[n][1] <= 0) {
							GameData.grid[n][0] = 0;
						}
						return;
					}
					return;
				} else if (GameUtil.lives <= 0) {
					boolean b = false;
					for (int n2 = 0; n2 < 4; ++n2) {
						if (GameData.itemSlotCounts[n2][0] != 0) {
							b = true;
							break;
						}
					}
					if (b) {
						// an enemy takes one random item
						int n3 = 0;
						while (true) {
							// Walks the four slots in a cycle, taking each non-empty one with a
							// 50% chance; >>> 1 keeps the random value non-negative before the
							// modulo.
							if (GameData.itemSlotCounts[n3 % 4][0] != 0 && (this.random.nextInt() >>> 1) % 100 < 50) {
								InventoryHud.menuVisible = true;
								InventoryHud.menuIndex = 43;
								final StringBuffer sb = new StringBuffer();
								final String[] systemMessages = GameData.systemMessages;
								// Message 43 gets the item's name appended, looked up in
								// firstTable by item id minus 1.
								systemMessages[43] = sb.append(systemMessages[43]).append(GameData.firstTable[GameData.itemSlotCounts[n3 % 4][0] - 1]).append("\u201d\u88ab\u654c\u4eba\u62a2\u8d70!").toString();
								GameData.itemSlotCounts[n3 % 4][0] = 0;
								break;
							}
							++n3;
						}
					} else {
						GameCanvas.gameOver = true;
					}
				}
				// After item loss or game over, the music switches to the track named shibai.
				this.midlet.music.stop();
				this.midlet.music.load("shibai");
				this.midlet.music.play();
				this.midlet.music.applyVolume();
			}
		}
	}

	/**
	 * Fills the whole 240 by 320 screen white on even ticks only, so the screen flickers on
	 * alternate ticks.
	 */
	public final void flashBackground() {
		if (this.tickCount % 2 == 0) {
			this.graphics.setColor(0xFFFFFF);
			this.graphics.fillRect(0, 0, 240, 320);
		}
	}

}
