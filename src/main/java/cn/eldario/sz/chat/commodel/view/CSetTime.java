/*
 * Single-choice list of checkable rows, one per panel item. initShow stores the items and an
 * optional text to preselect, createChildView inflates a row per item through an Rx chain, and
 * onClick moves the check mark between rows. currentIndex records the selection so getResult can
 * return that item's text and instruction; recycle cancels the chain and clears the rows.
 */
package cn.eldario.sz.chat.commodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.eldario.sz.R;
import cn.eldario.sz.chat.bean.ControllerPanelBean;
import cn.eldario.sz.chat.view.BaseSetTime;
import cn.eldario.sz.util.LogUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class CSetTime extends BaseSetTime implements View.OnClickListener {

    public CSetTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSetTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    private ArrayList<ControllerPanelBean.ItemPanel> panels;
    private Object mode;
    /**
     * Kept so that a rebuild or a recycle can unsubscribe the previous inflation chain.
     */
    public Subscription subscribe;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Returns {text, instruction} of the selected item; with an empty list, panels.get(0) throws.
     */
    @Override
    public String[] getResult() {
        ControllerPanelBean.ItemPanel itemPanel = panels.get(currentIndex);
        String instStr = itemPanel.getText();
        String inst = itemPanel.getInst();
        return new String[]{instStr,inst};
    }
    @Override
    public void initShow(Object... argus) {
        panels = (ArrayList<ControllerPanelBean.ItemPanel>) argus[0];
        mode = argus[1];
        createChildView();
    }

    private int lastIndex=-1;
    private int currentIndex=0;
    /**
     * The tag is the row position set in createChildView, and the previous row is found with
     * getChildAt at that same index. Example: with rows 0 to 2 and row 0 checked, tapping row 2
     * checks it and unchecks row 0; tapping row 2 again leaves it checked.
     */
    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        LogUtil.log(getClass(),String.format("index : %d",index));
        lastIndex=currentIndex;
        currentIndex=index;
        CheckBox cb= (CheckBox) ((ViewGroup) view).getChildAt(0);
        cb.setChecked(true);
        if(lastIndex!=-1&&lastIndex!=currentIndex){
            CheckBox cb2= (CheckBox) ((ViewGroup)getChildAt(lastIndex)).getChildAt(0);
            cb2.setChecked(false);
        }
    }

    public void recycle(){
        if(subscribe!=null&&!subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
        panels=null;
        removeAllViews();
    }

    public void createChildView() {
        if(subscribe!=null&&!subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
        // The selection is reset before rows are built; the row that matches mode overwrites
        // currentIndex during inflation.
        currentIndex=0;
        lastIndex=-1;
        subscribe = Observable.from(panels).flatMap(new Func1<ControllerPanelBean.ItemPanel, Observable<View>>() {
                    // This counter lives on the flatMap function, so it advances once per item
                    // across the whole list and gives each row its position.
                    int index=0;
                    @Override
                    public Observable<View> call(final ControllerPanelBean.ItemPanel itemPanel) {
                        return Observable.create(new Observable.OnSubscribe<View>() {
                            @Override
                            public void call(Subscriber<? super View> subscriber) {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_set_time, CSetTime.this, false);
                                TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                                tvContent.setText(itemPanel.getText());
                                // With a mode, only a row whose text equals it starts checked;
                                // without one, the first row does.
                                if(mode!=null){
                                    if(mode.equals(itemPanel.getText())){
                                        currentIndex=index;
                                        CheckBox cb= (CheckBox) ((ViewGroup) view).getChildAt(0);
                                        cb.setChecked(true);
                                    }
                                }else{
                                    if(index==0){
                                        currentIndex=index;
                                        CheckBox cb= (CheckBox) ((ViewGroup) view).getChildAt(0);
                                        cb.setChecked(true);
                                    }
                                }
                                index++;
                                subscriber.onNext(view);
                            }
                        });
                    }
                }
        ).subscribe(new Action1<View>() {
            @Override
            public void call(View view) {
                // This counter is separate from the one in flatMap, but both count rows in the
                // same order, so a row's tag and its initial check use the same numbering.
                view.setTag(index);
                view.setOnClickListener(CSetTime.this);
                addView(view);
                index++;
            }
            int index=0;
        });

    }
}
