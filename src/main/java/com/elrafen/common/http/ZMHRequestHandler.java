/*
 * Moves results from the worker thread to the thread that built this object. sendMessage posts the
 * code as what and the text as obj to an inner Handler on that thread's Looper, where the four
 * RequestApi codes reach onRemoteFish.
 */
package com.elrafen.common.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class ZMHRequestHandler {
    private Handler handler;

    public ZMHRequestHandler() {
        // Build this on a thread with a Looper; otherwise handler stays null and sendMessage
        // throws NullPointerException.
        if (Looper.myLooper() != null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ZMHRequestHandler.this.handleMessage(msg);
                }
            };
        }
    }

    protected void sendMessage(final int resultCode, final String data) {
        // 将接收到的消息扔给handler
        handler.sendMessage(handler.obtainMessage(resultCode, data));
    }

    private void handleMessage(final Message msg) {
        switch (msg.what) {
            case RequestApi.RESULT_NETWORK_ERROR:// 网络异常
            case RequestApi.RESULT_SERVER_OK:// 网络正常
            case RequestApi.RESULT_SERVER_FAIL:// 服务器未知错误
            case RequestApi.RESULT_SERVER_FORBIDDEN:// 服务器禁止访问
                onRemoteFish(msg.what, (String) msg.obj);
                break;
        }
    }

    public abstract void onRemoteFish(final int resultCode, final String data);
}
