/*
 * Runs the per-frame logic and drawing for the BossActor enemies held in dujiaoMonsters. For each
 * live slot, updateEnemies resolves the player's strikes against the monster, then moves it by
 * roaming or chasing, then draws its health bar and body, then handles its ranged shot and that
 * shot's hit test against the player, and finally grants death rewards and frees the slot. World
 * coordinates become screen coordinates by subtracting cameraX and cameraY, while playerX and
 * playerY are already compared as screen values. Monster and player state are shared through each
 * monster's state object and static GameUtil and GameData values, so the order of the steps within
 * one pass matters.
 */
package EvtaVex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.InventoryHud;

/**
 * Holds the camera offset, the player's screen position and the monster slots that updateEnemies
 * walks once per call.
 */
public final class GameCanvas extends Canvas {
	private int frameInterval;
	private Graphics graphics;
	public int cameraX;
	public int cameraY;
	public int playerX;
	public int playerY;
	/**
	 * Static, so it is not tied to one canvas instance; updateEnemies sets it true when
	 * state.coinCount reaches 10.
	 */
	public static boolean bossDefeated;
	public int state;
	public boolean paused;
	/**
	 * Extra vertical shift added to the body and hurt sprite positions, but not to the health bar,
	 * death, arm or projectile sprites.
	 */
	private int offsetY;
	/**
	 * A slot is set to null once its monster's jumpOffset reaches 320, and null slots are skipped,
	 * so the array length never changes.
	 */
	private BossActor[] dujiaoMonsters;

