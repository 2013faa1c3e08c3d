/*
 * Covers the options screen, its first-time help overlay and the help screen. Each screen is
 * reached from MainMenu by clicking a menu button and then following the started intent with
 * Play.follow. Play.follow records every activity it builds, and the @After hook takes all of them
 * down. Choices on the options screen are checked through Board.GAME_MODE and Board.AI_LEVEL, and
 * through the radio buttons when the screen is reopened. The help tests drive the demo board with
 * Play's synthetic touches and timed runs of the main looper.
 */
package com.zalvevex.carrommania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionsAndHelpTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test starts without
     * the screens a previous one opened.
     */
    @org.junit.After
    public void closeScreens() {
        Play.closeAll();
    }

    /**
     * Throws ClassCastException when the id is not a RadioButton.
     */
    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Searches only the layout's direct children and returns the first HelpView; the test fails if
     * there is none.
     */
    private static HelpView helpView(Activity activity, int layoutId) {
        ViewGroup layout = activity.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof HelpView) {
                return (HelpView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no help view");
    }

    /**
     * Play.follow asserts that the Start click really started OptionsActivity before building it.
     */
    private static OptionsActivity openOptions(MainMenu menu) {
        menu.findViewById(R.id.menu_start_button).performClick();
        return Play.follow(menu, OptionsActivity.class);
    }

    @Test
    public void optionsPickModeAndLevelAndStartTheGame() {
        MainMenu menu = Play.launch().get();
        // Cleared so the first-time help overlay does not cover the options screen in this test.
        Constants.isFirstTime = false;
        OptionsActivity options = openOptions(menu);
        // In a fresh test freestyle is checked and the AI level group is hidden.
        assertTrue(checked(options, R.id.rb_freestyle));
        assertEquals(View.INVISIBLE, visibility(options, R.id.ai_radio_group));

        // Choosing AI writes Board.GAME_MODE at once, then shows the AI description and the level
        // choices.
        options.findViewById(R.id.rb_ai_mode).performClick();
        assertEquals(Constants.MODE_AI, Board.GAME_MODE);
        assertEquals(options.getString(R.string.ai_descr), Play.text(options, R.id.diff_desc_label));
        assertEquals(View.VISIBLE, visibility(options, R.id.ai_radio_group));
        // Each level click overwrites Board.AI_LEVEL, so medium, the last click, is the one that
        // stands.
        options.findViewById(R.id.rb_ai_expert).performClick();
        assertEquals(Constants.AI_EXPERT, Board.AI_LEVEL);
        options.findViewById(R.id.rb_ai_medium).performClick();
        assertEquals(Constants.AI_MEDIUM, Board.AI_LEVEL);

        // Target mode hides the AI levels again.
        options.findViewById(R.id.rb_target_mode).performClick();
        assertEquals(Constants.MODE_TARGET, Board.GAME_MODE);
        assertEquals(options.getString(R.string.target_descr), Play.text(options, R.id.diff_desc_label));
        assertEquals(View.INVISIBLE, visibility(options, R.id.ai_radio_group));
        // AI is chosen again last, so the reopened screen must show AI with medium still selected.
        options.findViewById(R.id.rb_ai_mode).performClick();

        options.findViewById(R.id.option_back_button).performClick();
        assertTrue(options.isFinishing());

        // A new OptionsActivity restores the checks from the choices made before Back.
        OptionsActivity again = openOptions(menu);
        assertTrue(checked(again, R.id.rb_ai_mode));
        assertTrue(checked(again, R.id.rb_ai_medium));
        again.findViewById(R.id.rb_freestyle).performClick();
        assertEquals(Constants.MODE_FREESTYLE, Board.GAME_MODE);
        assertEquals(again.getString(R.string.solo_descr), Play.text(again, R.id.diff_desc_label));

        // Start launches GameActivity, whose title follows freestyle, the last mode chosen.
        again.findViewById(R.id.option_start_button).performClick();
        GameActivity game = Play.follow(again, GameActivity.class);
        assertEquals(game.getString(R.string.title_freestyle), Play.text(game, R.id.title_label));
    }

    @Test
    public void firstVisitShowsHelpOverlayOnce() {
        ActivityController<MainMenu> launch = Play.launch();
        MainMenu menu = launch.get();
        // True on the first launch of a test.
        assertTrue(Constants.isFirstTime);
        OptionsActivity options = openOptions(menu);
        // While the overlay shows, the start button and main container stay hidden.
        HelpView overlay = helpView(options, R.id.options_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, visibility(options, R.id.option_start_button));
        assertEquals(View.INVISIBLE, visibility(options, R.id.main_container));

        // The finger is the overlay's second child; after 800 ms of running it must have moved by
        // more than half a pixel, so its animation is playing.
        View finger = overlay.getChildAt(1);
        float fingerX = finger.getX();
        Play.run(800);
        assertNotEquals(fingerX, finger.getX(), 0.5f);

        // Done hides the overlay and brings back the hidden controls.
        options.findViewById(R.id.help_done_button).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, visibility(options, R.id.option_start_button));
        assertEquals(View.VISIBLE, visibility(options, R.id.main_container));

        // Quitting the menu saves CarromIsFirstTime as false, and the next launch reads it back,
        // so the overlay stays hidden.
        options.finish();
        launch.pause().stop().destroy();
        assertFalse(menu.getPreferences(Context.MODE_PRIVATE).getBoolean("CarromIsFirstTime", true));
        OptionsActivity later = openOptions(Play.launch().get());
        assertEquals(View.INVISIBLE, helpView(later, R.id.options_layout).getVisibility());
        assertEquals(View.VISIBLE, visibility(later, R.id.main_container));
    }

    @Test
    public void helpDemoThenPlacementAndSwipeOnTheDemoBoard() {
        MainMenu menu = Play.launch().get();
        menu.findViewById(R.id.menu_help_button).performClick();
        HelpActivity help = Play.follow(menu, HelpActivity.class);
        HelpView helpView = helpView(help, R.id.help_layout);
        // The demo board is the first child of its container, and its striker sits at
        // Board.INDEX_STRIKER.
        Board board = (Board) ((ViewGroup) help.findViewById(R.id.help_board_container)).getChildAt(0);
        View striker = board.getChildAt(Board.INDEX_STRIKER);
        assertEquals(View.VISIBLE, board.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, striker.getVisibility());
        // Of the children before the striker, only index 1 is visible.
        for (int i = 0; i < Board.INDEX_STRIKER; i++) {
            assertEquals(i == 1, board.getChildAt(i).getVisibility() == View.VISIBLE);
        }
        // The demo opens on the pan stage.
        assertEquals(help.getString(R.string.help_pan_explanation), Play.text(help, R.id.help_desc_label));

        // The finger demonstrates the two-finger stage and the striker follows it.
        View finger = helpView.getChildAt(1);
        float fingerX = finger.getX();
        float strikerX = striker.getX();
        // After 600 ms both the finger and the striker have moved left.
        Play.run(600);
        assertEquals(View.VISIBLE, finger.getVisibility());
        assertTrue(finger.getX() < fingerX);
        assertTrue(striker.getX() < strikerX);

        // A two-finger drag moves the striker; lifting re-seats it and starts the swipe stage.
        View container = help.findViewById(R.id.help_board_container);
        // A point 30 pixels above the container's bottom edge; the swipe below reuses it.
        float y = container.getY() + container.getHeight() - 30;
        strikerX = striker.getX();
        Play.twoFingerDrag(help, 160, y, 40);
        // A 40-pixel drag should move the striker by 40, within one pixel.
        assertEquals(strikerX + 40, striker.getX(), 1f);
        assertEquals(help.getString(R.string.help_swipe_explanation), Play.text(help, R.id.help_desc_label));

        // A one-finger swipe strikes on the demo board.
        Play.swipe(help, 160, y, 160, y - 150, 60);
        assertTrue(board.isStrikeUnderway);
        assertEquals(help.getString(R.string.help_conclusion), Play.text(help, R.id.help_desc_label));
        // After 300 ms the striker has travelled up, so its y is less than the container height
        // minus 40.
        Play.run(300);
        assertTrue(striker.getY() < container.getHeight() - 40);
    }

    @Test
    public void helpRulesPagesAndExits() {
        MainMenu menu = Play.launch().get();
        menu.findViewById(R.id.menu_help_button).performClick();
        HelpActivity help = Play.follow(menu, HelpActivity.class);

        // Rules start on page 1 with the previous button and the demo board hidden.
        help.findViewById(R.id.help_rules_button).performClick();
        assertEquals(help.getString(R.string.help_rules_label), Play.text(help, R.id.help_title_label));
        assertEquals(help.getString(R.string.rules_page_1), Play.text(help, R.id.rules_desc_label));
        assertEquals(View.INVISIBLE, visibility(help, R.id.rules_prev_button));
        assertEquals(View.INVISIBLE, visibility(help, R.id.help_board_container));

        // Paging forward shows previous from page 2 and hides next on page 3; previous goes back
        // to page 2.
        help.findViewById(R.id.rules_next_button).performClick();
        assertEquals(help.getString(R.string.rules_page_2), Play.text(help, R.id.rules_desc_label));
        assertEquals(View.VISIBLE, visibility(help, R.id.rules_prev_button));
        help.findViewById(R.id.rules_next_button).performClick();
        assertEquals(help.getString(R.string.rules_page_3), Play.text(help, R.id.rules_desc_label));
        assertEquals(View.INVISIBLE, visibility(help, R.id.rules_next_button));
        help.findViewById(R.id.rules_prev_button).performClick();
        assertEquals(help.getString(R.string.rules_page_2), Play.text(help, R.id.rules_desc_label));

        // Controls brings the demo board back and hides its own button.
        help.findViewById(R.id.help_controls_button).performClick();
        assertEquals(help.getString(R.string.help_controls_label), Play.text(help, R.id.help_title_label));
        assertEquals(View.VISIBLE, visibility(help, R.id.help_board_container));
        assertEquals(View.INVISIBLE, visibility(help, R.id.help_controls_button));

        // Both Done and Back finish the help screen.
        help.findViewById(R.id.help_done_button).performClick();
        assertTrue(help.isFinishing());
        menu.findViewById(R.id.menu_help_button).performClick();
        HelpActivity second = Play.follow(menu, HelpActivity.class);
        second.findViewById(R.id.help_back_button).performClick();
        assertTrue(second.isFinishing());
    }
}
