/*
 * Reads one JSON message into an InfraConfigResponse. It copies RTN and the msg ID and Content,
 * then builds InfraConfig and ControllerPanelBean from their blocks when present. A JSONException
 * from fastjson is caught and printed, and whatever fields were filled before it is still
 * returned.
 */
package cn.eldario.sz.chat.parser;

import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.chat.bean.InfraConfig;
import cn.eldario.sz.chat.response.InfraConfigResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析红外类型的配置：A9A0（get 为 infraTypeConfig）的返回，以及红外变更推送（N1A0）的内容。
 * <p>
 * infraConfig{autoTemp, fanTemp, waterTemp, maxTemp, minTemp, switchSame} 解析为 InfraConfig，
 * 没有的温度项记为 -2；panel{panelID, panelType, dirURL, logoSet{off, onl, act}, itemList[{text, inst}]}
 * 解析为 ControllerPanelBean。两者缺少时对应字段为 null。
 */
public class InfraConfigParser extends BaseParser<InfraConfigResponse> {

	@Override
	public InfraConfigResponse parse(String data) {
		InfraConfigResponse response = new InfraConfigResponse();
		try {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// parseObject yields null for null or empty input; an empty response is then returned.
			if (jsonObject == null) {
				return response;
			}
			response.RTN = jsonObject.getString("RTN");
			JSONObject msg = jsonObject.getJSONObject("msg");
			if (msg != null) {
				response.ID = msg.getString("ID");
				response.Content = msg.getString("Content");
			}
			JSONObject config = jsonObject.getJSONObject("infraConfig");
			if (config != null) {
				InfraConfig infraConfig = new InfraConfig();
				// The three mode temperatures fall back to InfraConfig.NO_CONFIG when absent or
				// not an integer.
				infraConfig.setAutoTemp(getTemp(config, "autoTemp", InfraConfig.NO_CONFIG));
				infraConfig.setFanTemp(getTemp(config, "fanTemp", InfraConfig.NO_CONFIG));
				infraConfig.setWaterTemp(getTemp(config, "waterTemp", InfraConfig.NO_CONFIG));
				// Max and min fall back to the values the new InfraConfig already holds rather
				// than NO_CONFIG, so a message without them keeps those initial values.
				infraConfig.setMaxTemp(getTemp(config, "maxTemp", infraConfig.getMaxTemp()));
				infraConfig.setMinTemp(getTemp(config, "minTemp", infraConfig.getMinTemp()));
				// getBooleanValue gives false when switchSame is absent.
				infraConfig.setSwitchSame(config.getBooleanValue("switchSame"));
				response.mInfraConfig = infraConfig;
			}
			JSONObject panel = jsonObject.getJSONObject("panel");
			if (panel != null) {
				ControllerPanelBean bean = new ControllerPanelBean();
				bean.setPanelId(panel.getString("panelID"));
				bean.setPanelType(panel.getString("panelType"));
				bean.setDirURL(panel.getString("dirURL"));
				// logoSet is read with getString, so an object value arrives as its JSON text and
				// parseLogoSet parses it again; the same path handles a value that is already
				// text.
				bean.setLogoSet(parseLogoSet(panel.getString("logoSet")));
				ArrayList<ControllerPanelBean.ItemPanel> items = new ArrayList<ControllerPanelBean.ItemPanel>();
				JSONArray itemList = panel.getJSONArray("itemList");
				// Without itemList the bean still gets an empty list, not null.
				if (itemList != null) {
					for (int i = 0; i < itemList.size(); i++) {
						JSONObject item = itemList.getJSONObject(i);
						items.add(new ControllerPanelBean.ItemPanel(item.getString("text"), item.getString("inst")));
					}
				}
				bean.setItemPanels(items);
				response.mControllerPanelBean = bean;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 温度项可能是数字也可能是文字，空或无法识别时用缺省值
	 */
	private int getTemp(JSONObject config, String key, int defaultValue) {
		// Reads through getString so that numeric and text values both work. For example " 26 "
		// becomes 26, while "26.5" or "abc" returns defaultValue.
		String value = config.getString(key);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * logoSet 可以是对象，也可以是对象的 JSON 文字
	 */
	private HashMap<String, String> parseLogoSet(String logoSet) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (logoSet == null || logoSet.trim().length() == 0) {
			return map;
		}
		// Text that is not JSON makes parseObject throw JSONException, which the try block in
		// parse catches, leaving the panel unset.
		JSONObject logo = JSONObject.parseObject(logoSet);
		if (logo != null) {
			for (Map.Entry<String, Object> entry : logo.entrySet()) {
				// Each value is stored as its toString text, so a nested object becomes its JSON
				// text; null values stay null.
				map.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
		return map;
	}
}
