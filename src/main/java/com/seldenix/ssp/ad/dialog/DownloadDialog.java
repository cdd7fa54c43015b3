/*
 * Shows a confirm dialog whose content frame holds a layout showing a file name. Set fileName
 * before the dialog is created. The parent onCreate runs first so that contentFrame is looked up,
 * then this view is inflated and swapped in.
 */
package com.seldenix.ssp.ad.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;

public class DownloadDialog extends ConfirmDialog {
    public TextView fileNameView = null;
    public String fileName = null;

    public DownloadDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated without a parent, so it gets its layout params from contentFrame
        // when added.
        View contentView = inflater.inflate(R.layout.layout_nmssp_download_dialog, null, false);
        fileNameView = contentView.findViewById(R.id.tv_download_file_name);
        // A missing view or empty name keeps the layout's default text.
        if (fileNameView != null && !TextUtils.isEmpty(fileName)) {
            fileNameView.setText(fileName);
        }

        if (contentFrame != null) {
            // Clears anything already in the frame, so only this view is shown.
            contentFrame.removeAllViews();
            contentFrame.addView(contentView);
        }
    }
}
