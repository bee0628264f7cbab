package cn.eldario.sz.framework.bean;

import java.io.Serializable;

/**
 * Description:服务器返回数据的基础类
 * <p>
 * code 与 msg 由 BaseParser.resultBaseParser 填写；RTN 为返回码（XXB0 成功，XXB2 失败），
 * ID 与 Content 取自返回中的 msg 对象。
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;

    public String msg;

    public String RTN;

    public String ID;

    public String Content;

}
