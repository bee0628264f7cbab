/*
 * Public-field data holder for one friend-list entry, serializable so it can be passed whole
 * between components.
 */
package cn.eldario.sz.chat.bean;

import java.io.Serializable;

/**
 * 功能描述：好友列表实体类
 * 
 */

public class FriendListBean  implements Serializable{

	private static final long serialVersionUID = -9170510308257202298L;
	public  String gid;					//组id，1为在线好友，2为陌生人，3为黑名单
	public  String fuid;					//好友id
	public  String fusername;				//好友用户名
	public  String img;						//头像url
	public  String remark;					//备注信息
	public  String statue;					//是否在线，1为在线，0为不在线
	public  String note;					//个人签名
	public  String lastupdate;				//最近刷新时间
	public  String pmid;					//用于标记消息
}
