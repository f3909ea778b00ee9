/*
 * Paces a boss back and forth around its starting x, turns it on request, and takes health off it
 * through hit() and blast(), each of which starts its own effect sprite. Stats start at 200 health
 * and 10 damage, and the constructor raises them for stages 3 and 4. hit() writes its damage-popup
 * and dodge values into the shared GameCanvas.
 */
package EvtaVex;

import javax.microedition.lcdui.Image;

import unnamed.Sprite;

public final class BossActor {
    GameCanvas state;
    Image hpBarImage;
    int moveDirection = 1;
    int x;
    int y;
    /**
     * Starting x. It is the centre of the patrol range that move() keeps to.
     */
    private int homeX;
    int deathRise;
    int damage = 10;
    int health = 200;
    int expReward = 10;
    int maxHealth = 200;
    boolean dying;
    boolean struck;
    boolean blasting;
    boolean stunned;
    boolean polymorphed;
    Sprite bodySprite;
    Sprite deathSprite;
    Sprite hitEffect;
    Sprite critEffect;
    Sprite sheepSprite;
    Sprite blastSprite;
    int shotX;
    int shotY;
    int sinkOffset;
    int polymorphTimer = 208;
    int cooldown;
    boolean dead;
    int shotCooldown = 50;

    /**
     * With stage 3 the boss starts at 800 health, 50 damage and 3 exp. With stage 4 it is 1000, 80
     * and 5. Any other stage keeps the field defaults of 200, 10 and 10.
     */
    public BossActor(int x, int y, Sprite bodySpriteTemplate, Sprite deathSpriteTemplate, Sprite hitEffectTemplate, Sprite critEffectTemplate, Sprite hurtSpriteTemplate, Image hpBarImg, GameCanvas canvas, Sprite blastSpriteTemplate) {
        this.state = canvas;

        this.bodySprite = new Sprite(bodySpriteTemplate);
        this.deathSprite = new Sprite(deathSpriteTemplate);
        this.sheepSprite = new Sprite(hurtSpriteTemplate);
        this.hitEffect = new Sprite(hitEffectTemplate);
        this.critEffect = new Sprite(critEffectTemplate);
        this.blastSprite = new Sprite(blastSpriteTemplate);

        this.bodySprite.setX(x);
        this.bodySprite.setY(y);
        this.hpBarImage = hpBarImg;
        this.x = x;
        this.y = y;
        this.homeX = x;
        // maxHealth is set together with health, so the two start equal on every stage.
        if (GameData.stage == 3) {
            this.health = 800;
            this.maxHealth = 800;
            this.damage = 50;
            this.expReward = 3;
        } else if (GameData.stage == 4) {
            this.health = 1000;
            this.maxHealth = 1000;
            this.damage = 80;
            this.expReward = 5;
        }
    }

    /**
     * Steps x by one pixel per call. The limit is tested before the step, so x runs from homeX -
     * 101 to homeX + 101. For example, at x - homeX = -100 the call moves to -101, and the next
     * call turns to direction 2 without moving.
     */
    public final void move() {
        if (!this.dead) {
            // Any sequence other than 0 or 2 is reset to 0 on the next move. This includes
            // sequence 1, which hit() and blast() set.
            if (this.bodySprite.getSequence() != 0 && this.bodySprite.getSequence() != 2) {
                this.bodySprite.setSequence(0);
            }
            if (this.moveDirection == 1 && !this.dead) {
                if (this.x - this.homeX < -100) {
                    this.moveDirection = 2;
                    // Sets transform 2 on each of sequences 0 to 4 in turn and then goes back to
                    // sequence 0. Direction 2 pairs with transform 2 and direction 1 with
                    // transform 0, the same pairing setDirection() uses.
                    for (int i = 0; i < 5; i++) {
                        this.bodySprite.setSequence(i);
                        this.bodySprite.setTransform(2);
                    }
                    this.bodySprite.setSequence(0);
                    return;
                }
                this.x--;
            } else if (this.moveDirection == 2 && !this.dead) {
                if (this.x - this.homeX > 100) {
                    this.moveDirection = 1;
                    for (int i = 0; i < 5; i++) {
                        this.bodySprite.setSequence(i);
                        this.bodySprite.setTransform(0);
                    }
                    this.bodySprite.setSequence(0);
                    return;
                }
                this.x++;
            }
        }
    }

    /**
     * Does nothing when the direction is unchanged, so calling it every frame does not keep
     * resetting the sequence. A value other than 1 or 2 is stored but leaves the transform alone,
     * and move() then neither steps nor turns.
     */
    public final void setDirection(int direction) {
        if (this.moveDirection != direction) {
            this.moveDirection = direction;
            if (this.moveDirection == 1) {
                for (int i = 0; i < 5; i++) {
                    this.bodySprite.setSequence(i);
                    this.bodySprite.setTransform(0);
                }
                this.bodySprite.setSequence(0);
            } else if (this.moveDirection == 2) {
                for (int i = 0; i < 5; i++) {
                    this.bodySprite.setSequence(i);
                    this.bodySprite.setTransform(2);
                }
                this.bodySprite.setSequence(0);
            }
        }
    }

    /**
     * 95% of hits land, on rolls 0..94 out of 0..99. The rest set dodgeShown at the boss's screen
     * position. The popup shows baseDamage, not dmg.
     */
    public final void hit(int dmg) {
        if ((this.state.random.nextInt() >>> 1) % 100 < 95) {
            this.stunned = true;
            this.bodySprite.setSequence(1);
            this.health -= dmg;
            this.hitEffect.setSequence(0);
            this.struck = true;
            // Slot 1 gets 50 on a normal hit, while the critical paths in EnemyActor write 10 into
            // it. Slot 0 holds the world x of the hit.
            this.state.damagePopup[1] = 50;
            this.state.lastDamage = GameUtil.baseDamage;
            this.state.damagePopup[0] = this.x;
        } else {
            this.state.dodgeShown = true;
            // The dodge position is stored in screen terms by subtracting the camera, while
            // damagePopup[0] above stays in world x.
            this.state.dodgeX = this.x - this.state.cameraX;
            this.state.popupY = this.y - this.state.cameraY;
        }
    }

    /**
     * Applies dmg with no roll and plays critEffect instead of hitEffect. Unlike hit(), it writes
     * nothing to the popup fields.
     */
    public final void blast(int dmg) {
        this.stunned = true;
        this.bodySprite.setSequence(1);
        this.health -= dmg;
        this.critEffect.setSequence(0);
        this.blasting = true;
    }
}
