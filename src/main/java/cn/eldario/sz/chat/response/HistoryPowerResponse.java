/*
 * Holds the values HistoryPowerParser extracts from a power-history reply: rounded history and
 * usage floats plus threshold and power-reading strings.
 */
package cn.eldario.sz.chat.response;

import cn.eldario.sz.framework.bean.BaseResponse;

import java.util.List;

public class HistoryPowerResponse extends BaseResponse {

    private static final long serialVersionUID = 4392868250777864441L;
    public List<Float> historyPower;
    /**
     * The four usage floats stay at 0 when the reply lacks them.
     */
    public float lastDay;
    public float lastMonth;
    public float lastWeek;
    public float thisMonth;
    public String devID;
    public String threhold;//下限
    public String maxThreshold;//上限
    public String socketOut_P;
    public String socketOut_W;
    public String socketOutY_W;
    public String upTime;

    public String RTN;
    public String msg;

}
