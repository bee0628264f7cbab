/*
 * Plain mutable holder of public app, device and server settings: fourteen strings and one int
 * version code, with no behaviour of its own.
 */
package cn.eldario.sz.framework.config;

public class AppInfo {
	public String uid;

	public String appKey;
	
	public String sourceId;
	
	public String imei;
	
	public String ver;
	
	public String os;
	
	public String crc;
	
	public String server_file;
	
	public String api_user; 
	
	public String api_pwd;
	
	public String chakongserverAddress;
	
	public String server_port;	//服务器端口
	
	public String serverAddress;
	
	public int appVersionCode;
	
	public String vendor;
	
	public String osVersion;
	
	public String imsi;

}
