import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator without a window and plays it as a player does, key by key. */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, STAR = 42, POUND = 35;

    final HollyhooterVollerballCup_N60 midlet;

    private Emulator(HollyhooterVollerballCup_N60 midlet) {
        this.midlet = midlet;
    }

    /** A new emulator with empty record stores; the arguments go before the MIDlet's class name. */
    static Emulator start(String... extra) {
        System.setProperty("java.awt.headless", "true");
        List<String> args = new ArrayList<>();
        for (String arg : extra) {
            args.add(arg);
        }
        for (String arg : new String[] {"--quiet", "--rms", "memory", "--appclassloader", "system", "HollyhooterVollerballCup_N60"}) {
            args.add(arg);
        }
        Headless.main(args.toArray(new String[0]));
        return new Emulator((HollyhooterVollerballCup_N60) MIDletBridge.getCurrentMIDlet());
    }

    /** Started and past the loading bar and the intro (its music playing), on the main menu. */
    static Emulator atMainMenu(String... extra) {
        Emulator game = start(extra);
        game.awaitScreen(1);
        await("music", () -> game.midlet.music.getState() == Player.STARTED);
        game.key(SELECT);
        game.awaitScreen(2);
        return game;
    }

    /** Ends this MIDlet and starts a new one in the same emulator, over the same record stores. */
    Emulator restart() throws Exception {
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(MIDletBridge.getMicroEmulator(), HollyhooterVollerballCup_N60.class, MIDletBridge.getMIDletAccess(midlet));
        return new Emulator((HollyhooterVollerballCup_N60) MIDletBridge.getCurrentMIDlet());
    }

    boolean destroyed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** Presses and releases each key, waiting until the MIDlet has handled it. */
    void key(int... codes) {
        for (int code : codes) {
            press(code);
            release(code);
        }
    }

    /** Presses a key and holds it, waiting until the MIDlet has handled it. */
    void press(int code) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        settle();
    }

    /** Releases a held key, waiting until the MIDlet has handled it. */
    void release(int code) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
        settle();
    }

    /** Selects main menu entry i from the main menu. */
    void menu(int entry) {
        while (midlet.menuCanvas.mainMenuIndex != entry) {
            key(DOWN);
        }
        key(SELECT);
    }

    /** Waits until every event queued so far, paints and keys alike, has run. */
    void settle() {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits up to ten seconds for the condition. */
    static void await(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the menu canvas is shown on the screen. */
    void awaitScreen(int screen) {
        await("screen " + screen + ", at " + HollyhooterVollerballCup_N60.screen,
                () -> HollyhooterVollerballCup_N60.screen == screen && midlet.menuCanvas.isShown());
        settle();
    }

    /** From the main menu through the game introduction and the cup list (cup index) to the match. */
    void startMatch(int cup) {
        menu(0);
        awaitScreen(20);
        key(SELECT);
        awaitScreen(3);
        while (midlet.menuCanvas.cupIndex != cup) {
            key(DOWN);
        }
        key(SELECT);
        await("cup title", () -> midlet.gameCanvas.state == 2 && midlet.gameCanvas.isShown());
        key(SELECT);
        await("match", () -> midlet.gameCanvas.state == 0 && midlet.threadStarted == 1);
    }

    /** In a match, '*' opens the pause menu. */
    void pauseMenu() {
        key(STAR);
        awaitScreen(100);
    }

    /** Ends the running match with this score; the game canvas's next paint takes it up. */
    void endMatch(int player, int opponent) {
        midlet.gameCanvas.playerScore = player;
        midlet.gameCanvas.opponentScore = opponent;
        await("match end", () -> midlet.gameCanvas.state != 0);
    }

    /**
     * Ends the match with this score and goes on from the result picture (screen 10 after the
     * ninth cup, 9 after a loss) through the scorecard to the submit page; answers the scorecard's text.
     */
    List<String> toTheSubmitPage(int player, int opponent) {
        endMatch(player, opponent);
        awaitScreen(player > opponent ? 10 : 9);
        key(SELECT);
        awaitScreen(910);
        List<String> scorecard = text(midlet.menuCanvas::paint);
        key(SELECT);
        awaitScreen(13);
        return scorecard;
    }

    /** Where the last text() drew each of its strings, in the same order. */
    final List<Integer> drawnAt = new ArrayList<>();

    /** The strings that a paint draws, painted on the event thread. */
    List<String> text(Consumer<Graphics> paint) {
        List<String> drawn = new ArrayList<>();
        drawnAt.clear();
        Graphics recorder = new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.add(text);
                drawnAt.add(x);
            }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
            public void drawImage(Image image, int x, int y, int anchor) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawRect(int x, int y, int width, int height) { }
            public void fillRect(int x, int y, int width, int height) { }
        };
        midlet.display.callSerially(() -> paint.accept(recorder));
        settle();
        return drawn;
    }

    /** A private field of the game canvas. */
    int play(String field) {
        try {
            Field f = PlayCanvas.class.getDeclaredField(field);
            f.setAccessible(true);
            return ((Number) f.get(midlet.gameCanvas)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void play(String field, int value) {
        try {
            Field f = PlayCanvas.class.getDeclaredField(field);
            f.setAccessible(true);
            f.setInt(midlet.gameCanvas, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets the ball flying from x, at y and from startY, with these across and upward launch distances, in this play state. */
    void launchBall(int x, int y, int startY, int distX, int distY, int playState) {
        play("ballX", x);
        play("ballStartX", x);
        play("ballY", y);
        play("ballStartY", startY);
        play("launchDistX", distX);
        play("launchDistY", distY);
        play("airTicks", 0);
        play("playState", playState);
    }

    interface Condition {
        boolean holds();
    }
}
