/*
 * App version check reply on BaseResponse: download url, version and note; toString prints url and
 * version but not note.
 */
package cn.eldario.sz.home.been;

import cn.eldario.sz.framework.bean.BaseResponse;

public class CheckAppVersionResponse extends BaseResponse {

    private static final long serialVersionUID = -2597011795383936448L;

    public String url;

    public String version;
    
    public String note;

    @Override
    public String toString() {
        return "CheckAppVersionResponse [url=" + url + ", version=" + version + "]";
    }

}
