package EvtaVex;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShuangtouEnemy {
/**
 * The x and y arguments are stored after init, which does not read them.
 */
public ShuangtouEnemy(MyMIDlet midlet, int x, int y, unnamed.Sprite deathTemplate, GameCanvas game, unnamed.Sprite hitTemplate, unnamed.Sprite burstTemplate) {
	barX = 250;
	paceLeftX = 80;
	paceRightX = 180;
	currentHp = 1000;
	facing = 1;
	this.game = game;
	tougouSprite = new unnamed.Sprite("/game1/spx/shuangtougou.sprite", "/game1/spx/shuangtougou.png");
	fireballSprite = new unnamed.Sprite("/game1/spx/huoqiu.sprite", "/game1/spx/huoqiu.png");
	deathEffect = new unnamed.Sprite(deathTemplate);
	hitEffect = new unnamed.Sprite(hitTemplate);
    burstEffect = new unnamed.Sprite(burstTemplate);
    tougouSprite.setX(x);
    tougouSprite.setY(y);
    init();
    posX = x;
    posY = y;
}

private void init() {
	try {
		barImage = Image.createImage("/game1/xuetiao2.png");
	} catch (IOException ex) {
	}
    // The _blocks entries start at -1, and setDirection sets them to -30.
    for (int i = 0; i < _blocks.length; i++) {
        _blocks[i] = -1;
    }
}


public final void setDirection(int dir) {
	// facing starts at 1, so setDirection(1) makes no sprite change.
	if (facing != dir) {
		facing = dir;
		if (facing == 1) {
			// The mode is applied with each of the 6 sequences selected in turn. The sprite then
			// returns to sequence 0.
			for (int i = 0; i < 6; i++) {
				tougouSprite.setSequence(i);
				tougouSprite.setTransform(0);
			}
			fireballSprite.setTransform(0);
            tougouSprite.setSequence(0);
		} else
			if (facing == 2) {
				for (int i = 0; i < 6; i++) {
					tougouSprite.setSequence(i);
					tougouSprite.setTransform(2);
				}
				fireballSprite.setTransform(2);
                tougouSprite.setSequence(0);
			}
	}
    // This runs on every call, even when the direction is unchanged.
    for (int i = 0; i < _blocks.length; i++) {
        _blocks[i] = -30;
    }

}


public final void normalHit(int damage) {
	// 80% of calls lower currentHp and play the hit effect. The rest only show the miss marker.
	if ((game.random.nextInt() >>> 1) % 100 < 80) {
		currentHp -= damage;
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
 * Unlike normalHit, this always lowers currentHp.
 */
public final void hit(int damage) {
	currentHp -= damage;
	burstEffect.setSequence(0);
	burstPlaying = true;
}

/**
 * Runs the AI, the hit checks, the HP bar and the drawing once per frame, like
 * MoguEnemy.updateAndDraw. The dog paces between screen x paceLeftX and paceRightX, and every 60 frames
 * with the player on its row it turns to them and shoots a fireball along the row.
 */
public final void updateAndDraw(final int scrollX, final int scrollY, final int playerX, final int groundY, final int shakeY, Graphics graphics) {
	final int screenX = posX - scrollX;
	// The dog stands on the player's row when posY + scrollY == groundY + 10.
	final boolean onRow = posY + scrollY == groundY + 10;

	// While a subtitle plays, the dog is only drawn in place.
	if (GameData.tutorialActive) {
		tougouSprite.setX(screenX);
		tougouSprite.setY(posY + scrollY + shakeY);
		tougouSprite.paint(graphics);
		tougouSprite.nextFrame();
		return;
	}

	// The player's skills and swings, with MoguEnemy's rules. normalHit() is the normal hit and
	// hit() the critical or skill hit.
	if (onRow && !isDead) {
		if ((game.attacking || game.autoPlay) && !game.skillCasting) {
			if (game.state == 13 || game.state == 15) {
				if (screenX >= game.targetX - 30 && screenX < game.targetX + 30) {
					if (currentHp > 0) {
						skillHit();
					}
					game.flashBackground();
					game.attacking = false;
					game.castFrame = 0;
					game.frameIndex = 0;
					game.blocked = false;
					game.state = 0;
					game.targetX = 0;
					game.updateState();
				}
			} else if ((game.state == 11 || game.autoPlay && game.stormSprite.getFrame() == 1) && screenX >= game.playerX - 30 && screenX < game.playerX + 30) {
				if (currentHp > 0) {
					skillHit();
				}
				game.flashBackground();
			}
		} else if (!game.skillCasting && game.state > 10 && game.playerSprite.getFrame() == game.playerSprite.getFrameCount() - 4 && currentHp > 0
				&& (game.facing == 0 && screenX > playerX - 50 && screenX <= playerX || game.facing == 1 && screenX < playerX + 50 && screenX >= playerX)) {
			if ((game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
				hit(GameUtil.baseDamage << 1);
				game.screenShake = true;
				game.critBurst = true;
				game.lastDamage = GameUtil.baseDamage;
				game.damagePopup[0] = posX;
				game.damagePopup[1] = 10;
				game.critical = true;
			} else {
				game.critical = false;
				normalHit(GameUtil.baseDamage);
			}
		}
	}

	// HP bar intro as MoguEnemy's: wait 20 frames, slide barX from 250 to 10, grow the fill to
	// 212. Then the fill follows currentHp (1000 is full) and lagHp drains 6 a frame behind it.
	if (idleTimer < 20) {
		idleTimer++;
	} else {
		if (barX > 10) {
			barX -= 20;
		} else if (!hpBarReady) {
			if (hpBarFill < 212) {
				hpBarFill += 4;
			} else {
				hpBarReady = true;
			}
		} else {
			hpBarFill = currentHp * 212 / 1000;
			hpBarLagFill = lagHp * 212 / 1000;
			if (lagHp < currentHp) {
				lagHp = currentHp;
			} else if (lagHp > currentHp) {
				lagHp -= 6;
			}
		}

		if (!isDead) {
			graphics.drawImage(barImage, barX, 80, 20);
			graphics.drawImage(unnamed.InventoryHud.xgImage, barX + 85, 81, 20);
			unnamed.InventoryHud.drawNumberRight(graphics, barX + 83, 81, currentHp);
			unnamed.InventoryHud.drawNumber(graphics, barX + 94, 81, 1000);
			graphics.setColor(255, 75, 105);
			graphics.fillRect(barX + 6, 92, hpBarLagFill, 9);
			graphics.setColor(255, 255, 0);
			graphics.fillRect(barX + 6, 92, hpBarFill, 9);
		}
	}

	if (!isDead) {
		if (isAttacking) {
			if (fireballFlying == 0) {
				// The fireball leaves the mouth on the last frame of the shooting sequence 1.
				if (tougouSprite.getFrame() == tougouSprite.getFrameCount() - 1) {
					fireballX = posX;
					fireballFlying = 1;
					tougouSprite.setSequence(0);
				}
			} else {
				// The fireball flies 4 px a frame the way the dog faces, until it leaves the screen
				// or reaches the player; any contact ends it.
				fireballX += facing == 1 ? -4 : 4;
				fireballSprite.setX(fireballX - scrollX);
				fireballSprite.setY(posY + scrollY + shakeY - 20);
				fireballSprite.paint(graphics);
				fireballSprite.nextFrame();
				boolean over = fireballX - scrollX < -30 || fireballX - scrollX > 270;
				if (!over && onRow && Math.abs(playerX - (fireballX - scrollX)) <= 20
						&& game.playerSprite.getSequence() != 18 && game.playerSprite.getSequence() != 9) {
					if (!game.attacking && !game.autoPlay && !game.skillCasting) {
						if (GameUtil.hp > 0) {
							// A dodgeRate percent roll dodges; otherwise the player loses
							// attackCost. With no health left the player goes to state 7.
							if ((game.random.nextInt() >>> 1) % 100 < GameUtil.dodgeRate) {
								game.dodgeShown = true;
								game.dodgeX = playerX;
								game.popupY = groundY;
							} else {
								game.screenShake = true;
								GameUtil.hp -= attackCost;
								game.showHitEffect();
								game.state = 1;
								game.updateState();
								game.critical = false;
								game.lastDamage = attackCost;
								game.keyReleased(0);
							}
						} else if (game.playerSprite.getSequence() != 8) {
							game.state = 7;
							game.updateState();
						}
					}
					over = true;
				}
				if (over) {
					isAttacking = false;
					fireballFlying = 0;
					attackCooldown = 60;
				}
			}
		} else {
			// Pace at 1 px a frame between screen x paceLeftX and paceRightX.
			if (screenX <= paceLeftX) {
				setDirection(2);
			} else if (screenX >= paceRightX) {
				setDirection(1);
			}
			posX += facing == 1 ? -1 : 1;
			if (attackCooldown > 0) {
				attackCooldown--;
			} else if (onRow && screenX > 0 && screenX < 240) {
				setDirection(playerX < screenX ? 1 : 2);
				tougouSprite.setSequence(1);
				isAttacking = true;
			}
		}
	}

	tougouSprite.setX(posX - scrollX);
	tougouSprite.setY(posY + scrollY + shakeY);
	tougouSprite.paint(graphics);
	tougouSprite.nextFrame();

	if (currentHp <= 0) {
		// The flags and the experience are granted on the first frame at 0 or less, as
		// MoguEnemy does.
		if (!isDead) {
			isDead = true;
			if (GameData.bossQuestAccepted) {
				GameCanvas.questCompleted = true;
				GameData.bossQuestStatus = 2;
			}
			if (GameData.questAccepted) {
				GameCanvas.questCompleted = true;
				GameData.questStatus = 2;
			}
			tougouSprite.setSequence(5);
			deathEffect.setX(posX - scrollX);
			deathEffect.setY(posY + scrollY);
			game.levelUpEffect = GameUtil.calcExp(10 * GameUtil.expMultiplier);
			game.showMessage = true;
			game.message = "获得" + 10 * GameUtil.expMultiplier + "经验!";
		}
		if (deathEffect.getFrame() < deathEffect.getFrameCount() - 1) {
			deathEffect.nextFrame();
			deathEffect.paint(graphics);
		}
		// The dead dog moves 10 px up every frame.
		posY -= 10;
	}

	if (hitEffectPlaying) {
		if (hitEffect.getFrame() < hitEffect.getFrameCount() - 1) {
			hitEffect.setX(posX - scrollX);
			hitEffect.setY(posY + scrollY - 40);
			hitEffect.nextFrame();
			hitEffect.paint(graphics);
		} else {
			hitEffectPlaying = false;
		}
	}
	if (burstPlaying) {
		if (burstEffect.getFrame() < burstEffect.getFrameCount() - 1) {
			burstEffect.setX(posX - scrollX);
			burstEffect.setY(posY + scrollY - 40);
			burstEffect.nextFrame();
			burstEffect.paint(graphics);
		} else {
			burstPlaying = false;
		}
	}
}

// A skill hit is critical criticalChance percent of the time and then deals double damage.
private void skillHit() {
	if ((game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
		hit(GameUtil.baseDamage << 1);
		game.screenShake = true;
		game.critBurst = true;
		game.damagePopup[1] = 10;
		game.critical = true;
	} else {
		game.critical = false;
		hit(GameUtil.baseDamage);
		game.damagePopup[1] = 50;
	}
	game.lastDamage = GameUtil.baseDamage;
	game.damagePopup[0] = posX;
}
	unnamed.Sprite tougouSprite;	// 双头狗精灵

	boolean isDead;				// 是否死亡
	unnamed.Sprite deathEffect;		// 特效精灵
	unnamed.Sprite fireballSprite;	// 火球精灵
	unnamed.Sprite hitEffect;				// 受击特效精灵
	boolean hitEffectPlaying;				// 是否被击中
	int shootAnimFrame;
	int hpBarFill;				// 血条填充宽度
	int hpBarLagFill;			// 血条延迟填充
	GameCanvas game;				// 游戏画布引用
	Image barImage;				// 血条图片
	int facing;					// 朝向 (1=正常, 2=镜像)
	int _blocks[] = new int[10];
	int attackingSlot;
	int burnAnimFrame;
	int fireballFlying;
	int posX;					// 当前位置 X 坐标
	int posY;					// 当前位置 Y 坐标
	int paceRightX;				// 来回走动的右边界（屏幕 X）
	int paceLeftX;					// 来回走动的左边界（屏幕 X）
	int currentHp;				// 当前生命值
	int attackCooldown;
	int idleTimer;
	int barX;			// 血条 X 坐标
	unnamed.Sprite burstEffect;				// 爆炸特效精灵
	boolean hpBarReady;
	boolean isAttacking;
	boolean burstPlaying;				// 爆炸特效是否正在播放
	int lagHp;
	int fireballX;				// 火球位置 (x坐标)
	int attackCost = 40;		// 火球造成的伤害
}