	/**
	 * Updates and paints every non-null monster in slot order; each monster's steps all finish
	 * before the next slot is read, and graphics is used for every draw.
	 */
	private void updateEnemies() {
		if (this.dujiaoMonsters != null) {
			for (int i = 0; i < this.dujiaoMonsters.length; i++) {
				if (this.dujiaoMonsters[i] != null) {
					BossActor dujiao = this.dujiaoMonsters[i];

					// 镜头与玩家状态的局部副本
					final int cameraX = this.cameraX;
					final int cameraY = this.cameraY;
					final int playerX = this.playerX;
					final int playerY = this.playerY;
					final int offsetY = this.offsetY;
					final Graphics graphics = this.graphics;

					// 遇敌状态处理 +++++++++++++++++++++++++++++++
					if (dujiao.y - cameraY == playerY && dujiao.dying == false) {
						// Player-driven strikes (attacking or autoPlay) are resolved here; the
						// else branch handles contact with a player who is not running such a
						// command.
						if (dujiao.state.attacking == true || dujiao.state.autoPlay == true) {
							if (dujiao.state.drawEffect == false) {
								if (dujiao.state.state == 13) {
									// Hit window is 60 pixels wide around targetX: with targetX
									// 100, a monster at screen x 70 is hit but one at 130 is not.
									if ((dujiao.x - cameraX) >= (dujiao.state.targetX - 30) && (dujiao.x - cameraX) < (dujiao.state.targetX + 30)) {
										if (dujiao.health > 0) {
											// The unsigned shift clears the sign bit, so the roll
											// is 0 to 99 and a hitChance of 30 gives a 30 in 100
											// chance of a critical.
											if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.hitChance) {
												// A critical passes twice healAmount, so a
												// healAmount of 7 becomes 14.
												dujiao.blast(GameUtil.healAmount << 1);
												dujiao.state.enemyHit = true;
												dujiao.state.critFlag = true;
												dujiao.state.damagePopup[1] = 10;
												dujiao.state.critical = true;
											} else {
												dujiao.state.critical = false;
												dujiao.blast(GameUtil.healAmount);
												dujiao.state.damagePopup[1] = 50;
											}
											// lastDamage stores the base amount even when the
											// doubled value was applied.
											dujiao.state.lastDamage = GameUtil.healAmount;
											dujiao.state.damagePopup[0] = dujiao.x;
											// Turns the monster according to which side of the
											// player's state position it is on.
											if ((dujiao.x - cameraX) < dujiao.state.playerX) {
												dujiao.setDirection(2);
											} else {
												dujiao.setDirection(1);
											}
										}
										// The command is closed out once the monster is inside the
										// window, even if its health is already zero, so the
										// player state returns to 0.
										dujiao.state.finishHit();
										dujiao.state.attacking = false;
										dujiao.state.chargeTime = 0;
										dujiao.state.frameIndex = 0;
										dujiao.state.blocked = false;
										dujiao.state.state = 0;
										dujiao.state.targetX = 0;
										dujiao.state.applyState();
									}
								} else if (dujiao.state.state == 15) {
									if ((dujiao.x - cameraX) >= (dujiao.state.targetX - 30) && (dujiao.x - cameraX) < (dujiao.state.targetX + 30)) {
										if (dujiao.health > 0) {
											if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.hitChance) {
												dujiao.blast(GameUtil.healAmount << 1);
												dujiao.state.enemyHit = true;
												dujiao.state.critFlag = true;
												dujiao.state.damagePopup[1] = 10;
												dujiao.state.critical = true;
												// A cooldown of 100 makes the movement step below
												// skip this monster and count down instead for 100
												// calls.
												dujiao.cooldown = 100;
											} else {
												dujiao.state.critical = false;
												dujiao.blast(GameUtil.healAmount);
												dujiao.state.damagePopup[1] = 50;
												dujiao.cooldown = 100;
											}
											dujiao.state.lastDamage = GameUtil.healAmount;
											dujiao.state.damagePopup[0] = dujiao.x;
										}
										dujiao.state.finishHit();
										dujiao.state.attacking = false;
										dujiao.state.chargeTime = 0;
										dujiao.state.frameIndex = 0;
										dujiao.state.blocked = false;
										dujiao.state.state = 0;
										dujiao.state.targetX = 0;
										dujiao.state.applyState();
									}
								} else if (dujiao.state.state == 11 || (dujiao.state.autoPlay == true && dujiao.state.bannerSprite.getFrame() == 1)) {
									if ((dujiao.x - cameraX) >= (dujiao.state.playerX - 30) && (dujiao.x - cameraX) < (dujiao.state.playerX + 30)) {
										if (dujiao.health > 0) {
											if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.hitChance) {
												dujiao.blast(GameUtil.healAmount << 1);
												dujiao.state.enemyHit = true;
												dujiao.state.critFlag = true;
												dujiao.state.damagePopup[1] = 10;
												dujiao.state.critical = true;
											} else {
												dujiao.state.critical = false;
												dujiao.blast(GameUtil.healAmount);
												dujiao.state.damagePopup[1] = 50;
											}
											dujiao.state.lastDamage = GameUtil.healAmount;
											dujiao.state.damagePopup[0] = dujiao.x;
										}
										dujiao.state.finishHit();
									}
								}
							}
						} else if (dujiao.state.drawEffect == false) {
							// Facing 0 matches a monster up to 50 pixels to the left of the
							// player, including exactly at playerX.
							if (dujiao.state.facing == 0) {
								if ((dujiao.x - cameraX > playerX - 50) && (dujiao.x - cameraX <= playerX)) {
									if (dujiao.state.state > 10) {
										// The strike lands on one frame only, four from the end:
										// with 12 frames that is frame 8.
										if (dujiao.state.playerSprite.getFrame() == dujiao.state.playerSprite.getFrameCount() - 4) {
											if (dujiao.health > 0) {
												if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.hitChance) {
													// Mode 0 applies double damage; mode 1 passes the
													// monster's whole remaining health, recording it in
													// lastDamage first.
													if (GameUtil.mode == 0) {
														dujiao.blast(GameUtil.healAmount << 1);
														dujiao.state.lastDamage = GameUtil.healAmount;
													} else if (GameUtil.mode == 1) {
														dujiao.state.lastDamage = dujiao.health;
														dujiao.blast(dujiao.health);
													}
													dujiao.state.enemyHit = true;
													dujiao.state.critFlag = true;
													dujiao.state.damagePopup[0] = dujiao.x;
													dujiao.state.damagePopup[1] = 10;
													dujiao.state.critical = true;
												} else {
													dujiao.state.critical = false;
													// A non-critical contact goes through hit rather
													// than blast, and lastDamage and damagePopup are
													// left unchanged here.
													dujiao.hit(GameUtil.healAmount);
												}
												dujiao.setDirection(2);
											}
										}
									}
								}
							} else if (dujiao.state.facing == 1) {
								// Facing 1 mirrors the test: a monster from playerX up to 49
								// pixels to its right.
								if ((dujiao.x - cameraX < playerX + 50) && (dujiao.x - cameraX >= playerX)) {
									if (dujiao.state.state > 10) {
										if (dujiao.state.playerSprite.getFrame() == dujiao.state.playerSprite.getFrameCount() - 4) {
											if (dujiao.health > 0) {
												if (((dujiao.state.random.nextInt() >>> 1) % 100) < GameUtil.hitChance) {
													if (GameUtil.mode == 0) {
														dujiao.blast(GameUtil.healAmount << 1);
														dujiao.state.lastDamage = GameUtil.healAmount;
													} else if (GameUtil.mode == 1) {
														dujiao.state.lastDamage = dujiao.health;
														dujiao.blast(dujiao.health);
													}
													dujiao.state.enemyHit = true;
													dujiao.state.critFlag = true;
													dujiao.state.damagePopup[0] = dujiao.x;
													dujiao.state.damagePopup[1] = 10;
													dujiao.state.critical = true;
												} else {
													dujiao.state.critical = false;
													dujiao.hit(GameUtil.healAmount);
												}
												dujiao.setDirection(1);
											}
										}
									}
								}
							}
						}
					}

