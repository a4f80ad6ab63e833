/*
 * Shows a login prompt built from the login_alertdialog layout; cancel just dismisses it, and
 * confirm opens LoginActivity then dismisses.
 */
package com.elrafen.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obnorel.R;
import com.elrafen.activity.LoginActivity;

public class CustomAlertDialog {

    public static void showLoginAlertDialog(final Context context) {
        final AlertDialog diaLog = new AlertDialog.Builder(context).create();
        // show() comes first because the AlertDialog installs its own content when first shown,
        // which would replace a layout set earlier on its window.
        diaLog.show();

        final Window window = diaLog.getWindow();
        window.setContentView(R.layout.login_alertdialog);

        final Button cancelBt = (Button) window.findViewById(R.id.login_cancel_alert);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diaLog.cancel();
            }
        });
        final Button okBt = (Button) window.findViewById(R.id.login_ok_alert);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting an activity this way needs an Activity context; other contexts require
                // FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(new Intent(context, LoginActivity.class));
                diaLog.cancel();
            }
        });
    }
}
