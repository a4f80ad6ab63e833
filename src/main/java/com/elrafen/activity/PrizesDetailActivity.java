/*
 * Shows the details of a won prize passed in through the intent, using one of two layouts: a city
 * purchase offer with goods image, two prices and an HTML description, or a scratch-card prize
 * with a card image and an HTML description. onCreate takes the PrizesData extra, then initWidget
 * binds the views and fills them from a JSON field of that object parsed into an entity type.
 */
package com.elrafen.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnorel.R;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.Constant;
import com.elrafen.common.utils.ImageLoader;
import com.elrafen.common.utils.Resolve;
import com.elrafen.entity.PrizesActivityData;
import com.elrafen.entity.PrizesData;
import com.elrafen.entity.ScrapeCardData;

public class PrizesDetailActivity extends BaseActivity {
    private ImageView cardImage;
    private TextView topTx;
    private TextView documentTx;
    private TextView goodinfoTx;
    private TextView panicTx;
    private TextView priceTx;
    private TextView contentTx;
    private LinearLayout layout;
    private ImageView goodsImage;
    private ScrapeCardData cardData;
    private PrizesActivityData activityData;
    private PrizesData data;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prizedetail);
        // Must be assigned before initWidget, which reads data to choose the layout.
        data = (PrizesData) getIntent().getSerializableExtra("data");
        initWidget();
    }

    @SuppressWarnings("deprecation")
    private void initWidget() {
        cardImage = (ImageView) findViewById(R.id.prizedetail_cardimage_iamgeview);
        layout = (LinearLayout) findViewById(R.id.prizedetail_city_layout);
        goodsImage = (ImageView) findViewById(R.id.prizedetail_goods_imageview);
        topTx = (TextView) findViewById(R.id.prizedetail_toptext_textview);
        documentTx = (TextView) findViewById(R.id.prizedetail_document_textview);
        goodinfoTx = (TextView) findViewById(R.id.prizedetail_goodinfo_textview);
        panicTx = (TextView) findViewById(R.id.prizedetail_panic_text);
        priceTx = (TextView) findViewById(R.id.prizedetail_price_text);
        contentTx = (TextView) findViewById(R.id.prizedetail_content_textview);
        // An absent scratch card arrives as the literal text "null", so this branch is the city
        // purchase prize; if neither scrath nor activity equals "null", neither branch runs and
        // the views keep their layout defaults.
        if ("null".equals(data.scrath)) {
            layout.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.GONE);
            topTx.setText("恭喜您在【同城抢购】中获得抢购机会,请查收您的抢购凭证码,您可以使用该凭证码到指定地点购买特价商品。");
            // activity holds JSON that Resolve turns into the entity whose name, image, prices and
            // content fill the city layout.
            activityData = Resolve.toObject(data.activity,
                    PrizesActivityData.class);
            documentTx.setText(data.code);
            goodinfoTx.setText(activityData.activityName);
            ImageLoader.getInst().displayImage(goodsImage,
                    "http://" + Constant.HOST + "/ElraFen/" + activityData.image,
                    R.drawable.citydetail_default);
            // Prices arrive as strings, and a non-numeric value throws NumberFormatException here.
            float price = Float.parseFloat(activityData.price);
            panicTx.setText(AppUtils.floatPoint2(price));
            float costPrice = Float.parseFloat(activityData.costPrice);
            priceTx.setText(AppUtils.floatPoint2(costPrice));
            String myHtml = activityData.content;
            // content is HTML markup, so it is rendered through Html.fromHtml rather than shown
            // with its raw tags.
            Spanned htmlText = Html.fromHtml(myHtml);
            contentTx.setText(htmlText);
        } else if ("null".equals(data.activity)) {
            layout.setVisibility(View.GONE);
            cardImage.setVisibility(View.VISIBLE);
            topTx.setText("恭喜您在【刮刮卡】中获得抢购机会,请查收您的抢购凭证码,您可以使用该凭证码到指定地点购买特价商品。");
            cardData = Resolve.toObject(data.scrath, ScrapeCardData.class);
            documentTx.setText(data.code);
            ImageLoader.getInst().displayImage(cardImage,
                    "http://" + Constant.HOST + "/ElraFen/" + cardData.image,
                    R.drawable.card_default);
            String myHtml = cardData.content;
            Spanned htmlText = Html.fromHtml(myHtml);
            contentTx.setText(htmlText);
        }

    }
}
