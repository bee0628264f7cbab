/*
 * Parses any reply into a SubBaseResponse that holds only the status and message fields.
 */
package cn.eldario.sz.framework.parser;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.framework.bean.SubBaseResponse;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 通用解析：只读取 RTN 和 msg。msg 为对象时取其 ID 与 Content，否则按文字存入 msg。
 */
public class SubBaseParser extends BaseParser<BaseResponse> {

    @Override
    public SubBaseResponse parse(String data) {
        SubBaseResponse response = new SubBaseResponse();
        try {
            // A reply that is not JSON throws JSONException, which is caught, so the caller gets a
            // response with every field unset.
            JSONObject jsonObject = JSONObject.parseObject(data);
            response.RTN = jsonObject.getString("RTN");
            Object msg = jsonObject.get(MSG);
            // Example: {RTN: 0, msg: ok} sets RTN and msg. {msg: {ID: 5, Content: x}} sets ID and
            // Content and leaves msg unset.
            if (msg instanceof JSONObject) {
                JSONObject ob = (JSONObject) msg;
                response.ID = ob.getString("ID");
                response.Content = ob.getString("Content");
            } else {
                response.msg = jsonObject.getString(MSG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
