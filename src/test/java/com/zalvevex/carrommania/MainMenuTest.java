package com.zalvevex.carrommania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void clearSharedState() {
        MainMenu.mGoogleApiClient = null;
    }

    @Test
    public void startShowsMenuAndMeasuresBoard() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        int[] buttons = {R.id.menu_start_button, R.id.menu_help_button, R.id.menu_stats_button,
                R.id.menu_more_games_button, R.id.menu_exit_button};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.sign_in_label).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.sign_out_button).getVisibility());
        assertTrue(WorldControl.BOARD_SIZE > 0);
        assertTrue(WorldControl.COUNTER_SIZE > 0);
        assertTrue(WorldControl.STRIKER_SIZE > WorldControl.COUNTER_SIZE);
        assertTrue(WorldControl.pixelToMKSScaleFactor > 0);
    }
}
