/*
 * Shows a two-button dialog that back press and outside touches cannot close, with a content frame
 * that subclasses fill. Callers set okText, cancelText and the listeners before the dialog is
 * first created, because onCreate reads them only once. Each button runs its listener, if one is
 * set, and then dismisses the dialog.
 */
package com.seldenix.ssp.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;

public class ConfirmDialog extends Dialog {
    public FrameLayout contentFrame = null;
    public TextView cancelButton = null;
    public TextView confirmButton = null;

    public String okText = null;
    public String cancelText = null;

    public View.OnClickListener okListener = null;
    public View.OnClickListener cancelListener = null;

    public ConfirmDialog(Context context) {
        // Uses the library's base dialog style unless a theme is passed.
        this(context, R.style.nm_alliance_base_dialog);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nmssp_base_dialog);

        // The views are looked up here, so these fields stay null until onCreate has run.
        contentFrame = findViewById(R.id.fl_dialog_content);
        cancelButton = findViewById(R.id.tv_dialog_cancel);
        confirmButton = findViewById(R.id.tv_dialog_ok);

        // Only the two buttons can close the dialog.
        setCancelable(false);

        // Null or empty text keeps the label defined in the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        if (!TextUtils.isEmpty(okText)) {
            confirmButton.setText(okText);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), and the dialog closes even if no listener
                // was set.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
