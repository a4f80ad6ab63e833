/*
 * Reports results through a ZMHRequestHandler instead of an android Handler. The super
 * constructors get a null Handler, so both reply callbacks are overridden: a status-1 reply passes
 * the whole body, and any other status passes only its "msg" field.
 */
package com.elrafen.common.http;

import com.obnorel.R;
import com.elrafen.common.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMHRequestApi extends RequestApi {

    /**
     * Hides the inherited Handler field of the same name; in this class mHandler means the
     * ZMHRequestHandler.
     */
    protected ZMHRequestHandler mHandler;

    public ZMHRequestApi(String method, String param, ZMHRequestHandler handler) {
        super(null, 0, 0, method, param);
        this.mHandler = handler;
    }

    public ZMHRequestApi(String method, ZMHRequestHandler handler) {
        super(null, 0, 0, method);
        this.mHandler = handler;
    }

    @Override
    protected void onHttpReturn(final String result) {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            final int status = json.getInt("status");
            if (status == RESULT_SERVER_OK) {
                mHandler.sendMessage(RESULT_SERVER_OK, result);
            } else if (status == RESULT_SERVER_FORBIDDEN) {
                // If "msg" is absent getString throws, and the catch reports RESULT_SERVER_FAIL
                // with "UNKNOW_ERROR" even for a forbidden status.
                mHandler.sendMessage(RESULT_SERVER_FORBIDDEN, json.getString("msg"));
            } else {
                mHandler.sendMessage(RESULT_SERVER_FAIL, json.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendMessage(RESULT_SERVER_FAIL, "UNKNOW_ERROR");
        }
    }

    @Override
    protected void onNetworkError(final String result) {
        mHandler.sendMessage(RESULT_NETWORK_ERROR, MyApplication.getInstance().getString(R.string.error_network_available));
    }
}
