/*
 * Shows a horizontal list of members next to a screenshot panel for the current camera. The
 * screenshot button starts ScreenshotUtil with the player and camera given to setCameraId, and
 * this view acts as its listener. A success shows the image; each error retries until a limit is
 * reached, then a toast is shown. updateMemberLayout replaces the list and clears any earlier
 * screenshot. The adapter's callbacks remove rows from mDataList or record each member's chosen
 * status in it.
 */
package org.dalsabex.player.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.garmelio.hkplayer.BridgeModel;
import com.garmelio.sszwb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.dalsabex.player.adapter.MemberAdapter;
import org.dalsabex.player.bean.MemberBean;
import org.dalsabex.player.util.ScreenshotUtil;

public class MemberView extends LinearLayout implements View.OnClickListener, MemberAdapter.OnClickListener,
        ScreenshotUtil.OnScreenshotListener {

    private static final String TAG = "MemberView";

    /**
     * Set by setCameraId, which must be called before the screenshot button is pressed; otherwise
     * a null player and null camera reach doScreenshot.
     */
    private HikVideoPlayer mHikPlayer;
    private String mCameraId;
    private BridgeModel.BridgeCameraModel mCamera;

    private LinearLayout mRootLayout;
    private RecyclerView mRecyclerView;
    private FrameLayout mScreenshotFl;
    private SimpleDraweeView mScreenshotIv;
    private String mScreenshotFile;
    private ProgressBar mScreenshotPb;
    /**
     * Shared with the adapter by reference, so it must be changed in place and followed by a
     * notify call. It is public so other code can read the members and their status.
     */
    public List<MemberBean> mDataList = new ArrayList<>();
    private MemberAdapter mAdapter;

    /**
     * Blocks a second screenshot from starting while one is in flight; it is set back to true on
     * success or on the final failure.
     */
    private boolean isClickable = true;
    /**
     * Counts failed attempts in the current screenshot run; it is atomic because errors may arrive
     * on worker threads.
     */
    private AtomicInteger mRetryCount = new AtomicInteger();

    private ScreenshotUtil mScreenshotUtil;
    private Handler mHandler;

    public MemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mScreenshotUtil = new ScreenshotUtil(context, this);
        // Main-looper handler that moves listener callbacks, which may come from worker threads,
        // onto the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.fragment_member, this, true);
        init();
    }

    public void setCameraId(HikVideoPlayer hikPlayer, String cameraId, BridgeModel.BridgeCameraModel camera) {
        this.mHikPlayer = hikPlayer;
        this.mCameraId = cameraId;
        this.mCamera = camera;
    }

    private void init() {
        mRootLayout = findViewById(R.id.ll_member);
        mRecyclerView = findViewById(R.id.rv_member);
        findViewById(R.id.btn_screenshot).setOnClickListener(this);
        mScreenshotFl = findViewById(R.id.fl_screenshot);
        mScreenshotIv = findViewById(R.id.iv_screenshot);
        mScreenshotPb = findViewById(R.id.pb_screenshot);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(true);
        mAdapter = new MemberAdapter(mDataList);
        mAdapter.setOnClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_screenshot:
                if (isClickable) {
                    isClickable = false;
                    mRetryCount.set(0);
                    mScreenshotFl.setVisibility(View.VISIBLE);
                    mScreenshotPb.setVisibility(View.VISIBLE);
                    mScreenshotUtil.doScreenshot(mHikPlayer, mCameraId, mCamera);
                }
                break;
        }
    }

    @Override
    public void onSuccess(final String file) {
        // These fields are written on the calling thread; only the view changes are posted to the
        // main thread.
        this.mScreenshotFile = file;
        this.isClickable = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mScreenshotPb.setVisibility(View.GONE);
                mScreenshotIv.setImageURI(Uri.fromFile(new File(file)));
            }
        });
    }

    @Override
    public void onError(Exception e) {
        // Trace: the first error gives count 1 and retries, the second gives 2 and retries, and
        // the third gives 3 and shows the toast, so one click makes at most three attempts.
        int count = mRetryCount.incrementAndGet();
        if (count < 3) {
            // The retry is issued straight from the error callback's thread, with the same player
            // and camera.
            mScreenshotUtil.doScreenshot(mHikPlayer, mCameraId, mCamera);
            Log.d(TAG, "retry");
        } else {
            isClickable = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showError("截图失败，请重试");
                }
            });
        }
    }

    /**
     * A null or empty message hides the panel without a toast, which is how updateMemberLayout
     * uses it.
     */
    private void showError(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        mScreenshotFl.setVisibility(View.GONE);
        mScreenshotPb.setVisibility(View.GONE);
    }

    public String getScreenshotFile() {
        return mScreenshotFile;
    }

    public void updateMemberLayout(List<MemberBean> dataList) {
        if (!mDataList.isEmpty()) {
            mDataList.clear();
        }
        // A previous screenshot belongs to the old list, so it is forgotten and the panel is
        // hidden.
        if (mScreenshotFile != null) {
            mScreenshotFile = null;
            mScreenshotIv.getHierarchy().reset();
            showError(null);
        }
        // Resetting status to 0 changes the caller's beans so every new list starts unmarked. Null
        // or empty input hides the whole layout and leaves mDataList empty.
        if (dataList != null && !dataList.isEmpty()) {
            for (MemberBean item : dataList) {
                item.status = 0;
            }
            mDataList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
            mRootLayout.setVisibility(VISIBLE);
        } else {
            mRootLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClose(int position) {
        // position must still be a valid index in mDataList; the check-in fragment reads the
        // remaining members back from mDataList when the roll call ends.
        mDataList.remove(position);
        mAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onRadioChecked(int position, int status) {
        // Records the chosen status in place; position must be a current index in mDataList.
        mDataList.get(position).status = status;
    }
}
