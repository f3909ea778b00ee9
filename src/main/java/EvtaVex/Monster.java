/*
 * Runs one enemy for one frame. updateAndRender takes the camera offset, the player's screen
 * position and a water depth. In one pass it applies the player's hits, then steps regeneration,
 * wandering, polymorph walking or a counterattack, then paints the body or sheep, the health bar
 * and any effect sprites. Combat state is shared both ways with the GameCanvas in player, whose
 * attack state, popups and random source are read and written directly, and with static GameData
 * and GameUtil values. Stats depend on GameData.stage when the constructor runs, so the stage must
 * be set before monsters are built.
 */
package EvtaVex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.InventoryHud;
import unnamed.Sprite;

// An enemy monster: movement, combat and drawing
public final class Monster {
    /**
     * Drawn at screen coordinates every frame. Its sequence picks the animation: 0 rest, 1
     * walking, 2 attacking, 3 while regenerating, 4 death while regenerating, 5 or 6 hurt, 8
     * normal death.
     */
    private Sprite body;
    /**
     * Reused for both the death puff and the polymorph puff. It plays until its last frame and is
     * then no longer drawn until its sequence is reset.
     */
    private Sprite deathEffect;
    /**
     * Started by takeDamage, while hurtEffect is started by applyDamage. Each plays once in the
     * effect passes at the end of updateAndRender.
     */
    private Sprite hitEffect;
    private Sprite hurtEffect;
    private Sprite sheepSprite;
    private GameCanvas player;
    private Image hpBarImage;
    /**
     * 0 stands still, 1 moves posX down by 2 per frame, and 2 moves it up by 2. setDirection turns
     * 1 and 2 into sprite transforms 0 and 2.
     */
    private int direction;
    /**
     * World coordinates, package-visible. Screen position is posX - offsetX and posY - offsetY.
     */
    int posX;
    int posY;
    /**
     * Patrol anchor. While walking, the monster turns back once it is more than 100 px from here.
     */
    private int spawnX;
    /**
     * Grows by 10 each frame of the normal death. The body is drawn that much lower, and drawing
     * stops at 320, which is 32 frames.
     */
    int sinkDepth;
    /**
     * Vertical offset, 0 at rest and down to -30 in steps of 2 while walking. The player's hit
     * checks add it to posY, so a monster only partly risen is out of the player's row.
     */
    private int bobOffset;
    /**
     * Taken from GameUtil.hp on each landed strike: 60 by default, 150 on stage 5, 70 on stage 6.
     */
    private int attackCost = 60;
    private int health = 200;
    /**
     * Shared counter for three uses: regeneration ticks every 20, the pause after a strike above
     * 20, and the wander re-roll every 60. Each use resets it when it switches.
     */
    private int timer;
    private int expReward = 10;
    private int maxHealth = 200;
    /**
     * Set on the first frame with health at or below 0. From then on the player's hit checks skip
     * this monster and the AI only counts cooldown down.
     */
    private boolean dead;
    private boolean hitEffectActive;
    private boolean hurtEffectActive;
    /**
     * True after a strike frame. It blocks further strikes until the timer passes 20, which is 21
     * frames later.
     */
    private boolean engaged;
    private boolean hurt;
    /**
     * Set from outside this class. While true, the monster walks randomly and is drawn as the
     * sheep sprite.
     */
    boolean polymorphed;
    private boolean regenerating;
    private boolean moving;
    private int polymorphTimer = 208;
    /**
     * Frames during which the AI is frozen. It is set to 100 by the state-15 skill.
     */
    private int cooldown;

    /**
     * Builds a Sprite from each given one rather than keeping the argument, so every monster keeps
     * its own frame and sequence state. The icon image is the health-bar frame.
     */
    public Monster(int x, int y, Sprite bodySprite, Sprite deathSprite,
                   Sprite hitSprite, Sprite hurtSprite, Sprite sheepSpr, Image iconImg, GameCanvas canvas) {
        this.player = canvas;
        this.body = new Sprite(bodySprite);
        this.deathEffect = new Sprite(deathSprite);
        this.sheepSprite = new Sprite(sheepSpr);
        this.hitEffect = new Sprite(hitSprite);
        this.hurtEffect = new Sprite(hurtSprite);
        this.body.setX(x);
        this.body.setY(y);
        this.hpBarImage = iconImg;
        this.posX = x;
        this.posY = y;
        this.spawnX = x;
        // Stage 5 gives a tough, low-exp monster with 1200 HP. Stage 6 gives 600 HP. Other stages
        // keep the field defaults of 200 HP and 10 exp.
        if (GameData.stage == 5) {
            this.attackCost = 150;
            this.expReward = 4;
            this.health = 1200;
            this.maxHealth = 1200;
        } else if (GameData.stage == 6) {
            this.attackCost = 70;
            this.expReward = 9;
            this.health = 600;
            this.maxHealth = 600;
        }
    }

