package com.fl.saas.common.saas.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fl.saas.base.bean.MaterialBean;
import com.fl.saas.base.interfaces.AdMaterial;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.json.Yson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdPlaceTest {

    /**
     * One waterfall source and one bidding source. The bidding source alone makes isBidding()
     * true.
     */
    private static final String PLACE = "{\"place_id\":\"p1\",\"group_id\":\"g1\",\"timeout\":2500,\"enhanceTarget\":2,"
            + "\"isOpenCache\":true,\"lbs\":1,\"lbjg\":30,\"floatingRatio\":1.2,"
            + "\"ad_sources\":[{\"adv_id\":7,\"tagid\":\"t7\",\"bidfloor\":120}],"
            + "\"bid_ad_sources\":[{\"adv_id\":8,\"tagid\":\"t8\",\"rd_countdown\":15}]}";

    @Test
    public void cloneIsReparsedFromThePlacementJson() throws Exception {
        AdPlace place = ConfigHelper.getInstance().handleData(new JSONObject(PLACE), "load", "p1");
        assertTrue(place.isBidding());
        assertTrue(place.isCachedECPMFirst());
        assertFalse(place.isCachedSpeedFirst());
        assertTrue(place.isOpenPlaceCache());
        assertTrue(place.isOpenCycle());
        // This changes only the runtime price. The clone below is parsed again from the placement
        // JSON, so it sees price 0 while getPrice() still gives the bidfloor of 120.
        place.ad_sources.get(0).price = 999;

        AdPlace copy = place.cloneObject("load");
        assertNotSame(place, copy);
        assertEquals("p1", copy.place_id);
        assertEquals("g1", copy.group_id);
        assertEquals(2500, copy.timeout);
        assertEquals(1.2, copy.floatingRatio, 0);
        assertEquals(15, copy.bid_ad_sources.get(0).rd_countdown);
        assertEquals(0, copy.ad_sources.get(0).price);
        assertEquals(120, copy.ad_sources.get(0).getPrice());
        assertTrue(copy.isBidding());

        // The place_id comes from the argument. "lbs" without "lbjg" leaves the cycle off, and
        // with no bid_ad_sources the place is not bidding.
        AdPlace plain = ConfigHelper.getInstance().handleData(new JSONObject("{\"lbs\":1}"), "load", "p2");
        assertEquals("p2", plain.place_id);
        assertFalse(plain.isBidding());
        assertFalse(plain.isOpenCycle());
        assertFalse(plain.isOpenPlaceCache());

        // An AdPlace never built from JSON has nothing to parse again, so cloneObject returns the
        // same instance.
        AdPlace unparsed = new AdPlace();
        assertSame(unparsed, unparsed.cloneObject("load"));
    }

    @Test
    public void materialReportCarriesTheSourceAppAndDevice() throws Exception {
        DeviceUtil.init(RuntimeEnvironment.getApplication());
        DeviceUtil.appId = "app-1";
        // customMap is written as a JSON string under "user_defined", not as a nested object.
        DeviceUtil.customMap = Collections.singletonMap("uid", "u9");
        AdSource source = new AdSource();
        source.req_id = "r1";
        source.place_id = "p1";
        source.adv_id = 7;
        source.tagid = "t7";
        source.bidfloor = 120;
        // MaterialBean joins the source, the creative data and the app and device info from
        // DeviceUtil. req_id is written as "id" and bidfloor as "price".
        JSONObject json = new JSONObject(new Yson().toJson(new MaterialBean(source, new AdMaterial.AdMaterialData() {
            @Override public String getData() {
                return "<creative/>";
            }

            @Override public String getAdvVer() {
                return "5.1";
            }
        })));
        assertEquals("r1", json.getString("id"));
        assertEquals("p1", json.getString("place_id"));
        assertEquals(7, json.getInt("adv_id"));
        assertEquals(120, json.getInt("price"));
        assertEquals("<creative/>", json.getString("creative_str"));
        assertEquals("5.1", json.getString("adv_version"));
        assertEquals("{\"uid\":\"u9\"}", json.getString("user_defined"));
        assertEquals("app-1", json.getJSONObject("app").getString("app_id"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), json.getJSONObject("app").getString("bundle"));
        assertEquals("android", json.getJSONObject("device").getString("os"));
    }
}
