/*
 * Tests PostDelayActivityStarter set up for 3 ticks of 1000 ms on a VolumeActivity toward
 * SpeakerActivity. The starter must start the activity and finish the current one at exactly 3000
 * ms. Pausing must cancel that start, and a later start must count the full time again.
 */
package volumn.speaker.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.rallelio.booster.SpeakerActivity;
import com.rallelio.booster.VolumeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostDelayActivityStarterTest {
	/**
	 * JUnit builds a new test instance for each method, so every test gets its own activity and
	 * starter.
	 */
	private final Activity					activity	= Robolectric.setupActivity(VolumeActivity.class);
	private final PostDelayActivityStarter	starter		= new PostDelayActivityStarter(activity, 3, 1000, SpeakerActivity.class);

	private void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void assertNotStarted() {
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void startsTheActivityOnceTheTicksReachTheCount() {
		starter.startDelayOpenActivity();
		// At 2999 ms nothing has started; the one remaining millisecond makes 3 * 1000 and
		// triggers the start.
		idle(2999);
		assertNotStarted();
		idle(1);
		assertEquals(SpeakerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsThePendingStartAndARestartCountsFromZero() {
		starter.startDelayOpenActivity();
		idle(2500);
		// Pausing at 2500 ms keeps anything from starting even 5000 ms later.
		starter.pause();
		idle(5000);
		assertNotStarted();

		starter.startDelayOpenActivity();
		idle(1500);
		// Pausing at 1500 ms and starting again right away still needs the full 3000 ms, so the
		// earlier ticks are not carried over.
		starter.pause();
		starter.startDelayOpenActivity();
		idle(2999);
		assertNotStarted();
		idle(1);
		assertTrue(activity.isFinishing());
	}
}
