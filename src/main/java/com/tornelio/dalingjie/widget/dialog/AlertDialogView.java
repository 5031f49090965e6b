/*
 * Static helpers that build a dialog and show it at once. All but showArrayDialog go through
 * MyDialog.Builder. They set the title to 温馨提示 when it is null or empty, and the back button text
 * to 返回 when it is null. showArrayDialog uses the platform AlertDialog single-choice list.
 */
package com.tornelio.dalingjie.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 功能描述：一些dialog的view
 */
public class AlertDialogView {
    /**
     * pl is attached to the back button and nl to the confirm button.
     */
    public static void confirm(Context context, String title, String msg, String backMsg, String comfirmMsg, DialogInterface.OnClickListener pl, DialogInterface.OnClickListener nl) {
        createMyDialog(context, title, msg, backMsg, comfirmMsg, pl, nl);
    }

    public static void confirm(Context context, String msg, String backMsg, String comfirmMsg, DialogInterface.OnClickListener confirmPl) {
        // The single listener goes to the confirm button; the back button gets none.
        createMyDialog(context, null, msg, backMsg, comfirmMsg, null, confirmPl);
    }

    public static void showDialog(Context context, String strTitle, String strText, DialogInterface.OnClickListener pl) {
        // Confirm text and listener are both null; pl handles the back button.
        createMyDialog(context, strTitle, strText, null, null, pl, null);
    }

    public static void showDialog(Context context, String strText) {
        createMyDialog(context, null, strText, null, null, null, null);
    }

    public static void showCustomViewDialog(Context context, String strTitle, View v, String backMsg, String comfirmMsg, DialogInterface.OnClickListener pl, DialogInterface.OnClickListener confirmPl) {
        MyDialog.Builder myBuilder = new MyDialog.Builder(context);
        if (strTitle != null && strTitle.length() != 0) {
            myBuilder.setTitle(strTitle);
        } else {
            myBuilder.setTitle("温馨提示");
        }
        myBuilder.setContentView(v);
        // The custom view takes the place of the message; the title and back-button defaults match
        // createMyDialog.
        myBuilder.setBackButton(backMsg == null ? "返回" : backMsg, pl);
        myBuilder.setConfirmButton(comfirmMsg, confirmPl);
        myBuilder.create().show();

    }

    private static void createMyDialog(Context context, String title, String msg, String backMsg, String comfirmMsg, DialogInterface.OnClickListener pl, DialogInterface.OnClickListener nl) {
        MyDialog.Builder myBuilder = new MyDialog.Builder(context);
        if (title != null && title.length() != 0) {
            myBuilder.setTitle(title);
        } else {
            myBuilder.setTitle("温馨提示");
        }
        myBuilder.setMessage(msg);
        myBuilder.setBackButton(backMsg == null ? "返回" : backMsg, pl);
        myBuilder.setConfirmButton(comfirmMsg, nl);
        myBuilder.create().show();
    }

    /**
     * defaultValue is the index checked at the start, or -1 for none. pl receives the tapped
     * index, and the list dialog does not close on a choice unless pl dismisses it.
     */
    public static void showArrayDialog(Activity context, String title, int defaultValue, final String[] array, DialogInterface.OnClickListener pl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(array, defaultValue, pl);

        builder.create().show();
    }
}
