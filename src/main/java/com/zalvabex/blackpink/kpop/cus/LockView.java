/*
 * Builds the pad in code and keeps the typed digits in pass, repainting the dot row through
 * showDot after every change. When the fourth digit arrives, onClick hands the code to the
 * LockResult and leaves pass full, so the owner calls reset or error to start over. setLockResult
 * has to come before a fourth digit can be typed, since onClick calls lockResult directly.
 */
package com.zalvabex.blackpink.kpop.cus;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvabex.blackpink.kpop.unt.MyUntils;

/**
 * The passcode pad: a title, the tvLock line, a row of 4 dots and the keys 0 to 9 with Delete.
 * The 4th digit hands the code to the LockResult.
 */
public class LockView extends LinearLayout implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvLock;
    private LinearLayout llDot;
    /**
     * Holds 0 to 4 digit characters; only onClick and reset change it.
     */
    private String pass = "";
    private LockResult lockResult;

    public LockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvTitle = addText("", 20);
        tvLock = addText("Locked", 15);

        // Dot side in pixels, with margins of half a side left and right and a full side above and
        // below, so at density 2 the dots are 28 px squares 28 px apart.
        int sizeDot = (int) MyUntils.convertDpToPixel(14, context);
        llDot = new LinearLayout(context);
        for (int i = 0; i < 4; i++) {
            LayoutParams lpDot = new LayoutParams(sizeDot, sizeDot);
            lpDot.setMargins(sizeDot / 2, sizeDot, sizeDot / 2, sizeDot);
            llDot.addView(new View(context), lpDot);
        }
        addView(llDot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showDot();

        // Four rows of three; the blank label keeps 0 in the middle column under 8.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Delete"};
        int sizeKey = (int) MyUntils.convertDpToPixel(80, context);
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Rows start at 0, 3, 6 and 9, so row is set before its first use; they become the
            // pad's children 3 to 6, after the title, tvLock and dots.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            TextView tvKey = new TextView(context);
            tvKey.setText(keys[i]);
            tvKey.setGravity(Gravity.CENTER);
            tvKey.setTextColor(Color.WHITE);
            // Only Delete has more than one character, so it alone gets 16 sp.
            tvKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, keys[i].length() > 1 ? 16 : 30);
            // The blank cell gets no listener, so onClick never receives an empty key.
            if (!keys[i].isEmpty()) {
                tvKey.setOnClickListener(this);
            }
            row.addView(tvKey, new LayoutParams(sizeKey, sizeKey));
        }
    }

    private TextView addText(String text, int size) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * Typed digits show as white dots, the rest as faint ones.
     */
    private void showDot() {
        for (int i = 0; i < 4; i++) {
            llDot.getChildAt(i).setBackgroundColor(i < pass.length() ? Color.WHITE : Color.parseColor("#40FFFFFF"));
        }
    }

    @Override
    public void onClick(View view) {
        // Keys are told apart by their label text, so changing a label changes what the key does.
        String key = ((TextView) view).getText().toString();
        if (key.equals("Delete")) {
            if (!pass.isEmpty()) {
                pass = pass.substring(0, pass.length() - 1);
            }
            showDot();
        } else if (pass.length() < 4) {
            pass += key;
            showDot();
            if (pass.length() == 4) {
                lockResult.onResultPass(pass);
            }
        }
    }

    public void setLockResult(LockResult lockResult) {
        this.lockResult = lockResult;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void goneTvLock() {
        tvLock.setVisibility(GONE);
    }

    public void reset() {
        pass = "";
        showDot();
    }

    /**
     * A wrong code: the entry is cleared and the row of dots shakes.
     */
    public void error() {
        reset();
        // Moves 10 dp right and back: repeat count 5 in reverse mode gives six 50 ms legs, about
        // 300 ms, ending where it started.
        TranslateAnimation shake = new TranslateAnimation(0, MyUntils.convertDpToPixel(10, getContext()), 0, 0);
        shake.setDuration(50);
        shake.setRepeatMode(TranslateAnimation.REVERSE);
        shake.setRepeatCount(5);
        llDot.startAnimation(shake);
    }

    public interface LockResult {
        void onResultPass(String s);
    }
}
