/*
 * Shows a confirm dialog with a tip text in its content frame, with the frame's height set to 137
 * dp. Set tipText before creation. The parent onCreate must run first so that contentFrame and the
 * buttons exist.
 */
package com.seldenix.ssp.ad.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.util.DisplayUtil;

public class RewardVideoVerifyDialog extends ConfirmDialog {
    public TextView tipView = null;
    public String tipText = null;

    public RewardVideoVerifyDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.layout_nmssp_reward_video_verify_dialog, null, false);
        tipView = contentView.findViewById(R.id.tv_nm_reward_video_tip);
        if (tipView != null && !TextUtils.isEmpty(tipText)) {
            tipView.setText(tipText);
        }

        if (contentFrame != null) {
            // The cast requires the frame's parent in the base layout to be a LinearLayout;
            // otherwise it throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentFrame.getLayoutParams();
            // Overrides the height from the layout with a fixed 137 dp.
            layoutParams.height = DisplayUtil.dp2px(getContext(), 137.0F);
            contentFrame.setLayoutParams(layoutParams);
            // Replaces any existing children with the tip view.
            contentFrame.removeAllViews();
            contentFrame.addView(contentView);
        }
    }
}
