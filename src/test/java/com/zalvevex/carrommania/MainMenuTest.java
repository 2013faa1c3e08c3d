/*
 * Drives MainMenu under Robolectric through a series of simulated process starts, checking what it
 * shows, what it saves between launches and what it starts. Each launch goes through Play.launch,
 * which clears the static Games client and builds a new resumed MainMenu, and quit takes it down
 * again. Several tests depend on this order: change settings, quit, overwrite the statics, then
 * launch again. The next launch must then read the values back from what the menu saved. Dialogs
 * are read through ShadowAlertDialog and answered through Play.answer, which idles the main looper
 * so the click handler runs.
 */
package com.zalvevex.carrommania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Throws NullPointerException when the id is not in the activity's current layout, since
     * findViewById then returns null.
     */
    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The dialog on screen, or null. */
    private static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it counts only while showing; assertNull
        // on this result therefore means no prompt is on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Quits the app the way the process ends: the menu is paused and destroyed. */
    private static void quit(ActivityController<MainMenu> menu) {
        // Play.launch hands back a controller already resumed by setup, so the chain starts at
        // pause.
        menu.pause().stop().destroy();
    }

    /**
     * Each pass is a full start and exit, and the saved launch count rises by one per pass; with
     * times 0 nothing runs.
     */
    private static void launchAndQuit(int times) {
        for (int i = 0; i < times; i++) {
            quit(Play.launch());
        }
    }

    @Test
    public void startShowsMenuAndMeasuresBoard() {
        MainMenu menu = Play.launch().get();

        int[] buttons = {R.id.menu_start_button, R.id.menu_help_button, R.id.menu_stats_button,
                R.id.menu_more_games_button, R.id.menu_exit_button};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, visibility(menu, id));
        }
        // With no connected client, sign-in and its label are shown and sign-out is hidden.
        assertEquals(View.VISIBLE, visibility(menu, R.id.sign_in_button));
        assertEquals(View.VISIBLE, visibility(menu, R.id.sign_in_label));
        assertEquals(View.INVISIBLE, visibility(menu, R.id.sign_out_button));
        // The board measurements are static fields filled during the menu's start-up; here they
        // only need to be positive, with the striker larger than a counter.
        assertTrue(WorldControl.BOARD_SIZE > 0);
        assertTrue(WorldControl.COUNTER_SIZE > 0);
        assertTrue(WorldControl.STRIKER_SIZE > WorldControl.COUNTER_SIZE);
        assertTrue(WorldControl.pixelToMKSScaleFactor > 0);
    }

    @Test
    public void settingsLeftByOneLaunchAreReadByTheNext() {
        ActivityController<MainMenu> first = Play.launch();
        // The first launch in a test sees a launch count of 1 and one level cleared.
        assertEquals(1, Constants.PLAY_COUNT);
        assertEquals(1, LevelSelector.LEVELS_CLEARED);
        // Values the menu is expected to save when it quits.
        AudioManager.isAudio = false;
        Board.GAME_MODE = Constants.MODE_AI;
        Board.AI_LEVEL = Constants.AI_EXPERT;
        LevelSelector.LEVELS_CLEARED = 4;
        Constants.BK_FREESTYLE_SHOTS = 37;
        quit(first);

        // Overwriting the statics after the quit proves the next launch reloads them from storage
        // rather than keeping them in memory.
        AudioManager.isAudio = true;
        Board.GAME_MODE = 0;
        Board.AI_LEVEL = 0;
        LevelSelector.LEVELS_CLEARED = 1;
        Constants.BK_FREESTYLE_SHOTS = 0;
        Play.launch();

        assertFalse(AudioManager.isAudio);
        assertEquals(Constants.MODE_AI, Board.GAME_MODE);
        assertEquals(Constants.AI_EXPERT, Board.AI_LEVEL);
        assertEquals(4, LevelSelector.LEVELS_CLEARED);
        assertEquals(37, Constants.BK_FREESTYLE_SHOTS);
        // One more launch: the count goes from 1 to 2.
        assertEquals(2, Constants.PLAY_COUNT);
    }

    @Test
    public void launchCountStopsAtTen() {
        launchAndQuit(12);
        // Twelve launches leave the count at 10, so launches ten through twelve add nothing.
        assertEquals(10, Constants.PLAY_COUNT);
    }

    @Test
    public void ratingPromptAtFourthAndEighthLaunchUntilRated() {
        launchAndQuit(3);
        // Launches one to three show no prompt.
        assertNull(latestDialog());

        ActivityController<MainMenu> fourth = Play.launch();
        Play.answer(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Declining leaves hasRated false, so the prompt can come back on the eighth launch.
        assertFalse(Constants.hasRated);
        quit(fourth);

        // The prompt bumped the count to 5, so the next launches count 6 and 7.
        for (int count = 6; count < 8; count++) {
            quit(Play.launch());
            assertNull(latestDialog());
        }
        ActivityController<MainMenu> eighth = Play.launch();
        Play.answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Constants.hasRated);
        // Accepting opens the store's details page for this package with ACTION_VIEW.
        Intent market = shadowOf(eighth.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zalvevex.carrommania", market.getDataString());
    }

    @Test
    public void ratedGameIsNeverPromptedAgain() {
        launchAndQuit(3);
        ActivityController<MainMenu> fourth = Play.launch();
        Play.answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        quit(fourth);
        // Rating at the fourth launch suppresses every later prompt, including the eighth
        // launch's.
        for (int i = 5; i <= 9; i++) {
            quit(Play.launch());
            assertNull(latestDialog());
        }
    }

    @Test
    public void signInConnectsSubmitsHeldScoreAndSignOutIsRemembered() {
        ActivityController<MainMenu> controller = Play.launch();
        MainMenu menu = controller.get();
        // A held score of 42 should be sent to the freestyle fewest-shots leaderboard once the
        // client connects, and then reset to 0.
        Constants.BK_FREESTYLE_SHOTS = 42;
        // Clearing the log first makes the count of matching "Games" lines exact, so exactly one
        // means one submission.
        ShadowLog.clear();

        menu.findViewById(R.id.sign_in_button).performClick();
        // Lets 20 ms of real time pass with the looper idled, giving the connection callbacks time
        // to run.
        Play.run(20);

        assertTrue(MainMenu.mGoogleApiClient.isConnected());
        assertEquals(View.VISIBLE, visibility(menu, R.id.sign_out_button));
        assertEquals(View.INVISIBLE, visibility(menu, R.id.sign_in_button));
        assertEquals(View.INVISIBLE, visibility(menu, R.id.sign_in_label));
        assertEquals(0, Constants.BK_FREESTYLE_SHOTS);
        assertEquals(1, ShadowLog.getLogsForTag("Games").stream()
                .filter(l -> l.msg.equals("submitScore lb_freestyle_fewest_shots 42")).count());

        // A launch with saved state 1 connects by itself.
        quit(controller);
        // Quitting while connected saves CarromSignIn as 1.
        assertEquals(1, menu.getPreferences(Context.MODE_PRIVATE).getInt("CarromSignIn", 0));
        ActivityController<MainMenu> secondLaunch = Play.launch();
        MainMenu second = secondLaunch.get();
        Play.run(20);
        assertTrue(MainMenu.mGoogleApiClient.isConnected());
        assertEquals(View.VISIBLE, visibility(second, R.id.sign_out_button));

        second.findViewById(R.id.sign_out_button).performClick();
        // Sign-out takes effect at once, with no looper run needed.
        assertFalse(MainMenu.mGoogleApiClient.isConnected());
        assertEquals(View.VISIBLE, visibility(second, R.id.sign_in_button));
        assertEquals(View.INVISIBLE, visibility(second, R.id.sign_out_button));

        // State 2 is saved, so the next launch waits for the button.
        quit(secondLaunch);
        MainMenu third = Play.launch().get();
        Play.run(20);
        assertFalse(MainMenu.mGoogleApiClient.isConnected());
        // The 2 survives a launch that did not connect.
        assertEquals(2, third.getPreferences(Context.MODE_PRIVATE).getInt("CarromSignIn", 0));
        assertEquals(View.VISIBLE, visibility(third, R.id.sign_in_button));
    }

    @Test
    public void signInAfterARelaunchAndSignOutWhileSuspended() {
        ActivityController<MainMenu> first = Play.launch();
        // Exit is pressed first, and the controller is then taken down as on a normal quit.
        first.get().findViewById(R.id.menu_exit_button).performClick();
        quit(first);

        // The process lives on, and so does the Games client that the first menu built.
        ActivityController<MainMenu> again = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenu menu = again.get();
        menu.findViewById(R.id.sign_in_button).performClick();
        Play.run(20);
        assertEquals(View.VISIBLE, visibility(menu, R.id.sign_out_button));

        // Signing out while the connection is suspended still signs out.
        MainMenu.mGoogleApiClient.disconnect();
        menu.onConnectionSuspended(0);
        menu.findViewById(R.id.sign_out_button).performClick();
        assertEquals(View.VISIBLE, visibility(menu, R.id.sign_in_button));
        quit(again);
        // The sign-out is saved as 2 when the menu quits.
        assertEquals(2, menu.getPreferences(Context.MODE_PRIVATE).getInt("CarromSignIn", 0));
    }

    @Test
    public void statsExplainsSignInOrOpensLeaderboards() {
        MainMenu menu = Play.launch().get();
        menu.findViewById(R.id.menu_stats_button).performClick();
        // Before sign-in, Stats only explains: a dialog whose positive button carries the dismiss
        // label, and no activity started.
        assertTrue(latestDialog().isShowing());
        assertEquals(menu.getString(R.string.dismiss_label),
                latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());
        Play.answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        menu.findViewById(R.id.sign_in_button).performClick();
        Play.run(20);
        menu.findViewById(R.id.menu_stats_button).performClick();
        // Once signed in, Stats opens the leaderboards for a result and shows no dialog.
        assertNull(latestDialog());
        org.robolectric.shadows.ShadowActivity.IntentForResult leaderboards =
                shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(LEADERBOARDS_ACTION, leaderboards.intent.getAction());

        // Coming back from the leaderboards is not read as a failed sign-in.
        shadowOf(menu).receiveResult(leaderboards.intent, Activity.RESULT_CANCELED, null);
        assertNull(latestDialog());
    }

    /**
     * The expected action comes from the Games API's own all-leaderboards intent, so the test does
     * not hard-code it.
     */
    private static final String LEADERBOARDS_ACTION = com.google.android.gms.games.Games.Leaderboards
            .getAllLeaderboardsIntent(null).getAction();

    @Test
    public void menuButtonsOpenScreensAndExit() {
        MainMenu menu = Play.launch().get();
        menu.findViewById(R.id.menu_start_button).performClick();
        // Start opens OptionsActivity, Help opens HelpActivity and More Games opens a store search
        // URL.
        assertEquals(OptionsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.menu_help_button).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.menu_more_games_button).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("http://play.google.com/store/search"));

        // True means the activity reports the settings item as handled.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_settings));
        menu.findViewById(R.id.menu_exit_button).performClick();
        // Exit finishes the menu.
        assertTrue(menu.isFinishing());
    }
}
