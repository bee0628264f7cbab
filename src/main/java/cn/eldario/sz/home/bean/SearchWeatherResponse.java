/*
 * Weather search reply on BaseResponse: city, temperature, humidity, wind, weather and time, all
 * as strings.
 */
package cn.eldario.sz.home.bean;

import cn.eldario.sz.framework.bean.BaseResponse;

public class SearchWeatherResponse extends BaseResponse{

    public String city;
    
    public String temp;
    //相对湿度
    public String SD;
    //风向
    public String WD;
    //风速
    public String WS;
    //天气
    public String WSE;
    
    public String time;
}
