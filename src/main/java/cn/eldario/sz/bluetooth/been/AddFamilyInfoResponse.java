/*
 * Holds a family ID and name beside the fields inherited from BaseResponse; toString prints only
 * these two.
 */
package cn.eldario.sz.bluetooth.been;

import cn.eldario.sz.framework.bean.BaseResponse;

public class AddFamilyInfoResponse extends BaseResponse {
	private static final long serialVersionUID = -4679777214221515755L;
	
    public String familyID;
    public String familyName;

	@Override
	public String toString() {
		return "AddFamilyInfoResponse [familyID=" + familyID + ", familyName="
				+ familyName + "]";
	}
}
