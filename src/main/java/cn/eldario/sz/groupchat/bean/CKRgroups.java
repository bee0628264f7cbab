/*
 * Plain holder for one group, filled by GetUCgroups.Provider from a group element's attributes and
 * written back out by GetUCgroups. Each field stays null when its attribute is absent, and
 * maxUsers is kept as text.
 */
package cn.eldario.sz.groupchat.bean;

/**
 * 群组信息：群名（房间名）、群JID、群昵称、人数上限
 */
public class CKRgroups {

    private String groupName;
    private String groupJid;
    private String naturalName;
    private String maxUsers;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupJid() {
        return groupJid;
    }

    public void setGroupJid(String groupJid) {
        this.groupJid = groupJid;
    }

    public String getNaturalName() {
        return naturalName;
    }

    public void setNaturalName(String naturalName) {
        this.naturalName = naturalName;
    }

    public String getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(String maxUsers) {
        this.maxUsers = maxUsers;
    }
}
