/*
 * Plays a live camera stream on a TextureView, lets the user switch cameras and steer pan, tilt
 * and zoom, and captures a frame to return to the caller. onCreate turns the intent's BridgeModel
 * into a camera list, picks the camera at initIndex, and getPlayUriById posts for an rtsp preview
 * address. When the address arrives it is stored in the static previewUri, and startAndStopPlay
 * and startRealPlay start the player on a background thread. Player callbacks return through
 * onPlayerStatus, which moves playerStatus and the isStart and isPlayBtn flags on the UI thread;
 * those fields gate the play toggle, direction control and surface handling. Cameras picked in the
 * popup arrive as sticky EventBus MonitorBean events and take the same path as the first camera.
 */
package org.dalsabex.player.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;
import com.garmelio.hkplayer.BridgeModel;
import com.garmelio.sszwb.R;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.dalsabex.player.bean.MonitorBean;
import org.dalsabex.player.dialog.MenuPopup;
import org.dalsabex.player.fragment.VideoCheckInDialogFragment;
import org.dalsabex.player.network.DeviceControlUtil;
import org.dalsabex.player.network.bean.PlayUriBean;
import org.dalsabex.player.util.FakeR;
import org.dalsabex.player.util.FastClickUtils;
import org.dalsabex.player.util.GsonUtil;
import org.dalsabex.player.util.MyUtils;
import org.dalsabex.player.util.OkHttpUtil;
import org.dalsabex.player.util.PlayerStatus;
import org.dalsabex.player.util.ProgressDialogUtil;
import org.dalsabex.player.util.ScreenUtils;
import org.dalsabex.player.util.ScreenshotUtil;
import org.dalsabex.player.view.VideoSeekBar;

/**
 * The activity is its own listener for surface, player, seek bar, touch, click, check-in fragment
 * and screenshot callbacks, so all of them read and write the shared fields below.
 */
