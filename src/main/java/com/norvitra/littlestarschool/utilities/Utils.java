/*
 * Screen helpers: a network check, and alerts whose single OK button only dismisses them. Every
 * alert uses the app's MyDialogTheme style. showClassStatusDialog reuses showDialog with a fixed
 * message.
 */
package com.norvitra.littlestarschool.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.norvitra.littlestarschool.R;

public class Utils {

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as offline. The browse tests
        // go offline by clearing the active network.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * An alert with the message and OK. Every caller passes false for both flags.
     */
    public static void showDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        alertDialogBuilder.setMessage(message);
        // With false, the back key no longer dismisses the alert, so only OK does.
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Outside-touch dismissal belongs to the created dialog, so it is set between create() and
        // show().
        alertDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        alertDialog.show();
    }

    /**
     * Tells the student that the class is not open to them; the screen stays.
     */
    public static void showClassStatusDialog(Activity activity) {
        showDialog(activity, "This class is not open to you at the moment. Please contact your school.", false, false);
    }
}
