/*
 * Runs LockActivity under Robolectric with a paused main looper, so time moves only when a test
 * calls idle and each delay or animation can be checked at exact points. Each test writes its
 * settings into the my_share preferences first, then starts the activity, drives it with raw touch
 * events or pad key clicks, and reads the results from the view tree by child index. Background
 * checks draw the ImageView into a bitmap and wait for Glide, which loads off the main thread.
 */
package com.zalvabex.blackpink.kpop;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import com.zalvabex.blackpink.kpop.cus.LockView;
import com.zalvabex.blackpink.kpop.cus.ViewLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

/**
 * Starts the app as Android does, through LockActivity, and drives the lock screen. The screen's
 * children, in the order ViewLockService adds them: 0 background, 2 passcode pad, 5 clock, 6 date,
 * 8 swipe hint.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockActivityTest {
    /**
     * Screen height in pixels; drags are placed relative to the bottom edge, so the tests hold on
     * any configured display size.
     */
    private final int h = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;

    @Test
    public void showsBackgroundClockDateAndHintTwoSecondsLater() throws Exception {
        // Saved before start, because the screen reads the background when the activity resumes.
        save("background", image(Color.RED));
        ViewLockService screen = screen(start().get());
        assertTrue(screen.getChildAt(5) instanceof TextClock);
        // The expected text is formatted now with the same pattern and default zone, so the check
        // holds on any day.
        assertEquals(new SimpleDateFormat("EEE, dd MMM").format(new Date()), ((TextView) screen.getChildAt(6)).getText().toString());
        TextView tvUp = (TextView) screen.getChildAt(8);
        // Hidden at 1.9 s and shown by 2.1 s, which pins the hint's delay to about two seconds.
        idle(1900);
        assertEquals(GONE, tvUp.getVisibility());
        idle(200);
        assertEquals(VISIBLE, tvUp.getVisibility());
        assertEquals("Swipe up to unlock", tvUp.getText().toString());
        // Checks the drawn center pixel rather than the file, so it proves the picture reached the
        // screen.
        assertEquals(Color.RED, backgroundPixel(screen, Color.RED));
    }

    @Test
    public void swipeUpPastHalfTheScreenUnlocks() {
        LockActivity activity = start().get();
        // From 5 px above the bottom to a third of the height over a slow second; with h = 470
        // that is 465 to 156, 309 px, more than half of 470.
        drag(activity, h - 5, h / 3, 1000);
        idle(1000);
        // Unlocking hides the screen view as well as finishing the activity.
        assertEquals(GONE, screen(activity).getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickShortFlingUpUnlocks() {
        LockActivity activity = start().get();
        // Only 75 px in 20 ms, far short of half the screen, so the unlock has to come from the
        // speed, about 3.75 px per ms.
        drag(activity, h - 5, h - 80, 20);
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortSwipeSpringsBackAndHintReturns() {
        LockActivity activity = start().get();
        ViewLockService screen = screen(activity);
        // 95 px over a second is neither far nor fast, so the screen must spring back to 0 and
        // stay locked.
        drag(activity, h - 5, h - 100, 1000);
        idle(500);
        assertEquals(0f, screen.getTranslationY(), 0);
        assertFalse(activity.isFinishing());
        // The hint is hidden while a drag is handled and returns after the two-second delay again.
        assertEquals(GONE, screen.getChildAt(8).getVisibility());
        idle(2000);
        assertEquals(VISIBLE, screen.getChildAt(8).getVisibility());
    }

    @Test
    public void dragStartingAboveTheBottomStripIsNotTaken() {
        LockActivity activity = start().get();
        // Starting 40 px above the bottom falls outside the strip the screen takes drags from,
        // while 5 px above it, as in the other tests, falls inside.
        drag(activity, h - 40, h / 3, 1000);
        idle(1000);
        assertEquals(0f, screen(activity).getTranslationY(), 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passcodePadShowsAndRightCodeUnlocks() {
        // With a saved code the long swipe shows the pad instead of unlocking, and the screen
        // returns to 0 translation.
        save("pass", "1234");
        LockActivity activity = start().get();
        ViewLockService screen = screen(activity);
        drag(activity, h - 5, h / 3, 1000);
        idle(1000);
        LockView pad = (LockView) screen.getChildAt(2);
        assertEquals(VISIBLE, pad.getVisibility());
        assertEquals(0f, screen.getTranslationY(), 0);
        assertFalse(activity.isFinishing());
        press(pad, "1", "2", "3", "4");
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeStaysLockedAndDeleteTakesBackADigit() {
        save("pass", "1234");
        LockActivity activity = start().get();
        drag(activity, h - 5, h / 3, 1000);
        idle(1000);
        LockView pad = (LockView) screen(activity).getChildAt(2);
        // Wrong fourth digit: the activity stays, and all four dots must be faint again, which
        // shows the entry was cleared.
        press(pad, "1", "2", "3", "5");
        idle(1000);
        assertFalse(activity.isFinishing());
        // Child 2 of the pad is the dot row, after the title and tvLock.
        ViewGroup dots = (ViewGroup) pad.getChildAt(2);
        for (int i = 0; i < 4; i++) {
            assertNotEquals(Color.WHITE, ((ColorDrawable) dots.getChildAt(i).getBackground()).getColor());
        }
        // 1, 2, 9 and Delete leave 12, then 3 and 4 make 1234; this works only if the wrong entry
        // above was cleared to empty.
        press(pad, "1", "2", "9", "Delete", "3", "4");
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextShowingResetsTheDragReloadsBackgroundDateAndHint() throws Exception {
        save("background", image(Color.RED));
        // The two zones are 26 h apart, so the next showing falls on a later day.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        ActivityController<LockActivity> controller = start();
        ViewLockService screen = screen(controller.get());
        assertEquals(Color.RED, backgroundPixel(screen, Color.RED));
        // Down and move with no up, so the drag is left half done when the pause comes.
        controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, h - 5, 0));
        controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, h - 100, 0));
        // The screen follows the finger one to one: 95 px up is a translation of -95.
        assertEquals(-95f, screen.getTranslationY(), 0);
        controller.pause();
        // Pausing alone puts the screen back at 0.
        assertEquals(0f, screen.getTranslationY(), 0);
        // The new picture and zone are set while paused, so only a reload on resume can make the
        // checks below pass.
        save("background", image(Color.BLUE));
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        controller.resume();
        assertEquals(new SimpleDateFormat("EEE, dd MMM").format(new Date()), ((TextView) screen.getChildAt(6)).getText().toString());
        assertEquals(Color.BLUE, backgroundPixel(screen, Color.BLUE));
        idle(2000);
        assertEquals(VISIBLE, screen.getChildAt(8).getVisibility());
    }

    private static ActivityController<LockActivity> start() {
        // setup runs create, start, postCreate, resume and visible, so onResume has already run
        // when a test gets the activity.
        return Robolectric.buildActivity(LockActivity.class).setup();
    }

    private static ViewLockService screen(LockActivity activity) {
        // The lock view is the only view passed to setContentView, so it is child 0 of the content
        // frame.
        return (ViewLockService) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void drag(LockActivity activity, float fromY, float toY, long millis) {
        // x stays at 10 and the event times are 0, millis and twice millis, which sets the speed
        // the screen sees between down and move.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_MOVE, 10, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 2 * millis, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private static void press(LockView pad, String... keys) {
        for (String key : keys) {
            // Rows start at child 3 of the pad; every label equal to the key is clicked, and no
            // key passed here matches the blank label.
            for (int r = 3; r < pad.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) pad.getChildAt(r);
                for (int c = 0; c < row.getChildCount(); c++) {
                    if (((TextView) row.getChildAt(c)).getText().toString().equals(key)) {
                        row.getChildAt(c).performClick();
                    }
                }
            }
        }
    }

    private static void idle(long millis) {
        // With the paused looper, only tasks that fall due within this time run, so posted delays
        // and animations advance only here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void save(String key, String value) {
        // commit writes synchronously, so the value is there when the activity reads it; the file
        // name and mode 0 match MyShare's private my_share.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_share", 0).edit().putString(key, value).commit();
    }

    private static String image(int color) throws Exception {
        // The temp file sits in the app's cache dir, so the app under test can read the path.
        File file = File.createTempFile("background", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        // An 8 by 8 image of one color, so any pixel drawn from it, scaled or not, shows that
        // color.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Glide decodes on its own threads and hands the picture to the main thread, fading it in. */
    private static int backgroundPixel(ViewLockService screen, int expected) throws InterruptedException {
        ImageView imBg = (ImageView) screen.getChildAt(0);
        // Sized to the laid-out ImageView; a zero width or height would make createBitmap throw.
        Bitmap shown = Bitmap.createBitmap(imBg.getWidth(), imBg.getHeight(), Bitmap.Config.ARGB_8888);
        // Polls up to 500 times, sleeping 10 ms so Glide's threads can finish and idling 10 ms so
        // the handoff and fade run, about 5 s at most; the final pixel is returned either way, so
        // a wrong color shows in the caller's assertEquals.
        for (int i = 0; i < 500 && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) != expected; i++) {
            Thread.sleep(10);
            idle(10);
            imBg.draw(new Canvas(shown));
        }
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }
}
