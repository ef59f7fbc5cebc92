/*
 * Shows the music-stream percentage as a bar and number, next to the pooled all-stream percentage.
 * From here the user can run a boost for this gauge or switch to the volume screen.
 */
package com.rallelio.booster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import volumn.speaker.util.AutoInjecter;

public class SpeakerActivity extends BaseActivity {
	// Views are injected by field name when the content view is set.
	private RelativeLayout	speakerProgressRelativeLayoutInSpeakerPane;

	private View	speakerProgressViewInSpeakerPane;

	private TextView	speakerCircleTextViewInSpeakerPane;

	private TextView	volumeCircleTextViewInSpeakerPane;

	private TextView	speakerProgressTextViewInSpeakerPane;

	private AdView	adViewInSpeakerPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speaker);
		
		// Must follow setContentView, because the ad view field is filled by injection only then.
		setAdView(adViewInSpeakerPane);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted so it runs after the first layout pass, when the container has its width.
		speakerProgressRelativeLayoutInSpeakerPane.post(new Runnable() {
			@Override
			public void run() {
				setSpeakerPercent(getSpeakerPercent());
			}
		});
	}

	private void setSpeakerPercent(double percent) {
		// Bar width scales with the container; for example, 400 px wide at 85 percent gives 340.
		speakerProgressViewInSpeakerPane.getLayoutParams().width = (int) (speakerProgressRelativeLayoutInSpeakerPane.getWidth() * percent / 100);
		speakerProgressRelativeLayoutInSpeakerPane.requestLayout();

		speakerCircleTextViewInSpeakerPane.setText(String.valueOf((int) percent));
		// The other circle always shows the pooled figure and is refreshed on every update.
		volumeCircleTextViewInSpeakerPane.setText(String.valueOf((int) getVolumnPercent()));
		speakerProgressTextViewInSpeakerPane.setText(String.valueOf((int) percent));
	}

	@AutoInjecter.ViewOnClickListener(R.id.volumeCircleButtonRelativeLayoutInSpeakerPane)
	private void onVolumeCircleButtonClicked(RelativeLayout volumeCircleButtonRelativeLayoutInSpeakerPane) {
		Intent intent = new Intent(this, VolumeActivity.class);
		startActivity(intent);
		// Finishing here makes the two screens replace each other instead of stacking on the back
		// stack.
		finish();
	}

	@AutoInjecter.ViewOnClickListener(R.id.boostNowRelativeLayoutInSpeakerPane)
	private void onBoostNowButtonClicked(RelativeLayout boostNowRelativeLayoutInSpeakerPane) {
		// Binds the shared boost sequence to this screen's speaker reading and bar.
		new BoostTask() {

			@Override
			protected double getPercent() {
				return getSpeakerPercent();
			}

			@Override
			protected void setPercent(double percent) {
				setSpeakerPercent(percent);
			}

		}.execute();
	}
}
