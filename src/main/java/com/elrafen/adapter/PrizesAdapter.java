/*
 * Binds PrizesData records to two-label list rows, reusing rows through a ViewHolder in each row's
 * tag. Depending on which of the record's scrath and activity fields holds the text "null", it
 * writes one of two fixed labels into both labels.
 */
package com.elrafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnorel.R;
import com.elrafen.entity.PrizesData;

import java.util.List;

public class PrizesAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<PrizesData> list;
	
	public PrizesAdapter(Context context, List<PrizesData> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Clears the list first unless isAdd is true, then appends any non-null l and redraws.
	 */
	public void refreshData(List<PrizesData> l,boolean isAdd) {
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

	public List<PrizesData> getList() {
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
		
		PrizesData prizesData = list.get(position);
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.prizes_listitem, null);
			viewHolder.typeTx = (TextView) convertView.findViewById(R.id.prizes_type_textview);
			viewHolder.contentTypeTx = (TextView) convertView.findViewById(R.id.prizes_contenttype_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// This compares with the four-letter string "null", not a null reference. scrath is
		// checked first, so a record with both fields "null" gets the first label. A record with
		// neither leaves the labels as the layout or a recycled row had them.
		if ("null".equals(prizesData.scrath)) {
			viewHolder.typeTx.setText("【同城抢购】");
			viewHolder.contentTypeTx.setText("【同城抢购】");
		} else if ("null".equals(prizesData.activity)) {
			viewHolder.typeTx.setText("【刮刮卡】");
			viewHolder.contentTypeTx.setText("【刮刮卡】");
		}
		
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView typeTx;
		private TextView contentTypeTx;
	}

}
