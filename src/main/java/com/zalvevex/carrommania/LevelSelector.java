/*
 * Builds a level panel: a title strip on top and a 3 by 5 grid of buttons tagged 1 to 15, placed
 * by computed x and y positions. updateLevelButtons styles the first LEVELS_CLEARED buttons as
 * numbered and the rest as locked, and a tap passes the button's tag to the LevelViewListener.
 */
package com.zalvevex.carrommania;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LevelSelector extends RelativeLayout implements View.OnClickListener{
	private RelativeLayout buttonContainer;
	private LevelViewListener levelListener;
	
	protected static final int MAX_LEVELS = 15;
	/**
	 * Static and not final, so every selector shares it; a change shows only after
	 * updateLevelButtons runs, and the starting 10 shows levels 1 to 10 as unlocked.
	 */
	protected static int LEVELS_CLEARED = 10;
	
	private static final int ROWS = 3;
	private static final int COLS = 5;
	
	public LevelSelector(Context context, LevelViewListener listener) {
		super(context);
		levelListener = listener;
		
		this.setBackgroundResource(R.drawable.button_bg);
		buttonContainer = new RelativeLayout(context);
		LayoutParams cParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttonContainer.setLayoutParams(cParams);
		
		
		Resources res = this.getResources();
		int buttonSize = res.getDimensionPixelSize(R.dimen.level_button_size);
		int view_width = res.getDimensionPixelSize(R.dimen.level_selector_width);
		int view_height = res.getDimensionPixelSize(R.dimen.level_selector_height);
		
		int x_gap = res.getDimensionPixelSize(R.dimen.button_offset_from_edge);
		int y_gap = x_gap;
		
		// The gaps between buttons are twice the edge offset.
		x_gap *= 2;y_gap *= 2;
		
		int x_offset = x_gap + buttonSize;
		int y_offset = y_gap + buttonSize;
		
		// Five columns have four gaps between them and three rows have two.
		int total_width = (buttonSize*COLS) + (4*x_gap);
		int total_height = (buttonSize*ROWS) + (2*y_gap);
		
		int start_x = (view_width - total_width)/2;
		// Centres the grid in the height left below a title strip one button tall; with height
		// 300, button 40 and gap 20, the grid is 160 tall, giving (300-40-160)/2+40 = 90.
		int start_y = ((view_height - buttonSize - total_height)/2)+buttonSize;
		
		Typeface faceOffTf;
		faceOffTf = Typeface.createFromAsset(context.getAssets(), "fonts/Face Off M54.ttf");
		
		TextView title = new TextView(context);
		title.setText(R.string.level_selector_title);
		title.setTextColor(Color.WHITE);
		title.setTypeface(faceOffTf);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.level_selector_title_font_size));
		RelativeLayout.LayoutParams tParams = new LayoutParams(view_width,buttonSize);
		tParams.addRule(CENTER_HORIZONTAL);
		tParams.addRule(ALIGN_PARENT_TOP);
		title.setLayoutParams(tParams);
		
		// One params object is shared by all buttons, and each button's position comes from setX
		// and setY instead.
		LayoutParams bParams = new LayoutParams(buttonSize,buttonSize);
		bParams.addRule(ALIGN_PARENT_TOP);
		bParams.addRule(ALIGN_LEFT);
		
		int b_counter = 1;
		int buttonFontSize = res.getDimensionPixelSize(R.dimen.level_button_font_size);
		
		for (int i = 0;i < ROWS;i++) {
			for (int j = 0;j < COLS;j++) {
				Button levelButton = new Button(context);
				levelButton.setTypeface(faceOffTf);
				levelButton.setTextColor(Color.WHITE);
				levelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
				levelButton.setLayoutParams(bParams);
				levelButton.setOnClickListener(this);
				
				levelButton.setX(start_x + (j*x_offset));
				levelButton.setY(start_y + (i*y_offset));
				// Tags run 1 to 15 row by row, so row 1, column 2 (zero-based) gets tag 8.
				levelButton.setTag(new Integer(b_counter));
				
				buttonContainer.addView(levelButton);
				b_counter++;
			}
		}
		updateLevelButtons();
		this.addView(buttonContainer);
		this.addView(title);
		
	}
	
	protected void updateLevelButtons() {
		for(int i=0;i<MAX_LEVELS;i++) {
			// Depends on the container's children being exactly the 15 buttons in creation order.
			Button button = (Button)(buttonContainer.getChildAt(i));
			if (i < LEVELS_CLEARED) {
				button.setBackgroundResource(R.drawable.level_button_bg);
				button.setText(String.valueOf(i+1));
			}
			else {
				button.setBackgroundResource(R.drawable.level_locked_bg);
				button.setText(" ");
			}
		}
	}

	@Override
	public void onClick(View v) {
		AudioManager.playAudio(AudioManager.SOUND_BUTTON);
		Integer vTag = (Integer)v.getTag();
		// The Integer tag unboxes to the level number.
		levelListener.beginTargetLevel(vTag);
	}

}
