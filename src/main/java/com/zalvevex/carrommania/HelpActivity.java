/*
 * Full-screen help screen that shows a HelpView under the back button. A Timer starts after 500 ms
 * and fires every Board.framerate (33) ms, posting helpLoop to the UI thread so the HelpView
 * advances. The back button or the HelpView's dismiss callback finishes the activity, and
 * onDestroy stops the help loop and cancels the timer.
 */
package com.zalvevex.carrommania;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class HelpActivity extends Activity implements View.OnClickListener, HelpViewListener	{

	private HelpView helpView;
	private Timer helpTimer; // board loop scheduler
	
	private Runnable helpLoop = new Runnable () {
		@Override
		public void run () {
			helpView.updateHelpView();
		}
	};

	
	@Override
	protected void onCreate (final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_help);
		
		Button backButton = (Button) findViewById(R.id.help_back_button);
		backButton.setOnClickListener(this);
		helpView = new HelpView(this, this);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.help_layout);
		// Inserting at the button's index puts helpView below the button in drawing order, so the
		// button stays on top and can be tapped.
		final int backIndex = mainLayout.indexOfChild(backButton);
		mainLayout.addView(helpView, backIndex);
		
		/* set up update loop */
		helpTimer = new Timer();
		helpTimer.schedule (new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the view update is handed to the UI
				// thread.
				runOnUiThread(helpLoop);}}, 500, Board.framerate );
	}
	
	@Override
	public void shouldDismissHelpView() {
		finish();
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		helpView.endHelpLoop();
		// cancel stops future runs, and purge drops the cancelled tasks from the timer's queue.
		if(helpTimer != null) {
			helpTimer.cancel();
			helpTimer.purge();}
	}

	@Override
	public void onClick (final View v) {
		switch (v.getId()) {
		case R.id.help_back_button:
			AudioManager.playAudio(AudioManager.SOUND_BUTTON);
			finish();
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
	}
}
