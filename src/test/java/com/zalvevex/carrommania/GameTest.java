/*
 * Plays freestyle games through the real game screen and holds helpers that the other tests share:
 * placing counters in board pixels, the bottom-right pocket centre, a gentle striker swipe, and
 * waiting for a strike to end. Tests cover the opening layout, sliding and striking, pocketing
 * popups, a striker foul, clearing the board and its best score, signed-in score submission, the
 * audio, restart and back buttons, and saving and reloading a game. Board pixels (origin top left,
 * y down) are turned into the board's world units with y measured from the bottom. Board pixels
 * are offset by the board container's position to give the window pixels used for touches.
 */
package com.zalvevex.carrommania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @org.junit.After
    public void closeScreens() {
        Play.closeAll();
    }

    /** Board pixels to window pixels: the board container's offset. */
    private static float windowX(GameActivity game, float boardX) {
        // Adds the container's left offset, so a touch at the result lands on the given board x.
        return game.findViewById(R.id.board_container).getLeft() + boardX;
    }

    private static float windowY(GameActivity game, float boardY) {
        return game.findViewById(R.id.board_container).getTop() + boardY;
    }

    /**
     * Centre is the view's x plus half its width; centreY does the same with y and height.
     */
    private static float centerX(View counter) {
        return counter.getX() + counter.getWidth() / 2f;
    }

    private static float centerY(View counter) {
        return counter.getY() + counter.getHeight() / 2f;
    }

    /** Collects the texts of the popups that rise over the game layout from now on. */
    private static StringBuilder popups(GameActivity game) {
        // Replaces any hierarchy listener already on the game layout. Each popup added from now on
        // appends its text, so one pocketed counter gives "+1" and a foul gives "-1".
        StringBuilder texts = new StringBuilder();
        ((ViewGroup) game.findViewById(R.id.game_layout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof PopupView) {
                            texts.append(((PopupView) child).getText());
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return texts;
    }

    /** Puts counter {@code index} (active or not) at board pixel (x, y), y from the top. */
    static void place(Board board, int index, boolean active, float x, float y) {
        // Edits the board's own counter data, writes it back with setCounterDataTo, then has
        // updateCounterViews move the views to match.
        CounterBackup[] data = board.getCurrentCounterData();
        data[index].isActive = active;
        // Pixels are cast to int before conversion, so fractional pixel positions are truncated.
        data[index].x = WorldControl.getMKSUnitForPixels((int) x);
        // Flipped because world y runs up from the bottom edge: y 140 on a board of size S becomes
        // S - 140 pixels before conversion.
        data[index].y = WorldControl.getMKSUnitForPixels(WorldControl.BOARD_SIZE - (int) y);
        board.setCounterDataTo(data);
        board.updateCounterViews();
    }

    /** The corner pocket on the player's right, in board pixels from the top left. */
    static float[] bottomRightPocket() {
        // The pocket centre lies one pocket radius, converted to pixels, in from the right and
        // bottom edges.
        float r = WorldControl.getPixelsForMKSUnit(PocketCircle.POCKET_RADIUS);
        return new float[] {WorldControl.BOARD_SIZE - r, WorldControl.BOARD_SIZE - r};
    }

    /** A gentle swipe straight up from the striker. */
    static void nudge(GameActivity game) {
        View striker = Play.board(game).getChildAt(Board.INDEX_STRIKER);
        float x = windowX(game, centerX(striker));
        float y = windowY(game, centerY(striker));
        // Starts 20 pixels below the striker's centre and ends 20 above, over 400; short and slow,
        // so the strike is gentle and goes straight up.
        Play.swipe(game, x, y + 20, x, y - 20, 400);
    }

    static void awaitStrikeEnd(GameActivity game) {
        Board board = Play.board(game);
        // Stops when the strike ends or the game is over; the assertion accepts a game over with
        // the strike still flagged.
        Play.runUntil(() -> !board.isStrikeUnderway || GameActivity.isGameOver, 20000);
        assertFalse(board.isStrikeUnderway && !GameActivity.isGameOver);
    }

    @Test
    public void openingLaysOutTheBoardAndStartsTheLoop() {
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_freestyle);
        Board board = Play.board(game);
        // At the opening every counter is visible, the queen is centred, and the striker is
        // centred on a baseline at BOARD_SIZE × striker_base_y_ratio from the top.
        for (int i = 0; i < Board.TOTAL_COUNTERS; i++) {
            assertEquals(View.VISIBLE, board.getChildAt(i).getVisibility());
        }
        float middle = WorldControl.BOARD_SIZE / 2f;
        View queen = board.getChildAt(Board.INDEX_QUEEN);
        assertEquals(middle, centerX(queen), 1f);
        assertEquals(middle, centerY(queen), 1f);
        View striker = board.getChildAt(Board.INDEX_STRIKER);
        assertEquals(middle, centerX(striker), 1f);
        assertEquals(WorldControl.BOARD_SIZE * WorldControl.striker_base_y_ratio, centerY(striker), 1f);
        // The formation is tight but no two counters overlap.
        for (int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {
            // Each pair is checked once (j > i). Centres at least one COUNTER_SIZE apart means no
            // overlap, and each must lie within four sizes of the middle.
            for (int j = i + 1; j < Board.NON_STRIKER_COUNTERS; j++) {
                View a = board.getChildAt(i);
                View b = board.getChildAt(j);
                assertTrue(Math.hypot(centerX(a) - centerX(b), centerY(a) - centerY(b)) >= WorldControl.COUNTER_SIZE);
                assertTrue(Math.hypot(centerX(a) - middle, centerY(a) - middle) < 4 * WorldControl.COUNTER_SIZE);
            }
        }
        assertEquals("9", Play.text(game, R.id.p1_value_label));
        assertEquals("9", Play.text(game, R.id.p2_value_label));
        assertEquals("0", Play.text(game, R.id.shots_value_label));
        assertEquals(game.getString(R.string.title_freestyle), Play.text(game, R.id.title_label));
        assertFalse(GameActivity.isGameOver);
        // GAME_STATE is 1 while a game runs; after a board clear it reads 0.
        assertEquals(1, GameActivity.GAME_STATE);
    }

    @Test
    public void placementThenSwipeStrikesMovesCountersAndCountsTheShot() {
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_freestyle);
        Board board = Play.board(game);
        View striker = board.getChildAt(Board.INDEX_STRIKER);
        float x = windowX(game, centerX(striker));
        float y = windowY(game, centerY(striker));
        float baseline = striker.getY();

        // A two-finger drag slides the striker 50 pixels left along its baseline without starting
        // a strike.
        Play.twoFingerDrag(game, x, y + 40, -50);
        assertEquals(x - 50, windowX(game, centerX(striker)), 1f);
        assertEquals(baseline, striker.getY(), 0.5f);
        assertFalse(board.isStrikeUnderway);

        float queenY = board.getChildAt(Board.INDEX_QUEEN).getY();
        // A quick swipe up and to the right from the striker's new centre starts a strike. After
        // 300 the striker is more than 20 pixels above its baseline.
        Play.swipe(game, x - 50, y, x - 20, y - 150, 50);
        assertTrue(board.isStrikeUnderway);
        Play.run(300);
        assertTrue(striker.getY() < baseline - 20);
        // The window x minus the container's left gives the start centre in board pixels, and
        // minus half the width gives its left edge. The striker must now be to the right of that
        // edge.
        assertTrue(striker.getX() > x - 50 - game.findViewById(R.id.board_container).getLeft() - striker.getWidth() / 2f);
        awaitStrikeEnd(game);
        assertEquals("1", Play.text(game, R.id.shots_value_label));
        assertNotEquals(queenY, board.getChildAt(Board.INDEX_QUEEN).getY(), 0.5f);
        // The strike counts as one shot, has moved the queen, and ends with the striker back on
        // its baseline.
        assertEquals(baseline, striker.getY(), 0.5f);
    }

    @Test
    public void pocketedCounterShowsPopupAndCounts() {
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_freestyle);
        Board board = Play.board(game);
        float[] pocket = bottomRightPocket();
        // Counter 9 sits on the bottom-right pocket centre, so the first strike steps take it.
        // Within 100 a "+1" popup shows and PLAYER_1 drops from 9 to 8.
        place(board, 9, true, pocket[0], pocket[1]);

        StringBuilder popups = popups(game);
        nudge(game);
        Play.run(100);
        assertEquals("+1", popups.toString());
        assertEquals(View.INVISIBLE, board.getChildAt(9).getVisibility());
        awaitStrikeEnd(game);
        assertEquals("8", Play.text(game, R.id.p1_value_label));
        assertEquals("9", Play.text(game, R.id.p2_value_label));
    }

    @Test
    public void pocketedStrikerIsAFoulAndBringsACounterBackToTheCentreLine() {
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_freestyle);
        Board board = Play.board(game);
        // Counter 4 is removed first so PLAYER_1 has a counter to get back.
        place(board, 4, false, 0, 0);
        assertEquals(8, board.getCounterCountForColor(Board.PLAYER_1));

        View striker = board.getChildAt(Board.INDEX_STRIKER);
        float sx = centerX(striker);
        float sy = centerY(striker);
        // The bottom-left pocket: the bottom-right pocket mirrored in x.
        float[] pocket = {WorldControl.BOARD_SIZE - bottomRightPocket()[0], bottomRightPocket()[1]};
        StringBuilder popups = popups(game);
        // Aimed at 1.2 times the striker-to-pocket distance over 100, so the striker is driven
        // into the pocket. The foul shows "-1" and brings counter 1 back, visible at the centre
        // line's x, with PLAYER_1 at 9 again.
        Play.swipe(game, windowX(game, sx), windowY(game, sy), windowX(game, sx + (pocket[0] - sx) * 1.2f),
                windowY(game, sy + (pocket[1] - sy) * 1.2f), 100);
        awaitStrikeEnd(game);

        assertEquals("-1", popups.toString());
        assertEquals(9, board.getCounterCountForColor(Board.PLAYER_1));
        assertEquals("9", Play.text(game, R.id.p1_value_label));
        assertEquals(View.VISIBLE, board.getChildAt(1).getVisibility());
        assertEquals(WorldControl.BOARD_SIZE / 2f, centerX(board.getChildAt(1)), 1f);
        assertEquals(View.VISIBLE, striker.getVisibility());
    }

    /** Leaves only counter 9, sitting in a pocket, with the queen already captured. */
    private static void lastCounterInPocket(Board board) {
        for (int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {
            place(board, i, false, 0, 0);
        }
        float[] pocket = bottomRightPocket();
        place(board, 9, true, pocket[0], pocket[1]);
        board.isQueenCaptured = true;
    }

    @Test
    public void clearingTheBoardEndsWithShotsAndKeepsTheLowestHeldScore() {
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_freestyle);
        // The stored best of 5 shots is beaten by this one-shot clear, so it becomes 1.
        Constants.BK_FREESTYLE_SHOTS = 5;
        lastCounterInPocket(Play.board(game));

        nudge(game);
        awaitStrikeEnd(game);
        assertTrue(GameActivity.isGameOver);
        assertEquals(0, GameActivity.GAME_STATE);
        assertEquals(View.VISIBLE, game.findViewById(R.id.end_title_label).getVisibility());
        // The freestyle end screen shows the shot count and offers replay but not a next level.
        assertEquals(game.getString(R.string.end_screen_title), Play.text(game, R.id.end_title_label));
        assertEquals("Shots: 1", Play.text(game, R.id.end_result_label));
        assertEquals(View.VISIBLE, game.findViewById(R.id.replay_button).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.next_level_button).getVisibility());
        assertEquals(1, Constants.BK_FREESTYLE_SHOTS);

        game.findViewById(R.id.replay_button).performClick();
        assertFalse(GameActivity.isGameOver);
        assertEquals(View.INVISIBLE, ((View) game.findViewById(R.id.end_title_label).getParent()).getVisibility());
        assertEquals("9", Play.text(game, R.id.p1_value_label));
        assertEquals("0", Play.text(game, R.id.shots_value_label));
    }

    @Test
    public void signedInEndSubmitsTheShotCount() {
        MainMenu menu = Play.launch().get();
        // With sign-in clicked, the end of game logs exactly one submission under the "Games" tag
        // with the leaderboard name and a count of 1. The stored local best stays 0 here.
        menu.findViewById(R.id.sign_in_button).performClick();
        Play.run(20);
        GameActivity game = Play.startGame(menu, R.id.rb_freestyle);
        lastCounterInPocket(Play.board(game));
        ShadowLog.clear();

        nudge(game);
        awaitStrikeEnd(game);
        assertTrue(GameActivity.isGameOver);
        assertEquals(1, ShadowLog.getLogsForTag("Games").stream()
                .filter(l -> l.msg.equals("submitScore lb_freestyle_fewest_shots 1")).count());
        assertEquals(0, Constants.BK_FREESTYLE_SHOTS);
    }

    @Test
    public void audioRestartAndBack() {
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_freestyle);
        View audio = game.findViewById(R.id.audio_button);
        // The audio button's background resource and AudioManager.isAudio both flip on each click.
        assertEquals(R.drawable.audio_button_on, shadowOf(audio.getBackground()).getCreatedFromResId());
        audio.performClick();
        assertFalse(AudioManager.isAudio);
        assertEquals(R.drawable.audio_button_off, shadowOf(audio.getBackground()).getCreatedFromResId());
        audio.performClick();
        assertTrue(AudioManager.isAudio);
        assertEquals(R.drawable.audio_button_on, shadowOf(audio.getBackground()).getCreatedFromResId());

        Board board = Play.board(game);
        // Counter 3 is removed, then restart is confirmed. After 300 it is back and PLAYER_1 is at
        // 9.
        place(board, 3, false, 0, 0);
        game.findViewById(R.id.restart_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        Play.answer(confirm, DialogInterface.BUTTON_POSITIVE);
        Play.run(300);
        assertEquals(View.VISIBLE, board.getChildAt(3).getVisibility());
        assertEquals(9, board.getCounterCountForColor(Board.PLAYER_1));
        assertFalse(GameActivity.isGameOver);

        // No restart while a strike is moving.
        nudge(game);
        game.findViewById(R.id.restart_button).performClick();
        // The latest dialog is still the earlier one, so restart opened no new confirmation while
        // the strike was moving.
        assertSame(confirm, ShadowAlertDialog.getLatestDialog());

        game.findViewById(R.id.game_back_button).performClick();
        // Back finishes the game screen.
        assertTrue(game.isFinishing());
    }

    @Test
    public void leavingSavesAndTheNextVisitOffersLoadOrNew() {
        MainMenu menu = Play.launch().get();
        GameActivity game = Play.startGame(menu, R.id.rb_freestyle);
        // One strike is taken with counter 3 already off. Leaving then writes the backup file.
        place(Play.board(game), 3, false, 0, 0);
        nudge(game);
        awaitStrikeEnd(game);
        game.findViewById(R.id.game_back_button).performClick();
        Play.close(game);
        assertTrue(new File(game.getFilesDir(), GameBackup.backupFileName).exists());

        // The mode is set to device and target is chosen. Loading the save must still restore
        // freestyle, with counter 3 off, 8 for PLAYER_1 and 1 shot.
        Board.GAME_MODE = Constants.MODE_AI;
        GameActivity resumed = Play.startGame(menu, R.id.rb_target_mode);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(resumed.getString(R.string.load_alert_title), shadowOf(prompt).getTitle().toString());
        Play.answer(prompt, DialogInterface.BUTTON_POSITIVE);
        Board board = Play.board(resumed);
        assertEquals(Constants.MODE_FREESTYLE, Board.GAME_MODE);
        assertEquals(resumed.getString(R.string.title_freestyle), Play.text(resumed, R.id.title_label));
        assertEquals(View.INVISIBLE, board.getChildAt(3).getVisibility());
        assertEquals("8", Play.text(resumed, R.id.p1_value_label));
        assertEquals("1", Play.text(resumed, R.id.shots_value_label));
        resumed.findViewById(R.id.game_back_button).performClick();
        Play.close(resumed);

        GameActivity fresh = Play.startGame(menu, R.id.rb_freestyle);
        // Declining the load prompt starts a fresh game: all counters back and no shots.
        Play.answer((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, Play.board(fresh).getChildAt(3).getVisibility());
        assertEquals("9", Play.text(fresh, R.id.p1_value_label));
        assertEquals("0", Play.text(fresh, R.id.shots_value_label));
    }
}
