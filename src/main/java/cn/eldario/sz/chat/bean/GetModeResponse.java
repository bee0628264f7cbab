/*
 * Response object carrying the list of Model2Been entries on top of the BaseResponse fields.
 */
package cn.eldario.sz.chat.bean;

import cn.eldario.sz.framework.bean.BaseResponse;

import java.util.List;

/**
 * 功能描述：获取设备模式返回
 * 
 */
public class GetModeResponse extends  BaseResponse{
	private static final long serialVersionUID = -6589874257434376760L;
	
	public List<Model2Been> model2list;

	@Override
	public String toString() {
		return "GetModeResponse [model2list=" + model2list + "]";
	}

}
