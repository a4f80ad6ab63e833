/*
 * Backs the home ad list. Each row inflates one layout and shows an ad's small image, which
 * ImageLoader fetches in the background while a placeholder is shown. refreshData swaps in a whole
 * new list and tells the list view to redraw.
 */
package com.elrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnorel.R;
import com.elrafen.common.utils.Constant;
import com.elrafen.common.utils.ImageLoader;
import com.elrafen.entity.AdsData;

import java.util.List;

/**
 * 首页广告列表，每行一张广告图片，广告标语作为图片的描述
 */
public class HomeAdAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AdsData> list;

	/**
	 * list可以为null，数据到了再refreshData
	 */
	public HomeAdAdapter(Context context, List<AdsData> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void refreshData(List<AdsData> l) {
		// Replaces the list reference. Passing null empties the view, since getCount treats null
		// as zero.
		list = l;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdsData adsData = list.get(position);
		if (convertView == null) {
			// Rows are inflated once and then reused. The image and its description are set again
			// on every call, so a recycled row never keeps the previous ad.
			convertView = inflater.inflate(R.layout.home_adlistitem, null);
		}
		ImageView adImage = (ImageView) convertView.findViewById(R.id.homeitem_ad_image);
		// The slogan becomes the image's accessibility description rather than visible text.
		adImage.setContentDescription(adsData.adSlogan);
		// 广告图片加载
		ImageLoader.getInst().displayImage(adImage,
				"http://" + Constant.HOST + "/ElraFen/" + adsData.smallImage,
				R.drawable.upad_default);
		return convertView;
	}

}
