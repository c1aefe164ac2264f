/*
 * Single-method callback with no arguments and no result.
 */
package com.example.utils.CountDownTimer.Time;

public interface OnFinishListener {
    void onFinish();
}
