package EvtaVex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.InventoryHud;

public class MyMIDlet extends MIDlet {
    public Display display;
    public GameCanvas m_canvas;
    public MusicPlayer music;
    public RmsStore rms;

    public Player2 player=new Player2(this);

    public MyMIDlet() {
        display = Display.getDisplay(this);
        new InventoryHud(this);
        new GameData();
        music=new MusicPlayer();
        rms=new RmsStore("buluo");
    }

    public void startApp() {
        showCanvas();
    }

    public void pauseApp() {
        if(m_canvas!=null) m_canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void showCanvas() {
        // showCanvas() runs on every startApp, including resumes after pauseApp; the null check makes
        // sure the canvas and its thread are created only once, and later calls just show it
        // again.
        if (m_canvas == null) {
            m_canvas = new GameCanvas(this);
            new Thread(m_canvas).start();
        }
        display.setCurrent(m_canvas);
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();

    }
}
