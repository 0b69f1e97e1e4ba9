/*
 * Callbacks that VisibilityTracker calls as the number of visible activities changes.
 */
package com.syletro.smarttianyu.lifecycle;

/**
 * App 生命周期监听接口
 */
public interface LifecycleListener {
    void onStart();
    void onStop();
    void onResume();
}
