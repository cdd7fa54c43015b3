package com.zenvero.advista.web;

import android.app.Activity;
import android.os.Bundle;

/**
 * 中间页：作为 startActivities 的第一页，创建后立即结束
 */
public class TrampolineActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
