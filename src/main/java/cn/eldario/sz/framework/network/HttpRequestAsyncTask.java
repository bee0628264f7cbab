/*
 * Runs one RequestEntity through HttpRequestUtil on the AsyncTask background thread and parses the
 * text with the entity's parser. It hands both the parsed object and the raw text to the listener
 * on the main thread.
 */
package cn.eldario.sz.framework.network;

import android.os.AsyncTask;

import cn.eldario.sz.framework.bean.BaseResponse;
import cn.eldario.sz.framework.parser.BaseParser;
import cn.eldario.sz.util.LogUtil;
import cn.eldario.sz.util.StringUtil;

/**
 * 描述：在后台执行一个 RequestEntity，用它的解析器解析应答，完成后在主线程回调。
 * 请求失败或应答为空时回调的结果与原文都是 null；解析器读不了应答（例如缺少 msg）时结果为 null，原文照给。
 */
public class HttpRequestAsyncTask<T extends BaseResponse> extends AsyncTask<RequestEntity, Void, T> {

    public interface OnCompleteListener<T> {
        void onComplete(T result, String resultString);
    }

    private OnCompleteListener<T> onCompleteListener;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the main thread.
     */
    private String resultString;

    public HttpRequestAsyncTask(OnCompleteListener<T> onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T doInBackground(RequestEntity... params) {
        // Only the first entity is used; extra arguments are ignored.
        RequestEntity requestEntity = params[0];
        resultString = HttpRequestUtil.request(requestEntity);
        if (StringUtil.isNullOrEmpty(resultString) || requestEntity.getParser() == null) {
            return null;
        }
        // Unchecked cast: the entity's parser must produce the listener's T.
        BaseParser<T> parser = (BaseParser<T>) requestEntity.getParser();
        try {
            return parser.parse(resultString);
        } catch (RuntimeException e) {
            LogUtil.e(String.format("【HttpRequest】parse failed : %s", e));
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(result, resultString);
        }
    }
}
