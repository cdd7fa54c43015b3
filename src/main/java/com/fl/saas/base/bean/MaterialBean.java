/*
 * Collects, when constructed, one ad material's request identifiers, price, test and track ids,
 * app and device details, a JSON copy of the custom map, and the creative payload with its version
 * into a single object.
 */
package com.fl.saas.base.bean;

import com.fl.saas.base.interfaces.AdMaterial;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.utils.DeviceUtil;

import org.json.JSONObject;

public class MaterialBean {
    private final String id;
    private final String place_id;
    private final String group_id;
    private final String tagid;
    private final int price;
    private final String test_id;
    private final String track_id;
    private final int adv_id;

    private final AppInfo app;
    private final DeviceInfo device;
    private final String user_defined;
    /**
     * Unlike the identifier fields above, the creative payload and its version are not final, so
     * they can be replaced after construction.
     */
    private String creative_str;
    private String adv_version;

    private static final String version = "2.8.9";

    public MaterialBean(AdSource adSource, AdMaterial.AdMaterialData adMaterialData) {
        this.id = adSource.req_id;
        this.place_id = adSource.place_id;
        this.group_id = adSource.group_id;
        this.tagid = adSource.tagid;
        this.price = adSource.getPrice();
        this.test_id = adSource.test_id;
        this.track_id = adSource.track_id;
        this.adv_id = adSource.adv_id;

        this.app = AppInfo.create();
        this.device = DeviceInfo.create();

        // A null DeviceUtil.customMap yields an empty string, not null. Otherwise the map is
        // serialized as one JSON object string.
        this.user_defined = DeviceUtil.customMap != null ? new JSONObject(DeviceUtil.customMap).toString() :"";

        this.creative_str = adMaterialData.getData();
        this.adv_version = adMaterialData.getAdvVer();
    }
}
