/*
 * Told when a drag on a WheelView starts and when it ends.
 */
package com.syletro.smarttianyu.widget.wheelview;

public interface WheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
