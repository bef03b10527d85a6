/*
 * Runs the global scorecard in the emulator against a ScoreServer on a free local port, filled
 * with POSTed entries before the MIDlet starts, and points the MIDlet's Score-Server attribute at
 * it through a temporary JAD. The tests cover a submitted score and a Back that sends nothing,
 * listing the server's entries, the message for an unreachable server, and parse on its own.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** The global scorecard against the score server stand-in, started on a free port of this machine. */
public class GlobalScoreTest {

    /**
     * Set by startServer; the closed-port and parse tests leave it null, hence the check in
     * stopServer.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The emulator on its main menu, with the MIDlet's Score-Server attribute pointing at the port. */
    private static Emulator pointedAt(int port) throws Exception {
        // The JAD holds only the Score-Server line and goes before the MIDlet's class name as
        // --propertiesjad.
        File jad = File.createTempFile("scores", ".jad");
        jad.deleteOnExit();
        try (PrintWriter out = new PrintWriter(jad, "UTF-8")) {
            out.println("Score-Server: http://localhost:" + port + "/scores");
        }
        return Emulator.atMainMenu("--propertiesjad", jad.getPath());
    }

    private int startServer(String... entries) throws Exception {
        // Port 0 lets the system choose a free port, read back from the bound address.
        server = ScoreServer.start(0);
        int port = server.getAddress().getPort();
        for (String entry : entries) {
            // Entries are posted before the emulator starts, so the first list already holds them;
            // a non-200 answer fails the test here.
            HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:" + port + "/scores").openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write(entry.getBytes("UTF-8"));
            }
            assertEquals(200, post.getResponseCode());
        }
        return port;
    }

    private static List<String> row(Vector rows, int i) {
        return Arrays.asList((String[]) rows.elementAt(i));
    }

    /** Loses a match, answers Yes on the submit page and picks a name and the first country of a letter, to the score form. */
    private static void toTheScoreForm(Emulator game, int nameKey, int letterKey) {
        game.startMatch(0);
        // Losing 3 to 11 goes through the loss picture and the scorecard to the submit page.
        game.toTheSubmitPage(3, 11);
        game.key(Emulator.STAR);
        Emulator.await("name entry", game.midlet.nameCanvas::isShown);
        // Up turns the first letter A into B, down turns it into Z; select hands on to the country
        // list, screen 99999.
        game.key(nameKey, Emulator.SELECT);
        game.awaitScreen(99999);
        game.key(letterKey, Emulator.SELECT);
        Emulator.await("score form", game.midlet.scoreForm::isShown);
        assertEquals(11, HollyhooterVollerballCup_N60.screen);
    }

    @Test
    public void aSubmittedScoreIsListedAmongTheOthersSentAndBackSendsNothing() throws Exception {
        Emulator game = pointedAt(startServer("ZOE\tItaly\t70", "AL\tPeru\t20"));
        // With one win preset, the sent score after this loss is 50.
        game.midlet.gamesWon = 1;
        toTheScoreForm(game, Emulator.UP, Emulator.RIGHT);
        ScoreForm form = game.midlet.scoreForm;
        assertEquals("B\tBahrain\t50", form.entry);
        // One item each for name, country and score.
        assertEquals(3, form.size());
        // Fires the Submit command as the device would, which sets mode 2 and shows the scorecard.
        MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess().commandAction(form.submit, form);
        // rows turns non-null only once run has parsed the server's answer.
        Emulator.await("the list", () -> game.midlet.globalScoreCanvas.rows != null);
        Vector rows = game.midlet.globalScoreCanvas.rows;
        assertEquals(3, rows.size());
        // The new 50 lands between ZOE's 70 and AL's 20.
        assertEquals(Arrays.asList("B", "Bahrain", "50"), row(rows, 1));
        // Each row is drawn as three strings: rank and name, score with a percent sign, and
        // country.
        assertTrue(game.text(game.midlet.globalScoreCanvas::paint).containsAll(Arrays.asList("1 ZOE", "2 B", "Bahrain", "50%", "3 AL")));
        game.key(Emulator.SELECT);
        game.awaitScreen(2);

        toTheScoreForm(game, Emulator.DOWN, Emulator.LEFT);
        MIDletBridge.getMIDletAccess(game.midlet).getDisplayAccess().commandAction(form.back, form);
        game.awaitScreen(2);
        // Cleared so the wait below sees a fresh answer rather than the earlier list.
        game.midlet.globalScoreCanvas.rows = null;
        game.menu(4);
        game.awaitScreen(24);
        game.key(Emulator.SELECT);
        Emulator.await("the list", () -> game.midlet.globalScoreCanvas.rows != null);
        // Still three rows, the two posted at the start and the one submitted.
        assertEquals("Back sent nothing", 3, game.midlet.globalScoreCanvas.rows.size());
    }

    @Test
    public void theGlobalScorecardListsWhatTheServerHoldsAndBackReturns() throws Exception {
        Emulator game = pointedAt(startServer("AL\tPeru\t20", "ZOE\tUnited Kingdom\t70"));
        game.menu(4);
        game.awaitScreen(24);
        // Pound on screen 24 returns to the main menu without opening the scorecard.
        game.key(Emulator.POUND);
        game.awaitScreen(2);
        game.menu(4);
        game.awaitScreen(24);
        game.key(Emulator.SELECT);
        Emulator.await("the list", () -> game.midlet.globalScoreCanvas.isShown() && game.midlet.globalScoreCanvas.rows != null);
        assertEquals(12, HollyhooterVollerballCup_N60.screen);
        Vector rows = game.midlet.globalScoreCanvas.rows;
        // Listed highest first, though AL was posted first.
        assertEquals(Arrays.asList("ZOE", "United Kingdom", "70"), row(rows, 0));
        assertEquals(Arrays.asList("AL", "Peru", "20"), row(rows, 1));
        game.key(Emulator.POUND);
        game.awaitScreen(2);
    }

    @Test
    public void withoutTheServerTheScorecardSaysItCannotBeReached() throws Exception {
        int closed;
        // The socket is closed again, so connections to its port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Emulator game = pointedAt(closed);
        game.menu(4);
        game.awaitScreen(24);
        game.key(Emulator.STAR);
        Emulator.await("the error", () -> game.midlet.globalScoreCanvas.error != null);
        // A failed connection sets error and leaves rows null.
        assertNull(game.midlet.globalScoreCanvas.rows);
        assertTrue(game.text(game.midlet.globalScoreCanvas::paint).contains("Cannot reach the score server"));
        game.key(Emulator.SELECT);
        game.awaitScreen(2);
    }

    @Test
    public void theAnswerIsSplitIntoRowsAndLinesWithoutThreeFieldsAreSkipped() {
        // The middle line has no tab and is skipped; trim drops the trailing carriage return from
        // the last score.
        Vector rows = GlobalScoreCanvas.parse("ZOE\tSri Lanka\t70\nnot an entry\nAL\tPeru\t20\r\n");
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList("ZOE", "Sri Lanka", "70"), row(rows, 0));
        assertEquals(Arrays.asList("AL", "Peru", "20"), row(rows, 1));
        // An empty answer never enters the loop and yields no rows.
        assertEquals(0, GlobalScoreCanvas.parse("").size());
    }
}