					// 游走逻辑处理 +++++++++++++++++++++++++++++
					if (dujiao.dying == false && dujiao.cooldown <= 0) {
						if (dujiao.retreating == true) {
							// 自动游走
							if (dujiao.deathTimer % 30 == 0) {
								// The unsigned shift keeps the value non-negative, so this yields
								// 1 or 2.
								dujiao.moveDirection = ((unnamed.GameCanvas.random.nextInt() >>> 1) % 2) + 1;
							}
						} else {
							// 追踪玩家移动
							if (dujiao.dead == false) {
								if (dujiao.y - cameraY == playerY) {
									// The player is 1 to 149 pixels ahead of a monster moving in
									// direction 2: playerX 200 and screen x 120 give 80, which
									// starts an attack.
									if (playerX - (dujiao.x - cameraX) < 150 && playerX - (dujiao.x - cameraX) > 0 && dujiao.moveDirection == 2) {
										if (dujiao.stunned == false) {
											dujiao.moveDirection = 3;
											// The launch point is saved in offsetX and offsetY,
											// and sinkOffset keeps the direction so movement can
											// resume after the shot.
											dujiao.offsetX = dujiao.x;
											dujiao.offsetY = dujiao.y;
											dujiao.sinkOffset = 2;
										}
									} else if (playerX - (dujiao.x - cameraX) > -150 && playerX - (dujiao.x - cameraX) <= 0 && dujiao.moveDirection == 1) {
										if (dujiao.stunned == false) {
											dujiao.moveDirection = 3;
											dujiao.offsetX = dujiao.x;
											dujiao.offsetY = dujiao.y;
											dujiao.sinkOffset = 1;
										}
									} else {
										dujiao.move();
									}
								} else {
									dujiao.move();
								}
							} else if (dujiao.dead == true) {
								// The dead flag only lasts until the body animation reaches its
								// last frame, then the sequence returns to 0.
								if (dujiao.bodySprite.getFrame() >= dujiao.bodySprite.getFrameCount() - 1) {
									dujiao.dead = false;
									dujiao.bodySprite.setSequence(0);
								}
							}
						}
					} else {
						// Runs for dying monsters too, so cooldown keeps dropping and can pass
						// below zero.
						dujiao.cooldown--;
					}

