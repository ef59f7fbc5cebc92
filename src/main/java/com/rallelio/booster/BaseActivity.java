/*
 * Base for the booster screens. It reads and raises system audio stream volumes and reports them
 * as percentages, capped at 85 until a preference marks the matching booster as done. Subclasses
 * set a layout, which runs AutoInjecter with findViewByName as its lookup. They then hand their
 * banner AdView to setAdView so the lifecycle hooks can resume, pause and destroy it. The banner
 * loads on each start and then every minute until stop. BoostTask runs a timed boost with a
 * progress dialog, using gauge callbacks from the subclass.
 */
package com.rallelio.booster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import volumn.speaker.util.AutoInjecter;

public class BaseActivity extends Activity implements AutoInjecter.ViewFinder {
	protected static final String		BANNER_AD_UNIT_ID	= "";
	protected static final String		POPUP_AD_UNIT_ID	= "";

	/**
	 * Static, so it counts boosts across all instances in the process. An interstitial is
	 * requested only when it becomes even: the 2nd, 4th, and so on.
	 */
	private static int	BOOST_COUNT	= 0;
	private static Equalizer	equalizer;

	/**
	 * getVolumnPercent sums over these streams and setToMaxVolume raises each one; their order
	 * affects neither.
	 */
	protected final int[]	streamTypes	= new int[] {
			AudioManager.STREAM_VOICE_CALL,
			AudioManager.STREAM_SYSTEM,
			AudioManager.STREAM_RING,
			AudioManager.STREAM_MUSIC,
			AudioManager.STREAM_ALARM,
			AudioManager.STREAM_NOTIFICATION,
			AudioManager.STREAM_DTMF };

	private final AutoInjecter	autoInjecter	= new AutoInjecter();
	private AdView	adView;

	private AudioManager	audioManager;