    /**
     * offsetX and offsetY are the camera, playerX and playerY the player's screen position, and
     * waterDepth is added to the drawn y. The steps run in order: quest-freeze check, culling, the
     * player's hits, AI, body drawing, health bar, death handling, effects. Effects come last so
     * they paint over the body.
     */
    public final void updateAndRender(int offsetX, int offsetY, int playerX, int playerY, int waterDepth, Graphics g) {
        // Before the quest is accepted, a monster in the player's row and less than 100 px to the
        // right triggers the scripted pause, but only when GameData.subtitleTrigger is 316. The
        // pause sets tutorialActive and releases keys. While tutorialActive holds, the monster is
        // only drawn and animated, with no combat or AI.
        if (!GameData.questAccepted) {
            // Check trigger
            if ((this.posX - offsetX < playerX + 100) && (this.posY - offsetY + this.bobOffset == playerY)
                    && (!GameData.tutorialActive) && GameData.subtitleTrigger == 316) {
                GameData.tutorialActive = true;
                this.player.keyReleased(0);
            }

            if ((GameData.tutorialActive)) {
                this.body.setX(this.posX - offsetX);
                if (GameData.stage == 6) {
                    this.body.setY(this.posY - offsetY + waterDepth + this.bobOffset + 12 - this.sinkDepth);
                } else {
                    this.body.setY(this.posY - offsetY + waterDepth + this.bobOffset + 16 - this.sinkDepth);
                }
                this.body.paint(g);
                this.body.nextFrame();
                return;
            }
        }

        // Culls to a screen box of x -40..280 and y -40..360. Off-screen monsters return here, so
        // they neither move, regenerate, die nor draw. For example, a screen x of 300 skips
        // everything.
        if (!((this.posX - offsetX > -40 && this.posX - offsetX < 280 && this.posY - offsetY > -40
                && this.posY - offsetY < 360))) {
            return;
        }

        // The player can only hit a living monster whose row, bob included, equals playerY.
        if (this.posY - offsetY + this.bobOffset == playerY && !dead) {
            // skillCasting passes this outer test but fails the inner one. A melee hit therefore
            // lands only when attacking, autoPlay and skillCasting are all false.
            if (((!this.player.attacking && !this.player.autoPlay) || this.player.skillCasting)) {
                if (!this.player.skillCasting) {
                    if ((this.player.facing == 0)) {
                        // Facing 0 hits monsters in (playerX-50, playerX], only on the player's
                        // fourth-from-last frame, and only with player state above 10. Example:
                        // playerX 120 hits a monster at screen x 90 but not one at 70.
                        if ((this.posX - offsetX > playerX - 50 && this.posX - offsetX <= playerX
                                && this.player.state > 10
                                && this.player.playerSprite.getFrame() == this.player.playerSprite.getFrameCount() - 4 && this.health > 0)) {

                            // The unsigned shift makes the random value non-negative, so the
                            // remainder is 0..99. The roll succeeds GameUtil.criticalChance percent of the
                            // time.
                            if (((this.player.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance)) {
                                // critMode 0 doubles damage by shifting, so baseDamage 30 deals
                                // 60. critMode 1 deals the monster's remaining health, killing it
                                // outright. Any other mode deals nothing but still sets the crit
                                // flags.
                                if ((GameUtil.critMode == 0)) {
                                    this.applyDamage(GameUtil.baseDamage << 1);
                                    this.player.lastDamage = GameUtil.baseDamage;
                                } else if ((GameUtil.critMode == 1)) {
                                    this.player.lastDamage = this.health;
                                    this.applyDamage(this.health);
                                }
                                this.player.screenShake = true;
                                this.player.critBurst = true;
                                this.player.damagePopup[0] = this.posX;
                                this.player.damagePopup[1] = 10;
                                this.player.critical = true;
                            } else {
                                // A normal hit goes through takeDamage, which can still be dodged
                                // 15 percent of the time.
                                this.player.critical = false;
                                this.takeDamage(GameUtil.baseDamage);
                            }

                        }
                    } else if (((this.player.facing == 1) && this.posX - offsetX < playerX + 50
                            && this.posX - offsetX >= playerX && this.player.state > 10
                            && this.player.playerSprite.getFrame() == this.player.playerSprite.getFrameCount() - 4
                            && this.health > 0)) {

                        // Same crit roll and modes as the facing-0 branch.
                        if (((this.player.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance)) {
                            if ((GameUtil.critMode == 0)) {
                                this.applyDamage(GameUtil.baseDamage << 1);
                                this.player.lastDamage = GameUtil.baseDamage;
                            } else if ((GameUtil.critMode == 1)) {
                                this.player.lastDamage = this.health;
                                this.applyDamage(this.health);
                            }
                            this.player.screenShake = true;
                            this.player.critBurst = true;
                            this.player.damagePopup[0] = this.posX;
                            this.player.damagePopup[1] = 10;
                            this.player.critical = true;
                        } else {
                            this.player.critical = false;
                            this.takeDamage(GameUtil.baseDamage);
                        }

                    }

                }
            } else if (this.player.state == 13) {
                if (this.posX - offsetX >= this.player.targetX - 30
                        && this.posX - offsetX < this.player.targetX + 30) {
                    // Crits here always double, with no critMode choice. The popup y of 10 for a
                    // crit and 50 for a normal hit is set here because applyDamage sets no popup.
                    if (this.health > 0) {
                        if (((this.player.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance)) {
                            this.applyDamage(GameUtil.baseDamage << 1);
                            this.player.screenShake = true;
                            this.player.critBurst = true;
                            this.player.damagePopup[1] = 10;
                            this.player.critical = true;
                        } else {
                            this.player.critical = false;
                            this.applyDamage(GameUtil.baseDamage);
                            this.player.damagePopup[1] = 50;
                        }
                        this.player.lastDamage = GameUtil.baseDamage;
                        this.player.damagePopup[0] = this.posX;
                    }
                    this.player.flashBackground();
                    this.player.attacking = false;
                    this.player.castFrame = 0;
                    this.player.frameIndex = 0;
                    this.player.blocked = false;
                    this.player.state = 0;
                    this.player.targetX = 0;
                    this.player.updateState();
                }
            } else if (this.player.state == 15) {
                if (this.posX - offsetX >= this.player.targetX - 30
                        && this.posX - offsetX < this.player.targetX + 30) {
                    if (this.health > 0) {
                        if (((this.player.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance)) {
                            this.applyDamage(GameUtil.baseDamage << 1);
                            this.player.screenShake = true;
                            this.player.critBurst = true;
                            this.player.damagePopup[1] = 10;
                            this.player.critical = true;
                            this.cooldown = 100;
                        } else {
                            this.player.critical = false;
                            this.applyDamage(GameUtil.baseDamage);
                            this.player.damagePopup[1] = 50;
                            this.cooldown = 100;
                        }
                        this.player.lastDamage = GameUtil.baseDamage;
                        this.player.damagePopup[0] = this.posX;
                    }
                    this.player.flashBackground();
                    this.player.attacking = false;
                    this.player.castFrame = 0;
                    this.player.frameIndex = 0;
                    this.player.blocked = false;
                    this.player.state = 0;
                    this.player.targetX = 0;
                    this.player.updateState();
                }
            } else if ((this.player.state == 11 || this.player.autoPlay && this.player.stormSprite.getFrame() == 1)
                    && this.posX - offsetX >= this.player.playerX - 30
                    && this.posX - offsetX < this.player.playerX + 30) {
                if (this.health > 0) {
                    if (((this.player.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance)) {
                        this.applyDamage(GameUtil.baseDamage << 1);
                        this.player.screenShake = true;
                        this.player.critBurst = true;
                        this.player.damagePopup[1] = 10;
                        this.player.critical = true;
                    } else {
                        this.player.critical = false;
                        this.applyDamage(GameUtil.baseDamage);
                        this.player.damagePopup[1] = 50;
                    }
                    this.player.lastDamage = GameUtil.baseDamage;
                    this.player.damagePopup[0] = this.posX;
                }
                this.player.flashBackground();
            }
        }

        // While regenerating, the monster takes no AI steps and gains 50 HP every 20 frames until
        // full. Example: 300 of 600 needs 6 steps, which is 120 frames.
        if (this.regenerating) {
            if ((!this.dead)) {
                this.timer++;
                if ((this.timer % 20 == 0)) {
                    this.health += 50;
                    if ((this.health >= this.maxHealth)) {
                        this.health = this.maxHealth;
                        this.regenerating = false;
                        this.timer = 0;
                    }
                }
            }
        } else {
            // A dead or cooldown-frozen monster only counts cooldown down. After death it runs
            // below zero, but dead alone keeps this branch chosen.
            if ((this.dead || this.cooldown > 0)) {
                this.cooldown--;
            } else if ((!this.polymorphed)) {
                // A hurt monster waits for the hurt animation to reach its last frame, then
                // returns to rest.
                if (this.hurt) {
                    if (((this.body.getFrame()) >= (this.body.getFrameCount() - 1))) {
                        this.hurt = false;
                        this.body.setSequence(0);
                    }
                } else {
                    // Close range means within 40 px on the same row, with bob left out. The inner
                    // test repeats the row check.
                    if ((Math.abs(playerX - (this.posX - offsetX)) <= 40) && this.posY - offsetY == playerY) {
                        if (this.posY - offsetY == playerY) {
                            // Direction 0 stops walking, and the bob rises by 2 per frame before
                            // any strike.
                            this.direction = 0;
                            if ((this.bobOffset < 0)) {
                                this.bobOffset += 2;
                            }
                            // Faces the player. setDirection resets the sequence to 0, so the
                            // attack sequence is set again below.
                            if ((playerX - (this.posX - offsetX) <= 0)) {
                                if ((this.body.getTransform() != 0)) {
                                    this.setDirection(1);
                                }
                            } else if ((this.body.getTransform() != 2)) {
                                this.setDirection(2);
                            }
                            // A strike is only possible once the monster is fully surfaced.
                            if ((this.bobOffset == 0)) {
                                this.moving = false;
                                if ((!this.engaged)) {
                                    if ((this.body.getSequence() != 2)) {
                                        this.body.setSequence(2);
                                    }
                                    // Strike on the attack animation's eighth frame
                                    if ((this.player.playerSprite.getSequence() != 18) && (this.body.getFrame() == 7)) {
                                        if ((Math.abs(playerX - (this.posX - offsetX)) < 50 && this.posY - offsetY == playerY
                                                && !this.player.attacking && !this.player.autoPlay && !this.player.skillCasting)) {
                                            // If the player's hp is already gone, the strike
                                            // instead moves the player to state 7, unless the
                                            // player sprite is on sequence 8.
                                            if ((GameUtil.hp > 0)) {
                                                int r;
                                                // With GameUtil.dodgeRate percent, the strike is avoided
                                                // and a drop marker is set. Otherwise stamina falls
                                                // by attackCost. Example: 60 by default, or 150 on
                                                // stage 5.
                                                if (((r = (this.player.random.nextInt() >>> 1) % 100) < GameUtil.dodgeRate)) {
                                                    this.player.dodgeShown = true;
                                                    this.player.dodgeX = playerX;
                                                    this.player.popupY = playerY;
                                                } else {
                                                    // hp may drop below zero here. The next strike frame
                                                    // then takes the branch that sends the player to
                                                    // state 7.
                                                    GameUtil.hp -= this.attackCost;
                                                    this.player.showHitEffect();
                                                    this.player.state = 1;
                                                    this.player.updateState();
                                                    this.player.screenShake = true;
                                                    this.player.critical = false;
                                                    this.player.lastDamage = this.attackCost;
                                                    this.player.keyReleased(0);
                                                }
                                            } else if (this.player.playerSprite.getSequence() != 8) {
                                                this.player.state = 7;
                                                this.player.updateState();
                                            }
                                        }
                                        // Set after any frame-7 strike frame, landed or not, so
                                        // each attack cycle strikes at most once.
                                        this.engaged = true;
                                    }
                                } else {
                                    // While engaged, the attack animation is allowed to finish
                                    // into rest, then the monster re-arms after 21 frames.
                                    if ((this.body.getFrame() == this.body.getFrameCount() - 1)
                                            && (this.body.getSequence() != 0)) {
                                        this.body.setSequence(0);
                                    }
                                    this.timer++;
                                    if ((this.timer > 20)) {
                                        this.engaged = false;
                                        this.timer = 0;
                                    }
                                }
                            }
                        }
                    } else {
                        // Out of range, an attack animation finishes and then returns to rest.
                        if ((this.body.getSequence() == 2) && (this.body.getFrame() == this.body.getFrameCount() - 1)) {
                            this.body.setSequence(0);
                        }
                        // Standing at the surface, every 60 frames the monster rolls 0..2.
                        // Example: a roll of 1 starts walking left with sequence 1. A roll of 0
                        // keeps it standing, and setDirection(0) only resets the sequence.
                        if ((!this.moving && this.bobOffset == 0)) {
                            this.timer++;
                            if ((this.timer % 60 == 0)) {
                                this.direction = (unnamed.GameCanvas.random.nextInt() >>> 1) % 3;
                                this.setDirection(this.direction);
                                this.moving = this.direction != 0;
                                if ((this.moving)) {
                                    this.body.setSequence(1);
                                }
                                this.timer = 0;
                            }
                        } else if ((this.moving)) {
                            if ((this.bobOffset > -30)) {
                                this.bobOffset -= 2;
                            }
                            this.timer++;
                            if ((this.timer % 60 == 0)) {
                                this.direction = (unnamed.GameCanvas.random.nextInt() >>> 1) % 3;
                                this.setDirection(this.direction);
                                this.moving = this.direction != 0;
                                this.timer = 0;
                            }
                        } else if ((this.bobOffset < 0)) {
                            this.bobOffset += 2;
                            if ((this.bobOffset == 0)) {
                                this.body.setSequence(0);
                            }
                        }
                    }

                    // The leash only applies while submerged. Example: spawnX 400 and posX 295
                    // gives -105, so the monster turns right.
                    if ((this.bobOffset < 0)) {
                        if ((this.posX - this.spawnX < -100)) {
                            this.direction = 2;
                            this.setDirection(this.direction);
                        }
                        if ((this.posX - this.spawnX > 100)) {
                            this.direction = 1;
                            this.setDirection(this.direction);
                        }
                        if ((this.body.getSequence() != 1)) {
                            this.body.setSequence(1);
                        }
                    }

                    // Direction 0, set while near the player, leaves the position unchanged.
                    if ((this.direction == 1)) {
                        this.posX -= 2;
                    }
                    if ((this.direction == 2)) {
                        this.posX += 2;
                    }
                }
            } else {
                // A polymorphed monster walks constantly within the same 100 px leash, with no bob
                // or attack.
                if ((this.polymorphTimer % 30 == 0)) {
                    // The remainder of 2 plus 1 gives only 1 or 2, so while polymorphed the monster
                    // never stands still. It re-rolls whenever polymorphTimer is a multiple of 30.
                    this.direction = (unnamed.GameCanvas.random.nextInt() >>> 1) % 2 + 1;
                }
                // Same leash as the normal walking branch, applied at every step.
                if ((this.posX - this.spawnX < -100)) {
                    this.direction = 2;
                    this.setDirection(this.direction);
                }
                if ((this.posX - this.spawnX > 100)) {
                    this.direction = 1;
                    this.setDirection(this.direction);
                }
                if ((this.direction == 1)) {
                    this.posX -= 2;
                }
                if ((this.direction == 2)) {
                    this.posX += 2;
                }
            }

            // At half health or below, regeneration starts. Example: max 200 and health 100. This
            // check sits inside the non-regenerating branch, so it does not restart an ongoing
            // regeneration.
            if (((this.health <= this.maxHealth / 2) && this.health > 0)) {
                this.body.setSequence(3);
                this.regenerating = true;
                this.timer = 0;
            }
        }

        // Returns the player to state 0 once its sequence-1 animation reaches its last frame.
        // Every visible monster runs this same check.
        if (this.player.playerSprite.getSequence() == 1) {
            if ((this.player.playerSprite.getFrame() == this.player.playerSprite.getFrameCount() - 1)) {
                this.player.state = 0;
                this.player.updateState();
            }
        }

        // Body drawing stops when sinkDepth reaches 320. Stage 6 draws the body 4 px higher than
        // other stages.
        if (!this.polymorphed && (this.sinkDepth < 320)) {
            this.body.setX(this.posX - offsetX);
            if (GameData.stage == 6) {
                this.body.setY(this.posY - offsetY + waterDepth + this.bobOffset + 12 - this.sinkDepth);
            } else {
                this.body.setY(this.posY - offsetY + waterDepth + this.bobOffset + 16 - this.sinkDepth);
            }
            this.body.paint(g);
            this.body.nextFrame();
        } else if (this.sinkDepth < 320) {
            this.sheepSprite.setX(this.posX - offsetX);
            this.sheepSprite.setY(this.posY - offsetY + waterDepth + this.bobOffset + 10);
            this.sheepSprite.nextFrame();
            this.sheepSprite.paint(g);
            if ((this.deathEffect.getFrame() < this.deathEffect.getFrameCount() - 1)) {
                this.deathEffect.setX(this.posX - offsetX);
                this.deathEffect.setY(this.posY - offsetY + 10);
                this.deathEffect.nextFrame();
                this.deathEffect.paint(g);
            }
            // The sheep lasts 208 ticks of polymorphTimer. After that the timer is rearmed and the
            // death effect restarts.
            if (this.polymorphTimer > 0) {
                this.polymorphTimer--;
            } else {
                this.polymorphed = false;
                this.polymorphTimer = 208;
                this.deathEffect.setSequence(0);
            }
        }

        if ((this.health > 0)) {

            // Anchor 20 is TOP|LEFT in MIDP Graphics. The bar fill is health*43/maxHealth px wide.
            // Example: 600 of 1200 gives 21 px.
            g.drawImage(this.hpBarImage, this.posX - offsetX - 25, this.posY - offsetY - 60 + this.bobOffset, 20);

            g.setColor(0xFFFF00);
            g.fillRect(this.posX - offsetX - 21, this.posY - offsetY - 56 + this.bobOffset,
                    this.health * 43 / this.maxHealth, 3);

            // Current HP is right-aligned and max HP left-aligned around the xgImage drawn with
            // anchor 24, which is TOP|RIGHT.
            InventoryHud.drawNumberRight(g, this.posX - offsetX - 3,
                    this.posY - offsetY - 66 + this.bobOffset, this.health);

            InventoryHud.drawNumber(g, this.posX - offsetX + 5,
                    this.posY - offsetY - 66 + this.bobOffset, this.maxHealth);

            g.drawImage(InventoryHud.xgImage, this.posX - offsetX + 5,
                    this.posY - offsetY - 66 + this.bobOffset, 24);
        }

        // Runs on every frame while health is at or below 0, which also ends any polymorph.
        if (this.health <= 0) {
            this.polymorphTimer = 208;
            this.polymorphed = false;
            this.dead = true;
            // GameData.subtitleTrigger being 321 at death starts the scripted pause with
            // eventResult 2.
            if (!GameData.tutorialActive) {
                if (GameData.subtitleTrigger == 321) {
                    GameData.tutorialActive = true;
                    GameData.eventResult = 2;
                }
            }
            // A monster that dies while regenerating first plays sequence 4. When it ends,
            // regenerating clears and the next frame takes the normal death path, so exp is still
            // granted.
            if ((this.regenerating)) {
                if ((this.body.getSequence() != 4)) {
                    this.body.setSequence(4);
                }
                if ((this.body.getFrame() == this.body.getFrameCount() - 1)) {
                    this.regenerating = false;
                }
            } else {
                // Sequence 8 is set on the first pass through here, so exp, the message and the
                // quest count happen once per death.
                if ((this.body.getSequence() != 8)) {
                    // The exp amount is expReward times expMultiplier. Example: 10 times 2 gives
                    // 20, which goes both to calcExp and into the message text.
                    this.player.levelUpEffect = GameUtil.calcExp(this.expReward * GameUtil.expMultiplier);
                    this.player.showMessage = true;
                    this.player.message = new StringBuffer().append("\u83b7\u5f97").append(this.expReward * GameUtil.expMultiplier).append("\u7ecf\u9a8c!").toString();
                    this.deathEffect.setY(this.posY - offsetY + 10);
                    this.body.setSequence(8);
                    // On the last stage of an active, non-bonus level, kills are counted up to 10.
                    // The tenth kill sets questCompleted and moves to screen 2.
                    if ((GameData.questAccepted && GameData.questTarget - 1 == GameData.stage && !GameData.questHandedIn)
                            && (this.player.questKillCount < 10)) {
                        this.player.questKillCount++;
                        if ((this.player.questKillCount == 10)) {
                            GameCanvas.questCompleted = true;
                            GameData.questStatus = 2;
                        }
                    }
                }
                // The puff plays once while sinkDepth rises by 10 per frame, pushing the body down
                // until it stops being drawn.
                if ((this.deathEffect.getFrame() < this.deathEffect.getFrameCount() - 1)) {
                    this.deathEffect.setX(this.posX - offsetX);
                    this.deathEffect.nextFrame();
                    this.deathEffect.paint(g);
                }
                this.sinkDepth += 10;
            }
        }

        // Once the hit effect ends, a regenerating monster returns to sequence 3, which the hurt
        // sequence had replaced.
        if (this.hitEffectActive) {
            if ((this.hitEffect.getFrame() < this.hitEffect.getFrameCount() - 1)) {
                this.hitEffect.setX(this.posX - offsetX);
                this.hitEffect.setY(this.posY - offsetY - 10 + this.bobOffset);
                this.hitEffect.nextFrame();
                this.hitEffect.paint(g);
            } else {
                this.hitEffectActive = false;
                if ((this.regenerating)) {
                    this.body.setSequence(3);
                }
            }
        }

        // Same as the hit effect, but for the applyDamage effect.
        if (this.hurtEffectActive) {
            if ((this.hurtEffect.getFrame() < this.hurtEffect.getFrameCount() - 1)) {
                this.hurtEffect.setX(this.posX - offsetX);
                this.hurtEffect.setY(this.posY - offsetY - 10 + this.bobOffset);
                this.hurtEffect.nextFrame();
                this.hurtEffect.paint(g);
            } else {
                this.hurtEffectActive = false;
                if ((this.regenerating)) {
                    this.body.setSequence(3);
                }
            }
        }
    }

    /**
     * Lands 85 percent of the time and sets the damage popup itself, reporting baseDamage whatever
     * damage is passed. A miss shows the dodge marker at the monster's screen position, computed
     * from the player's camera.
     */
    private void takeDamage(int damage) {
        if (((this.player.random.nextInt() >>> 1) % 100 < 85)) {
            this.hurt = true;
            if (!this.regenerating) {
                this.body.setSequence(6);
            } else {
                this.body.setSequence(5);
            }
            this.health -= damage;
            this.hitEffect.setSequence(0);
            this.hitEffectActive = true;
            this.player.damagePopup[1] = 50;
            this.player.lastDamage = GameUtil.baseDamage;
            this.player.damagePopup[0] = this.posX;
        } else {
            this.player.dodgeShown = true;
            this.player.dodgeX = this.posX - this.player.cameraX;
            this.player.popupY = this.posY - this.player.cameraY;
        }
    }

    /**
     * Always lands and sets no popup, so callers fill in the damage popup fields themselves.
     */
    private void applyDamage(int damage) {
        this.hurt = true;
        if (!this.regenerating) {
            this.body.setSequence(6);
        } else {
            this.body.setSequence(5);
        }
        this.health -= damage;
        this.hurtEffect.setSequence(0);
        this.hurtEffectActive = true;
    }

    /**
     * Sets each sequence in turn with transform 0 for direction 1 or 2 for direction 2. Any other
     * value, including 0, changes nothing but the sequence. The method always ends on sequence 0,
     * so callers needing walk or attack set it afterwards.
     */
    private void setDirection(int dir) {
        for (int i = 0; i < this.body.getSequenceCount(); i++) {
            if ((dir == 1)) {
                this.body.setSequence(i);
                this.body.setTransform(0);
            } else if ((dir == 2)) {
                this.body.setSequence(i);
                this.body.setTransform(2);
            }
        }
        this.body.setSequence(0);
    }
}
