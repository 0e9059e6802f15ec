/*
 * Shows a full-screen consent dialog and turns the user's choice into a stored flag and a
 * callback. The dialog is inflated from a layout, given the agree and disagree ids as its
 * clickable views, shown, and then given its click listener. Each button saves "true" or "false"
 * under PERMISSION_AUTHORIZE, passes the same boolean to the callback, then closes the dialog.
 */
package com.evsanex.sdk.auth;

import android.app.Activity;
import android.view.View;

import com.evsanex.sdk.R;
import com.evsanex.sdk.login.LoginData;
import com.evsanex.sdk.login.result.XgPermissionAuthCallback;
import com.evsanex.sdk.utils.Utils;

public class AuthApi {

    public static void authDialog(Activity activity, String userAgreeLink, String privacyLink, XgPermissionAuthCallback callback) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_sdk_auth, null);
        AuthDialog dialog = new AuthDialog(activity, view, userAgreeLink, privacyLink, new int[]{R.id.auth_agree, R.id.auth_disagree});
        dialog.dialogShow();
        dialog.setOnItemClickListener((dialogObj, clickedView) -> {
            int id = clickedView.getId();
            // 用户同意使用
            if (id == R.id.auth_agree) {
                Utils.setLocalLoginData(activity, LoginData.PERMISSION_AUTHORIZE, "true");
                callback.onSuccess(true);
                dialog.closeDialog();

            } else if (id == R.id.auth_disagree) {
                Utils.setLocalLoginData(activity, LoginData.PERMISSION_AUTHORIZE, "false");
                callback.onSuccess(false);
                dialog.closeDialog();
            }

        });
    }

}
