/*
 * Counts visible activities through increment and decrement and notifies one LifecycleListener. It
 * calls onStart when the app first appears, onResume when it returns after every activity was
 * hidden, and onStop when it goes fully out of view. active and ready record that state.
 */
package com.syletro.smarttianyu.lifecycle;

/**
 * 用于判断应用当前所处的生命周期状态
 */
public class VisibilityTracker {

    private static VisibilityTracker instance = new VisibilityTracker();

    private LifecycleListener listener = null;

    private int count = 0;//记录 Activity 被显示出来的个数
    private boolean started = false;

    private volatile boolean active = false;//当 App 处在正常的状态下（不是切换到其他应用了）
    private volatile boolean ready = true;

    private VisibilityTracker() {
    }

    public static VisibilityTracker getInstance() {
        return instance;
    }

    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }
    
    /**
     * Example: showing A gives count 1 and onStart; showing B gives 2 and clears ready; hiding
     * both brings 0 and onStop; showing one again gives 1 and onResume, since started stays true.
     */
    public void increment() {
        ++this.count;
        if (this.count == 1) {
            if (!started) {
                if (listener != null) {
                    listener.onStart();
                }
                this.started = true;
                this.ready = true;
            } else {
                if (listener != null) {
                    listener.onResume();
                }
            }
            this.active = true;
        } else {
            this.ready = false;
        }
    }

    public void decrement() {
        --this.count;
        this.ready = false;
        if (this.count == 0) {//该条件true表示当前没有showing的activity
            if (listener != null) {
                listener.onStop();
            }
            this.active = false;
        }
    }

}
