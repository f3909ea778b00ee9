package EvtaVex;

import javax.microedition.lcdui.Graphics;

import unnamed.Sprite;

/**
 * The plain boss of spawn code 52: BossActor1 under another spawn code. It is given no death
 * template, so its critical-hit burst also plays when it dies. GameCanvas.drawBoss52 calls draw
 * once per frame.
 */
public final class StaticActor extends BossActor1 {
	public StaticActor(int x, int y, GameCanvas game, Sprite hitTemplate, Sprite flashTemplate) {
		super(x, y, flashTemplate, game, hitTemplate, flashTemplate);
	}

	public final void draw(int scrollX, int scrollY, int playerX, int groundY, int shakeY, Graphics g) {
		this.updateAndDraw(scrollX, scrollY, playerX, groundY, shakeY, g);
	}
}
