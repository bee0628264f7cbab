/*
 * Parser for a family-version comparison reply; parse ignores its input and returns null.
 */
package cn.eldario.sz.home.parser;

import cn.eldario.sz.framework.bean.SubBaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;

/**
 * 比较家庭版本问答
 */
public class CompareFaimly_VersionToServiceParser extends
		BaseParser<SubBaseResponse> {

	@Override
	public SubBaseResponse parse(String value) {
		return null;
	}
}