					// 玩家命令完整状态设置 ++++++++++++++++++++++++++++++++++++++++++++
					if (dujiao.state.playerSprite.getSequence() == 1
							&& dujiao.state.playerSprite.getFrame() == dujiao.state.playerSprite.getFrameCount() - 1) {
						dujiao.state.state = 0;
						dujiao.state.applyState();
					}

					// 绘制血条 +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
					if (dujiao.health > 0) {
						// Anchor 20 is Graphics.TOP | Graphics.LEFT.
						graphics.drawImage(dujiao.shadowImage, dujiao.x - cameraX - 25, dujiao.y - cameraY - 70, 20);
						graphics.setColor(0xFFFF00);
						// Bar width scales to 43 pixels: health 50 of maxHealth 200 gives 43 * 50
						// / 200 = 10 pixels.
						graphics.fillRect(dujiao.x - cameraX - 21, dujiao.y - cameraY - 66, (43 * dujiao.health) / dujiao.maxHealth, 3);
						InventoryHud.drawNumberRight(graphics, dujiao.x - cameraX - 3, dujiao.y - cameraY - 76, dujiao.health);
						InventoryHud.drawNumber(graphics, dujiao.x - cameraX + 5, dujiao.y - cameraY - 76, dujiao.maxHealth);
						graphics.drawImage(InventoryHud.xgImage, dujiao.x - cameraX + 5, dujiao.y - cameraY - 76, Graphics.TOP | Graphics.RIGHT);
					}

					// 绘制小怪 +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
					if (!dujiao.retreating && dujiao.jumpOffset < 320) { // 小怪存在,直接摆放位置
						dujiao.bodySprite.setX(dujiao.x - cameraX);
						dujiao.bodySprite.setY(dujiao.y - cameraY + offsetY + 13 - dujiao.jumpOffset);
						dujiao.bodySprite.paint(graphics);
						dujiao.bodySprite.nextFrame();
					} else if (dujiao.jumpOffset < 320) {
						dujiao.hurtSprite.setX(dujiao.x - cameraX);
						dujiao.hurtSprite.setY(dujiao.y - cameraY + offsetY + 10);
						dujiao.hurtSprite.nextFrame();
						dujiao.hurtSprite.paint(graphics);
						if (dujiao.deathSprite.getFrame() < dujiao.deathSprite.getFrameCount() - 1) {
							dujiao.deathSprite.setX(dujiao.x - cameraX);
							dujiao.deathSprite.setY(dujiao.y - cameraY + 10);
							dujiao.deathSprite.nextFrame();
							dujiao.deathSprite.paint(graphics);
						}

						// Retreating ends after the 208 count runs out, which also restores the
						// timer and rewinds the death sprite for next use.
						if (dujiao.deathTimer > 0) {
							dujiao.deathTimer--;
						} else {
							dujiao.retreating = false;
							dujiao.deathTimer = 208;
							dujiao.deathSprite.setSequence(0);
						}
					}

