/*
 * Turns server reply text into entity objects by reflection. Each public entry point parses a JSON
 * object or array, reaching into "data" where the method says so. fill then creates one instance
 * per object and sets its matching public String fields. Parse errors never escape: single lookups
 * and objects come back as null, and lists come back empty.
 */
package com.elrafen.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器返回数据解析类:{"status":..,"msg":..,"data":..}
 * 实体类的public String字段按同名key赋值,JSON的null为字符串"null",对象/数组为其JSON文本
 */
public class Resolve {

	/** 返回状态码(文本),解析失败返回null */
	public static String getStatusNum(String reply) {
		return getStringResult(reply, "status");
	}

	/** 返回第一层某个key的值,没有该key或解析失败返回null */
	public static String getStringResult(String reply, String key) {
		try {
			JSONObject json = new JSONObject(reply);
			// Any value type becomes text: 100 becomes "100" and true becomes "true".
			return json.has(key) ? String.valueOf(json.get(key)) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** 解析返回数据中的data对象 */
	public static <T> T toObject2(String reply, Class<T> cls) {
		try {
			return fill(new JSONObject(reply).getJSONObject("data"), cls);
		} catch (Exception e) {
			return null;
		}
	}

	/** 解析一个JSON对象文本 */
	public static <T> T toObject(String json, Class<T> cls) {
		try {
			return fill(new JSONObject(json), cls);
		} catch (Exception e) {
			return null;
		}
	}

	/** 解析返回数据中的data数组 */
	public static <T> List<T> toObjectList(String reply, Class<T> cls) {
		try {
			return fill(new JSONObject(reply).getJSONArray("data"), cls);
		} catch (Exception e) {
			return new ArrayList<T>();
		}
	}

	/** 解析一个JSON数组文本 */
	public static <T> List<T> toObjectList2(String jsonArray, Class<T> cls) {
		try {
			return fill(new JSONArray(jsonArray), cls);
		} catch (Exception e) {
			return new ArrayList<T>();
		}
	}

	private static <T> List<T> fill(JSONArray array, Class<T> cls) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// One bad element fails the whole array, and the caller then returns an empty list.
			list.add(fill(array.getJSONObject(i), cls));
		}
		return list;
	}

	private static <T> T fill(JSONObject json, Class<T> cls) throws Exception {
		// The class needs an accessible no-argument constructor. Without one, the exception is
		// caught by the caller, which returns null or an empty list.
		T obj = cls.newInstance();
		for (Field field : cls.getFields()) {
			// Only public instance String fields are filled. Fields of other types, and fields
			// whose keys are absent from the JSON, keep their default values.
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
					&& json.has(field.getName())) {
				field.set(obj, String.valueOf(json.get(field.getName())));
			}
		}
		return obj;
	}
}
