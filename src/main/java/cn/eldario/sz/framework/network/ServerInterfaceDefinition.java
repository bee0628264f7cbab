/*
 * Lists the server interfaces with their HTTP method and path, and builds each one's full address
 * when asked.
 */
package cn.eldario.sz.framework.network;

import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.util.CommonUtil;

/**
 * 描述：服务器接口定义。每个接口带请求方式与路径，地址取自设置中的服务器 IP/端口。
 */
public enum ServerInterfaceDefinition {

    /** 通用接口 GET */
    OPT_COMMON_GET(RequestMethod.GET, null),
    /** 通用接口 POST，参数 info */
    OPT_COMMON_POST(RequestMethod.POST, null),
    /** Uhome 登录 */
    OPT_UHOME_LOGIN(RequestMethod.POST, "uhome/login"),
    /** Uhome 注册 */
    OPT_UHOME_REGIST(RequestMethod.POST, "uhome/regist"),
    /** Uhome 获取验证码 */
    OPT_UHOME_CODE(RequestMethod.POST, "uhome/code"),
    /** 上传日志文件，参数 Auth */
    OPT_UPLOAD_LOG(RequestMethod.POST, "upload/log"),
    /** 上传头像，参数 Auth */
    OPT_UPLOAD_HEADIMG(RequestMethod.POST, "upload/headimg");

    public enum RequestMethod {
        GET, POST
    }

    private final RequestMethod requestMethod;

    /**
     * 相对服务器根目录的路径；null 表示通用接口 (CommonUtil.getServerAddr())
     */
    private final String path;

    ServerInterfaceDefinition(RequestMethod requestMethod, String path) {
        this.requestMethod = requestMethod;
        this.path = path;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public String getUrl() {
        if (path == null) {
            return CommonUtil.getServerAddr();
        }
        SharedPrefHelper sharedp = SharedPrefHelper.getInstance();
        return String.format("http://%s:%s/%s", sharedp.getServerAddress(), sharedp.getServerAddressPort(), path);
    }
}
