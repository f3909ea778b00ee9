/*
 * Drives one ordinary enemy through render(), which in a single pass plays any pending death
 * effect, tests whether the player's swing or skill reaches it, runs a hop, charge and rest AI,
 * draws the HP bar and body, and handles death, experience and quest kills. Damage arrives through
 * takeDamage() for normal swings and blast() for criticals and skills. Both stun the enemy with
 * sequence 5, and the AI then waits for that animation to end. Player state, damage popups and
 * camera all live in the shared GameCanvas, and a skill hit resets that state for every enemy
 * rendered after it in the same frame. Nothing moves or counts down while the enemy is outside the
 * visible window.
 */
package EvtaVex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InventoryHud;
import unnamed.Sprite;

public final class EnemyActor {
    private GameCanvas state;
    private Image hpBarImage;
    /**
     * 0 stands still, 1 moves toward lower x and 2 toward higher x.
     */
    private int moveDirection;
    int x;
    int y;
    /**
     * Spawn x. The AI and the polymorphed wander turn back once x strays more than 100 px from it.
     */
    private int homeX;
    /**
     * Zero while alive. After death it grows by 10 px per frame and is subtracted from the drawn
     * y, so the body rises. From 320 on, nothing is drawn.
     */
    int sinkOffset;
    /**
     * Hop height. It is 0 on the ground and negative in the air, and it is added to the drawn y,
     * so -10 draws the body 10 px higher.
     */
    private int jumpOffset;
    /**
     * 0 while a hop rises toward its peak, 1 while it falls back to 0.
     */
    private int jumpDirection;
    private int damage = 10;
    private int health = 100;
    /**
     * Charge budget. It is 50 when the enemy is not charging and loses 2 on every charging frame.
     */
    private int idleTimer;
    /**
     * Shared counter reused by three phases: idle ticks while standing, the 20-frame wind-up
     * before a charge and the 30-frame rest after it. Each phase leaves it at 0 for the next.
     */
    private int jumpTimer;
    private boolean attacking;
    private boolean resting;
    private boolean stunned;
    private boolean hurt;
    private boolean blasting;
    /**
     * Set after the first strike test of a charge, so a charge deals at most one blow. It is
     * cleared when the charge ends.
     */
    private boolean hasStruck;
    private boolean dead;
    boolean polymorphed;
    private Sprite bodySprite;
    private Sprite deathSprite;
    private Sprite leftDust;
    private Sprite rightDust;
    private Sprite hurtSprite;
    private Sprite blastSprite;
    private Sprite sheepSprite;
    /**
     * Countdown while polymorphed. It is decremented only in the drawing part of render(), and the
     * wander also reads it to time direction changes.
     */
    private int polymorphTimer = 208;
    /**
     * Number of visible frames the AI stays frozen. A state 15 skill hit sets it to 100.
     */
    private int cooldown;

    public EnemyActor(int x, int y, Sprite bodySpriteTemplate, Sprite deathSpriteTemplate, Sprite armSpriteTemplate, Sprite hurtSpriteTemplate, Sprite blastSpriteTemplate, Sprite fallSpriteTemplate, Image shadowImg, GameCanvas canvas) {
        this.moveDirection = 0;
        this.jumpDirection = 0;
        this.idleTimer = 50;
        this.attacking = false;
        this.resting = false;
        this.stunned = false;
        this.hurt = false;
        this.blasting = false;
        this.hasStruck = false;
        this.dead = false;
        this.polymorphed = false;
        this.state = canvas;
        this.bodySprite = new Sprite(bodySpriteTemplate);
        this.deathSprite = new Sprite(deathSpriteTemplate);
        this.sheepSprite = new Sprite(fallSpriteTemplate);
        this.leftDust = new Sprite(armSpriteTemplate);
        this.rightDust = new Sprite(armSpriteTemplate);
        this.rightDust.setTransform(2);
        this.hurtSprite = new Sprite(hurtSpriteTemplate);
        this.blastSprite = new Sprite(blastSpriteTemplate);
        this.bodySprite.setX(x);
        this.bodySprite.setY(y);
        // The image passed as shadowImg is the one drawn behind the yellow HP fill.
        this.hpBarImage = shadowImg;
        this.x = x;
        this.y = y;
        this.homeX = x;
    }

