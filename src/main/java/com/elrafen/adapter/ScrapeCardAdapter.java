/*
 * Binds ScrapeCardData records to list rows, reusing rows through a ViewHolder in each row's tag.
 * Each row shows an image fetched from Constant.HOST, the minus value and the scratch name. The
 * height given to the constructor picks the image size: a height of 480 or less forces a fixed
 * image height.
 */
package com.elrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnorel.R;
import com.elrafen.common.utils.Constant;
import com.elrafen.common.utils.ImageLoader;
import com.elrafen.entity.ScrapeCardData;

import java.util.List;

public class ScrapeCardAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int height;
	private List<ScrapeCardData> list;

	public ScrapeCardAdapter(Context context, List<ScrapeCardData> list, int height) {
		this.list = list;
		this.height = height;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * With isAdd false the list is cleared first. A null l adds nothing, so refreshData(null,
	 * false) leaves the list empty.
	 */
	public void refreshData(List<ScrapeCardData> l, boolean isAdd) {
		if (!isAdd) {
			list.clear();
		}
		if (l != null) {
			list.addAll(l);
		}
		notifyDataSetChanged();
	}

	public int getListSize() {
		return list.size();
	}

	public List<ScrapeCardData> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		ScrapeCardData scrapeCardData = list.get(position);

		// The row is inflated once per new row. Recycled rows get their holder back from getTag
		// instead of looking the views up again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.scrapecard_cardlistitem, null);
			viewHolder.scrapecardImage = (ImageView) convertView.findViewById(R.id.scrapecard_adimage_iamge);
			viewHolder.infobeanNumTx = (TextView) convertView.findViewById(R.id.scrapecard_infobeanNum_text);
			viewHolder.scratchName = (TextView) convertView.findViewById(R.id.scrapecard_scratchName_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// For example, height 480 gives the image a fill-parent width and a fixed height of 100
		// px. Height 800 keeps the size set by the row layout.
		if (height <= 480) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
			viewHolder.scrapecardImage.setLayoutParams(param);
		}
		
		// 刮刮卡图片加载
		ImageLoader.getInst().displayImage(viewHolder.scrapecardImage,
				"http://" + Constant.HOST + "/ElraFen/" + scrapeCardData.image,
				R.drawable.card_default);
		
		viewHolder.infobeanNumTx.setText(scrapeCardData.minus);
		viewHolder.scratchName.setText(scrapeCardData.scratchName);

		return convertView;
	}

	private class ViewHolder {
		private ImageView scrapecardImage;
		private TextView infobeanNumTx;
		private TextView scratchName;
	}

}
