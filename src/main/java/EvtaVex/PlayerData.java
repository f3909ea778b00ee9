package EvtaVex;

// 和 GameData 是同一份数据：PlayerData.x 就是 GameData.x
public class PlayerData extends GameData {
}
