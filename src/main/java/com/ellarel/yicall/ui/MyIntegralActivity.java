/*
 * Shows the buyer's current point balance and a paged history of point records, both fetched from
 * a remote service. onResume requests the balance and the first page, and each pull-up requests
 * the next page. Both replies come back through onRemoteAccessResult, which parses them and posts
 * numbered messages to the handler, and the handler then updates the list and text views. The
 * fields page, count, flag and integralList carry state between the request, the callback, the
 * handler and the adapter.
 */
package com.ellarel.yicall.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.Integral;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The activity passes itself as the callback to both remote requests, so every reply arrives in
 * onRemoteAccessResult.
 */
public class MyIntegralActivity extends ZActivity implements RemoteAccessCallbackInterface{

    private SharedPreferences sharedPreferences;
    private ImageView title_back_btn;//关闭页面按钮
    private PullToRefreshListView lv_integral_list;//列表控件
    /**
     * Set from the page number the server reports in its reply, never incremented locally;
     * loadDatas adds one to it to get the next page.
     */
    private int page=0;//当前页
    /**
     * When page equals count, pull-up loading is turned off.
     */
    private int count=0;//总页数
    private List<Integral> integralList;
    private IntegralAdapter integralAdapter;
    private boolean flag=false;//判断是否加载(true为重新加载，false为添加数据)
    private ProgressDialog progressDialog;//加载带转圈圈的提示框
    private TextView point_num;
    private TextView send_point;
    private RemoteAccess remoteAccess;
    /**
     * Balance text last shown, handed to SendPointActivity; set to "0" when the balance query
     * fails.
     */
    private String intent_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        remoteAccess=new RemoteAccess(this);
        sharedPreferences=getSharedPreferences("buyer_android",Context.MODE_PRIVATE);
        lv_integral_list = (PullToRefreshListView) findViewById(R.id.lv_integral_list);
        lv_integral_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置加载模式：仅上拉加载
        lv_integral_list.setScrollingWhileRefreshingEnabled(true);// 允许在加载时滑动列表
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progress_hint));
        progressDialog.setCanceledOnTouchOutside(false);
        point_num=(TextView)findViewById(R.id.point_num);
        send_point=(TextView)findViewById(R.id.send_point);
        title_back_btn = (ImageView) findViewById(R.id.title_back_btn);
        title_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyIntegralActivity.this,SendPointActivity.class);
                intent.putExtra("intent_point",intent_point);
                startActivity(intent);
            }
        });
        // Only a starting value: the first load passes isTop true, which always requests page 1.
        page=1;
        lv_integral_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                 // A negative scroll offset means a pull from the top, which reloads page 1;
                 // otherwise the page after page is requested.
                 boolean isTopOpera = refreshView.getScrollY() < 0;
                 loadDatas(isTopOpera, page);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        //查询点券数
        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        // An empty buyerId is sent if none is stored.
        params.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId","")));
        // No result class is given; the callback reads this reply's data as a plain String.
        remoteAccess.remoteGet(Constant.getCurrentPoints,params, null, this);
        // Runs on every resume, so coming back from SendPointActivity refreshes both the balance
        // and the list from page 1.
        loadDatas(true,page);
    }

    /**
     * 加载数据
     * isTop:刷新（true）加载更多（false）标识
     * 起始页为1
     */
    private void loadDatas(boolean isTop,int page) {
        progressDialog.show();
        // Example: isTop false with page 2 requests page 3; isTop true always requests page 1.
        final int tempPage=isTop ? 1
                : page + 1;
        // Stored so the callback knows whether to replace the list or append to it.
        flag=isTop;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rows", "10"));//每页记录数10条
        params.add(new BasicNameValuePair("page", String.valueOf(tempPage)));
        params.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId",null)));
        // HashMap.class makes each record arrive as a map, which the callback reads as a list of
        // maps.
        remoteAccess.remoteGet(Constant.queryPoints, params, HashMap.class, this);//查询积分
    }

    @Override
    public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {

        // Replies are told apart by their URL, matched as a substring against each endpoint
        // constant.
        if(url.indexOf(Constant.queryPoints) >= 0) {
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                Message msg = new Message();
                // Message 17 stops the refresh indicator and closes the dialog before any rows are
                // built.
                msg.what = 17;
                handler.sendMessage(msg);
                // 消息格式为 "当前页#总页数"
                String countstr = remoteAccessResult.getMessage();
                // Example: "2#5" sets page to 2 and count to 5.
                String[] temp=countstr.split("#");
                page=Integer.parseInt(temp[0]);
                count=Integer.parseInt(temp[1]);
                //若刚好为最后一页则重置加载模式
                if(page==count){
                    Message msg0=new Message();
                    msg0.what=18;
                    handler.sendMessage(msg0);
                }
                if(flag){//true 重新加载
                    List<HashMap<String,Object>> integralmapList=(List<HashMap<String, Object>>) remoteAccessResult.getData();

                    // A fresh list and a fresh adapter; the adapter is attached in handler case
                    // 19.
                    integralList=new ArrayList<Integral>();
                    for(HashMap<String,Object> item:integralmapList){
                        Integral integral=new Integral();
                        // Each field comes from toString on the map value, so a missing key throws
                        // here.
                        integral.setNewIntegral(item.get("currentCount").toString());
                        integral.setCountLog(item.get("count").toString());
                        integral.setType(item.get("reasonTypeName").toString());
                        integral.setCreateDate(item.get("createDate").toString());
                        integralList.add(integral);
                    }
                    integralAdapter=new IntegralAdapter();
                    Message msg1=new Message();
                    msg1.what=19;
                    handler.sendMessage(msg1);
                }else {//false 追加数据
                    List<HashMap<String, Object>> integralMapList = (List<HashMap<String, Object>>) remoteAccessResult.getData();
                    List<Integral> temp1=new ArrayList<Integral>();
                    for(HashMap<String, Object> item:integralMapList) {
                        Integral integral=new Integral();
                        integral.setNewIntegral(item.get("currentCount").toString());
                        integral.setCountLog(item.get("count").toString());
                        integral.setType(item.get("reasonTypeName").toString());
                        integral.setCreateDate(item.get("createDate").toString());
                        temp1.add(integral);
                    }
                    // Appends to the same list object the adapter reads, so notifyDataSetChanged
                    // in case 20 is enough to show the new rows.
                    integralList.addAll(temp1);
                    Message msg1=new Message();
                    msg1.what=20;
                    handler.sendMessage(msg1);
                }
            } else {
                // A failed page request only stops the refresh; the list stays as it was.
                handler.sendEmptyMessage(17);//停止刷新
            }
        }else if(url.indexOf(Constant.getCurrentPoints) >= 0){
            if (remoteAccessResult.getCode() == Constant.SUCCESS){
                String pointNum = (String) remoteAccessResult.getData();
                Message msg = new Message();
                msg.what = 21;
                msg.obj = pointNum;
                handler.sendMessage(msg);
            }else {
                // The failure message is shown as a toast and the balance falls back to "0" in
                // case 22.
                String falg = remoteAccessResult.getMessage();
                Message msg = new Message();
                msg.what = 22;
                msg.obj = falg;
                handler.sendMessage(msg);
            }
        } else{
            // A reply from any other URL only stops the refresh.
            Message msg=new Message();
            msg.what=17;
            handler.sendMessage(msg);
        }


    }

    @Override
    public void onRemoteAccessFile(String url, String fileId, String storagePath) {

    }

    /**
     * Created on the main thread, so handleMessage runs on the UI thread, where all view changes
     * are made.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message message){
            switch (message.what){
                case 17://停止刷新
                    lv_integral_list.onRefreshComplete();
                    progressDialog.dismiss();
                    break;
                case 18:
                    lv_integral_list.setMode(PullToRefreshBase.Mode.DISABLED);
                    break;
                case 19 ://刷新完成
                    // An empty result still attaches the adapter, which then shows no rows.
                    if(integralList == null || integralList.size() <= 0){
                        Toast.makeText(MyIntegralActivity.this," ( ^_^ ) \u6ca1\u6709\u627e\u5230\u76f8\u5173\u8bb0\u5f55\u54e6",Toast.LENGTH_SHORT).show();
                    }
                    lv_integral_list.setAdapter(integralAdapter);
                    // Recomputed after each reload because an earlier last page may have disabled
                    // pull-up; example: page 1 of 3 switches pull-up back on.
                    lv_integral_list.setMode(page==count ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.PULL_FROM_END);
                    break;
                case 20://加载更多完成
                    integralAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    lv_integral_list.postDelayed(new Runnable() {// 一秒后滚动，不阻塞主线程
                        @Override
                        public void run() {
                            // Scrolls to the first row of the newest page over 500 ms; example:
                            // page 3 gives position 20, matching rows of 10.
                            lv_integral_list.getRefreshableView().smoothScrollToPositionFromTop((page-1)*10,0,500);
                        }
                    }, 1000);
                    break;
                case 21 :
                    String point = message.obj.toString();//点券数
                    point_num.setText(point);
                    // Kept so the send-points button can pass the balance along.
                    intent_point = point;
                    break;
                case 22 :
                    String falg = message.obj.toString();
                    Toast.makeText(MyIntegralActivity.this,falg, Toast.LENGTH_SHORT).show();
                    intent_point ="0";
                    point_num.setText(intent_point);
                    break;
                default:break;
            }
        }
    };

    /**
     * Reads the activity's integralList directly, so it always shows whichever list that field
     * currently holds.
     */
    class IntegralAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return integralList == null?0:integralList.size();
        }

        @Override
        public Object getItem(int position) {
            return (integralList != null && position <integralList.size())? integralList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder=null;
            // Reuses a recycled row when the list passes one in and builds a new row only when
            // none is given.
            if(view == null){
                // Inflated with no parent, so the row layout's own layout params are not applied.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_integral, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_newIntegral=(TextView) view.findViewById(R.id.point_use_num);
                viewHolder.tv_date=(TextView) view.findViewById(R.id.use_time);
                viewHolder.tv_log=(TextView) view.findViewById(R.id.point_fashion);
                // The holder stored in the tag lets a reused row skip the findViewById lookups.
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            Integral integral=integralList.get(position);
            viewHolder.tv_date.setText(integral.getCreateDate());
            viewHolder.tv_log.setText(integral.getType());
            // 负数记录与正数记录使用不同颜色
            String firstChar = integral.getCountLog().substring(0,1);
            if(firstChar.equals("-")){
                viewHolder.tv_newIntegral.setTextColor(Color.parseColor("#3172d4"));
            }else{
                viewHolder.tv_newIntegral.setTextColor(Color.parseColor("#fe6000"));
            }
            viewHolder.tv_newIntegral.setText(integral.getCountLog());
            return view;
        }
    }
    /**
     * Holds the three text views of one row so a reused row can be filled without looking them up
     * again.
     */
    class ViewHolder{
        TextView tv_newIntegral;
        TextView tv_date;
        TextView tv_log;
    }

}
