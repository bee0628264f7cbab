/*
 * Reply holding the base response fields plus powerPrice, the list of per-city ElecPrice entries.
 */
package cn.eldario.sz.setting.response;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.setting.bean.ElecPrice;

import java.util.List;

public class ElecPriceResponse extends BaseResponse {
	
	private static final long serialVersionUID = -4782619346543115356L;

	public List<ElecPrice> powerPrice;
}
