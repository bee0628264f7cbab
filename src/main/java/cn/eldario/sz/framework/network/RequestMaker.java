/*
 * Builds the `RequestEntity` objects the app's network layer executes, one factory method per
 * server operation, without sending anything itself. Each method fills a string-to-string
 * parameter map, picks an operation constant from `ServerInterfaceDefinition`, and pairs them with
 * the parser that will decode that operation's reply. Most methods wrap one caller-built JSON
 * string under the key "info" and use `OPT_COMMON_POST`. The Uhome methods also attach a header
 * map, and the two upload methods put their string under "Auth". The single shared instance keeps
 * no state between calls, so each result depends only on the arguments.
 */
package cn.eldario.sz.framework.network;

import cn.eldario.sz.bluetooth.parser.AddFamilyInfoParser;
import cn.eldario.sz.chat.parser.AddModelToServiceParser;
import cn.eldario.sz.chat.parser.GetAddModeParser;
import cn.eldario.sz.chat.parser.GetDevStatusParser;
import cn.eldario.sz.chat.parser.GetExecuteCmdParser;
import cn.eldario.sz.chat.parser.GetExecuteModelParser;
import cn.eldario.sz.chat.parser.GetModeParser;
import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.framework.parser.SubBaseParser;
import cn.eldario.sz.framework.spfs.SharedPrefHelper;
import cn.eldario.sz.framework.uploadimage.UpLoadingImageParser;
import cn.eldario.sz.home.parser.AddDeviceToFamilyParser;
import cn.eldario.sz.home.parser.CheckAppVersionParser;
import cn.eldario.sz.home.parser.CompareFaimly_VersionToServiceParser;
import cn.eldario.sz.home.parser.GetAllDevStatusParser;
import cn.eldario.sz.home.parser.InitBindDeviceParser;
import cn.eldario.sz.home.parser.SearchWeatherToServiceParser;
import cn.eldario.sz.home.parser.SendAdrToServiceParser;
import cn.eldario.sz.home.parser.UpdateDeviceInfoParser;
import cn.eldario.sz.home.parser.UserPowerInfoPaser;
import cn.eldario.sz.login.parser.UhomeLoginParse;
import cn.eldario.sz.mainc_communicationlist.parser.GetMsgParser;
import cn.eldario.sz.mainc_communicationlist.parser.SearchDeviceInfraTypeParser;
import cn.eldario.sz.mainc_communicationlist.parser.SearchDeviceTypeParser;
import cn.eldario.sz.mainc_communicationlist.parser.SendDeviceTypeParser;
import cn.eldario.sz.mainc_communicationlist.parser.SendMsgParser;
import cn.eldario.sz.mainc_communicationlist.parser.sendGeofenceIDToServiceParser;
import cn.eldario.sz.util.VerifyCheck;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：封装请求的类，单例。通过提供的方法创建请求，在此封装多个操作。
 */
public class RequestMaker {

    /**
     * Lazily created shared instance. It is the only field, so no method reads or writes state
     * left by another call.
     */
    private static RequestMaker requestMaker = null;

    /**
     * Private so that outside code can obtain the object only through `getInstance`.
     */
    private RequestMaker() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RequestMaker getInstance() {
        if (requestMaker == null) {
            requestMaker = new RequestMaker();
        }
        return requestMaker;
    }

