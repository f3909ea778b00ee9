/*
 * Holds two mutable static ints: returnScene starts at 0 and stateActive at 1.
 */
package EvtaVex;

// 状态常量类
public final class GameState2 {

    public static int returnScene = 0;
    public static int stateActive = 1;

}
