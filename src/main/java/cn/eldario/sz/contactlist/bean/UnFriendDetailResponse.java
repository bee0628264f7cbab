/*
 * Carries a user's id, name, small and large image, organization and duty as public fields on top
 * of BaseResponse, and toString prints all six.
 */
package cn.eldario.sz.contactlist.bean;

import cn.eldario.sz.framework.bean.BaseResponse;

public class UnFriendDetailResponse extends BaseResponse {

    /**
     * A fixed serialization version id; changing it makes instances serialized under the old id
     * fail to deserialize.
     */
    private static final long serialVersionUID = 6924524443371302082L;
    public String user_id;
    public String user_image;
    public String user_big_image;
    public String user_name;
    public String organization;
    public String duty;

    @Override
    public String toString() {
        return "UnFriendDetailResponse [user_id=" + user_id + ", user_image=" + user_image + ", user_big_image="
                + user_big_image + ", user_name=" + user_name + ", organization=" + organization + ", duty=" + duty
                + "]";
    }
}
