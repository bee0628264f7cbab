/*
 * Reads the device status list from a JSON response and delivers it as FamilyPanelBean objects.
 * The body must hold a devCurrInfo object that contains a uniteDevices array, and fastjson maps
 * each array element onto one bean.
 */
package cn.eldario.sz.network.request;

import cn.eldario.sz.login.bean.FamilyPanelBean;
import cn.eldario.sz.network.LvIBaseRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class DeviceStatusRequest extends LvIBaseRequest<List<FamilyPanelBean>> {

    public DeviceStatusRequest(String url, String body,
                               Response.Listener<List<FamilyPanelBean>> listener,
                               Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    @Override
    protected Response<List<FamilyPanelBean>> subParseNetworkResponse(String data, Cache.Entry cacheEntry) {
        Response<List<FamilyPanelBean>> response;
        try{
            JSONObject jsonObject = JSONObject.parseObject(data);
            jsonObject = jsonObject.getJSONObject("devCurrInfo");

            JSONArray uniteDevices = jsonObject.getJSONArray("uniteDevices");

            if (jsonObject != null){
                // Writing the array back to a string and parsing it again with the bean class lets
                // fastjson map each element onto FamilyPanelBean. An empty array gives an empty
                // list and still counts as a success.
                List<FamilyPanelBean> familyPanelBeans = JSONArray.parseArray(uniteDevices.toJSONString(), FamilyPanelBean.class);
                response = Response.success(familyPanelBeans, cacheEntry);
            }else {
                response = Response.error(new VolleyError());
            }

        }catch (Exception e) {
            response = Response.error(new ParseError(e));
        }

        return response;
    }
}