public class PlayActivity extends FragmentActivity
        implements
        TextureView.SurfaceTextureListener,
        HikVideoPlayerCallback, // 播放回调
        VideoSeekBar.OnVideoSeekBarListener, // 底部拉杆监听
        View.OnTouchListener, // 预览控制云台控制
        View.OnClickListener,
        VideoCheckInDialogFragment.OnVideoCheckInListener,
        ScreenshotUtil.OnScreenshotListener{ // 截图接口

    /**
     * Created by the factory in onCreate; every start, stop and capture in this class goes through
     * this one instance, and it is also handed to the check-in fragment and the screenshot helper.
     */
    private HikVideoPlayer hikPlayer;
    private String uri;
    /**
     * True means the next toggle starts playback; onPlayerStatus sets it false on SUCCESS so the
     * next toggle stops, and stopPlay and the EXCEPTION branch set it back to true.
     */
    private boolean isStart = true; // 点击播放状态[true:初始状态，播放,暂停]
    /**
     * Moves IDLE to LOADING in startRealPlay, then to SUCCESS, FAILED or EXCEPTION in
     * onPlayerStatus; SUCCESS becomes STOPPING when the surface is destroyed and IDLE in stopPlay.
     * Direction control, stopPlay and the surface restart act only on SUCCESS or STOPPING.
     */
    private PlayerStatus playerStatus = PlayerStatus.IDLE;
    /**
     * Set true when any preview address request ends, whether it succeeds or fails; it is never
     * set back to false here, so the "getting link" toast can only appear before the first request
     * ends.
     */
    private boolean isUriFinish = false;
    private MonitorBean monitorBean;
    private BridgeModel bridgeModel;
    /**
     * Mirrors isStart and is passed to changeBottomPlayIcon before each toggle.
     */
    private boolean isPlayBtn = true;
    /**
     * Static, so its value outlives one activity instance; getPlayUriById empties it before each
     * request and the success callback fills it.
     */
    private static String previewUri = "";

    private VideoCheckInDialogFragment mFragment;
    /**
     * Built by initData in the same order as bridgeModel.list, so bridgeModel.initIndex indexes
     * both; handed to the camera popup.
     */
    ArrayList<MonitorBean> monitorList = new ArrayList<>();
    /**
     * Stays false while a screenshot is running so a second tap on the capture button is ignored;
     * onSuccess and the final onError branch set it back to true.
     */
    private boolean isClickable = true;//禁止重复点击
    /**
     * Counts capture attempts for the current tap; reset to 0 on each tap and read in onError to
     * limit retries.
     */
    private AtomicInteger mRetryCount = new AtomicInteger();

    private MenuPopup popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fakeR must exist before setContentView and initView, because every layout, id and
        // drawable lookup in this class goes through it.
        fakeR = new FakeR(this);
        setContentView(fakeR.getId("layout", "activity_play"));

        mScreenshotUtil = new ScreenshotUtil(this, this);

        // The caller must pass a serializable BridgeModel under "bridge_model"; initView and
        // initData read its fields directly.
        bridgeModel = (BridgeModel) getIntent().getSerializableExtra("bridge_model");
        // The player is created before initData, because setMonitorBean hands it to the check-in
        // fragment.
        hikPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        initView();
        // Runs after initView, which assigns videoLayout.
        initViewSize(videoLayout);
        // Registering delivers any sticky MonitorBean at once on the main thread, so eventMessage
        // can run before initData picks the first camera.
        eventbusRegister();

        initData();
    }

    /**
     * A null or empty camera list leaves monitorList empty and monitorBean null, so the play
     * controls open the camera popup instead of playing.
     */
    private void initData() {
        List<BridgeModel.BridgeCameraModel> infosList = bridgeModel.list;
        if (infosList != null && !infosList.isEmpty()) {
            monitorList.clear();
            for (BridgeModel.BridgeCameraModel item : infosList) {
                MonitorBean bean = new MonitorBean();
                bean.setAreaName(item.name);
                bean.setCameraId(item.id);
                // Cameras with control set get type "0", which shows the direction and zoom panel;
                // all others get "1", which hides it.
                if (item.control) {
                    bean.setCamType("0");
                } else {
                    bean.setCamType("1");
                }
                bean.setCamera(item);
                monitorList.add(bean);
            }
            // Example: with 3 cameras and initIndex 2 the third camera is chosen and its address
            // is requested; with initIndex 3 nothing is chosen and monitorBean stays null.
            if (infosList.size() > bridgeModel.initIndex) {
                MonitorBean bean = monitorList.get(bridgeModel.initIndex);
                setMonitorBean(bean);
                modifyTitleName(bean.getAreaName());
                String id = bean.getCameraId();
                String type = bean.getCamType();
                showPanelStyle(type);
                getPlayUriById(id, bean.getCamera());
            }
        }
    }

    RelativeLayout backBtn;
    Button enlargeBtn, shrinkBtn, enforceLawBtn, callRollBtn;
    ImageView onOffIcon;
    TextureView textureView; // surfaceview 支持
    ProgressBar progressBar;
    TextView resultHintText;
    TextView titleName;
    RelativeLayout title;
    LinearLayout funContainer;
    VideoSeekBar seekBar;
    RelativeLayout videoLayout, enlargeContainer, shrinkContainer;
    Button upBtn, leftBtn, rightBtn, bottomBtn;
    private ScreenshotUtil mScreenshotUtil;
    private FakeR fakeR;
    /**
     * Direction and zoom buttons get touch listeners so a press starts the movement and the
     * release stops it; the other controls get click listeners.
     */
    private void initView() {
        backBtn = findViewById(fakeR.getId("id", "go_back_btn"));
        backBtn.setOnClickListener(this);
        enlargeBtn = findViewById(fakeR.getId("id", "id_enlarge_btn"));
        enlargeBtn.setOnTouchListener(this);
        shrinkBtn = findViewById(fakeR.getId("id", "id_shrink_btn"));
        shrinkBtn.setOnTouchListener(this);
        enforceLawBtn = findViewById(fakeR.getId("id", "id_enforce_law_btn"));
        enforceLawBtn.setOnClickListener(this);
        callRollBtn = findViewById(fakeR.getId("id", "id_call_roll_btn"));
        callRollBtn.setOnClickListener(this);
        onOffIcon = findViewById(fakeR.getId("id", "id_on_off_icon"));
        onOffIcon.setOnClickListener(this);
        textureView = findViewById(fakeR.getId("id", "texture_view"));
        progressBar = findViewById(fakeR.getId("id", "progress_bar"));
        resultHintText = findViewById(fakeR.getId("id", "result_hint_text"));
        titleName = findViewById(fakeR.getId("id", "play_title_name"));
        title = findViewById(fakeR.getId("id", "id_video_title"));
        title.setOnClickListener(this);
        funContainer = findViewById(fakeR.getId("id", "function_btn_container"));
        seekBar = findViewById(fakeR.getId("id", "video_seek_bar"));
        videoLayout = findViewById(fakeR.getId("id", "video_play_container"));
        videoLayout.setOnClickListener(this);
        enlargeContainer = findViewById(fakeR.getId("id", "id_enlarge_container"));
        shrinkContainer = findViewById(fakeR.getId("id", "id_shrink_container"));
        upBtn = findViewById(fakeR.getId("id", "id_up_btn"));
        upBtn.setOnTouchListener(this);
        leftBtn = findViewById(fakeR.getId("id", "id_left_btn"));
        leftBtn.setOnTouchListener(this);
        rightBtn = findViewById(fakeR.getId("id", "id_right_btn"));
        rightBtn.setOnTouchListener(this);
        bottomBtn = findViewById(fakeR.getId("id", "id_bottom_btn"));
        bottomBtn.setOnTouchListener(this);
        textureView.setSurfaceTextureListener(this);
        seekBar.setOnVideoSeekBarListener(this);
        seekBar.setLiveSeekBarStyle();

        // The check-in fragment receives a new BridgeModel holding only api, token and project
        // ids, without the camera list; it is created once here and doFragment reuses the same
        // instance.
        mFragment = VideoCheckInDialogFragment.newInstance(new BridgeModel(bridgeModel.api, bridgeModel.token, bridgeModel.projectId, bridgeModel.projectSourceId), this);
    }

    private void eventbusRegister() {
        // The isRegistered check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sets the portrait video area to full screen width and one third of screen height; for
     * example a 1080x1920 display gives 1080x640. The view's parent must be a LinearLayout, or the
     * cast fails.
     */
    private void initViewSize(View layout) {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels/3;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = w_screen;
        layoutParams.height = h_screen;
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Kept between press and release, so stopMovingDirection sends the same command that
     * startMovingDirection sent.
     */
    private String ori = "UP"; // 视频控制移动参数
    /**
     * Does nothing unless a stream is playing; a view id not listed below leaves ori at its
     * previous command.
     */
    private void startMovingDirection(View view) {
        if(playerStatus == PlayerStatus.SUCCESS) {
            if (view.getId() == fakeR.getId("id","id_enlarge_btn")) {
                ori = "ZOOM_IN";
            } else if (view.getId() == fakeR.getId("id","id_shrink_btn")) {
                ori = "ZOOM_OUT";
            } else if (view.getId() == fakeR.getId("id","id_up_btn")) {
                ori = "UP";
            } else if (view.getId() == fakeR.getId("id","id_left_btn")) {
                ori = "LEFT";
            } else if (view.getId() == fakeR.getId("id","id_right_btn")) {
                ori = "RIGHT";
            } else if (view.getId() == fakeR.getId("id","id_bottom_btn")) {
                ori = "DOWN";
            }

            if (monitorBean != null) {
                // Action 0 starts the movement for the current camera.
                DeviceControlUtil.getInstance().startControlDevice(monitorBean.getCamera(), getControlPostParam(ori, 0));
            }
        }
    }

    private void stopMovingDirection() {
        if(playerStatus == PlayerStatus.SUCCESS) {
            if (monitorBean != null) {
                // Action 1 stops the movement started with the same ori.
                DeviceControlUtil.getInstance().stopControlDevice(monitorBean.getCamera(), getControlPostParam(ori, 1));
            }
        }
    }

    /**
     * Reads monitorBean's camera id without a null check, so both callers check monitorBean first.
     */
    private Map<String, Object> getControlPostParam(String orientation, int action) {
        Map<String, Object> param = new HashMap<>();
        param.put("presetIndex", 20);
        param.put("action", action);
        param.put("speed", 17);
        param.put("command", orientation);
        param.put("cameraIndexCode", monitorBean.getCameraId());

        return param;
    }

    private void showPartShadow(View v) {
        // A new popup is built on each call with the current camera list.
        popupView = new MenuPopup();
        popupView.setData(monitorList);
        popupView.show(getFragmentManager(), "");
    }

    /**
     * Keeps the check-in fragment pointed at the same camera and player as this activity.
     */
    public void setMonitorBean(MonitorBean monitorBean) {
        this.monitorBean = monitorBean;

        if(mFragment != null) {
            mFragment.setMonitorBean(hikPlayer, monitorBean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the texture survived the pause, its availability callback is not called again by the
        // view, so it is called here to restart a stream left in STOPPING.
        if (textureView.isAvailable()) {
            Log.e("HikVision_Video","onResume: onSurfaceTextureAvailable");
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a playing stream through the same path as surface destruction, which leaves
        // STOPPING so onResume restarts it.
        if (textureView.isAvailable()) {
            Log.e("HikVision_Video","onPause: onSurfaceTextureDestroyed");
            onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
        }
    }

    private void topStartPlay() {

        startAndStopPlay();
    }

    private void bottomStartPlay() {
        startAndStopPlay();
    }

    private void changeBottomPlayIcon(boolean isPlay) {
        // True shows the stop icon and false shows the start icon.
        onOffIcon.setImageResource(isPlay ? fakeR.getId("drawable", "center_stop_icon") : fakeR.getId("drawable", "center_start_icon"));
    }

    private void startAndStopPlay() {
        // Only a hint; the method goes on even while the address is still being fetched.
        if(!isUriFinish) {
            ToastUtils.showShort("正在获取播放连接...");
        }

        if(isStart) {
            // Starts only when not already playing and previewUri holds an rtsp address; with an
            // empty previewUri, for example, nothing starts.
            if (playerStatus != PlayerStatus.SUCCESS && getPreviewUri()) {
                startRealPlay(textureView.getSurfaceTexture());// 已监听
            }
        } else {
            stopPlay(); // 已监听
        }
    }

    /**
     * Acts only on a playing stream: it returns to IDLE, clears the hint text and resets both
     * flags so the next toggle starts again.
     */
    private void stopPlay() {
        if(playerStatus == PlayerStatus.SUCCESS) {
            playerStatus = PlayerStatus.IDLE;
            progressBar.setVisibility(View.GONE);
            resultHintText.setVisibility(View.VISIBLE);
            resultHintText.setText("");
            hikPlayer.stopPlay();
            isStart = true;
            isPlayBtn = true;
        }
    }

    private void startRealPlay(SurfaceTexture surface) {

        // LOADING is set before the play thread starts, so a second toggle in the meantime still
        // sees a state other than SUCCESS.
        playerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(View.VISIBLE);
        resultHintText.setVisibility(View.GONE);
        hikPlayer.setSurfaceTexture(surface);

        // startRealPlay on the player runs off the UI thread; a false return is reported as FAILED
        // with the player's last error, so it reaches the UI through the same path as callback
        // failures.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!hikPlayer.startRealPlay(uri, PlayActivity.this)) {
                    Log.d("HikVision_Video","Uri : " + uri);
                    onPlayerStatus(Status.FAILED, hikPlayer.getLastError());
                }
            }
        }).start();
    }

    private boolean getPreviewUri() {
        // previewUri is static, but getPlayUriById clears it, so only the URI fetched for the
        // current camera is played.
        uri = previewUri;
        // The address is copied into uri, which the play thread reads; it counts as playable only
        // if non-empty and containing "rtsp".
        return !TextUtils.isEmpty(uri) && uri.contains("rtsp");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 切换成横屏
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeDisplay();
            // 切换成竖屏
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitDisplay();
        }
    }

    private void landscapeDisplay() {
        // Landscape hides the system bars, title and buttons and stretches the video area to the
        // full screen size.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        title.setVisibility(View.GONE);
        funContainer.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth();
        layoutParams.height = ScreenUtils.getScreenHeight();
        videoLayout.setLayoutParams(layoutParams);
    }

    private void portraitDisplay() {
        // Portrait restores the bars and controls and goes back to the one-third-height size from
        // initViewSize.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        title.setVisibility(View.VISIBLE);
        funContainer.setVisibility(View.VISIBLE);
        initViewSize(videoLayout);
    }

    @Override
    public void onPlayerStatus(final Status status, final int errorCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        LogUtils.d("HikVision_Video","startRealPlay status : " + String.valueOf(status));
                        switch (status) {
                            case SUCCESS: {
                                // After SUCCESS the next toggle stops playback, and the screen
                                // stays on while video is shown.
                                isStart = false;
                                isPlayBtn = false;
                                playerStatus = PlayerStatus.SUCCESS;
                                resultHintText.setVisibility(View.GONE);
                                textureView.setKeepScreenOn(true);
                            } break;
                            case FAILED: {
                                // FAILED leaves isStart true, so the next toggle tries again
                                // because the status is not SUCCESS; the code is shown in hex, for
                                // example 255 as "ff".
                                playerStatus = PlayerStatus.FAILED;
                                resultHintText.setVisibility(View.VISIBLE);
                                resultHintText.setText(MessageFormat.format("预览失败，错误码：{0}", Integer.toHexString(errorCode)));
                            } break;
                            case EXCEPTION: {
                                playerStatus = PlayerStatus.EXCEPTION;
                                // On EXCEPTION the stream is stopped here, so the next tap or
                                // camera starts it again, as after stopPlay.
                                hikPlayer.stopPlay();
                                isStart = true;
                                isPlayBtn = true;
                                resultHintText.setVisibility(View.VISIBLE);
                                resultHintText.setText(MessageFormat.format("取流发生异常，错误码：{0}", Integer.toHexString(errorCode)));
                            } break;
                            default: break;
                        }
                    }
                });
            }
        }).start();
    }

    private void modifyTitleName(String name) {
        titleName.setText(name);
    }

    // 点击左侧弹窗接受数据
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventMessage(MonitorBean msg) {
        setMonitorBean(msg);
        modifyTitleName(msg.getAreaName());
        String id = msg.getCameraId();
        String type = msg.getCamType();
        showPanelStyle(type);
        getPlayUriById(id, msg.getCamera());
    }

    private void showPanelStyle(String type) {
        // A type other than "0" or "1" leaves the panel as it was.
        if(type.equals("0")) {
            showCameraType0();
        } else if(type.equals("1")) {
            showCameraType1();
        }
    }

    /**
     * Shows the zoom containers and all four direction buttons for controllable cameras.
     */
    private void showCameraType0() {
        enlargeContainer.setVisibility(View.VISIBLE);
        shrinkContainer.setVisibility(View.VISIBLE);
        upBtn.setVisibility(View.VISIBLE);
        bottomBtn.setVisibility(View.VISIBLE);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the same six controls for cameras without control.
     */
    private void showCameraType1() {
        enlargeContainer.setVisibility(View.GONE);
        shrinkContainer.setVisibility(View.GONE);
        upBtn.setVisibility(View.GONE);
        bottomBtn.setVisibility(View.GONE);
        leftBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * 执行截图
     */
    private void executeCaptureEvent() {

        if(playerStatus != PlayerStatus.SUCCESS) {
            ToastUtils.showShort("没有视频在播放");
        }

        // The frame is written to the path from MyUtils, and the success toast depends only on the
        // player's return value.
        if(hikPlayer.capturePicture(MyUtils.getCaptureImagePath(this))) {
            ToastUtils.showShort("抓图成功");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Restarts only a stream stopped by surface loss; first availability does nothing, since
        // playback waits for the preview address.
        if(playerStatus == PlayerStatus.STOPPING) // 重新开始播放
        {
            startRealPlay(textureView.getSurfaceTexture());
            Log.d("HikVision_Video","onSurfaceTextureAvailable: startRealPlay");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Only a playing stream is marked STOPPING, so streams that were idle, loading or failed
        // are not restarted on resume.
        if(playerStatus == PlayerStatus.SUCCESS)
        {
            playerStatus = PlayerStatus.STOPPING;
            hikPlayer.stopPlay();
            Log.d("HikVision_Video","onSurfaceTextureDestroyed: stopPlay");
        }
        // Returning true lets the TextureView release the SurfaceTexture; the app keeps no use of
        // it once its stream is stopped.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void videoFullScreenPlay(boolean isLANDSCAPE) {
        // Asks for a fixed orientation; the layout change then follows in onConfigurationChanged.
        setRequestedOrientation(isLANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void videoOnOff(boolean onOff) {
        if(monitorBean != null) {
            topStartPlay();
            changeBottomPlayIcon(onOff);
        } else {
            seekBar.setPlayStatus(false);
            showPartShadow(title);
        }
    }

    @Override
    public void screenChange(boolean isFullScreen) { // true: 全屏; false: 半屏
        // Full screen maps to landscape and half screen to portrait.
        videoFullScreenPlay(isFullScreen);
    }

    @Override
    public void videoProgressChange(int progress) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the camera picked from the popup, so a reopened screen doesn't receive it, then
        // unregisters so the bus holds no reference after destruction.
        EventBus.getDefault().removeStickyEvent(MonitorBean.class);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 通过监控点编号获取预览地址
     */
    private void getPlayUriById(String cameraId, BridgeModel.BridgeCameraModel camera) {
        // previewUri is emptied first, so a toggle before the reply cannot play the previous
        // camera's address.
        progressBar.setVisibility(View.VISIBLE);
        previewUri = "";
        Map<String, Object> param = new HashMap<>();
        param.put("cameraIndexCode", cameraId);
        // Asks for an rtsp address with the expand option "transcode=1"; the rtsp protocol matters
        // because getPreviewUri rejects addresses without "rtsp".
        param.put("protocol", "rtsp");
        param.put("expand", "transcode=1");

        try {
            // The endpoint and request headers come from the chosen camera, so each camera can
            // point at its own server.
            OkHttpUtil.post(camera.monitorApi + "/artemis/api/video/v1/cameras/previewURLs",
                    camera.headers, param, "preview", new OkHttpUtil.OnOkHttpListener() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Marks the fetch done even on failure so the "getting link" toast
                            // stops; previewUri stays empty.
                            isUriFinish = true;

                            PlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final String data) {
                            // The reply is parsed on the UI thread; with valid data, stopPlay ends
                            // any stream and resets isStart, so videoOnOff(true) then starts the
                            // new address through startAndStopPlay.
                            isUriFinish = true;
                            Log.d("HikVision_Video","url response : " + data);

                            PlayActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        PlayUriBean bean = GsonUtil.fromJson(data, PlayUriBean.class);
                                        if (null != bean && null != bean.getData()) {
                                            previewUri = bean.getData().getUrl();
                                            stopPlay();
                                            videoOnOff(true);
                                            seekBar.setPlayStatus(true);
                                        }
                                    } catch (Exception e)
                                    {
                                        // A reply that fails to parse is only logged, leaving
                                        // previewUri empty and no stream started.
                                        Log.e("HikVision_Video", e.getMessage(), e);
                                    }
                                }
                            });
                        }
                    });
        } catch (final IOException e) {
            // An IOException thrown by the post call itself is handled like onFailure.
            isUriFinish = true;
            PlayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press starts a movement and release or cancel stops it, so a drag off the button still
        // stops the camera.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: startMovingDirection(v); break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: stopMovingDirection(); break;
            default: break;
        }

        // Returning false lets the button's own touch handling still run.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == fakeR.getId("id", "go_back_btn")) {
            finish();
        } else if (v.getId() == fakeR.getId("id", "id_enforce_law_btn")) {
            if(null == monitorBean) {
                Toast.makeText(this, "数据初始化失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                // Each tap resets the retry count, shows the progress dialog and captures from the
                // current player and camera; taps during a capture are ignored.
                if (isClickable) {
                    isClickable = false;
                    mRetryCount.set(0);

                    ProgressDialogUtil.instance(this).show();
                    mScreenshotUtil.doScreenshot(hikPlayer, monitorBean.getCameraId(), monitorBean.getCamera());
                }
            }
        } else if (v.getId() == fakeR.getId("id", "id_on_off_icon")) {
            // FastClickUtils drops rapid repeat taps.
            if(!FastClickUtils.isFastClick()) {
                if(monitorBean != null) {
                    // The icon and bar state are set from the flags before toggling: while idle
                    // both are true, so the stop icon shows and playback starts.
                    changeBottomPlayIcon(isPlayBtn);
                    seekBar.setPlayStatus(isStart);
                    bottomStartPlay();
                } else {
                    showPartShadow(title);
                }
            }
        } else if (v.getId() == fakeR.getId("id", "video_play_container")) {
            // Tapping the video area shows or hides the seek bar with an animation.
            seekBar.setBarVisibilityWithAnimation();
        } else if (v.getId() == fakeR.getId("id", "id_video_title")) {
            showPartShadow(v);
        } else if (v.getId() == fakeR.getId("id", "id_call_roll_btn")) {
            if(null == monitorBean) {
                Toast.makeText(this, "数据初始化失败，请重试", Toast.LENGTH_SHORT).show();
            } else {
                // Shows the check-in fragment, which setMonitorBean keeps pointed at the current
                // camera.
                doFragment(true);
            }
        }
    }

    /**
     * 关闭fragment
     */
    @Override
    public void onClose() {
        // Called by the check-in fragment to hide itself.
        doFragment(false);
    }

    /**
     * 控制fragment显示隐藏
     * @param isShow true 显示（未add过则先add），false 隐藏已add的fragment
     */
    private void doFragment(boolean isShow) {
        // The first show adds the fragment to the fl_video_check_in container, using R directly,
        // not fakeR; later calls show or hide that same instance, and hiding one never added does
        // nothing.
        if(null != mFragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            if (isShow) {
                if (mFragment.isAdded()) {
                    ft.show(mFragment);
                } else {
                    ft.add(R.id.fl_video_check_in, mFragment, mFragment.getTag());
                }

                ft.commit();
            } else {
                if (mFragment.isAdded()) {
                    ft.hide(mFragment);
                    ft.commit();
                }
            }
        }
    }

    @Override
    public void onSuccess(final String path) {
        // Re-enables the capture button before the UI work, then dismisses the dialog and ends the
        // screen with the image path.
        isClickable = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.instance(PlayActivity.this).dismiss();
                Intent intent = new Intent();
                intent.putExtra("action", 1);
                intent.putExtra("imagePath", path);
                // The caller gets action 1 and the saved image path.
                setResult(RESULT_OK, intent);
                PlayActivity.this.finish();
            }
        });
    }

    @Override
    public void onError(Exception e) {
        //重试
        if (mRetryCount.incrementAndGet() < 3) {
            mScreenshotUtil.doScreenshot(hikPlayer, monitorBean.getCameraId(), monitorBean.getCamera());
            Log.d("HikVision_Video", "retry");
        } else {
            // After the last failure, the button is re-enabled and the dialog dismissed, and a
            // toast asks the user to try again.
            isClickable = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtil.instance(PlayActivity.this).dismiss();
                    Toast.makeText(PlayActivity.this, "截图失败，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
