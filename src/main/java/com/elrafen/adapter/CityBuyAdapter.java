/*
 * Binds a list of CityBuyData records to list rows, reusing inflated rows through a ViewHolder
 * kept in each row's tag. The flag given to the constructor picks which of three row variants
 * getView fills in: a remaining count, a start time, or fixed ended text. The color resource id
 * tints four labels in every row. refreshData replaces or appends items on the list handed to the
 * constructor, then asks the view to redraw.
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
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.Constant;
import com.elrafen.common.utils.ImageLoader;
import com.elrafen.entity.CityBuyData;

import java.util.List;

public class CityBuyAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<CityBuyData> list;

	private int color;
	private String flag;

	/**
	 * color must be a color resource id, because getView passes it to Resources.getColor. list is
	 * kept by reference, so refreshData and getList act on the caller's own list.
	 */
	public CityBuyAdapter(Context context, List<CityBuyData> list, int color, String flag) {
		this.context = context;
		this.list = list;
		this.color = color;
		this.flag = flag;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * With isAdd false the list is cleared first, so refreshData(null, false) leaves it empty.
	 * With isAdd true the new items are appended after the existing ones.
	 */
	public void refreshData(List<CityBuyData> l, boolean isAdd) {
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

	public List<CityBuyData> getList() {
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
		final CityBuyData cityBuyData = list.get(position);

		// The row is inflated once and its child views are cached in a ViewHolder on the tag. A
		// recycled row takes the holder back from getTag instead of looking its views up again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.citybuy_listitem, null);
			viewHolder.goodsimage = (ImageView) convertView.findViewById(R.id.citybuy_goods_imageview);
			viewHolder.goodsinfoTx = (TextView) convertView.findViewById(R.id.citybuy_info_text);
			viewHolder.buybeanTx = (TextView) convertView.findViewById(R.id.citybuy_buybean_text);
			viewHolder.panicTx = (TextView) convertView.findViewById(R.id.citybuy_panic_text);
			viewHolder.timeTx = (TextView) convertView.findViewById(R.id.citybuy_time_text);
			viewHolder.bepanciTx = (TextView) convertView.findViewById(R.id.citybuy_bepanci_text);
			viewHolder.priceTx = (TextView) convertView.findViewById(R.id.citybuy_price_text);
			viewHolder.priceTx2 = (TextView) convertView.findViewById(R.id.citybuy_price2_text);
			viewHolder.alreadyTx = (TextView) convertView.findViewById(R.id.citybuy_already_text);
			viewHolder.buyNumTx = (TextView) convertView.findViewById(R.id.citybuy_buyNum_text);
			viewHolder.finishBuyTx = (TextView) convertView.findViewById(R.id.citybuy_finishbuy_text);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.citybuy_price_layout);
			viewHolder.line = (ImageView) convertView.findViewById(R.id.citybuy_line_iamgeview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.goodsimage.setTag(position);

		// Any flag other than these three leaves the three status views as the layout or a
		// recycled row left them.
		if ("now".equals(flag)) {
			// Both fields must parse as integers, or this throws NumberFormatException. For
			// example, many2 "10" and many "3" show 7, while many2 "3" and many "10" give -7,
			// which is clamped and shown as 0.
			int many = Integer.valueOf(cityBuyData.many2) - Integer.valueOf(cityBuyData.many);
			if (many < 0) {
				many = 0;
			}
			viewHolder.buyNumTx.setText(String.valueOf(many));
		} else if ("future".equals(flag)) {
			viewHolder.alreadyTx.setVisibility(View.GONE);
			viewHolder.buyNumTx.setText(cityBuyData.beginTime);
			viewHolder.finishBuyTx.setText(" 准时开抢");
		} else if ("before".equals(flag)) {
			viewHolder.alreadyTx.setText("抢购结束");
			viewHolder.buyNumTx.setVisibility(View.GONE);
			viewHolder.finishBuyTx.setVisibility(View.GONE);
		}
		
		viewHolder.buybeanTx.setTextColor(context.getResources().getColor(color));
		viewHolder.timeTx.setTextColor(context.getResources().getColor(color));
		viewHolder.panicTx.setTextColor(context.getResources().getColor(color));
		viewHolder.bepanciTx.setTextColor(context.getResources().getColor(color));

		// 设置抢购图片
		ImageLoader.getInst().displayImage(viewHolder.goodsimage,
				"http://" + Constant.HOST + "/ElraFen/" + cityBuyData.image,
				R.drawable.citylist_default);
		
		viewHolder.buybeanTx.setText(cityBuyData.minus);
		// price and costPrice must be numeric strings. Float.parseFloat throws
		// NumberFormatException on other text and NullPointerException on null, which ends getView
		// for the row.
		float priceBean = Float.parseFloat(cityBuyData.price);
		viewHolder.panicTx.setText(AppUtils.floatPoint2(priceBean));
		
		float priceMoney = Float.parseFloat(cityBuyData.costPrice);
		viewHolder.priceTx.setText(AppUtils.floatPoint2(priceMoney));

		viewHolder.goodsinfoTx.setText(cityBuyData.activityName);

		return convertView;
	}

	private class ViewHolder {
		private ImageView goodsimage;
		private TextView goodsinfoTx;
		private TextView buybeanTx;
		private TextView panicTx;
		private TextView timeTx;
		private TextView bepanciTx;
		private TextView priceTx;
		private TextView priceTx2;
		private TextView alreadyTx;
		private TextView buyNumTx;
		private TextView finishBuyTx;
		private LinearLayout layout;
		private ImageView line;
	}

}
