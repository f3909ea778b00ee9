/*
 * MoguEnemy is a boss enemy that GameCanvas drives through one updateAndDraw call per frame. That
 * call runs in a fixed order: it checks the player's skills and swings against this enemy, counts
 * down the HP bar intro, runs a wander, chase and slam AI, draws the dust and the body, then
 * handles death and the hit effects. The enemy shares state both ways. It writes into GameCanvas
 * fields such as state, attacking, damagePopup and screenShake, and into GameData quest flags. It
 * reads GameUtil combat values. takeDamage and normalHit are the only places that lower hp, and
 * drawEffects draws the landing dust.
 */
package EvtaVex;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The AI has four modes: idle (the wait after a slam), wandering near spawnX, chasing once
 * chasingPlayer is set, and slamming once it is within 50 px of the player.
 */
public class MoguEnemy {
	public MoguEnemy(int x, int y, unnamed.Sprite deathTemplate, GameCanvas game, unnamed.Sprite dustTemplate, unnamed.Sprite hitTemplate, unnamed.Sprite flashTemplate) {
		this.game = game;
		moguSprite = new unnamed.Sprite("/game1/spx/moguwang.sprite", "/game1/spx/moguwang.png");
		zdxgSprite = new unnamed.Sprite("/game1/spx/zdxg.sprite", "/game1/spx/zdxg.png");
		// The death, dust, hit and flash sprites are built from template sprites passed in, so
		// each enemy gets its own frame counters.
		deathSprite = new unnamed.Sprite(deathTemplate);
		leftDust = new unnamed.Sprite(dustTemplate);
		rightDust = new unnamed.Sprite(dustTemplate);
		// Transform 2 mirrors the right puff against the left one.
		rightDust.setTransform(2);
		hitEffect = new unnamed.Sprite(hitTemplate);
		flashEffect = new unnamed.Sprite(flashTemplate);
		moguSprite.setX(x);
		moguSprite.setY(y);
		// Rows 5 and 6 drive motion. [5][0] is the hop phase (0 sinking, 1 rising) and [5][1] the
		// hop height, from 0 to 18 in steps of 3. [6][0] is the slam jump phase (0 rising, 1
		// falling) and [6][1] the jump offset, down to -60.
		frameOffsets = new int[7][2];
		try {
			barImage = Image.createImage("/game1/xuetiao2.png");
		} catch (IOException ex) {
		}
		frameOffsets[0][0] = 50;
		frameOffsets[0][1] = 100;
		frameOffsets[1][0] = 600;
		frameOffsets[1][1] = 0;
		frameOffsets[2][0] = 0;
		frameOffsets[2][1] = 0;
		frameOffsets[3][0] = 0;
		frameOffsets[3][1] = 0;
		frameOffsets[4][0] = 0;
		frameOffsets[4][1] = 20;
		frameOffsets[5][0] = 0;
		frameOffsets[5][1] = 18;
		frameOffsets[6][0] = 0;
		frameOffsets[6][1] = 0;
		posX = x;
		posY = y;
		// spawnX anchors the wander range of ±150 px.
		spawnX = x;
		//攻击消耗
		attackCost = 30;
		//最大生命
		maxHp = 1000;
		//当前生命
		hp = 1000;
		//经验加成
		expReward = 10;
		// The HP bar starts off to the right at x 250 and slides left 20 px a frame, reaching 10
		// after 12 frames.
		barX = 250;
		// bossQuestId only matters while the boss quest is taken. Any bossQuestId other than 1 or 2 keeps 1000
		// HP, cost 30 and reward 10.
		if (GameData.bossQuestAccepted) {
			if (GameData.bossQuestId == 1) {
				hp = 500;
				maxHp = 500;
				attackCost = 40;
				expReward = 5;
			} else if (GameData.bossQuestId == 2) {
				hp = 700;
				maxHp = 700;
				attackCost = 50;
				expReward = 8;
			}
		}
	}

