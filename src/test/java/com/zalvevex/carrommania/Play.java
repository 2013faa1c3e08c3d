package com.zalvevex.carrommania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a user would: launches, follows started activities, touches, waits. */
final class Play {
    private Play() {
    }

    /** A fresh process start: no Games client yet, MainMenu reads the saved settings. */
    static ActivityController<MainMenu> launch() {
        MainMenu.mGoogleApiClient = null;
        return Robolectric.buildActivity(MainMenu.class).setup();
    }

    /** Opens the activity that {@code from} started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.put(controller.get(), controller);
        return controller.get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> opened = new java.util.WeakHashMap<>();

    /** Takes down every activity still open, so no game timer outlives its test. */
    static void closeAll() {
        for (Activity activity : new java.util.ArrayList<>(opened.keySet())) {
            close(activity);
        }
    }

    /** Android takes a finished activity down: pause, stop, destroy. */
    static void close(Activity activity) {
        opened.remove(activity).pause().stop().destroy();
    }

    /** From the menu: Start, the given choices (mode, then AI level) on the options screen, Start. */
    static GameActivity startGame(MainMenu menu, int... optionButtons) {
        Constants.isFirstTime = false;
        menu.findViewById(R.id.menu_start_button).performClick();
        OptionsActivity options = follow(menu, OptionsActivity.class);
        for (int button : optionButtons) {
            options.findViewById(button).performClick();
        }
        options.findViewById(R.id.option_start_button).performClick();
        return follow(options, GameActivity.class);
    }

    /** Lets real time pass, so the game's timers tick, and runs what they post. */
    static void run(long millis) {
        for (long t = 0; t < millis; t += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void runUntil(BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50) {
            run(50);
        }
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void answer(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Board board(GameActivity game) {
        return (Board) ((ViewGroup) game.findViewById(R.id.board_container)).getChildAt(0);
    }

    /** A one-finger swipe in {@code steps} moves over {@code millis}. */
    static void swipe(Activity target, float x1, float y1, float x2, float y2, long millis) {
        freshVelocityTracker();
        long down = SystemClock.uptimeMillis();
        int steps = (int) Math.max(5, millis / 10);
        touch(target, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= steps; i++) {
            touch(target, MotionEvent.obtain(down, down + millis * i / steps, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, 0));
        }
        touch(target, MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Two fingers down, the first slides by dx, then both lift. */
    static void twoFingerDrag(Activity target, float x, float y, float dx) {
        freshVelocityTracker();
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        touch(target, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(target, two(down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, x, y));
        touch(target, two(down, 20, MotionEvent.ACTION_MOVE, props, x + dx / 2, y));
        touch(target, two(down, 30, MotionEvent.ACTION_MOVE, props, x + dx, y));
        touch(target, two(down, 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, x + dx, y));
        touch(target, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * Under Robolectric a recycled VelocityTracker keeps reporting an earlier gesture, so the pool
     * is emptied and the next gesture gets a fresh one.
     */
    private static void freshVelocityTracker() {
        android.view.VelocityTracker.obtain();
        android.view.VelocityTracker.obtain();
    }

    private static MotionEvent two(long down, long at, int action, MotionEvent.PointerProperties[] props, float x, float y) {
        MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
        first.x = x;
        first.y = y;
        MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
        second.x = x + 60;
        second.y = y;
        return MotionEvent.obtain(down, down + at, action, 2, props,
                new MotionEvent.PointerCoords[] {first, second}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void touch(Activity target, MotionEvent event) {
        target.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }
}
