/*
 * Keeps one shared progress dialog bound to the most recently passed Context. instance(Context)
 * rebuilds the dialog whenever the given Context differs from the cached one, so the instance show
 * and dismiss methods act on the last caller's dialog. The static overloads act on whatever dialog
 * is passed in.
 */
package org.dalsabex.player.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ProgressDialogUtil {

    private static final ProgressDialogUtil instance = new ProgressDialogUtil();
    private ProgressDialog progressDialog;
    /**
     * Held weakly so the singleton does not keep an Activity alive; instance() compares it by
     * identity.
     */
    private WeakReference<Context> context;

    private ProgressDialogUtil() {
    }

    public static ProgressDialogUtil instance(Context context) {
        // A collected reference returns null, which also forces a new dialog.
        if (instance.context == null || instance.context.get() != context) {
            instance.context = new WeakReference<Context>(context);
            instance.progressDialog = new ProgressDialog(instance.context.get());
        }
        return instance;
    }

    public void show() {
        show(progressDialog);
    }

    public void dismiss() {
        dismiss(progressDialog);
    }

    public void dismiss(Handler handler) {
        dismiss(handler, progressDialog);
    }

    public static void show(ProgressDialog progressDialog) {
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Posts the dismissal to the handler's thread, so it can be called from a thread other than
     * the dialog's own.
     */
    public static void dismiss(Handler handler, final ProgressDialog progressDialog) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    public static void dismiss(ProgressDialog progressDialog) {
        progressDialog.dismiss();
    }
}
