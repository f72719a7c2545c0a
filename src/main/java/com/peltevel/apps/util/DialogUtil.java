/*
 * Factory helpers for dialogs: the AlertDialog overloads return a Builder that is not yet shown,
 * so callers can add buttons before calling create or show, while buildCustomViewDialog returns a
 * ready Dialog with no title bar around a supplied view. Resource-id overloads resolve their ids
 * through the Context and delegate to the View or String overloads.
 */
package com.peltevel.apps.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.peltevel.apps.taurus.R;

public class DialogUtil {

    public static AlertDialog.Builder buildAlertDialog(Context context, int layoutResId) {
        // Inflated with a null parent, so the root layout parameters declared in the XML are not
        // applied.
        return buildAlertDialog(context, LayoutInflater.from(context).inflate(layoutResId, null));
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, int title, int message, int positiveTextResId,
                                                        DialogInterface.OnClickListener positiveListener) {
        String ok = context.getString(positiveTextResId);
        // Resolves all three strings up front, so an unknown id throws Resources.NotFoundException
        // before any builder exists.
        return buildAlertDialog(context, context.getString(title), context.getString(message), ok, positiveListener);
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, View contentView) {
        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        return builder;
    }

    /**
     * Message-only variant with no title; the listener may be null.
     */
    public static AlertDialog.Builder buildAlertDialog(Context context, String message, String ok, DialogInterface.OnClickListener
                                                                                                    positiveListener) {
        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setPositiveButton(ok, positiveListener);
        return builder;
    }

    /**
     * Button labels come from R.string.dialog_yes and dialog_no; a null listener just dismisses
     * the dialog on click.
     */
    public static AlertDialog.Builder buildAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener
            positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(R.string.dialog_yes, positiveListener)
                .setNegativeButton(R.string.dialog_no, negativeListener);
        return builder;
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, String title, String message, String ok,
                                                        DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = null;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(ok, positiveListener);
        return builder;
    }

    public static Dialog buildCustomViewDialog(Context context, int layoutResId) {
        return buildCustomViewDialog(context, LayoutInflater.from(context).inflate(layoutResId, null));
    }

    public static Dialog buildCustomViewDialog(Context context, View dialogView) {
        Dialog dialog;
        dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, otherwise the window
        // raises an error once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // Touches outside the dialog do not close it, but the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        return dialog;
    }
}
