// Stand-in of the push SDK: a broadcast for Tool.sendBroast.
package com.syvodor.push.bean;

import android.content.Context;
import android.os.Bundle;

public class SendBroastBean {
	public Context context;
	public Bundle bundle;
	public String action;

	public SendBroastBean(Context context, Bundle bundle, String action) {
		this.context = context;
		this.bundle = bundle;
		this.action = action;
	}
}
