/*
 * The MIDlet. On its first start it loads the saved progress, creates the canvases, the forms and
 * the music, and shows the loading screen; the canvases share their state through its fields. A
 * timer repaints the menu canvas while it is shown, since several menu screens move on by
 * repainting alone, and the game canvas until gameThread runs: PlayCanvas starts that thread on
 * its first match paint, and from then on gameTimer ticks and repaints the game.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class HollyhooterVollerballCup_N60 extends MIDlet {

    /** The screen that MenuCanvas draws and acts on. */
    static int screen;
    Display display;
    MenuCanvas menuCanvas;
    PlayCanvas gameCanvas;
    NameCanvas nameCanvas;
    ScoreForm scoreForm;
    GlobalScoreCanvas globalScoreCanvas;
    Font font;
    int width;
    int height;
    CupState cupState;
    Player music;
    /** 1 while the sound is switched off in the main menu. */
    int soundMuted;
    /** Kept from the saved table and written back with it. */
    String extraInfo;
    int gamesWon;
    int gamesLost;
    GameTimer gameTimer;
    Thread gameThread;
    /** Set to 1 by gameTimer once gameThread runs. */
    int threadStarted;
    /** "w" + gamesWon + "l" + gamesLost, as saved. */
    String record;
    ScoreStore progress;
    private Timer menuTimer;

    protected void startApp()
    {
        if(display != null)
            return;
        display = Display.getDisplay(this);
        font = TextPainter.normalFont;
        menuCanvas = new MenuCanvas(this);
        width = menuCanvas.getWidth();
        height = menuCanvas.getHeight();
        gameCanvas = new PlayCanvas(this);
        nameCanvas = new NameCanvas(this);
        scoreForm = new ScoreForm(this);
        globalScoreCanvas = new GlobalScoreCanvas(this);
        progress = new ScoreStore(this);
        String table = ScoreStore.load(ScoreStore.PROGRESS);
        if(table != null)
            menuCanvas.parseScores(table);
        record = ScoreStore.load(ScoreStore.RECORD);
        if(record != null)
            try
            {
                gamesWon = Integer.parseInt(record.substring(1, record.indexOf('l')));
                gamesLost = Integer.parseInt(record.substring(record.indexOf('l') + 1));
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
        cupState = new CupState(menuCanvas.cupCount);
        try
        {
            music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            music.setLoopCount(-1);
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
        gameTimer = new GameTimer(this);
        gameThread = new Thread(gameTimer);
        screen = 0;
        display.setCurrent(menuCanvas);
        menuTimer = new Timer();
        menuTimer.schedule(new TimerTask() {
            public void run()
            {
                if(menuCanvas.isShown())
                    menuCanvas.requestRepaint();
                else
                if(threadStarted == 0)
                    gameCanvas.repaint();
            }
        }, 0, 50);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        menuTimer.cancel();
        gameTimer.running = false;
    }
}
