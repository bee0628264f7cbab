/*
 * Wraps one UserPowerInfoBean in a BaseResponse reply; toString uses the bean's own toString for
 * the nested part.
 */
package cn.eldario.sz.home.been;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.home.bean.UserPowerInfoBean;

public class UserPowerInfoResponse extends BaseResponse{

    private static final long serialVersionUID = 1L;

    public UserPowerInfoBean bean;

    @Override
    public String toString() {
        return "UserPowerInfoResponse [bean=" + bean + "]";
    }
    
    
}
