/*
 * Lifecycle hooks shared by the app's screens: onStart and onStop raise and lower a
 * VisibilityTracker counter in matched pairs, and onResume and onPause each pass the activity to a
 * static call.
 */
package com.syletro.smarttianyu.activity;

import android.support.v4.app.FragmentActivity;

import com.syletro.smarttianyu.lifecycle.VisibilityTracker;

public class BaseActivity extends FragmentActivity {
    private boolean initialized = false;

    @Override
    protected void onPause() {
        super.onPause();
        com.c.a.b_2.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.c.a.b_2.a(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VisibilityTracker.getInstance().increment();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VisibilityTracker.getInstance().decrement();
    }
}
