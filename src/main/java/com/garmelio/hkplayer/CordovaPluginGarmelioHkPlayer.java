package com.garmelio.hkplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.dalsabex.player.activity.PlayActivity;
import org.dalsabex.player.util.GsonUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CordovaPluginGarmelioHkPlayer extends CordovaPlugin {
    protected CallbackContext callbackContext;
    protected JSONArray args;
    protected String action;
    private static String TAG = "HkPlayer";
    Activity activity;
    private static final int PLAY_RC = 100;
    private static final String PLAY = "play";
    String[] permissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // 海康威视初始化
        HikVideoPlayerFactory.initLib(null, true);
        // 工具类初始化
        Utils.init(cordova.getActivity());
        // 图片加载初始化，须在含SimpleDraweeView的布局加载之前
        Fresco.initialize(cordova.getActivity().getApplicationContext());
        // 手动设置Toast颜色与位置
        ToastUtils.setBgColor(Color.parseColor("#99000000"));
        ToastUtils.setMsgColor(Color.parseColor("#FFFFFFFF"));
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean hasPermisssion() {
        // Stops at the first missing permission; with an empty list this returns false.
        boolean ret = false;
        for (String p : permissions) {
            ret = hasPermission(this, p);
            if (!ret) {
                return ret;
            }
        }
        return ret;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Nothing to answer when no execute() call has stored a callback.
        if (this.callbackContext == null) {
            return;
        }
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                LOG.d(TAG, "Permission Denied!");
                // One denied permission fails the whole call; the pending play action is not
                // started.
                PluginResult result = new PluginResult(PluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
                this.callbackContext.sendPluginResult(result);
                return;
            }
        }
        // Resumes the action saved by execute(), since permission requests return asynchronously.
        this.doAction();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        // State is kept in fields so doAction() can run later from the permission callback; a
        // second execute() before that callback overwrites the first call's action and arguments.
        this.activity = this.cordova.getActivity();
        this.action = action;
        this.args = args;
        this.callbackContext = callbackContext;
        if (this.hasPermisssion()) {
            this.doAction();
            ret = true;
        } else {
            // Request code 0 is not checked on return, so any permission result re-runs
            // doAction().
            requestPermissions(this, 0, this.permissions);
        }
        return ret;
    }

    /**
     * Actions other than "play" do nothing and leave the callback unanswered.
     */
    private void doAction() {
        if (action.equals(PLAY)) {
            this.play(args);
        }
    }

    private void play(JSONArray args) {
        if (args != null) {
            // Expects a JSON array of BridgeModel objects; only the first element is used, and an
            // empty or null result launches nothing.
            List<BridgeModel> bridgeModelList = GsonUtil.fromJson(args.toString(), new TypeToken<ArrayList<BridgeModel>>() {
            }.getType());
            if (bridgeModelList != null && !bridgeModelList.isEmpty()) {
                BridgeModel bridgeModel = bridgeModelList.get(0);
                Intent intent = new Intent(this.activity, PlayActivity.class);
                intent.putExtra("bridge_model", bridgeModel);
                // Passing this plugin routes the result to onActivityResult with PLAY_RC.
                this.cordova.startActivityForResult(this, intent, PLAY_RC);
            }
        }
    }

    /**
     * 请求单个权限
     *
     * @param plugin      this plugin
     * @param requestCode requestCode tracking codes to identify the corresponding callback
     * @param permission  the permission to request
     */
    public static void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        requestPermissions(plugin, requestCode, new String[]{permission});
    }

    /**
     * check and request multiple permissions if CordovaInterface already implements the permission interface.
     * This method uses reflection as CordovaInterface may not have these new methods.
     *
     * @param plugin      this plugin
     * @param requestCode requestCode tracking codes to identify the corresponding callback
     * @param permissions the permissions to check and potentially request
     */
    public static void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        try {
            // Looked up by reflection so this class also runs against CordovaInterface types
            // lacking the method.
            Method requestPermission = CordovaInterface.class.getDeclaredMethod(
                    "requestPermissions", CordovaPlugin.class, int.class, String[].class);
            requestPermission.invoke(plugin.cordova, plugin, requestCode, permissions);
        } catch (NoSuchMethodException noSuchMethodException) {
            // Method is not available in the version of Cordova this project is using
            // So checking permission is unnecessary.
            LOG.d(TAG, "No need to request permissions " + Arrays.toString(permissions));
            // Without the API there is nothing to ask, so every permission is reported as granted
            // straight away.
            deliverPermissionResult(plugin, requestCode, permissions);
        } catch (IllegalAccessException illegalAccessException) {
            // Should never be caught; this is a public method
            LOG.e(TAG, "IllegalAccessException when requesting permissions " + Arrays.toString(permissions), illegalAccessException);
        } catch (InvocationTargetException invocationTargetException) {
            // This method does not throw any exceptions, so this should never be caught
            LOG.e(TAG, "invocationTargetException when requesting permissions " + Arrays.toString(permissions), invocationTargetException);

        }
    }

    /**
     * check a permission if CordovaInterface already implements the permission interface.
     * This method uses reflection as CordovaInterface may not have these new methods.
     *
     * @param plugin     this plugin
     * @param permission the permission to check
     * @return boolean if this plugin already has permission
     */
    public static boolean hasPermission(CordovaPlugin plugin, String permission) {
        try {
            Method hasPermission = CordovaInterface.class.getDeclaredMethod(
                    "hasPermission", String.class);
            // Any reflection failure below falls through to false, treating the permission as
            // missing.
            return (boolean) hasPermission.invoke(plugin.cordova, permission);
        } catch (NoSuchMethodException noSuchMethodException) {
            // Method is not available in the version of Cordova this project is using.
            // So checking permission is unnecessary.
            LOG.d(TAG, "No need to check for permission " + permission);
            return true;
        } catch (IllegalAccessException illegalAccessException) {
            // Should never be caught; this is a public method
            LOG.e(TAG, "IllegalAccessException when checking permission " + permission, illegalAccessException);
        } catch (InvocationTargetException invocationTargetException) {
            // This method does not throw any exceptions, so this should never be caught
            LOG.e(TAG, "invocationTargetException when checking permission " + permission, invocationTargetException);
        }
        return false;
    }

    /**
     * deliver a granted permission result when CordovaInterface does not implement requestPermissions.
     * This method uses reflection to call the plugin's result handler.
     *
     * @param plugin      this plugin
     * @param requestCode tracking codes to identify the corresponding callback
     * @param permissions the permissions to check and potentially request
     */
    private static void deliverPermissionResult(CordovaPlugin plugin, int requestCode, String[] permissions) {
        // Generate the request results
        int[] requestResults = new int[permissions.length];
        // Every entry is marked granted so onRequestPermissionResult proceeds to the action.
        Arrays.fill(requestResults, PackageManager.PERMISSION_GRANTED);

        try {
            Method onRequestPermissionResult = CordovaPlugin.class.getDeclaredMethod(
                    "onRequestPermissionResult", int.class, String[].class, int[].class);
            // Call the result handlers
            onRequestPermissionResult.invoke(plugin, requestCode, permissions, requestResults);
        } catch (NoSuchMethodException noSuchMethodException) {
            LOG.e(TAG, "NoSuchMethodException when delivering permissions results", noSuchMethodException);
        } catch (IllegalAccessException illegalAccessException) {
            LOG.e(TAG, "IllegalAccessException when delivering permissions results", illegalAccessException);
        } catch (InvocationTargetException invocationTargetException) {
            LOG.e(TAG, "InvocationTargetException when delivering permissions results", invocationTargetException);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed player results are ignored, leaving the callback unanswered.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PLAY_RC) {
                // Only action 1 produces a reply; any other value, including the default 0, sends
                // nothing back to JavaScript.
                int action = data.getIntExtra("action", 0);
                switch (action) {
                    case 1:
                        String url = data.getStringExtra("imagePath");
                        // imagePath may be null if the extra is absent; JSONObject.put then drops
                        // the key.
                        if (this.callbackContext != null) {
                            try {
                                JSONObject jo = new JSONObject();
                                jo.put("imagePath", url);
                                jo.put("action", action);
                                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jo));
                            } catch (JSONException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                        break;
                }
            }
        }
    }


}
