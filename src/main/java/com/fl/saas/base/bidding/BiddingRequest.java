/*
 * Runs one SDK bidding round for an ad place. Each bid source first gets its handler from
 * BiddingManager. Synchronous BiddingHandle handlers prepare the source at once, and adapter or
 * mixed-native ones are kept by advertiser id. GLXHBiddingHandle handlers report back through a
 * callback, and the bid request waits until every callback has arrived. requestSDKBid then sends
 * all bid sources through ConfigHelper. It turns the response into a new AdSource, which it passes
 * to BiddingLoadEvent together with the handler kept for that advertiser id, or it reports a
 * failure.
 */
package com.fl.saas.base.bidding;

import android.content.Context;
import android.text.TextUtils;

import com.fl.saas.base.adapter.MixNativeHandler;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.type.AdType;
import com.fl.saas.base.widget.JsonUtil;
import com.fl.saas.common.listener.SdkBidListener;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BiddingRequest {
    /**
     * Passed unchanged to ConfigHelper.reqSDKBid as the request key.
     */
    private final String key;
    private final Context mContext;
    private final BiddingLoadEvent mBiddingLoadEvent;

    public BiddingRequest(String key, Context context,BiddingLoadEvent event) {
        this.key = key;
        this.mContext = context;
        this.mBiddingLoadEvent = event;
    }

    // sdk bidding implement
    public void reqSdkBidAd(AdType adType, final AdPlace adPlace) {
        // These are one-element arrays so the callback lambda can change them. isAllFilled marks
        // that the loop has ended, and cacheWaitCount counts callbacks still pending.
        final boolean[] isAllFilled = {false};
        final int[] cacheWaitCount = {0};
        Map<Integer, Object> adMap = new HashMap<>();
        for (AdSource sdkAd : adPlace.bid_ad_sources) {
            // Every source is marked as an SDK bid, including ones for which no handler is found.
            sdkAd.isSDKBidAd = true;
            Bidding bidding = BiddingManager.getInstance().loadBiddingHandle(adType,sdkAd.adv_id);
            if (bidding == null) {
                continue;
            }

            if (bidding instanceof BiddingHandle) {
                try {
                    ((BiddingHandle) bidding).handleBiddingSource(mContext,sdkAd);

                    // Only adapter and mixed-native handlers are kept, keyed by adv_id, so a later
                    // source with the same adv_id replaces an earlier one.
                    if (bidding instanceof AdapterAPI || bidding instanceof MixNativeHandler){
                        adMap.put(sdkAd.adv_id,bidding);
                    }

                } catch (Exception e) {
                    // A failure skips only this source. Its handler is not stored, because the put
                    // comes after the call.
                    e.printStackTrace();
                }
            } else if (bidding instanceof GLXHBiddingHandle) {
                // The count rises before the handler runs. If the callback fires synchronously,
                // the count drops from 1 to 0 while isAllFilled is still false, so the check after
                // the loop sends the request.
                cacheWaitCount[0]++;
                String temptagId = sdkAd.tagid;
                String customParameJson = sdkAd.customParameJson;
                // A non-empty "placeId" in the custom JSON replaces tagid only for this handler
                // call. The callback restores the saved value.
                if (customParameJson != null) {
                    Map<String, ?> customParams = JsonUtil.jsonObjectToMap(customParameJson);
                    String placeId = (String) customParams.get("placeId");
                    if (!TextUtils.isEmpty(placeId)) {
                        sdkAd.tagid = placeId;
                    }
                }
                ((GLXHBiddingHandle) bidding).handleBiddingSource(mContext,sdkAd, ad -> {
                    sdkAd.tagid = temptagId;
                    // Example with two such sources: after the loop the count is 2. The first
                    // callback lowers it to 1, and the second lowers it to 0 with isAllFilled
                    // true, which sends the request.
                    if (--cacheWaitCount[0] == 0 && isAllFilled[0]) {
                        requestSDKBid(adPlace, adMap);
                    }
                });
            }
        }
        //待所有缓存完成后,发起竞价请求.
        isAllFilled[0] = true;
        // This sends the request at once when no callback is pending. Otherwise the last callback
        // sends it, so the request is made once.
        if (cacheWaitCount[0] == 0) {
            requestSDKBid(adPlace, adMap);
        }
    }

    public void requestSDKBid(AdPlace adPlace, Map<Integer, Object> adaptersMap) {
        // onStart is reported before the network call, which later ends in onFailed or onSucc.
        mBiddingLoadEvent.onStart();
        ConfigHelper.getInstance().reqSDKBid(adPlace.bid_ad_sources, key, adPlace.req_id, adPlace.api_timeout,
                new SdkBidListener() {
                    @Override
                    public void onFailed(String msg) {
                        LogcatUtil.d("YdSDK-Manager", "reqSDKBid onFailed:" + msg);
                        mBiddingLoadEvent.onFailed(YdError.create(20410, "sdk bidding error:" + msg));
                    }

                    @Override
                    public void onSuccess(JSONObject obj) {
                        String token = obj.optString("token");
                        // An empty token counts as a failure with code 20410, and the "nbr" value
                        // is logged when present.
                        if (TextUtils.isEmpty(token)) {
                            LogcatUtil.d("YdSDK-Manager", "reqSDKBid onFailed:token is null");
                            if (!TextUtils.isEmpty(obj.optString("nbr"))) {
                                LogcatUtil.d("YdSDK-Manager", "reqSDKBid onFailed:" + obj.optString("nbr"));
                            }

                            mBiddingLoadEvent.onFailed(YdError.create(20410, "sdk bidding token is null"));
                            return;
                        }

                        AdSource sdkAd = new AdSource();
                        sdkAd.isSDKBidAd = true;
                        // optInt and optString give 0 or an empty string for missing keys. adv_id
                        // and mAdv_id both come from "adv_id", and bidfloor and price both come
                        // from "price".
                        sdkAd.adv_id = obj.optInt("adv_id");
                        sdkAd.mAdv_id = obj.optInt("adv_id");
                        sdkAd.app_id = obj.optString("app_id");
                        sdkAd.app_key = obj.optString("app_key");
                        sdkAd.slot_id = obj.optString("slot_id");
                        sdkAd.req_id = obj.optString("id");
                        sdkAd.place_id = adPlace.place_id;
                        sdkAd.bidfloor = obj.optInt("price");
                        sdkAd.price = obj.optInt("price");
                        sdkAd.tagid = obj.optString("tagid");
                        sdkAd.mTagid = obj.optString("tagid");
                        sdkAd.token = obj.optString("token");
                        sdkAd.group_id = adPlace.group_id;
                        sdkAd.test_id = adPlace.test_id;
                        sdkAd.track_id = adPlace.track_id;
                        sdkAd.nurl = obj.optString("nurl");
                        sdkAd.lurl = obj.optString("lurl");
                        //合并广告配置信息
                        for (AdSource adSource : adPlace.bid_ad_sources) {
                            if (sdkAd.equalsAD(adSource)) {
                                adSource.copyAdConfig(sdkAd);
                                break;
                            }
                        }

                        // The handler is the one kept earlier for the response's adv_id. It is
                        // null for GLXHBiddingHandle sources and other unkept handlers.
                        mBiddingLoadEvent.onSucc(sdkAd, adaptersMap.get(sdkAd.adv_id));
                    }
                });
    }

    /**
     * Receives the outcome of requestSDKBid: onStart first, then one of onSucc or onFailed from
     * the bid listener.
     */
    public interface BiddingLoadEvent {

        void onStart();

        void onSucc(AdSource sdkAd, Object adapter);

        void onFailed(YdError error);
    }

}
