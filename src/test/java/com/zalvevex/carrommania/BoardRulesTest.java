/*
 * Drives a Board directly, with no game screen, to check how a finished strike is judged:
 * pocketing, the queen and its cover, fouls, clearing the board, the device's turn results, its
 * shot search, and target level layouts. Each test starts from a fresh level-1 game built on a
 * launched menu and a host that records every callback as a string. The helpers place counters
 * straight onto pocket centres, fire the striker (into a pocket for a foul) and step the world by
 * hand. They then call the judging method and reseat the striker with beginNewGame(0, true).
 * Board.GAME_MODE and Board.AI_LEVEL are static and set by tests, so newGame sets the mode back to
 * freestyle before each test.
 */
package com.zalvevex.carrommania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a strike is judged by, on a board laid out as the menu measured it. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

    /** What the board tells its host. */
    static class Host implements BoardEventListener {
        /**
         * Calls in arrival order. Tests only use contains on this list, so order and repeats never
         * affect them.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void counterPocketed(int counterIndex, int x, int y) {
            // The coordinates arrive as ints, so the tests build their expected strings from
            // pocket centres cast with (int), which truncates.
            calls.add("pocketed " + counterIndex + " at " + x + "," + y);
        }

        @Override
        public void allotQueenToPlayer(int playerIndex) {
            calls.add("queen to " + playerIndex);
        }

        @Override
        public void postEvent(int eventCode) {
            calls.add("event " + eventCode);
        }

        @Override
        public void endGameWithStatus(int status) {
            calls.add("end " + status);
        }

        /**
         * Striker resets are not recorded; no test checks them.
         */
        @Override
        public void resetStriker(int level) {
        }

        @Override
        public void resetAIStriker() {
        }

        @Override
        public void testEndInTargetMode() {
            // Recorded so the target-mode test can check that the board asked its host to test for
            // an end.
            calls.add("target check");
        }
    }

    private MainMenu menu;
    private Host host;
    private Board board;

    @Before
    public void newGame() {
        // The Board is built on a menu activity that Play has launched and keeps.
        menu = Play.launch().get();
        // Without this, a test that switched to target or device mode would leave that mode set
        // for the next test.
        Board.GAME_MODE = Constants.MODE_FREESTYLE;
        host = new Host();
        board = new Board(menu, host);
        // Level 1, not resumed. Calls made while the game is set up are cleared so each test sees
        // only the calls from its own strikes.
        board.beginNewGame(1, false);
        host.calls.clear();
    }

    /** Pocket centres in board pixels from the top left; the striker's corner last. */
    private static float[][] pockets() {
        // The pocket radius is in world units. Once converted to pixels, each centre sits one
        // radius in from two edges, in the order top left, top right, bottom right, bottom left.
        float r = WorldControl.getPixelsForMKSUnit(PocketCircle.POCKET_RADIUS);
        float far = WorldControl.BOARD_SIZE - r;
        return new float[][] {{r, r}, {far, r}, {far, far}, {r, far}};
    }

    /**
     * One strike: the given counters sit in pockets, the striker is shot into the corner pocket
     * on its left when {@code foul}, and the world runs until everything stops.
     */
    private void strike(boolean foul, int... pocketed) {
        // The i-th counter given goes into the i-th pocket, so one strike can take at most four
        // counters.
        for (int i = 0; i < pocketed.length; i++) {
            GameTest.place(board, pocketed[i], true, pockets()[i][0], pockets()[i][1]);
        }
        // A zero velocity leaves the striker where it is. The foul velocity is the one the first
        // test relies on to produce a report for index 19 at pockets()[3], the bottom-left centre.
        board.beginStrikeWithVelocity(foul ? -1280 : 0, foul ? -320 : 0);
        board.isStrikeUnderway = false;
        // 200 manual steps are taken as enough for everything to stop. The counters already
        // sitting on pocket centres are taken on the early steps.
        for (int step = 0; step < 200; step++) {
            board.updateBoard();
        }
    }

    private void judge(boolean foul, int... pocketed) {
        strike(foul, pocketed);
        // Freestyle and target strikes are judged here; device-mode strikes go through
        // processAIModeStrikeResult in judgeAI.
        board.processStrikeResult();
        settle();
    }

    /** As after every strike: the striker goes back and the board's state is kept as it is now. */
    private void settle() {
        // Without this, the next strike would start with the striker wherever this one left it,
        // for example inside a pocket after a foul.
        board.beginNewGame(0, true);
    }

    private void clearBoardBut(int... kept) {
        // Every non-striker counter is taken off first. The kept ones then lie in a row at y 140,
        // 40 pixels apart from x 60 (60, 100, 140, …), in the order given.
        for (int i = 0; i < Board.NON_STRIKER_COUNTERS; i++) {
            GameTest.place(board, i, false, 0, 0);
        }
        for (int i = 0; i < kept.length; i++) {
            GameTest.place(board, kept[i], true, 60 + 40 * i, 140);
        }
    }

    @Test
    public void pocketsTakeCountersAndReportThePocket() {
        // Both colours start at 9. After this strike each is at 8, so counter 5 counts for
        // PLAYER_1 and counter 12 for PLAYER_2. The foul velocity adds a report for index 19 at
        // the bottom-left pocket.
        strike(true, 5, 12);
        assertEquals(View.INVISIBLE, board.getChildAt(5).getVisibility());
        assertEquals(8, board.getCounterCountForColor(Board.PLAYER_1));
        assertEquals(8, board.getCounterCountForColor(Board.PLAYER_2));
        float[][] p = pockets();
        assertTrue(host.calls.contains("pocketed 5 at " + (int) p[0][0] + "," + (int) p[0][1]));
        assertTrue(host.calls.contains("pocketed 12 at " + (int) p[1][0] + "," + (int) p[1][1]));
        assertTrue(host.calls.contains("pocketed 19 at " + (int) p[3][0] + "," + (int) p[3][1]));
    }

    @Test
    public void queenAloneIsLockedAndReturnsUnlessCovered() {
        // The queen pocketed alone is locked, not captured. A following strike that pockets
        // nothing unlocks it and puts it back at the centre. Pocketing it again and then counter
        // 14 on the next strike captures it.
        judge(false, Board.INDEX_QUEEN);
        assertTrue(board.isQueenLocked);
        assertFalse(board.isQueenCaptured);

        judge(false);
        assertFalse(board.isQueenLocked);
        assertEquals(View.VISIBLE, board.getChildAt(Board.INDEX_QUEEN).getVisibility());
        // getX is the view's left edge, so adding COUNTER_RADIUS gives the queen's centre, checked
        // to within 1 pixel.
        assertEquals(WorldControl.BOARD_SIZE / 2f,
                board.getChildAt(Board.INDEX_QUEEN).getX() + WorldControl.COUNTER_RADIUS, 1f);

        judge(false, Board.INDEX_QUEEN);
        judge(false, 14);
        assertTrue(board.isQueenCaptured);
    }

    @Test
    public void queenWithACounterIsCapturedAtOnce() {
        // Queen and counter 3 in the same strike: captured and hidden at once, with no locked
        // stage.
        judge(false, Board.INDEX_QUEEN, 3);
        assertTrue(board.isQueenCaptured);
        assertEquals(View.INVISIBLE, board.getChildAt(Board.INDEX_QUEEN).getVisibility());
    }

    @Test
    public void foulReturnsOnePocketedCounterPlayerOneFirst() {
        // After 3 and 12 the counts are 8 and 8. The first foul returns PLAYER_1's counter (9, 8)
        // and the second returns PLAYER_2's (9, 9). The third has nothing pocketed left to return,
        // so both stay at 9.
        judge(false, 3, 12);
        judge(true);
        assertEquals(9, board.getCounterCountForColor(Board.PLAYER_1));
        assertEquals(8, board.getCounterCountForColor(Board.PLAYER_2));
        judge(true);
        assertEquals(9, board.getCounterCountForColor(Board.PLAYER_2));
        judge(true);
        assertEquals(9, board.getCounterCountForColor(Board.PLAYER_1));
        assertEquals(9, board.getCounterCountForColor(Board.PLAYER_2));
    }

    @Test
    public void queenLeftAloneBringsACounterBack() {
        // Only the queen, 1 and 10 remain. Pocketing both 1 and 10 would leave the queen alone, so
        // in freestyle one comes back: PLAYER_1 ends at 1 and PLAYER_2 at 0.
        clearBoardBut(Board.INDEX_QUEEN, 1, 10);
        judge(false, 1, 10);
        assertEquals(1, board.getCounterCountForColor(Board.PLAYER_1));
        assertEquals(0, board.getCounterCountForColor(Board.PLAYER_2));

        // In target mode with the queen and 10, pocketing 10 brings 10 back (PLAYER_2 at 1), and
        // the board asks its host for a target end check.
        Board.GAME_MODE = Constants.MODE_TARGET;
        clearBoardBut(Board.INDEX_QUEEN, 10);
        judge(false, 10);
        assertEquals(0, board.getCounterCountForColor(Board.PLAYER_1));
        assertEquals(1, board.getCounterCountForColor(Board.PLAYER_2));
        assertTrue(host.calls.contains("target check"));
    }

    @Test
    public void clearBoardEndsTheGameUnlessTheLastStrikeFouls() {
        // The queen and the last counter going down together clear the board and end the game with
        // success.
        clearBoardBut(Board.INDEX_QUEEN, 2);
        judge(false, Board.INDEX_QUEEN, 2);
        assertTrue(host.calls.contains("end " + Constants.END_STATUS_SUCCESS));

        host.calls.clear();
        clearBoardBut(2);
        // Marked captured by hand, so counter 2 is all that stands between the board and a clear.
        // Because the strike also fouls, 2 comes back and no end is posted.
        board.isQueenCaptured = true;
        judge(true, 2);
        assertFalse(host.calls.contains("end " + Constants.END_STATUS_SUCCESS));
        assertEquals(1, board.getCounterCountForColor(Board.PLAYER_1));
    }

    @Test
    public void strikerSlidesWithinItsGuideAndReseatsClearOfCounters() {
        // Counter 2 sits exactly on the striker. adjustStriker must slide the striker along its
        // baseline (y unchanged) by at least the sum of both radii so the two no longer overlap.
        Point start = board.getStrikerCenter();
        GameTest.place(board, 2, true, start.x, start.y);
        board.adjustStriker();
        Point seated = board.getStrikerCenter();
        assertEquals(start.y, seated.y);
        assertTrue(Math.abs(seated.x - start.x) >= WorldControl.COUNTER_RADIUS + WorldControl.STRIKER_RADIUS);

        // Oversized shifts are clamped so the centre stops one STRIKER_RADIUS inside MIN_STRIKER_X
        // and MAX_STRIKER_X. Those bounds therefore limit the striker's edges, not its centre.
        board.shiftStrikerByAmount(-1000);
        assertEquals(Board.MIN_STRIKER_X + WorldControl.STRIKER_RADIUS, board.getStrikerCenter().x, 1);
        board.shiftStrikerByAmount(1000);
        assertEquals(Board.MAX_STRIKER_X - WorldControl.STRIKER_RADIUS, board.getStrikerCenter().x, 1);
    }

    private int judgeAI(int turn, boolean foul, int... pocketed) {
        // Mode and turn are set before every strike; the turn decides whose colour scores and who
        // may cover the queen.
        Board.GAME_MODE = Constants.MODE_AI;
        board.currentTurn = turn;
        strike(foul, pocketed);
        int result = board.processAIModeStrikeResult();
        settle();
        return result;
    }

    @Test
    public void deviceModeTurnsPassOrStayWithWhoeverScores() {
        // A miss passes the turn. The human keeps it by pocketing 2 (PLAYER_1) and loses it by
        // pocketing 11 (PLAYER_2). The device keeps it with 12, which also posts
        // EVENT_DEVICE_SCORES, and loses it with 3.
        assertEquals(Constants.RESULT_CHANGE_TURN, judgeAI(Constants.PLAY_HUMAN, false));
        assertEquals(Constants.RESULT_CONTINUE_PRESENT_TURN, judgeAI(Constants.PLAY_HUMAN, false, 2));
        assertEquals(Constants.RESULT_CHANGE_TURN, judgeAI(Constants.PLAY_HUMAN, false, 11));
        assertFalse(host.calls.contains("event " + Constants.EVENT_DEVICE_SCORES));
        assertEquals(Constants.RESULT_CONTINUE_PRESENT_TURN, judgeAI(Constants.PLAY_AI, false, 12));
        assertTrue(host.calls.contains("event " + Constants.EVENT_DEVICE_SCORES));
        assertEquals(Constants.RESULT_CHANGE_TURN, judgeAI(Constants.PLAY_AI, false, 3));

        // A foul returns one of the striking side's own counters.
        assertEquals(Constants.RESULT_CHANGE_TURN, judgeAI(Constants.PLAY_AI, true));
        // Traced: 2 and 3 leave PLAYER_1 at 7, and 11 and 12 leave PLAYER_2 at 7. The device's
        // foul returns one PLAYER_2 counter, giving 8, while PLAYER_1 stays at 7.
        assertEquals(8, board.getCounterCountForColor(Board.PLAYER_2));
        assertEquals(7, board.getCounterCountForColor(Board.PLAYER_1));
    }

    @Test
    public void deviceModeQueenIsCoveredOnlyByTheStrikersOwnColour() {
        // The human's queen is locked and the turn continues. The human then pockets 12, the
        // device's colour, which does not cover: the queen is unlocked and back on the board. The
        // device later covers its own queen with 13.
        assertEquals(Constants.RESULT_CONTINUE_PRESENT_TURN, judgeAI(Constants.PLAY_HUMAN, false, Board.INDEX_QUEEN));
        assertTrue(board.isQueenLocked);
        judgeAI(Constants.PLAY_HUMAN, false, 12);
        assertFalse(board.isQueenLocked);
        assertFalse(board.isQueenCaptured);
        assertEquals(View.VISIBLE, board.getChildAt(Board.INDEX_QUEEN).getVisibility());

        judgeAI(Constants.PLAY_AI, false, Board.INDEX_QUEEN);
        judgeAI(Constants.PLAY_AI, false, 13);
        assertTrue(board.isQueenCaptured);
        assertTrue(host.calls.contains("event " + Constants.EVENT_DEVICE_QUEEN_CAPTURE));
        assertTrue(host.calls.contains("queen to " + Board.PLAYER_2));
    }

    @Test
    public void deviceModeQueenWithOwnCounterIsCapturedAtOnce() {
        // Counter 4 is the human's colour, so the queen is captured in the same strike, with the
        // human capture event and the queen allotted to PLAYER_1.
        judgeAI(Constants.PLAY_HUMAN, false, Board.INDEX_QUEEN, 4);
        assertTrue(board.isQueenCaptured);
        assertTrue(host.calls.contains("event " + Constants.EVENT_HUMAN_QUEEN_CAPTURE));
        assertTrue(host.calls.contains("queen to " + Board.PLAYER_1));
    }

    @Test
    public void deviceModeMatchEnds() {
        // Only 1 (human) and 10 (device) remain, with the queen captured. Pocketing one's own last
        // counter wins.
        clearBoardBut(1, 10);
        board.isQueenCaptured = true;
        assertEquals(Constants.RESULT_AI_MATCH_HUMAN_WINS, judgeAI(Constants.PLAY_HUMAN, false, 1));

        // The captured flag set above is not touched by clearBoardBut or settle in between, so the
        // device's last counter wins for it too.
        clearBoardBut(1, 10);
        assertEquals(Constants.RESULT_AI_MATCH_DEVICE_WINS, judgeAI(Constants.PLAY_AI, false, 10));

        // Clearing the other side's last counter loses at once.
        clearBoardBut(1, 10);
        assertEquals(Constants.RESULT_AI_MATCH_DEVICE_WINS, judgeAI(Constants.PLAY_HUMAN, false, 10));

        // With the queen still to cover, the striker's last counter comes back instead.
        clearBoardBut(Board.INDEX_QUEEN, 1, 10);
        board.isQueenCaptured = false;
        assertEquals(Constants.RESULT_CONTINUE_PRESENT_TURN, judgeAI(Constants.PLAY_HUMAN, false, 1));
        assertEquals(1, board.getCounterCountForColor(Board.PLAYER_1));
    }

    /** Lets the device search and strike; returns the striker's first five steps, in board pixels. */
    private Point deviceStrike() {
        // Each round sleeps 2 ms and idles the main looper for 100 ms. The loop waits at most 500
        // rounds for the search to finish and the strike to start.
        board.beginAIMove();
        for (int i = 0; i < 500 && (board.isEvaluatingStrike || !board.isStrikeUnderway); i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(board.isStrikeUnderway);
        Point from = board.getStrikerCenter();
        // The device strikes from its own baseline, mirrored from the player's.
        assertEquals(WorldControl.BOARD_SIZE * (1 - WorldControl.striker_base_y_ratio), from.y, 1);
        // Cleared, then five steps are taken by hand, so the displacement measures only the shot's
        // direction and speed. Runs can be compared even from different striker positions.
        board.isStrikeUnderway = false;
        for (int step = 0; step < 5; step++) {
            board.updateBoard();
        }
        Point to = board.getStrikerCenter();
        return new Point(to.x - from.x, to.y - from.y);
    }

    @Test
    public void deviceFindsAPottingShotAndItsLevelSkewsIt() {
        // Only counter 1 (human) and counter 10 (device) remain, with 10 at (70, 190). The
        // expert's shot is run to a stop and must pocket 10 while leaving 1.
        Board.GAME_MODE = Constants.MODE_AI;
        Board.AI_LEVEL = Constants.AI_EXPERT;
        clearBoardBut(1);
        GameTest.place(board, 10, true, 70, 190);
        board.currentTurn = Constants.PLAY_AI;
        Point expert = deviceStrike();
        // 400 more steps let the expert's shot finish.
        for (int step = 0; step < 400; step++) {
            board.updateBoard();
        }
        assertEquals(0, board.getCounterCountForColor(Board.PLAYER_2));
        assertEquals(1, board.getCounterCountForColor(Board.PLAYER_1));

        boolean skewed = false;
        // Twelve runs: the expert must give the same displacement every time, and the novice must
        // differ from it at least once.
        for (int run = 0; run < 12; run++) {
            clearBoardBut(1);
            GameTest.place(board, 10, true, 70, 190);
            Board.AI_LEVEL = Constants.AI_EXPERT;
            assertEquals(expert, deviceStrike());
            Board.AI_LEVEL = Constants.AI_NOVICE;
            skewed |= !expert.equals(deviceStrike());
        }
        assertTrue(skewed);
    }

    @Test
    public void targetLevelsLayOutTheirCountersAndShots() {
        // Level 1 lays out one counter with 5 shots and the queen already captured. Level 5 has
        // one PLAYER_2 counter plus the queen and 7 shots. Level 6 has five counters and 12 shots.
        // Level 16 lays out none yet still gives 12 shots.
        Board.GAME_MODE = Constants.MODE_TARGET;
        board.beginNewGame(1, false);
        assertEquals(1, board.getCounterCountForColor(Board.PLAYER_1) + board.getCounterCountForColor(Board.PLAYER_2));
        assertEquals(5, board.getTargetShots());
        assertTrue(board.isQueenCaptured);

        board.beginNewGame(5, false);
        assertEquals(0, board.getCounterCountForColor(Board.PLAYER_1));
        assertEquals(1, board.getCounterCountForColor(Board.PLAYER_2));
        assertEquals(View.VISIBLE, board.getChildAt(Board.INDEX_QUEEN).getVisibility());
        assertFalse(board.isQueenCaptured);
        assertEquals(7, board.getTargetShots());

        board.beginNewGame(6, false);
        assertEquals(5, board.getCounterCountForColor(Board.PLAYER_1) + board.getCounterCountForColor(Board.PLAYER_2));
        assertEquals(12, board.getTargetShots());

        board.beginNewGame(16, false);
        assertEquals(0, board.getCounterCountForColor(Board.PLAYER_1) + board.getCounterCountForColor(Board.PLAYER_2));
        assertEquals(12, board.getTargetShots());
    }
}
