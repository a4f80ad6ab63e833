// Stand-in of the share SDK: only what the app calls.
package com.umeng.socialize.bean;

public class CallbackConfig {
	public interface ICallbackListener {
	}
}
