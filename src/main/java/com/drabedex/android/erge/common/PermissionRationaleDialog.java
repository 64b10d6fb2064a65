/*
 * Shows a non-cancelable alert listing the requested permissions and hands the user's choice back
 * to the permission library's callback: the positive button calls callback.b and the negative
 * button calls callback.c.
 */
package com.drabedex.android.erge.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.drabedex.android.songsgroup2.R;

import java.util.List;

/**
 * <p>Rationale dialog.</p>
 */
public final class PermissionRationaleDialog implements com.yanzhenjie.permission.e<List<String>> {

    @Override
    public void a(Context context, List<String> permissions, final com.yanzhenjie.permission.f callback) {
        // The list that d.a returns for these permissions becomes the message body, joined with
        // newlines into the string resource's placeholder.
        List<String> permissionNames = com.yanzhenjie.permission.d.a(context, permissions);
        String message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", permissionNames));
        // With cancel turned off, the back key and outside taps cannot close the dialog, so the
        // user has to pick one of the two buttons.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.b();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.c();
                    }
                })
                .show();
    }
}