					// 出手攻击 ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
					if (dujiao.moveDirection == 3 && !dujiao.stunned && dujiao.sinkOffset != 0 && dujiao.idleTimer <= 0) {
						if (dujiao.bodySprite.getSequence() != 2) {
							dujiao.bodySprite.setSequence(2);
						}
						dujiao.blastSprite.setSequence(0);
						if (dujiao.sinkOffset == 1) {
							dujiao.blastSprite.setX(dujiao.offsetX - cameraX - 10);
							dujiao.blastSprite.setY(dujiao.offsetY - cameraY - 13);
						} else if (dujiao.sinkOffset == 2) {
							dujiao.blastSprite.setX(dujiao.offsetX - cameraX + 10);
							dujiao.blastSprite.setY(dujiao.offsetY - cameraY - 13);
						}

						// The projectile appears only during the last four body frames: with 10
						// frames, frames 6 to 9.
						if (dujiao.bodySprite.getFrame() > dujiao.bodySprite.getFrameCount() - 5) {
							dujiao.blastSprite.paint(graphics);
						}

						// On the final frame the shot is released: stunned marks a shot in flight,
						// and idleTimer 50 delays the next attack.
						if (dujiao.bodySprite.getFrame() == dujiao.bodySprite.getFrameCount() - 1) {
							dujiao.stunned = true;
							dujiao.idleTimer = 50;
						}
					} else if (dujiao.moveDirection == 3 && dujiao.idleTimer > 0) {
						dujiao.idleTimer--;
						dujiao.bodySprite.setSequence(0);
					}

					// While stunned the projectile flies from offsetX, which is moved instead of
					// the monster's own x.
					if (dujiao.stunned) {
						if (dujiao.blastSprite.getSequence() != 1) {
							dujiao.blastSprite.setSequence(1);
							dujiao.bodySprite.setSequence(4);
						}

						if (dujiao.sinkOffset == 1) {
							dujiao.blastSprite.setX(dujiao.offsetX - cameraX - 20);
							dujiao.blastSprite.setY(dujiao.offsetY - cameraY - 20);
						} else {
							dujiao.blastSprite.setX(dujiao.offsetX - cameraX + 20);
							dujiao.blastSprite.setY(dujiao.offsetY - cameraY - 20);
						}

						dujiao.blastSprite.paint(graphics);
						dujiao.blastSprite.nextFrame();
						// The shot moves 4 pixels per call until it passes screen x -30 going left
						// or 270 going right, then movement resumes in the saved direction.
						if (dujiao.sinkOffset == 1) {
							if (dujiao.offsetX - cameraX > -30) {
								dujiao.offsetX -= 4;
							} else {
								dujiao.moveDirection = dujiao.sinkOffset;
								dujiao.stunned = false;
							}
						} else if (dujiao.sinkOffset == 2) {
							if (dujiao.offsetX - cameraX < 270) {
								dujiao.offsetX += 4;
							} else {
								dujiao.moveDirection = dujiao.sinkOffset;
								dujiao.stunned = false;
							}
						}

						// 飞行物命中玩家
						if (dujiao.state.playerSprite.getSequence() != 18 && dujiao.state.playerSprite.getSequence() != 9) {
							// Hit box is 40 pixels wide around the player and reaches from 60
							// pixels above to 20 below the player's y.
							if (dujiao.offsetX - cameraX <= dujiao.state.playerX + 20
									&& dujiao.offsetX - cameraX >= dujiao.state.playerX - 20
									&& dujiao.offsetY - cameraY <= dujiao.state.playerY + 20
									&& dujiao.offsetY - cameraY >= dujiao.state.playerY - 60) {
								// Damage needs ammo left and a player not attacking, auto-playing
								// or showing an effect; otherwise the shot still ends below
								// without effect.
								if (GameUtil.ammo > 0 && dujiao.state.attacking == false && dujiao.state.autoPlay == false
										&& dujiao.state.drawEffect == false) {
									int hitRoll = ((dujiao.state.random.nextInt() >>> 1) % 100);
									// A roll below critChance sets dropFlag at the player's
									// position and takes no ammo.
									if (hitRoll < GameUtil.critChance) {
										dujiao.state.dropFlag = true;
										dujiao.state.dropX = playerX;
										dujiao.state.animFrame = playerY;
									} else {
										// Otherwise ammo loses the monster's damage and every
										// player action is cleared into state 1.
										GameUtil.ammo -= dujiao.damage;
										dujiao.state.clearActions();
										dujiao.state.state = 1;
										dujiao.state.applyState();
										dujiao.state.enemyHit = true;
										dujiao.state.critical = false;
										dujiao.state.lastDamage = dujiao.damage;
										dujiao.state.attacking = false;
										dujiao.state.autoPlay = false;
										dujiao.state.drawEffect = false;
										dujiao.state.keyReleased(0);
									}
								} else if (GameUtil.ammo <= 0) {
									if (dujiao.state.playerSprite.getSequence() != 8) {
										dujiao.state.state = 7;
										dujiao.state.applyState();
									}
								}
								// Any contact ends the shot, whatever its effect.
								dujiao.moveDirection = dujiao.sinkOffset;
								dujiao.stunned = false;
							}
						}
					}

