/*
 * Performs blocking HTTP calls over HttpURLConnection and returns the response body as text. It
 * returns null on a non-200 status or an I/O error. Every public entry point funnels into the
 * private request method, and the calls differ only in method, address, body, content type,
 * headers and read timeout. JSON posts go to the CommonUtil server address. RequestEntity calls
 * are form-encoded and use their interface definition's address. The two long-poll GETs build
 * their address with makeGetUrl.
 */
package cn.eldario.sz.framework.network;

import cn.eldario.sz.application.SoftApplication;
import cn.eldario.sz.util.CommonUtil;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 描述：同步的 HTTP 请求（在子线程调用）。成功返回服务器的应答文字（可能为空串），失败返回 null。
 * <p>
 * POST 的请求体是原样的 JSON 文字；GET 长轮询的地址与 ChatDeviceActivity 中的一致：
 * 服务器地址去掉 "/pyapp"，设备为 /sdps?sdid=sd&lt;设备号&gt;，用户为 /sups?suid=su&lt;帐号&gt;。
 */
public class HttpRequestUtil {

    private static final String CHARSET = "UTF-8";

    /**
     * The connect timeout is shared by every request; only the read timeout varies per call.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    /** 普通请求的读超时 */
    private static final int READ_TIMEOUT = 20 * 1000;

    /** 设备控制由服务器转发给设备，等待时间更长 */
    private static final int READ_TIMEOUT_DEVICE_CONTROL = 30 * 1000;

    /** 用户长轮询：服务器有新消息或超时才返回 */
    private static final int READ_TIMEOUT_USER_GET = 60 * 1000;

    /** 设备长轮询：等待设备执行结果 */
    private static final int READ_TIMEOUT_DEVICE_GET = 20 * 1000;

    /**
     * 向服务器 (CommonUtil.getServerAddr()) 提交 JSON
     */
    public static String requestPost(String json) {
        return requestPost(json, CommonUtil.getServerAddr());
    }

    /**
     * 向指定地址提交 JSON
     */
    public static String requestPost(String json, String url) {
        return request("POST", url, json, "application/json;charset=UTF-8", null, READ_TIMEOUT);
    }

    /**
     * 设备控制指令，服务器转给设备后才应答
     */
    public static String requestPostForDeviceControl(String json) {
        return request("POST", CommonUtil.getServerAddr(), json, "application/json;charset=UTF-8", null,
                READ_TIMEOUT_DEVICE_CONTROL);
    }

    /**
     * 用户长轮询，参数 suid=帐号。有新消息时返回非空文字，超时返回空串
     */
    public static String requestGetForUser(Map<String, String> request) {
        return request("GET", makeGetUrl("/sups?", "su", request), null, null, null, READ_TIMEOUT_USER_GET);
    }

    /**
     * 设备长轮询，参数 sdid=设备号。设备执行完指令后返回非空文字，超时返回空串
     */
    public static String requestGetForDevice(Map<String, String> request, SoftApplication softApplication) {
        // Without network the device poll returns null without contacting the server; the user
        // poll has no such check.
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            return null;
        }
        return request("GET", makeGetUrl("/sdps?", "sd", request), null, null, null, READ_TIMEOUT_DEVICE_GET);
    }

    /**
     * 按 RequestEntity 的接口发送表单参数（POST 为请求体，GET 为地址参数），带上协议头
     */
    static String request(RequestEntity requestEntity) {
        ServerInterfaceDefinition opt = requestEntity.getOpt();
        String form = makeForm(requestEntity.getParams());
        if (opt.getRequestMethod() == ServerInterfaceDefinition.RequestMethod.GET) {
            String url = opt.getUrl();
            // Parameters are appended with & when the interface URL already holds a query:
            // base/x?a=1 with form b=2 gives base/x?a=1&b=2. An empty form leaves the URL
            // unchanged.
            if (form.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + form;
            }
            return request("GET", url, null, null, requestEntity.getHeaders(), READ_TIMEOUT);
        }
        return request("POST", opt.getUrl(), form, "application/x-www-form-urlencoded;charset=UTF-8",
                requestEntity.getHeaders(), READ_TIMEOUT);
    }

    private static String makeGetUrl(String path, String prefix, Map<String, String> request) {
        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtil.getServerAddr().replace("/pyapp", "")).append(path);
        int index = 0;
        for (Map.Entry<String, String> entry : request.entrySet()) {
            if (index > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(prefix).append(encode(entry.getValue()));
            index++;
        }
        return sb.toString();
    }

    /**
     * Encodes both keys and values in UTF-8, so {name: a b} becomes name=a+b. Null params give an
     * empty string, which the POST branch sends as a zero-length body.
     */
    private static String makeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(encode(entry.getKey())).append("=").append(encode(entry.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * A null value encodes to an empty string, giving key=. Java always supports UTF-8, so the
     * fallback branch is not reached in practice.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String request(String method, String url, String body, String contentType,
                                  Map<String, String> headers, int readTimeout) {
        LogUtil.log(String.format("【RequestUrl = %s】", url));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(readTimeout);
            // Caching is turned off so repeated polls are not answered from a cache.
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                LogUtil.log(String.format("【HttpRequest】Request : %s", body));
                byte[] data = body.getBytes(CHARSET);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // The length comes from the UTF-8 byte count, not the character count: a body of
                // two Chinese characters is six bytes.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 204 also return null.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.e(String.format("【HttpRequest】%s : %d", url, code));
                return null;
            }
            // A 200 with an empty body yields the empty string rather than null.
            String result = read(conn.getInputStream());
            LogUtil.log(String.format("【HttpRequest】Response : %s", result));
            return result;
        } catch (IOException e) {
            LogUtil.e(String.format("【HttpRequest】%s : %s", url, e));
            return null;
        } finally {
            // Disconnects on every path, including errors and non-200 returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded once, so a multibyte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }
}
