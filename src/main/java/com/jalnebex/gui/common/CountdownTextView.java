/*
 * Shows a countdown in days, hours, minutes and seconds as colored HTML text that refreshes about
 * once a second. setLimitTime starts a CountDownTimer. Its callbacks split the remaining
 * milliseconds into units, build the text and pass it in a message to the view's handler, which
 * sets it. Detaching the view from its window cancels the timer.
 */
package com.jalnebex.gui.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时控件
 * 
 */
public class CountdownTextView extends TextView {

	/**
	 * Every update reaches the view through this handler as message 0 carrying the finished text,
	 * and the handler only calls setText.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CountdownTextView.this.setText((CharSequence) msg.obj);
		}
	};

	private CountDownTimer timer;

	public CountdownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call cancels the earlier timer and starts a new one, so only one timer writes the text.
	 */
	public void setLimitTime(long limitTime) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(limitTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// With 90061000 ms left this gives 1 day (86400000). The remainder of 3661000
				// gives 1 hour, 61000 gives 1 minute and 1000 gives 1 second.
				long date = millisUntilFinished / (1000 * 60 * 60 * 24);
				long hour = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
				long minute = ((millisUntilFinished % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
				long second = (((millisUntilFinished % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
				Message message = handler.obtainMessage(0, getCountDownText(date, hour, minute, second));
				handler.sendMessage(message);
			}

			@Override
			public void onFinish() {
				// When the timer ends, all four fields show 0.
				Message message = handler.obtainMessage(0, getCountDownText(0, 0, 0, 0));
				handler.sendMessage(message);
			}
		}.start();
	}

	/** The timer stops with the view, so it no longer holds the view and its screen. */
	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Each number is wrapped in a colored font tag and followed by its unit, and Html.fromHtml
	 * turns the markup into styled text.
	 */
	private CharSequence getCountDownText(long date, long hour, long minute, long second) {
		StringBuffer buff = new StringBuffer();
		buff.append("<font color='#f16d0a'>" + date + "</font>天");
		buff.append("<font color='#f16d0a'>" + hour + "</font>小时");
		buff.append("<font color='#f16d0a'>" + minute + "</font>分");
		buff.append("<font color='#f16d0a'>" + second + "</font>秒");
		return Html.fromHtml(buff.toString());
	}

}
