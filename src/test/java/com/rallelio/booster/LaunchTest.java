/*
 * Sets music to 6 and ring to 7, launches AllActivity, and checks that the volume pane shows while
 * the speaker pane is hidden. It also checks that each reading appears both on its own pane and in
 * the matching circle on the other pane.
 */
package com.rallelio.booster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherShowsTheVolumePaneWithTheReadings() {
		// Only two streams are set here, and the expected 20 counts no other stream.
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);

		AllActivity activity = Robolectric.setupActivity(AllActivity.class);
		// Idling the main looper runs the tasks posted during setup, so the readings are written
		// before they are read.
		shadowOf(getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.volumePaneLinearLayout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.speakerPaneLinearLayout).getVisibility());
		// Maxima: five streams of 7 and music and DTMF of 15, so (6 + 7) * 100 / 65 = 20; 6 of 15 = 40.
		assertEquals("20", text(activity, R.id.volumeProgressTextViewInVolumePane));
		// Each reading is mirrored on the opposite pane's small circle: the volume reading 20 on
		// the speaker pane, and the speaker reading 40 on the volume pane.
		assertEquals("20", text(activity, R.id.volumeCircleTextViewInSpeakerPane));
		assertEquals("40", text(activity, R.id.speakerCircleTextViewInVolumePane));
		assertEquals("40", text(activity, R.id.speakerProgressTextViewInSpeakerPane));
	}

	/**
	 * This class keeps its own copy of the text helper, because it does not import Support.
	 */
	private static String text(AllActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
