package EvtaVex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.InventoryHud;
import unnamed.Sprite;

/**
 * Youling, spawn code 49: a ghost that floats about its spawn point and throws a qigong ball along
 * its row. render() runs both its AI and its drawing once per frame, like EnemyActor.render. posX
 * and posY are world coordinates; subtracting cameraX and cameraY gives screen coordinates.
 */
public final class Particle {
    private GameCanvas game;
    private Image hpBarImage;
    int posX;
    int posY;
    private int homeX;
    // Grows by 10 per frame after death; the canvas frees the slot once it reaches 320.
    int travel;
    // Turned into a sheep by skill 2: it wanders for sheepTimer frames and cannot attack.
    boolean polymorphed;
    // 1 moves left, 2 moves right (sprite mirrored).
    private int moveDirection = 1;
    private int damage = 20;
    private int health = 100;
    // World x of the qigong ball, and its direction; 0 means no ball in flight.
    private int shotX;
    private int shotDirection;
    private int shotTimer = 60;
    private int sheepTimer = 208;
    private int cooldown;
    private boolean casting;
    private boolean stunned;
    private boolean hurt;
    private boolean blasting;
    private boolean dead;
    // Sequences: 0 floating, 1 hurt, 2 casting, 3 dead.
    private Sprite bodySprite;
    private Sprite deathSprite;
    private Sprite hurtSprite;
    private Sprite blastSprite;
    private Sprite sheepSprite;
    private Sprite shotSprite;

    /**
     * Each sprite is copied from a shared template, so this ghost's frame and sequence changes do
     * not move other ghosts' animations. homeX anchors the patrol range of plus or minus 100 px.
     */
    public Particle(int x, int y, Sprite bodySpriteTemplate, Sprite deathSpriteTemplate, Sprite hurtSpriteTemplate, Sprite blastSpriteTemplate, Sprite sheepSpriteTemplate, Sprite shotSpriteTemplate, Image shadowImg, GameCanvas canvas) {
        this.game = canvas;
        this.bodySprite = new Sprite(bodySpriteTemplate);
        this.deathSprite = new Sprite(deathSpriteTemplate);
        this.hurtSprite = new Sprite(hurtSpriteTemplate);
        this.blastSprite = new Sprite(blastSpriteTemplate);
        this.sheepSprite = new Sprite(sheepSpriteTemplate);
        this.shotSprite = new Sprite(shotSpriteTemplate);
        this.hpBarImage = shadowImg;
        this.posX = x;
        this.posY = y;
        this.homeX = x;
    }

