/*
 * Runs RequestApi calls on one shared pool of five threads. execServerApi checks connectivity
 * first and, when offline, reports through api.onNetworkError on the calling thread. Otherwise it
 * queues a runnable that sends POST or GET, chosen by the api's request type, through ConnectHttp.
 * A non-empty reply goes to onHttpReturn, while an empty reply or an exception gets one retry
 * before onNetworkError.
 */
package com.elrafen.common.http;

import android.content.Context;

import com.obnorel.R;
import com.elrafen.common.utils.NetChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据请求任务
 */
public class HttpTask {
    private static HttpTask httpRequestTask = null;
    private ExecutorService executorService;

    private HttpTask() {
        // At most five requests run at once; further submissions wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(5);
    }

    public static HttpTask getInstance() {
        if (httpRequestTask == null) {
            httpRequestTask = new HttpTask();
        }
        return httpRequestTask;
    }

    public static ExecutorService getExecutorService() {
        return HttpTask.getInstance().executorService;
    }

    public void execServerApi(Context context, final RequestApi api) {
        if (!NetChecker.checkNet(context)) {
            api.onNetworkError(context.getString(R.string.error_network_available));
            return;
        }
        final Runnable runnable = newRunnable(context, api);
        executorService.submit(runnable);
    }

    private Runnable newRunnable(final Context context, final RequestApi api) {
        Runnable run = new Runnable() {
            // These live on the runnable, so the recursive retry sees reTry already false and the
            // request is sent at most twice.
            private String result = "";
            private boolean reTry = true;// 网络请求失败后重试一次

            @Override
            public void run() {
                try {
                    if (api.getRequestType() == RequestApi.HTTP_REQUEST_TYPE_POST) {
                        result = ConnectHttp.sendRequest(api);
                    } else {
                        result = ConnectHttp.sendGetRequest(api);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception leaves result at its starting empty value, so it lands here the
                // same as an empty reply.
                if (result.equals("")) {
                    if (reTry) {
                        reTry = false;
                        run();
                    } else {
                        // RequestApi and ZMHRequestApi both ignore this argument and report their
                        // own network error string.
                        api.onNetworkError(result);
                    }
                } else {
                    api.onHttpReturn(result);
                }
            }
        };
        return run;
    }
}
