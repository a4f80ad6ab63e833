// Stand-in of the push SDK: this service's role (main or assistant) and the packages sharing it.
package com.syvodor.push.bean;

import java.util.Map;

public class PackageNanmeBean {
	private boolean main;
	private String softKey;
	private Map<String, String> packageMap;

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setSoftKey(String softKey) {
		this.softKey = softKey;
	}

	public Map<String, String> getPackageMap() {
		return packageMap;
	}

	public void setPackageMap(Map<String, String> packageMap) {
		this.packageMap = packageMap;
	}
}
