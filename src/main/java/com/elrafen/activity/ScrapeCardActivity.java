/*
 * Shows a paged list of scratch cards, the count of beans read from the preference cache, and a
 * rotating winners' announcement. onCreate builds the views and then sends two server requests.
 * Their replies reach handler, keyed by CARDLIST_WEB or GETPRIZES_WEB, which fills the adapter or
 * builds objs in step with prizeslist. Once announcements are parsed, a background thread posts an
 * index every 1.5 seconds to showHandler, which sets the text on the UI thread, and onDestroy
 * interrupts that thread. Tapping a card opens ScrapeCardDetailActivity only when the cached beans
 * cover that card's minus cost.
 */
package com.elrafen.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnorel.R;
import com.elrafen.adapter.ScrapeCardAdapter;
import com.elrafen.common.customview.CustomListView;
import com.elrafen.common.http.HttpTask;
import com.elrafen.common.http.RequestApi;
import com.elrafen.common.utils.AppUtils;
import com.elrafen.common.utils.BaseActivity;
import com.elrafen.common.utils.NetChecker;
import com.elrafen.common.utils.Resolve;
import com.elrafen.common.utils.SharePreUtils;
import com.elrafen.entity.PrizesActivityData;
import com.elrafen.entity.PrizesData;
import com.elrafen.entity.ScrapeCardData;

import java.util.ArrayList;
import java.util.List;

/******************************
 * 刮刮卡页面
 */
