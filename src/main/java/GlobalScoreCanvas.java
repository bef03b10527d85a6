/*
 * The global scorecard. When shown it talks to the score server (the Score-Server attribute of
 * the MIDlet suite) on a thread of its own: in mode 2 it first sends the entry of the score form,
 * and in either mode the server answers its list, highest first, one entry a line as
 * name TAB country TAB score. While it waits it says so, and it lists as many entries as fit or
 * says that the server cannot be reached. Any key returns to the main menu.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

final class GlobalScoreCanvas extends FullCanvas implements Runnable {

    private final HollyhooterVollerballCup_N60 midlet;
    /** 1 lists the scorecard; 2 sends the score form's entry first. */
    int mode;
    /** The entries received, each {name, country, score}; null while waiting. */
    Vector rows;
    /** Set when the server could not be reached. */
    String error;

    GlobalScoreCanvas(HollyhooterVollerballCup_N60 midlet)
    {
        this.midlet = midlet;
    }

    protected void showNotify()
    {
        rows = null;
        error = null;
        new Thread(this).start();
    }

    public void run()
    {
        try
        {
            HttpConnection connection = (HttpConnection)Connector.open(midlet.getAppProperty("Score-Server"));
            try
            {
                if(mode == 2)
                {
                    connection.setRequestMethod(HttpConnection.POST);
                    OutputStream out = connection.openOutputStream();
                    out.write(midlet.scoreForm.entry.getBytes("UTF-8"));
                    out.close();
                }
                if(connection.getResponseCode() != HttpConnection.HTTP_OK)
                    throw new Exception("HTTP " + connection.getResponseCode());
                InputStream in = connection.openInputStream();
                StringBuffer answer = new StringBuffer();
                byte buffer[] = new byte[512];
                for(int n = in.read(buffer); n > 0; n = in.read(buffer))
                    answer.append(new String(buffer, 0, n, "UTF-8"));
                in.close();
                rows = parse(answer.toString());
            }
            finally
            {
                connection.close();
            }
        }
        catch(Exception err)
        {
            error = "Cannot reach the score server";
        }
        repaint();
    }

    /** Splits the server's answer into {name, country, score} rows; a line without all three is skipped. */
    static Vector parse(String answer)
    {
        Vector parsed = new Vector();
        int start = 0;
        while(start < answer.length())
        {
            int end = answer.indexOf('\n', start);
            if(end == -1)
                end = answer.length();
            String line = answer.substring(start, end);
            int first = line.indexOf('\t');
            int second = line.indexOf('\t', first + 1);
            if(first != -1 && second != -1)
                parsed.addElement(new String[] {
                    line.substring(0, first), line.substring(first + 1, second), line.substring(second + 1).trim()
                });
            start = end + 1;
        }
        return parsed;
    }

    public final void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        TextPainter.draw(g, "Global Scorecard", getWidth() / 2, 4, 20, 0, TextPainter.highlightFont);
        if(error != null)
            TextPainter.draw(g, error, getWidth() / 2, 40, 20);
        else
        if(rows == null)
            TextPainter.draw(g, "Connecting...", getWidth() / 2, 40, 20);
        else
        if(rows.isEmpty())
            TextPainter.draw(g, "No scores yet", getWidth() / 2, 40, 20);
        int step = TextPainter.normalFont.getHeight() + 2;
        for(int i = 0; rows != null && i < rows.size() && 24 + (i + 2) * step <= getHeight(); i++)
        {
            String row[] = (String[])rows.elementAt(i);
            int y = 24 + i * step;
            TextPainter.draw(g, (i + 1) + " " + row[0], 4, y, 0);
            TextPainter.draw(g, row[2] + "%", 74, y, 0);
            TextPainter.draw(g, row[1], 104, y, 0);
        }
        TextPainter.draw(g, "Any key: menu", getWidth() / 2, getHeight() - 15, 20);
    }

    public final void keyPressed(int keyCode)
    {
        HollyhooterVollerballCup_N60.screen = 2;
        midlet.display.setCurrent(midlet.menuCanvas);
    }
}