					// A dead monster stays in its slot, rising, until jumpOffset reaches 320.
					if (dujiao.health <= 0) {
						dujiao.deathTimer = 208;
						dujiao.retreating = false;
						dujiao.dying = true;
						// Switching to sequence 3 means the reward below is granted only on the
						// first call after death.
						if (dujiao.bodySprite.getSequence() != 3) {
							// Experience is strikeDamage times expMultiplier, for example 15 * 2 =
							// 30.
							dujiao.state.dead = GameUtil.expText(dujiao.strikeDamage * GameUtil.expMultiplier);
							dujiao.state.showMessage = true;
							dujiao.state.message = "获得" + (dujiao.strikeDamage * GameUtil.expMultiplier) + "经验!";
							dujiao.deathSprite.setY(dujiao.y - cameraY + 10);
							dujiao.bodySprite.setSequence(3);
							// coinCount only counts up under the GameData condition and stops at
							// 10, where bossDefeated is set and GameData.kills becomes 2.
							if (GameData.isSaved && (GameData.tick - 1) == GameData.hp && !GameData.isLoaded) {
								if (dujiao.state.coinCount < 10) {
									dujiao.state.coinCount++;
									if (dujiao.state.coinCount == 10) {
										bossDefeated = true;
										GameData.kills = 2;
									}
								}
							}
						}
						if (dujiao.deathSprite.getFrame() < dujiao.deathSprite.getFrameCount() - 1) {
							dujiao.deathSprite.setX(dujiao.x - cameraX);
							dujiao.deathSprite.nextFrame();
							dujiao.deathSprite.paint(graphics);
						}
						// At 10 per call, 32 calls after death jumpOffset reaches 320 and the slot
						// is freed.
						dujiao.jumpOffset += 10;
					}

					// Each arm effect plays once through its frames and is then hidden by clearing
					// its flag.
					if (dujiao.showLeftArm) {
						if (dujiao.leftArmSprite.getFrame() < dujiao.leftArmSprite.getFrameCount() - 1) {
							dujiao.leftArmSprite.setX(dujiao.x - cameraX);
							dujiao.leftArmSprite.setY(dujiao.y - cameraY - 10);
							dujiao.leftArmSprite.nextFrame();
							dujiao.leftArmSprite.paint(graphics);
						} else {
							dujiao.showLeftArm = false;
						}
					}

					if (dujiao.showRightArm) {
						if (dujiao.rightArmSprite.getFrame() < dujiao.rightArmSprite.getFrameCount() - 1) {
							dujiao.rightArmSprite.setX(dujiao.x - cameraX);
							dujiao.rightArmSprite.setY(dujiao.y - cameraY - 10);
							dujiao.rightArmSprite.nextFrame();
							dujiao.rightArmSprite.paint(graphics);
						} else {
							dujiao.showRightArm = false;
						}
					}

					// Frees the slot at the end of the pass, after all drawing for this monster is
					// done.
					if (this.dujiaoMonsters[i].jumpOffset >= 320) {
						this.dujiaoMonsters[i] = null;
					}
				}
			}
		}
	}

}
