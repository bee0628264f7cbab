/*
 * Serializable public-field holder for one weather report: city, current and two temperatures, two
 * URLs, wind, humidity, details, time and area.
 */
package cn.eldario.sz.chat.bean;

import java.io.Serializable;

public class WeatherBean implements Serializable {
	private static final long serialVersionUID = -7912179822523845207L;

	public String city;
	public String temNow;
	public String tem1;
	public String tem2;
	public String url1;
	public String url2;
	public String windDir;
	public String windState;
	public String humidity;
	public String stateDetailed;
	public String time;
	public String area;
}
