/*
 * Opens the ad passed as the serializable intent extra "adData" and shows it in a WebView, either
 * by loading the ad's link or by building a small HTML page from its slogan and large image.
 */
package com.elrafen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obnorel.R;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.Constant;
import com.elrafen.entity.AdsData;

/**
 * 广告详情：外链接广告打开其url，其余显示广告标语和广告大图
 */
public class AdDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addetail);

		AdsData adData = (AdsData) getIntent().getSerializableExtra("adData");
		WebView webView = (WebView) findViewById(R.id.addetail_web);
		// The intent must carry "adData". A linkType of "1" loads adData.url directly, and any
		// other value, including null, falls through to the built page.
		if ("1".equals(adData.linkType)) {
			webView.loadUrl(adData.url);
			return;
		}
		// The slogan is HTML-escaped so characters such as < or & show as text. bigImage is a
		// server-relative path appended under /ElraFen/ on Constant.HOST.
		String html = "<h3>" + TextUtils.htmlEncode(adData.adSlogan) + "</h3>"
				+ "<img width=\"100%\" src=\"http://" + Constant.HOST + "/ElraFen/" + adData.bigImage + "\"/>";
		// With a null base URL the page has no origin of its own, and the image still loads
		// because its src is an absolute URL.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
