/*
 * Checks the separate VolumeActivity and SpeakerActivity screens. open() starts a screen at half
 * levels and requires one banner load and one resume. Each test then checks the readings and the
 * bar width, boosts through Support.boost, and ends in closeAndOpen. closeAndOpen taps the small
 * circle, which must start the other screen and finish this one. It then drives the lifecycle to
 * destroy and counts the banner's pause and destroy logs.
 */
package com.rallelio.booster;

import static com.rallelio.booster.Support.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaneActivitiesTest {
	/**
	 * Half of each maximum: five streams at 3 of 7 and two at 7 of 15 give 29 * 100 / 65 = 44 for
	 * the volume, and 7 of 15 gives 46 for the speaker.
	 */
	private static ActivityController<? extends Activity> open(Class<? extends Activity> activityClass) {
		setLevels(0.5);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, new Intent()).setup();
		idle(0);
		// Exactly one load and one resume: each screen has a single banner.
		assertEquals(1, logs("AdView", "loadAd"));
		assertEquals(1, logs("AdView", "resume"));
		return controller;
	}

	private static void closeAndOpen(ActivityController<? extends Activity> controller, int circle, Class<?> next) {
		Activity activity = controller.get();
		activity.findViewById(circle).performClick();
		// The tap must start the given class, compared by name, and mark the current screen as
		// finishing.
		assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Driving the screen through pause, stop and destroy must log exactly one banner pause and
		// one banner destroy.
		controller.pause().stop().destroy();
		assertEquals(1, logs("AdView", "pause"));
		assertEquals(1, logs("AdView", "destroy"));
	}

	@Test
	public void volumeScreenShowsBoostsAndOpensTheSpeakerScreen() throws Exception {
		ActivityController<? extends Activity> controller = open(VolumeActivity.class);
		Activity activity = controller.get();
		assertEquals("44", text(activity, R.id.volumeProgressTextViewInVolumePane));
		assertEquals("44", text(activity, R.id.volumeCircleTextViewInVolumePane));
		assertEquals("46", text(activity, R.id.speakerCircleTextViewInVolumePane));
		// Uses the laid-out getWidth, not the layout params, so the bar must already be drawn on
		// first open. For a 400-pixel track the expected width is (int) (400 * 44.615 / 100) =
		// 178.
		assertEquals("the bar shows on first open", (int) (activity.findViewById(R.id.volumeProgressRelativeLayoutInVolumePane).getWidth()
				* (29 * 100.0 / 65) / 100), activity.findViewById(R.id.volumeProgressViewInVolumePane).getWidth());

		boost(activity.findViewById(R.id.boostNowRelativeLayoutInVolumePane));
		assertEquals("100", text(activity, R.id.volumeProgressTextViewInVolumePane));
		// After boosting, the bar's layout width equals the full track width.
		assertEquals(activity.findViewById(R.id.volumeProgressRelativeLayoutInVolumePane).getWidth(),
				activity.findViewById(R.id.volumeProgressViewInVolumePane).getLayoutParams().width);
		assertTrue(allStreamsAtMax());

		closeAndOpen(controller, R.id.speakerCircleButtonRelativeLayoutInVolumePane, SpeakerActivity.class);
	}

	@Test
	public void speakerScreenShowsBoostsAndOpensTheVolumeScreen() throws Exception {
		ActivityController<? extends Activity> controller = open(SpeakerActivity.class);
		Activity activity = controller.get();
		assertEquals("46", text(activity, R.id.speakerProgressTextViewInSpeakerPane));
		assertEquals("46", text(activity, R.id.speakerCircleTextViewInSpeakerPane));
		assertEquals("44", text(activity, R.id.volumeCircleTextViewInSpeakerPane));
		// The same check applies to the speaker bar at 7 * 100.0 / 15 = 46.67 percent, so a
		// 200-pixel track expects 93.
		assertEquals("the bar shows on first open", (int) (activity.findViewById(R.id.speakerProgressRelativeLayoutInSpeakerPane).getWidth()
				* (7 * 100.0 / 15) / 100), activity.findViewById(R.id.speakerProgressViewInSpeakerPane).getWidth());

		boost(activity.findViewById(R.id.boostNowRelativeLayoutInSpeakerPane));
		assertEquals("100", text(activity, R.id.speakerProgressTextViewInSpeakerPane));
		assertTrue(allStreamsAtMax());

		closeAndOpen(controller, R.id.volumeCircleButtonRelativeLayoutInSpeakerPane, VolumeActivity.class);
	}
}
