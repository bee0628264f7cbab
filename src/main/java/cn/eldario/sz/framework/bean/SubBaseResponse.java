/*
 * Adds no fields; all its content comes from BaseResponse.
 */
package cn.eldario.sz.framework.bean;

/**
 * 只带返回码与 msg 的通用返回
 */
public class SubBaseResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

}
