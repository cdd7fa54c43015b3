package com.fl.saas.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fl.saas.config.utils.DeviceUtil;

/**
 * 通用确认对话框（代码布局）：内容 + 取消/确定
 */
public class YdCommonDialog extends Dialog {

    public interface OnSubmitListener {
        void onSubmit();
    }

    private String content;
    private OnSubmitListener submitListener;

    public YdCommonDialog(Context context) {
        super(context);
    }

    public YdCommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public YdCommonDialog setCanDismiss(boolean canDismiss) {
        setCancelable(canDismiss);
        setCanceledOnTouchOutside(canDismiss);
        return this;
    }

    public YdCommonDialog setOnSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        int padding = DeviceUtil.dip2px(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DeviceUtil.dip2px(8));
        root.setBackground(bg);

        TextView contentView = new TextView(getContext());
        contentView.setText(content);
        contentView.setTextColor(Color.BLACK);
        contentView.setTextSize(16);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, padding, 0, 0);
        buttons.addView(createButton("取消", Color.GRAY));
        buttons.addView(createButton("确定", Color.RED));
        buttons.getChildAt(0).setOnClickListener(v -> dismiss());
        buttons.getChildAt(1).setOnClickListener(v -> {
            dismiss();
            if (submitListener != null) {
                submitListener.onSubmit();
            }
        });
        root.addView(buttons);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private TextView createButton(String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        int padding = DeviceUtil.dip2px(12);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        return button;
    }
}
