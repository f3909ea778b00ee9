package EvtaVex;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InventoryHud;
import unnamed.Sprite;

/**
 * The plain boss of spawn code 53. BossActor3 (54), StateEnemy (55) and StaticActor (52) are the
 * same boss under other spawn codes. updateAndDraw runs its AI, the hit checks, the HP bar and
 * the drawing once per frame, like MoguEnemy.updateAndDraw: it patrols 100 px either side of its
 * spawn point, walks up to a player on its row, strikes at close range and rises away when it
 * dies. posX and posY are world coordinates.
 */
public class BossActor1 {
	public BossActor1(int x, int y, Sprite deathTemplate, GameCanvas game, Sprite hitTemplate, Sprite flashTemplate) {
		this(x, y, deathTemplate, game, hitTemplate, flashTemplate, "/game1/spx/moguwang");
	}

	/**
	 * body is the path of the body sprite without its extension; the .sprite file needs sequence
	 * 0 walking, 1 striking (the blow lands on its last frame) and 2 dead.
	 */
	BossActor1(int x, int y, Sprite deathTemplate, GameCanvas game, Sprite hitTemplate, Sprite flashTemplate, String body) {
		this.game = game;
		bodySprite = new Sprite(body + ".sprite", body + ".png");
		deathSprite = new Sprite(deathTemplate);
		hitEffect = new Sprite(hitTemplate);
		flashEffect = new Sprite(flashTemplate);
		try {
			barImage = Image.createImage("/game1/xuetiao2.png");
		} catch (IOException ex) {
		}
		posX = x;
		posY = y;
		spawnX = x;
	}

	public final void updateAndDraw(final int scrollX, final int scrollY, final int playerX, final int groundY, final int shakeY, Graphics graphics) {
		final int screenX = posX - scrollX;
		// The boss stands on the player's row when posY + scrollY == groundY + 10.
		final boolean onRow = posY + scrollY == groundY + 10;

		// While a subtitle plays, the boss is only drawn in place.
		if (GameData.tutorialActive) {
			this.drawBody(graphics, screenX, scrollY, shakeY);
			return;
		}

		if (onRow && !isDead) {
			this.checkHits(screenX, playerX);
		}

		if (!isDead) {
			if (cooldown > 0) {
				--cooldown;
			}
			if (striking) {
				// The blow lands on the last frame of sequence 1, on a player within 50 px who is
				// not in a move; then the boss waits 40 frames before it can strike again.
				if (bodySprite.getFrame() == bodySprite.getFrameCount() - 1) {
					if (onRow && Math.abs(playerX - screenX) < 50 && !this.game.attacking && !this.game.autoPlay && !this.game.drawEffect
							&& this.game.playerSprite.getSequence() != 18) {
						this.hurtPlayer(playerX, groundY);
					}
					striking = false;
					cooldown = 40;
					bodySprite.setSequence(0);
				}
			} else if (onRow && Math.abs(playerX - screenX) <= 120) {
				// A player on its row within 120 px: it turns to them and walks up at 2 px a frame,
				// and strikes from 30 px.
				this.setFacing(playerX < screenX ? 1 : 2);
				if (Math.abs(playerX - screenX) > 30) {
					posX += facing == 1 ? -2 : 2;
				} else if (cooldown <= 0) {
					bodySprite.setSequence(1);
					striking = true;
				}
			} else {
				// Patrol at 1 px a frame, turning back beyond 100 px from spawnX.
				if (posX - spawnX < -100) {
					this.setFacing(2);
				} else if (posX - spawnX > 100) {
					this.setFacing(1);
				}
				posX += facing == 1 ? -1 : 1;
			}

			// HP bar at the top of the screen while the boss is in view. 212 px is full health.
			if (screenX > -40 && screenX < 280) {
				graphics.drawImage(barImage, 10, 80, 20);
				graphics.drawImage(InventoryHud.xgImage, 95, 81, 20);
				InventoryHud.drawNumberRight(graphics, 93, 81, hp);
				InventoryHud.drawNumber(graphics, 104, 81, maxHp);
				graphics.setColor(255, 255, 0);
				graphics.fillRect(16, 92, hp * 212 / maxHp, 9);
			}
		}

		this.drawBody(graphics, screenX, scrollY, shakeY);

		if (hp <= 0) {
			// The flags and the experience are granted on the first frame at hp 0 or less, as
			// MoguEnemy does.
			if (!isDead) {
				isDead = true;
				if (GameData.isBattle) {
					GameCanvas.bossDefeated = true;
					GameData.gold = 2;
				}
				if (GameData.isSaved) {
					GameCanvas.bossDefeated = true;
					GameData.kills = 2;
				}
				bodySprite.setSequence(2);
				deathSprite.setX(screenX);
				deathSprite.setY(posY + scrollY);
				game.dead = GameUtil.calcExp(expReward * GameUtil.expMultiplier);
				game.showMessage = true;
				game.message = "获得" + expReward * GameUtil.expMultiplier + "经验!";
			}
			if (deathSprite.getFrame() < deathSprite.getFrameCount() - 1) {
				deathSprite.nextFrame();
				deathSprite.paint(graphics);
			}
			// The dead boss moves 10 px up every frame.
			posY -= 10;
		}

		if (hitPlaying) {
			if (hitEffect.getFrame() < hitEffect.getFrameCount() - 1) {
				hitEffect.setX(screenX);
				hitEffect.setY(posY + scrollY - 40);
				hitEffect.nextFrame();
				hitEffect.paint(graphics);
			} else {
				hitPlaying = false;
			}
		}
		if (flashPlaying) {
			if (flashEffect.getFrame() < flashEffect.getFrameCount() - 1) {
				flashEffect.setX(screenX);
				flashEffect.setY(posY + scrollY - 40);
				flashEffect.nextFrame();
				flashEffect.paint(graphics);
			} else {
				flashPlaying = false;
			}
		}
	}

