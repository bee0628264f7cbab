/*
 * Image upload response that adds the returned URL and head URL to the inherited status fields.
 */
package cn.eldario.sz.framework.uploadimage;

import cn.eldario.sz.framework.bean.BaseResponse;

public class UpLoadingImageResponse extends BaseResponse {

	private static final long serialVersionUID = 1747569043717239435L;
	
	public String returnUrl;
	public String head_url;

    /**
     * Prints only head_url, leaving out returnUrl and the inherited fields.
     */
    @Override
    public String toString() {
        return "UpLoadingImageResponse [head_url=" + head_url + "]";
    }

}
