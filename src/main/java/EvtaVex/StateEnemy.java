package EvtaVex;

import unnamed.Sprite;

/**
 * The plain boss of spawn code 55: BossActor1 under another spawn code.
 */
public final class StateEnemy extends BossActor1 {
	public StateEnemy(int x, int y, Sprite deathTemplate, GameCanvas game, Sprite hitTemplate, Sprite flashTemplate) {
		super(x, y, deathTemplate, game, hitTemplate, flashTemplate);
	}
}
