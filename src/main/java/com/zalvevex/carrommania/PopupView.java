/*
 * Shows a small square label, placed by its margins in a RelativeLayout, with "+1" or "-1" on a
 * red or green background, which floats upward by its own height over one second and then removes
 * itself. Callers construct it, pick a look with setupForLightType or setupForCounterType, add it
 * to a RelativeLayout and call animatePopupView; the animation's end callback queues the removal
 * on the main thread.
 */
package com.zalvevex.carrommania;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PopupView extends TextView implements AnimationListener {
	/**
	 * OPP_COUNTER and RED_LIGHT share 0, SELF_COUNTER and GREEN_LIGHT share 1; each pair is read
	 * only by its own setup method.
	 */
	protected static final int OPP_COUNTER = 0;
	protected static final int SELF_COUNTER = 1;
	protected static final int RED_LIGHT = 0;
	protected static final int GREEN_LIGHT = 1;

	public PopupView(Context context, int left, int top) {
		super(context);
		
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.popup_label_font_size)); //Using the TypedValue constant.
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Arial Bold.ttf"));
		setShadowLayer(getResources().getDimensionPixelSize(R.dimen.text_shadow_radius), getResources().getDimensionPixelSize(R.dimen.text_shadow_offset), getResources().getDimensionPixelSize(R.dimen.text_shadow_offset), Color.BLACK);
		int popupDimen = getResources().getDimensionPixelSize(R.dimen.popup_label_size);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(popupDimen, popupDimen);
		// Only left and top margins are set, so the label's position comes entirely from these
		// offsets within the RelativeLayout parent.
		rlp.setMargins(left, top, 0, 0);
		setLayoutParams(rlp);
	}

	/**
	 * A value other than the two light constants leaves text and background unchanged.
	 */
	protected void setupForLightType(int lightType) {
		switch (lightType) {
			case RED_LIGHT:
				setBackgroundResource(R.drawable.lightred);
				setText("-1");
				break;

			case GREEN_LIGHT:
				setBackgroundResource(R.drawable.lightgreen);
				setText("+1");
				break;
		}
	}

	protected void setupForCounterType(int counterType) {
		// Counter pops always read "+1"; only the background colour tells whose counter it was.
		setText("+1");
		switch (counterType) {
			case OPP_COUNTER:
				setBackgroundResource(R.drawable.lightred);
				break;

			case SELF_COUNTER:
				setBackgroundResource(R.drawable.lightgreen);
				break;
		}
	}

	protected void animatePopupView() {
		int popupDimen = getResources().getDimensionPixelSize(R.dimen.popup_label_size);
		// Moves up by the label's own height, e.g. a 60px label ends 60px higher than it started.
		TranslateAnimation tA = new TranslateAnimation(0, 0, 0, -popupDimen);
		tA.setDuration(1000);
		tA.setInterpolator(new DecelerateInterpolator());
		// Keeps the label at its raised position until it is removed, instead of snapping back.
		tA.setFillAfter(true);
		tA.setAnimationListener(this);
		setAnimation(tA);
	}

	protected void removePopupView() {
		// Requires the view to still be attached to a RelativeLayout when called.
		RelativeLayout parentView = (RelativeLayout) getParent();
		parentView.removeView(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Remove the view from the main thread once the animation is done
		Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				removePopupView();
			}
		};
		// Sending a message instead of calling removePopupView directly delays removal until after
		// this callback returns.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
