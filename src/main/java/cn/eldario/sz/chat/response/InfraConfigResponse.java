/*
 * Response type that carries an InfraConfig and a ControllerPanelBean in two public fields, with
 * no parsing logic.
 */
package cn.eldario.sz.chat.response;

import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.chat.bean.InfraConfig;
import cn.eldario.sz.framework.bean.BaseResponse;

public class InfraConfigResponse extends BaseResponse {
	public InfraConfig mInfraConfig;
	public ControllerPanelBean mControllerPanelBean;
}
