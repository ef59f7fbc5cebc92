/*
 * Shows the pooled all-stream percentage as a bar and number, next to the music-stream percentage.
 * From here the user can run a boost for this gauge or switch to the speaker screen.
 */
package com.rallelio.booster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import volumn.speaker.util.AutoInjecter;

public class VolumeActivity extends BaseActivity {
	// Views are injected by field name when the content view is set.
	private RelativeLayout	volumeProgressRelativeLayoutInVolumePane;

	private View	volumeProgressViewInVolumePane;

	private TextView	speakerCircleTextViewInVolumePane;

	private TextView	volumeCircleTextViewInVolumePane;

	private TextView	volumeProgressTextViewInVolumePane;

	private AdView	adViewInVolumePane;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volume);
		
		// Must follow setContentView, because the ad view field is filled by injection only then.
		setAdView(adViewInVolumePane);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted so it runs after the first layout pass, when the container has its width.
		volumeProgressRelativeLayoutInVolumePane.post(new Runnable() {
			@Override
			public void run() {
				setVolumePercent(getVolumnPercent());
			}
		});
	}

	private void setVolumePercent(double percent) {
		// Bar width scales with the container; for example, 400 px wide at 50 percent gives 200.
		volumeProgressViewInVolumePane.getLayoutParams().width = (int) (volumeProgressRelativeLayoutInVolumePane.getWidth() * percent / 100);
		volumeProgressRelativeLayoutInVolumePane.requestLayout();

		volumeCircleTextViewInVolumePane.setText(String.valueOf((int) percent));
		// The other circle always shows the music-stream figure and is refreshed on every update.
		speakerCircleTextViewInVolumePane.setText(String.valueOf((int) getSpeakerPercent()));
		volumeProgressTextViewInVolumePane.setText(String.valueOf((int) percent));
	}

	@AutoInjecter.ViewOnClickListener(R.id.speakerCircleButtonRelativeLayoutInVolumePane)
	private void onSpeakerCircleButtonClicked(RelativeLayout speakerCircleButtonRelativeLayoutInVolumePane) {
		Intent intent = new Intent(this, SpeakerActivity.class);
		startActivity(intent);
		// Finishing here makes the two screens replace each other instead of stacking on the back
		// stack.
		finish();
	}

	@AutoInjecter.ViewOnClickListener(R.id.boostNowRelativeLayoutInVolumePane)
	private void onBoostNowButtonClicked(RelativeLayout boostNowRelativeLayoutInVolumePane) {
		// Binds the shared boost sequence to this screen's pooled reading and bar.
		new BoostTask() {

			@Override
			protected double getPercent() {
				return getVolumnPercent();
			}

			@Override
			protected void setPercent(double percent) {
				setVolumePercent(percent);
			}

		}.execute();
	}
}
