/*
 * Response bean carrying a family's ID and name on top of the base response fields; toString
 * prints both values.
 */
package cn.eldario.sz.home.activity;

import cn.eldario.sz.framework.bean.BaseResponse;

public class InitBindDeviceResponse extends BaseResponse {    
	public String familyID;
	public String familyName;	
	
	@Override
	public String toString() {
		return "InitBindDeviceResponse [familyID=" + familyID
				+ ", familyName=" + familyName
				+ "]";
	}
}
