/*
 * Lazily creates one shared instance whose constructor reads the Bidding implementation names
 * listed through SPILoader. It stores each class's public no-argument constructor in one of three
 * static maps, chosen by the class's kind: AdapterAPI classes by advertiser id and AdType,
 * MixNativeHandler classes by advertiser id, and other classes by their BiddingHandler ids.
 * loadBiddingHandle later picks a constructor, checking the BiddingHandler map first, and returns
 * a new instance or null.
 */
package com.fl.saas.base.bidding;

import com.fl.saas.base.adapter.MixNativeHandler;
import com.fl.saas.base.annotation.Advertiser;
import com.fl.saas.base.annotation.BiddingHandler;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.type.AdType;
import com.fl.saas.common.util.SPILoader;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class BiddingManager {

    /**
     * The holder class is initialized on the first call, which runs the constructor and fills the
     * static maps. Until then every map is empty.
     */
    public static BiddingManager getInstance() {
        return BiddingManager.Holder.INSTANCE;
    }

    private BiddingManager() {
        registerBiddingHandle();
    }

    /**
     * value 为 -1 时使用 custom
     *
     * @return 获取广告ID
     */
    private int getAdvId(Advertiser advertiser) {
        int annotationId = advertiser.value();

        // For example, value 7 gives 7, while value -1 with custom 1024 gives 1024.
        return annotationId == -1 ? advertiser.custom() : annotationId;
    }

    /**************************************   adapter 竞价    ************************************
     **************************************   adapter 竞价    ************************************
     **************************************   adapter 竞价    ************************************
     */

    //adapter的竞价,按advId和AdType索引
    private static final Map<Integer, Map<AdType, Constructor<? extends Bidding>>> adapterBidding = new HashMap<>();
    /**
     * Filled from BiddingHandler classes, and checked before the other two maps. Several
     * advertiser ids can point at the same constructor.
     */
    private static final Map<Integer, Constructor<? extends Bidding>> biddingMap = new HashMap<>();
    /**
     * Filled from MixNativeHandler classes, and read only when loadBiddingHandle gets a null type.
     */
    private static final Map<Integer, Constructor<? extends Bidding>> handleMap = new HashMap<>();

    private static final class Holder {
        private static final BiddingManager INSTANCE = new BiddingManager();
    }

    private void registerAdapterTypeBidding(Class<? extends Bidding> bidderClass)
            throws NoSuchMethodException {
        Advertiser advertiser = bidderClass.getAnnotation(Advertiser.class);
        if (advertiser == null) {
            return;
        }
        int advId = getAdvId(advertiser);
        // This needs a public no-argument constructor. Otherwise the NoSuchMethodException reaches
        // the catch in registerBiddingHandle, and the remaining names go unregistered.
        Constructor<? extends Bidding> constructor = bidderClass.getConstructor();
        Map<AdType, Constructor<? extends Bidding>> map = adapterBidding.get(advId);
        if (map == null) {
            map = new HashMap<>();
            adapterBidding.put(advId, map);
        }

        // A later class with the same advertiser id and AdType overwrites the earlier constructor.
        map.put(AdType.getType(bidderClass), constructor);
    }

    private void registerBidding(Class<? extends Bidding> bidderClass)
            throws NoSuchMethodException {
        BiddingHandler handler = bidderClass.getAnnotation(BiddingHandler.class);
        if (handler == null) {
            return;
        }
        int mAdvId = handler.value();
        Constructor<? extends Bidding> bidderConstructor = bidderClass.getConstructor();
        // The handler's own value is stored even when it is not positive, while extended ids below
        // are checked.
        biddingMap.put(mAdvId, bidderConstructor);
        Class<?>[] extend = handler.extend();
        if (extend == null || extend.length == 0) {
            return;
        }
        for (Class<?> aClass : extend) {
            Advertiser advertiser = aClass.getAnnotation(Advertiser.class);
            if (advertiser == null) {
                continue;
            }
            int extendAdvId = getAdvId(advertiser);
            // Ids of zero or less are skipped. For example, value -1 with custom 0 resolves to 0
            // and is ignored.
            if (extendAdvId <= 0) {
                continue;
            }

            biddingMap.put(extendAdvId, bidderConstructor);
        }

    }

    @SuppressWarnings("unchecked")
    private void registerBiddingHandle() {
        try {
            for (String s : SPILoader.loadSPINames(getClass().getClassLoader(), Bidding.class)) {
                //加载类
                Class<?> loadedClass = Class.forName(s);
                if (!Bidding.class.isAssignableFrom(loadedClass)) {
                    continue;
                }
                Class<? extends Bidding> bidderClass = (Class<? extends Bidding>) loadedClass;
                // The order of checks decides the map. A class that is both AdapterAPI and
                // MixNativeHandler is registered only as an adapter.
                if (AdapterAPI.class.isAssignableFrom(bidderClass)) {
                    registerAdapterTypeBidding(bidderClass);
                } else if (MixNativeHandler.class.isAssignableFrom(bidderClass)){
                    registerMixNativeTypeBidding(bidderClass);
                } else {
                    registerBidding(bidderClass);
                }
            }
        } catch (Exception e) {
            // The single try wraps the whole loop, so one failing class stops registration of
            // every name after it.
            e.printStackTrace();
        }
    }
    private void registerMixNativeTypeBidding(Class<? extends Bidding> bidderClass)
            throws NoSuchMethodException {
        Advertiser advertiser = bidderClass.getAnnotation(Advertiser.class);
        if (advertiser == null) {
            return;
        }
        int advId = getAdvId(advertiser);
        Constructor<? extends Bidding> constructor = bidderClass.getConstructor();
        handleMap.put(advId,constructor);
    }

    public Bidding loadBiddingHandle(AdType type, int advId) {
        // With type null and no handleMap entry, adapterBidding is still queried, using a null
        // AdType key.
        Constructor<? extends Bidding> constructor = biddingMap.get(advId);
        if (constructor == null) {
            if (type == null && handleMap.containsKey(advId)) {
                constructor = handleMap.get(advId);
            } else if (adapterBidding.containsKey(advId)) {
                constructor = adapterBidding.get(advId).get(type);
            }
        }
        if (constructor != null) {
            try {
                // Each call builds a new instance. A failure in the constructor is printed, and
                // null is returned.
                return constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
