package com.example.utils.CountDownTimer.Time;

import android.os.CountDownTimer;

/**
 * Class describe: 重写显示的倒计时类(CountDownTimer)
 */
public class CustomCountDownTimer {

	private CountDownTimer countdownTimer = null;

	private OnTickListener onTickListener = null;

	private OnFinishListener onFinishListener = null;

	/**
	 * Function describe: 设置OnTickListener 
	 * @param listener 
	 */
	public void setOnTickListener(OnTickListener listener) {
		this.onTickListener = listener;
	}

	/**
	 * Function describe: 设置OnFinishListener
	 * @param listener 
	 */
	public void setOnFinishListener(OnFinishListener listener) {
		this.onFinishListener = listener;
	}

	/**
	 * Function describe: 开始计时间
	 * @param millisInFuture 
	 */
	public void start(long millisInFuture) {
		// Ticks every 1000 ms. Each call cancels a timer that is still running and creates a new
		// one.
		final long interval = 1000;
		stop();
		countdownTimer = new CountDownTimer(millisInFuture, interval) {
			/**
			 * Callback fired on regular interval.
			 * 
			 * @param millisUntilFinished
			 *            The amount of time until finished.
			 */
			@Override
			public void onTick(long millisUntilFinished) {
				if (onTickListener != null) {
					onTickListener.onTick(millisUntilFinished);
				}
			}

			/**
			 * Callback fired when the time is up.
			 */
			@Override
			public void onFinish() {
				// Cleared before the listener runs, so a timer that the listener starts is kept.
				countdownTimer = null;
				if (onFinishListener != null) {
					onFinishListener.onFinish();
				}
			}
		};

		countdownTimer.start();
	}

	/**
	 * Function describe: 是否在计时
	 * @return boolean
	 */
	public boolean isRunning() {
		// The reference is cleared when the timer ends on its own, by stop and by onFinish.
		return (countdownTimer != null) ? true : false;
	}

	/**
	 * Function describe: 停止计时
	 */
	public void stop() {
		if (countdownTimer != null) {
			countdownTimer.cancel();

			countdownTimer = null;
		}
	}

	/**
	 * Function describe: 计时完成
	 */
	public void onFinish() {
		// Cancels any timer and notifies the listener, even if no timer was running.
		if (countdownTimer != null) {
			countdownTimer.cancel();

			countdownTimer = null;
		}

		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
	}
}
