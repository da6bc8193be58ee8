package com.tallarix.camera.generic.canon.protocol;

/**
 * CanonRequestBuilder class provides necessary functionality for building commands.
 */
public class CanonRequestBuilder {

	// Protocol url definitions
	public static final String INFO_PROTOCOL    = "info.cgi";
	public static final String CONTROL_PROTOCOL = "control.cgi";
	public static final String MENU_PROTOCOL    = "menu.cgi";
	public static final String IMAGE_PROTOCOL    = "image.cgi";
	public static final String META_PROTOCOL    = "meta.cgi";

	// Info protocol definitions
	public static final String INFO_PREFIX     = "item=";
	// Info streaming params
	public static final String STREAM_PARAM 	= "type=stream";
	public static final String INTRERVAL_PREFIX = "interval=";
	public static final String TIMEOUT_PREFIX = "timeout=";

	// singleton object implementation
	private static CanonRequestBuilder instance;

	/**
	 * Returns a CanonRequestBuilder singleton object that is created only once upon the first call.
	 *
	 * @return singleton object instance
	 */
	public static synchronized CanonRequestBuilder getInstance() {
		if (instance == null) {
			instance = new CanonRequestBuilder();
		}

		return instance;
	}

	/**
	 * Returns a camera HTTP info.cgi URL to execute the command for specified params.
	 * <p>
	 * @param params
	 * 		List of parameter names to be interrogated.
	 * @return
	 * 		The HTTP URL used to interrogate the camera for the specified parameter names.
	 */
	public String getInfoUrl(String[] params) {
		String result = "";

		// A null or empty list gives an empty string, and callers test for that to mean "no
		// request".
		if (params != null && params.length > 0) {
			// The names are joined with commas. For example, {"c.1.name.utf8", "f.wiper"} gives
			// info.cgi?item=c.1.name.utf8,f.wiper.
			String itemsStr = String.join(",", params);
			result = INFO_PROTOCOL + "?" + INFO_PREFIX + itemsStr;
		}

		return result;
	}

	/**
	 * Returns a camera HTTP info.cgi URL to execute the command for specified params with stream request parameters.
	 * <p>
	 * @param params
	 * 		List of parameter names to be interrogated.
	 * @param interval
	 * 		The number of milliseconds between the HTTP streamed responses.
	 * @param timeout
	 * 		The number of milliseconds to keep the stream open before closing.
	 * @return
	 * 		The HTTP URL used to initiate the streaming interrogate of the camera for the specified parameter names.
	 */
	public String getStreamingInfoUrl(String[] params, int interval, int timeout) {
		String result = getInfoUrl(params);
		if (!result.isEmpty()) {
			// The stream options are added only to a non-empty info URL. For example, interval 500
			// and timeout 10000 add &type=stream&interval=500&timeout=10000.
			result += "&" + STREAM_PARAM + "&" + INTRERVAL_PREFIX + interval + "&" + TIMEOUT_PREFIX + timeout;
		}

		return result;
	}

	/**
	 * Returns a camera HTTP control.cgi URL to execute the command for specified param and value.
	 * <p>
	 * @param param
	 * 		The name of the setting to be interrogated/set.
	 * @param value
	 * 		The new value for the setting being interrogated/set.
	 * @return
	 * 		The HTTP URL used to interrogate/set the camera for the specified parameter name and value.
	 */
	public String getControlUrl(String param, Object value) {
		String result = "";

		// A null or empty name, or a null value, gives an empty string. Name and value are added
		// as given, with no escaping.
		if (param != null && !param.isEmpty() && value != null) {
			result = CONTROL_PROTOCOL + "?" + param + "=" + value.toString();
		}

		return result;
	}

	/**
	 * Returns a camera HTTP menu.cgi URL to execute the command for specified param and value.
	 * <p>
	 * @param param
	 * 		The name of the setting to be interrogated/set.
	 * @param value
	 * 		The new value for the setting being interrogated/set.
	 * @return
	 * 		The HTTP URL used to interrogate/set the camera for the specified parameter name and value.
	 */
	public String getMenuUrl(String param, Object value) {
		String result = "";

		// Same rules as getControlUrl: empty on missing input, and no escaping of name or value.
		if (param != null && !param.isEmpty() && value != null) {
			result = MENU_PROTOCOL + "?" + param + "=" + value.toString();
		}

		return result;
	}
}
