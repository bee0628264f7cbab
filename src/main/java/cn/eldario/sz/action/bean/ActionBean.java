/*
 * Plain holder for one action row, filled by ActionHelper when recording and by ActionDao when
 * reading back.
 */
package cn.eldario.sz.action.bean;

/**
 * 一条用户行为记录：按钮点击（buttonAction）或页面状态（pageAction + pageStatues，onStart/onStop）。
 * startTime 为本次使用开始的时间，execTime 为行为发生的时间，都是毫秒数的字符串。
 */
public class ActionBean {
    /**
     * Both times are stored as decimal strings; ActionDao parses them with Long.parseLong when
     * saving, so they must be numeric and non-null.
     */
    private String startTime;
    private String execTime;
    /**
     * ActionHelper sets either this field or the two page fields, leaving the others null.
     */
    private String buttonAction;
    private String pageAction;
    private String pageStatues;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExecTime() {
        return execTime;
    }

    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }

    public String getButtonAction() {
        return buttonAction;
    }

    public void setButtonAction(String buttonAction) {
        this.buttonAction = buttonAction;
    }

    public String getPageAction() {
        return pageAction;
    }

    public void setPageAction(String pageAction) {
        this.pageAction = pageAction;
    }

    public String getPageStatues() {
        return pageStatues;
    }

    public void setPageStatues(String pageStatues) {
        this.pageStatues = pageStatues;
    }
}
