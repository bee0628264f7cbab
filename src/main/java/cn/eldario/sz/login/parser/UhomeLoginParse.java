/*
 * Parser that ignores its input string and always returns a new, empty SubBaseResponse.
 */
package cn.eldario.sz.login.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

public class UhomeLoginParse extends BaseParser<SubBaseResponse> {
    @Override
    public SubBaseResponse parse(String paramString) {
        return new SubBaseResponse();
    }
}
