/*
 * Shows a one-button alert with a fixed title; the overloads take the message as text or as a
 * string resource id.
 */
package com.elrafen.common.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialog 窗工具类
 */
public class DialogUtil {

    public static void oneButtonMessageDialog(final Context context, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("示例应用").setMessage(message);
        // A null listener makes the button only close the dialog.
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    public static void oneButtonMessageDialog(final Context context, final int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("示例应用").setMessage(messageId);
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }
}
