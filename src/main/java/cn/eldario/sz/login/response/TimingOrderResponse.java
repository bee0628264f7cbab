package cn.eldario.sz.login.response;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.login.bean.TimeOrderBean;

import java.util.ArrayList;

/**
 * 功能描述：待执行指令列表返回（D8A0 return=CMDList），也用于取消待执行指令（ABA0）的返回
 */
public class TimingOrderResponse extends BaseResponse {

	private static final long serialVersionUID = 2683401957263840417L;

	public String devID;

	/**
	 * Set only on D8B0; the parser keeps it sorted by execution time.
	 */
	public ArrayList<TimeOrderBean> CMDList;

	@Override
	public String toString() {
		return "TimingOrderResponse [devID=" + devID + ", CMDList=" + CMDList + "]";
	}
}