	public void setAdView(AdView adView) {
		this.adView = adView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Music-stream level as a share of its maximum. For example, 13 of 15 gives 86.67, which is
	 * reported as 85 unless SPEAKER is recorded as boosted.
	 */
	protected double getSpeakerPercent() {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int val = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		double speaker = val * 100.0 / max;
		if (speaker > 85.0D && isNotBoosted(Booster.SPEAKER)) {
			speaker = 85.0D;
		}

		return speaker;
	}

	protected void setBoosted(Booster booster) {
		getSharedPreferences("vs.booster", Context.MODE_PRIVATE).edit().putBoolean(booster.name(), true).apply();
	}

	/**
	 * Flags are kept in the private "vs.booster" preferences, keyed by enum name, so they persist
	 * across launches; a missing key reads as not boosted.
	 */
	protected boolean isNotBoosted(Booster booster) {
		return getSharedPreferences("vs.booster", Context.MODE_PRIVATE).getBoolean(booster.name(), false) == false;
	}

	/**
	 * Pools every stream. For example, maxima summing to 70 and levels summing to 35 give 50.0,
	 * and the same 85 cap applies unless VOLUME is recorded as boosted.
	 */
	protected double getVolumnPercent() {
		int total = 0;
		int value = 0;

		for (int streamType : streamTypes) {
			total += audioManager.getStreamMaxVolume(streamType);
			value += audioManager.getStreamVolume(streamType);
		}

		double volume = value * 100.0 / total;

		if (volume > 85.0D && isNotBoosted(Booster.VOLUME)) {
			volume = 85.0D;
		}
		return volume;
	}

	protected void setToMaxVolume() {
		for (int streamType : streamTypes) {
			int max = audioManager.getStreamMaxVolume(streamType);
			audioManager.setStreamVolume(streamType, max, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	/**
	 * Raises every band of an equalizer on audio session 0 to the top of its level range. The
	 * equalizer is kept so the effect lasts, and the one from an earlier boost is released. Any
	 * failure is printed and otherwise ignored.
	 */
	protected void boostEqualizer() {
		try {
			// Built before the earlier equalizer is released, so if construction throws, the
			// previous effect stays active.
			Equalizer newEqualizer = new Equalizer(5, 0);
			if (equalizer != null) {
				equalizer.release();
			}
			equalizer = newEqualizer;

			int numberOfBands = newEqualizer.getNumberOfBands();
			for (short band = 0; band < numberOfBands; band++) {
				// Index 1 of the level range is its upper bound, in millibels.
				newEqualizer.setBandLevel(band, newEqualizer.getBandLevelRange()[1]);
			}
			newEqualizer.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection must follow super.setContentView, since views are looked up in the newly set
		// hierarchy; all three overloads do this.
		inject();
	}

	private void inject() {
		autoInjecter.inject(this, Activity.class, this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		inject();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		inject();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads the banner now and schedules the next load a minute later; onStop breaks this
		// chain.
		adAutoRefresher.run();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		getWindow().getDecorView().removeCallbacks(adAutoRefresher);
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public View findViewByName(String viewIdName) {
		int id = getResources().getIdentifier(viewIdName, "id", getPackageName());
		return findViewById(id);
	}

	@Override
	protected void onResume() {
		// adView stays null until a subclass calls setAdView, so each hook checks it.
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public enum Booster {
		VOLUME,
		SPEAKER
	}
	
	/**
	 * Each call posts another run of adAutoRefresher on the decor view; onStop removes every
	 * posted run, and onStart begins a new chain.
	 */
	protected void refreshAdViewAfterMinute() {
		requestViewAd();
		getWindow().getDecorView().postDelayed(adAutoRefresher, 60000L);
	}

	protected void requestViewAd() {
		if (adView != null) {
			final AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	private final Runnable adAutoRefresher = new Runnable() {
		@Override
		public void run() {
			refreshAdViewAfterMinute();
		}
	};

	/**
	 * Progress values -3, -2 and -1 arrive one second apart and drive the messages and the
	 * equalizer boost. Values from getPercent()+1 up to below 100 then arrive every 100 ms to move
	 * the gauge. A final 100 sets every stream to maximum, and the dialog closes two seconds
	 * later.
	 */
	abstract protected class BoostTask extends AsyncTask<Void, Double, Void> {
		private RequestInterstitialAd	requestInterstitialAd;

		private ProgressDialog	progressDialog;

		@Override
		protected void onPreExecute() {
			BOOST_COUNT++;
			if (BOOST_COUNT % 2 == 0) {
				requestInterstitialAd = new RequestInterstitialAd();
				requestInterstitialAd.requestAd();
			}
			progressDialog = ProgressDialog.show(BaseActivity.this, "", "Checking your hardware ...", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (double i = -3.0D; i < 0.0D; i+=1.0D) {
				SystemClock.sleep(1000L);
				publishProgress(i);
			}
			// Starts one above the current reading. From 85 it publishes 86 through 99, fourteen
			// steps; from 100 it publishes none.
			for (double i = getPercent() + 1.0D; i < 100.0D; i+=1.0D) {
				SystemClock.sleep(100L);
				publishProgress(i);
			}

			SystemClock.sleep(100L);
			publishProgress(100D);
			SystemClock.sleep(2000);
			return null;
		}

		@Override
		protected void onProgressUpdate(Double... values) {
			// Values are truncated to int, so a start of 42.5 gives 43.5, 44.5 and so on, which
			// fall to default. Only the last publish reaches case 100.
			switch (values[0].intValue()) {
				case -3: {
					progressDialog.setMessage("Checking your current settings ...");
					break;
				}
				case -2: {
					boostEqualizer();
					break;
				}
				case -1: {
					progressDialog.setMessage("Calibrating your audio level ...");
					break;
				}
				case 100: {
					setToMaxVolume();
					setPercent(100D);
					progressDialog.setMessage("Now your device is boosted. Enjoy!");
					break;
				}
				default:
					setPercent(values[0]);
					break;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			// Shows the interstitial that onPreExecute created, if any. The shared counter may
			// have moved on since then.
			if (requestInterstitialAd != null) {
				requestInterstitialAd.postShow();
			}
		}

		abstract protected double getPercent();

		abstract protected void setPercent(double percent);
	}

	/**
	 * Shows the ad only once the load has finished and postShow has been called, whichever comes
	 * last. If the load finishes first, the show comes 500 ms after postShow.
	 */
	protected class RequestInterstitialAd extends AdListener implements Runnable {
		private InterstitialAd	interstitial;
		protected boolean		adLoaded;
		protected boolean		showRequested;

		protected RequestInterstitialAd() {
			interstitial = new InterstitialAd(BaseActivity.this);
			interstitial.setAdUnitId(POPUP_AD_UNIT_ID);
			interstitial.setAdListener(this);
		}

		@Override
		public void onAdLoaded() {
			adLoaded = true;
			show();
		}

		private void show() {
			if (adLoaded && showRequested) {
				interstitial.show();
			}
		}

		public void postShow() {
			showRequested = true;
			getWindow().getDecorView().postDelayed(this, 500L);
		}

		@Override
		public void run() {
			show();
		}

		public void requestAd() {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}
}
