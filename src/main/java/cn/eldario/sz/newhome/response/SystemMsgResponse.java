/*
 * Holds parsed messages in four lists: health, device message, system and device. Each getter
 * creates its list on first call, so callers can add items without null checks. Each isXxxNotNull
 * check reads the field directly and returns false for a list that was never requested or is
 * empty, without allocating it.
 */
package cn.eldario.sz.newhome.response;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.newhome.database.SystemMsgBean;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgResponse extends BaseResponse {
    private static final long serialVersionUID = 6134454572041836588L;
    /**
     * These fields stay null until their getter runs.
     */
    private List<SystemMsgBean> listHealths;
    private List<SystemMsgBean> listDeviceMsg;
    private List<SystemMsgBean> listSystemMsg;
    private List<SystemMsgBean>listDevice;

    public List<SystemMsgBean> getListHealths() {
        if (listHealths == null) {
            listHealths = new ArrayList<SystemMsgBean>();
        }
        return listHealths;
    }

    public List<SystemMsgBean> getListDeviceMsg() {
        if (listDeviceMsg == null) {
            listDeviceMsg = new ArrayList<SystemMsgBean>();
        }
        return listDeviceMsg;
    }

    public List<SystemMsgBean> getListSystemMsg() {
        if (listSystemMsg == null) {
            listSystemMsg = new ArrayList<SystemMsgBean>();
        }
        return listSystemMsg;
    }

    public List<SystemMsgBean> getListDevice(){
        if(listDevice==null){
            listDevice=new ArrayList<>();
        }
        return listDevice;
    }

    public boolean isSystemMsgNotNull(){
        if(listSystemMsg!=null&&!listSystemMsg.isEmpty()){
            return true;
        }
        return false;
    }

    public boolean isDeviceMsgNotNull(){
        if(listDeviceMsg!=null&&!listDeviceMsg.isEmpty()){
            return true;
        }
        return false;
    }


    public boolean isDeviceNotNull(){
        if(listDevice!=null&&!listDevice.isEmpty()){
            return true;
        }
        return false;
    }

    public boolean isHealthMsgNotNull(){
        if(listHealths!=null&&!listHealths.isEmpty()){
            return true;
        }
        return false;
    }

}
