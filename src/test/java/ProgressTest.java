/*
 * Checks saved progress: name and country entry after a match, the Top Score table, the record,
 * the unlocked cups, and how they return after Emulator.restart. MenuCanvas keeps six names and
 * scores in descending order, and a result that beats or ties the fifth score is inserted in rank.
 * parseScores reads the stored string back into playerNames, scores, cupCount and extraInfo.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Saved progress: name entry, the country list, Top Score, the unlocked cups and the record. */
public class ProgressTest {

    /**
     * With these scores a 0% result falls below the fifth score, 10, while 50% lands between 60
     * and 40.
     */
    private static Emulator withTopFive(Emulator game) {
        game.midlet.menuCanvas.playerNames = new String[] {"ANN", "BO", "CY", "DI", "ED", "F"};
        game.midlet.menuCanvas.scores = new int[] {80, 60, 40, 20, 10, 0};
        return game;
    }

    /**
     * Loses 0 to 11 in cup 1 and stops at the submit page, adding one loss to the record.
     */
    private static void loseAMatch(Emulator game) {
        game.startMatch(0);
        game.toTheSubmitPage(0, 11);
    }

    @Test
    public void aResultThatBeatsTheTopFiveIsNamedListedInItsRankAndKeptOverARestart() throws Exception {
        Emulator game = withTopFive(Emulator.atMainMenu());
        // One earlier win plus this loss gives winPercent 50, one won of two played.
        game.midlet.gamesWon = 1;
        loseAMatch(game);
        assertEquals(50, game.midlet.gameCanvas.winPercent);
        game.key(Emulator.POUND);
        Emulator.await("name entry", game.midlet.nameCanvas::isShown);
        // Starting from A, UP gives B; RIGHT, RIGHT adds letters (BAA) and LEFT drops one (BA);
        // DOWN from A wraps to Z, giving BZ.
        game.key(Emulator.UP, Emulator.RIGHT, Emulator.RIGHT, Emulator.LEFT, Emulator.DOWN);
        assertEquals("BZ", game.midlet.nameCanvas.name);
        game.key(Emulator.SELECT);
        game.awaitScreen(99999);
        // The country list follows the name; RIGHT, DOWN, SELECT choose Bangladesh and return to
        // the main menu.
        game.key(Emulator.RIGHT, Emulator.DOWN, Emulator.SELECT);
        game.awaitScreen(2);
        assertEquals("Bangladesh", game.midlet.nameCanvas.country);
        game.menu(3);
        game.awaitScreen(23);
        List<String> topScore = game.text(game.midlet.menuCanvas::paint);
        int third = topScore.indexOf("3");
        // Top Score paints rank, name and score as separate strings, so BZ with 50 takes rank 3
        // and CY moves down to 4.
        assertEquals(Arrays.asList("3", "BZ", "50", "4", "CY", "40"), topScore.subList(third, third + 6));

        // After a restart the record reads 1 won and 1 lost, and the table has BZ between BO and
        // CY, with F and its 0 dropped.
        Emulator again = game.restart();
        again.awaitScreen(1);
        assertEquals(1, again.midlet.gamesWon);
        assertEquals(1, again.midlet.gamesLost);
        assertArrayEquals(new String[] {"ANN", "BO", "BZ", "CY", "DI", "ED"}, again.midlet.menuCanvas.playerNames);
        assertArrayEquals(new int[] {80, 60, 50, 40, 20, 10}, again.midlet.menuCanvas.scores);
    }

    @Test
    public void aResultBelowTheTopFiveReturnsToTheMenuAndLeavesTopScoreAlone() {
        Emulator game = withTopFive(Emulator.atMainMenu());
        loseAMatch(game);
        game.key(Emulator.POUND);
        game.awaitScreen(2);
        // 0% is below ED's 10, so the scores stay as set and nothing is stored under PROGRESS.
        assertArrayEquals(new int[] {80, 60, 40, 20, 10, 0}, game.midlet.menuCanvas.scores);
        assertNull(ScoreStore.load(ScoreStore.PROGRESS));
    }

    @Test
    public void anUnlockedCupIsShownAndReachableAfterARestart() throws Exception {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        // Winning 11 to 2 unlocks cup 2, and SELECT on its title saves the progress that the
        // restart reads back.
        game.endMatch(11, 2);
        Emulator.await("next cup's title", () -> game.midlet.gameCanvas.state == 2);
        game.key(Emulator.SELECT);

        Emulator again = game.restart();
        // The restart shows screen 8888 with cupState phase 1 and a loaded cup image before the
        // intro, where cupsWon reads 1.
        again.awaitScreen(8888);
        assertEquals(1, again.midlet.cupState.phase);
        assertNotNull(again.midlet.cupState.cupImage);
        again.awaitScreen(1);
        assertEquals(1, again.midlet.cupState.cupsWon);
        again.key(Emulator.SELECT);
        again.awaitScreen(2);
        again.startMatch(1);
        assertEquals(2, again.midlet.gameCanvas.cupLevel);
        again.pauseMenu();
        // DOWN, SELECT in the pause menu picks New Game, which passes screen 88888 before reaching
        // the introduction with cupsWon 2.
        again.key(Emulator.DOWN, Emulator.SELECT);
        again.awaitScreen(88888);
        again.awaitScreen(20);
        assertEquals(2, again.midlet.cupState.cupsWon);
    }