    /**
     * Call once per frame. Outside the visible window (40 px margin) the ghost is neither moved
     * nor drawn, and can neither hit nor be hit.
     */
    public final void render(int cameraX, int cameraY, int playerX, int playerY, int yOffset, Graphics g) {
        int screenX = this.posX - cameraX;
        if (screenX <= -40 || screenX >= 280 || this.posY - cameraY <= -40 || this.posY - cameraY >= 360) {
            return;
        }

        // While a subtitle plays, the ghost only animates in place.
        if (GameData.tutorialActive) {
            this.bodySprite.setX(screenX);
            this.bodySprite.setY(this.posY - cameraY + yOffset + 10 - this.travel);
            this.bodySprite.paint(g);
            this.bodySprite.nextFrame();
            return;
        }

        // The player's swing or skill against this ghost, with EnemyActor's rules.
        if (this.posY - cameraY == playerY && !this.dead) {
            if ((!this.game.attacking && !this.game.autoPlay) || this.game.skillCasting) {
                // A swing reaches 50 px on the side the player faces and is tested only on the
                // frame four before the end of the player's animation, so it lands once.
                if (!this.game.skillCasting && this.game.state > 10 && this.game.playerSprite.getFrame() == this.game.playerSprite.getFrameCount() - 4 && this.health > 0
                        && (this.game.facing == 0 && screenX > playerX - 50 && screenX <= playerX || this.game.facing == 1 && screenX < playerX + 50 && screenX >= playerX)) {
                    if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
                        if (GameUtil.critMode == 0) {
                            this.blast(GameUtil.baseDamage << 1);
                            this.game.lastDamage = GameUtil.baseDamage;
                        } else if (GameUtil.critMode == 1) {
                            this.game.lastDamage = this.health;
                            this.blast(this.health);
                        }
                        this.game.screenShake = true;
                        this.game.critBurst = true;
                        this.game.damagePopup[0] = this.posX;
                        this.game.damagePopup[1] = 10;
                        this.game.critical = true;
                    } else {
                        this.game.critical = false;
                        this.takeDamage(GameUtil.baseDamage);
                    }
                }
            } else if (this.game.state == 13 || this.game.state == 15) {
                // Skill states 13 and 15 hit within 30 px of targetX and then end the skill. State
                // 15 also freezes the ghost for 100 frames.
                if (screenX >= this.game.targetX - 30 && screenX < this.game.targetX + 30) {
                    if (this.health > 0) {
                        this.skillHit();
                        if (this.game.state == 15) {
                            this.cooldown = 100;
                        }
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
            } else if ((this.game.state == 11 || this.game.autoPlay && this.game.stormSprite.getFrame() == 1) && screenX >= playerX - 30 && screenX < playerX + 30) {
                if (this.health > 0) {
                    this.skillHit();
                }
                this.game.flashBackground();
            }
        }

        // AI runs only for a living ghost with no cooldown. Otherwise cooldown drops by one per
        // frame.
        if (!this.dead && this.cooldown <= 0) {
            if (this.polymorphed) {
                // The sheep picks direction 1 or 2 every 30 ticks of sheepTimer and moves 2 px per
                // frame inside the 100 px leash.
                if (this.sheepTimer % 30 == 0) {
                    this.moveDirection = (unnamed.GameCanvas.random.nextInt() >>> 1) % 2 + 1;
                }
                if (this.posX - this.homeX < -100) {
                    this.moveDirection = 2;
                }
                if (this.posX - this.homeX > 100) {
                    this.moveDirection = 1;
                }
                this.posX += this.moveDirection == 1 ? -2 : 2;
            } else if (this.stunned) {
                if (this.bodySprite.getFrame() >= this.bodySprite.getFrameCount() - 1) {
                    this.stunned = false;
                    this.bodySprite.setSequence(0);
                }
            } else if (this.casting) {
                // The ball leaves on the last frame of the casting sequence.
                if (this.bodySprite.getFrame() == this.bodySprite.getFrameCount() - 1) {
                    this.shotX = this.posX;
                    this.shotDirection = this.moveDirection;
                    this.shotSprite.setTransform(this.moveDirection == 2 ? 2 : 0);
                    this.shotSprite.setSequence(0);
                    this.shotTimer = 60;
                    this.casting = false;
                    this.bodySprite.setSequence(0);
                }
            } else {
                // Floats 1 px per frame and turns back beyond 100 px from homeX.
                if (this.posX - this.homeX < -100) {
                    this.moveDirection = 2;
                }
                if (this.posX - this.homeX > 100) {
                    this.moveDirection = 1;
                }
                this.posX += this.moveDirection == 1 ? -1 : 1;
                // At most every 60 frames, with the player on its row within 150 px and no ball in
                // flight, it turns to the player and casts.
                if (this.shotTimer > 0) {
                    this.shotTimer--;
                } else if (this.shotDirection == 0 && this.posY - cameraY == playerY && Math.abs(playerX - screenX) < 150) {
                    this.moveDirection = playerX < screenX ? 1 : 2;
                    this.bodySprite.setSequence(2);
                    this.casting = true;
                }
            }
            this.bodySprite.setTransform(this.moveDirection == 2 ? 2 : 0);
        } else {
            this.cooldown--;
        }

        // The ball flies 4 px per frame along the ghost's row until it leaves the screen or
        // reaches the player; any contact ends it.
        if (this.shotDirection != 0) {
            this.shotX += this.shotDirection == 1 ? -4 : 4;
            this.shotSprite.setX(this.shotX - cameraX);
            this.shotSprite.setY(this.posY - cameraY + yOffset - 10);
            this.shotSprite.paint(g);
            this.shotSprite.nextFrame();
            if (this.shotX - cameraX < -30 || this.shotX - cameraX > 270) {
                this.shotDirection = 0;
            } else if (Math.abs(playerX - (this.shotX - cameraX)) <= 20 && this.posY - cameraY == playerY && this.game.playerSprite.getSequence() != 18 && this.game.playerSprite.getSequence() != 9) {
                // With health left and the player not in a move, a dodgeRate percent roll dodges,
                // otherwise damage is subtracted. At zero or less the player goes to state 7.
                if (GameUtil.hp > 0) {
                    if (!this.game.attacking && !this.game.autoPlay && !this.game.skillCasting) {
                        if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.dodgeRate) {
                            this.game.dodgeShown = true;
                            this.game.dodgeX = playerX;
                            this.game.popupY = playerY;
                        } else {
                            GameUtil.hp -= this.damage;
                            this.game.showHitEffect();
                            this.game.state = 1;
                            this.game.updateState();
                            this.game.screenShake = true;
                            this.game.critical = false;
                            this.game.lastDamage = this.damage;
                            this.game.keyReleased(0);
                        }
                    }
                } else if (this.game.playerSprite.getSequence() != 8) {
                    this.game.state = 7;
                    this.game.updateState();
                }
                this.shotDirection = 0;
            }
        }

        // When the player's sequence 1 finishes, the player returns to state 0.
        if (this.game.playerSprite.getSequence() == 1 && this.game.playerSprite.getFrame() == this.game.playerSprite.getFrameCount() - 1) {
            this.game.state = 0;
            this.game.updateState();
        }

        if (this.health > 0) {
            // Health bar: 43 px wide at 100 health; the label shows health over a fixed 100.
            g.drawImage(this.hpBarImage, screenX - 25, this.posY - cameraY - 50, 20);
            g.setColor(0xFFFF00);
            g.fillRect(screenX - 21, this.posY - cameraY - 46, this.health * 43 / 100, 3);
            InventoryHud.drawNumberRight(g, screenX - 3, this.posY - cameraY - 56, this.health);
            InventoryHud.drawNumber(g, screenX + 5, this.posY - cameraY - 56, 100);
            g.drawImage(InventoryHud.xgImage, screenX + 5, this.posY - cameraY - 56, 24);
        }

        // Once travel reaches 320 neither branch paints, so a dead ghost is gone for good.
        if (this.polymorphed && this.travel < 320) {
            this.sheepSprite.setX(screenX);
            this.sheepSprite.setY(this.posY - cameraY + yOffset + 10);
            this.sheepSprite.nextFrame();
            this.sheepSprite.paint(g);
            if (this.deathSprite.getFrame() < this.deathSprite.getFrameCount() - 1) {
                this.deathSprite.setX(screenX);
                this.deathSprite.setY(this.posY - cameraY + 10);
                this.deathSprite.nextFrame();
                this.deathSprite.paint(g);
            }
            // After 208 frames the sheep turns back and the timer rearms.
            if (this.sheepTimer > 0) {
                this.sheepTimer--;
            } else {
                this.polymorphed = false;
                this.sheepTimer = 208;
                this.deathSprite.setSequence(0);
            }
        } else if (this.travel < 320) {
            this.bodySprite.setX(screenX);
            this.bodySprite.setY(this.posY - cameraY + yOffset + 10 - this.travel);
            this.bodySprite.paint(g);
            this.bodySprite.nextFrame();
        }

        // Runs every frame while health <= 0. The sequence-3 check grants the experience and
        // counts the kill only once.
        if (this.health <= 0) {
            this.sheepTimer = 208;
            this.polymorphed = false;
            this.dead = true;
            if (this.bodySprite.getSequence() != 3) {
                this.game.levelUpEffect = GameUtil.calcExp(5 * GameUtil.expMultiplier);
                this.game.showMessage = true;
                this.game.message = "\u83b7\u5f97" + 5 * GameUtil.expMultiplier + "\u7ecf\u9a8c!";
                this.deathSprite.setY(this.posY - cameraY + 10);
                this.bodySprite.setSequence(3);
                // Kills in the kill quest's target zone count up to 10; the tenth completes it.
                if (GameData.questAccepted && GameData.questTarget - 1 == GameData.stage && !GameData.questHandedIn && this.game.questKillCount < 10) {
                    this.game.questKillCount++;
                    if (this.game.questKillCount == 10) {
                        GameCanvas.questCompleted = true;
                        GameData.questStatus = 2;
                    }
                }
            }
            if (this.deathSprite.getFrame() < this.deathSprite.getFrameCount() - 1) {
                this.deathSprite.setX(screenX);
                this.deathSprite.nextFrame();
                this.deathSprite.paint(g);
            }
            // The body rises 10 px per frame: 32 frames reach 320.
            this.travel += 10;
        }

        if (this.hurt) {
            if (this.hurtSprite.getFrame() < this.hurtSprite.getFrameCount() - 1) {
                this.hurtSprite.setX(screenX);
                this.hurtSprite.setY(this.posY - cameraY - 10);
                this.hurtSprite.nextFrame();
                this.hurtSprite.paint(g);
            } else {
                this.hurt = false;
            }
        }
        if (this.blasting) {
            if (this.blastSprite.getFrame() < this.blastSprite.getFrameCount() - 1) {
                this.blastSprite.setX(screenX);
                this.blastSprite.setY(this.posY - cameraY - 10);
                this.blastSprite.nextFrame();
                this.blastSprite.paint(g);
            } else {
                this.blasting = false;
            }
        }
    }

