package EvtaVex;

// 和 Player2 是同一份数据：PlayerStats.x 就是 Player2.x
public class PlayerStats extends Player2 {

    private PlayerStats() {
        super(null);
    }
}
