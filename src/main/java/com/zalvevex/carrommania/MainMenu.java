/*
 * Runs the main menu. It loads saved settings and progress from this activity's preferences into
 * static fields of other game classes, measures screen and board sizes once layout has finished,
 * and sends each button to the options, help, leaderboard, store or sign-in actions. One static
 * Games API client is shared by every menu instance. Sign-in state moves between not signed in,
 * signed in and signed out through the connection callbacks, and is saved with everything else in
 * onPause and onDestroy. onStart reconnects automatically only when the saved state is signed in,
 * and it may show a rating prompt.
 */
package com.zalvevex.carrommania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

public class MainMenu extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	
	/**
	 * Guards the global layout listener so the size measurements run once per activity instance,
	 * even though the listener is called on every layout pass.
	 */
	private boolean isLayoutDone = false;

	/**
	 * Static, so one client is shared by every menu instance and is reachable from the other
	 * classes of this package.
	 */
	protected static GoogleApiClient mGoogleApiClient;
	/**
	 * Holds SI_NOT_SIGNED_IN, SI_SIGNED_IN or SI_SIGNED_OUT. It is static and saved to
	 * preferences, so it survives both new instances and restarts.
	 */
	private static int SignInState;
	/**
	 * Set while a failed connection is being resolved in another activity, so that repeated
	 * failure callbacks don't start a second resolution. It is cleared when RC_SIGN_IN returns or
	 * when no resolution could start.
	 */
	private boolean isResolving = false;

	private TextView sign_in_label;
	private Button sign_out_button;
    /**
     * Request codes that tell onActivityResult which launched activity returned; only RC_SIGN_IN
     * is acted on.
     */
    private static final int RC_SIGN_IN = 91;
    private static final int REQUEST_LEADERBOARD = 92;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main_menu);
		// Sounds are set up before any button can be pressed, because the click handlers play
		// them.
		AudioManager.initSounds(getApplicationContext());
		
		findViewById(R.id.menu_start_button).setOnClickListener(this);
		findViewById(R.id.menu_help_button).setOnClickListener(this);
		findViewById(R.id.menu_stats_button).setOnClickListener(this);
		findViewById(R.id.menu_more_games_button).setOnClickListener(this);
		findViewById(R.id.menu_exit_button).setOnClickListener(this);
		
		
		Typeface arialTf = Typeface.createFromAsset(getAssets(), "fonts/Arial Bold.ttf");
		
		final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		
		LinearLayout container = (LinearLayout) findViewById(R.id.menu_button_layout);
		int c_count = container.getChildCount();
		
		// Only direct Button children of the container get the font; buttons nested in inner
		// layouts keep their own.
		for (int i = 0; i < c_count; i++) {
			
			View v = container.getChildAt(i);
			if (v instanceof Button) {
				((Button)v).setTypeface(arialTf);
			}
		}

        sign_in_label = (TextView) findViewById(R.id.sign_in_label);

        // Opaque black shadow, with offset and radius read from dimension resources so they scale
        // with screen density.
        int shadowColor = 0xFF000000;
        int shadowOffset = getResources().getDimensionPixelSize(R.dimen.shadow_offset);
        int shadowRadius = getResources().getDimensionPixelSize(R.dimen.shadow_radius);

        sign_in_label.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);

        sign_out_button = (Button) findViewById(R.id.sign_out_button);
        sign_out_button.setOnClickListener(this);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
		
		// getPreferences is private to this activity, so these keys are read and written only
		// here. Each default value applies on the first launch.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		AudioManager.isAudio = settings.getBoolean(Constants.Key_is_audio, true);
		Board.GAME_MODE = settings.getInt(Constants.Key_game_mode, Constants.MODE_FREESTYLE);
		Board.AI_LEVEL = settings.getInt(Constants.Key_ai_level, Constants.AI_NOVICE);
		Constants.isFirstTime = settings.getBoolean(Constants.Key_isFirstTime, true);
		Constants.hasRated = settings.getBoolean(Constants.Key_hasRated, false);
		Constants.PLAY_COUNT = settings.getInt(Constants.Key_play_count, 0);
        Constants.BK_FREESTYLE_SHOTS = settings.getInt(Constants.Bk_key_freestyle_shots, 0);
		
		GameActivity.GAME_STATE = settings.getInt(Constants.Key_game_state, Constants.GS_NEW_MATCH);
		LevelSelector.LEVELS_CLEARED = settings.getInt(Constants.Key_levels_cleared, 1);
        SignInState = settings.getInt(Constants.Key_sign_in_state, Constants.SI_NOT_SIGNED_IN);

		// Each launch adds one, capped at 10. Traced together with onStart's prompt, launches give
		// 1, 2, 3, 4 (prompt, then 5), 6, 7, 8 (prompt, then 9), 10, and 10 from then on. So at
		// most two prompts ever appear, since 10 is not a multiple of 4.
		Constants.PLAY_COUNT++;
		Constants.PLAY_COUNT = Math.min(Constants.PLAY_COUNT, 10);

        // Built only when absent, on the application context. A menu created later registers
        // itself for the callbacks, and onDestroy unregisters it.
        if (MainMenu.mGoogleApiClient == null) {
            MainMenu.mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                        .addApi(Games.API)
                            .addScope(Games.SCOPE_GAMES)
                                .build();
        } else {
            MainMenu.mGoogleApiClient.registerConnectionCallbacks(this);
            MainMenu.mGoogleApiClient.registerConnectionFailedListener(this);
        }

		ViewTreeObserver vto = mainLayout.getViewTreeObserver();
		// Measurement waits for the first layout, because getWidth and getHeight return 0 before
		// the view has been laid out.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				if (!isLayoutDone) {
					
					Constants.SCREENWIDTH = mainLayout.getWidth();
					Constants.SCREENHEIGHT = mainLayout.getHeight();
					
					WorldControl.BOARD_SIZE = getResources().getDimensionPixelSize(R.dimen.board_size);
					WorldControl.COUNTER_SIZE = getResources().getDimensionPixelSize(R.dimen.counter_size);
					WorldControl.STRIKER_SIZE = getResources().getDimensionPixelSize(R.dimen.striker_size);
					// Board size in density-independent units: for example, 600 px at density 2.0
					// gives 300.
					WorldControl.dp_board_size = WorldControl.BOARD_SIZE / getResources().getDisplayMetrics().density;
					
					WorldControl.BOUNDARY_THICKNESS = getResources().getDimensionPixelSize(R.dimen.boundary_thickness);
					
					WorldControl.COUNTER_RADIUS = WorldControl.COUNTER_SIZE / 2;
					WorldControl.STRIKER_RADIUS = WorldControl.STRIKER_SIZE / 2;
					// The padded radius adds a padding dimension to the counter radius;
					// getDimensionPixelOffset truncates that dimension instead of rounding it.
					WorldControl.PADDED_RADIUS = WorldControl.COUNTER_RADIUS + getResources().getDimensionPixelOffset(R.dimen.radius_padding);
					
					/* unit is in meters */
					WorldControl.pixelToMKSScaleFactor = 1.0f / WorldControl.COUNTER_SIZE;
					
					WorldControl.MKS_COUNTER_RADIUS = WorldControl.getMKSUnitForPixels(WorldControl.COUNTER_RADIUS);
					WorldControl.MKS_STRIKER_RADIUS = WorldControl.getMKSUnitForPixels(WorldControl.STRIKER_RADIUS);
					
					isLayoutDone = true;
				
				}
			}
		});
		
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Buttons are set from the saved state first, so they are correct before any connection
        // result arrives.
        updateSignInButtonsForState(SignInState);

        // Only a saved signed-in state connects automatically; a player who never signed in, or
        // who signed out, must press sign in.
        switch (SignInState) {
            case Constants.SI_SIGNED_IN:
                if (MainMenu.mGoogleApiClient != null && !MainMenu.mGoogleApiClient.isConnected()) {
                    MainMenu.mGoogleApiClient.connect();
                }
                break;
            // SI_NOT_SIGNED_IN, SI_SIGNED_OUT
            default:
                break;
        }


        // Prompts when the count is a positive multiple of 4 and the player hasn't rated. The
        // count is raised before the dialog shows, so returning to this menu in the same session,
        // which runs onStart again, doesn't prompt twice.
        if (!Constants.hasRated && Constants.PLAY_COUNT > 0 && Constants.PLAY_COUNT % 4 == 0) {

            Constants.PLAY_COUNT++;

            AlertDialog.Builder ratingAlert = new AlertDialog.Builder(this);
            ratingAlert.setTitle("Would you like to rate this game?");

            ratingAlert.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Marked as rated before the store opens; onPause saves the flag, and it stops
                    // all further prompts.
                    Constants.hasRated = true;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.zalvevex.carrommania"));
                    startActivity(intent);
                }
            });

            // Not now does nothing more; because the count was already raised, the next prompt
            // waits for the next multiple of 4.
            ratingAlert.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = ratingAlert.create();
            dialog.show();
        }
    }

    /**
     * Starts connecting if not already connected and hides the sign-in controls at once.
     * onConnected, or an onConnectionFailed that cannot resolve, later shows the right controls
     * through updateSignInButtonsForState.
     */
    private void signInPressed() {
        // start the asynchronous sign in flow
        if (MainMenu.mGoogleApiClient != null && !MainMenu.mGoogleApiClient.isConnected()) {
            MainMenu.mGoogleApiClient.connect();
        }

        findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
        sign_in_label.setVisibility(View.INVISIBLE);

    }

    /**
     * Acts only in state 1, and signs out of Games only over a live connection. Setting state 2
     * keeps onStart from connecting automatically on the next launch.
     */
    private void signOutPressed() {
        if (SignInState == Constants.SI_SIGNED_IN) {
            if (MainMenu.mGoogleApiClient.isConnected()) {
                Games.signOut(MainMenu.mGoogleApiClient);
            }
            // Disconnect runs even if the connection had already dropped, so the client ends idle
            // in both cases.
            MainMenu.mGoogleApiClient.disconnect();
            SignInState = Constants.SI_SIGNED_OUT;

            updateSignInButtonsForState(SignInState);
        }
    }

    /**
     * Sends the stored backup freestyle value only over a live connection and only when it is
     * positive, then zeroes it so the same value isn't sent again. onPause saves the zero.
     */
    private void submitBackupScores() {
        if (MainMenu.mGoogleApiClient != null && MainMenu.mGoogleApiClient.isConnected() && Constants.BK_FREESTYLE_SHOTS > 0) {
            Games.Leaderboards.submitScore(MainMenu.mGoogleApiClient, getResources().getString(R.string.lb_freestyle), Constants.BK_FREESTYLE_SHOTS);
            Constants.BK_FREESTYLE_SHOTS = 0;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Every successful connection, automatic or from the sign-in button, marks the state as
        // signed in, and this is where pending scores are sent.
        SignInState = Constants.SI_SIGNED_IN;
        updateSignInButtonsForState(SignInState);

        submitBackupScores();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension leaves the state as it is; only the buttons are redrawn for it.
        updateSignInButtonsForState(SignInState);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Ignores further failures while one resolution is under way.
        if (isResolving)
            return;

        isResolving = true;
        String errorString = getResources().getString(R.string.sign_in_error);

        // A false result is handled here as unresolvable. Otherwise the outcome is expected back
        // in onActivityResult under RC_SIGN_IN.
        if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult,
                RC_SIGN_IN, errorString)) {

            // Couldn't resolve the issue
            isResolving = false;

            SignInState = Constants.SI_NOT_SIGNED_IN;
            updateSignInButtonsForState(SignInState);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {

            // Cleared on any result, so a later failure can start a new resolution.
            isResolving = false;

            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!MainMenu.mGoogleApiClient.isConnected()) {
                    MainMenu.mGoogleApiClient.connect();
                }
            }
            else {
                // Shows a message for the failed result; the sign-in state is not changed here.
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.sign_in_error);
            }
        }

    }

    /**
     * Not signed in and signed out show the same controls; the two states differ only in onStart,
     * where neither one connects. An unknown state leaves visibility unchanged.
     */
    private void updateSignInButtonsForState(int state) {
        switch (state) {
            case Constants.SI_NOT_SIGNED_IN:
                sign_out_button.setVisibility(View.INVISIBLE);
                findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
                sign_in_label.setVisibility(View.VISIBLE);
                break;
            case Constants.SI_SIGNED_IN:
                sign_out_button.setVisibility(View.VISIBLE);
                findViewById(R.id.sign_in_button).setVisibility(View.INVISIBLE);
                sign_in_label.setVisibility(View.INVISIBLE);
                break;
            case Constants.SI_SIGNED_OUT:
                sign_out_button.setVisibility(View.INVISIBLE);
                findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
                sign_in_label.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		
		// Saves every loaded value each time the menu leaves the foreground, so changes made by
		// other activities through the shared static fields are kept. commit writes synchronously
		// before returning.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putBoolean(Constants.Key_is_audio, AudioManager.isAudio);
        editor.putInt(Constants.Key_game_mode, Board.GAME_MODE);
        editor.putInt(Constants.Key_ai_level, Board.AI_LEVEL);
        editor.putBoolean(Constants.Key_isFirstTime, Constants.isFirstTime);
        editor.putBoolean(Constants.Key_hasRated, Constants.hasRated);
		editor.putInt(Constants.Key_play_count, Constants.PLAY_COUNT);
        editor.putInt(Constants.Bk_key_freestyle_shots, Constants.BK_FREESTYLE_SHOTS);
        
        editor.putInt(Constants.Key_game_state, GameActivity.GAME_STATE);
        editor.putInt(Constants.Key_levels_cleared, LevelSelector.LEVELS_CLEARED);
        editor.putInt(Constants.Key_sign_in_state, SignInState);
        editor.commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Writes the same keys as onPause once more at destruction.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putBoolean(Constants.Key_is_audio, AudioManager.isAudio);
        editor.putInt(Constants.Key_game_mode, Board.GAME_MODE);
        editor.putInt(Constants.Key_ai_level, Board.AI_LEVEL);
        editor.putBoolean(Constants.Key_isFirstTime, Constants.isFirstTime);
        editor.putBoolean(Constants.Key_hasRated, Constants.hasRated);

        editor.putInt(Constants.Key_play_count, Constants.PLAY_COUNT);
        editor.putInt(Constants.Bk_key_freestyle_shots, Constants.BK_FREESTYLE_SHOTS);


        editor.putInt(Constants.Key_game_state, GameActivity.GAME_STATE);
        editor.putInt(Constants.Key_levels_cleared, LevelSelector.LEVELS_CLEARED);
        editor.putInt(Constants.Key_sign_in_state, SignInState);

        editor.commit();
		
        // Removes this instance from the static client, which outlives it; the next menu registers
        // itself again in onCreate.
        MainMenu.mGoogleApiClient.unregisterConnectionCallbacks(this);
        MainMenu.mGoogleApiClient.unregisterConnectionFailedListener(this);
	}


	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
			case R.id.menu_start_button:
			{
				AudioManager.playAudio(AudioManager.SOUND_SCREEN);
				Intent intent = new Intent(this, OptionsActivity.class);
				startActivity(intent);
			}
				break;

			case R.id.menu_help_button:
			{
				AudioManager.playAudio(AudioManager.SOUND_SCREEN);
				Intent intent = new Intent(this, HelpActivity.class);
				startActivity(intent);
			}
				break;

			case R.id.menu_stats_button:
			{

                // The leaderboards need both a connected client and the signed-in state. Otherwise
                // a dialog explains this and no sound plays.
                if (MainMenu.mGoogleApiClient == null || !MainMenu.mGoogleApiClient.isConnected() || SignInState != Constants.SI_SIGNED_IN) {
                    AlertDialog.Builder statsAlert = new AlertDialog.Builder(this);
                    statsAlert.setTitle(R.string.stats_view_alert);
                    statsAlert.setPositiveButton(R.string.dismiss_label, null);
                    AlertDialog alert = statsAlert.create();
                    alert.show();
                } else {
                    AudioManager.playAudio(AudioManager.SOUND_BUTTON);
                    // The leaderboard result comes back under REQUEST_LEADERBOARD, which
                    // onActivityResult ignores.
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(MainMenu.mGoogleApiClient),
                            REQUEST_LEADERBOARD);
                }
			}
				break;

			case R.id.menu_more_games_button:
			{
				AudioManager.playAudio(AudioManager.SOUND_BUTTON);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Example%20Games%20Studio"));
				startActivity(intent);
			}
				break;

			case R.id.menu_exit_button:
				AudioManager.playAudio(AudioManager.SOUND_BUTTON);
				// Finishing runs onPause and onDestroy, which save the state and unregister the
				// callbacks.
				finish();
				break;

            case R.id.sign_in_button:
                AudioManager.playAudio(AudioManager.SOUND_BUTTON);
                signInPressed();
                break;

            case R.id.sign_out_button:
                AudioManager.playAudio(AudioManager.SOUND_BUTTON);
                signOutPressed();
                break;


			default:
				break;

		}
	}
	
	/**
	 * Android calls this, instead of recreating the activity, only for configuration changes the
	 * activity declares it handles; nothing is added to the default behavior.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
