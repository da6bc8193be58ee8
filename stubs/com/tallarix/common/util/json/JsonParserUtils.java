/*
 * Stand-in for the maker's shared utility library: JsonParserUtils, JSON text to and from plain
 * Java maps, handed on to Gson.
 *
 * jsonToMap gives: objects as Map<String,Object> (LinkedHashMap, key order kept), arrays as
 * List<Object> (ArrayList), strings as String, true/false as Boolean, null as null, and numbers as
 * Integer when written without '.', 'e' or 'E' (Long if outside the int range, BigInteger beyond
 * that) and as Double otherwise. So a map written by serializeJSON reads back with Integer for
 * int/short/byte/long-in-int-range values and Double for float/double values.
 */
package com.tallarix.common.util.json;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public class JsonParserUtils {

	private static final JsonParserUtils DEFAULT = new JsonParserUtils();

	private final Gson compact = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues()
			.disableHtmlEscaping().create();
	private final Gson pretty = new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues()
			.disableHtmlEscaping().setPrettyPrinting().create();

	public static JsonParserUtils getDefault() {
		return DEFAULT;
	}

	/**
	 * Parses a JSON object.
	 *
	 * @return the object as a map (see the class comment for value types)
	 * @throws com.google.gson.JsonParseException (unchecked) if the text is not valid JSON
	 * @throws IllegalArgumentException (unchecked) if the text is not a JSON object
	 */
	public Map<String, Object> jsonToMap(String json) {
		JsonElement root = JsonParser.parseString(json == null ? "" : json);
		if (!root.isJsonObject()) {
			throw new IllegalArgumentException("JSON text is not an object");
		}
		return toMap(root.getAsJsonObject());
	}

	/**
	 * Writes a map as JSON. Values may be maps, collections, arrays (Object[], Integer[], int[] ...),
	 * strings, numbers, booleans, enums (written by name) or null.
	 *
	 * @param prettyPrint true for indented, multi-line output
	 */
	public String serializeJSON(Map<String, Object> map, boolean prettyPrint) {
		return (prettyPrint ? pretty : compact).toJson(map);
	}

	private static Map<String, Object> toMap(JsonObject obj) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
			map.put(e.getKey(), toJava(e.getValue()));
		}
		return map;
	}

	private static List<Object> toList(JsonArray arr) {
		List<Object> list = new ArrayList<>(arr.size());
		for (JsonElement e : arr) {
			list.add(toJava(e));
		}
		return list;
	}

	private static Object toJava(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonObject()) {
			return toMap(e.getAsJsonObject());
		}
		if (e.isJsonArray()) {
			return toList(e.getAsJsonArray());
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			return toNumber(p.getAsNumber().toString());
		}
		return p.getAsString();
	}

	private static Number toNumber(String text) {
		boolean integral = text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0;
		if (integral) {
			try {
				BigInteger big = new BigInteger(text);
				if (big.bitLength() < 32) {
					return big.intValue();
				}
				if (big.bitLength() < 64) {
					return big.longValue();
				}
				return big;
			} catch (NumberFormatException ex) {
				// fall through to double (e.g. NaN, Infinity)
			}
		}
		return Double.valueOf(text);
	}
}
