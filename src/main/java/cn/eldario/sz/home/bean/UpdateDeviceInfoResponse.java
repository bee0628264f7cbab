/*
 * Device information reply extending BaseResponse, carrying model, type, naming and
 * air-conditioner power ratings as strings, plus an XHBG flag that setXHBG turns from a Y/N string
 * into a boolean.
 */
package cn.eldario.sz.home.bean;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

public class UpdateDeviceInfoResponse extends BaseResponse {
    
    public String model;
    /** 品牌*/
    public String brand;
    /** 设备类型*/
    public String devType;
    //1采用红外遥控, 0 非红外遥控
    public String infraType;
    //版本
    public String version;
    /** 设备名称*/
    public String devName;
    public String devSerial;
    
    /** 设备固定频率*/
    public String frequency;
    
    /** 制冷额定功率输入*/
    public String coolingRatedPowerInput;
    
    /** 制热额定功率输入*/
    public String heatingRatedPowerInput;
    
    /** 制冷最大功率输入*/
    public String coolingMaxPower;
    
    /** 制热最大功率输入*/
    public String heatingMaxPowerInput;
    
    public String buyDay;
    
    /**
     * Read through isXHBG; it stays false until setXHBG is called.
     */
    private boolean XHBG;

    public boolean isXHBG() {
        return XHBG;
    }

    /**
     * only the param is "N", XHBG = false<br>
     * else = true<br>
     * @param XHBG
     */
    public void setXHBG(String XHBG) {
        // Null or empty input sets true without logging.
        if(StringUtil.isNullOrEmpty(XHBG)){
            this.XHBG = true;
            return;
        }
        if("Y".equals(XHBG)){
            this.XHBG = true;
        }else if("N".equals(XHBG)){
            this.XHBG = false;
        }else{
            // Case matters here: "n" or "y" reach this branch, get logged and set true.
            LogUtil.log(getClass(), "XHBG unknown");
            this.XHBG = true;
        }
    }
    
    
    
}
