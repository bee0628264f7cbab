/*
 * Abstract base for JSON response parsers: each subclass turns raw response text into a typed
 * BaseResponse through parse.
 */
package cn.eldario.sz.framework.parser;

import cn.eldario.sz.framework.bean.BaseResponse;

import com.alibaba.fastjson.JSONObject;

/**
 * Description:解析Json基础类
 * 
 */
public abstract class BaseParser<T extends BaseResponse> {
    public static final String ERROR_CODE = "code";
    public static final String MSG = "msg";
    
    /**
     * Copies the shared status fields into the response; fastjson's getIntValue gives 0 when the
     * code key is missing.
     */
    public void resultBaseParser(BaseResponse response, JSONObject mJsonObject) {
        response.code = mJsonObject.getIntValue(ERROR_CODE);
        response.msg = mJsonObject.getString(MSG);
        response.RTN = mJsonObject.getString("RTN");
    }
    
    public abstract T parse(String data);
}
