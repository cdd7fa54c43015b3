/*
 * Converts between Java objects and org.json values by reflection. toJson passes a value to
 * getJSON, which keeps boxed primitives and strings, turns arrays and Lists into a JSONArray, and
 * builds a JSONObject for other objects from every non-static field of the class and its
 * superclasses, read through a matching getter when there is one. fromJson goes the other way: it
 * creates the target with its no-argument constructor, reads each field's JSON key (the FieldAlias
 * value or the field name) with parseObject, and writes it through a setter or directly. Nested
 * objects and lists recurse through getObjectValue and parseArray.
 */
package com.fl.saas.config.utils.json;

import android.text.TextUtils;

import com.fl.saas.config.utils.json.annotations.Expose;
import com.fl.saas.config.utils.json.annotations.FieldAlias;
import com.fl.saas.config.utils.json.annotations.MethodAlias;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yson {
    // 从数组中获取ArrayList
    private <T> ArrayList<T> getArrayList(JSONArray object, Class<T> cls) {
        // Elements for which getArrayValue yields null, such as entries that are not JSON objects
        // when cls is a bean type, are dropped, so the result can be shorter than the array.
        ArrayList<T> value = new ArrayList<>();
        for (int i = 0; i < object.length(); i++) {
            Object v = getArrayValue(object, i, cls);
            if (v != null) {
                value.add((T)v);
                continue;
            }
        }

        return value;
    }

    // 从数组中获取值
    private Object getArrayValue(JSONArray object, int i, Class<?> cls) {
        // The branch is chosen by the requested element class; the opt getters return defaults
        // instead of failing, so a non-numeric entry read as int gives 0 rather than an exception.
        if (cls.equals(int.class) || cls.equals(Integer.class)) {
            return object.optInt(i);
        } else if (cls.equals(double.class) || cls.equals(Double.class)) {
            return object.optDouble(i);
        } else if (cls.equals(long.class) || cls.equals(Long.class)) {
            return object.optLong(i);
        } else if (cls.equals(float.class) || cls.equals(Float.class)) {
            // float has no opt getter, so the double value is narrowed; 1.5 in the array becomes
            // 1.5f.
            return (float) object.optDouble(i);
        } else if (cls.equals(String.class)) {
            return object.optString(i);
        } else if (cls.equals(boolean.class) || cls.equals(Boolean.class)) {
            return object.optBoolean(i);
        } else if (cls.equals(List.class)) {
            if (object.optJSONArray(i) != null) {
                // List is an interface, so getGenericSuperclass returns null here and parseArray
                // keeps the raw JSON values of the inner array.
                return parseArray(object.optJSONArray(i), (ParameterizedType)cls.getGenericSuperclass());
            }
            return null;
        } else {
            JSONObject jsonObject = object.optJSONObject(i);
            if (jsonObject != null) {
                return getObjectValue(jsonObject, cls);
            }
        }
        return null;
    }

    //获取所有父类的属性字段
    private Field[] getFields(Field[] field, Class<?> cls) {
        // Collects fields by recursion: the fields gathered so far come first and cls's own
        // declared fields are appended, so for C extends B the order is C's fields then B's.
        // Recursion stops when the next superclass is Object, whose fields are not included.
        Field[] newField = cls.getDeclaredFields();
        Field[] fields = new Field[field.length + newField.length];
        System.arraycopy(field, 0, fields, 0, field.length);
        System.arraycopy(newField, 0, fields, field.length, newField.length);

        Class<?> superclass = cls.getSuperclass();
        if (superclass.equals(Object.class)) {
            return fields;
        }
        return getFields(fields, superclass);
    }

    private Object getJSON(Object v) {
        if (v == null) {//如果值为null，说明不需要传。跳过
            return null;
        }

        if (isPrimitive(v)) {//如果是基本类型
            /**Json规范不支持NAN值*/
            if (v instanceof Double && Double.isNaN((Double) v) || v instanceof Float && Float.isNaN((Float) v)) {
                return 0;//把非法的float或者double值转化成0
            }
            return v;
        }

        // Arrays and Lists become a JSONArray, an existing JSONObject is passed through unchanged,
        // and anything else, a Map included, goes to getJSONObject.
        Class<?> cls = v.getClass();
        if (cls.isArray() || v instanceof List) {//如果是数组
            return getJSONArray(v);
        } else if (v instanceof JSONObject) {
            return v;
        } else {
            return getJSONObject(v);
        }
    }

    //解析数组JSONArray
    private JSONArray getJSONArray(Object vec) {
        if (vec == null) {
            return null;
        }

        if (vec instanceof List) {
            JSONArray value = new JSONArray();
            List<?> v = (List<?>) vec;
            for (Object vI : v) {
                // Boxed primitives and strings are put as they are; everything else, null
                // included, goes through getJSON, so nested beans become JSONObjects.
                if (!isPrimitive(vI)) {
                    vI = getJSON(vI);
                }
                value.put(vI);
                continue;
            }
            return value;
        } else if (vec.getClass().isArray()) {
            JSONArray value = new JSONArray();
            int length = Array.getLength(vec);
            for (int i = 0; i < length; i++) {
                // Array.get boxes elements of primitive arrays, so an int[] {1, 2} yields the
                // JSONArray [1,2].
                Object vI = Array.get(vec, i);
                value.put(getJSON(vI));
                continue;
            }
            return value;
        }
        return null;
    }

    //解析类到JSONObject
    private JSONObject getJSONObject(Object vec) {
        if (vec == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        if (vec instanceof Map) {//如果是map
            Set<Map.Entry> entrySet = ((Map) vec).entrySet();

            for (Map.Entry entry : entrySet) {
                try {
                    // Keys of any type are turned into strings with String.valueOf, so an Integer
                    // key 7 becomes "7".
                    String key = String.valueOf(entry.getKey());
                    Object value = entry.getValue();
                    if (!isPrimitive(value)) {
                        value = getJSON(value);
                    }
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {

            //获取所有父类
            Field[] fields = getFields(new Field[]{}, vec.getClass());

            for (Field field : fields) {
                //跳过标记为@Expose的字段和静态字段
                Expose expose = field.getAnnotation(Expose.class);
                // The Expose check applies only when writing; getObjectValue fills such fields
                // from JSON as well.
                if (expose != null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                //字段私有的情况下，为了访问私有字段，要设置setAccessible(true)
                field.setAccessible(true);
                String fieldName = null;
                FieldAlias fieldAlias = field.getAnnotation(FieldAlias.class);
                if (fieldAlias != null) {
                    fieldName = fieldAlias.value();
                } else {
                    fieldName = field.getName();
                }
                // The value comes from the getter found by getValue when there is one, so a getter
                // that computes its result is serialized instead of the raw field; a null result
                // leaves the key out.
                Object fieldValueObj = getJSON(getValue(vec, field));

                if (fieldValueObj != null) {
                    try {
                        jsonObject.put(fieldName, fieldValueObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonObject;
    }

    private Method getMethod(String action, Object object, Field f) {
        /*获取自定义字段的名称*/
        // 获取方法的别名
        String methodAlias = "";
        FieldAlias fieldAlias = f.getAnnotation(FieldAlias.class);
        if (fieldAlias != null) {
            methodAlias = fieldAlias.value();
        } else {
            methodAlias = f.getName();
        }
        /*方法名基于别名或字段名称*/
        String methodName = action + methodAlias.substring(0, 1).toUpperCase() + methodAlias.substring(1);
        // getMethods lists only public methods, inherited ones included, so a private getter or
        // setter is not found and the caller falls back to the field.
        Method[] methods = object.getClass().getMethods();

        for (Method method : methods) {
			/*注解主方法*/
            MethodAlias aliasOfMethod = method.getAnnotation(MethodAlias.class);
            // The first method in getMethods order wins; a MethodAlias whose value equals the
            // alias matches whatever the prefix, so the same annotated method is returned for get,
            // is and set lookups.
            if (aliasOfMethod != null && TextUtils.equals(aliasOfMethod.value(), methodAlias)) {
                return method;
            } else if (TextUtils.equals(methodName, method.getName())) {
                return method;
            }
        }
        return null;
    }

    // 获取对象数值
    private <T> T getObjectValue(JSONObject object, Class<T> cls) {
        T t = null;
        try {
            // Requires an accessible no-argument constructor; on failure null is returned, so the
            // enclosing field stays unset or the list element is dropped.
            t = cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        //获取所有父类
        Field[] fields = getFields(new Field[]{}, cls);

        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            // Missing keys still yield a value for number, string and boolean fields because the
            // opt getters return defaults (0, NaN, empty string, false), so those fields are
            // overwritten; object and list fields get null and keep their initial value.
            Object vI = parseObject(object, field);
            if (vI != null) {
                setValue(t, field, vI);
            }
        }
        return t;
    }

    private Object getValue(Object o, Field f) {
        Class<?> field_type = f.getType();
        String action;
        // Boolean fields, primitive or boxed, are read through an is-prefixed getter, as isEnabled
        // for a field named enabled.
        if (field_type.equals(boolean.class) || field_type.equals(Boolean.class)) {
			/*获取boolean类型的方法*/
            action = "is";
        } else {
            action = "get";
        }

        Object fieldValueObj = null;
        Method method = getMethod(action, o, f);
        try {
            if (method != null) {
                fieldValueObj = method.invoke(o);
            } else {
                fieldValueObj = f.get(o);
            }
        } catch (Exception e) {
            // If invoking the getter fails, for example because it takes arguments, the field is
            // read directly; the callers have already called setAccessible on it.
            try {
                fieldValueObj = f.get(o);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
        return fieldValueObj;
    }

    // 是否是基本类型
    private boolean isPrimitive(Object object) {
        if (object == null) {
            return false;
        }
        Class<?> cls = object.getClass();
        return cls.isPrimitive()
                || object instanceof Boolean
                || object instanceof Byte
                || object instanceof Character
                || object instanceof Double
                || object instanceof Float
                || object instanceof Integer
                || object instanceof Long
                || object instanceof Short
                || object instanceof String;
    }

    // 从JSONArray中转换为ArrayList
    private <T> ArrayList<T> parseArray(JSONArray object, ParameterizedType gType) {
        ArrayList<T> list = null;
        if (gType == null) {//List未带元素类型(原始List): 保留JSON中的原值
            list = new ArrayList<>();
            for (int i = 0; i < object.length(); i++) {
                // opt keeps whatever org.json parsed: numbers, strings, booleans, or nested
                // JSONObject and JSONArray instances.
                list.add((T) object.opt(i));
            }
            return list;
        }
        Type[] typeArguments = gType.getActualTypeArguments();

        if (typeArguments.length > 0) {
            Type type = typeArguments[0];
            // A class argument reads each element through getArrayList; for a List<Item> field
            // this builds an Item from each JSON object.
            if (type instanceof Class<?>) {
                list = getArrayList(object, (Class<T>) type);
            }
            // A parameterized argument means nested lists: each element is read as a JSONArray and
            // parsed with the inner type, so [[1,2],[3]] into List<List<Integer>> gives [[1, 2],
            // [3]]. Any other argument kind, such as a wildcard, leaves list null.
            if (typeArguments[0] instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType) typeArguments[0];
                list = new ArrayList<>();
                for (int i = 0; i < object.length(); i++) {
                    ArrayList<T> value = parseArray(object.optJSONArray(i), pType);
                    list.add((T)value);
                }
            }
        }
        return list;
    }

    //解析字段值
    private Object parseObject(JSONObject object, Field field) {
        Object fieldValue = null;
        String fieldName = null;

        FieldAlias fieldAlias = field.getAnnotation(FieldAlias.class);
        if (fieldAlias != null) {
            fieldName = fieldAlias.value();
        } else {
            fieldName = field.getName();
        }
        Class<?> type = field.getType();

        // Only the listed types are read directly; every other field type is expected to be a
        // nested JSON object and is built with getObjectValue.
        if (type.equals(int.class) || type.equals(Integer.class)) {
            fieldValue = object.optInt(fieldName);
        } else if (type.equals(double.class) || type.equals(Double.class)) {
            fieldValue = object.optDouble(fieldName);
        } else if (type.equals(long.class) || type.equals(Long.class)) {
            fieldValue = object.optLong(fieldName);
        } else if (type.equals(String.class)) {
            fieldValue = object.optString(fieldName);
        } else if (type.equals(JSONObject.class)) {
            fieldValue = object.optJSONObject(fieldName);
        } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
            fieldValue = object.optBoolean(fieldName);
        } else if (type.equals(List.class)) {
            JSONArray jsonArray = object.optJSONArray(fieldName);
            if (jsonArray != null) {
                // A raw List field has no ParameterizedType, so null is passed and the elements
                // keep their raw JSON values.
                fieldValue = parseArray(jsonArray, field.getGenericType() instanceof ParameterizedType
                        ? (ParameterizedType) field.getGenericType() : null);
            }
        } else {
            JSONObject jsonObject = object.optJSONObject(fieldName);
            if (jsonObject != null) {
                fieldValue = getObjectValue(jsonObject, field.getType());
            }
        }

        return fieldValue;
    }

    // 设置值
    private void setValue(Object t, Field f, Object value) {
        if (value != null) {
            // A setter found by getMethod is preferred; without one the field is written directly,
            // and if invoking the setter throws, the direct write is tried instead.
            Method method = getMethod("set", t, f);
            try {
                if (method != null) {
                    method.invoke(t, value);
                } else {
                    f.set(t, value);
                }
            } catch (Exception e) {
                try {
                    f.set(t, value);
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 传递给方法的cls必须是需要转换的类
     * 如果为List类型：需要传递List类
     */
    public <T> T fromJson(Class<T> cls, String jsonStr) {
        // Null or empty input gives null, as do parse errors and any other failure below, which
        // are only printed.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            if (cls.equals(List.class)) {
                // List.class is an interface whose getGenericSuperclass is null, so the result is
                // an ArrayList of raw JSON values; element types cannot be requested this way.
                return (T) parseArray(new JSONArray(jsonStr), (ParameterizedType) cls.getGenericSuperclass());
            }
            return getObjectValue(new JSONObject(jsonStr), cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJson(Object object) {
        if (object == null) {
            return "";
        }
        // For a bare string or number getJSON returns the value itself, so toJson("abc") gives abc
        // without quotes, while a bean gives its JSONObject text.
        return getJSON(object).toString();
    }

}
