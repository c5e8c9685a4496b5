/*
 * A lock screen built entirely in code, stacking a background image, a dimming layer, a passcode
 * pad, a banner ad, a clock, a date and a looping swipe hint with a bottom bar. A touch that
 * starts at the very bottom edge drags a pixel offset, tran. On release or fling, a 20 ms loop on
 * handler eases tran toward rest or toward minus the screen height. With no stored passcode, or
 * after a correct one, the whole view slides up, hides itself and calls UnLock. Otherwise the drag
 * only fades in the LockView, which reports entered codes to onResultPass.
 */
package com.zalvabex.blackpink.kpop.cus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalvabex.blackpink.kpop.R;
import com.zalvabex.blackpink.kpop.unt.MyShare;
import com.zalvabex.blackpink.kpop.unt.MyUntils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements LockView.LockResult so the passcode pad sends each entered code back through
 * onResultPass.
 */
public class ViewLockService extends RelativeLayout implements LockView.LockResult {
    private LockView lockView;
    private View vDim;
    private TextClock tvClock;
    private TextView tvTitle;
    private TextView tvUp;
    private View vBotton;
    private ImageView imBg;
    private Handler handler;
    /**
     * startAnim checks this at every cycle, so setting it false lets a running hint loop die out
     * at its next start.
     */
    private boolean enbAnim = true;
    /**
     * The vertical offset in pixels, 0 at rest and negative when dragged up; setTranY detects the
     * two ends by exact equality with 0 and with minus the screen height.
     */
    private int tran = 0;
    /**
     * The drag length from the last ACTION_UP, which onFling reads afterwards.
     */
    private float distance;
    private float yS;
    private boolean up;
    private GestureDetector mDetector;
    /**
     * Set only after a matching passcode, so setTranY then takes the sliding branch even though a
     * passcode exists.
     */
    private boolean unlock = false;
    private MyShare myShare;

    public ViewLockService(Context context) {
        super(context);
        setupView();
    }


