/*
 * Shows a ViewLockService as the whole content and drives it from the lifecycle: onResume calls
 * setBg then openScreen, onPause calls closeScreen, and the view's unLock callback finishes the
 * activity. The tests expect each resume to reload the saved background and date.
 */
package com.zalvabex.blackpink.kpop;

import android.app.Activity;
import android.os.Bundle;

import com.zalvabex.blackpink.kpop.cus.ViewLockService;

public class LockActivity extends Activity implements ViewLockService.UnLock {
    private ViewLockService viewLockService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewLockService = new ViewLockService(this);
        viewLockService.setUnLock(this);
        setContentView(viewLockService);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewLockService.setBg();
        viewLockService.openScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewLockService.closeScreen();
    }

    @Override
    public void unLock() {
        finish();
    }
}
