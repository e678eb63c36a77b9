/*
 * Builds and shows a simple titled alert with a single OK button, through one static helper.
 */
package com.telteno.ms.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * Plain alert dialogs.
 */
public final class AppDialog {
    private AppDialog() {
    }

    /**
     * Shows the dialog on the activity; OK calls the listener.
     */
    public static void showDialog(int id, String title, String message, FragmentActivity activity, DialogInterface.OnClickListener listener) {
        // Shows UI, so it must be called on the main thread; with a null listener, OK still
        // dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
    }
}
