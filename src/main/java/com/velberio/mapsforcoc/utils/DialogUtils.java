/*
 * Builds Material-style dialogs that all share one bold font for titles and one regular font for
 * content. Some methods build and show a dialog in one step. Others return a built dialog that the
 * caller shows and closes through showDialog and hideDialog. Those two methods ignore null and
 * check whether the dialog is already showing. The app-rate dialog stores the user's answer in
 * preferences. The positive and negative buttons set the no-thanks flag, and the neutral button
 * resets the launch count to 1.
 */
package com.velberio.mapsforcoc.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.persistence.PreferenceBackend;

public  class DialogUtils {

    /**
     * Shows the dialog at once and returns nothing, so the caller has no handle for closing it
     * from code.
     */
    public static void showAlertDialog(Context context , String title  , String des){
        new MaterialDialog.Builder(context)
                .title(title)
                .content(des)
                .positiveText(R.string.text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .show();
    }

    /**
     * Same look as showAlertDialog, but the dialog is only built. The caller decides when to
     * display it, typically through showDialog.
     */
    public static MaterialDialog getBasicDialog(Context context , String title , String des){
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(des)
                .positiveText(R.string.text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build();
        return  dialog;
    }



    /**
     * progress(true, 0) makes the bar indeterminate. Because the dialog cannot be cancelled, back
     * presses and outside taps leave it open, so the caller must close it with hideDialog once the
     * work ends.
     */
    public static MaterialDialog getProgressDialog(Context context , String title , String des){
        MaterialDialog  progressDialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(des)
                .progress(true, 0)
                .cancelable(false)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf") // For title AND content.
                .build();
        return  progressDialog;
    }

    public static void showNetworkConnectivityDialog(Context context){
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_internet_connection_title)
                .content(R.string.dialog_internet_connection_content)
                .positiveText(R.string.text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf") // For title AND content.
                .show();
    }


    /**
     * Safe to call repeatedly or before the dialog exists: a null or already hidden dialog is left
     * alone.
     */
    public static void hideDialog(MaterialDialog dialog){
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    /**
     * Does nothing for null and skips show() when the dialog is already visible, so the same
     * dialog is never shown twice.
     */
    public static void showDialog(MaterialDialog dialog){
        if (dialog != null){
            if (!dialog.isShowing()){
                dialog.show();
            }
        }
    }


    /**
     * The dialog cannot be cancelled, so it closes only through one of its three buttons, and each
     * button writes a preference before the dialog goes away.
     */
    public static void showAppRateDialog(final Context context)  {
        new MaterialDialog.Builder(context)
                .title(R.string.dialog_app_rate_title)
                .content(R.string.dialog_app_rate_des)
                .negativeText(R.string.dialog_app_rate_negative_text)
                .positiveText(R.string.dialog_app_rate_positive_text)
                .neutralText(R.string.dialog_app_rate_neutral_text)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The flag is stored before the store is opened, so choosing to rate also
                        // counts as an answer even if the store launch fails.
                        PreferenceBackend.storeBooleanValueTo(context, PreferenceBackend.B_KEY_NO_THANKS, true);
                        String APP_PNAME = "com.velberio.mapsforcoc";
                        // Opens the store listing through a market: URI, or its web page when no
                        // activity handles that scheme.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PNAME)));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Declining sets the same no-thanks flag as rating.
                        PreferenceBackend.storeBooleanValueTo(context, PreferenceBackend.B_KEY_NO_THANKS, true);
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Unlike the other two buttons, this one leaves the no-thanks flag unset
                        // and only sets the launch counter back to 1.
                        PreferenceBackend.storeIntValueTo(context, PreferenceBackend.I_KEY_APP_LAUNCH_COUNT, 1);
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .build().show();
    }
}
