/*
 * Response type for publishing that declares no fields beyond those it inherits.
 */
package cn.eldario.sz.framework.uploadimage;

import cn.eldario.sz.framework.bean.BaseResponse;

public class PublishResponse extends BaseResponse {

	private static final long serialVersionUID = -7280159653638982409L;

}
