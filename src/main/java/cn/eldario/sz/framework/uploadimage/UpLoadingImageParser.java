/*
 * Parses an upload reply: it passes the JSON to the base class's resultBaseParser, then copies
 * returnUrl and head_url, each null when absent. Unlike SubBaseParser, JSON errors are not caught
 * here and reach the caller.
 */
package cn.eldario.sz.framework.uploadimage;

import cn.eldario.sz.framework.parser.BaseParser;

import com.alibaba.fastjson.JSONObject;

/**
 * 上传文件/头像的返回解析
 */
public class UpLoadingImageParser extends BaseParser<UpLoadingImageResponse> {

	@Override
	public UpLoadingImageResponse parse(String data) {
		UpLoadingImageResponse response = new UpLoadingImageResponse();
		JSONObject mJsonObject = JSONObject.parseObject(data);
		resultBaseParser(response, mJsonObject);
		response.returnUrl = mJsonObject.getString("returnUrl");
		response.head_url = mJsonObject.getString("head_url");
		return response;
	}
}
