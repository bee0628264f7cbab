/*
 * Reply listing the status of all devices as DevStatusBean entries, printable through toString for
 * logging.
 */
package cn.eldario.sz.home.been;

import cn.eldario.sz.framework.bean.BaseResponse;

import java.util.List;

public class GetAllDevStatusResponse extends BaseResponse {

    public List<DevStatusBean> devstatusbean;

    @Override
    public String toString() {
        return "GetAllDevStatusResponse [devstatusbean=" + devstatusbean + "]";
    }
}
