/*
 * Static helpers used by the tests: stream levels through the application's AudioManager, text of
 * a view, main-looper time, single-pointer touches, waiting out a Boost Now, and counting log
 * messages.
 */
package com.rallelio.booster;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Helpers shared by the tests. */
final class Support {
	/**
	 * These seven streams are the ones set and checked; the expected percents in the tests are
	 * computed from their maxima.
	 */
	static final int[]	STREAMS	= { AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING,
			AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_DTMF };

	static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	/** Sets every listed stream to the given fraction of its maximum, before a screen starts. */
	static void setLevels(double fraction) {
		for (int stream : STREAMS) {
			// The (int) cast truncates, so at 0.5 a maximum of 7 gives 3 and a maximum of 15 gives
			// 7.
			audio().setStreamVolume(stream, (int) (audio().getStreamMaxVolume(stream) * fraction), 0);
		}
	}

	static boolean allStreamsAtMax() {
		for (int stream : STREAMS) {
			if (audio().getStreamVolume(stream) != audio().getStreamMaxVolume(stream)) {
				return false;
			}
		}
		return true;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static boolean touch(View view, int action, float x, float y) {
		// Down time and event time are both now, with metaState 0, so every call builds a fresh
		// event with its own down time.
		long now = SystemClock.uptimeMillis();
		return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Clicks a Boost Now view and idles the main looper until the BoostTask's dialog has closed. */
	static Dialog boost(View boostNow) throws InterruptedException {
		boostNow.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Makes at most 2000 passes. Each pass sleeps 5 ms of real time and then moves the
		// looper's clock by 100 ms. The loop stops as soon as the dialog closes.
		for (int i = 0; i < 2000 && dialog.isShowing(); i++) {
			Thread.sleep(5);
			idle(100);
		}
		// A further second of looper time runs whatever is posted soon after the dialog closes.
		idle(1000);
		return dialog;
	}

	static int logs(String tag, String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Matches by prefix, so "loadAd" counts every loadAd line whatever ad unit follows it.
			if (item.msg.startsWith(message)) {
				count++;
			}
		}
		return count;
	}
}
