package com.fl.saas.config.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.fl.saas.common.rest.AdHttpUtils;
import com.fl.saas.config.utils.json.annotations.Expose;
import com.fl.saas.config.utils.json.annotations.FieldAlias;
import com.fl.saas.config.utils.json.annotations.MethodAlias;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubs.flsaas.FlsaasRoutes;

@RunWith(RobolectricTestRunner.class)
public class YsonTest {

    public static class Item {
        public int id;
        public double score;
    }

    public static class Bean {
        @FieldAlias("app_name")
        private String name;
        @Expose
        private String secret = "key";
        private String title;
        private long time;
        private boolean open;
        private Item main;
        private List<Item> items;

        @MethodAlias("title")
        public String displayTitle() {
            return "《" + title + "》";
        }
    }

    private static Item item(int id) {
        Item item = new Item();
        item.id = id;
        item.score = id / 2.0;
        return item;
    }

    @Test
    public void writesAndReadsWithTheAnnotations() throws Exception {
        Bean bean = new Bean();
        bean.name = "demo";
        bean.title = "t";
        bean.time = 1700000000000L;
        bean.open = true;
        bean.main = item(1);
        bean.items = Arrays.asList(item(2), item(3));

        String json = new Yson().toJson(bean);
        JSONObject out = new JSONObject(json);
        assertEquals("demo", out.getString("app_name"));
        assertFalse(out.has("name"));
        assertFalse(out.has("secret"));
        assertEquals("《t》", out.getString("title"));
        assertEquals(1700000000000L, out.getLong("time"));
        assertEquals(3, out.getJSONArray("items").getJSONObject(1).getInt("id"));

        Bean back = new Yson().fromJson(Bean.class, json);
        assertEquals("demo", back.name);
        assertEquals("《t》", back.title);
        assertEquals(1700000000000L, back.time);
        assertEquals(true, back.open);
        assertEquals(1, back.main.id);
        assertEquals(2, back.items.size());
        assertEquals(1.5, back.items.get(1).score, 0);

        assertNull(new Yson().fromJson(Bean.class, "not json"));
        assertNull(new Yson().fromJson(Bean.class, ""));
        assertEquals("", new Yson().toJson(null));
    }

    @Test
    public void requestBodiesAreEncryptedJsonWithSdkHeaders() throws Exception {
        Bean bean = new Bean();
        bean.name = "demo";
        assertEquals(new Yson().toJson(bean), FlsaasRoutes.decrypt(AdHttpUtils.reqObjToStr(bean)));
        assertEquals("{apiVersion=4.4, sdkVersion=2.8.9, sdkVersionCode=28907}",
                new java.util.TreeMap<>(AdHttpUtils.getInstance().getHeaders()).toString());
    }
}
