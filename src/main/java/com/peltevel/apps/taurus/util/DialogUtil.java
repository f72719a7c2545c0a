/*
 * Static factories that build dialogs for a Context: most return an AlertDialog.Builder that the
 * caller still has to create or show, and the custom-view variants return a plain Dialog ready to
 * show. Overloads taking int ids resolve them through the Context (inflating a layout or loading
 * strings) and delegate to the View or String overloads.
 */
package com.peltevel.apps.taurus.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.peltevel.apps.taurus.R;

public class DialogUtil {

    /**
     * Inflates with a null parent, so the layout's root layout parameters are not applied, then
     * delegates to the View overload.
     */
    public static AlertDialog.Builder buildAlertDialog(Context context, int layoutId) {

        View view = LayoutInflater.from(context).inflate(layoutId, null);
        return buildAlertDialog(context, view);
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, int title, int message,
            int labelIfOk, DialogInterface.OnClickListener listener) {
        // The ints are string resource ids, resolved here and passed to the title/message/label
        // String overload.
        return buildAlertDialog(context, context.getString(title), context.getString(message),
                context.getString(labelIfOk), listener);
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, View view) {
        AlertDialog.Builder result = new AlertDialog.Builder(context);
        result.setView(view);
        return result;
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, String message, String labelIfOk,
            DialogInterface.OnClickListener clickListenerIfOk) {
        AlertDialog.Builder result = new AlertDialog.Builder(context);
        result.setMessage(message).setPositiveButton(labelIfOk, clickListenerIfOk);
        return result;
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, String title, String message,
            DialogInterface.OnClickListener clickListenerIfYes, DialogInterface.OnClickListener clickListenerIfNo) {

        AlertDialog.Builder result = new AlertDialog.Builder(context);
        // Button labels come from the app's own yes/no string resources, not from the caller.
        result.setTitle(title).setMessage(message).setPositiveButton(R.string.dialog_yes, clickListenerIfYes)
                .setNegativeButton(R.string.dialog_no, clickListenerIfNo);

        return result;
    }

    public static AlertDialog.Builder buildAlertDialog(Context context, String title, String message,
            String labelIfOk, DialogInterface.OnClickListener clickListenerIfOk) {
        AlertDialog.Builder result = new AlertDialog.Builder(context);
        result.setTitle(title).setMessage(message).setPositiveButton(labelIfOk, clickListenerIfOk);
        return result;

    }

    public static Dialog buildCustomViewDialog(Context context, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        return buildCustomViewDialog(context, view);
    }

    public static Dialog buildCustomViewDialog(Context context, View view) {
        Dialog result = new Dialog(context);
        // Android requires this request before content is set, so it must stay ahead of
        // setContentView.
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        result.setContentView(view);
        // Touching outside does not dismiss the dialog, but the back key still cancels it.
        result.setCanceledOnTouchOutside(false);
        result.setCancelable(true);
        return result;
    }



}
