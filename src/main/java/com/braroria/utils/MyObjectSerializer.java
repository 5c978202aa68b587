package com.braroria.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 对象与 JSON 互转（Gson）
 */
public class MyObjectSerializer {

	private MyObjectSerializer() {
	}

	/**
	 * 对象转为 JSON 串
	 */
	public static String jsonSerializer(Object obj) {
		return new Gson().toJson(obj);
	}

	/**
	 * JSON 串转为对象
	 * @param json JSON 串
	 * @param type 类型：类（如 ActiveInfo.class），或泛型类型（如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()）
	 */
	public static <T> T jsonDeserialize(String json, Type type) {
		return new Gson().fromJson(json, type);
	}
}
