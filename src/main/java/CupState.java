/*
 * The picture of the biggest cup the player has unlocked, shown on the cup picture screens
 * (8888 and 88888). The first cup is never won, so with no cup unlocked there is no picture and
 * the phase is 0.
 */
import javax.microedition.lcdui.Image;

final class CupState {

    /** 1 when there is a cup picture to show, else 0. */
    int phase;
    Image cupImage;
    /** Counted by MenuCanvas each time a cup picture screen completes. */
    int cupsWon;

    CupState(int cupCount)
    {
        if(cupCount > 0)
            try
            {
                cupImage = Image.createImage("/cup" + (cupCount + 1) + ".png");
                phase = 1;
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
    }

    void release()
    {
        cupImage = null;
    }
}
