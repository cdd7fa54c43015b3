package com.fl.saas.base.inner.spread;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fl.saas.base.inner.YdAdTempHelper;
import com.fl.saas.base.interfaces.SpreadLoadListener;

/**
 * 展示热启动开屏广告的页面
 */
public class YdSpreadActivity extends Activity {

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        SpreadLoadListener.SpreadAd spreadAd = YdAdTempHelper.getInstance().getSpreadAd();
        YdAdTempHelper.getInstance().setSpreadAd(null);
        if (spreadAd == null) {
            finish();
            return;
        }
        YdAdTempHelper.getInstance().addSpreadListener(id, this::finish);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        spreadAd.show(this, root);
    }

    @Override
    public void onBackPressed() {
        // 开屏展示中屏蔽返回键
    }

    @Override
    protected void onDestroy() {
        YdAdTempHelper.getInstance().removeSpreadListener(id);
        super.onDestroy();
    }
}