    /**
     * 登录
     */
    public RequestEntity login(final String account, final String pwd) {
        // 准备提交的参数
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        // The request carries an empty parameter map and goes out as `OPT_COMMON_GET`, the only
        // GET in this class. The `SubBaseParser` is held through the generic
        // `BaseParser<BaseResponse>` type, so the reply is decoded only to the base response type.
        BaseParser<BaseResponse> baseParser = new SubBaseParser();

        // 创建請求
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_COMMON_GET, paramsMap,
                baseParser);
        return requestEntity;
    }

    /**
     * 查询家庭版本
     */
    public RequestEntity queryFamily(String info, BaseParser<? extends BaseResponse> baseParser) {
        // 准备提交的参数
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The caller must already have serialized the whole payload into this one string; no
        // field-level parameters are added. Unlike the other methods, this one accepts any parser
        // whose result extends `BaseResponse`, so the caller chooses how the reply is decoded.
        paramsMap.put("info", info);

        // 创建請求
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap,
                baseParser);
        return requestEntity;
    }

    /**
     * 上传手机信息
     */
    public RequestEntity addFamily(String jsonString, AddFamilyInfoParser addFamilyInfoParser) {
        // 准备提交的参数
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The parser type is fixed to `AddFamilyInfoParser`, so passing a different parser is a
        // compile error rather than a runtime mismatch.
        paramsMap.put("info", jsonString);

        // 创建請求
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap,
                addFamilyInfoParser);
        return requestEntity;
    }

    /**
     * 获取模式
     */
    public RequestEntity getMode(String jsonString, GetModeParser getModeParser) {
        // 准备提交的参数
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Same single-"info" POST shape as `queryFamily`; only the bound parser class differs.
        paramsMap.put("info", jsonString);

        // 创建請求
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap,
                getModeParser);
        return requestEntity;
    }

    /**
     * 删除模式
     */

    public RequestEntity deletMode(String jsonString, SubBaseParser deleteModeParser) {
        // Takes the generic `SubBaseParser`, the same class `login` uses, so the result is decoded
        // only to the base response rather than to a mode-specific bean.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("info", jsonString);

        // 创建請求
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap,
                deleteModeParser);
        return requestEntity;
    }

    /**
     * 获得执行模式
     */

    public RequestEntity getExecuteModel(String jsonString, GetExecuteModelParser getExecuteModelParser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The JSON string passes through unchanged; any validation of its content happens on the
        // server or in the parser.
        paramsMap.put("info", jsonString);

        // 创建請求
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap,
                getExecuteModelParser);
        return requestEntity;
    }

    /**
     * 获得设备执行状态
     */
    public RequestEntity getExecuteCmd(String jsonString, GetExecuteCmdParser getExecuteCmdParser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // A new map is built per call, so entities returned by earlier calls never share parameter
        // state with this one.
        paramsMap.put("info", jsonString);

        // 创建請求
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap,
                getExecuteCmdParser);
        return requestEntity;
    }

    /**
     * 增加模式
     */
    public RequestEntity getAddModelToService(String jsonString, AddModelToServiceParser addModelToServiceParser) {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Despite the "get" prefix, this builds an add request; the operation the server performs
        // is decided by the JSON content, since every "info" method posts to the same
        // `OPT_COMMON_POST` operation.
        paramsMap.put("info", jsonString);

        // 创建請求
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap,
                addModelToServiceParser);
        return requestEntity;
    }

    /**
     * @Description 上传信息
     */

    public RequestEntity getSendAdrToService(String jsonString, SendAdrToServiceParser sendAdrToServiceParser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Uses the three-argument `RequestEntity` constructor, so no headers are attached, unlike
        // the Uhome methods below.
        paramsMap.put("info", jsonString);

        //创建请求
        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, sendAdrToServiceParser);
        return requestEntity;
    }


    /**
     * Same "info" POST pattern as the methods above, decoded by `SearchWeatherToServiceParser`.
     */
    public RequestEntity getSearchWeatherToService(String jsonString, SearchWeatherToServiceParser searchWeatherToServiceParser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("info", jsonString);

        //创建请求
        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, searchWeatherToServiceParser);
        return requestEntity;
    }

    /**
     * 比较微联版本和服务器微联版本
     */

    public RequestEntity getCompareFaimly_VersionToService(String jsonString, CompareFaimly_VersionToServiceParser compareFaimly_VersionToServiceParser) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The version comparison itself is not done here; the caller's JSON carries the local
        // version, and the parser reads the server's answer.
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, compareFaimly_VersionToServiceParser);
        return requestEntity;
    }

    /**
     * 查询设备类型
     */

    public RequestEntity getSearchDeviceType(String jsonString, SearchDeviceTypeParser searchDeviceTypeParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // A null `jsonString` would be stored as a null value, since `HashMap` permits null
        // values.
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, searchDeviceTypeParser);
        return requestEntity;
    }

    /**
     * 发送类型
     */

    public RequestEntity getSendDevicType(String jsonString, SendDeviceTypeParser sendDeviceTypeParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // The result is decoded by `SendDeviceTypeParser`; the request differs from the
        // neighbouring ones only in that parser.
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, sendDeviceTypeParser);
        return requestEntity;
    }

    /**
     * 查询服务器设备列表
     */

    public RequestEntity getSearchDeviceinfraType(String jsonString, SearchDeviceInfraTypeParser searchDeviceInfraTypeParser) {
        HashMap<String, String> paramMap = new HashMap<>();
        // Named `paramMap` here but plays the same role as `paramsMap` in the other methods.
        paramMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramMap, searchDeviceInfraTypeParser);
        return requestEntity;
    }

    /**
     * 配网
     */
    public RequestEntity getInitBindDevice(String jsonString, InitBindDeviceParser initBindDeviceParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Device network setup request; only the parser differs from the other "info" POSTs.
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, initBindDeviceParser);
        return requestEntity;
    }

    /**
     * 添加设备到家庭
     */
    public RequestEntity getAddDeviceToFamily(String jsonString, AddDeviceToFamilyParser addDeviceToFamilyParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Bound to `AddDeviceToFamilyParser`, so the caller gets that parser's decoded result back
        // through the entity.
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, addDeviceToFamilyParser);
        return requestEntity;
    }

    /**
     * 更新设备信息
     */
    public RequestEntity getUpdateDeviceInfo(String jsonString, UpdateDeviceInfoParser updateDeviceInfoParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        // Same single-key body as the other POST methods.
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, updateDeviceInfoParser);
        return requestEntity;
    }

    /**
     * No doc comment; builds the same "info" POST and decodes the reply with `GetAddModeParser`.
     */
    public RequestEntity getAddModles(String jsonString, GetAddModeParser getAddModeParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getAddModeParser);
        return requestEntity;
    }

    /**
     * Builds the same "info" POST and decodes the reply with `GetMsgParser`.
     */
    public RequestEntity getMsg(String jsonString, GetMsgParser getMsgParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getMsgParser);
        return requestEntity;
    }

    /**
     * The app version travels inside the caller's JSON here, not as a header as in the Uhome
     * methods.
     */
    public RequestEntity getCheckAppVersion(String jsonString, CheckAppVersionParser checkAppVersionParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, checkAppVersionParser);
        return requestEntity;
    }

    /**
     * Builds the same "info" POST, decoded by `SendMsgParser`.
     */
    public RequestEntity sendMsg(String jsonString, SendMsgParser sendMsgParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("info", jsonString);


        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, sendMsgParser);
        return requestEntity;
    }


    /**
     * Builds the same "info" POST, decoded by `GetDevStatusParser`; `getAllDevStatus` below
     * differs only in its parser.
     */
    public RequestEntity getDevStatus(String jsonString, GetDevStatusParser getDevStatusParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getDevStatusParser);
        return requestEntity;
    }

    /**
     * Builds the same "info" POST, decoded by `UserPowerInfoPaser`.
     */
    public RequestEntity getUserPowerInfo(String jsonString, UserPowerInfoPaser userPowerInforParse) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, userPowerInforParse);
        return requestEntity;
    }

    /**
     * Builds the same "info" POST, decoded by `GetAllDevStatusParser`.
     */
    public RequestEntity getAllDevStatus(String jsonString, GetAllDevStatusParser getAllDevStatusParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getAllDevStatusParser);
        return requestEntity;
    }

    /**
     * The parameter name matches its lowercase type name, so inside this method the identifier
     * refers to the argument, not the class.
     */
    public RequestEntity getsendGeofenceIDToService(String jsonString, sendGeofenceIDToServiceParser sendGeofenceIDToServiceParser) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("info", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, sendGeofenceIDToServiceParser);
        return requestEntity;
    }

    /**
     * @param parser     返回解析
     * @param appversion 应用版本
     * @param userName   登录名
     * @param psw        密码
     * @param clientId   客户端标识
     * @Description Uhome登录
     */

    public RequestEntity uHomeLogin(
            UhomeLoginParse parser,
            String appversion,
            String userName, String psw,
            String clientId) {

        // Unlike the "info" methods, the Uhome requests send named fields directly as form
        // parameters rather than one JSON string.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("loginId", userName);
        paramsMap.put("password", psw);
        // Account type is always sent as "0" by this method.
        paramsMap.put("accType", "0");
        // The login type is derived from the user name. A name passing the phone check gives "1";
        // one failing it but passing the email check gives "2"; one passing neither stays "0". The
        // phone check runs first, so it wins if both would match.
        String loginType = "0";
        if (VerifyCheck.isMobilePhoneVerify(userName)) {
            loginType = "1";
        } else if (VerifyCheck.isEmailVerify(userName)) {
            loginType = "2";
        }
        paramsMap.put("loginType", loginType);
        // Because the map holds strings, this `+` is string concatenation: the millisecond
        // timestamp's digits followed by the stored serial number, e.g. 1000 and "7" give "10007".
        paramsMap.put("sequenceId", System.currentTimeMillis() + SharedPrefHelper.getInstance().getSerialNum());
        // Both third-party fields are sent as empty strings, so the keys are present but blank.
        paramsMap.put("thirdpartyAppId", "");
        paramsMap.put("thirdpartyAccessToken", "");
        // 协议头
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appId", "YOUR_APP_ID");
        headers.put("appKey", "YOUR_APP_KEY");
        headers.put("appVersion", appversion);
        headers.put("clientId", clientId);
        // Sent as an empty string, so the header exists but carries no value.
        headers.put("accessToken", "");
        // The `UhomeLoginParse` decodes the reply to the dedicated login operation.
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_UHOME_LOGIN, paramsMap, parser, headers);
        return requestEntity;
    }

    /**
     * @param parser     返回解析
     * @param appversion 应用版本
     * @param user       登录名
     * @param psw        密码
     * @param clientId   客户端标识
     * @Description Uhome注册
     */

    public RequestEntity uHomeRegist(
            UhomeLoginParse parser,
            String appversion,
            String user, String psw,
            String clientId) {

        // Only the user value is sent, under the key "user_kk"; `psw` is not placed in the map.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_kk", user);
        // 协议头
        HashMap<String, String> headers = new HashMap<String, String>();
        // Same five headers as `uHomeLogin`, so the two requests identify the client identically.
        headers.put("appId", "YOUR_APP_ID");
        headers.put("appKey", "YOUR_APP_KEY");
        headers.put("appVersion", appversion);
        headers.put("clientId", clientId);
        headers.put("accessToken", "");
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_UHOME_REGIST, paramsMap, parser, headers);
        return requestEntity;
    }

    /**
     * @param parser     返回解析
     * @param appversion 应用版本
     * @param clientId   客户端标识
     * @Description Uhome获取验证码
     */

    public RequestEntity uHomeGetCode(
            SubBaseParser parser,
            String appversion,
            String clientId) {

        // Sends no body parameters at all; the request is identified only by its operation
        // constant and headers.
        Map<String, String> paramsMap = new HashMap<String, String>();

        // 协议头
        HashMap<String, String> headers = new HashMap<String, String>();
        // Header values are fixed except `appVersion` and `clientId`, which come from the
        // arguments.
        headers.put("appId", "YOUR_APP_ID");
        headers.put("appKey", "YOUR_APP_KEY");
        headers.put("appVersion", appversion);
        headers.put("clientId", clientId);
        headers.put("accessToken", "");
        // Decoded with the generic `SubBaseParser`, so only the base response fields are available
        // to the caller.
        RequestEntity requestEntity = new RequestEntity(
                ServerInterfaceDefinition.OPT_UHOME_CODE, paramsMap, parser, headers);
        return requestEntity;
    }

    /**
     * 功能 ：上传文件
     */
    public RequestEntity upLoadFile(String jsonString, UpLoadingImageParser upLoadingImageParser) {

        // The string goes under "Auth" instead of "info". It targets `OPT_UPLOAD_LOG` rather than
        // the common POST operation.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("Auth", jsonString);

        //创建请求
        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_UPLOAD_LOG, paramsMap, upLoadingImageParser);
        return requestEntity;
    }

    /**
     * 上传头像
     */
    public RequestEntity upLoadHeadimg(String jsonString, UpLoadingImageParser upLoadingImageParser) {
        // Same "Auth" body and parser class as `upLoadFile`; only the operation constant,
        // `OPT_UPLOAD_HEADIMG`, differs.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Auth", jsonString);

        RequestEntity requestEntity = new RequestEntity(ServerInterfaceDefinition.OPT_UPLOAD_HEADIMG, paramsMap, upLoadingImageParser);
        return requestEntity;
    }

}
