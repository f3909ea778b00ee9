package EvtaVex;

import unnamed.Sprite;

/**
 * The plain boss of spawn code 54: BossActor1 under another spawn code.
 */
public final class BossActor3 extends BossActor1 {
	public BossActor3(int x, int y, Sprite deathTemplate, GameCanvas game, Sprite hitTemplate, Sprite flashTemplate) {
		super(x, y, deathTemplate, game, hitTemplate, flashTemplate);
	}
}
