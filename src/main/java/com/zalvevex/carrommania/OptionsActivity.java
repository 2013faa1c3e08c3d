/*
 * Lets the player pick a game mode and, in AI mode, an AI level, then starts the game. Each choice
 * is written straight into static fields on Board, which the main menu saves. updateOptionScreen
 * redraws the radio buttons and the description from those fields. On the first visit a help
 * overlay hides the options; a Timer animates it by posting ticks to the UI thread, and the
 * overlay calls shouldDismissHelpView through HelpViewListener to stop it.
 */
package com.zalvevex.carrommania;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class OptionsActivity extends Activity implements View.OnClickListener, HelpViewListener {
	
	private RelativeLayout optionLayout;
	private TextView descLabel;

	/**
	 * Created only for the first-time help and kept afterwards; its tasks run off the UI thread.
	 */
	private Timer helpTimer;
	private HelpView helpView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_options);
		
		optionLayout = (RelativeLayout) findViewById(R.id.options_layout);
		
		Button backButton = (Button) findViewById(R.id.option_back_button);
		backButton.setOnClickListener(this);
		
		findViewById(R.id.option_start_button).setOnClickListener(this);
		
		descLabel = (TextView) findViewById(R.id.diff_desc_label);
		
		Typeface faceOffTf = Typeface.createFromAsset(getAssets(), "fonts/Face Off M54.ttf");
		Typeface arialTf = Typeface.createFromAsset(getAssets(), "fonts/Arial Bold.ttf");
		
		TextView title = (TextView) findViewById(R.id.option_title_label);
		title.setTypeface(arialTf);
		
		
		RadioGroup mainGroup = (RadioGroup) findViewById(R.id.option_container);
		int rCount = mainGroup.getChildCount();
	
		// Only direct RadioButton children of each group get the font.
		for (int i = 0; i < rCount; i++) {
		
			View view = mainGroup.getChildAt(i);
			if (view instanceof RadioButton) {
				((RadioButton)view).setTypeface(faceOffTf);
			}
		}
		
		RadioGroup aiGroup = (RadioGroup) findViewById(R.id.ai_radio_group);
		int aCount = aiGroup.getChildCount();
	
		for (int i = 0; i < aCount; i++) {
		
			View view = aiGroup.getChildAt(i);
			if (view instanceof RadioButton) {
				((RadioButton)view).setTypeface(faceOffTf);
			}
		}
		
		// Sets the radios and the description to match the current mode before the first display.
		updateOptionScreen();
		
		// The overlay fills the layout and starts hidden. It is added last, so it draws above the
		// options; the back button is then raised above it so it stays usable during help.
		helpView = new HelpView(this, this);
		helpView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		helpView.setVisibility(View.INVISIBLE);
		optionLayout.addView(helpView);
		optionLayout.bringChildToFront(backButton);
		
		
	}
	
	/**
	 * Sets the game mode from the clicked view's id and redraws. An unknown id keeps the mode but
	 * still plays the sound and redraws.
	 */
	public void diffPressed(View v) {
		
		AudioManager.playAudio(AudioManager.SOUND_BUTTON);
		
		switch (v.getId()) {
		case R.id.rb_freestyle:
			Board.GAME_MODE = Constants.MODE_FREESTYLE;
			break;
		case R.id.rb_target_mode:
			Board.GAME_MODE = Constants.MODE_TARGET;
			break;
		case R.id.rb_ai_mode:
			Board.GAME_MODE = Constants.MODE_AI;
			break;
		}
		
		updateOptionScreen();
		
	}
	
	/**
	 * Sets the AI level from the clicked id. No redraw follows, since the group already shows the
	 * checked button; an unknown id changes nothing.
	 */
	public void aiPressed(View v) {
		
		AudioManager.playAudio(AudioManager.SOUND_BUTTON);
		
		switch (v.getId()) {
		
		case R.id.rb_ai_novice:
			Board.AI_LEVEL = Constants.AI_NOVICE;
			break;
		case R.id.rb_ai_medium:
			Board.AI_LEVEL = Constants.AI_MEDIUM;
			break;
		case R.id.rb_ai_expert:
			Board.AI_LEVEL = Constants.AI_EXPERT;
			break;
		
		}
	
	}
	
	protected void updateOptionScreen() {
	
		// Show the AI level selector only in AI mode.
		if (Board.GAME_MODE == Constants.MODE_AI) {
			findViewById(R.id.ai_radio_group).setVisibility(View.VISIBLE);
			
			// A level outside the three leaves whichever radio is already checked.
			switch (Board.AI_LEVEL) {
			case Constants.AI_NOVICE:
				((RadioButton)findViewById(R.id.rb_ai_novice)).setChecked(true);
				break;
			case Constants.AI_MEDIUM:
				((RadioButton)findViewById(R.id.rb_ai_medium)).setChecked(true);
				break;
			case Constants.AI_EXPERT:
				((RadioButton)findViewById(R.id.rb_ai_expert)).setChecked(true);
				break;
			}
		}
		else {
			findViewById(R.id.ai_radio_group).setVisibility(View.INVISIBLE);
		}
	
		switch(Board.GAME_MODE) {
		case Constants.MODE_FREESTYLE:
			descLabel.setText(R.string.solo_descr);
			((RadioButton)findViewById(R.id.rb_freestyle)).setChecked(true);
			break;
		case Constants.MODE_AI:
			descLabel.setText(R.string.ai_descr);
			((RadioButton)findViewById(R.id.rb_ai_mode)).setChecked(true);
			break;
		case Constants.MODE_TARGET:
			descLabel.setText(R.string.target_descr);
			((RadioButton)findViewById(R.id.rb_target_mode)).setChecked(true);
			break;	
		}
		
	}


	/**
	 * Each timer tick advances the help animation here on the UI thread, because views may not be
	 * touched from the timer's thread.
	 */
	private Runnable helpLoop = new Runnable() {
		
		@Override
		public void run() {
			helpView.updateHelpView();
		}
	};

	@Override
	public void shouldDismissHelpView() {
		// cancel stops further ticks and purge drops the cancelled tasks. A cancelled Timer
		// accepts no new tasks, and the field still keeps it.
		helpView.endHelpLoop();
		
		if (helpTimer != null) {
			helpTimer.cancel();
			helpTimer.purge();
		}

		findViewById(R.id.option_start_button).setVisibility(View.VISIBLE);
		findViewById(R.id.main_container).setVisibility(View.VISIBLE);
		helpView.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		updateOptionScreen();
		
		// isFirstTime is cleared before the overlay runs, so a later onStart, such as on returning
		// from the game, shows the options directly; the main menu saves the cleared flag.
		if (Constants.isFirstTime) {
			findViewById(R.id.option_start_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.main_container).setVisibility(View.INVISIBLE);
			helpView.setVisibility(View.VISIBLE);
			
			Constants.isFirstTime = false;
			
			if (helpTimer == null) {
				helpTimer = new Timer();
			}
			// The first tick comes after 500 ms, then one every Board.framerate milliseconds.
			helpTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					runOnUiThread(helpLoop);
				}
			}, 500, Board.framerate);
		}
		else {
			findViewById(R.id.option_start_button).setVisibility(View.VISIBLE);
			findViewById(R.id.main_container).setVisibility(View.VISIBLE);
			helpView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the help loop and the timer so that no tick reaches the help view after the
		// activity is gone.
		helpView.endHelpLoop();
		
		if (helpTimer != null) {
			helpTimer.cancel();
			helpTimer.purge();
		}
		
	}
	
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.option_back_button:
			AudioManager.playAudio(AudioManager.SOUND_BUTTON);
			finish();
			break;
		case R.id.option_start_button:
			{
				AudioManager.playAudio(AudioManager.SOUND_SCREEN);
				
				Intent intent = new Intent(this, GameActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
}
