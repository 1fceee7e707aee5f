/*
 * Captures a still image from a camera and reports the saved file path, or an error, through
 * OnScreenshotListener. With a local player it saves the current frame on a new worker thread.
 * Without a player it asks the camera's monitor API for a manual capture, parses the returned
 * picture URL, and downloads that image to the same local path. Network results reach the listener
 * on whatever thread OkHttpUtil calls back on, so listeners must move UI work to the main thread
 * themselves.
 */
package org.dalsabex.player.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.garmelio.hkplayer.BridgeModel;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.dalsabex.player.network.bean.EnforceLawBean;

public class ScreenshotUtil {

    private static final String TAG = "ScreenshotUtil";

    /**
     * Supplies the app-specific external pictures directory.
     */
    private Context mContext;
    /**
     * May be null; each callback checks it before use.
     */
    private OnScreenshotListener mListener;

    public ScreenshotUtil(Context context, OnScreenshotListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * cameraId and camera are read only on the remote path, taken when hikPlayer is null; camera
     * must then be non-null because its monitorApi and headers are dereferenced.
     */
    public void doScreenshot(final HikVideoPlayer hikPlayer, final String cameraId,
                             BridgeModel.BridgeCameraModel camera) {
        // Returns null when external storage is unavailable, which ends the call with an error and
        // no capture.
        File file = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (file == null) {
            if (mListener != null) {
                mListener.onError(new Exception("文件初始化失败"));
            }
        } else {
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file is named by the current millisecond time plus .jpg; the same path is the
            // target for both the local capture and the remote download.
            final String filePath = new File(file, System.currentTimeMillis() + ".jpg")
                    .getAbsolutePath();
            if (hikPlayer != null) {
                // The capture runs on a fresh thread so the caller is not blocked, which means the
                // listener is called from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A false result becomes an error callback, letting the listener decide
                        // whether to retry.
                        if (hikPlayer.capturePicture(filePath)) {
                            if (mListener != null) {
                                mListener.onSuccess(filePath);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onError(new Exception("截图失败"));
                            }
                        }
                    }
                }).start();
            } else {
                // On the remote path the request body carries only the camera index code.
                Map<String, Object> params = new HashMap<>();
                params.put("cameraIndexCode", cameraId);
                try {
                    OkHttpUtil.post(camera.monitorApi + "/artemis/api/video/v1/manualCapture",
                            camera.headers, params, "capture", new OkHttpUtil.OnOkHttpListener() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    if (mListener != null) {
                                        mListener.onError(e);
                                    }
                                }

                                @Override
                                public void onSuccess(String data) {
                                    // GsonUtil returns null on malformed JSON, so a bad body ends
                                    // up in the error branch below instead of throwing.
                                    EnforceLawBean bean = GsonUtil.fromJson(data, EnforceLawBean.class);
                                    // A missing bean, a missing data object and an empty picture
                                    // URL are all reported as the same single failure.
                                    if (bean == null || bean.getData() == null || TextUtils
                                            .isEmpty(bean.getData().getPicUrl())) {
                                        if (mListener != null) {
                                            mListener.onError(new Exception("获取数据失败"));
                                        }
                                    } else {
                                        String imageUrl = bean.getData().getPicUrl();
                                        try {
                                            // The image at the returned URL is saved to the local
                                            // path chosen above. onSuccess forwards the string the
                                            // download callback supplies, not filePath itself.
                                            OkHttpUtil.downloadFileAsync(imageUrl, filePath,
                                                    new OkHttpUtil.OnOkHttpListener() {
                                                        @Override
                                                        public void onFailure(Request request, IOException e) {
                                                            if (mListener != null) {
                                                                mListener.onError(e);
                                                            }
                                                        }

                                                        @Override
                                                        public void onSuccess(String data) {
                                                            if (mListener != null) {
                                                                mListener.onSuccess(data);
                                                            }
                                                        }
                                                    });
                                        } catch (IOException e) {
                                            // A failure thrown while starting the download is
                                            // reported the same way as an asynchronous one.
                                            if (mListener != null) {
                                                mListener.onError(e);
                                            }
                                        }
                                    }
                                }
                            });
                } catch (IOException e) {
                    // Covers failures thrown while issuing the capture request itself.
                    if (mListener != null) {
                        mListener.onError(e);
                    }
                }
            }
        }
    }

    private void showError() {
        Toast.makeText(mContext, "截图失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the outcome of doScreenshot: a file path on success, or the exception that stopped
     * it.
     */
    public interface OnScreenshotListener {

        void onSuccess(String file);

        void onError(Exception e);
    }
}
