package EvtaVex;

import unnamed.Sprite;

/**
 * The plain boss of spawn code 53: MoguEnemy, with its hit effect standing in for the dust it is
 * not given. BossActor3 (54), StateEnemy (55) and StaticActor (52) are the same boss under other
 * spawn codes. The field calls updateAndDraw once per frame.
 */
public class BossActor1 extends MoguEnemy {
	public BossActor1(int x, int y, Sprite deathTemplate, GameCanvas game, Sprite hitTemplate, Sprite flashTemplate) {
		super(x, y, deathTemplate, game, hitTemplate, hitTemplate, flashTemplate);
	}
}
