/*
 * Stand-in for the app's web page and its cordova.js, which Robolectric's WebView cannot run: it
 * finishes the page load, switches the bridge on as cordova.js does with its gap_init prompt,
 * sends the page's cordova.exec calls to the PluginManager and reads the replies queued for the
 * page. Used by the tests and the start example only.
 */
package org.apache.cordova;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class WebPage {

    private final CordovaActivity activity;
    private final WebView webView;
    private final int secret;
    private int callbacks;

    public WebPage(CordovaActivity activity) {
        this.activity = activity;
        this.webView = (WebView) activity.appView.getView();
        ShadowWebView shadow = shadowOf(webView);
        String url = activity.launchUrl;
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        shadow.getWebViewClient().onPageFinished(webView, url);
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        shadow.getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", result);
        this.secret = Integer.parseInt(result.getStringResult());
    }

    /** cordova.exec(ok, err, service, action, args) as the page sends it; returns its callback id. */
    public String exec(String service, String action, String jsonArgs) {
        String callbackId = service + (++callbacks);
        activity.appView.getPluginManager().exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    /** The user's answer to the last permission request: all granted, or the last one denied. */
    public void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        if (!grant) {
            results[results.length - 1] = PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The intent of the activity of that class that the app started for a result, or null. */
    public Intent startedForResult(Class<?> activityClass) {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null
                    && activityClass.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    /**
     * Lets the app's main thread run what its network and player threads post to it until the
     * condition holds; false when it still fails after ten seconds.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** The replies queued for the page since the last call, in cordova.js's encoding. */
    public String replies() throws IllegalAccessException {
        ExposedJsApi api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        return api.retrieveJsMessages(secret, false);
    }
}
