/*
 * Shows the entry to be sent to the global scorecard (name, country and result). Submit hands it
 * to the global score canvas, which sends it and then lists the scorecard; Back returns to the
 * main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class ScoreForm extends Form implements CommandListener {

    final Command submit = new Command("Submit", Command.OK, 1);
    final Command back = new Command("Back", Command.BACK, 1);
    private final HollyhooterVollerballCup_N60 midlet;
    /** The request line for the score server: name TAB country TAB score. */
    String entry;

    ScoreForm(HollyhooterVollerballCup_N60 midlet)
    {
        super("Submit your score");
        this.midlet = midlet;
        addCommand(submit);
        addCommand(back);
        setCommandListener(this);
    }

    final void addScore(int score, String name)
    {
        deleteAll();
        append("Name: " + name + "\n");
        append("Country: " + midlet.nameCanvas.country + "\n");
        append("Score: " + score + "%\n");
        entry = name + "\t" + midlet.nameCanvas.country + "\t" + score;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == submit)
        {
            HollyhooterVollerballCup_N60.screen = 12;
            midlet.globalScoreCanvas.mode = 2;
            midlet.display.setCurrent(midlet.globalScoreCanvas);
        } else
        {
            HollyhooterVollerballCup_N60.screen = 2;
            midlet.display.setCurrent(midlet.menuCanvas);
        }
    }
}
