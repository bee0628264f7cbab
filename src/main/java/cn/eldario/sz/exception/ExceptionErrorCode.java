/*
 * Integer error-code constants read statically. ERROR_REGIST_FAIL and ERROR_HAS_REGISTED both
 * equal 201, so a comparison against either one matches both cases.
 */
package cn.eldario.sz.exception;

public class ExceptionErrorCode {
    /**
     * 发送数据包失败
     */
    public static final int ERROR_SEND_PACKET = 0;
    /**
     * 注册异常
     */
    public static final int ERROR_REGIST_FAIL = 201;
    /**
     * 接收类型错误
     */
    public static final int ERROR_RECEIVER_PACKET = 202;
    /**
     * 注册异常 ,userid获取他失败
     */
    public static final int ERROR_USERID_GET_FAIL = 203;
    /**
     * 注册异常 ,已经注册过
     */
    public static final int ERROR_HAS_REGISTED = 201;
}
