package cn.eldario.sz.chat.bean;

import java.io.Serializable;

/**
 * 功能描述：私信列表实体类
 * 
 */
public class MessageBean  implements Serializable{

	private static final long serialVersionUID = 4308426101906404927L;
	
	/**
	 * All fields are Strings, including ids and times. Convert them before any numeric comparison
	 * or sorting.
	 */
	public String msgfromid;		//显示的用户id
	public String pmid;				//用于标记消息
	public String msgfrom;			//显示的用户姓名
	public String subject;			//私信主题的内容
	public String plid;				//最大私信id
	public String founderuid;		//发起人id
	public String founddateline;	//显示的私信时间
	public String authorid;			//显示的用户id
	public String author;			//显示的用户姓名
	public String dateline;			//显示的私信时间
	public String message;			//私信内容
	public String msgtoid;			//最后回复人的id
	public String members;			//3为回复者总数，默认为3
	public String pmtype;			//1为消息管理者的id
	public String touid;			//0为消息只有自己看的到吗？
	public String author_topurl;	//自己的头像url
	public String re_topurl;		//回复消息用户的头像url

}