    /**
     * Skill hit: criticalChance percent of them are critical and deal double damage.
     */
    private void skillHit() {
        if ((this.game.random.nextInt() >>> 1) % 100 < GameUtil.criticalChance) {
            this.blast(GameUtil.baseDamage << 1);
            this.game.screenShake = true;
            this.game.critBurst = true;
            this.game.damagePopup[1] = 10;
            this.game.critical = true;
        } else {
            this.game.critical = false;
            this.blast(GameUtil.baseDamage);
            this.game.damagePopup[1] = 50;
        }
        this.game.lastDamage = GameUtil.baseDamage;
        this.game.damagePopup[0] = this.posX;
    }

    /**
     * Normal hit, always landing as EnemyActor's: the ghost is stunned until its hurt sequence
     * ends, a cast in progress is lost, and the damage popup is placed at the ghost.
     */
    private void takeDamage(int dmg) {
        this.stunned = true;
        this.casting = false;
        this.bodySprite.setSequence(1);
        this.health -= dmg;
        this.hurtSprite.setSequence(0);
        this.hurt = true;
        this.game.damagePopup[1] = 50;
        this.game.lastDamage = GameUtil.baseDamage;
        this.game.damagePopup[0] = this.posX;
    }

    /**
     * Critical or skill hit: the blast effect plays instead of the hurt effect. Callers set the
     * damage popup themselves.
     */
    private void blast(int dmg) {
        this.stunned = true;
        this.casting = false;
        this.bodySprite.setSequence(1);
        this.health -= dmg;
        this.blastSprite.setSequence(0);
        this.blasting = true;
    }
}
