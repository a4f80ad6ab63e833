/*
 * Describes one server call and turns the reply into an android Message for the caller's Handler.
 * A call is a method path plus either a query string or key/value parameters, sent as GET or POST.
 * HttpTask reads getRequestType and later calls onHttpReturn or onNetworkError from its worker
 * thread. The Message carries mMsg as what, mArg1 as arg1, a result code as arg2 and a string as
 * obj, so the caller sees it on the Handler's looper thread.
 */
package com.elrafen.common.http;

import android.os.Handler;
import android.os.Message;

import com.obnorel.R;
import com.elrafen.common.application.MyApplication;
import com.elrafen.common.utils.Constant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据请求接口封装
 */
public class RequestApi {
    public final static int HTTP_REQUEST_TYPE_GET = 1;
    public final static int HTTP_REQUEST_TYPE_POST = 2;

    /**
     * Result codes travel in Message.arg2 here and as Message.what in ZMHRequestHandler.
     */
    public static final int RESULT_NETWORK_ERROR = 0;// 网络不可用
    public static final int RESULT_SERVER_OK = 1;// 服务器正确返回
    public static final int RESULT_SERVER_FAIL = -1;// 服务器返回错误值
    public static final int RESULT_SERVER_FORBIDDEN = -2;// 无权限
    protected String mMethod = null;
    protected Handler mHandler = null;
    /**
     * Query string for GET calls, appended after '?' by getUrl.
     */
    protected String mParam = null;
    protected int mArg1 = 0;// message arg1 参数
    protected int mMsg = 0;// message msg 参数
    protected int mType = HTTP_REQUEST_TYPE_GET;
    private Map<String, String> mParams;// post 类型的网络时可以使用的params-key/value 参数

    /**
     * 通过指定handler 作为消息回传的方式
     */
    public RequestApi(final Handler handler, final int msg, final int arg1, final String method) {
        this.mHandler = handler;
        this.mMsg = msg;
        this.mArg1 = arg1;
        this.mMethod = method;
        this.mType = HTTP_REQUEST_TYPE_POST;// 使用handler 回调的方式定义为post 类型
        mParams = new HashMap<String, String>();
    }

    /**
     * Unlike the four-argument constructor, this one leaves mType at its GET default.
     */
    public RequestApi(final Handler handler, final int msg, final int arg1, final String method, final String param) {
        this.mHandler = handler;
        this.mMsg = msg;
        this.mArg1 = arg1;
        this.mMethod = method;
        this.mParam = param;
        mParams = new HashMap<String, String>();
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public void removeParam(String key) {
        mParams.remove(key);
    }

    /**
     * Replaces every entry; a null map just clears them.
     */
    public void setParam(Map<String, String> params) {
        mParams.clear();
        if (params != null) {
            mParams.putAll(params);
        }
    }

    public void setParam(String param) {
        this.mParam = param;
    }

    protected JSONObject getPostParam() throws JSONException {
        JSONObject js = new JSONObject();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            js.put(entry.getKey(), entry.getValue());
        }
        return js;
    }

    protected String getUrl() {
        // Example: mMethod "user/info" with mParam "id=3" gives Constant.IP + "user/info?id=3" for
        // GET, while POST uses only Constant.IP + "user/info".
        if (this.mType == HTTP_REQUEST_TYPE_POST) {
            return Constant.IP + mMethod;
        } else {
            return Constant.IP + mMethod + "?" + mParam;
        }

    }

    protected int getRequestType() {
        return this.mType;
    }

    /**
     * Any value other than POST falls back to GET.
     */
    public void setRequestType(int type) {
        if (type == HTTP_REQUEST_TYPE_POST) {
            this.mType = HTTP_REQUEST_TYPE_POST;
        } else {
            this.mType = HTTP_REQUEST_TYPE_GET;
        }
    }

    protected void onHttpReturn(String result) {
        Message msg = null;
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            // getInt throws JSONException when status is missing or not numeric, which sends the
            // fail code. Example: status 1 gives arg2 1, status -2 gives -2, and status 0 gives
            // -1, not RESULT_NETWORK_ERROR.
            final int status = json.getInt("status");
            if (status == RESULT_SERVER_OK) {
                msg = mHandler.obtainMessage(mMsg, mArg1, RESULT_SERVER_OK, result);
            } else if (status == RESULT_SERVER_FORBIDDEN) {
                msg = mHandler.obtainMessage(mMsg, mArg1, RESULT_SERVER_FORBIDDEN, result);
            } else {
                msg = mHandler.obtainMessage(mMsg, mArg1, RESULT_SERVER_FAIL, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg = mHandler.obtainMessage(mMsg, mArg1, RESULT_SERVER_FAIL, result);
        }
        mHandler.sendMessage(msg);
    }

    protected void onNetworkError(final String result) {
        // The result argument is ignored; obj is always the localized network error string.
        final Message msg = mHandler.obtainMessage(mMsg, mArg1, RESULT_NETWORK_ERROR, MyApplication.getInstance().getString(R.string.error_network_available));
        mHandler.sendMessage(msg);
    }
}
