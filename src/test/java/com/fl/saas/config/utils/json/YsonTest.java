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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.flsaas.FlsaasRoutes;

@RunWith(RobolectricTestRunner.class)
public class YsonTest {

    public static class Item {
        public int id;
        public double score;
    }

    public static class Bean {
        /**
         * The alias is used both for writing and for reading, so no "name" key appears.
         */
        @FieldAlias("app_name")
        private String name;
        @Expose
        private String secret = "key";
        private String title;
        private long time;
        private boolean open;
        private Item main;
        private List<Item> items;

        /**
         * The method result is written under "title". On reading it goes straight into the field,
         * so the round trip gives "《t》", which the next write would wrap again.
         */
        @MethodAlias("title")
        public String displayTitle() {
            return "《" + title + "》";
        }
    }

    public static class Node {
        static final String TAG = "node";
        static final Node ROOT = new Node();
        private String name = "n";
    }

    public static class Numbers {
        static String unit = "ms";
        private List<Long> ids;
        private List<Float> ratios;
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

        // Malformed or empty input yields null, not an exception. toJson(null) yields "".
        assertNull(new Yson().fromJson(Bean.class, "not json"));
        assertNull(new Yson().fromJson(Bean.class, ""));
        assertEquals("", new Yson().toJson(null));
    }

    @Test
    public void writesNullsAndNumberKeysAndLeavesStaticFieldsOut() {
        // A null list element is written as null, but a map entry with a null value is dropped,
        // and a non-string key is written as its string.
        assertEquals("[\"a\",null]", new Yson().toJson(Arrays.asList("a", null)));
        Map<String, Object> map = new HashMap<>();
        map.put("a", 1);
        map.put("b", null);
        assertEquals("{\"a\":1}", new Yson().toJson(map));
        assertEquals("{\"7\":\"a\"}", new Yson().toJson(Collections.singletonMap(7, "a")));
        // Static fields such as TAG and ROOT are never written, only the instance field.
        assertEquals("{\"name\":\"n\"}", new Yson().toJson(new Node()));
    }

    @Test
    public void readsListsOfLongsAndFloatsAPlainListAndLeavesStaticFields() {
        // Element types come from the generic field type. 1700000000000 is beyond int, so it reads
        // as a Long.
        Numbers numbers = new Yson().fromJson(Numbers.class, "{\"ids\":[1700000000000,2],\"ratios\":[0.5,1.25]}");
        assertEquals(Arrays.asList(1700000000000L, 2L), numbers.ids);
        assertEquals(Arrays.asList(0.5f, 1.25f), numbers.ratios);
        assertEquals("ms", Numbers.unit);
        // A raw List keeps each JSON value's own type: Integer, String and Boolean.
        assertEquals(Arrays.asList(1, "a", true), new Yson().fromJson(List.class, "[1,\"a\",true]"));
    }

    @Test
    public void requestBodiesAreEncryptedJsonWithSdkHeaders() throws Exception {
        Bean bean = new Bean();
        bean.name = "demo";
        assertEquals(new Yson().toJson(bean), FlsaasRoutes.decrypt(AdHttpUtils.reqObjToStr(bean)));
        // The TreeMap sorts the keys so the string does not depend on HashMap order.
        assertEquals("{apiVersion=4.4, sdkVersion=2.8.9, sdkVersionCode=28907}",
                new java.util.TreeMap<>(AdHttpUtils.getInstance().getHeaders()).toString());
    }
}
