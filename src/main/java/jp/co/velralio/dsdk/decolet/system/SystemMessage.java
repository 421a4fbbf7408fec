/*
 * Parses JSON text that has a "command" string and a "param" object into a flat map holding
 * "command" plus each param key. Values are converted by command and key: Boolean for "show" and
 * for res_panelowner's "result", a BigDecimal built from a long for the ntf_disp_system display
 * keys, a list of strings for ntf_disp_watchdog's "detail", and a String otherwise. get returns
 * every value as text.
 */
package jp.co.velralio.dsdk.decolet.system;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessage {
	private Map<String, Object> map = null;
	private String paramStr = null;

	public SystemMessage(String message) {
		super();
		parse(message);
	}

	public String get(String key) {
		String result = null;

		// The map stays null until a parse finds both command and param, and until then get
		// returns null for every key.
		if(map != null) {
			if(key != null) {
				// "param" is answered from paramStr rather than the map, so it returns the whole
				// param object as JSON text.
				if(key.equals("param")) {
					result = paramStr;
				} else {
					Object obj = map.get(key);
					if(obj instanceof Boolean) {
						result = obj.toString();
					} else if (obj instanceof BigDecimal) {
						result = obj.toString();
					} else if (obj != null) {
						// a string, or the list of a watchdog's detail
						result = obj.toString();
					}
				}
			}
		}

		return result;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public boolean parse(String message) {
		boolean result = false;

		// null input
		if(message == null) {
			return result;
		}

		String command = null;
		JSONObject paramObj = null;

		// parse message
		try {
			JSONObject json = new JSONObject(message);

			if(json.has("command")) {
				command = json.getString("command");
			}
			if(json.has("param")) {
				// optJSONObject returns null when param is not an object, so paramStr stays null
				// and parse returns false.
				paramObj = json.optJSONObject("param");
				if(paramObj != null) paramStr = paramObj.toString();
			}
		} catch (JSONException e) {
			return result;
		}

		// Both parts are needed; for example, {"command":"x"} returns false and leaves the map
		// null.
		if(command != null && paramStr != null) {

			// parsing message
			map = new HashMap<String,Object>();
			map.put("command", command);

			Iterator<String> iter = paramObj.keys();

			// parameter roop
			while(iter.hasNext()) {
				String itemKey = iter.next();
				try {
					if((command.equals("res_panelowner") && itemKey.equals("result")) // boolean
							||itemKey.equals("show")) {
						boolean itemValue = paramObj.getBoolean(itemKey);
						map.put(itemKey, itemValue);
					}else if((command.equals("ntf_disp_system")) && (itemKey.equals("engine_scrn_disp")// decimal
							||itemKey.equals("system_scrn_disp")
							|| itemKey.equals("system_srcn_disp"))) {
						// ntf_disp_system can become to large number
						long itemValue = paramObj.getLong(itemKey);
						// For example, 12345 is stored as BigDecimal 12345, while a non-numeric
						// value makes getLong throw and parse return false.
						map.put(itemKey, BigDecimal.valueOf(itemValue));
					}else if((command.equals("ntf_disp_watchdog")) && (itemKey.equals("detail"))) {

						// array of strings
						ArrayList<String> detailList = new ArrayList<String>();
						JSONArray jsArray = paramObj.optJSONArray(itemKey);
						if(jsArray!= null){
							for(int i=0; i < jsArray.length(); i++) {
								detailList.add(jsArray.optString(i));
							}
						}
						map.put(itemKey, detailList);
					} else{
						// string
						String itemValue = paramObj.getString(itemKey);
						map.put(itemKey, itemValue);
					}
				} catch (JSONException e) {
					return result;
				}
			}

			result = true;
		}

		return result;
	}
	
	@Override
	public String toString() {
	    return "SystemMessage [map=" + map + "]";
	  }


}
