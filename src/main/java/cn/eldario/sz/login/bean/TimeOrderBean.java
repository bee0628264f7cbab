/*
 * Serializable scheduled operation that wraps an InstBean with a parameter and a put time.
 * Ordering is delegated entirely to the wrapped InstBean, so sorting requires mInstBean to be
 * non-null.
 */
package cn.eldario.sz.login.bean;

import cn.eldario.sz.chat.bean.InstBean;

import java.io.Serializable;

/**
 * 作用:定时操作
 */
public class TimeOrderBean implements Serializable,Comparable<TimeOrderBean>{

    private static final long serialVersionUID = -510945856970701396L;
    public InstBean mInstBean;
    public String param;
    public String putTime;


    @Override
    public int compareTo(TimeOrderBean another) {
        return mInstBean.compareTo(another.mInstBean);
    }

}
