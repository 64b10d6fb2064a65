package com.drabedex.android.songsEnglish.proguard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.drabedex.android.erge.client.ApiClient;
import com.drabedex.android.erge.client.ApiException;
import com.drabedex.android.songsgroup2.R;
import com.google.gson.JsonObject;

/**
 * Asks the content server to send a verification code to the given phone number and reports the
 * outcome to the listener under its tag (1 sent, 0 failed). The resend countdown is the screen's.
 */
public class SmsTask extends AsyncTask<String, Void, Boolean> {
    private final SmsResultListener listener;
    private final Context context;
    private final int tag;
    /**
     * The dialog shows unless it is turned off before execute().
     */
    private boolean showDialog = true;
    private ProgressDialog dialog;

    public SmsTask(SmsResultListener listener, Context context, int tag) {
        this.listener = listener;
        this.context = context;
        this.tag = tag;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * Called by the listener once it has taken the result: tells the user the code is on its way.
     */
    public void notifySuccess() {
        // The task itself never calls this; onPostExecute toasts only on failure.
        Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = ProgressDialog.show(context, null, "正在发送验证码...");
        }
    }

    @Override
    protected Boolean doInBackground(final String... phone) {
        // Runs off the main thread, so the network call doesn't block the UI.
        ApiClient client = new ApiClient(context.getString(R.string.client_url), context.getPackageName(),
                context.getPackageName(), context, false);
        try {
            client.execute(new ApiClient.Request<JsonObject>() {
                @Override
                public String getPath() {
                    // Only phone[0] is used, so execute() must be given the number.
                    return "api/sms?phone=" + phone[0];
                }

                @Override
                public Class<JsonObject> getResponseClass() {
                    return JsonObject.class;
                }
            });
            // The response body is not read. Any answer that raises no ApiException counts as
            // sent.
            return true;
        } catch (ApiException e) {
            Log.w("SmsTask", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // dialog stays null when setShowDialog(false) was called.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (!sent) {
            Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
        }
        // The listener is always told, after the dialog is gone and any failure toast is shown.
        listener.onResult(tag, sent ? 1 : 0);
    }
}
