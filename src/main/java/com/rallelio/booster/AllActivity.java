/*
 * Runs a booster screen with a volume pane and a speaker pane stacked in one frame, of which only
 * one is visible at a time and which the user switches by a horizontal drag or by tapping a circle
 * button. Drags on the frame move both panes by hand with View.layout, then
 * switchVolumeSpeakerWithAnimation slides them back in timed steps and ends in
 * switchVolumeSpeaker. switchVolumeSpeaker sets visibility and counts switches toward an
 * interstitial ad. Dragging on a progress bar, or a boost task, goes through setVolumePercent or
 * setSpeakerPercent, which resize the bar and update the number labels in both panes. The fields
 * volumePaneShown, onAnimation and allTouchX carry the pane and gesture state between these
 * callbacks, and each pane has a banner ad tied to the activity lifecycle.
 */
package com.rallelio.booster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import volumn.speaker.util.AutoInjecter;

/**
 * One onTouch method serves the frame and both progress bars, and tells them apart by comparing
 * the view reference.
 */
public class AllActivity extends BaseActivity implements View.OnTouchListener
{
    private RelativeLayout volumeProgressRelativeLayoutInVolumePane;
    private View volumeProgressViewInVolumePane;
    private TextView volumeProgressTextViewInVolumePane;
    private TextView volumeCircleTextViewInSpeakerPane;
    private TextView volumeCircleTextViewInVolumePane;

    private RelativeLayout speakerProgressRelativeLayoutInSpeakerPane;
    private View speakerProgressViewInSpeakerPane;
    private TextView speakerProgressTextViewInSpeakerPane;
    private TextView speakerCircleTextViewInSpeakerPane;
    private TextView speakerCircleTextViewInVolumePane;

    private RelativeLayout adRelativeLayoutInSpeakerPane;
    private RelativeLayout adRelativeLayoutInVolumePane;

    private RelativeLayout speakerCircleButtonRelativeLayoutInSpeakerPane;
    private RelativeLayout volumeCircleButtonRelativeLayoutInVolumePane;

    private AdView adViewInSpeakerPane;
    private AdView adViewInVolumePane;

    private LinearLayout speakerPaneLinearLayout;
    private LinearLayout volumePaneLinearLayout;
    private FrameLayout allFrameLayout;
    /**
     * Boxed so it can be null between gestures; ACTION_DOWN sets it and ACTION_UP or ACTION_CANCEL
     * clears it.
     */
    private Float allTouchX;
    /**
     * Static, so the count is shared by every instance of this activity and is kept when the
     * activity is recreated in the same process.
     */
    private static int SWITCH_COUNT = 0;