public class ScrapeCardActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

    /**
     * Screen height from the default display, handed to ScrapeCardAdapter.
     */
    private int height; // 屏幕高
    /**
     * Screen width, checked in showBeanDialog to shrink the dialog on narrow screens.
     */
    private int width; // 屏幕的宽
    private RelativeLayout beanlayout; // 可领豆子布局
    private TextView beanNumTx;
    private TextView prizesAnnoTx;
    private Button moreAnnoBt;
    private CustomListView scrapecardListView;
    private ScrapeCardAdapter scrapeAdapter;
    /**
     * Replaced by each parsed page in handler; clicks and paging read the adapter's own list
     * instead.
     */
    private List<ScrapeCardData> list;
    private List<PrizesData> prizeslist;
    /**
     * Kept in step with prizeslist: slot i holds the parsed activity or card for entry i, or null.
     */
    private List<Object> objs;
    private final int CARDLIST_WEB = 0;
    private final int GETPRIZES_WEB = 1;
    private String beans;
    /**
     * Expected page length; a reply shorter than this ends paging.
     */
    private int pageSize = 10; // 条目数
    /**
     * Records whether the request in flight is a load-more, so handler can use it when the reply
     * arrives.
     */
    private boolean mLoadmore;
    /**
     * Set true on a fresh load and cleared when a short page comes back; onLoadMore checks it
     * before sending a request.
     */
    private boolean cardhasMore; // 是否有更多
    /**
     * Next announcement position to post; written by annoThread and kept across rotation cycles.
     */
    private int index;
    /**
     * Kept so onDestroy can stop the rotation.
     */
    private Thread annoThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrapecard);
        initWidget();
        // A fresh load starts at offset 0 and resets cardhasMore.
        cardListWeb(false); // 刮刮卡列表接口
        getPrizesWeb(); // 中奖公告接口

    }


    /**********
     * 实例化控件
     */
    private void initWidget(){
        Display display = getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        width = display.getWidth();
        list = new ArrayList<ScrapeCardData>();
        beanlayout = (RelativeLayout)findViewById(R.id.scrapecard_bean_layout); // 赚豆子布局
        beanlayout.setOnClickListener(this);
        beanNumTx = (TextView)findViewById(R.id.scrapecard_beanNum_text); // 豆子数量
        prizesAnnoTx = (TextView)findViewById(R.id.scrapecard_prizesanno_text); // 中奖公告内容
        moreAnnoBt = (Button)findViewById(R.id.scrapecard_moreanno_bt); // 中奖公告更多
        // listview
        scrapecardListView = (CustomListView)findViewById(R.id.scrapecard_listview);
        scrapeAdapter = new ScrapeCardAdapter(context,list,height);
        scrapecardListView.setAdapter(scrapeAdapter);
        scrapecardListView.setOnItemClickListener(this);
        scrapecardListView.setCanLoadMore(true);
        scrapecardListView.setAutoLoadMore(true);
        scrapecardListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() { // 加载更多时请求刮刮卡列表接口
            @Override
            public void onLoadMore() {
                // When the last page was short, the footer is closed without a request, so the
                // list stops asking for more.
                if (!cardhasMore) {
                    scrapecardListView.onLoadMoreComplete();
                } else {

                    cardListWeb(true);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Cached text under "beans"; both the stored text "null" and an empty value are shown as
        // 0.
        beans = SharePreUtils.getIntsance(context,"elrafen.cache").getParam("beans");//可领豆子个数
        if ("null".equals(beans ) || TextUtils.isEmpty(beans )) {
            beans  = "0";
        }
        if (!TextUtils.isEmpty(beans)) {
            beanNumTx.setText(beans);
        } else {
            beanNumTx.setText("0");
        }
    }

    @Override
    protected void onDestroy() {
        if (annoThread != null) {
            // Interrupting wakes the rotation thread from its sleep so its loop returns.
            annoThread.interrupt();
        }
        super.onDestroy();
    }

    /************
     * listview点击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps until at least one card is loaded.
        if (scrapeAdapter.getListSize() > 0) {
            // position is one past the adapter index, so position 1 reads the first card; the tap
            // goes on only if beans, e.g. 50, is at least that card's minus, e.g. 30.
            if (Integer.parseInt(beans) >= Integer.parseInt(scrapeAdapter.getList().get(position-1).minus)) {
                Intent intent = new Intent(context, ScrapeCardDetailActivity.class);
                intent.putExtra("scratchId", scrapeAdapter.getList().get(position - 1).scratchId);
                intent.putExtra("scratchName", scrapeAdapter.getList().get(position - 1).scratchName);
                intent.putExtra("minus",scrapeAdapter.getList().get(position-1).minus);
                startActivity(intent);
            } else {
                AppUtils.toast(context, "您的豆豆数不足！");
            }
        }
    }


    /**
     * handler处理
     */
    private Handler handler = new Handler() {


        // The handler is created on the activity's thread without a Looper argument, so its
        // messages run there and views can be changed; what selects the request, obj carries the
        // reply text and arg2 the result code.
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CARDLIST_WEB: // 刮刮卡列表
                    String cardJson = (String)msg.obj;
                    AppUtils.log("result----CARDLIST_WEB:"+cardJson);
                    // arg2 equal to RESULT_SERVER_OK marks a successful reply; anything else is
                    // reported as a network error.
                    if(msg.arg2 == RequestApi.RESULT_SERVER_OK ){
                        if (!TextUtils.isEmpty(cardJson )) {
                            // The parsed page replaces list.
                            list = Resolve.toObjectList(cardJson,ScrapeCardData.class);

                            // With pageSize 10, a page of 7 cards clears cardhasMore, so the next
                            // onLoadMore closes the footer without a request.
                            if (list.size() == 0 ||list.size() < pageSize) {
                                cardhasMore = false;
                            }
                            // Passes the load-more flag saved by cardListWeb along with the page.
                            scrapeAdapter.refreshData(list,mLoadmore);
                        }
                    }else{
                        AppUtils.toast(context,"网络连接错误");
                    }
                    // Runs after success and failure alike, so neither the footer nor the loading
                    // dialog stays open.
                    scrapecardListView.onLoadMoreComplete();
                    dismissLoadingDialog();
                    break;
                case GETPRIZES_WEB: // 中奖公告list
                    String prizejson = (String)msg.obj;
                    AppUtils.log("result----GETPRIZES_WEB:"+prizejson);
                    if(msg.arg2 == RequestApi.RESULT_SERVER_OK ){
                        prizeslist = Resolve.toObjectList(prizejson,PrizesData.class);
                        if (prizeslist.size() > 0) {
                            objs = new ArrayList<Object>();
                            for (int i=0; i < prizeslist.size(); i++) { // 判断是刮刮卡，还是活动

                                // Each entry fills only one of scrath or activity, and the unused
                                // one holds the text "null", not a Java null. An entry with both
                                // fields filled adds null, so objs keeps prizeslist's indexes.
                                if ("null".equals(prizeslist.get(i).scrath)) { // 注意双引号，是活动
                                    PrizesActivityData activitydata = Resolve.toObject(prizeslist.get(i).activity,PrizesActivityData.class);
                                    objs.add(activitydata);
                                } else if ("null".equals(prizeslist.get(i).activity)) {
                                    ScrapeCardData cardData = Resolve.toObject(prizeslist.get(i).scrath,ScrapeCardData.class);
                                    objs.add(cardData);
                                } else {
                                    objs.add(null);
                                }

                            }
                            // Rotation starts only when at least one entry is parsed; an empty
                            // list leaves the announcement text unchanged.
                            showAnno();
                        }
                    }else{
                        // On failure the announcement shows a placeholder and no rotation starts.
                        prizesAnnoTx.setText("暂无公告");
                        AppUtils.toast(context,"网络连接错误");
                    }
                    dismissLoadingDialog();
                    break;
            }
        };
    };



    /*************
     * 刮刮卡列表接口
     */
    private void cardListWeb(boolean isLoadmore){
        // A load-more continues from the count already shown: with 20 cards loaded, pageStart is
        // "20".
        String pageStart = isLoadmore ? scrapeAdapter.getListSize()+"" : "0";
        RequestApi api = new RequestApi(handler,CARDLIST_WEB,0,"ImplScrathlist.do");
        api.addParam("pageStart", pageStart);
        // Sent as a literal that equals pageSize, which handler uses to detect the last page.
        api.addParam("pageSize", "10");
        HttpTask.getInstance().execServerApi(context,api);
        showLoadingDialog();
        // Saved when the request is sent and read by handler when the reply arrives.
        mLoadmore = isLoadmore;
        if(!isLoadmore){
            cardhasMore = true;
        }

    }


    /**
     * 中奖公告接口
     */
    private void getPrizesWeb(){
        // With no network the announcement request is skipped, so no rotation starts.
        if (!NetChecker.isNetworkAvaliable(context)) {
            Toast.makeText(context,"当前没有网络连接",Toast.LENGTH_SHORT).show();
        } else {
            RequestApi api = new RequestApi(handler,GETPRIZES_WEB,0,"ImplWinlist.do");
            api.addParam("pageStart", "0");
            api.addParam("pageSize", "10");
            HttpTask.getInstance().execServerApi(context,api);
            showLoadingDialog();
        }
    }

    /*************
     * 可领取豆子数
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only beanlayout registers this listener in this class, so every click here opens the
        // bean dialog.
        showBeanDialog();
    }

    private void showBeanDialog(){
        final AlertDialog diaLog = new AlertDialog.Builder(context).create();
        // The layout is set after show(), because the dialog builds its own views when it is first
        // shown and would replace this one.
        diaLog.show();
        Window window = diaLog.getWindow();
        window.setContentView(R.layout.bean_alertdialog);
        if (width <= 320) { // 小屏手机的宽动态设置
            WindowManager.LayoutParams p = diaLog.getWindow().getAttributes();  //获取对话框当前的参数值
            // Example: a width of 320 gives 320 / 1.1 = 290.9, cast down to 290.
            p.width = (int) (width / 1.1);   //宽度为屏幕宽度除以1.1
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度为自适应
            window.setAttributes(p);     //设置生效
        }


        TextView num = (TextView)window.findViewById(R.id.bean_beanNum_alert); // 可领取豆子数
        // Read again from the cache rather than from beans; an empty value shows 0.
        String bean = SharePreUtils.getIntsance(context,"elrafen.cache").getParam("beans");//可领豆子个数
        if (!TextUtils.isEmpty(bean)) {
            num.setText(bean);
        } else {
            num.setText("0");
        }
        Button okBt = (Button)window.findViewById(R.id.bean_ok_alert); // 知道了按钮
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog from its own button.
                diaLog.cancel();
            }
        });
    }


    /**
     * 中奖公告轮流显示，每1.5秒切换一条
     */
    private void showAnno() {

        // The thread only sleeps and posts messages; all view changes happen in showHandler on the
        // UI thread.
        annoThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The loop runs every 1.5 seconds until onDestroy interrupts the thread.
                while (true) {
                    try {
                        // Posts the current index and then advances it; with three entries the
                        // posted values run 0, 1, 2, 0, and so on.
                        showHandler.sendEmptyMessage(index++);
                        if(index == prizeslist.size()){
                            index = 0;
                        }
                        // An interrupt during the sleep throws here, and the catch returns to end
                        // the thread.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }



            }
        });
        annoThread.start();
    }

    /**
     * msg.what indexes both objs and prizeslist, and remark2 of the matching entry supplies the
     * winner's name.
     */
    private Handler showHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (objs.size()  > 0) {
                if(objs.get(msg.what) instanceof  PrizesActivityData ){ // 活动
                    PrizesActivityData activityData = (PrizesActivityData)objs.get(msg.what);
                    String text = "恭喜用户【"+prizeslist.get(msg.what).remark2+"】,在同城抢购活动中获得了【"+activityData.activityName+"】抢购机会";
                    prizesAnnoTx.setText(text);
                }else if(objs.get(msg.what) instanceof  ScrapeCardData){    // 刮刮卡
                    ScrapeCardData cardDara = (ScrapeCardData) objs.get(msg.what);
                    String text = "恭喜用户【" + prizeslist.get(msg.what).remark2 + "】,在刮刮卡活动中赢取了【" + cardDara.scratchName + "】一份";
                    prizesAnnoTx.setText(text);
                }

            }
        };
    };

}
