package com.fl.saas.ydsdk;

import com.fl.saas.base.adapter.AdapterManager;
import com.fl.saas.base.adapter.base.BuilderLoadAdapter;
import com.fl.saas.base.base.builder.InnerVideoBuilder;
import com.fl.saas.base.interfaces.AdViewListener;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 广告位加载流程: 拉取广告位配置 -> 按广告源顺序找到广告商adapter -> 加载 -> 加载成功交给媒体(showAd)
 */
class YdAdLoader implements BuilderLoadAdapter.AdapterLoadListener {

    private static final String TAG = "YdSDK-Loader";

    private final InnerVideoBuilder<?> builder;
    private final String reqId = UUID.randomUUID().toString();
    private final List<AdSource> adSources = new ArrayList<>();
    private AdPlace adPlace;
    private BuilderLoadAdapter<?, ?> adapter;
    private boolean isDestroyed;

    YdAdLoader(InnerVideoBuilder<?> builder) {
        this.builder = builder;
    }

    public String getReqId() {
        return reqId;
    }

    BuilderLoadAdapter<?, ?> getAdapter() {
        return adapter;
    }

    void request() {
        ConfigHelper.getInstance().requestAdPlace(builder.getKey(), builder.isHot(), new ConfigHelper.AdPlaceListener() {
            @Override
            public void onSuccess(AdPlace place) {
                adPlace = place;
                if (place.ad_sources != null) {
                    adSources.addAll(place.ad_sources);
                }
                loadNext(null);
            }

            @Override
            public void onFailed(String msg) {
                loadNext(YdError.create(20400, "ad place config error:" + msg));
            }
        });
    }

    private void loadNext(YdError lastError) {
        if (isDestroyed) {
            return;
        }
        while (!adSources.isEmpty()) {
            AdSource adSource = adSources.remove(0);
            BuilderLoadAdapter<?, ?> next = AdapterManager.loadAdapter(getClass(), adSource.adv_id);
            if (next == null) {
                LogcatUtil.d(TAG, "no adapter, adv_id:" + adSource.adv_id);
                continue;
            }
            adSource.req_id = reqId;
            adSource.place_id = adPlace.place_id;
            adSource.group_id = adPlace.group_id;
            adSource.test_id = adPlace.test_id;
            adSource.track_id = adPlace.track_id;
            adapter = next;
            next.setBuilder(builder).setAdSource(adSource).setLoadListener(this);
            next.load();
            return;
        }
        AdViewListener listener = builder.getListener();
        if (listener != null) {
            listener.onAdFailed(lastError != null ? lastError : YdError.create(20401, "no ad fill, key:" + builder.getKey()));
        }
    }

    @Override
    public void onAdapterLoaded(BuilderLoadAdapter<?, ?> adapter) {
        if (!isDestroyed) {
            adapter.showAd();
        }
    }

    @Override
    public void onAdapterFailed(BuilderLoadAdapter<?, ?> adapter, YdError error) {
        adapter.destroy();
        loadNext(error);
    }

    public void destroy() {
        isDestroyed = true;
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