    /**
     * Replaced by a new instance each time its ad is shown, so a preloaded ad is ready for the
     * next third switch.
     */
    private RequestInterstitialAd requestInterstitialAd = new RequestInterstitialAd();

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all);

        // banner ad code
        adViewInSpeakerPane = new AdView(this);
        adViewInSpeakerPane.setAdUnitId(BANNER_AD_UNIT_ID);
        adViewInSpeakerPane.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams speakerAdParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        speakerAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        speakerAdParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adRelativeLayoutInSpeakerPane.addView(adViewInSpeakerPane, speakerAdParams);

        // banner ad code
        adViewInVolumePane = new AdView(this);
        adViewInVolumePane.setAdUnitId(BANNER_AD_UNIT_ID);
        adViewInVolumePane.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams volumeAdParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        volumeAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        volumeAdParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adRelativeLayoutInVolumePane.addView(adViewInVolumePane, volumeAdParams);

        // Matches the starting value volumePaneShown = true, so the volume pane shows first.
        speakerPaneLinearLayout.setVisibility(View.INVISIBLE);

        // The frame gets the pane-swipe gesture.
        allFrameLayout.setOnTouchListener(this);

        // progress bar touch listeners
        speakerProgressRelativeLayoutInSpeakerPane.setOnTouchListener(this);
        volumeProgressRelativeLayoutInVolumePane.setOnTouchListener(this);

        // The two ad calls run last, after both banners are attached to their panes.
        refreshAdViewAfterMinute();
        requestInterstitialAd.requestAd();
    }

    @Override public boolean onTouch(View v, MotionEvent event)
    {
        boolean result = false;

        // While a snap animation is running, every touch is ignored and returns false, so a new
        // drag cannot fight the stepping layout.
        if (onAnimation) return result;
        if (event.getPointerCount() != 1) return result;

        if (v == allFrameLayout)
        {
            // movingDip is how far a finger must move before the panes follow, and movedDip is how
            // far it must be from the start on lift to switch panes. At density 2 these are 10px
            // and 60px.
            float movingDip = getResources().getDisplayMetrics().density * 5;
            float movedDip = getResources().getDisplayMetrics().density * 30;
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    allTouchX = event.getX();
                    result = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    float currentX = event.getX();
                    // The gesture is still consumed under the threshold, so later MOVE and UP
                    // events keep coming to this view.
                    if (Math.abs(allTouchX - currentX) < movingDip)
                    {
                        result = true;
                        break;
                    }
                    View mainView, anotherView;
                    if (volumePaneShown)
                    {
                        mainView = volumePaneLinearLayout;
                        anotherView = speakerPaneLinearLayout;
                    } else
                    {
                        mainView = speakerPaneLinearLayout;
                        anotherView = volumePaneLinearLayout;
                    }
                    // The hidden pane must be visible before it is laid out, or it would slide in
                    // unseen.
                    anotherView.setVisibility(View.VISIBLE);

                    int width = allFrameLayout.getWidth();
                    int height = allFrameLayout.getHeight();
                    float mainMovedX, anotherMovedX;
                    // Both panes are offset by the drag less the threshold, and the other pane
                    // sits one width away on the side being revealed. With width 1080 and a 10px
                    // threshold, a 100px drag right gives main at 90 and other at 90-1080-10 =
                    // -1000. A 100px drag left gives main at -90 and other at -90+1080+10 = 1000.
                    if (currentX > allTouchX)
                    {
                        mainMovedX = currentX - allTouchX - movingDip;
                        anotherMovedX = mainMovedX - width - movingDip;
                    } else
                    {
                        mainMovedX = currentX - allTouchX + movingDip;
                        anotherMovedX = mainMovedX + width + movingDip;
                    }
                    // layout() sets the positions directly for this frame only; the requestLayout
                    // in switchVolumeSpeaker later lets the frame place both panes at the origin
                    // again.
                    mainView.layout((int) (mainMovedX), 0, (int) (width + mainMovedX), height);
                    anotherView.layout((int) (anotherMovedX), 0, (int) (width + anotherMovedX), height);

                    result = true;
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    float currentX = event.getX();
                    // Direction plays no part, because with only two panes any long drag means the
                    // other pane. At density 2, lifting 50px from the start snaps back, while 80px
                    // switches.
                    if (Math.abs(allTouchX - currentX) < movedDip)
                    {
                        // do not switch pane
                        switchVolumeSpeakerWithAnimation(volumePaneShown);
                    } else
                    {
                        // switch pane
                        switchVolumeSpeakerWithAnimation(!volumePaneShown);
                    }
                    allTouchX = null;
                    result = true;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    // A cancelled gesture snaps back to the current pane.
                    switchVolumeSpeakerWithAnimation(volumePaneShown);
                    allTouchX = null;
                    result = true;
                    break;
                }
            }
        } else if (v == speakerProgressRelativeLayoutInSpeakerPane)
        {
            // progress bar touch listeners
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                {
                    // The touch x becomes a share of the bar width. With width 400, x = 100 gives
                    // 25. A finger dragged past either end gives x below 0 or above the width, so
                    // the value is clamped to 0..100.
                    double percent = event.getX() * 100.0 / speakerProgressRelativeLayoutInSpeakerPane.getWidth();
                    if (percent < 0) percent = 0;
                    else if (percent > 100) percent = 100;
                    setSpeakerPercent(percent);
                    result = true;
                    break;
                }
            }
        } else if (v == volumeProgressRelativeLayoutInVolumePane)
        {
            // progress bar touch listeners
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                {
                    double percent = event.getX() * 100.0 / volumeProgressRelativeLayoutInVolumePane.getWidth();
                    if (percent < 0) percent = 0;
                    else if (percent > 100) percent = 100;
                    setVolumePercent(percent);
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override public void onStart()
    {
        super.onStart();
        // Posted so it runs after the views are laid out; the setters scale by the bar container's
        // width, which is 0 before layout.
        volumePaneLinearLayout.post(new Runnable()
        {
            @Override public void run()
            {
                setVolumePercent(getVolumnPercent());
                setSpeakerPercent(getSpeakerPercent());
            }
        });
    }

    @Override protected void onResume()
    {
        if (adViewInSpeakerPane != null) adViewInSpeakerPane.resume();
        if (adViewInVolumePane != null) adViewInVolumePane.resume();
        super.onResume();
        // Both banners get a fresh request on every resume.
        requestViewAd();
    }

    /**
     * Sends a new AdRequest to each banner that exists.
     */
    @Override protected void requestViewAd()
    {
        if (adViewInSpeakerPane != null)
            adViewInSpeakerPane.loadAd(new AdRequest.Builder().build());
        if (adViewInVolumePane != null)
            adViewInVolumePane.loadAd(new AdRequest.Builder().build());
    }

    @Override protected void onPause()
    {
        if (adViewInSpeakerPane != null) adViewInSpeakerPane.pause();
        if (adViewInVolumePane != null) adViewInVolumePane.pause();
        super.onPause();
    }

    @Override protected void onDestroy()
    {
        if (adViewInSpeakerPane != null) adViewInSpeakerPane.destroy();
        if (adViewInVolumePane != null) adViewInVolumePane.destroy();
        super.onDestroy();
    }

    @Override public void onBackPressed()
    {
        // Back does not leave at once; only the Exit button finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Exit the Booster ?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Exit", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AllActivity.this.finish();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Set when a snap animation starts and cleared only in switchVolumeSpeaker; onTouch reads it
     * to drop touches in between.
     */
    private boolean onAnimation = false;
    /**
     * True when the volume pane is in front, false for the speaker pane.
     */
    boolean volumePaneShown = true;

    /**
     * Last step of every pane change, whether from the snap animation or the bubble animation. It
     * clears the animation flag, makes only the chosen pane visible, and asks for a layout pass so
     * the manually moved panes are put back in place.
     */
    private void switchVolumeSpeaker(boolean newVolumePaneShown)
    {
        onAnimation = false;
        // Worked out before the field is overwritten, so a snap back to the pane already shown
        // does not count toward the interstitial.
        boolean switched = volumePaneShown != newVolumePaneShown;
        volumePaneShown = newVolumePaneShown;
        if (volumePaneShown)
        {
            volumePaneLinearLayout.setVisibility(View.VISIBLE);
            speakerPaneLinearLayout.setVisibility(View.INVISIBLE);
        } else
        {
            speakerPaneLinearLayout.setVisibility(View.VISIBLE);
            volumePaneLinearLayout.setVisibility(View.INVISIBLE);
        }
        allFrameLayout.requestLayout();

        // On every third switch the preloaded interstitial is shown, and a new one is created and
        // loaded for the next time. A snap-back to the same pane is no switch.
        if (switched && ++SWITCH_COUNT % 3 == 0)
        {
            requestInterstitialAd.postShow();
            requestInterstitialAd = new RequestInterstitialAd();
            requestInterstitialAd.requestAd();
        }
    }

    /**
     * Animates by calling itself through postDelayed every 50ms, each tick moving both panes one
     * step toward x = 0 and keeping the gap between them. It stops when the target pane would pass
     * 0. At density 2 the step is 100px, so a target pane at -1000 reaches 0 after ten ticks and
     * finishes on the eleventh.
     */
    private void switchVolumeSpeakerWithAnimation(final boolean newVolumePaneShown)
    {
        onAnimation = true;
        final View mainViewRef;
        final View anotherViewRef;
        if (newVolumePaneShown)
        {
            mainViewRef = volumePaneLinearLayout;
            anotherViewRef = speakerPaneLinearLayout;
        } else
        {
            mainViewRef = speakerPaneLinearLayout;
            anotherViewRef = volumePaneLinearLayout;
        }

        // Step size per tick, scaled by density so the slide speed looks the same across screens.
        float movingGap = getResources().getDisplayMetrics().density * 50;
        allFrameLayout.postDelayed(new Runnable()
        {
            @Override
            public void run() {

                float mainMovedX = mainViewRef.getX();
                float anotherMovedX = anotherViewRef.getX();
                // A pane right of the origin moves left and one at or left of it moves right;
                // crossing zero ends the animation without a last layout, and switchVolumeSpeaker
                // places the panes.
                if (mainMovedX > 0)
                {
                    mainMovedX -= movingGap;
                    anotherMovedX -= movingGap;
                    if (mainMovedX < 0)
                    {
                        switchVolumeSpeaker(newVolumePaneShown);
                        return;
                    }
                }
                else
                {
                    mainMovedX += movingGap;
                    anotherMovedX += movingGap;
                    if (mainMovedX > 0)
                    {
                        switchVolumeSpeaker(newVolumePaneShown);
                        return;
                    }
                }

                int width = allFrameLayout.getWidth();
                int height = allFrameLayout.getHeight();
                mainViewRef.layout((int) (mainMovedX), 0, (int) (width + mainMovedX), height);
                anotherViewRef.layout((int) (anotherMovedX), 0, (int) (width + anotherMovedX), height);

                // Schedules the next tick; the recursion ends only through one of the two returns
                // above.
                switchVolumeSpeakerWithAnimation(newVolumePaneShown);
            }
        }, 50);
    }

    private void setVolumePercent(double percent)
    {
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) volumeProgressViewInVolumePane.getLayoutParams();
            // The filled view's width is the same share of its container. A 400px container at
            // 37.5 percent gives 150px.
            layoutParams.width = (int) (volumeProgressRelativeLayoutInVolumePane.getWidth() * percent / 100f);
            volumeProgressViewInVolumePane.setLayoutParams(layoutParams);
        }

        volumeProgressRelativeLayoutInVolumePane.requestLayout();
        // The int cast truncates, so 37.5 shows as "37" in the circle of each pane and in the bar
        // label.
        volumeCircleTextViewInVolumePane.setText(String.valueOf((int) (percent)));
        volumeCircleTextViewInSpeakerPane.setText(String.valueOf((int) (percent)));
        volumeProgressTextViewInVolumePane.setText(String.valueOf((int) (percent)));
    }

    /**
     * Tapping the speaker circle while the volume pane shows plays the bubble swap and then
     * switches to the speaker pane.
     */
    @AutoInjecter.ViewOnClickListener(R.id.speakerCircleButtonRelativeLayoutInVolumePane)
    private void onSpeakerCircleButtonInVolumePaneClicked(final RelativeLayout speakerCircleButtonRelativeLayoutInVolumePane)
    {
        switchBubble(speakerCircleButtonRelativeLayoutInVolumePane, volumeCircleButtonRelativeLayoutInVolumePane, false);
    }

    @AutoInjecter.ViewOnClickListener(R.id.volumeCircleButtonRelativeLayoutInVolumePane)
    private void onVolumeCircleButtonInVolumePaneClicked(final RelativeLayout volumeCircleButtonRelativeLayoutInVolumePane)
    {
        // Tapping the circle of the pane already shown opens the rating prompt instead of
        // switching.
        rateUsYourFeedback();
    }

    @AutoInjecter.ViewOnClickListener(R.id.boostNowRelativeLayoutInVolumePane)
    private void onBoostNowButtonInVolumePaneClicked(RelativeLayout boostNowRelativeLayoutInVolumePane)
    {
        new BoostTask()
        {
            @Override protected double getPercent()
            {
                // The starting value is read back from the bar label, which setVolumePercent fills
                // with a whole number.
                return Double.parseDouble(volumeProgressTextViewInVolumePane.getText().toString());
            }
            @Override protected void setPercent(double percent)
            {
                setVolumePercent(percent);
                // Each value the task reports both moves the volume bar and marks the volume as
                // boosted.
                setBoosted(Booster.VOLUME);
            }
        }.execute();
    }

    private void setSpeakerPercent(double percent)
    {
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) speakerProgressViewInSpeakerPane.getLayoutParams();
            layoutParams.width = (int) (speakerProgressRelativeLayoutInSpeakerPane.getWidth() * percent / 100f);
            speakerProgressViewInSpeakerPane.setLayoutParams(layoutParams);
        }

        speakerProgressRelativeLayoutInSpeakerPane.requestLayout();

        speakerCircleTextViewInSpeakerPane.setText(String.valueOf((int) (percent)));
        speakerCircleTextViewInVolumePane.setText(String.valueOf((int) (percent)));
        speakerProgressTextViewInSpeakerPane.setText(String.valueOf((int) (percent)));
    }

    @AutoInjecter.ViewOnClickListener(R.id.volumeCircleButtonRelativeLayoutInSpeakerPane)
    private void onVolumeCircleButtonInSpeakerPaneClicked(final RelativeLayout volumeCircleButtonRelativeLayoutInSpeakerPane)
    {
        // The mirror of the volume-pane handler: swaps the bubbles, then brings the volume pane to
        // the front.
        switchBubble(volumeCircleButtonRelativeLayoutInSpeakerPane, speakerCircleButtonRelativeLayoutInSpeakerPane, true);
    }

    @AutoInjecter.ViewOnClickListener(R.id.speakerCircleButtonRelativeLayoutInSpeakerPane)
    private void onSpeakerCircleButtonInSpeakerPaneClicked(final RelativeLayout speakerCircleButtonRelativeLayoutInSpeakerPane)
    {
        rateUsYourFeedback();
    }

    @AutoInjecter.ViewOnClickListener(R.id.boostNowRelativeLayoutInSpeakerPane)
    private void onBoostNowButtonInSpeakerPaneClicked(RelativeLayout boostNowRelativeLayoutInSpeakerPane)
    {
        new BoostTask()
        {
            @Override protected double getPercent()
            {
                // Reads the speaker bar label, which setSpeakerPercent fills with a whole number.
                return Double.parseDouble(speakerProgressTextViewInSpeakerPane.getText().toString());
            }
            @Override protected void setPercent(double percent)
            {
                setSpeakerPercent(percent);
                setBoosted(Booster.SPEAKER);
            }
        }.execute();
    }

    /**
     * Swaps the two circle buttons by scaling each toward the other's size. The ratio is
     * small/big, and the reverse animation uses its reciprocal.
     */
    private void switchBubble(View smallBubble, View bigBubble, boolean newVolumePaneShown)
    {
        // With a 100px small bubble and a 200px big one the ratio is 0.5, so the big bubble
        // shrinks to half and the small one grows by 1 / 0.5 = 2.
        float ratioX = smallBubble.getWidth() / (float)bigBubble.getWidth();
        float ratioY = smallBubble.getHeight()/ (float)bigBubble.getHeight();
        ScaleAnimation bigBubbleAnimation = new ScaleAnimation(1f, ratioX, 1f, ratioY, Animation.RELATIVE_TO_PARENT, 1 + 0.18f, Animation.RELATIVE_TO_PARENT, -0.16f);
        bigBubbleAnimation.setDuration(1000);

        ScaleAnimation smallBubbleAnimation = new ScaleAnimation(1f, 1f/ratioX, 1f, 1f/ratioY, Animation.RELATIVE_TO_SELF, 1.56f, Animation.RELATIVE_TO_PARENT, -0.08f);
        smallBubbleAnimation.setDuration(1000);
        // The pane switch waits for the small bubble's 1000ms animation to end; onAnimation is not
        // set here, so touches still reach onTouch during the swap.
        smallBubbleAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation)
            {

            }

            @Override public void onAnimationEnd(Animation animation)
            {
                switchVolumeSpeaker(newVolumePaneShown);
            }

            @Override public void onAnimationRepeat(Animation animation)
            {

            }
        });

        bigBubble.startAnimation(bigBubbleAnimation);
        smallBubble.startAnimation(smallBubbleAnimation);
    }

    private void rateUsYourFeedback()
    {
        new AlertDialog.Builder(this)
                .setMessage("Rate us your feedback!")
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Opens the store listing for this app's own package name.
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
                        );
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).show();
    }
}
