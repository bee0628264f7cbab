/*
 * Plain key/value holder with accessors and a readable toString; it does no checks, so either
 * field may be null.
 */
package cn.eldario.sz.chat.bean;

import java.io.Serializable;

/**
 * 交互式对话框（LvDcaDialog）中的一个选项：key 为显示的文字，value 为提交给服务器的值。
 * 由推送消息中的 valueList 解析而来。
 */
public class LvBKV implements Serializable {

	private static final long serialVersionUID = 4185374035219937001L;

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "LvBKV [key=" + key + ", value=" + value + "]";
	}
}
