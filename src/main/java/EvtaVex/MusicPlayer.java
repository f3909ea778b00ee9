package EvtaVex;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐播放器，负责管理游戏背景音乐的加载、播放、停止和音量控制。
 * <p>
 * 该类封装了MIDI音频的播放功能，提供统一的音乐管理接口：
 * <ul>
 *   <li><b>音乐加载：</b>从资源文件加载MIDI格式的音乐文件</li>
 *   <li><b>播放控制：</b>播放、停止背景音乐</li>
 *   <li><b>音量控制：</b>根据游戏设置应用音量</li>
 *   <li><b>循环播放：</b>除"logo"外，音乐自动循环播放</li>
 * </ul>
 * </p>
 * <p>
 * 音乐文件位于 /music/ 目录下，格式为MIDI（.mid）。<br>
 * 播放前会检查音量设置，音量为0时不播放音乐。
 * </p>
 * 
 */
public final class MusicPlayer {
    
    /** 当前正在播放或准备播放的音乐播放器对象 */
    private Player musicPlayer;
    
    /** 音乐文件的输入流 */
    private InputStream musicStream;
    
    /** 当前音乐文件的名称（不含扩展名） */
    private String songName;

    /**
     * 加载指定名称的音乐文件并创建播放器对象。
     * <p>
     * 加载过程：
     * <ul>
     *   <li>根据音量设置决定是否加载资源</li>
     *   <li>从资源文件夹加载MIDI文件（路径：/music/&lt;名称&gt;.mid）</li>
     *   <li>创建MIDI播放器并预读取</li>
     *   <li>设置循环播放（除"logo"外）</li>
     *   <li>应用游戏音量设置</li>
     * </ul>
     * </p>
     * <p>
     * 如果音量为0或加载失败，不会创建播放器。
     * </p>
     * 
     * @param name 音乐文件名称（不含.mid扩展名）
     */
    public final void load(String name) {
        // The name is stored before the volume check, so play() can still load this song later,
        // even when the volume was 0 here.
        songName = name;
        try {
            // At volume 0 no stream or player is created, and musicPlayer keeps whatever it held
            // before.
            if (GameData.volume > 0) {
                musicStream = getClass().getResourceAsStream("/music/" + name + ".mid");
                musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
                musicPlayer.prefetch();
                // logo音乐不循环，其他音乐循环播放
                if (!name.equals("logo")) {
                    // A loop count of -1 makes the MMAPI player repeat indefinitely; "logo" plays
                    // once.
                    musicPlayer.setLoopCount(-1);
                }

                applyVolume();
            }
        } catch (Exception e) {
            System.out.println("loadMusic Err!");
        }
    }

    /**
     * 播放已加载的音乐。
     * <p>
     * 播放过程：
     * <ul>
     *   <li>根据音量设置决定是否播放</li>
     *   <li>如果播放器未初始化，自动加载音乐</li>
     *   <li>启动音乐播放</li>
     * </ul>
     * </p>
     * <p>
     * 如果音量为0或播放失败，方法静默返回。
     * </p>
     */
    public final void play() {
        if (GameData.volume > 0) {
            try {
                // After stop() cleared the player, play() reloads the last song. If that load
                // fails, start() throws on null and the exception is swallowed.
                if (musicPlayer == null) {
                    load(songName);
                }
                musicPlayer.start();
            } catch (Exception e) {
                // 播放失败，静默忽略
            }
        }
    }

    /**
     * 应用当前游戏音量设置到音乐播放器。
     * <p>
     * 如果播放器存在但音量控制器为空，会获取VolumeControl控制器。<br>
     * 如果播放器存在且音量控制器已存在，直接更新音量级别。
     * </p>
     * <p>
     * 音量级别由GameData.volume控制。
     * </p>
     */
    public final void applyVolume() {
        if (musicPlayer != null) {
            // The VolumeControl is cached in GameData. It is fetched only from the first player
            // that sees a null cache, and stop() clears it so the next player supplies its own.
            if (GameData.volumeControl == null) {
                GameData.volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                GameData.volumeControl.setLevel(GameData.volume);
                return;
            }
            GameData.volumeControl.setLevel(GameData.volume);
        }
    }

    /**
     * 停止当前播放的音乐并释放播放器资源。
     * <p>
     * 停止过程：
     * <ul>
     *   <li>停止音乐播放</li>
     *   <li>释放播放器分配的资源</li>
     *   <li>关闭播放器</li>
     *   <li>清空播放器和音量控制器引用</li>
     * </ul>
     * </p>
     * <p>
     * 停止后需要重新加载才能再次播放。
     * </p>
     */
    public final void stop() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                GameData.volumeControl = null;
            }
        } catch (Exception e) {
            System.out.println("stopMusic Err!");
        }
    }

    /**
     * 暂停当前音乐（程序被挂起时调用）。
     * <p>
     * 只停止播放，不释放播放器，resume()会从暂停处继续播放。
     * </p>
     */
    public final void pause() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        } catch (Exception e) {
            System.out.println("pauseMusic Err!");
        }
    }

    /**
     * 继续播放暂停的音乐，与play()相同。
     */
    public final void resume() {
        play();
    }

}