	/**
	 * The player's skills and swings against the boss, with MoguEnemy's rules: skills 13 and 15
	 * hit within 30 px of targetX and end the skill, skill 11 and the storm hit within 30 px of the
	 * player, and a swing reaches 50 px on the side the player faces on the frame four before the
	 * end of its animation.
	 */
	private void checkHits(int screenX, int playerX) {
		if ((this.game.attacking || this.game.autoPlay) && !this.game.drawEffect) {
			if (this.game.state == 13 || this.game.state == 15) {
				if (screenX >= this.game.targetX - 30 && screenX < this.game.targetX + 30) {
					if (this.hp > 0) {
						this.skillHit();
					}
					this.game.flashBackground();
					this.game.attacking = false;
					this.game.chargeTime = 0;
					this.game.frameIndex = 0;
					this.game.blocked = false;
					this.game.state = 0;
					this.game.targetX = 0;
					this.game.updateState();
				}
			} else if ((this.game.state == 11 || this.game.autoPlay && this.game.bannerSprite.getFrame() == 1) && screenX >= this.game.playerX - 30 && screenX < this.game.playerX + 30) {
				if (this.hp > 0) {
					this.skillHit();
				}
				this.game.flashBackground();
			}
		} else if (!this.game.drawEffect && this.game.state > 10 && this.game.playerSprite.getFrame() == this.game.playerSprite.getFrameCount() - 4 && this.hp > 0
				&& (this.game.facing == 0 && screenX > playerX - 50 && screenX <= playerX || this.game.facing == 1 && screenX < playerX + 50 && screenX >= playerX)) {
			if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.hitChance) {
				this.takeDamage(GameUtil.baseDamage << 1);
				this.game.enemyHit = true;
				this.game.critFlag = true;
				this.game.lastDamage = GameUtil.baseDamage;
				this.game.damagePopup[0] = this.posX;
				this.game.damagePopup[1] = 10;
				this.game.critical = true;
			} else {
				this.game.critical = false;
				this.hit(GameUtil.baseDamage);
			}
		}
	}

	// A skill hit is critical hitChance percent of the time and then deals double damage.
	private void skillHit() {
		if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.hitChance) {
			this.takeDamage(GameUtil.baseDamage << 1);
			this.game.enemyHit = true;
			this.game.critFlag = true;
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

	/**
	 * With health left, a dodgeRate percent roll dodges; otherwise the player loses attackCost
	 * and is knocked into state 1. With no health left the player goes to state 7.
	 */
	private void hurtPlayer(int playerX, int groundY) {
		if (GameUtil.hp > 0) {
			if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.dodgeRate) {
				this.game.dropFlag = true;
				this.game.dropX = playerX;
				this.game.animFrame = groundY;
			} else {
				this.game.enemyHit = true;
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

	// A normal swing lands 90% of the time; otherwise the miss marker shows.
	private void hit(int damage) {
		if ((game.random.nextInt() >>> 1) % 100 < 90) {
			hp -= damage;
			hitEffect.setSequence(0);
			hitPlaying = true;
			game.damagePopup[1] = 50;
			game.lastDamage = GameUtil.baseDamage;
			game.damagePopup[0] = posX;
		} else {
			game.dropFlag = true;
			game.dropX = posX - game.cameraX;
			game.animFrame = posY - game.cameraY;
		}
	}

	private void takeDamage(int damage) {
		hp -= damage;
		flashEffect.setSequence(0);
		flashPlaying = true;
	}

	// Direction 1 faces left (sprite as drawn), 2 faces right (mirrored).
	private void setFacing(int dir) {
		if (facing != dir) {
			facing = dir;
			bodySprite.setTransform(dir == 2 ? 2 : 0);
		}
	}

	private void drawBody(Graphics graphics, int screenX, int scrollY, int shakeY) {
		bodySprite.setX(screenX);
		bodySprite.setY(posY + scrollY + shakeY);
		bodySprite.paint(graphics);
		bodySprite.nextFrame();
	}

	private GameCanvas game;				// 游戏画布引用
	private Sprite bodySprite;				// 本体精灵
	private Sprite deathSprite;				// 死亡精灵
	private Sprite hitEffect;				// 受击特效精灵
	private Sprite flashEffect;				// 暴击特效精灵
	private Image barImage;					// 血条图片
	private boolean hitPlaying;				// 受击特效是否正在播放
	private boolean flashPlaying;			// 暴击特效是否正在播放
	private int posX;						// 当前位置 X 坐标
	private int posY;						// 当前位置 Y 坐标
	private int spawnX;						// 出生点 X 坐标
	private int facing = 1;					// 朝向 (1=左, 2=右)
	private int hp = 500;					// 当前生命值
	private int maxHp = 500;				// 最大生命值
	private int attackCost = 30;			// 攻击造成的伤害
	private int expReward = 10;				// 经验
	private int cooldown;					// 两次攻击之间的等待
	private boolean striking;				// 是否正在攻击
	private boolean isDead;					// 是否死亡
}
