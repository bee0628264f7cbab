/*
 * Turns a group-chat message body into a map of four string keys: devID, DevStatus, devType and
 * body. The body is parsed with GroupChatParser, and the RTN code of the result decides which
 * fields are copied.
 */
package cn.eldario.sz.util;

import cn.eldario.sz.groupchat.parser.GroupChatParser;
import cn.eldario.sz.groupchat.parser.GroupChatResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * @info: 解析结果
 * 
 */
public class ParseUtil {
	public static Map<String, String> getContent(String body){
		String devID = "";
		String DevStatus = "";
		String devType = "";
		Map<String, String> map = new HashMap<String, String>();
		GroupChatParser parser= new GroupChatParser();
		GroupChatResponse gr = parser.parse(body);
		// If parsing yields null, reading gr throws, and the exception is caught so the four keys
		// are returned with empty strings.
		try {
			String result = "";
			String RTN = gr.RTN;
			// Only the AEB0 code copies the three device fields; every other code leaves them as
			// empty strings.
			if ("AEB0".equals(RTN)) {
				// Content is not null-checked here, so body can be null only for AEB0.
				result = gr.Content;
				devID = gr.devID;
				DevStatus = gr.DevStatus;
				devType = gr.devType;
			} else if ("AEB4".equals(RTN)) {
				result = gr.Content;
				if (result == null) {
					result = "";
				}
			} else {
				result = gr.Content;
				if (result == null) {
					result = "";
				}
			}
			map.put("devID", devID);
			map.put("DevStatus", DevStatus);
			map.put("devType", devType);
			map.put("body", result);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("devID", "");
			map.put("DevStatus", "");
			map.put("devType", "");
			map.put("body", "");
		}
		return map;
	}
}