    /**
     * World coordinates minus playerX and playerY give screen coordinates. Every reach test
     * compares those with screenX and screenY, while yOffset shifts only the drawn body, dust and
     * sheep.
     */
    public final void render(int playerX, int playerY, int screenX, int screenY, int yOffset, Graphics g) {
        // Runs before the visibility test, so off-screen enemies take part too. Each enemy plays
        // its own deathSprite while the shared flag is set, and the first to reach its last frame
        // rewinds it, clears the flag and pauses the canvas.
        if (this.state.effectPlaying) {
            if (this.deathSprite.getFrame() < this.deathSprite.getFrameCount() - 1) {
                this.deathSprite.setX(this.x - playerX);
                this.deathSprite.setY(this.y - playerY + 10);
                this.deathSprite.paint(g);
                this.deathSprite.nextFrame();
            } else {
                this.deathSprite.setSequence(0);
                this.state.effectPlaying = false;
                this.state.paused = true;
            }
        }

        // In tutorial step 1 of stage 0, the enemy is neither drawn nor updated until the canvas
        // is paused.
        if (GameData.stage == 0 && GameData.tutorialStep == 1 && !this.state.paused) {
            return;
        }

        // Only an enemy whose screen position lies in -40..280 by -40..360 is drawn, hit or moved.
        // Outside that window its AI, timers and cooldown stand still.
        if (this.x - playerX > -40 && this.x - playerX < 280 && this.y - playerY > -40 && this.y - playerY < 360) {
            // While a tutorial is showing, the enemy is drawn and animated only, with no hit tests
            // and no AI.
            if (GameData.tutorialActive) {
                this.bodySprite.setX(this.x - playerX);
                this.bodySprite.setY(this.y - playerY + yOffset + this.jumpOffset + 10 - this.sinkOffset);
                this.bodySprite.paint(g);
                this.bodySprite.nextFrame();
                return;
            }

            // Check whether the player's current attack reaches this enemy
            if (this.y - playerY == screenY && !this.dead) {
                // With skillCasting set, this branch is entered but does nothing. That also keeps
                // the skill branches below from running.
                if ((!this.state.attacking && !this.state.autoPlay) || this.state.skillCasting) {
                    if (!this.state.skillCasting) {
                        if (this.state.facing == 0) {
                            // Every reach test here requires the enemy to be on the player's row,
                            // with a screen y exactly equal to screenY. Facing 0 reaches up to 50
                            // px below screenX and facing 1 the 50 px from screenX up. The test is
                            // tied to one frame index, frameCount - 4, of the player's animation,
                            // and only while state.state is above 10.
                            if (this.x - playerX > screenX - 50 && this.x - playerX <= screenX && this.state.state > 10 && this.state.playerSprite.getFrame() == this.state.playerSprite.getFrameCount() - 4 && this.health > 0) {
                                // (nextInt() >>> 1) drops the sign bit, so % 100 gives 0..99 and
                                // criticalChance reads as a percent. For example, criticalChance 25 makes
                                // rolls 0..24 critical, which is 25%.
                                if ((this.state.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                    // critMode 0 deals twice baseDamage but the popup shows
                                    // baseDamage. critMode 1 deals the enemy's remaining health,
                                    // which is read into lastDamage before blast() brings it to 0.
                                    // For example, baseDamage 30 removes 60 in mode 0, and an
                                    // enemy at 70 health loses 70 in mode 1.
                                    if (GameUtil.critMode == 0) {
                                        this.blast(GameUtil.baseDamage << 1);
                                        this.state.lastDamage = GameUtil.baseDamage;
                                    } else if (GameUtil.critMode == 1) {
                                        this.state.lastDamage = this.health;
                                        this.blast(this.health);
                                    }
                                    this.state.screenShake = true;
                                    this.state.critBurst = true;
                                    this.state.damagePopup[0] = this.x;
                                    // A critical writes 10 into damagePopup[1], against 50 for a
                                    // normal hit.
                                    this.state.damagePopup[1] = 10;
                                    this.state.critical = true;
                                } else {
                                    this.state.critical = false;
                                    // A normal swing goes through takeDamage(), which plays the
                                    // hurt effect. Criticals use blast() and its blast effect.
                                    this.takeDamage(GameUtil.baseDamage);
                                }
                            }
                        } else if (this.state.facing == 1 && this.x - playerX < screenX + 50 && this.x - playerX >= screenX && this.state.state > 10 && this.state.playerSprite.getFrame() == this.state.playerSprite.getFrameCount() - 4 && this.health > 0) {
                            if ((this.state.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                if (GameUtil.critMode == 0) {
                                    this.blast(GameUtil.baseDamage << 1);
                                    this.state.lastDamage = GameUtil.baseDamage;
                                } else if (GameUtil.critMode == 1) {
                                    this.state.lastDamage = this.health;
                                    this.blast(this.health);
                                }
                                this.state.screenShake = true;
                                this.state.critBurst = true;
                                this.state.damagePopup[0] = this.x;
                                this.state.damagePopup[1] = 10;
                                this.state.critical = true;
                            } else {
                                this.state.critical = false;
                                this.takeDamage(GameUtil.baseDamage);
                            }
                        }
                    }
                } else if (this.state.state == 13) {
                    // State 13 lands at targetX. An enemy whose screen x lies from targetX - 30 to
                    // targetX + 29 takes it.
                    if (this.x - playerX >= this.state.targetX - 30 && this.x - playerX < this.state.targetX + 30) {
                        if (this.health > 0) {
                            if ((this.state.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                this.blast(GameUtil.baseDamage << 1);
                                this.state.screenShake = true;
                                this.state.critBurst = true;
                                this.state.damagePopup[1] = 10;
                                this.state.critical = true;
                            } else {
                                this.state.critical = false;
                                this.blast(GameUtil.baseDamage);
                                this.state.damagePopup[1] = 50;
                            }
                            this.state.lastDamage = GameUtil.baseDamage;
                            this.state.damagePopup[0] = this.x;
                        }
                        // The reset runs even when health is already 0. Because it puts
                        // state.state back to 0, enemies rendered later in the same frame no
                        // longer match, so the skill stops at the first enemy it reaches.
                        this.state.flashBackground();
                        this.state.attacking = false;
                        this.state.castFrame = 0;
                        this.state.frameIndex = 0;
                        this.state.blocked = false;
                        this.state.state = 0;
                        this.state.targetX = 0;
                        this.state.updateState();
                    }
                } else if (this.state.state == 15) {
                    if (this.x - playerX >= this.state.targetX - 30 && this.x - playerX < this.state.targetX + 30) {
                        if (this.health > 0) {
                            if ((this.state.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                                this.blast(GameUtil.baseDamage << 1);
                                this.state.screenShake = true;
                                this.state.critBurst = true;
                                this.state.damagePopup[1] = 10;
                                this.state.critical = true;
                                // Unlike state 13, a hit on a living enemy also freezes its AI for
                                // 100 visible frames through cooldown.
                                this.cooldown = 100;
                            } else {
                                this.state.critical = false;
                                this.blast(GameUtil.baseDamage);
                                this.state.damagePopup[1] = 50;
                                this.cooldown = 100;
                            }
                            this.state.lastDamage = GameUtil.baseDamage;
                            this.state.damagePopup[0] = this.x;
                        }
                        this.state.flashBackground();
                        this.state.attacking = false;
                        this.state.castFrame = 0;
                        this.state.frameIndex = 0;
                        this.state.blocked = false;
                        this.state.state = 0;
                        this.state.targetX = 0;
                        this.state.updateState();
                    }
                } else if ((this.state.state == 11 || this.state.autoPlay && this.state.stormSprite.getFrame() == 1) && (this.x - playerX >= this.state.playerX - 30 && this.x - playerX < this.state.playerX + 30)) {
                    if (this.health > 0) {
                        if ((this.state.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                            this.blast(GameUtil.baseDamage << 1);
                            this.state.screenShake = true;
                            this.state.critBurst = true;
                            this.state.damagePopup[1] = 10;
                            this.state.critical = true;
                        } else {
                            this.state.critical = false;
                            this.blast(GameUtil.baseDamage);
                            this.state.damagePopup[1] = 50;
                        }
                        this.state.lastDamage = GameUtil.baseDamage;
                        this.state.damagePopup[0] = this.x;
                    }
                    this.state.flashBackground();
                }
            }

            // A positive cooldown skips the whole AI for the frame and counts down instead.
            if (!this.dead && this.cooldown <= 0) {
                if (!this.polymorphed) {
                    if (!this.stunned) {
                        if (!this.resting) {
                            // The leash turns the enemy only while it is on the ground, so a hop
                            // already under way finishes in its old direction.
                            if (this.jumpOffset == 0) {
                                if (this.x - this.homeX < -100) {
                                    this.moveDirection = 2;
                                }
                                if (this.x - this.homeX > 100) {
                                    this.moveDirection = 1;
                                }
                            }

                            if (!this.attacking) {
                                // The enemy wanders while the player is more than 80 px away on
                                // screen or on another row. Otherwise the close branch below sets
                                // up an attack.
                                if (Math.abs(screenX - (this.x - playerX)) > 80 || this.y - playerY != screenY) {
                                    if (this.moveDirection != 0) {
                                        if (this.moveDirection == 1 || this.moveDirection == 2) {
                                            // A hop takes 12 frames: offset 0 to -10 in steps of 2
                                            // over 5 frames, one frame at the peak that switches
                                            // to falling, 5 frames back to 0 and one landing
                                            // frame. Since x changes by 1 px on each of them, one
                                            // hop covers 12 px.
                                            if (this.jumpDirection == 1) {
                                                if (this.jumpOffset < 0) {
                                                    this.jumpOffset += 2;
                                                } else {
                                                    // The peak sets sequence 1, so this test passes on
                                                    // each landing after a full hop and gives a 20%
                                                    // chance to stop. When it stops, moveDirection is
                                                    // already 0 by the x step below, so the landing
                                                    // frame does not move.
                                                    if (this.bodySprite.getSequence() != 2) {
                                                        this.bodySprite.setSequence(2);
                                                        if ((unnamed.GameCanvas.random.nextInt() >>> 1) % 100 < 20) {
                                                            this.moveDirection = 0;
                                                        }
                                                    }
                                                    this.jumpDirection = 0;
                                                    // Rewinding both dust sprites plays them once from
                                                    // the landing spot. The drawing step stops advancing
                                                    // them at their last frame.
                                                    this.leftDust.setSequence(0);
                                                    this.rightDust.setSequence(0);
                                                }
                                            } else if (this.jumpDirection == 0) {
                                                if (this.jumpOffset > -10) {
                                                    this.jumpOffset -= 2;
                                                } else {
                                                    if (this.bodySprite.getSequence() != 1) {
                                                        this.bodySprite.setSequence(1);
                                                    }
                                                    this.jumpDirection = 1;
                                                }
                                            }
                                        }

                                        if (this.moveDirection == 1) {
                                            this.x--;
                                        }
                                        if (this.moveDirection == 2) {
                                            this.x++;
                                        }
                                    } else if (this.jumpOffset == 0) {
                                        // While standing, the idle pose switches every 50 ticks
                                        // between sequence 0 (40%) and sequence 3. Every 150 ticks
                                        // a new direction 0, 1 or 2 is drawn, each with about a
                                        // third of the chance.
                                        this.jumpTimer++;
                                        if (this.jumpTimer % 50 == 0) {
                                            if (((unnamed.GameCanvas.random.nextInt() >>> 1) % 100) < 40) {
                                                if (this.bodySprite.getSequence() != 0) {
                                                    this.bodySprite.setSequence(0);
                                                }
                                            } else if (this.bodySprite.getSequence() != 3) {
                                                this.bodySprite.setSequence(3);
                                            }
                                        }
                                        if (this.jumpTimer % 150 == 0) {
                                            this.moveDirection = (unnamed.GameCanvas.random.nextInt() >>> 1) % 3;
                                        }
                                    }
                                    this.attacking = false;
                                } else {
                                    // Player is close: keep hopping and start the attack once landed
                                    if (!GameData.tutorialActive && GameData.subtitleTrigger == 62) {
                                        // With subtitle trigger 62 pending and no tutorial active,
                                        // an enemy coming close starts the tutorial and sends
                                        // keyReleased(0) to the canvas.
                                        GameData.tutorialActive = true;
                                        this.state.keyReleased(0);
                                    }
                                    if (this.moveDirection == 1 || this.moveDirection == 2) {
                                        if (this.jumpDirection == 1) {
                                            if (this.jumpOffset < 0) {
                                                this.jumpOffset += 2;
                                            } else {
                                                if (this.bodySprite.getSequence() != 2) {
                                                    this.bodySprite.setSequence(2);
                                                }
                                                this.leftDust.setSequence(0);
                                                this.rightDust.setSequence(0);
                                                this.jumpDirection = 0;
                                            }
                                        } else if (this.jumpDirection == 0) {
                                            if (this.jumpOffset > -10) {
                                                this.jumpOffset -= 2;
                                            } else {
                                                if (this.bodySprite.getSequence() != 1) {
                                                    this.bodySprite.setSequence(1);
                                                }
                                                this.jumpDirection = 1;
                                            }
                                        }
                                        if (this.moveDirection == 1) {
                                            this.x--;
                                        }
                                        if (this.moveDirection == 2) {
                                            this.x++;
                                        }
                                    }
                                    // The attack begins once the current hop brings jumpOffset
                                    // back to 0, or at once for a standing enemy. The random
                                    // direction is overwritten right away: the charge goes toward
                                    // lower x when screenX is at or below the enemy's screen x,
                                    // and toward higher x otherwise.
                                    if (this.jumpOffset == 0) {
                                        if (this.bodySprite.getSequence() != 7) {
                                            this.bodySprite.setSequence(7);
                                        }
                                        this.attacking = true;
                                        this.jumpTimer = 0;
                                        this.moveDirection = (unnamed.GameCanvas.random.nextInt() >>> 1) % 2 + 1;
                                        if (screenX - (this.x - playerX) <= 0) {
                                            this.moveDirection = 1;
                                        } else {
                                            this.moveDirection = 2;
                                        }
                                    }
                                }
                            } else if (this.jumpTimer < 20) {
                                // Wind-up of 20 frames in sequence 7 before the charge moves.
                                this.jumpTimer++;
                            } else {
                                if (this.bodySprite.getSequence() != 4) {
                                    this.bodySprite.setSequence(4);
                                }

                                // A blow needs the player within 15 px on screen and on the same
                                // row. The player must also not be attacking, autoPlaying or
                                // casting, and not be in sequence 18 or 9.
                                if (!this.hasStruck && this.state.playerSprite.getSequence() != 18 && Math.abs(screenX - (this.x - playerX)) < 15 && this.y - playerY == screenY && !this.state.attacking && !this.state.autoPlay && !this.state.skillCasting && this.state.playerSprite.getSequence() != 9) {
                                    // With energy left, a GameUtil.dodgeRate percent roll dodges,
                                    // otherwise this.damage is subtracted. At zero or less energy
                                    // the player goes to state 7, unless it is already in sequence
                                    // 8.
                                    if (GameUtil.hp > 0) {
                                        // (nextInt() >>> 1) % 100 is 0..99, so dodgeRate reads as
                                        // a percent. For example, dodgeRate 20 dodges on rolls
                                        // 0..19.
                                        int escapeRandom = (this.state.random.nextInt() >>> 1) % 100;
                                        if (escapeRandom < GameUtil.dodgeRate) {
                                            this.state.dodgeShown = true;
                                            this.state.dodgeX = screenX;
                                            this.state.popupY = screenY;
                                        } else {
                                            // The player loses this enemy's damage of 10. The
                                            // canvas is then moved to state 1, shakes, and is sent
                                            // keyReleased(0).
                                            GameUtil.hp -= this.damage;
                                            this.state.showHitEffect();
                                            this.state.state = 1;
                                            this.state.updateState();
                                            this.state.screenShake = true;
                                            this.state.critical = false;
                                            this.state.lastDamage = this.damage;
                                            this.state.keyReleased(0);
                                        }
                                    } else if (this.state.playerSprite.getSequence() != 8) {
                                        this.state.state = 7;
                                        this.state.updateState();
                                    }
                                    this.hasStruck = true;
                                }

                                // The charge bob is lower and quicker than a hop: offset 0, -3,
                                // -6, then back up in steps of 3.
                                if (this.jumpDirection == 1) {
                                    if (this.jumpOffset < 0) {
                                        this.jumpOffset += 3;
                                    } else {
                                        this.leftDust.setSequence(0);
                                        this.rightDust.setSequence(0);
                                        this.jumpDirection = 0;
                                    }
                                } else if (this.jumpDirection == 0) {
                                    if (this.jumpOffset > -6) {
                                        this.jumpOffset -= 3;
                                    } else {
                                        this.jumpDirection = 1;
                                    }
                                }

                                // Starting from 50, the charge moves 2 px for 25 frames, 50 px in
                                // all. The frame that finds idleTimer at 0 ends the attack,
                                // refills it and sends the enemy to rest.
                                if (this.idleTimer > 0) {
                                    if (this.moveDirection == 1) {
                                        this.x -= 2;
                                    }
                                    if (this.moveDirection == 2) {
                                        this.x += 2;
                                    }
                                    this.idleTimer -= 2;
                                } else {
                                    if (this.bodySprite.getSequence() != 0) {
                                        this.bodySprite.setSequence(0);
                                    }
                                    this.jumpOffset = 0;
                                    this.jumpTimer = 0;
                                    this.idleTimer = 50;
                                    this.attacking = false;
                                    this.resting = true;
                                    this.hasStruck = false;
                                }
                            }
                        } else if (this.jumpTimer < 30) {
                            // Rest: jumpTimer, zeroed when the charge ended, counts to 30 before
                            // wandering resumes.
                            this.jumpTimer++;
                        } else {
                            this.resting = false;
                            this.jumpTimer = 0;
                        }
                    } else if (this.stunned && this.bodySprite.getFrame() >= this.bodySprite.getFrameCount() - 1) {
                        // A stunned enemy does nothing until the body animation that takeDamage()
                        // or blast() started with sequence 5 reaches its last frame.
                        this.stunned = false;
                    }
                } else {
                    // The polymorphed wander picks a random direction 1 or 2 every 30 ticks of
                    // polymorphTimer and moves 2 px per frame, still inside the 100 px leash.
                    if (this.polymorphTimer % 30 == 0) {
                        this.moveDirection = (unnamed.GameCanvas.random.nextInt() >>> 1) % 2 + 1;
                    }
                    if (this.x - this.homeX < -100) {
                        this.moveDirection = 2;
                    }
                    if (this.x - this.homeX > 100) {
                        this.moveDirection = 1;
                    }
                    if (this.moveDirection == 1) {
                        this.x -= 2;
                    }
                    if (this.moveDirection == 2) {
                        this.x += 2;
                    }
                }
            } else {
                this.cooldown--;
            }

            // When the player's sprite reaches the last frame of sequence 1, the canvas state goes
            // back to 0. Each visible enemy makes this test, dead ones included.
            if (this.state.playerSprite.getSequence() == 1 && this.state.playerSprite.getFrame() == this.state.playerSprite.getFrameCount() - 1) {
                this.state.state = 0;
                this.state.updateState();
            }

            // The HP bar is drawn only while health is above 0.
            if (this.health > 0) {
                // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT in MIDP Graphics. The fill is health *
                // 43 / 100 px wide: 43 at full 100 health and 25 at 60, since 2580 / 100 is
                // truncated.
                g.drawImage(this.hpBarImage, this.x - playerX - 25, this.y - playerY - 50, 20);
                g.setColor(0xFFFF00);
                g.fillRect(this.x - playerX - 21, this.y - playerY - 46, this.health * 43 / 100, 3);
                // Current health is drawn right-aligned ending 3 px left of the enemy's x. The
                // fixed maximum of 100 is drawn from 5 px right of it, with xgImage right-aligned
                // against that same x.
                InventoryHud.drawNumberRight(g, this.x - playerX - 3, this.y - playerY - 56, this.health);
                InventoryHud.drawNumber(g, this.x - playerX + 5, this.y - playerY - 56, 100);
                g.drawImage(InventoryHud.xgImage, this.x - playerX + 5, this.y - playerY - 56, 24);
            }

            // A polymorphed enemy is drawn as sheepSprite instead of its body. Once sinkOffset
            // reaches 320, neither is drawn.
            if (this.polymorphed || this.sinkOffset >= 320) {
                // Settles any hop by 1 px per frame while the fall and death sprites play. After
                // 208 frames polymorphed clears and the timer rearms.
                if (this.sinkOffset < 320) {
                    if (this.jumpOffset < 0) {
                        this.jumpOffset++;
                    } else {
                        this.jumpDirection = 0;
                    }
                    this.sheepSprite.setX(this.x - playerX);
                    this.sheepSprite.setY(this.y - playerY + yOffset + this.jumpOffset + 10);
                    this.sheepSprite.nextFrame();
                    this.sheepSprite.paint(g);
                    // The same deathSprite plays once here while polymorphed and is rewound only
                    // when the polymorph ends.
                    if (this.deathSprite.getFrame() < this.deathSprite.getFrameCount() - 1) {
                        this.deathSprite.setX(this.x - playerX);
                        this.deathSprite.setY(this.y - playerY + 10);
                        this.deathSprite.nextFrame();
                        this.deathSprite.paint(g);
                    }
                    if (this.polymorphTimer > 0) {
                        this.polymorphTimer--;
                    } else {
                        this.polymorphed = false;
                        this.polymorphTimer = 208;
                        this.deathSprite.setSequence(0);
                    }
                }
            } else {
                this.rightDust.setX(this.x - playerX + 10);
                this.leftDust.setX(this.x - playerX - 10);
                this.rightDust.setY(this.y - playerY + yOffset + 10);
                this.leftDust.setY(this.y - playerY + yOffset + 10);
                // The dust pair plays only after a landing rewinds it. leftDust's frame decides
                // for both, because they always advance together.
                if (this.leftDust.getFrame() < this.leftDust.getFrameCount() - 1) {
                    this.rightDust.nextFrame();
                    this.leftDust.nextFrame();
                    this.rightDust.paint(g);
                    this.leftDust.paint(g);
                }
                this.bodySprite.setX(this.x - playerX);
                this.bodySprite.setY(this.y - playerY + yOffset + this.jumpOffset + 10 - this.sinkOffset);
                this.bodySprite.paint(g);
                this.bodySprite.nextFrame();
            }

            // Runs on every frame once health is 0 or below. The sequence-6 test lets the reward
            // and quest steps run only on the first such frame, because hit tests and the AI skip
            // a dead enemy and nothing later in this class changes that sequence.
            if (this.health <= 0) {
                this.polymorphTimer = 208;
                this.polymorphed = false;
                this.dead = true;
                if (this.bodySprite.getSequence() != 6) {
                    // The experience amount is 1 times expMultiplier. calcExp's result goes to
                    // levelUpEffect, and the same amount is built into the message.
                    this.state.levelUpEffect = GameUtil.calcExp(1 * GameUtil.expMultiplier);
                    this.state.showMessage = true;
                    this.state.message = "\u83b7\u5f97" + 1 * GameUtil.expMultiplier + "\u7ecf\u9a8c!";
                    // deathSprite's y is fixed once, at the moment of death. Only its x follows
                    // the enemy afterwards.
                    this.deathSprite.setY(this.y - playerY + 10);
                    this.bodySprite.setSequence(6);
                    if (GameData.questAccepted && GameData.questTarget - 1 == GameData.stage && !GameData.questHandedIn) {
                        // questKillCount counts kills toward the quest of the stage matching
                        // questTarget - 1.
                        this.state.questKillCount++;
                    }
                    // Subtitle trigger 63 opens a tutorial on the first quest kill. Trigger 65
                    // opens one on the tenth or later kill while questStatus is 1, and that also
                    // completes the quest.
                    if (!GameData.tutorialActive && GameData.subtitleTrigger == 63 && this.state.questKillCount == 1) {
                        GameData.tutorialActive = true;
                    }
                    if (!GameData.tutorialActive && GameData.subtitleTrigger == 65 && this.state.questKillCount >= 10 && GameData.questStatus == 1) {
                        GameData.tutorialActive = true;
                        GameCanvas.questCompleted = true;
                        GameData.questStatus = 2;
                    }
                    // An accepted quest completes once questKillCount reaches 10 while questStatus
                    // is 1. Setting questStatus to 2 means this passes only once. This test does
                    // not check the stage.
                    if (GameData.questAccepted && this.state.questKillCount >= 10 && GameData.questStatus == 1) {
                        GameCanvas.questCompleted = true;
                        GameData.questStatus = 2;
                    }
                }
                if (this.deathSprite.getFrame() < this.deathSprite.getFrameCount() - 1) {
                    this.deathSprite.setX(this.x - playerX);
                    this.deathSprite.nextFrame();
                    this.deathSprite.paint(g);
                }
                // Added after drawing, so the body is last drawn at offset 310. The 320 test above
                // then hides it from the next frame on, which gives 32 drawn frames of rising.
                this.sinkOffset += 10;
            }

            // hurt and blasting each play their effect to its last frame and then clear. Both
            // effects add jumpOffset, so they bob with the enemy.
            if (this.hurt) {
                if (this.hurtSprite.getFrame() < this.hurtSprite.getFrameCount() - 1) {
                    this.hurtSprite.setX(this.x - playerX);
                    this.hurtSprite.setY(this.y - playerY - 10 + this.jumpOffset);
                    this.hurtSprite.nextFrame();
                    this.hurtSprite.paint(g);
                } else {
                    this.hurt = false;
                }
            }
            if (this.blasting) {
                if (this.blastSprite.getFrame() < this.blastSprite.getFrameCount() - 1) {
                    this.blastSprite.setX(this.x - playerX);
                    this.blastSprite.setY(this.y - playerY - 10 + this.jumpOffset);
                    this.blastSprite.nextFrame();
                    this.blastSprite.paint(g);
                    return;
                }
                this.blasting = false;
            }
        }
    }

    /**
     * Used for normal swings. It stuns with sequence 5, takes dmg off health and rewinds the hurt
     * effect. The popup gets the world x, type 50 and baseDamage as the shown value.
     */
    private void takeDamage(int dmg) {
        if ((this.state.random.nextInt() >>> 1) % 10 < 10) {
            this.stunned = true;
            this.bodySprite.setSequence(5);
            this.health -= dmg;
            this.hurtSprite.setSequence(0);
            this.hurt = true;
            this.state.damagePopup[1] = 50;
            this.state.lastDamage = GameUtil.baseDamage;
            this.state.damagePopup[0] = this.x;
        } else {
            this.state.dodgeShown = true;
            this.state.dodgeX = this.x - this.state.cameraX;
            this.state.popupY = this.y - this.state.cameraY;
        }
    }

    /**
     * Used for criticals and skill hits. It applies the same stun and damage as takeDamage() but
     * plays the blast effect and writes no popup fields; its callers set them.
     */
    private void blast(int dmg) {
        this.stunned = true;
        this.bodySprite.setSequence(5);
        this.health -= dmg;
        this.blastSprite.setSequence(0);
        this.blasting = true;
    }
}
