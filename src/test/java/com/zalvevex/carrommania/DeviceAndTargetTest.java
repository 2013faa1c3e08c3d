/*
 * Plays whole games through the real game screen: device-mode turns, queen capture and the match
 * end screen, dropping the device's delayed strike on leaving, resuming a saved device game, and
 * target mode's level selector, level clears and failed rounds. Tests launch the menu through
 * Play, choose mode and level by radio-button ids, and move counters and the striker with
 * GameTest's helpers. They then wait on board flags with Play.runUntil. Static state such as
 * LevelSelector.LEVELS_CLEARED, Board.AI_LEVEL and GameActivity.isGameOver is set or read
 * directly. Cleanup after each test is left to Play.closeAll.
 */
package com.zalvevex.carrommania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndTargetTest {

    @After
    public void closeScreens() {
        Play.closeAll();
    }

    /**
     * Waits, with a limit of 20000, until it is the device's turn and its search has ended in a
     * moving strike. The assertion makes a timeout fail here rather than in a later check.
     */
    private static void awaitDeviceStrike(Board board) {
        Play.runUntil(() -> board.currentTurn == Constants.PLAY_AI && board.isStrikeUnderway
                && !board.isEvaluatingStrike, 20000);
        assertTrue(board.isStrikeUnderway && !board.isEvaluatingStrike);
    }

    @Test
    public void humanMissPassesTheTurnAndTheDeviceStrikesBack() {
        // The chosen level is added to the mode title, here " (Expert)".
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_ai_mode, R.id.rb_ai_expert);
        assertEquals(game.getString(R.string.title_ai_mode) + " (Expert)", Play.text(game, R.id.title_label));
        assertEquals(game.getString(R.string.human_caption), Play.text(game, R.id.p1_caption_label));
        assertEquals(game.getString(R.string.device_caption), Play.text(game, R.id.p2_caption_label));
        Board board = Play.board(game);

        // A gentle swipe from the opening position that pockets nothing, so the turn passes to the
        // device.
        GameTest.nudge(game);
        Play.runUntil(() -> board.currentTurn == Constants.PLAY_AI, 10000);
        assertEquals(game.getString(R.string.com_device_turn), Play.text(game, R.id.commentary_label));
        awaitDeviceStrike(board);
        // The device strikes from its own baseline, at the top of the board.
        assertTrue(board.getStrikerCenter().y < WorldControl.BOARD_SIZE / 2);

        // Waits for the device's strike to finish and the turn to come back. The human-turn
        // commentary is checked only after a further 3100 of run time, so it appears some time
        // after the turn changes.
        Play.runUntil(() -> board.currentTurn == Constants.PLAY_HUMAN && !board.isStrikeUnderway, 60000);
        assertEquals(Constants.PLAY_HUMAN, board.currentTurn);
        Play.run(3100);
        assertEquals(game.getString(R.string.com_human_turn), Play.text(game, R.id.commentary_label));
    }

    @Test
    public void queenCaptureShowsTheIconAndTheMatchEnds() {
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_ai_mode, R.id.rb_ai_novice);
        assertEquals(game.getString(R.string.title_ai_mode) + " (Novice)", Play.text(game, R.id.title_label));
        Board board = Play.board(game);
        // Every non-striker counter is laid in a row at y 140, 20 pixels apart from x 60, and only
        // 1, 2 and 10 are active. The queen then goes into the bottom-right pocket and counter 1
        // into the top-right pocket, with y mirrored from the bottom one.
        for (int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {
            GameTest.place(board, i, i == 1 || i == 2 || i == 10, 60 + 20 * i, 140);
        }
        float[] pocket = GameTest.bottomRightPocket();
        GameTest.place(board, Board.INDEX_QUEEN, true, pocket[0], pocket[1]);
        GameTest.place(board, 1, true, pocket[0], WorldControl.BOARD_SIZE - pocket[1]);

        GameTest.nudge(game);
        GameTest.awaitStrikeEnd(game);
        assertEquals(View.VISIBLE, game.findViewById(R.id.p1_queen_icon).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.p2_queen_icon).getVisibility());
        assertEquals(game.getString(R.string.com_human_queen_capture), Play.text(game, R.id.commentary_label));
        assertEquals(Constants.PLAY_HUMAN, board.currentTurn);

        // Counter 2, the human's last, goes into the pocket with the queen already captured, so
        // the human wins. Replay restores the device's count to 9 and hides the queen icon.
        GameTest.place(board, 2, true, pocket[0], pocket[1]);
        GameTest.nudge(game);
        GameTest.awaitStrikeEnd(game);
        assertTrue(GameActivity.isGameOver);
        assertEquals(game.getString(R.string.congrats_title), Play.text(game, R.id.end_title_label));
        assertEquals(game.getString(R.string.result_human_wins), Play.text(game, R.id.end_result_label));
        assertEquals(View.VISIBLE, game.findViewById(R.id.replay_button).getVisibility());

        game.findViewById(R.id.replay_button).performClick();
        assertEquals("9", Play.text(game, R.id.p2_value_label));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.p1_queen_icon).getVisibility());
    }

    @Test
    public void leavingWhileTheDeviceWaitsToStrikeCancelsItsStrike() {
        // The search runs at once, so the 1.2 s wait before the strike is under way when the
        // turn passes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GameActivity game = Play.startGame(Play.launch().get(), R.id.rb_ai_mode, R.id.rb_ai_novice);
        Board board = Play.board(game);
        GameTest.nudge(game);
        Play.runUntil(() -> board.currentTurn == Constants.PLAY_AI, 10000);
        game.findViewById(R.id.game_back_button).performClick();
        Play.close(game);
        // 1500 of run time outlasts the 1.2 s wait, so a strike that was still due would have run
        // by now.
        Play.run(1500);
        // initiateAIStrikeWithVel would have cleared it.
        assertTrue(board.isEvaluatingStrike);
    }

    @Test
    public void gameSavedOnTheDevicesTurnResumesWithTheDeviceMoving() {
        MainMenu menu = Play.launch().get();
        // The game is saved on the device's turn at medium level. AI_LEVEL is then set to expert
        // and freestyle chosen to show that accepting the load prompt restores the saved mode and
        // level over both choices.
        GameActivity game = Play.startGame(menu, R.id.rb_ai_mode, R.id.rb_ai_medium);
        Board board = Play.board(game);
        GameTest.nudge(game);
        Play.runUntil(() -> board.currentTurn == Constants.PLAY_AI, 10000);
        game.findViewById(R.id.game_back_button).performClick();
        Play.close(game);

        Board.AI_LEVEL = Constants.AI_EXPERT;
        GameActivity resumed = Play.startGame(menu, R.id.rb_freestyle);
        Play.answer((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Constants.MODE_AI, Board.GAME_MODE);
        assertEquals(Constants.AI_MEDIUM, Board.AI_LEVEL);
        Board loaded = Play.board(resumed);
        assertEquals(Constants.PLAY_AI, loaded.currentTurn);
        awaitDeviceStrike(loaded);
    }

    private static GameActivity targetGame(MainMenu menu) {
        return Play.startGame(menu, R.id.rb_target_mode);
    }

    /**
     * Takes the first LevelSelector child of the game layout. Its first child holds one button per
     * level in order, so level n is button n-1. There is no fallback if the selector is missing.
     */
    private static Button levelButton(GameActivity game, int level) {
        ViewGroup layout = game.findViewById(R.id.game_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof LevelSelector) {
                ViewGroup buttons = (ViewGroup) ((ViewGroup) layout.getChildAt(i)).getChildAt(0);
                return (Button) buttons.getChildAt(level - 1);
            }
        }
        throw new AssertionError("no level selector");
    }

    @Test
    public void levelSelectorShowsUnlockedLevelsAndStartsTheTappedOne() {
        MainMenu menu = Play.launch().get();
        // Set before the screen opens. Levels 1 to 3 show their number on the normal background,
        // and the rest show a blank " " on the locked background.
        LevelSelector.LEVELS_CLEARED = 3;
        GameActivity game = targetGame(menu);
        assertEquals(View.VISIBLE, ((View) levelButton(game, 1).getParent().getParent()).getVisibility());
        for (int level = 1; level <= LevelSelector.MAX_LEVELS; level++) {
            Button button = levelButton(game, level);
            assertEquals(level <= 3 ? String.valueOf(level) : " ", button.getText().toString());
            assertEquals(level <= 3 ? R.drawable.level_button_bg : R.drawable.level_locked_bg,
                    shadowOf(button.getBackground()).getCreatedFromResId());
        }

        // Tapping level 2 hides the selector (the button's grandparent) and lays out one PLAYER_1
        // and two PLAYER_2 counters with 7 shots, announced in a toast.
        levelButton(game, 2).performClick();
        Board board = Play.board(game);
        assertEquals(View.INVISIBLE, ((View) levelButton(game, 1).getParent().getParent()).getVisibility());
        assertEquals(1, board.getCounterCountForColor(Board.PLAYER_1));
        assertEquals(2, board.getCounterCountForColor(Board.PLAYER_2));
        assertEquals("7", Play.text(game, R.id.target_value_label));
        assertEquals("Pocket all the counters in 7 shots", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingALevelUnlocksAndOffersTheNext() {
        ActivityController<MainMenu> launch = Play.launch();
        GameActivity game = targetGame(launch.get());
        // Level 1's single counter is index 1. Dropping it into the bottom-right pocket clears the
        // level in one shot, and LEVELS_CLEARED goes from 1 to 2.
        levelButton(game, 1).performClick();
        float[] pocket = GameTest.bottomRightPocket();
        GameTest.place(Play.board(game), 1, true, pocket[0], pocket[1]);
        GameTest.nudge(game);
        GameTest.awaitStrikeEnd(game);

        assertEquals("LEVEL 1 CLEARED", Play.text(game, R.id.end_title_label));
        assertEquals("Shots: 1", Play.text(game, R.id.end_result_label));
        assertEquals(View.VISIBLE, game.findViewById(R.id.next_level_button).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.replay_button).getVisibility());
        assertEquals(2, LevelSelector.LEVELS_CLEARED);

        // The next level is level 2: three counters, 7 shots.
        game.findViewById(R.id.next_level_button).performClick();
        assertEquals("7", Play.text(game, R.id.target_value_label));
        assertEquals(3, Play.board(game).getCounterCountForColor(Board.PLAYER_1)
                + Play.board(game).getCounterCountForColor(Board.PLAYER_2));
        Play.close(game);
        // The stored count is read only after the menu has been taken through pause, stop and
        // destroy.
        launch.pause().stop().destroy();
        assertEquals(2, launch.get().getPreferences(Context.MODE_PRIVATE).getInt("CarromLevelCleared", 0));
    }

    @Test
    public void lastLevelClearedAndShotsUsedUp() {
        MainMenu menu = Play.launch().get();
        // With all 15 levels unlocked, level 15 is cleared in one strike: the queen goes into the
        // bottom-right pocket, 1 into the top-left and 10 into the top-right. The end screen
        // offers replay.
        LevelSelector.LEVELS_CLEARED = 15;
        GameActivity game = targetGame(menu);
        levelButton(game, 15).performClick();
        Board board = Play.board(game);
        float[] pocket = GameTest.bottomRightPocket();
        GameTest.place(board, Board.INDEX_QUEEN, true, pocket[0], pocket[1]);
        GameTest.place(board, 1, true, WorldControl.BOARD_SIZE - pocket[0], WorldControl.BOARD_SIZE - pocket[1]);
        GameTest.place(board, 10, true, pocket[0], WorldControl.BOARD_SIZE - pocket[1]);
        GameTest.nudge(game);
        GameTest.awaitStrikeEnd(game);
        assertEquals(game.getString(R.string.congrats_title), Play.text(game, R.id.end_title_label));
        assertEquals(game.getString(R.string.round_all_cleared), Play.text(game, R.id.end_result_label));
        assertEquals(View.VISIBLE, game.findViewById(R.id.replay_button).getVisibility());

        game.findViewById(R.id.replay_button).performClick();
        // With one shot left, a gentle nudge that pockets nothing uses it up and fails the round.
        // The second replay resets level 15 to 6 shots and 0 taken.
        board.setTargetShots(1);
        GameTest.nudge(game);
        GameTest.awaitStrikeEnd(game);
        assertEquals(game.getString(R.string.round_failure_title), Play.text(game, R.id.end_title_label));
        assertEquals(View.VISIBLE, game.findViewById(R.id.replay_button).getVisibility());

        game.findViewById(R.id.replay_button).performClick();
        assertEquals("6", Play.text(game, R.id.target_value_label));
        assertEquals("0", Play.text(game, R.id.shots_value_label));
        assertEquals("15", Play.text(game, R.id.level_number_label));
    }
}