    public ViewLockService(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public ViewLockService(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    /**
     * myShare must exist before addViewLock, because setBg reads the stored background during
     * construction.
     */
    private void setupView() {
        handler = new Handler();
        mDetector = new GestureDetector(getContext(), new MyGestureListener());
        myShare = new MyShare(getContext());
        addViewLock();
    }

    @SuppressLint("ResourceType")
    private void addViewLock() {
        // Children are added in z order, so each later child draws over the earlier ones; the
        // clock, date and hint sit above the passcode pad.
        imBg = new ImageView(getContext());
        imBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imBg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBg();

        vDim = new View(getContext());
        vDim.setBackgroundColor(Color.parseColor("#9E000000"));
        vDim.setAlpha(0);
        addView(vDim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        lockView = new LockView(getContext());
        addView(lockView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The pad stays hidden until a drag begins in passcode mode, and setTranY and closeScreen
        // hide it again.
        lockView.setVisibility(GONE);
        lockView.setLockResult(this);
        lockView.goneTvLock();
        lockView.setTitle("Enter Passcode");

        AdView adView = new AdView(getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.ban));

        RelativeLayout.LayoutParams lpAd = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpAd.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(adView, lpAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        ImageView icon = new ImageView(getContext());
        // The fixed ids 400, 401 and 300 are the anchors for the BELOW and ABOVE rules below, so
        // they must stay unique among the children.
        icon.setId(400);
        icon.setImageResource(R.drawable.icon_lock);
        int sizeICon = (int) MyUntils.convertDpToPixel(30, getContext());
        RelativeLayout.LayoutParams lpIc = new LayoutParams(sizeICon, sizeICon);
        lpIc.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpIc.setMargins(0, sizeICon * 2, 0, 0);
        addView(icon, lpIc);


        tvClock = new TextClock(getContext());
        tvClock.setId(401);
        tvClock.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/SF-UI-Display-Thin.otf"));
        tvClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        tvClock.setTextColor(Color.WHITE);
        LayoutParams lpTvC = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The negative bottom margin of half the icon size pulls the date, placed BELOW 401, up
        // into the clock's box.
        lpTvC.setMargins(0, 0, 0, -sizeICon / 2);
        lpTvC.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTvC.addRule(RelativeLayout.BELOW, 400);
        addView(tvClock, lpTvC);

        tvTitle = new TextView(getContext());
        tvTitle.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/SF-UI-Display-Thin.otf"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The date is formatted with the default locale when the view is built; openScreen
        // refreshes it on each showing.
        tvTitle.setText(new SimpleDateFormat("EEE, dd MMM").format(new Date()));
        tvTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTitle.addRule(RelativeLayout.BELOW, 401);
        addView(tvTitle, lpTitle);

        vBotton = new View(getContext());
        vBotton.setId(300);
        // The bar is a third of the screen width wide; its height and its bottom margin both come
        // from size_view_botton.
        RelativeLayout.LayoutParams lpBot = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 3, (int) getResources().getDimension(R.dimen.size_view_botton));
        lpBot.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.size_view_botton));
        lpBot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpBot.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(vBotton, lpBot);
        vBotton.setBackgroundResource(R.drawable.bg_botton);

        tvUp = new TextView(getContext());
        tvUp.setVisibility(GONE);
        tvUp.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/ios_bold.otf"));
        tvUp.setText("Swipe up to unlock");
        tvUp.setTextColor(Color.WHITE);
        tvUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams lpTitle1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpTitle1.addRule(RelativeLayout.ABOVE, 300);
        lpTitle1.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.size_view_botton));
        addView(tvUp, lpTitle1);

    }

    /**
     * Glide loads whatever MyShare.getBackground returns into imBg; the method is public so the
     * image can be reloaded after it changes.
     */
    public void setBg() {
        Glide.with(getContext())
                .load(myShare.getBackground())
                .into(imBg);
    }

    /**
     * The date line is set to the day the screen is shown on, and the swipe hint starts 2 s later.
     */
    public void openScreen() {
        tvTitle.setText(new SimpleDateFormat("EEE, dd MMM").format(new Date()));
        enbAnim = true;
        // The delayed start is posted on a new Handler, not on handler, so removeCallbacks cannot
        // cancel it; only enbAnim holds it off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnim();
            }
        }, 2000);

    }

    /**
     * This puts every piece of gesture state back to rest so the next showing starts unlocked and
     * unmoved. It also stops the frame loop, and the hint loop until openScreen runs.
     */
    public void closeScreen() {
        // The frame loop is removed first so that a pending frame cannot move the view again after
        // the reset. setVisibility(VISIBLE) undoes the GONE set when the last unlock finished.
        handler.removeCallbacks(runnable);
        unlock = false;
        tran = 0;
        enbAnim = false;
        vDim.setAlpha(0);
        lockView.setVisibility(GONE);
        lockView.reset();
        setVisibility(VISIBLE);
        tvClock.setAlpha(1);
        tvTitle.setAlpha(1);
        setTranslationY(tran);
    }

    /**
     * The end checks read the field tran, not the tranY argument, so callers pass tran itself.
     */
    private void setTranY(float tranY) {
        if (myShare.getPass().isEmpty() || unlock) {
            if (tran == 0) {
                handler.removeCallbacks(runnable);
                enbAnim = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnim();
                    }
                }, 2000);
            } else if (tran == -getResources().getDisplayMetrics().heightPixels) {
                handler.removeCallbacks(runnable);
                setVisibility(GONE);
                // setUnLock must have been called before any slide can finish, because unLock is
                // called here with no check.
                unLock.unLock();
            }
            setTranslationY(tranY);
        } else {
            // In passcode mode the view itself is never translated; tran only drives the fades of
            // the dim layer, pad, clock and date.
            if (lockView.getVisibility() == GONE) {
                lockView.setVisibility(VISIBLE);
            }
            // The factor reaches 1 at half the screen height. The clock and date use
            // 1 - 2 * alpha, so they are gone by a quarter. For example, with tranY = -480 of
            // 1920, alpha is 0.5 and the clock alpha is 0.
            float alpha = Math.abs(tranY * 2 / getResources().getDisplayMetrics().heightPixels);
            vDim.setAlpha(alpha);
            lockView.setAlpha(alpha);
            tvTitle.setAlpha(1 - 2 * alpha);
            tvClock.setAlpha(1 - 2 * alpha);
            // Back at rest, the pad is hidden again and the swipe hint restarts after 2 s.
            if (tran == 0) {
                handler.removeCallbacks(runnable);
                lockView.setVisibility(GONE);
                enbAnim = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnim();
                    }
                }, 2000);
            } else if (tran == -getResources().getDisplayMetrics().heightPixels) {
                // Fully dragged, the loop stops with the pad shown and waiting for a code.
                clearAnim();
                handler.removeCallbacks(runnable);
            }
        }
    }


    /**
     * The hint runs as a chain. anim1 and the first bar animation start together; when anim1 ends,
     * anim2 and the second bar animation run; when anim2 ends, the chain restarts after 1 s.
     * setFillAfter keeps anim2's end state during that pause.
     */
    private void startAnim() {
        if (!enbAnim) {
            return;
        }
        final Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tv_up_2);
        anim2.setFillAfter(true);
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnim();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tv_up_1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvUp.startAnimation(anim2);
                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_botton_2);
                vBotton.startAnimation(a);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tvUp.startAnimation(anim1);
        tvUp.setVisibility(VISIBLE);

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_botton_1);
        vBotton.startAnimation(a);
    }

    /**
     * Turning off enbAnim stops the loop at its next start, and the hint is hidden at once.
     */
    private void clearAnim() {
        enbAnim = false;
        tvUp.clearAnimation();
        tvUp.setVisibility(GONE);
        vBotton.clearAnimation();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yS = event.getRawY();
                // A gesture is accepted only if it starts within 18 dp of the screen bottom and
                // the pad is hidden. For example, at a height of 1920 and density 3, the raw Y
                // must be at least 1866. Returning false rejects the gesture, so no MOVE or UP
                // events follow.
                if (lockView.getVisibility() == VISIBLE || (yS < getResources().getDisplayMetrics().heightPixels - MyUntils.convertDpToPixel(18, getContext()))) {
                    return false;
                }
                clearAnim();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives a negative tran.
                tran = (int) (event.getRawY() - yS);
                setTranY(tran);
                break;
            case MotionEvent.ACTION_UP:
                distance = Math.abs(event.getRawY() - yS);
                // A release at half the screen height or more decides the direction; at 1920 that
                // takes a drag of at least 960 px.
                if (distance >= getResources().getDisplayMetrics().heightPixels / 2) {
                    doneTouch(true);
                } else {
                    doneTouch(false);
                }
                break;
        }
        // Every event also reaches the detector. onFling runs after doneTouch has already been
        // called for ACTION_UP, so a fling can reverse that direction.
        return mDetector.onTouchEvent(event);
    }

    /**
     * Removing before posting keeps exactly one frame loop running.
     */
    private void doneTouch(boolean a) {
        up = a;
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    /**
     * The loop reposts itself first, and setTranY removes it at an end. Each frame moves a third
     * of the remaining distance, but at least 40 px. For example, going down from -90 it goes to
     * -50, then -10, then 30, which is clamped to 0.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Posting here, before setTranY, is what lets setTranY's removeCallbacks cancel this
            // very repost.
            handler.postDelayed(this, 20);
            if (up) {
                int h = getResources().getDisplayMetrics().heightPixels - Math.abs(tran);
                int step = h / 3;
                if (step < 40) {
                    step = 40;
                }
                tran -= step;
                // Clamping lands exactly on minus the height, so the equality checks in setTranY
                // fire.
                if (tran < -getResources().getDisplayMetrics().heightPixels) {
                    tran = -getResources().getDisplayMetrics().heightPixels;
                }
            } else {
                int h = Math.abs(tran);
                int step = h / 3;
                if (step < 40) {
                    step = 40;
                }
                tran += step;
                if (tran > 0) {
                    tran = 0;
                }
            }
            setTranY(tran);
        }
    };

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes the detector follow the gesture, so onFling can fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // distance holds the drag length from the ACTION_UP just handled. A quick upward fling
            // completes a short swipe, and a downward fling past half the screen sends the view
            // back.
            if (velocityY < 0 && velocityY < velocityX && distance < getResources().getDisplayMetrics().heightPixels / 2) {
                doneTouch(true);
            } else if (velocityY > 0 && velocityY > velocityX && distance > getResources().getDisplayMetrics().heightPixels / 2) {
                doneTouch(false);
            }
            return true;
        }
    }

    @Override
    public void onResultPass(String s) {
        if (s.equals(myShare.getPass())) {
            // tran is set to -1 rather than left at minus the height. Otherwise the first frame
            // would clamp at the end and unlock with no visible slide. At a height of 1920 the
            // first frame moves from -1 to -640.
            unlock = true;
            tran = -1;
            doneTouch(true);
        } else {
            // On a mismatch unlock stays false and the pad shows its error.
            lockView.error();
        }
    }

    /**
     * The callback run once the view has slid fully away.
     */
    private UnLock unLock;

    public void setUnLock(UnLock unLock) {
        this.unLock = unLock;
    }

    public interface UnLock {
        void unLock();
    }
}
