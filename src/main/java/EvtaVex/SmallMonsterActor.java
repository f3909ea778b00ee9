package EvtaVex;

import javax.microedition.lcdui.Image;

import unnamed.Sprite;

/**
 * Mojingling, spawn code 48: a small flying monster. This class only holds its state and the two
 * hit methods; GameCanvas.drawEntities runs its chase, strike and wander AI, draws it and frees
 * its slot once fallOffset reaches 320. x and y are world coordinates.
 */
public final class SmallMonsterActor {
    GameCanvas actor;
    Image hpBarImage;
    int x;
    int y;
    // The health bar is drawn as hp * 43 / 50 with 50 shown as the maximum.
    int hp = 50;
    int attackDamage = 10;
    int cooldown;
    boolean dying;
    // Turned into a sheep by skill 2: it wanders for polymorphTimer frames and cannot strike.
    boolean polymorphed;
    // Set by a hit; the monster stands still until the hurt action has played.
    boolean returning;
    int wanderDir;
    int walkTimer;
    int polymorphTimer = 208;
    int fallOffset;
    boolean hitCooling;
    int hitTimer;
    // Actions: 0 flying, 1 hurt, 2 dead.
    Sprite actionSprite;
    Sprite deathEffect;
    Sprite sheepSprite;
    Sprite hitEffect;
    Sprite critEffect;
    boolean hitEffectVisible;
    boolean critEffectVisible;

    /**
     * Each sprite is copied from a shared template. The death template becomes deathEffect, the
     * normal-hit effect hitEffect, the critical-hit effect critEffect and the sheep
     * sheepSprite.
     */
    public SmallMonsterActor(int x, int y, Sprite bodySpriteTemplate, Sprite deathSpriteTemplate, Sprite hitSpriteTemplate, Sprite critSpriteTemplate, Sprite sheepSpriteTemplate, Image hpFrame, GameCanvas canvas) {
        this.actor = canvas;
        this.actionSprite = new Sprite(bodySpriteTemplate);
        this.deathEffect = new Sprite(deathSpriteTemplate);
        this.hitEffect = new Sprite(hitSpriteTemplate);
        this.critEffect = new Sprite(critSpriteTemplate);
        this.sheepSprite = new Sprite(sheepSpriteTemplate);
        this.hpBarImage = hpFrame;
        this.x = x;
        this.y = y;
    }

    /**
     * Normal hit. 95% of hits land, as BossActor.hit; the rest set dodgeShown at the monster's
     * screen position. The popup shows baseDamage.
     */
    final void normalHit(int dmg) {
        if ((this.actor.random.nextInt() >>> 1) % 100 < 95) {
            this.returning = true;
            this.actionSprite.setSequence(1);
            this.hp -= dmg;
            this.hitEffect.setSequence(0);
            this.hitEffectVisible = true;
            this.actor.damagePopup[1] = 50;
            this.actor.lastDamage = GameUtil.baseDamage;
            this.actor.damagePopup[0] = this.x;
        } else {
            this.actor.dodgeShown = true;
            this.actor.dodgeX = this.x - this.actor.cameraX;
            this.actor.popupY = this.y - this.actor.cameraY;
        }
    }

    /**
     * Critical or skill hit. There is no roll; the critical effect plays. Callers set the damage
     * popup themselves.
     */
    final void takeDamage(int dmg) {
        this.returning = true;
        this.actionSprite.setSequence(1);
        this.hp -= dmg;
        this.critEffect.setSequence(0);
        this.critEffectVisible = true;
    }
}
