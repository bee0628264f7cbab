package cn.eldario.sz.login.response;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.login.bean.FamilyInfo;

import java.util.List;

/**
 * 查询家庭 (A0A0) 的返回：RTN 为 A0B0 时 familyInfos 为家庭列表，否则 msg 为说明。
 */
public class FamilyInfoResponse extends BaseResponse {

    private static final long serialVersionUID = 1L;

    public List<FamilyInfo> familyInfos;

}
