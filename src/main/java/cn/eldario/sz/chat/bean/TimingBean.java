/*
 * Holds one local timing entry: when it fires, the air-conditioner settings or raw command to
 * send, the device type and group, and a selection flag. All values are plain strings with no
 * validation, so the code that reads an entry must check them. Being Serializable, an entry can be
 * written out as a whole.
 */
package cn.eldario.sz.chat.bean;

import java.io.Serializable;

/**
 * 功能描述：本地定时（timing_table 的一行）
 * 
 * time2 holds the kind of timing (CERT at a clock time, DELAY after a delay, IMME at once) or, for
 * older entries, a shutdown value; time1 holds the clock time or the delay text.
 */
public class TimingBean implements Serializable {

	private static final long serialVersionUID = 4210934718263915802L;

	private String t_id;
	private String time1;
	private String time2;
	private String mode;
	private String temperature;
	private String wind_speed;
	private String wind_direction;
	private String code;		//指令
	private String devtype;
	private String bigtype;
	private String num;
	/**
	 * Starts false, so a new entry is unselected until setIsCheck(true).
	 */
	private boolean isCheck;

	public String getT_id() {
		return t_id;
	}

	public void setT_id(String t_id) {
		this.t_id = t_id;
	}

	public String getTime1() {
		return time1;
	}

	public void setTime1(String time1) {
		this.time1 = time1;
	}

	public String getTime2() {
		return time2;
	}

	public void setTime2(String time2) {
		this.time2 = time2;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWind_speed() {
		return wind_speed;
	}

	public void setWind_speed(String wind_speed) {
		this.wind_speed = wind_speed;
	}

	public String getWind_direction() {
		return wind_direction;
	}

	public void setWind_direction(String wind_direction) {
		this.wind_direction = wind_direction;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public String getBigtype() {
		return bigtype;
	}

	public void setBigtype(String bigtype) {
		this.bigtype = bigtype;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	@Override
	public String toString() {
		// Lists only the timing, mode, command and type fields; temperature, wind settings, num
		// and isCheck are left out of the text.
		return "TimingBean [t_id=" + t_id + ", time1=" + time1 + ", time2=" + time2 + ", mode=" + mode
				+ ", code=" + code + ", devtype=" + devtype + ", bigtype=" + bigtype + "]";
	}
}
