/*
 * Single-method callback receiving one long value, named millisUntilFinished.
 */
package com.example.utils.CountDownTimer.Time;

public interface OnTickListener {
    void onTick(long millisUntilFinished);
}
