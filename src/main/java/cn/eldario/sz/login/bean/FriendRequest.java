/*
 * Serializable holder for a friend request's phone, type and status strings; toString prints all
 * three.
 */
package cn.eldario.sz.login.bean;

import java.io.Serializable;

/**
 * 作用:好友请求
 */
public class FriendRequest implements Serializable {
    private static final long serialVersionUID = 6380194591447533723L;
    public String phone;
    public String type;
    public String status;

    @Override
    public String toString() {
        return "FriendRequest [phone=" + phone + ", type=" + type
                + ", status=" + status + "]";
    }
}
