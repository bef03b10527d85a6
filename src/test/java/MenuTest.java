/*
 * Checks the menus through an Emulator: start-up on a 176 by 220 screen with intro music, and
 * cursor wrapping in the main and pause menus. It also covers paged text screens, the sound
 * toggle, the cup list leading into a match, and exit from both menus. The cursor keys are checked
 * as arrows and as the digit keys 2 and 8.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** The menus: start, main menu, paged text, sound, the way into a match, and exit. */
public class MenuTest {

    @Test
    public void startFillsTheLoadingBarThenShowsTheIntroWithMusicThenTheMenu() {
        Emulator game = Emulator.start();
        assertEquals(176, game.midlet.width);
        assertEquals(220, game.midlet.height);
        game.awaitScreen(1);
        Emulator.await("music", () -> game.midlet.music.getState() == Player.STARTED);
        game.key(Emulator.SELECT);
        game.awaitScreen(2);
        assertTrue(game.text(game.midlet.menuCanvas::paint).contains("Start Game"));
    }

    @Test
    public void mainMenuAndPauseMenuKeysWrap() {
        Emulator game = Emulator.atMainMenu();
        MenuCanvas menu = game.midlet.menuCanvas;
        game.key(Emulator.UP);
        // UP from the first of the seven entries wraps to index 6, and DOWN from there wraps back
        // to 0.
        assertEquals(6, menu.mainMenuIndex);
        game.key(Emulator.DOWN);
        assertEquals(0, menu.mainMenuIndex);
        // From 0, two presses of 8 and one of 2 end at 1, so 8 moves down and 2 moves up, like the
        // arrows.
        game.key(56, 56, 50); // '8', '8', '2'
        assertEquals(1, menu.mainMenuIndex);
        // This UP brings the cursor from 1 back to 0 before startMatch.
        game.key(Emulator.UP);
        game.startMatch(0);
        game.pauseMenu();
        game.key(Emulator.UP);
        // The pause menu has four entries, so UP from 0 wraps to 3, and DOWN from 3 wraps back to
        // 0.
        assertEquals(3, menu.pauseMenuIndex);
        game.key(Emulator.DOWN);
        assertEquals(0, menu.pauseMenuIndex);
    }

    @Test
    public void pagedTextTurnsAndClampsItsPagesAndSelectReturns() {
        Emulator game = Emulator.atMainMenu();
        MenuCanvas menu = game.midlet.menuCanvas;
        game.menu(1);
        game.awaitScreen(21);
        // The instructions have one page, so DOWN stays on screen 21 with pageIndex 1.
        game.key(Emulator.DOWN);
        game.awaitScreen(21);
        assertEquals("one page of instructions", 1, menu.pageIndex);
        assertTrue(game.text(menu::paint).contains("Instructions"));
        game.key(Emulator.SELECT);
        game.awaitScreen(2);
        game.menu(5);
        game.awaitScreen(25);
        assertTrue(game.text(menu::paint).contains("Get Hooked!"));
        game.key(Emulator.SELECT);
        game.awaitScreen(2);
        game.menu(0);
        game.awaitScreen(20);
        // The introduction has three pages: four DOWNs clamp at page 3, and one UP plus three more
        // clamp at page 1, so pageIndex counts from 1.
        game.key(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
        assertTrue(game.text(menu::paint).contains("knocker you out"));
        assertEquals("the game introduction has three pages", 3, menu.pageIndex);
        game.key(Emulator.UP);
        assertTrue(game.text(menu::paint).contains("Holly Hooter in a game"));
        game.key(Emulator.UP, Emulator.UP, Emulator.UP);
        assertTrue(game.text(menu::paint).contains("Holly Hooters"));
        assertEquals(1, menu.pageIndex);
    }

    @Test
    public void soundEntryFlipsItsLabelAndStopsAndStartsTheMusic() {
        Emulator game = Emulator.atMainMenu();
        game.menu(2);
        // On the sound entry the label reads Sound Off while soundMuted is 1 and the music is only
        // prefetched; SELECT flips all three.
        assertEquals("Sound Off", game.midlet.menuCanvas.mainMenuItems[2]);
        assertEquals(Player.PREFETCHED, game.midlet.music.getState());
        assertEquals(1, game.midlet.soundMuted);
        game.key(Emulator.SELECT);
        assertEquals("Sound On", game.midlet.menuCanvas.mainMenuItems[2]);
        assertEquals(Player.STARTED, game.midlet.music.getState());
        assertEquals(0, game.midlet.soundMuted);
    }

    @Test
    public void startGameLeadsThroughTheCupListAndTitleToTheMatch() {
        Emulator game = Emulator.atMainMenu();
        game.midlet.menuCanvas.cupCount = 3;
        game.menu(0);
        game.awaitScreen(20);
        game.key(Emulator.SELECT);
        game.awaitScreen(3);
        game.key(Emulator.UP);
        // With cupCount 3, UP from 0 wraps to 3, so four cups can be reached; DOWN from 3 wraps to
        // 0.
        assertEquals("up from the first cup wraps to the last unlocked", 3, game.midlet.menuCanvas.cupIndex);
        game.key(Emulator.DOWN);
        assertEquals(0, game.midlet.menuCanvas.cupIndex);
        // DOWN moves to index 1, and selecting it shows the title of cupLevel 2 with moveSpeed 2.
        game.key(Emulator.DOWN, Emulator.SELECT);
        Emulator.await("cup title", () -> game.midlet.gameCanvas.state == 2 && game.midlet.gameCanvas.isShown());
        assertEquals(2, game.midlet.gameCanvas.cupLevel);
        assertEquals(2, game.midlet.gameCanvas.moveSpeed);
        game.key(Emulator.SELECT);
        // The match starts only after SELECT on the cup title, with threadStarted 1 and both
        // scores 0.
        Emulator.await("match", () -> game.midlet.gameCanvas.state == 0 && game.midlet.threadStarted == 1);
        assertEquals(0, game.midlet.gameCanvas.playerScore + game.midlet.gameCanvas.opponentScore);
    }

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() {
        Emulator game = Emulator.atMainMenu();
        game.menu(6);
        Emulator.await("exit", game::destroyed);
        // After exit, the cup image must be null.
        assertNull(game.midlet.cupState.cupImage);
    }

    @Test
    public void exitFromThePauseMenuEndsTheMidlet() {
        Emulator game = Emulator.atMainMenu();
        game.startMatch(0);
        game.pauseMenu();
        // UP from Continue wraps to Exit, the last of the four entries.
        game.key(Emulator.UP, Emulator.SELECT);
        Emulator.await("exit", game::destroyed);
    }
}
