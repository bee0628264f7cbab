package cn.eldario.sz.contactlist.bean;

/**
 * 群组信息实体类
 * <p>
 * SoftApplication keeps a list of these; nothing reads a member of it, so it carries none.
 */
public class GroupInfo {

}
