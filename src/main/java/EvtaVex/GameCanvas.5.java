/*
 * Runs one frame of the game canvas's world layer: effects and particles are drawn and dropped
 * once they have travelled far enough, and each enemy near the camera is updated and drawn. For
 * each enemy the frame resolves combat against its actor's current move, then runs chase, attack
 * or wander AI, then advances timers, draws the health bar and sprites, and handles death and
 * removal. Enemy positions are world coordinates, while the player position is screen coordinates,
 * so every comparison subtracts the camera from the enemy first. All of this state is shared
 * through fields and static counters in GameUtil and GameState, and this code changes them in
 * place.
 */
package EvtaVex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.InventoryHud;

public final class GameCanvas extends Canvas {

  private Graphics graphics;
  /**
   * Camera offset subtracted from enemy world positions to get screen positions.
   */
  public int    cameraX;
  public int    cameraY;
  /**
   * Player position in screen space; it is compared directly with enemy.x - cameraX and enemy.y -
   * cameraY.
   */
  public int    playerX;
  public int    playerY;

  /**
   * Set to true once an actor's comboCount reaches 10 during an enemy death; nothing here clears
   * it.
   */
  public static boolean bossDefeated;

  public int    state;
  public int    stage;
  int           counter;
  /**
   * Extra vertical shift added to every sprite Y drawn here, passed on to effects and particles
   * too.
   */
  private int   yOff;

  private EnemyActor[] effects;
  private Enemy[]      enemies;
  private Particle[]   particles;

