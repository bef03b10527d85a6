/*
 * Drives matches by key presses and by writing play fields directly, then checks serve, rally,
 * net, scoring, match end, cup progress and pause. It does this by reading playState, the scores,
 * screen numbers and frame counts. Each test starts a fresh Emulator at the main menu. Several
 * waits also accept a later playState, so a step passed quickly does not leave the wait hanging.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The match: serve, rally, net, points, how a match ends and what follows, and pause. */
public class MatchTest {

    @Test
    public void aServedBallCrossesTheNetTheOpponentReturnsItAndAPointIsScored() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        game.key(Emulator.SELECT);
        // The serve key leads to playState 1; the steps below expect 2 once the opponent returns
        // and 33 or 44 once a point is scored.
        Emulator.await("serve", () -> game.play("playState") == 1);
        // The second clause ends the wait if the serve stops being in play before its
        // court-relative x passes 189, so the wait cannot hang on a serve that never crosses.
        Emulator.await("the ball past the net", () -> game.play("ballX") - game.play("courtOffsetX") > 189 || game.play("playState") != 1);
        Emulator.await("the opponent's return", () -> game.play("playState") == 2);
        // The message treats any enemyX other than 270 as the opponent having moved toward the
        // ball.
        assertTrue("the opponent moved", game.play("enemyX") != 270);
        game.press(Emulator.RIGHT);
        // Holding RIGHT must carry playerX beyond 16; a playState above 2 also ends the wait, so a
        // point scored first does not stall it.
        Emulator.await("the player walks", () -> game.play("playerX") > 16 || game.play("playState") > 2);
        // Either 33 or 44 counts as a scored point, whichever side wins it, and the two scores
        // must then add up to exactly 1.
        Emulator.await("a point", () -> game.play("playState") == 33 || game.play("playState") == 44);
        assertEquals(1, game.midlet.gameCanvas.playerScore + game.midlet.gameCanvas.opponentScore);
        // SELECT after the point leads to the next serve, which waits in playState 0 or 3.
        game.key(Emulator.SELECT);
        Emulator.await("the next serve", () -> game.play("playState") == 0 || game.play("playState") == 3);
    }

    @Test
    public void selectInARallyJumps() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        game.key(Emulator.SELECT);
        // Both fields must read 1 so that the next SELECT lands in the rally rather than starting
        // another serve; it must then set rallyState 3, the jump.
        Emulator.await("serve", () -> game.play("playState") == 1 && game.play("rallyState") == 1);
        game.key(Emulator.SELECT);
        assertEquals(3, game.play("rallyState"));
    }

    @Test
    public void releasingAnArrowStopsTheWalkButNotAJump() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        // a ball falling from high above the player's side keeps the rally going
        game.launchBall(120, -3000, -3000, 0, 0, 2);
        // From 80 the loop walks right and then left, each by at least 24, measuring from where
        // that arrow began.
        game.play("playerX", 80);
        for (int arrow : new int[] {Emulator.RIGHT, Emulator.LEFT}) {
            int from = game.play("playerX");
            game.press(arrow);
            Emulator.await("the player walks", () -> Math.abs(game.play("playerX") - from) >= 24);
            game.release(arrow);
            int at = game.play("playerX");
            int frame = game.midlet.gameCanvas.frameCount;
            // More than three painted frames must pass with playerX unchanged, so the check
            // depends on the game loop running rather than on elapsed time.
            Emulator.await("paints", () -> game.midlet.gameCanvas.frameCount > frame + 3);
            assertEquals("stopped where released", at, game.play("playerX"));
        }
        // Here the arrow is released after SELECT: unlike the walk above, the jump must keep
        // rallyState 3 and the rally must stay in playState 2.
        game.press(Emulator.RIGHT);
        game.key(Emulator.SELECT);
        game.release(Emulator.RIGHT);
        assertEquals("the jump goes on", 3, game.play("rallyState"));
        assertEquals(2, game.play("playState"));
    }

    @Test
    public void theNetStopsALowBall() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        // a flat ball flying at the net, low enough to meet it: the court scrolls under it
        game.launchBall(100, 104, 114, 1385648, 0, 1);
        // playState 2 comes from the net here rather than from the opponent, and the asserts
        // require shotType 1 with a court-relative x still under 189.
        Emulator.await("the net's bounce", () -> game.play("playState") == 2);
        assertEquals(1, game.play("shotType"));
        assertTrue("stopped before the far side of the net", game.play("ballX") - game.play("courtOffsetX") < 189);
    }

    @Test
    public void aMatchEndsAtElevenWithALeadOfTwoOrAtFifteen() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        // Scores written straight into the canvas: 11 to 10 has no lead of two and no 15, so state
        // stays 0 across several painted frames.
        game.midlet.gameCanvas.playerScore = 11;
        game.midlet.gameCanvas.opponentScore = 10;
        int frame = game.midlet.gameCanvas.frameCount;
        Emulator.await("paints", () -> game.midlet.gameCanvas.frameCount > frame + 3);
        assertEquals("11:10 goes on", 0, game.midlet.gameCanvas.state);
        // 12 to 10 wins by two, so state 2 follows and gamesWon becomes 1.
        game.endMatch(12, 10);
        Emulator.await("won", () -> game.midlet.gameCanvas.state == 2);
        assertEquals(1, game.midlet.gamesWon);
        game.key(Emulator.SELECT);
        Emulator.await("next match", () -> game.midlet.gameCanvas.state == 0);
        // 14 to 15 is a lead of one, yet reaching 15 ends the match as a loss and screen 9
        // follows.
        game.endMatch(14, 15);
        game.awaitScreen(9);
        assertEquals("15 ends it with a lead of one", 1, game.midlet.gamesLost);
    }

    @Test
    public void aWonMatchLeadsToTheNextCupWithAFasterOpponentAndUnlocksIt() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        // An 11 to 0 win in cup 1 raises cupLevel and moveSpeed to 2 and stores the record w1l0
        // before any key is pressed. The unlocked cup count and the saved progress ending in $1
        // are only checked after SELECT.
        game.endMatch(11, 0);
        Emulator.await("next cup's title", () -> game.midlet.gameCanvas.state == 2);
        assertEquals(2, game.midlet.gameCanvas.cupLevel);
        assertEquals(2, game.midlet.gameCanvas.moveSpeed);
        assertEquals("w1l0", ScoreStore.load(ScoreStore.RECORD));
        game.key(Emulator.SELECT);
        assertEquals(1, game.midlet.menuCanvas.cupCount);
        assertTrue(ScoreStore.load(ScoreStore.PROGRESS).endsWith("$1"));
        Emulator.await("cup 2 match", () -> game.midlet.gameCanvas.state == 0);
    }

    @Test
    public void winningTheNinthCupShowsItsPictureThenTheScorecardThenTheSubmitPage() {
        Emulator game = Emulator.atMainMenu();
        game.midlet.menuCanvas.cupCount = 8;
        // cupCount 8 unlocks the ninth entry, so startMatch(8) gives cupLevel 9; winning it 11 to
        // 3 then reaches the submit page with one win and a 100% rate.
        game.startMatch(8);
        assertEquals(9, game.midlet.gameCanvas.cupLevel);
        assertTrue(game.toTheSubmitPage(11, 3).containsAll(Arrays.asList("Total game won: 1", "Total game lost: 0", "success rate: 100%")));
    }

    @Test
    public void aLostMatchShowsItsPictureThenTheScorecardThenTheSubmitPage() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        // Losing 4 to 11 gives 0 won, 1 lost and 0%, and the main menu's first entry becomes Play
        // Again.
        assertTrue(game.toTheSubmitPage(4, 11).containsAll(Arrays.asList("Total game won: 0", "Total game lost: 1", "success rate: 0%")));
        assertEquals("Play Again", game.midlet.menuCanvas.mainMenuItems[0]);
    }

    @Test
    public void poundPausesAndResumesTheMatch() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        // POUND toggles pause: while paused the canvas paints only PAUSED, and a second POUND must
        // let frameCount rise again.
        game.key(Emulator.POUND);
        assertTrue(game.midlet.gameCanvas.paused);
        assertEquals(Collections.singletonList("PAUSED"), game.text(game.midlet.gameCanvas::paint));
        int frame = game.midlet.gameCanvas.frameCount;
        game.key(Emulator.POUND);
        assertFalse(game.midlet.gameCanvas.paused);
        Emulator.await("play", () -> game.midlet.gameCanvas.frameCount > frame);
    }

    @Test
    public void starOpensThePauseMenuWhoseContinueAndTheMainMenusContinueResume() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        // The pause menu lists Continue, New Game, Main Menu and Exit, and SELECT on its first
        // entry resumes the match.
        game.pauseMenu();
        assertTrue(game.text(game.midlet.menuCanvas::paint).containsAll(Arrays.asList("Continue", "New Game", "Main Menu", "Exit")));
        game.key(Emulator.SELECT);
        Emulator.await("match again", () -> game.midlet.gameCanvas.isShown() && !game.midlet.gameCanvas.paused);
        game.pauseMenu();
        // DOWN, DOWN, SELECT picks Main Menu; its first entry becomes Continue and resumes the
        // same match in state 0, where SELECT serves.
        game.key(Emulator.DOWN, Emulator.DOWN, Emulator.SELECT);
        game.awaitScreen(2);
        assertEquals("Continue", game.midlet.menuCanvas.mainMenuItems[0]);
        game.key(Emulator.SELECT);
        Emulator.await("match again", () -> game.midlet.gameCanvas.isShown() && !game.midlet.gameCanvas.paused);
        assertEquals(0, game.midlet.gameCanvas.state);
        game.key(Emulator.SELECT);
        Emulator.await("serve", () -> game.play("playState") == 1);
    }
}
