/*
 * Serializable user profile with public string fields for identity, contact, address, region and
 * work details.
 */
package cn.eldario.sz.login.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 7186526560446769302L;
    public String head_url;
    public String user_id;
    public String user_name;
    public String phone;
    public String link_address;//住址
    public String user_email;
    public String act_prov;//省
    public String act_city;//市
    public String organization;//工作单位
    public String duty;//职务
    public String pattern;//身份
    /**
     * Defaults to -1000 when no value is assigned, so an unset field does not read as 0.
     */
    public int isopen = -1000;
    public String familyId;
}
