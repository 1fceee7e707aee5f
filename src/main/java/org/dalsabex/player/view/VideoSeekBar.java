/*
 * Control bar for a player, with a play/pause toggle, a full-screen toggle, a time label and a
 * seek bar; it reports user actions through OnVideoSeekBarListener. The bar hides itself: a
 * one-shot 5-second Timer posts a sticky String on EventBus, and eventMessage then fades the bar
 * out. Touching the container or showing the bar restarts that countdown. Layout, view and
 * drawable ids all come from fakeR.getId calls. The live and playback styles turn the seek bar and
 * time label off or on.
 */
package org.dalsabex.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dalsabex.player.util.FakeR;
import org.dalsabex.player.util.FastClickUtils;

public class VideoSeekBar extends BaseWidgetView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        View.OnTouchListener {

    ImageView startStopPlayBtn;
    TextView videoTimeDisplay;
    ImageView fullScreenBtn;
    SeekBar videoSeekBar;
    RelativeLayout barContainer;

    /**
     * Created inside getLayoutId during the base constructor. Because it has no field initializer,
     * the value survives the subclass field initialization that follows.
     */
    FakeR fakeR;
    private OnVideoSeekBarListener seekBarListener;
    /**
     * These initializers run after the base constructor has already called initView, so initView
     * must not set them. isDisplay starts true, meaning the bar is shown.
     */
    private boolean isPlaying = false;
    private boolean isFullScreen = false;
    private boolean isDisplay = true;
    private Timer timer;
    private TimerTask timerTask;
    private AlphaAnimation hideAnimation;
    private AlphaAnimation showAnimation;


    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // getLayoutId is the first hook the base constructor calls, so fakeR is created here for
        // initView and for every later lookup.
        fakeR = new FakeR(getContext());
        return fakeR.getId("layout", "widget_video_progressbar");
    }

    @Override
    protected void initView(View currentView, Context context) {
        registerEventBus();
        startStopPlayBtn = currentView.findViewById(fakeR.getId("id", "start_stop_play_btn"));
        startStopPlayBtn.setOnClickListener(this);
        videoTimeDisplay = currentView.findViewById(fakeR.getId("id", "video_time_display"));
        fullScreenBtn = currentView.findViewById(fakeR.getId("id", "full_screen_btn"));
        fullScreenBtn.setOnClickListener(this);
        videoSeekBar = currentView.findViewById(fakeR.getId("id", "video_seek_bar"));
        barContainer = currentView.findViewById(fakeR.getId("id", "seek_bar_container"));
        barContainer.setOnTouchListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        // Starts the first auto-hide countdown as soon as the bar is built.
        startTimer();
    }

    private void registerEventBus() {
        // The check avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setOnVideoSeekBarListener(OnVideoSeekBarListener listener) {
        seekBarListener = listener;
    }

    public void setPlayStatus(boolean status) {
        isPlaying = status;
        changeOnOffIcon(isPlaying);
    }

    public boolean getPlayStatus() {
        return isPlaying;
    }

    private void changeOnOffIcon(boolean onOff) {
        startStopPlayBtn.setImageResource(onOff
                ? fakeR.getId("drawable", "start_play")
                : fakeR.getId("drawable", "stop_play"));
    }

    private void changeFullScreenIcon(boolean isFullScreen) {
        fullScreenBtn.setImageResource(isFullScreen
                ? fakeR.getId("drawable", "portrait_screen")
                : fakeR.getId("drawable", "landscape_screen"));
    }

    public void setLiveSeekBarStyle() {
        // setProgress calls onProgressChanged when the value changes, so the listener can see 100
        // here and 0 in setPlaybackSeekBarStyle.
        videoSeekBar.setProgress(100);
        videoSeekBar.setEnabled(false);
        videoSeekBar.setVisibility(View.GONE);
        videoTimeDisplay.setVisibility(View.GONE);
    }

    public void setPlaybackSeekBarStyle() {
        videoSeekBar.setProgress(0);
        videoSeekBar.setEnabled(true);
        videoSeekBar.setVisibility(View.VISIBLE);
        videoTimeDisplay.setVisibility(View.VISIBLE);
    }

    public void setVideoPlayTime(String time) {
        videoTimeDisplay.setText(time);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change is forwarded, programmatic ones included, because fromUser is ignored.
        if (seekBarListener != null) {
            seekBarListener.videoProgressChange(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == fakeR.getId("id", "start_stop_play_btn")) {
            // Play toggling shares the 500 ms debounce in FastClickUtils, so a second tap within
            // half a second is dropped; the full-screen button has no debounce.
            if (!FastClickUtils.isFastClick()) {
                isPlaying = !isPlaying;
                changeOnOffIcon(isPlaying);
                if (seekBarListener != null) {
                    seekBarListener.videoOnOff(isPlaying);
                }
            }
        } else if (v.getId() == fakeR.getId("id", "full_screen_btn")) {
            isFullScreen = !isFullScreen;
            changeFullScreenIcon(isFullScreen);
            if (seekBarListener != null) {
                seekBarListener.screenChange(isFullScreen);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the bar container postpones hiding by restarting the 5-second countdown;
        // returning false lets the touch continue to normal handling.
        if (v.getId() == fakeR.getId("id", "seek_bar_container")) {
            reStartTimer();
        }
        return false;
    }

    private void startTimer() {
        // Does nothing while a countdown is pending, so callers call stopTimer first when they
        // want to restart it.
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Posted as sticky on the timer thread; eventMessage receives it on the main
                    // thread.
                    EventBus.getDefault().postSticky("finish");
                }
            };
            // Fires once, 5000 ms after scheduling, and does not repeat.
            timer.schedule(timerTask, 5000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so both references are cleared and
            // startTimer creates fresh ones.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void reStartTimer() {
        stopTimer();
        startTimer();
    }

    private void showView(boolean isDisplay) {
        // Changes visibility at once, with no fade. Showing restarts the countdown and hiding
        // stops it.
        barContainer.setVisibility(isDisplay ? View.VISIBLE : View.GONE);
        if (isDisplay) {
            stopTimer();
            startTimer();
        } else {
            stopTimer();
        }
    }

    private void showViewAnimation(boolean isDisplay) {
        if (isDisplay) {
            setShowAnimation(barContainer, 500);
            stopTimer();
            startTimer();
        } else {
            setHideAnimation(barContainer, 500);
            stopTimer();
        }
    }

    public void setBarVisibility() {
        isDisplay = !isDisplay;
        showView(isDisplay);
    }

    /**
     * Showing sets visibility immediately, then the fade-in runs; hiding leaves it to the fade-out,
     * which sets it GONE at its end.
     */
    public void setBarVisibilityWithAnimation() {
        isDisplay = !isDisplay;
        if (isDisplay) {
            // While hiding, showView is skipped, so the view stays visible until the fade-out
            // ends.
            showView(isDisplay);
        }
        showViewAnimation(isDisplay);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventMessage(String msg) {
        // The state is forced to hidden instead of toggled, so repeated events leave the bar
        // hidden.
        isDisplay = false;
        showViewAnimation(isDisplay);
    }

    @Override
    public void onViewRemoved(View child) {
        // Runs whenever any child view is removed from this layout.
        super.onViewRemoved(child);
        EventBus.getDefault().removeStickyEvent(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window (its screen closing) also unregisters, so the bus keeps no reference.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置一个渐变消失动画
     *
     * @param view     对应的view
     * @param duration 动画时常
     */
    public void setHideAnimation(final View view, int duration) {
        // A null view or a negative duration is ignored; a duration of zero gives an instant fade.
        if (null == view || duration < 0) {
            return;
        }

        // Cancelling the previous fade first keeps two fades from acting on the view at once.
        if (null != hideAnimation) {
            hideAnimation.cancel();
        }

        hideAnimation = new AlphaAnimation(1f, 0f);// 定义动画内容
        hideAnimation.setDuration(duration);// 动画时长
        hideAnimation.setFillAfter(true);// 动画结束后停留在最后
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only when the fade ends; until then the view keeps its layout space.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(hideAnimation);
    }


    /**
     * 设置一个渐变明暗动画
     *
     * @param view     对应的view
     * @param duration 动画时常
     */
    public void setShowAnimation(final View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }

        if (null != showAnimation) {
            showAnimation.cancel();
        }

        showAnimation = new AlphaAnimation(0f, 1f);// 定义动画内容
        showAnimation.setDuration(duration);// 动画时长
        showAnimation.setFillAfter(true);// 动画结束后停留在最后
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Making the view visible as the fade-in starts covers the case where a fade-out
                // left it GONE.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        view.startAnimation(showAnimation);
    }

    /**
     * Callbacks for user actions on the bar; videoOnOff receives the play state after it has been
     * toggled.
     */
    public interface OnVideoSeekBarListener {

        void videoOnOff(boolean isOn);

        void screenChange(boolean isFullScreen);

        void videoProgressChange(int progress);
    }
}
