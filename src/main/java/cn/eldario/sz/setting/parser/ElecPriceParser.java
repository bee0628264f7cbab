/*
 * Turns a JSON reply into an ElecPriceResponse: resultBaseParser fills the shared base fields,
 * then the powerPrice value is read as text and parsed into a list of ElecPrice.
 */
package cn.eldario.sz.setting.parser;

import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.setting.bean.ElecPrice;
import cn.eldario.sz.setting.response.ElecPriceResponse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ElecPriceParser extends BaseParser<ElecPriceResponse> {

	@Override
	public ElecPriceResponse parse(String content) {
		JSONObject mJsonObject = JSONObject.parseObject(content);
		ElecPriceResponse elecPriceResponse = new ElecPriceResponse();
		resultBaseParser(elecPriceResponse, mJsonObject);
		elecPriceResponse.powerPrice = JSONArray.parseArray((mJsonObject
				.getString("powerPrice")), ElecPrice.class);
		return elecPriceResponse;
	}
}
