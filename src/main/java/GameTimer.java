/*
 * The game thread's Runnable: ticks the game canvas at a steady rate, which moves the ball and
 * repaints the match, until the MIDlet is destroyed.
 */
final class GameTimer implements Runnable {

    /** Milliseconds between two ticks. */
    static final int TICK = 60;

    private final HollyhooterVollerballCup_N60 midlet;
    /** Counted up by PlayCanvas every tenth paint. */
    int ticks;
    volatile boolean running = true;

    GameTimer(HollyhooterVollerballCup_N60 midlet)
    {
        this.midlet = midlet;
    }

    public void run()
    {
        midlet.threadStarted = 1;
        while(running)
        {
            midlet.gameCanvas.tick();
            try
            {
                Thread.sleep(TICK);
            }
            catch(InterruptedException _ex)
            {
                return;
            }
        }
    }
}