	/**
	 * scrollX is subtracted from posX to get the screen x, and scrollY is added to posY. playerX
	 * is the player's screen x, groundY marks the player's row and shakeY the current screen
	 * shake.
	 */
	public final void updateAndDraw(final int scrollX, final int scrollY, final int playerX, final int groundY, final int shakeY, Graphics graphics) {
		// Outside a quest, the first time the enemy comes within 100 px of the player while
		// subtitleTrigger is 126 or 149, the tutorial starts and the held key is released. While
		// tutorialActive is set, the enemy is only drawn and its logic is frozen.
		if (GameData.questAccepted != true) {
			//新手训练
			if (posX - scrollX < playerX + 100 && GameData.tutorialActive != true && GameData.subtitleTrigger == 126) {
				GameData.tutorialActive = true;
				this.game.keyReleased(0);
			}
			if (posX - scrollX < playerX + 100 && GameData.tutorialActive != true && GameData.subtitleTrigger == 149) {
				GameData.tutorialActive = true;
				this.game.keyReleased(0);
			}
			if (GameData.tutorialActive == true) {
				this.drawEffects(graphics, scrollX, scrollY, shakeY);
				moguSprite.setX(posX - scrollX);
				moguSprite.setY(posY + scrollY + this.frameOffsets[5][1] - 18 + shakeY + this.frameOffsets[6][1]);
				moguSprite.paint(graphics);
				moguSprite.nextFrame();
				return;
			}
		}
		// Hits are only checked while the enemy stands on the player's row.
		if (posY + scrollY == groundY + 10) {
			if ((this.game.attacking || this.game.autoPlay) && !this.game.skillCasting) {
				// States 13 and 15 land a skill at game.targetX. For example, targetX 120 hits an
				// enemy drawn at screen x 90 to 149. Resetting attacking, state and targetX
				// afterwards ends the skill, so it hits once.
				if (this.game.state == 13) {
					if (posX - scrollX >= this.game.targetX - 30 && posX - scrollX < this.game.targetX + 30) {
						if (this.hp > 0) {
							// (nextInt()>>>1)%100 is always 0..99, so GameUtil.criticalChance 20 gives a 20%
							// crit. A crit deals double damage, but lastDamage records the base
							// value.
							if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
								this.takeDamage(GameUtil.baseDamage << 1);
								this.game.screenShake = true;
								this.game.critBurst = true;
								this.game.damagePopup[1] = 10;
								this.game.critical = true;
							} else {
								this.game.critical = false;
								this.takeDamage(GameUtil.baseDamage);
								this.game.damagePopup[1] = 50;
							}

							this.game.lastDamage = GameUtil.baseDamage;
							this.game.damagePopup[0] = this.posX;
						}

						// The reset runs even when hp is already 0, so the skill is used up on a
						// dead enemy too.
						this.game.flashBackground();
						this.game.attacking = false;
						this.game.castFrame = 0;
						this.game.frameIndex = 0;
						this.game.blocked = false;
						this.game.state = 0;
						this.game.targetX = 0;
						this.game.updateState();
					}
				} else if (this.game.state == 15) {
					if (posX - scrollX >= this.game.targetX - 30 && posX - scrollX < this.game.targetX + 30) {
						if (this.hp > 0) {
							if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
								this.takeDamage(GameUtil.baseDamage << 1);
								this.game.screenShake = true;
								this.game.critBurst = true;
								this.game.damagePopup[1] = 10;
								this.game.critical = true;
							} else {
								this.game.critical = false;
								this.takeDamage(GameUtil.baseDamage);
								this.game.damagePopup[1] = 50;
							}

							this.game.lastDamage = GameUtil.baseDamage;
							this.game.damagePopup[0] = this.posX;
						}

						this.game.flashBackground();
						this.game.attacking = false;
						this.game.castFrame = 0;
						this.game.frameIndex = 0;
						this.game.blocked = false;
						this.game.state = 0;
						this.game.targetX = 0;
						this.game.updateState();
					}
				} else if ((this.game.state == 11 || this.game.autoPlay && this.game.stormSprite.getFrame() == 1) && posX - scrollX >= this.game.playerX - 30 && posX - scrollX < this.game.playerX + 30) {
					if (this.hp > 0) {
						if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
							this.takeDamage(GameUtil.baseDamage << 1);
							this.game.screenShake = true;
							this.game.critBurst = true;
							this.game.damagePopup[1] = 10;
							this.game.critical = true;
						} else {
							this.game.critical = false;
							this.takeDamage(GameUtil.baseDamage);
							this.game.damagePopup[1] = 50;
						}

						this.game.lastDamage = GameUtil.baseDamage;
						this.game.damagePopup[0] = this.posX;
					}

					this.game.flashBackground();
				}
			} else if (!this.game.skillCasting) {
				// Swing hits need the enemy within 50 px on the side the player faces. They count
				// only on the player frame playerSprite.getFrameCount()-4.
				if (this.game.facing == 0) {
					// Facing 0 covers screen x playerX-49 to playerX. With playerX 120 that is 71
					// to 120. Facing 1 mirrors this to the right.
					if (posX - scrollX > playerX - 50 && posX - scrollX <= playerX && this.game.state > 10) {
						if (this.game.playerSprite.getFrame() == this.game.playerSprite.getFrameCount() - 4) {
							if (this.hp > 0) {
								if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
									this.takeDamage(GameUtil.baseDamage << 1);
									this.game.screenShake = true;
									this.game.critBurst = true;
									this.game.lastDamage = GameUtil.baseDamage;
									this.game.damagePopup[0] = this.posX;
									this.game.damagePopup[1] = 10;
									this.game.critical = true;
								} else {
									this.game.critical = false;
									// A normal swing goes through normalHit. That call lowers
									// this enemy's hp 90% of the time and otherwise shows the miss
									// marker.
									this.normalHit(GameUtil.baseDamage);
								}
							}
						}
					}
				} else if (this.game.facing == 1) {
					if (posX - scrollX < playerX + 50 && posX - scrollX >= playerX && this.game.state > 10) {
						if (this.game.playerSprite.getFrame() == this.game.playerSprite.getFrameCount() - 4) {
							if (this.hp > 0) {
								if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
									this.takeDamage(GameUtil.baseDamage << 1);
									this.game.screenShake = true;
									this.game.critBurst = true;
									this.game.lastDamage = GameUtil.baseDamage;
									this.game.damagePopup[0] = this.posX;
									this.game.damagePopup[1] = 10;
									this.game.critical = true;
								} else {
									this.game.critical = false;
									this.normalHit(GameUtil.baseDamage);
								}
							}
						}
					}
				}
			}
		}

		// Within 100 px there is an 8% chance per frame to start chasing. The flag stays set until
		// a slam finishes.
		if (!chasingPlayer && Math.abs(playerX - (posX - scrollX)) <= 100 && (unnamed.GameCanvas.random.nextInt() >>> 1) % 100 < 8) {
			chasingPlayer = true;
		}

		// After 20 frames the bar slides in, then the fill grows 4 px a frame up to 212 (53
		// frames). After that it tracks hp scaled to 212. For example, hp 500 of 1000 gives 106
		// px.
		if (idleTimer < 20) {
			idleTimer++;
		} else {
			if (barX > 10) {
				barX -= 20;
			} else if (hpBarReady != true) {
				if (hpBarFill < 212) {
					hpBarFill += 4;
				} else {
					hpBarReady = true;
				}
			} else {
				hpBarFill = hp * 212 / maxHp;
				// The lag fill is computed before lagHp moves, so it trails by one frame. lagHp is
				// still 0 when the bar becomes ready, so the first tracking frame snaps it up to
				// hp. After that it drains 6 a frame: from 1000 down to 940 takes 10 frames.
				hpBarLagFill = lagHp * 212 / maxHp;
				if (lagHp < hp) {
					lagHp = hp;
				} else if (lagHp > hp) {
					lagHp -= 6;
				}
			}

			if (isDead != true) {
				graphics.drawImage(barImage, barX, 80, 20);
				graphics.drawImage(unnamed.InventoryHud.xgImage, barX + 85, 81, 20);
				unnamed.InventoryHud.drawNumberRight(graphics, barX + 83, 81, hp);
				unnamed.InventoryHud.drawNumber(graphics, barX + 94, 81, maxHp);
				graphics.setColor(255, 75, 105);
				graphics.fillRect(barX + 6, 92, hpBarLagFill, 9);
				graphics.setColor(255, 255, 0);
				graphics.fillRect(barX + 6, 92, hpBarFill, 9);
			}
		}

		if (this.isDead != true) {
			// Nothing in this class clears lowHpWarning once it is set.
			if (this.hp <= 400 && this.game.paused != true) {
				this.game.lowHpWarning = true;
			}

			// After a slam the enemy waits 60 frames, then picks facing 1 or 2 at random and
			// resumes wandering.
			if (idle) {
				++timer;
				if (timer % 60 == 0) {
					facing = (unnamed.GameCanvas.random.nextInt() >>> 1) % 2 + 1;
					idle = false;
					timer = 0;
				}
			} else if (chasingPlayer != true) {
				// Beyond 150 px from spawnX the enemy turns back only when timer hits a multiple
				// of 70. Inside the range it only rethinks its direction at the rest height 18: a
				// 10% roll picks a random facing from 0 to 2, and failing that, a second 10% roll
				// stops it.
				++timer;
				if (posX - spawnX < -150) {
					if (timer % 70 == 0) {
						facing = 2;
					}
				} else if (posX - spawnX > 150) {
					if (timer % 70 == 0) {
						facing = 1;
					}
				} else if (frameOffsets[5][1] == 18) {
					if ((unnamed.GameCanvas.random.nextInt() >>> 1) % 100 < 10) {
						facing = (unnamed.GameCanvas.random.nextInt() >>> 1) % 3;
					} else if ((unnamed.GameCanvas.random.nextInt() >>> 1) % 100 < 10) {
						facing = 0;
					}
				}

				// Wandering moves 1 px a frame, and facing 0 stands still.
				if (facing == 1) {
					--posX;
				} else if (facing == 2) {
					++posX;
				}

				// One hop takes 14 frames. Six steps take the height from 18 to 0, one frame
				// switches the phase, and six steps go back to 18. Touching down at 18 restarts
				// both dust puffs at posX and shakes the screen. The body is drawn at [5][1]-18,
				// so 0 is the top of the hop.
				if (facing == 1 || facing == 2) {
					if (frameOffsets[5][0] == 0) {
						if (frameOffsets[5][1] > 0) {
							frameOffsets[5][1] -= 3;
						} else {
							frameOffsets[5][0] = 1;
						}
					} else if (frameOffsets[5][0] == 1) {
						if (frameOffsets[5][1] < 18) {
							frameOffsets[5][1] += 3;
						} else {
							dustX = posX;
							this.leftDust.setSequence(0);
							this.rightDust.setSequence(0);
							this.game.screenShake = true;
							frameOffsets[5][0] = 0;
						}
					}
				}
			} else if (!slamming) {
				// Within 50 px the enemy first finishes its hop down to rest height 18, then stops
				// and starts the slam.
				if (Math.abs(playerX - (posX - scrollX)) <= 50) {
					if (frameOffsets[5][1] < 18) {
						frameOffsets[5][1] += 3;
					} else {
						if (facing != 0) {
							facing = 0;
							this.game.screenShake = true;
						}

						slamming = true;
						frameOffsets[5][0] = 0;
					}
				} else {
					if (this.moguSprite.getSequence() != 5) {
						this.moguSprite.setSequence(5);
					}

					// The chase moves 3 px a frame toward the player. When both share the same
					// screen x, it neither moves nor changes facing.
					if (playerX < posX - scrollX) {
						posX -= 3;
						facing = 1;
					}

					if (playerX > posX - scrollX) {
						posX += 3;
						facing = 2;
					}

					if (facing == 1 || facing == 2) {
						if (frameOffsets[5][0] == 0) {
							if (frameOffsets[5][1] > 0) {
								frameOffsets[5][1] -= 3;
							} else {
								frameOffsets[5][0] = 1;
							}
						} else if (frameOffsets[5][0] == 1) {
							if (frameOffsets[5][1] < 18) {
								frameOffsets[5][1] += 3;
							} else {
								this.rightDust.setSequence(0);
								this.leftDust.setSequence(0);
								dustX = posX;
								this.game.screenShake = true;
								frameOffsets[5][0] = 0;
							}
						}
					}
				}
			} else {
				// The slam runs in order. Frames 0 to 9 play sequence 2 and frames 10 to 19 play
				// sequence 1, with targetX taken once as the player's screen x. Then the enemy
				// rises 10 a frame to -60 (7 frames) while drifting 2 px a frame toward targetX.
				// It falls 15 a frame back to 0 (4 frames) and starts the zdxg shockwave. Last, it
				// lands.
				++frameIndex;
				if (frameIndex < 10) {
					if (this.moguSprite.getSequence() != 2) {
						this.moguSprite.setSequence(2);
					}
				} else if (frameIndex < 20) {
					if (this.moguSprite.getSequence() != 1) {
						this.moguSprite.setSequence(1);
						targetX = playerX;
					}
				} else if (frameOffsets[6][0] == 0) {
					if (this.moguSprite.getSequence() != 3) {
						this.moguSprite.setSequence(3);
					}

					if (frameOffsets[6][1] > -60) {
						frameOffsets[6][1] -= 10;
					} else {
						frameOffsets[6][0] = 1;
					}

					if (this.targetX < posX - scrollX) {
						posX -= 2;
					}

					if (this.targetX > posX - scrollX) {
						posX += 2;
					}
				} else if (frameOffsets[6][1] < 0) {
					if (this.moguSprite.getSequence() != 2) {
						this.moguSprite.setSequence(2);
						this.zdxgSprite.setSequence(0);
					}

					frameOffsets[6][1] += 15;
				} else {
					if (this.moguSprite.getSequence() != 1) {
						this.moguSprite.setSequence(1);
						this.game.screenShake = true;
					}

					this.zdxgSprite.setX(posX - scrollX);
					this.zdxgSprite.setY(posY + scrollY + shakeY);
					// The shockwave can hurt the player only on its frame 3, within 85 px, and
					// while the player is on the row, not attacking, and not in sequence 18.
					if (zdxgSprite.getFrame() < zdxgSprite.getFrameCount() - 1) {
						zdxgSprite.nextFrame();
						zdxgSprite.paint(graphics);
						if (Math.abs(playerX - (posX - scrollX)) < 85 && posY + scrollY == groundY + 10) {
							if (!this.game.attacking && !this.game.autoPlay && !this.game.skillCasting && this.zdxgSprite.getFrame() == 3
									&& this.game.playerSprite.getSequence() != 18) {
								if (GameUtil.hp > 0) {
									// With energy left, GameUtil.dodgeRate gives a miss. Otherwise the
									// player loses attackCost energy. With no energy left, the
									// player goes to state 7 instead.
									if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.dodgeRate) {
										this.game.dodgeShown = true;
										this.game.dodgeX = playerX;
										this.game.popupY = groundY;
									} else {
										this.game.screenShake = true;
										GameUtil.hp -= attackCost;
										this.game.showHitEffect();
										this.game.state = 1;
										this.game.updateState();
										this.game.critical = false;
										this.game.lastDamage = attackCost;
										this.game.keyReleased(0);
									}
								} else if (this.game.playerSprite.getSequence() != 8) {
									this.game.state = 7;
									this.game.updateState();
								}
							}
						}
					} else {
						// When the shockwave ends, control goes back to the player (state 0)
						// unless they are attacking or casting. The enemy then returns to idle and
						// stops chasing.
						if (moguSprite.getSequence() != 0) {
							moguSprite.setSequence(0);

							if (this.game.skillCasting != true && !game.autoPlay && !this.game.attacking) {
								game.state = 0;
								this.game.updateState();
							}
						}

						frameIndex = 0;
						idle = true;
						chasingPlayer = false;
						slamming = false;
						frameOffsets[6][0] = 0;
						timer = 0;
					}
				}
			}
		}

		// The dust is drawn before the body so it appears behind it. Positions are set after the
		// AI so the drawing matches this frame's movement.
		this.drawEffects(graphics, scrollX, scrollY, shakeY);
		moguSprite.setX(posX - scrollX);
		moguSprite.setY(posY + scrollY + frameOffsets[5][1] - 18 + shakeY + frameOffsets[6][1]);
		moguSprite.paint(graphics);
		moguSprite.nextFrame();


		if (hp <= 0) { //死亡
			// The flags and the experience award happen only on the first frame at hp 0 or less.
			// Checking sequence 6 keeps the award from repeating. For example, a reward of 10
			// gives 10 × GameUtil.expMultiplier.
			if (!isDead) {
				if (GameData.bossQuestAccepted) {
					GameCanvas.questCompleted = true;
					GameData.bossQuestStatus = 2;
				}
				if (GameData.questAccepted) {
					GameCanvas.questCompleted = true;
					GameData.questStatus = 2;
				}
			}

			isDead = true;

			if (moguSprite.getSequence() != 6) {
				moguSprite.setSequence(6);

				deathSprite.setX(posX - scrollX);
				deathSprite.setY(posY + scrollY);

				//经验
				game.levelUpEffect = GameUtil.calcExp(expReward * GameUtil.expMultiplier);
				game.showMessage = true;
				game.message = "获得" + expReward * GameUtil.expMultiplier + "经验!";
			}

			if (deathSprite.getFrame() < deathSprite.getFrameCount() - 1) {
				deathSprite.nextFrame();
				deathSprite.paint(graphics);
			}

			// Moving up 10 px a frame takes the enemy off the player's row, which stops any
			// further hit checks.
			posY -= 10;
		}


		if (hitEffectPlaying) {
			if (hitEffect.getFrame() < hitEffect.getFrameCount() - 1) {
				hitEffect.setX(posX - scrollX);
				// The effect sits 40 px above posY plus the hop and jump offsets, so it follows
				// the body in the air.
				hitEffect.setY(posY + scrollY - 40 + frameOffsets[5][1] + frameOffsets[6][1]);
				hitEffect.nextFrame();
				hitEffect.paint(graphics);
			} else {
				hitEffectPlaying = false;
			}
		}

		if (flashEffectPlaying) {
			if (flashEffect.getFrame() < flashEffect.getFrameCount() - 1) {
				flashEffect.setX(posX - scrollX);
				flashEffect.setY(posY + scrollY - 40 + frameOffsets[5][1] + frameOffsets[6][1]);
				flashEffect.nextFrame();
				flashEffect.paint(graphics);
			} else {
				flashEffectPlaying = false;
			}
		}

	}

	/**
	 * The roll (nextInt()>>>1)%100 is always 0 to 99, so values below 90 hit. A miss puts the
	 * dodge marker at the enemy's screen position through game.cameraX and cameraY.
	 */
	private void normalHit(int damage) {
		if ((game.random.nextInt() >>> 1) % 100 < 90) {
			hp -= damage;
			hitEffect.setSequence(0);
			hitEffectPlaying = true;
			game.damagePopup[1] = 50;
			game.lastDamage = GameUtil.baseDamage;
			game.damagePopup[0] = posX;
		} else {
			game.dodgeShown = true;
			game.dodgeX = posX - game.cameraX;
			game.popupY = posY - game.cameraY;
		}
	}

	/**
	 * Unlike normalHit there is no miss roll here, and it plays the flash effect instead of the
	 * hit effect. Callers set the damage popup themselves.
	 */
	private void takeDamage(int damage) {
		hp -= damage;
		flashEffect.setSequence(0);
		flashEffectPlaying = true;
	}

	/**
	 * The puffs sit 20 px on either side of dustX in screen space. Each setSequence(0) plays them
	 * once through, and only leftDust's frame is checked because both advance together.
	 */
	private void drawEffects(Graphics graphics, int x, int y, int z) {
		rightDust.setX(dustX - x + 20);
		leftDust.setX(dustX - x - 20);
		rightDust.setY(posY + y + z);
		leftDust.setY(posY + y + z);
		if (leftDust.getFrame() < leftDust.getFrameCount() - 1) {
			rightDust.nextFrame();
			leftDust.nextFrame();
			rightDust.paint(graphics);
			leftDust.paint(graphics);
		}
	}


    private int spawnX, 	// 出生点 (x坐标)
    		dustX;	// 脚步特效位置 (x坐标)
	private unnamed.Sprite leftDust;		// 左侧移动特效精灵
	private unnamed.Sprite rightDust;	// 右侧移动特效精灵
	private int[][] frameOffsets;				// 动画位置偏移数组
	private int attackCost;			// 攻击消耗的能量
	private int maxHp;				// 最大生命值
	private int hp;					// 当前生命值
	/**
	 * This counts up to 20 before the HP bar starts to move.
	 */
	private int idleTimer;				// 血条出现前的计时
	private int hpBarFill;				// 血条填充宽度
	/**
	 * This counts frames since the slam began and is reset to 0 when the slam ends.
	 */
	private int frameIndex;					// 攻击动作计时
	private boolean idle;					// 是否处于攻击后的空闲状态
	/**
	 * The idle wait and the wandering turn checks share this counter.
	 */
	private int timer;		// 计时器
	private boolean hpBarReady;					// 血条是否准备好显示
	private boolean isDead;					// 是否死亡
	private boolean slamming;					// 是否已贴近玩家开始攻击
	private boolean chasingPlayer; // 是否被触发
	private unnamed.Sprite moguSprite;		// 本体精灵
	private unnamed.Sprite zdxgSprite;		// 特效精灵
	private unnamed.Sprite deathSprite;		// 死亡精灵
	private unnamed.Sprite hitEffect;		// 受击特效精灵
	private unnamed.Sprite flashEffect;					// 暴击特效精灵
	private GameCanvas game;				// 游戏画布引用
	private Image barImage;		// 血条图片
	private boolean hitEffectPlaying;		// 受击特效是否正在播放
	private boolean flashEffectPlaying;					// 暴击特效是否正在播放
	private int posX;					// 当前位置 X 坐标
	private int posY;					// 当前位置 Y 坐标
	private int facing;				// 移动方向 (0=停, 1=左, 2=右)
	/**
	 * This holds a screen x, compared against posX - scrollX.
	 */
	private int targetX;					// 目标位置 X 坐标
	private int hpBarLagFill;						// 血条延迟填充宽度
	private int barX;			// 血条 X 坐标
	/**
	 * This starts at 0 and trails hp down by 6 a frame.
	 */
	private int lagHp;						// 延迟血量显示

    // 经验值
	private int expReward;
}
