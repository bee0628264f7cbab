/*
 * Holds one request, unchanged after construction: the interface to call, its form parameters, the
 * parser for the reply and optional HTTP headers. HttpRequestUtil and HttpRequestAsyncTask read
 * these.
 */
package cn.eldario.sz.framework.network;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

import java.util.Map;

/**
 * 描述：一次请求：接口、参数、解析器以及可选的协议头。由 RequestMaker 创建，NetWorkHelper 执行。
 */
public class RequestEntity {

    private ServerInterfaceDefinition opt;

    /**
     * May be null, in which case HttpRequestUtil sends no parameters. The map is kept by
     * reference, not copied.
     */
    private Map<String, String> params;

    /**
     * May be null; the task then skips parsing and reports a null result alongside the raw text.
     */
    private BaseParser<? extends BaseResponse> parser;

    /**
     * Null when the three-argument constructor is used; otherwise each entry is set as a request
     * header.
     */
    private Map<String, String> headers;

    public RequestEntity(ServerInterfaceDefinition opt, Map<String, String> params,
                         BaseParser<? extends BaseResponse> parser) {
        this(opt, params, parser, null);
    }

    public RequestEntity(ServerInterfaceDefinition opt, Map<String, String> params,
                         BaseParser<? extends BaseResponse> parser, Map<String, String> headers) {
        this.opt = opt;
        this.params = params;
        this.parser = parser;
        this.headers = headers;
    }

    public ServerInterfaceDefinition getOpt() {
        return opt;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public BaseParser<? extends BaseResponse> getParser() {
        return parser;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
