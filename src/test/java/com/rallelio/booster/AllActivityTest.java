/*
 * Drives AllActivity under Robolectric and checks its two panes against the audio levels and log
 * counts that Support sets and reads. Each test starts the activity through start(), then acts
 * through touch(), performClick() or boost(). It then moves the main looper's clock with idle(),
 * so timed slides, pane switches and ad refreshes run before the asserts. Pane state is read from
 * the two panes' visibilities, and the ad and tracker behavior is checked by counting Log messages
 * under the AdView, InterstitialAd and EasyTracker tags.
 */
package com.rallelio.booster;

import static com.rallelio.booster.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class AllActivityTest {
	/**
	 * Robolectric.setupActivity takes the activity through create, start and resume and makes it
	 * visible. idle(0) then runs the tasks already due, so layouts and readings are in place
	 * before any assert reads them.
	 */
	private static AllActivity start() {
		AllActivity activity = Robolectric.setupActivity(AllActivity.class);
		idle(0);
		return activity;
	}

	/**
	 * The result comes from the volume pane alone, but the assert fails the test unless the
	 * speaker pane's visibility is the opposite one. A state with both panes or neither pane shown
	 * is therefore caught at every check.
	 */
	private static boolean volumePaneShown(AllActivity activity) {
		boolean shown = activity.findViewById(R.id.volumePaneLinearLayout).getVisibility() == View.VISIBLE;
		assertEquals(shown, activity.findViewById(R.id.speakerPaneLinearLayout).getVisibility() != View.VISIBLE);
		return shown;
	}

	@Test
	public void readingsAreCappedAt85UntilTheBoosterIsMarkedBoosted() {
		// setLevels(1.0) puts every stream at its maximum, yet both readings show 85 while the
		// booster is unmarked. The bar width is the track width times 85 / 100 in integer math, so
		// a 400-pixel track gives 340.
		setLevels(1.0);
		AllActivity activity = start();
		View track = activity.findViewById(R.id.volumeProgressRelativeLayoutInVolumePane);
		assertEquals("85", text(activity, R.id.volumeProgressTextViewInVolumePane));
		assertEquals("85", text(activity, R.id.speakerProgressTextViewInSpeakerPane));
		assertEquals(track.getWidth() * 85 / 100, activity.findViewById(R.id.volumeProgressViewInVolumePane).getLayoutParams().width);

		// Writing SPEAKER=true into the vs.booster preferences and starting again lifts the cap
		// for the speaker reading only: the volume circle still shows 85 while the speaker circle
		// shows 100.
		activity.getSharedPreferences("vs.booster", 0).edit().putBoolean("SPEAKER", true).apply();
		activity = start();
		assertEquals("85", text(activity, R.id.volumeCircleTextViewInVolumePane));
		assertEquals("100", text(activity, R.id.speakerCircleTextViewInSpeakerPane));
	}

	@Test
	public void swipeOf30dpSwitchesPanesAndAShorterOneSlidesBack() {
		AllActivity activity = start();
		View frame = activity.findViewById(R.id.allFrameLayout);
		View speakerPane = activity.findViewById(R.id.speakerPaneLinearLayout);
		// The touches use a y just above the frame's bottom edge, and x offsets are multiplied by
		// density so that the distances are in dp. A 4dp move leaves the speaker pane hidden,
		// while a 20dp move has already pulled it in from the right edge.
		float y = frame.getHeight() - 2;
		float dp = activity.getResources().getDisplayMetrics().density;

		// On an idle frame a single-finger DOWN returns true, so the frame accepts the gesture.
		assertTrue(touch(frame, MotionEvent.ACTION_DOWN, 200, y));
		touch(frame, MotionEvent.ACTION_MOVE, 200 - 4 * dp, y);
		assertEquals(View.INVISIBLE, speakerPane.getVisibility());
		touch(frame, MotionEvent.ACTION_MOVE, 200 - 20 * dp, y);
		assertEquals(View.VISIBLE, speakerPane.getVisibility());
		assertTrue(speakerPane.getLeft() < frame.getWidth());
		touch(frame, MotionEvent.ACTION_UP, 200 - 20 * dp, y);
		// Releasing after 20dp, short of the switch distance, slides back; 2000 ms of looper time
		// lets that slide finish before the pane check.
		idle(2000);
		assertTrue(volumePaneShown(activity));

		touch(frame, MotionEvent.ACTION_DOWN, 200, y);
		touch(frame, MotionEvent.ACTION_MOVE, 200 - 40 * dp, y);
		touch(frame, MotionEvent.ACTION_UP, 200 - 40 * dp, y);
		// This DOWN comes right after the 40dp release, with no looper time passed, so the slide
		// is still running and the frame refuses it.
		assertFalse("touches during the slide are ignored", touch(frame, MotionEvent.ACTION_DOWN, 200, y));
		assertTrue("the switch waits for the slide to end", activity.volumePaneShown);
		idle(2000);
		assertFalse(volumePaneShown(activity));

		// Builds a single DOWN event with two pointers, ids 0 and 1, at x 0 and x 100 on the same
		// y. The frame must refuse it.
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pointers[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].y = coords[1].y = y;
		coords[1].x = 100;
		assertFalse("two fingers are ignored", frame.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
	}

	@Test
	public void draggingOnABarSetsItsPercentClampedTo0To100() {
		AllActivity activity = start();
		View volumeTrack = activity.findViewById(R.id.volumeProgressRelativeLayoutInVolumePane);
		View volumeBar = activity.findViewById(R.id.volumeProgressViewInVolumePane);
		int width = volumeTrack.getWidth();

		// Touch x maps to percent of the track width: width / 4 gives 25, width * 2 clamps to 100,
		// and -10 clamps to 0. The bar's layout width follows the same percent, and one touch
		// updates the volume texts on both panes.
		touch(volumeTrack, MotionEvent.ACTION_DOWN, width / 4f, 5);
		assertEquals("25", text(activity, R.id.volumeProgressTextViewInVolumePane));
		assertEquals("25", text(activity, R.id.volumeCircleTextViewInSpeakerPane));
		assertEquals(width / 4, volumeBar.getLayoutParams().width);
		touch(volumeTrack, MotionEvent.ACTION_MOVE, width * 2, 5);
		assertEquals("100", text(activity, R.id.volumeCircleTextViewInVolumePane));
		assertEquals(width, volumeBar.getLayoutParams().width);
		touch(volumeTrack, MotionEvent.ACTION_UP, -10, 5);
		assertEquals("0", text(activity, R.id.volumeProgressTextViewInVolumePane));
		assertEquals(0, volumeBar.getLayoutParams().width);

		View speakerTrack = activity.findViewById(R.id.speakerProgressRelativeLayoutInSpeakerPane);
		// The speaker track works the same way: its midpoint gives 50, shown both in its own pane
		// and in the speaker circle on the volume pane.
		touch(speakerTrack, MotionEvent.ACTION_DOWN, speakerTrack.getWidth() / 2f, 5);
		assertEquals("50", text(activity, R.id.speakerCircleTextViewInVolumePane));
		assertEquals("50", text(activity, R.id.speakerProgressTextViewInSpeakerPane));
	}

	@Test
	public void tappingTheSmallCircleSwitchesPanesOnceTheBubblesHaveSwapped() {
		AllActivity activity = start();
		// The tap does not switch at once: the volume pane is still shown right after the click,
		// and the speaker pane has taken over only after 1100 ms of looper time.
		activity.findViewById(R.id.speakerCircleButtonRelativeLayoutInVolumePane).performClick();
		assertTrue(volumePaneShown(activity));
		idle(1100);
		assertFalse(volumePaneShown(activity));

		// The small volume circle on the speaker pane switches back with the same delay.
		activity.findViewById(R.id.volumeCircleButtonRelativeLayoutInSpeakerPane).performClick();
		idle(1100);
		assertTrue(volumePaneShown(activity));
	}

	@Test
	public void tappingTheBigCircleAsksForARatingAndOpensTheStorePage() {
		AllActivity activity = start();
		// The big circle on either pane opens the rating dialog. The negative button closes it
		// without starting anything, while the positive button starts an ACTION_VIEW intent whose
		// data ends with this package's id.
		activity.findViewById(R.id.volumeCircleButtonRelativeLayoutInVolumePane).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate us your feedback!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.speakerCircleButtonRelativeLayoutInSpeakerPane).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().endsWith("?id=com.rallelio.booster"));
	}

	@Test
	public void boostNowRaisesEveryStreamMarksTheBoosterAndShowsAnInterstitialEverySecondTime() throws Exception {
		// Streams start at half their maximum, so the boost has levels to raise.
		setLevels(0.5);
		AllActivity activity = start();
		// boost() returns only after the progress dialog has closed. The dialog's final message,
		// the 100 reading and every stream at maximum are all checked after that point.
		Dialog dialog = boost(activity.findViewById(R.id.boostNowRelativeLayoutInVolumePane));
		assertFalse(dialog.isShowing());
		assertEquals("Now your device is boosted. Enjoy!", ((ShadowProgressDialog) shadowOf(dialog)).getMessage().toString());
		assertEquals("100", text(activity, R.id.volumeProgressTextViewInVolumePane));
		assertTrue(allStreamsAtMax());

		boost(activity.findViewById(R.id.boostNowRelativeLayoutInSpeakerPane));
		assertEquals("100", text(activity, R.id.speakerProgressTextViewInSpeakerPane));
		// Two boosts so far and one interstitial logged, matching the rule that every second boost
		// shows one.
		assertEquals(1, logs("InterstitialAd", "shown"));

		// A fresh start after both boosts still shows 100 for both readings.
		activity = start();
		assertEquals("100", text(activity, R.id.volumeProgressTextViewInVolumePane));
		assertEquals("100", text(activity, R.id.speakerProgressTextViewInSpeakerPane));

		// A second boost starts before the first has ended: one of the two shows the ad.
		activity.findViewById(R.id.boostNowRelativeLayoutInVolumePane).performClick();
		// Only the second of these two boosts is awaited; the first is only clicked.
		boost(activity.findViewById(R.id.boostNowRelativeLayoutInSpeakerPane));
		assertEquals(2, logs("InterstitialAd", "shown"));
	}

	@Test
	public void backAsksBeforeExiting() {
		AllActivity activity = start();
		// Back opens a confirmation dialog instead of finishing: the negative button dismisses it
		// and the activity keeps running.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the Booster ?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannersLoadEveryMinuteInterstitialsShowEveryThirdSwitchAndTheTrackerIsTold() {
		// Keeping the controller lets the test pause, stop and start the same activity later.
		ActivityController<AllActivity> controller = Robolectric.buildActivity(AllActivity.class).setup();
		AllActivity activity = controller.get();
		assertTrue(((ViewGroup) activity.findViewById(R.id.adRelativeLayoutInVolumePane)).getChildAt(0) instanceof AdView);
		assertTrue(((ViewGroup) activity.findViewById(R.id.adRelativeLayoutInSpeakerPane)).getChildAt(0) instanceof AdView);
		assertEquals(1, logs("EasyTracker", "activityStart AllActivity"));
		// The load count is taken after startup and must be at least two, one per pane's banner.
		// Another 60 s of looper time must add at least one load per banner.
		int loads = logs("AdView", "loadAd");
		assertTrue(loads >= 2);
		idle(60000);
		assertTrue(logs("AdView", "loadAd") >= loads + 2);

		View frame = activity.findViewById(R.id.allFrameLayout);
		// A DOWN and UP at the same point is a snap-back, not a switch. Three of them, each
		// followed by 1600 ms for the slide, log no interstitial.
		for (int i = 0; i < 3; i++) {
			touch(frame, MotionEvent.ACTION_DOWN, 200, 5);
			touch(frame, MotionEvent.ACTION_UP, 200, 5);
			idle(1600);
		}
		assertEquals("snap-backs are no switches", 0, logs("InterstitialAd", "shown"));
		// Alternating between the two panes' small circles makes every tap a real switch; after
		// the third switch exactly one interstitial has been logged.
		for (int i = 0; i < 3; i++) {
			int circle = i % 2 == 0 ? R.id.speakerCircleButtonRelativeLayoutInVolumePane : R.id.volumeCircleButtonRelativeLayoutInSpeakerPane;
			activity.findViewById(circle).performClick();
			idle(1600);
		}
		assertEquals(1, logs("InterstitialAd", "shown"));

		// Stopping logs one tracker stop, and 180 s of looper time then adds no loadAd.
		controller.pause().stop();
		assertEquals(1, logs("EasyTracker", "activityStop AllActivity"));
		loads = logs("AdView", "loadAd");
		idle(180000);
		assertEquals("no refresh while stopped", loads, logs("AdView", "loadAd"));
		// After start, 60 s of looper time must add exactly four loads, the count the assert's
		// message calls one refresh chain.
		controller.start();
		idle(60000);
		assertEquals("one refresh chain again", loads + 4, logs("AdView", "loadAd"));
	}
}
