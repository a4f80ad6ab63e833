// Stand-in of the share SDK: only what the app calls.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
