/*
 * Opens a target activity and finishes the current one after a delay, by reposting itself on the
 * decor view until its run count reaches maxTimes. startDelayOpenActivity resets the count and
 * turns looping on; pause turns it off, so the next tick neither reposts nor starts anything.
 */
package volumn.speaker.util;

import android.app.Activity;
import android.content.Intent;

public class PostDelayActivityStarter implements Runnable{
		private final int delayMillis;
		private final Class<? extends Activity> activityClass;
		private final Activity activity;
		private final int maxTimes;
		private int times;
		private boolean looping;
		
		public PostDelayActivityStarter(Activity activity,int maxTimes, int delayMillis, Class<? extends Activity> activityClass) {
			this.activity = activity;
			this.maxTimes = maxTimes;
			this.delayMillis = delayMillis;
			this.activityClass = activityClass;
		}
		
		public PostDelayActivityStarter(Activity activity,Class<? extends Activity> activityClass) {
			this(activity,3,1000,activityClass);
		}
		
		@Override
		public void run() {
			// Counts elapsed ticks; the activity starts once the count reaches maxTimes, so with
			// defaults (3, 1000) that is after three posted delays.
			times++;
			startMainActivity();
		}
		
		private void startMainActivity(){
			if(looping) {
				if(times < maxTimes) {
					activity.getWindow().getDecorView().postDelayed(this, delayMillis);
				} else {
					Intent intent = new Intent(activity, activityClass);
					activity.startActivity(intent);
					activity.finish();
				}
			}
		}
		
		public void startDelayOpenActivity() {
			times = 0;			
			// Dropping any pending post first keeps a restart from running two chains at once.
			activity.getWindow().getDecorView().removeCallbacks(this);
			looping = true;
			startMainActivity();
		}
		
		public void pause() {
			// A pending callback still fires once but does nothing; resume only through
			// startDelayOpenActivity, which restarts from zero.
			looping = false; 
		}
	}
