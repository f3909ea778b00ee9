package EvtaVex;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ShuangtouEnemy {
/**
 * The x and y arguments are stored after init, which does not read them.
 */
public ShuangtouEnemy(MyMIDlet midlet, int x, int y, unnamed.Sprite altTemplate, GameCanvas game, unnamed.Sprite shootTemplate, unnamed.Sprite burstTemplate) {
	barX = 250;
	targetX = 80;
	spawnX = 180;
	currentHp = 1000;
	facing = 1;
	this.game = game;
	tougouSprite = new unnamed.Sprite("/game1/spx/shuangtougou.sprite", "/game1/spx/shuangtougou.png");
	fireballSprite = new unnamed.Sprite("/game1/spx/huoqiu.sprite", "/game1/spx/huoqiu.png");
	altEffect = new unnamed.Sprite(altTemplate);
	shootEffect = new unnamed.Sprite(shootTemplate);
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


public final void shoot(int damage) {
	// 80% of calls lower currentHp and play the shoot effect. The rest only show the miss marker.
	if ((game.random.nextInt() >>> 1) % 100 < 80) {
		currentHp -= damage;
		shootEffect.setSequence(0);
		hasHit = true;
		game.damagePopup[1] = 50;
		game.lastDamage = GameUtil.damage;
		game.damagePopup[0] = posX;
	} else {
		game.dropFlag = true;
		game.dropX = posX - game.cameraX;
		game.animFrame = posY - game.cameraY;
	}
}

/**
 * Unlike shoot, this always lowers currentHp.
 */
public final void hit(int damage) {
	currentHp -= damage;
	burstEffect.setSequence(0);
	isOnFire = true;
}
	unnamed.Sprite tougouSprite;	// 双头狗精灵

	boolean isDead;				// 是否死亡
	unnamed.Sprite altEffect;		// 特效精灵
	unnamed.Sprite fireballSprite;	// 火球精灵
	unnamed.Sprite shootEffect;				// 受击特效精灵
	boolean hasHit;				// 是否被击中
	int shootAnimFrame;
	int hpBarFill;				// 血条填充宽度
	int hpBarLagFill;			// 血条延迟填充
	GameCanvas game;				// 游戏画布引用
	Image barImage;				// 血条图片
	int facing;					// 朝向 (1=正常, 2=镜像)
	int _blocks[] = new int[10];
	int attackingSlot;
	int burnAnimFrame;
	int nextPhase;
	int posX;					// 当前位置 X 坐标
	int posY;					// 当前位置 Y 坐标
	int spawnX;				// 出生点 X 坐标
	int targetX;					// 目标位置 X 坐标
	int currentHp;				// 当前生命值
	int attackCooldown;
	int idleTimer;
	int barX;			// 血条 X 坐标
	unnamed.Sprite burstEffect;				// 爆炸特效精灵
	boolean hpBarReady;
	boolean isAttacking;
	boolean isOnFire;				// 爆炸特效是否正在播放
	int lagHp;
}
