package EvtaVex;

// 和 GameData 是同一份数据：GameState.x 就是 GameData.x
public class GameState extends GameData {
}