  // Updates and draws effects, particles and enemies; enemies also run their AI and combat checks here.
  private void drawEntities() {
    if (effects != null) {
      for (int i = 0; i < effects.length; i++) {
        if (effects[i] != null) {
          effects[i].render(cameraX, cameraY, playerX, playerY, yOff, graphics);
          // Slots are nulled once travel reaches 320, freeing them for reuse by whatever fills the
          // array.
          if (effects[i].travel >= 320) {
            effects[i] = null;
          }
        }
      }
    }
    if (particles != null) {
      for (int i = 0; i < particles.length; i++) {
        if (particles[i] != null) {
          particles[i].render(cameraX, cameraY, playerX, playerY, yOff, graphics);
          if (particles[i].travel >= 320) {
            particles[i] = null;
          }
        }
      }
    }
    if (enemies != null) {
      for (int i = 0; i < enemies.length; i++) {
        if (enemies[i] != null) {
          Enemy enemy = enemies[i];
          // Only enemies inside a window around the camera are updated or drawn, from -80 to 320
          // across and -80 to 400 down in screen space, and none at all while GameState.enabled is
          // true. The removal check at the end of the loop still runs for enemies outside it.
          if (!GameState.enabled
              && enemy.x - cameraX > -80 && enemy.x - cameraX < 320
              && enemy.y - cameraY > -80 && enemy.y - cameraY < 400) {
            // Combat is only resolved when the enemy is within 20 pixels of the player's row and
            // not already dying.
            if (Math.abs(enemy.y - cameraY - playerY) < 20 && !enemy.dying) {
              // The actor is in a timed move or a skill, so the hit is decided by where that move
              // lands (targetX or rangeCenter), not by facing.
              if ((enemy.actor.busy || enemy.actor.castingSkill) && !enemy.actor.stunned) {
                if (enemy.actor.actionState == 13) {
                  // The hit zone is 60 pixels wide around targetX in screen space; with targetX
                  // 100 the enemy must be at a screen x from 70 to 129.
                  if (enemy.x - cameraX >= enemy.actor.targetX - 30
                      && enemy.x - cameraX < enemy.actor.targetX + 30) {
                    if (enemy.hp > 0) {
                      // The unsigned shift makes the roll non-negative, so it falls in 0 to 99;
                      // with hitChance 30, rolls 0 to 29 give a hit. A hit deals double baseDamage
                      // with popup code 10, and a miss still deals baseDamage with code 50.
                      if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.hitChance) {
                        enemy.takeDamage(GameUtil.baseDamage << 1);
                        enemy.actor.hitFlag = true;
                        enemy.actor.attackFlag = true;
                        enemy.actor.damagePopup[1] = 10;
                        enemy.actor.showDamage = true;
                      } else {
                        enemy.actor.showDamage = false;
                        enemy.takeDamage(GameUtil.baseDamage);
                        enemy.actor.damagePopup[1] = 50;
                      }
                      enemy.actor.attackPower = GameUtil.baseDamage;
                      enemy.actor.damagePopup[0] = enemy.x;
                    }
                    // The move is cleared after one resolution, and actionState is set back to 0.
                    // Without this the actor would stay in state 13 and the same move would hit
                    // again on the next frame.
                    enemy.actor.resetAttack();
                    enemy.actor.busy = false;
                    enemy.actor.actionTimer = 0;
                    enemy.actor.attackTimer = 0;
                    enemy.actor.dodging = false;
                    enemy.actor.actionState = 0;
                    enemy.actor.targetX = 0;
                    enemy.actor.updateAction();
                  }
                } else if (enemy.actor.actionState == 15) {
                  if (enemy.x - cameraX >= enemy.actor.targetX - 30
                      && enemy.x - cameraX < enemy.actor.targetX + 30) {
                    if (enemy.hp > 0) {
                      if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.hitChance) {
                        enemy.takeDamage(GameUtil.baseDamage << 1);
                        enemy.actor.hitFlag = true;
                        enemy.actor.attackFlag = true;
                        enemy.actor.damagePopup[1] = 10;
                        enemy.actor.showDamage = true;
                        // Only this move sets cooldown, which makes the AI below skip movement and
                        // attacks for 100 frames while the counter runs down.
                        enemy.cooldown = 100;
                      } else {
                        enemy.actor.showDamage = false;
                        enemy.takeDamage(GameUtil.baseDamage);
                        enemy.actor.damagePopup[1] = 50;
                        enemy.cooldown = 100;
                      }
                      enemy.actor.attackPower = GameUtil.baseDamage;
                      enemy.actor.damagePopup[0] = enemy.x;
                    }
                    enemy.actor.resetAttack();
                    enemy.actor.busy = false;
                    enemy.actor.actionTimer = 0;
                    enemy.actor.attackTimer = 0;
                    enemy.actor.dodging = false;
                    enemy.actor.actionState = 0;
                    enemy.actor.targetX = 0;
                    enemy.actor.updateAction();
                  }
                } else if (enemy.actor.actionState == 11
                        || enemy.actor.castingSkill
                           && enemy.actor.skillSprite.getFrame() == 1) {
                  // This branch only calls resetAttack and leaves busy, timers and actionState as
                  // they are, unlike the two branches above.
                  if (enemy.x - cameraX >= enemy.actor.rangeCenter - 30
                      && enemy.x - cameraX < enemy.actor.rangeCenter + 30) {
                    if (enemy.hp > 0) {
                      if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.hitChance) {
                        enemy.takeDamage(GameUtil.baseDamage << 1);
                        enemy.actor.hitFlag = true;
                        enemy.actor.attackFlag = true;
                        enemy.actor.damagePopup[1] = 10;
                        enemy.actor.showDamage = true;
                      } else {
                        enemy.actor.showDamage = false;
                        enemy.takeDamage(GameUtil.baseDamage);
                        enemy.actor.damagePopup[1] = 50;
                      }
                      enemy.actor.attackPower = GameUtil.baseDamage;
                      enemy.actor.damagePopup[0] = enemy.x;
                    }
                    enemy.actor.resetAttack();
                  }
                }
              } else if (!enemy.actor.stunned) {
                // For a plain attack, attackType chooses the side: for type 0 the enemy must be up
                // to 50 pixels left of the player, and for type 1 up to 50 pixels right.
                if (enemy.actor.attackType == 0) {
                  if (enemy.x - cameraX > playerX - 50
                      && enemy.x - cameraX <= playerX
                      && enemy.actor.actionState > 10
                      && enemy.actor.animSprite.getFrame() == enemy.actor.animSprite.getFrameCount() - 4
                      && enemy.hp > 0) {
                    if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.hitChance) {
                      // In mode 0 the enemy takes double baseDamage, and attackPower records the
                      // base value for display. In mode 1 attackPower and the damage both equal
                      // the enemy's remaining hp, so the hit always kills.
                      if (GameUtil.attackMode == 0) {
                        enemy.takeDamage(GameUtil.baseDamage << 1);
                        enemy.actor.attackPower = GameUtil.baseDamage;
                      } else if (GameUtil.attackMode == 1) {
                        enemy.actor.attackPower = enemy.hp;
                        enemy.takeDamage(enemy.hp);
                      }
                      enemy.actor.hitFlag = true;
                      enemy.actor.attackFlag = true;
                      enemy.actor.damagePopup[0] = enemy.x;
                      enemy.actor.damagePopup[1] = 10;
                      enemy.actor.showDamage = true;
                    } else {
                      enemy.actor.showDamage = false;
                      // A missed plain attack calls recoil instead of takeDamage.
                      enemy.recoil(GameUtil.baseDamage);
                    }
                  }
                } else if (enemy.actor.attackType == 1
                           && enemy.x - cameraX < playerX + 50
                           && enemy.x - cameraX >= playerX
                           && enemy.actor.actionState > 10
                           && enemy.actor.animSprite.getFrame() == enemy.actor.animSprite.getFrameCount() - 4
                           && enemy.hp > 0) {
                  if ((enemy.actor.random.nextInt() >>> 1) % 100 < GameUtil.hitChance) {
                    if (GameUtil.attackMode == 0) {
                      enemy.takeDamage(GameUtil.baseDamage << 1);
                      enemy.actor.attackPower = GameUtil.baseDamage;
                    } else if (GameUtil.attackMode == 1) {
                      enemy.actor.attackPower = enemy.hp;
                      enemy.takeDamage(enemy.hp);
                    }
                    enemy.actor.hitFlag = true;
                    enemy.actor.attackFlag = true;
                    enemy.actor.damagePopup[0] = enemy.x;
                    enemy.actor.damagePopup[1] = 10;
                    enemy.actor.showDamage = true;
                  } else {
                    enemy.actor.showDamage = false;
                    enemy.recoil(GameUtil.baseDamage);
                  }
                }
              }
            }

            // AI runs only for living enemies whose cooldown has run out; otherwise the else
            // branch counts the cooldown down.
            if (!enemy.dying && enemy.cooldown <= 0) {
              // Within 120 pixels across and 140 down of the player, the enemy chases and may
              // attack. Chasing steps 2 pixels per frame on each axis toward the player unless it
              // is retreating.
              if (Math.abs(playerX - (enemy.x - cameraX)) <= 120
                  && Math.abs(enemy.y - cameraY - playerY) <= 140) {
                enemy.wanderDir = 0;
                if (!enemy.retreating) {
                  if (enemy.x - cameraX < playerX) {
                    enemy.x += 2;
                  }
                  if (enemy.x - cameraX > playerX) {
                    enemy.x -= 2;
                  }
                  if (enemy.y - cameraY < playerY) {
                    enemy.y += 2;
                  }
                  if (enemy.y - cameraY > playerY) {
                    enemy.y -= 2;
                  }
                }

                // Attacks wait out hitCooling and are blocked while retreating or while the
                // actor's animation is on action 18.
                if (!enemy.hitCooling && !enemy.retreating
                    && enemy.actor.animSprite.getAction() != 18) {
                  if (GameUtil.stamina > 0) {
                    // Contact range is under 15 pixels across and under 25 down, and the actor
                    // must be idle and not playing animation action 9.
                    if (Math.abs(playerX - (enemy.x - cameraX)) < 15
                        && Math.abs(enemy.y - cameraY - playerY) < 25
                        && !enemy.actor.busy && !enemy.actor.castingSkill
                        && !enemy.actor.stunned
                        && enemy.actor.animSprite.getAction() != 9) {
                      int r = (enemy.actor.random.nextInt() >>> 1) % 100;
                      // A roll under skillChance only records the player's position as a pending
                      // hit for the actor. Otherwise the enemy strikes at once: stamina drops by
                      // attackDamage, mana drops by 10 and is clamped at 0, and hitCooling starts.
                      if (r < GameUtil.skillChance) {
                        enemy.actor.pendingHit = true;
                        enemy.actor.pendingX = playerX;
                        enemy.actor.pendingY = playerY;
                      } else {
                        GameUtil.stamina -= enemy.attackDamage;
                        GameUtil.mana -= 10;
                        if (GameUtil.mana < 0) {
                          GameUtil.mana = 0;
                        }
                        enemy.actor.startAttack();
                        enemy.actor.actionState = 1;
                        enemy.actor.updateAction();
                        enemy.actor.hitFlag = true;
                        enemy.actor.showDamage = false;
                        enemy.actor.attackPower = enemy.attackDamage;
                        enemy.actor.keyReleased(0);
                        enemy.hitCooling = true;
                      }
                    }
                  } else if (enemy.actor.actionState != 7
                             && enemy.actor.actionState != 8) {
                    enemy.actor.actionState = 7;
                    enemy.actor.updateAction();
                  }
                }
              } else if (!enemy.retreating) {
                // Out of range and not returning, the enemy re-rolls wanderDir every 35 frames. A
                // value of 0 stands still, 1 moves left and 2 moves right, each at 2 pixels per
                // frame.
                if (!enemy.returning) {
                  enemy.walkTimer++;
                  if (enemy.walkTimer % 35 == 0) {
                    enemy.wanderDir = (unnamed.GameCanvas.random.nextInt() >>> 1) % 3;
                  }
                  if (enemy.wanderDir == 1) {
                    enemy.x -= 2;
                  }
                  if (enemy.wanderDir == 2) {
                    enemy.x += 2;
                  }
                } else if (enemy.actionSprite.getFrame() == enemy.actionSprite.getFrameCount() - 1) {
                  enemy.returning = false;
                }
              } else {
                if (enemy.frameTimer % 30 == 0) {
                  // While retreating the roll gives only 1 or 2, so the enemy never stands still,
                  // and it re-rolls whenever frameTimer is a multiple of 30.
                  enemy.wanderDir = (unnamed.GameCanvas.random.nextInt() >>> 1) % 2 + 1;
                }
                if (enemy.wanderDir == 1) {
                  enemy.x -= 2;
                }
                if (enemy.wanderDir == 2) {
                  enemy.x += 2;
                }
              }
            } else {
              enemy.cooldown--;
            }

            // Puts the actor back into state 0 once its action 1 animation has played to the last
            // frame.
            if (enemy.actor.animSprite.getAction() == 1
                && enemy.actor.animSprite.getFrame() == enemy.actor.animSprite.getFrameCount() - 1) {
              enemy.actor.actionState = 0;
              enemy.actor.updateAction();
            }
            // hitCooling lasts 21 frames: hitTimer rises from 0 and is reset on the frame it
            // passes 20.
            if (enemy.hitCooling) {
              enemy.hitTimer++;
              if (enemy.hitTimer > 20) {
                enemy.hitTimer = 0;
                enemy.hitCooling = false;
              }
            }
            if (enemy.hp > 0) {
              graphics.drawImage(enemy.icon, enemy.x - cameraX - 25,
                                 enemy.y - cameraY - 60, 20);
              graphics.setColor(16776960);
              // The bar scales hp to 43 pixels with 50 as full, so hp 25 gives 25 * 43 / 50 = 21
              // pixels; the fixed 50 is also the number drawn beside the current hp.
              graphics.fillRect(enemy.x - cameraX - 21, enemy.y - cameraY - 56,
                                enemy.hp * 43 / 50, 3);
              InventoryHud.drawNumberRight(graphics,
                                           enemy.x - cameraX - 3,
                                           enemy.y - cameraY - 66, enemy.hp);
              InventoryHud.drawNumber(graphics, enemy.x - cameraX + 5,
                                      enemy.y - cameraY - 66, 50);
              graphics.drawImage(InventoryHud.xgImage,
                                 enemy.x - cameraX + 5,
                                 enemy.y - cameraY - 66, 24);
              // Puts the enemy's own action sprite back to action 0 once its action 1 has
              // finished.
              if (enemy.actionSprite.getSequence() == 1
                  && enemy.actionSprite.getFrame() == enemy.actionSprite.getFrameCount() - 1) {
                enemy.actionSprite.setSequence(0);
              }
            }
            // Death forces retreating off, so a dying enemy always takes the action sprite branch
            // below and drifts upward.
            if (enemy.hp <= 0) {
              enemy.frameTimer = 208;
              enemy.retreating = false;
              enemy.dying = true;
              // The reward is granted only once, because the action sprite is switched to action 2
              // right after. Experience is calcExp(7 * expRate), and the message shows the raw 7 *
              // expRate; with expRate 3 it shows 21.
              if (enemy.actionSprite.getSequence() != 2) {
                enemy.actor.expGain = GameUtil.calcExp(7 * GameUtil.expRate);
                enemy.actor.showMessage = true;
                enemy.actor.message = new StringBuffer()
                    .append("\u83b7\u5f97")
                    .append(7 * GameUtil.expRate)
                    .append("\u7ecf\u9a8c!").toString();
                enemy.expSprite.setY(enemy.y - cameraY + 10);
                enemy.actionSprite.setSequence(2);
                // Counts deaths on the actor only while the GameState condition holds and only up
                // to 10. Reaching exactly 10 sets bossDefeated and sets GameState.kills to 2.
                if (GameState.isSaved
                    && GameState.tick - 1 == GameState.hp
                    && !GameState.isLoaded
                    && enemy.actor.comboCount < 10) {
                  enemy.actor.comboCount++;
                  if (enemy.actor.comboCount == 10) {
                    bossDefeated = true;
                    GameState.kills = 2;
                  }
                }
              }
              if (enemy.expSprite.getFrame() < enemy.expSprite.getFrameCount() - 1) {
                enemy.expSprite.setX(enemy.x - cameraX);
                enemy.expSprite.nextFrame();
                enemy.expSprite.paint(graphics);
              }
              // The death sprite is drawn fallOffset pixels higher each frame. Starting from 0,
              // the offset reaches 320 after 32 frames, and the slot is then cleared.
              enemy.fallOffset += 10;
            }
            if (!enemy.retreating && enemy.fallOffset < 320) {
              enemy.actionSprite.setX(enemy.x - cameraX);
              enemy.actionSprite.setY(enemy.y - cameraY + yOff + 10 - enemy.fallOffset);
              enemy.actionSprite.paint(graphics);
              enemy.actionSprite.nextFrame();
            } else if (enemy.fallOffset < 320) {
              enemy.hurtSprite.setX(enemy.x - cameraX);
              enemy.hurtSprite.setY(enemy.y - cameraY + yOff + 10);
              enemy.hurtSprite.nextFrame();
              enemy.hurtSprite.paint(graphics);
              if (enemy.expSprite.getFrame() < enemy.expSprite.getFrameCount() - 1) {
                enemy.expSprite.setX(enemy.x - cameraX);
                enemy.expSprite.setY(enemy.y - cameraY + 10);
                enemy.expSprite.nextFrame();
                enemy.expSprite.paint(graphics);
              }
              if (enemy.frameTimer > 0) {
                enemy.frameTimer--;
              } else {
                enemy.retreating = false;
                enemy.frameTimer = 208;
                enemy.expSprite.setSequence(0);
              }
            }
            // The arm sprites play once from their current frame and hide themselves on the last
            // frame; they follow the enemy 10 pixels above its position.
            if (enemy.leftArmVisible) {
              if (enemy.leftArmSprite.getFrame() < enemy.leftArmSprite.getFrameCount() - 1) {
                enemy.leftArmSprite.setX(enemy.x - cameraX);
                enemy.leftArmSprite.setY(enemy.y - cameraY - 10);
                enemy.leftArmSprite.nextFrame();
                enemy.leftArmSprite.paint(graphics);
              } else {
                enemy.leftArmVisible = false;
              }
            }
            if (enemy.rightArmVisible) {
              if (enemy.rightArmSprite.getFrame() < enemy.rightArmSprite.getFrameCount() - 1) {
                enemy.rightArmSprite.setX(enemy.x - cameraX);
                enemy.rightArmSprite.setY(enemy.y - cameraY - 10);
                enemy.rightArmSprite.nextFrame();
                enemy.rightArmSprite.paint(graphics);
              } else {
                enemy.rightArmVisible = false;
              }
            }
          }
          // The removal check sits outside the visibility test, so an enemy is dropped once
          // fallOffset reaches 320 even when it is off screen.
          if (enemies[i].fallOffset >= 320) {
            enemies[i] = null;
          }
        }
      }
    }
  }

}