    @Test
    public void theTableRoundTripsThroughParseScoresWithAndWithoutExtraInfo() {
        Emulator game = Emulator.start();
        MenuCanvas menu = game.midlet.menuCanvas;
        menu.playerNames = new String[] {"Ann", "Bo", "Cy", "Di", "Ed", "Me"};
        menu.scores = new int[] {40, 30, 20, 10, 5, 0};
        menu.cupCount = 2;
        game.midlet.extraInfo = "info";
        game.midlet.progress.save();
        String table = ScoreStore.load(ScoreStore.PROGRESS);
        // Each name and each score is followed by its own separator, then $ comes before the extra
        // info if there is any, and cupCount comes last; without extra info, 2 follows $ directly.
        assertEquals("Ann@40/Bo*30~Cy^20(Di)10!Ed#5%Me&0$info2", table);
        menu.playerNames = new String[6];
        menu.scores = new int[6];
        menu.cupCount = 0;
        game.midlet.extraInfo = null;
        menu.parseScores(table);
        assertArrayEquals(new String[] {"Ann", "Bo", "Cy", "Di", "Ed", "Me"}, menu.playerNames);
        assertArrayEquals(new int[] {40, 30, 20, 10, 5, 0}, menu.scores);
        assertEquals(2, menu.cupCount);
        assertEquals("info", game.midlet.extraInfo);

        game.midlet.extraInfo = null;
        game.midlet.progress.save();
        table = ScoreStore.load(ScoreStore.PROGRESS);
        assertEquals("Ann@40/Bo*30~Cy^20(Di)10!Ed#5%Me&0$2", table);
        // Parsing overwrites the last score from the string even when it was 7, and a table with
        // no extra info sets extraInfo to an empty string, not null.
        menu.scores[5] = 7;
        menu.parseScores(table);
        assertEquals(0, menu.scores[5]);
        assertEquals("", game.midlet.extraInfo);
        assertEquals(2, menu.cupCount);
    }

    @Test
    public void aResultEqualToTheFifthIsNamedListedAboveItsTiesAndKeptThereByLaterSaves() {
        Emulator game = Emulator.atMainMenu();
        loseAMatch(game);
        assertEquals(0, game.midlet.gameCanvas.winPercent);
        game.key(Emulator.POUND);
        Emulator.await("name entry", game.midlet.nameCanvas::isShown);
        // From A: DOWN wraps to Z, RIGHT gives ZA, four UPs give ZE, RIGHT gives ZEA, and three
        // UPs give ZED.
        game.key(Emulator.DOWN, Emulator.RIGHT, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.RIGHT, Emulator.UP, Emulator.UP, Emulator.UP);
        List<String> entry = game.text(game.midlet.nameCanvas::paint);
        // The letter being edited is painted as its own string, placed exactly the normal-font
        // width of ZE after the finished letters.
        int plain = entry.indexOf("ZE");
        assertEquals("D", entry.get(plain + 1));
        assertEquals(game.drawnAt.get(plain) + TextPainter.normalFont.stringWidth("ZE"), (int) game.drawnAt.get(plain + 1));
        game.key(Emulator.SELECT);
        game.awaitScreen(99999);
        game.key(Emulator.SELECT);
        game.awaitScreen(2);
        // The 0 result ties the default scores, all 0 from the third slot on, and goes above its
        // ties into slot 0. A to E move down and F drops out.
        assertArrayEquals(new String[] {"ZED", "A", "B", "C", "D", "E"}, game.midlet.menuCanvas.playerNames);
        game.menu(3);
        game.awaitScreen(23);
        List<String> topScore = game.text(game.midlet.menuCanvas::paint);
        int first = topScore.indexOf("1");
        assertEquals(Arrays.asList("1", "ZED", "0"), topScore.subList(first, first + 3));

        game.midlet.progress.save(); // as a cup unlock saves: "E" in slot 5 stays out
        assertArrayEquals(new String[] {"ZED", "A", "B", "C", "D", "E"}, game.midlet.menuCanvas.playerNames);
    }

    @Test
    public void aMalformedTableKeepsWhatWasReadBeforeTheFault() {
        Emulator game = Emulator.start();
        MenuCanvas menu = game.midlet.menuCanvas;
        // Parsing stops at the fault after Yo and 88. The slots read so far keep those values, the
        // rest keep their defaults C to F with 0, and cupCount stays 0.
        menu.parseScores("Zed@99/Yo*88~broken");
        assertArrayEquals(new String[] {"Zed", "Yo", "C", "D", "E", "F"}, menu.playerNames);
        assertArrayEquals(new int[] {99, 88, 0, 0, 0, 0}, menu.scores);
        assertEquals(0, menu.cupCount);
    }

    @Test
    public void nameEntryWrapsItsLettersAndKeepsItsLength() {
        Emulator game = Emulator.start();
        game.midlet.display.setCurrent(game.midlet.nameCanvas);
        Emulator.await("name entry", game.midlet.nameCanvas::isShown);
        // LEFT on a one-letter name keeps one letter, DOWN wraps A to Z, and UP wraps Z back to A.
        game.key(Emulator.LEFT, Emulator.DOWN);
        assertEquals("Z", game.midlet.nameCanvas.name);
        game.key(Emulator.UP);
        assertEquals("A", game.midlet.nameCanvas.name);
        // Key 6 adds letters but stops at eight. Key 4 then drops one, leaving seven, and key 2
        // moves the current letter up, giving AAAAAAB.
        for (int i = 0; i < 10; i++) {
            game.key(54); // '6'
        }
        assertEquals("AAAAAAAA", game.midlet.nameCanvas.name);
        game.key(52, 50); // '4', '2'
        assertEquals("AAAAAAB", game.midlet.nameCanvas.name);
    }
}
