/*
 * Shows the buyer's orders in three tabs (unfinished, completed, and completed but not yet
 * commented), loads them from the server through RemoteAccess, and renders each order with its
 * goods, status, countdown and action buttons. Tab clicks, pull gestures and onResume call
 * loadDatas. Its asynchronous answer arrives in onRemoteAccessResult, which fills or extends the
 * shared formData list and posts message codes to the handler. The handler then updates the views
 * on the main thread. A message 19 loop reruns countLeftTime every second while any order still
 * has time left, and onPause stops it. Alipay payment runs PayTask on a worker thread and reports
 * back through mHandler, which uses the _orderId and _orderType fields set by the pay button.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Alipay.AlipayInfo;
import com.ellarel.yicall.domain.Alipay.PayResult;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.FormEntity;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.domain.OrderListEntity;
import com.ellarel.yicall.domain.Status;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.util.DateUtils;
import com.ellarel.yicall.util.StringUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 订单
 */
public class MyOrderAcitiviy extends ZActivity implements
		RemoteAccessCallbackInterface {
	
	ImageView backBtn;
	
	// 未完成的订单
	private LinearLayout unfinished_order;
	private TextView unfinished_order_count;
	private ImageView line_unfinished;
	private TextView text_unfinished;
	
	// 完成的订单
	private LinearLayout finished_order;
	private TextView finished_order_count;
	private ImageView line_finished;
	private TextView text_finished;
	
	// 待收货
	private LinearLayout waiting_take_delivery;
	private TextView waiting_take_delivery_count;
	private ImageView line_wait;
	private TextView text_waiting;
	
	
	/**
	 * Single list used by every tab; its pull mode is switched per tab, since only the completed
	 * and waiting tabs page through results.
	 */
	PullToRefreshListView formList;
	/**
	 * Orders of the current tab; the adapter is built on this same list, so clearing or appending
	 * here and then calling notifyDataSetChanged updates the rows.
	 */
	List<FormEntity> formData;
	/**
	 * True makes loadDatas query getNotCompleteOrder, false the paged getOrderUrl endpoint; it
	 * must stay in step with orderCategory.
	 */
	Boolean flag=true;//默认为特殊条件标识,所有订单为false
	// 无数据时提示界面
	private FrameLayout frameLayout;
	private LinearLayout noDataLinear;
	private TextView noDataText;
	FormAdapter formAdapter;
	private Button goShopBtn;
	
	// 添加的变量
	private String orderCategory; // 订单种类,未完成订单或完成订单
	/**
	 * Page last requested; loadDatas resets it to 1 for a refresh or adds one for a load-more, and
	 * onRemoteAccessResult compares it with totalPage.
	 */
	private int page = 1;
	private RemoteAccess remoteAccess;
	private OrderListEntity orderListEntity;
	/**
	 * Value of getPage() from the last paged response; when page equals it, message 33 reports
	 * that no more data exists.
	 */
	private int totalPage;
	private StringUtil stringUtil;
	private ProgressDialog progressDialog;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private boolean isRun = true;
	/**
	 * Cleared at the start of each tick and set again by countLeftTime when any order still has
	 * time left; the tick only reschedules itself while this is true.
	 */
	private boolean isNeedCountTime = false;
	/**
	 * Set by the scroll listener while the list is touched or flung, so countdown ticks skip
	 * redrawing during a scroll.
	 */
	private boolean isScrolling = false;
	
	/**
	 * 未完成的订单个数 
	 */
	private int noCompleteOrder = 0;
	/**
	 * 已完成的订单个数
	 */
	private int completeOrder = 0;
	/**
	 * 待评价的订单个数
	 */
	private int waitComment = 0;
    /**
     * 下拉刷新标志
     * 如果为true,表示下拉刷新,清空所有数据,重新加载
     * 如果为false,表示拉动到底部,上拉刷新,只在原有数据上添加数据
     */
    private boolean pull_flag = false;
    
	/**
	 * Handles the back button and the three tab headers; each tab sets orderCategory, flag and the
	 * pull mode before loadDatas(true, ...), which restarts at page 1 whatever page holds.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.unfinished_order:
				// 加载未完成的订单数据
				orderCategory = "noComplete";
				flag=true;
				// The unfinished tab's result always replaces formData in onRemoteAccessResult, so
				// load-more is turned off here.
				formList.setMode(PullToRefreshBase.Mode.DISABLED);
				loadDatas(true, page);
				break;
			case R.id.finished_order:
				orderCategory = "complete";
				flag=false;
				formList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
				loadDatas(true, page);
				break;
			case R.id.waiting_take_delivery:
				orderCategory = "waitting";
				flag=false;
				formList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
				loadDatas(true, page);
				break;
			}
		}
	};

	/**
	 * Applies results on the main thread: 17 is a full reload, 18 an appended page, 19 a countdown
	 * tick, 9 a toast of msg.obj, 20 the tab counts, 22 a reload after a cancel, and 33 marks that
	 * the last page has been reached.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 33:
				Toast.makeText(MyOrderAcitiviy.this, "没更多的数据了...", Toast.LENGTH_SHORT)
						.show();
				formList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				break;
			case 17: // 填充数据到界面
				// Each full load wraps the shared formData in a new adapter, which is attached at
				// the end of this case after the countdown strings are computed.
				formAdapter = new FormAdapter(formData);
				if (formData.size() > 0) {
					stringUtil.compareDate(formData);
					noDataLinear.setVisibility(View.INVISIBLE);
					frameLayout.setVisibility(View.VISIBLE);
					countLeftTime();
					formAdapter.notifyDataSetChanged();
					handler.sendEmptyMessageDelayed(19, 1000);
				} else {
					frameLayout.setVisibility(View.VISIBLE);
					noDataLinear.setVisibility(View.VISIBLE);
					formAdapter.notifyDataSetChanged();
					// With no orders the hint is shown and the list cannot be pulled.
					formList.setMode(PullToRefreshBase.Mode.DISABLED);
					handler.sendEmptyMessageDelayed(19, 1000);
				}
				formList.setAdapter(formAdapter);
				progressDialog.dismiss();
				break;
			case 18:// 拖动刷新加载数据
				progressDialog.dismiss();
				countLeftTime();
				formList.onRefreshComplete();
				formAdapter.notifyDataSetChanged();
				handler.sendEmptyMessageDelayed(19, 1000);
				break;
			case 19: // 更新倒计时刷新数据
				// Reset before countLeftTime so the loop ends once no order has time left; for
				// example, when every order reads 即将送达 no further 19 is posted.
				isNeedCountTime = false;
				// On this tab formData holds the unfinished orders returned by the last load, so
				// its size becomes the tab count.
				if(orderCategory.equals("noComplete")){
					// 设置未完成的订单的个数
					unfinished_order_count.setText(""+formData.size());
				}
				
				countLeftTime();
				// During a scroll the recomputed strings are stored on the entities, but the
				// redraw waits for a later tick.
				if (!isScrolling && formAdapter != null) {
					formAdapter.notifyDataSetChanged();
				}
				if (isNeedCountTime) {
					handler.sendEmptyMessageDelayed(19, 1000);
				}
				break;
			case 9:// 弹出提示
				Toast.makeText(MyOrderAcitiviy.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
				
			case 20:
				// 设置已完成的单数以及待评论的单数
				finished_order_count.setText(""+completeOrder);
				waiting_take_delivery_count.setText(""+waitComment);
				break;
			case 22:
				// 取消订单之后，刷新订单列表的界面
				onClickListener.onClick(unfinished_order);
				break;
			}
		}
	};
	/**
	 * Binds views, opens the buyer_android preferences that remember the last tab, and wires the
	 * tab, scroll and pull listeners; data loading itself starts in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_my_order);
		stringUtil = new StringUtil();
		remoteAccess = new RemoteAccess(MyOrderAcitiviy.this);
		sharedPreferences = getSharedPreferences("buyer_android",
				MODE_PRIVATE);
		editor = sharedPreferences.edit();
		formData = new ArrayList<FormEntity>();
		progressDialog = new ProgressDialog(MyOrderAcitiviy.this);
		progressDialog.setMessage(getResources().getString(
				R.string.progress_hint));
		progressDialog.setCanceledOnTouchOutside(false);
		formList = (PullToRefreshListView) findViewById(R.id.form_list);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		noDataLinear = (LinearLayout) findViewById(R.id.in_lt);
		noDataText = (TextView) findViewById(R.id.user_hint_one);
		goShopBtn = (Button) findViewById(R.id.go_shopping_btn);
		unfinished_order = (LinearLayout) findViewById(R.id.unfinished_order);
		unfinished_order_count = (TextView) findViewById(R.id.unfinished_order_count);
		line_unfinished = (ImageView) findViewById(R.id.line_unfinished);
		text_unfinished = (TextView) findViewById(R.id.text_unfinished);
		finished_order = (LinearLayout) findViewById(R.id.finished_order);
		finished_order_count = (TextView) findViewById(R.id.finished_order_count);
		line_finished = (ImageView) findViewById(R.id.line_finished);
		text_finished = (TextView) findViewById(R.id.text_finished);
		waiting_take_delivery = (LinearLayout) findViewById(R.id.waiting_take_delivery);
		waiting_take_delivery_count = (TextView) findViewById(R.id.waiting_take_delivery_count);
		line_wait = (ImageView) findViewById(R.id.line_wait);
		text_waiting = (TextView) findViewById(R.id.text_waiting);
		
		unfinished_order.setOnClickListener(onClickListener);
		finished_order.setOnClickListener(onClickListener);
		waiting_take_delivery.setOnClickListener(onClickListener);
		
		goShopBtn.setVisibility(View.INVISIBLE);
		noDataText.setText(R.string.all_order_hint);
		backBtn.setOnClickListener(onClickListener);
		formList.setMode(PullToRefreshBase.Mode.DISABLED);
		formList.setScrollingWhileRefreshingEnabled(true);

		// An intent with extras but no orderCategory still yields null here, and loadDatas later
		// treats null as noComplete.
		if (getIntent().getExtras() != null) { // 判断用户是否传递订单类别信息
			orderCategory = getIntent().getStringExtra("orderCategory"); // 订单跳转
		} else {
			orderCategory = sharedPreferences.getString("orderCategory", null);
		}
		// flag must match the tab that loadDatas will highlight, otherwise the tab shows results
		// from the wrong endpoint.
		flag = orderCategory == null || orderCategory.equals("noComplete"); // 与高亮的订单类别一致
		
		/**
		 * 监听ListView是否在滚动
		 */
		formList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					isScrolling=false;
					System.out.println("停止...");
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					isScrolling=true;
					System.out.println("正在滑动...");
					break;
				case SCROLL_STATE_FLING:
					isScrolling=true;
					System.out.println("开始滚动...");
					break;
				}
			}
		});
		
		formList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新数据
				boolean direction = false;	//是否为下拉刷新
				// A negative scroll offset means the list was pulled down from the top, which
				// reloads page 1; otherwise the next page is requested and appended.
				if (refreshView.getScrollY() < 0) {
		    		direction = true;
		    	} else {
		    		direction = false;
		    	}
				loadDatas(direction, page);
			}
		});

	}
	
	/**
	 * Each return to the screen fetches the tab counts again and reloads the current tab from page
	 * 1.
	 */
	@Override
    protected void onResume() {
    	super.onResume();
		// 远程异步的方式加载订单数量
		remoteAccess.remoteGet(Constant.getOrderCounts, HashMap.class, this);
    	loadDatas(true, page);
    }
	

	/**
	 * Colors the first label orange and the other two grey, so callers pass the selected tab's
	 * view first.
	 */
	@SuppressWarnings("deprecation")
	private static void setStyle(TextView text1,TextView text2,TextView text3){
		text1.setTextColor(Color.parseColor("#FE6000"));
		text2.setTextColor(Color.parseColor("#DEDEDE"));
		text3.setTextColor(Color.parseColor("#DEDEDE"));
	}
	
	/**
	 * Same ordering rule as setStyle: the first underline gets draw_red and the other two get
	 * draw_line.
	 */
	@SuppressWarnings("deprecation")
	private static void setMyImageStyle(ImageView img1,ImageView img2,ImageView img3){
		img1.setBackgroundResource(R.drawable.draw_red);
		img2.setBackgroundResource(R.drawable.draw_line);
		img3.setBackgroundResource(R.drawable.draw_line);
	}
	
	// 加载订单信息
	private void loadDatas(boolean direction, int pageNumber) {
		// Requests five orders per page, newest createTime first. Direction true restarts at page
		// 1 and false asks for pageNumber + 1; for example, page 2 becomes 3. page and pull_flag
		// are stored before the request, so onRemoteAccessResult knows which page arrived and
		// whether to replace or append.
		progressDialog.show();
		int newPage;
		if (direction) {//下拉刷新
			newPage = 1;
		} else {
			newPage = pageNumber + 1;
		}
		page = newPage;
		pull_flag = direction;
		List<BasicNameValuePair> orderBnvp = new ArrayList<BasicNameValuePair>();
		orderBnvp.add(new BasicNameValuePair("rows", "5"));
		orderBnvp.add(new BasicNameValuePair("order", "desc"));
		orderBnvp.add(new BasicNameValuePair("page", String.valueOf(newPage)));
		orderBnvp.add(new BasicNameValuePair("sort", "createTime"));
		// A missing category falls back to the unfinished tab, which matches the default that
		// onCreate gives flag.
		if(orderCategory == null){
			orderCategory = "noComplete";
		}
		// Each category highlights its own tab and adds its filter: notCompleted=true for
		// unfinished, status Completed for completed, and status Completed plus isComment=false
		// for waiting.
		if (orderCategory != null) {
			// 设置样式
			if (orderCategory.equals("noComplete")) {
				setStyle(text_unfinished, text_finished, text_waiting);
				setStyle(unfinished_order_count, finished_order_count, waiting_take_delivery_count);
				setMyImageStyle(line_unfinished, line_finished, line_wait);
				orderBnvp.add(new BasicNameValuePair("notCompleted", "true"));
			} else if (orderCategory.equals("complete")) {
				setStyle(text_finished, text_unfinished, text_waiting);
				setStyle(finished_order_count, unfinished_order_count, waiting_take_delivery_count);
				setMyImageStyle(line_finished, line_unfinished, line_wait);
				orderBnvp.add(new BasicNameValuePair("status", Status.Completed + ""));
			} else {
				setStyle(text_waiting, text_finished, text_unfinished);
				setStyle(waiting_take_delivery_count, unfinished_order_count, finished_order_count);
				setMyImageStyle(line_wait, line_unfinished, line_finished);
				orderBnvp.add(new BasicNameValuePair("status", Status.Completed + ""));
				orderBnvp.add(new BasicNameValuePair("isComment", "false")); // 只获取未评价的订单
			}
			// The chosen tab is saved, so a later launch without extras reopens it.
			editor.putString("orderCategory", orderCategory);
		}
		editor.commit();
		// Unfinished orders use their own endpoint; the other two tabs share the paged getOrderUrl
		// and differ only in the filters added above.
		if(flag) {
			/**
			 *  获取未完成的订单
			 */  
			remoteAccess.remoteGet(Constant.getNotCompleteOrder, orderBnvp, OrderListEntity.class, MyOrderAcitiviy.this);
		}else {
			remoteAccess.remoteGet(Constant.getOrderUrl, orderBnvp, OrderListEntity.class, MyOrderAcitiviy.this);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Posts one tick to restart the countdown loop that onPause stopped; the tick reschedules
		// itself while isNeedCountTime holds.
		handler.sendEmptyMessage(19);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the countdown loop while the screen is not in the foreground.
		handler.removeMessages(19);
	}
	
	/**
	 * Network callback for every request made here. It routes by substring match on the URL, so
	 * the first branch whose constant appears in the URL handles the result. List results update
	 * formData and post 17 or 18; errors dismiss the dialog and post 9 with the server message.
	 */
	@Override
	public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
		if (url.indexOf(Constant.getNotCompleteOrder) >=0) {			// 加载未完成订单数据
			if (remoteAccessResult.getCode() == 0) {
				orderListEntity = (OrderListEntity)remoteAccessResult.getData();
				formData.clear();
				// The unfinished endpoint always replaces the list, whatever pull_flag holds.
				formData.addAll(orderListEntity.getRows());
				handler.sendEmptyMessage(17);	
			} else {
				progressDialog.dismiss();
				handler.sendMessage(handler.obtainMessage(9, remoteAccessResult.getMessage()));
			}
		} else if (url.indexOf(Constant.getOrderUrl) >=0) {				//	加载分页订单数据
			if (remoteAccessResult.getCode() == 0) {
				orderListEntity = (OrderListEntity)remoteAccessResult.getData();
				totalPage = orderListEntity.getPage();
				// Reaching the last page posts 33 first, but the rows of this page are still
				// applied below.
				if (page == totalPage) {
					handler.sendEmptyMessage(33);
				} 
				// pull_flag was set by the loadDatas call that produced this response: true
				// replaces the list and posts 17, false appends and posts 18.
				if (pull_flag) {
					formData.clear();
					formData.addAll(orderListEntity.getRows());
					handler.sendEmptyMessage(17);
				} else {
					formData.addAll(orderListEntity.getRows());
					handler.sendEmptyMessage(18);
				}
			} else {
				progressDialog.dismiss();
				// Ends the pull animation so the list can be pulled again after an error.
				formList.onRefreshComplete();
				handler.sendMessage(handler.obtainMessage(9, remoteAccessResult.getMessage()));
			}
		} else if(url.indexOf(Constant.cencelOrder) < 0 && url.indexOf(Constant.cencelNightOrder) < 0
				&& url.indexOf(Constant.cancelReservedOrderUrl) < 0){
			if(url.indexOf(Constant.cencelNightOrder) >= 0){ // 取消夜店代购订单
				if (remoteAccessResult.getCode() == Constant.SUCCESS) {
					handler.sendEmptyMessage(22);
				}else{
					Message message = new Message();
					message.what = 9;
					message.obj = remoteAccessResult.getMessage();
					handler.sendMessage(message);
				}
			}else if(url.indexOf(Constant.cancelReservedOrderUrl) >= 0){//取消预定订单
				if (remoteAccessResult.getCode() == Constant.SUCCESS) {
					handler.sendEmptyMessage(22);
				}else{
					Message message = new Message();
					message.what = 9;
					message.obj = remoteAccessResult.getMessage();
					handler.sendMessage(message);
				}
			}else if(url.indexOf(Constant.getOrderCounts) >= 0){ // 获取已完成和待评论的订单数据
				if(remoteAccessResult.getCode() == Constant.SUCCESS) {
					Map map = (Map) remoteAccessResult.getData();
					Double completedValue = (Double) map.get("completed");
					completeOrder = Integer.parseInt(completedValue.toString().
							substring(0, completedValue.toString().indexOf(".")));
					Double waitCommentValue = (Double) map.get("waitComment");
					waitComment = Integer.parseInt(waitCommentValue.toString().
							substring(0, waitCommentValue.toString().indexOf(".")));
					handler.sendEmptyMessage(20);
				}
			}
		} else {
			// Handles URLs that contain one of the three cancel endpoints: success posts 22 to
			// reload the unfinished tab, and failure posts 9 with the server message.
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {		//取消订单
				handler.sendEmptyMessage(22);
			} else {
				Message message = new Message();
				message.what = 9;
				message.obj = remoteAccessResult.getMessage();
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {
		
	}

	/**
	 * Message code that the pay thread posts to mHandler with the Alipay result string.
	 */
	public static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Statuses whose orders show no countdown; getView uses this test to hide time_counter.
	 */
	private boolean hideTimeByStatus(Status status) {
		return status == Status.Exception || status == Status.Completed
				|| status == Status.Canceled || status == Status.Closed
				|| status == Status.ClosedSystem;
	}

	/**
	 * Turns the milliseconds left into text, and zero or less gives 即将送达. Days and hours appear
	 * only when nonzero, while minutes and seconds always appear. For example, 90061000 ms is
	 * 90061 s, which gives 1天1时1分1秒, and 5000 ms gives 0分5秒.
	 */
	private String formatLeftTime(long ltm) {
		String leftMsg;
		if (ltm <= 0) {
			leftMsg = "即将送达";
		} else {														
			long ltmSeconds = ltm / 1000;										// 转换为秒
			StringBuffer localTime = new StringBuffer();
			int localDay = (int) (ltmSeconds / (24.0 * 60.0 * 60.0));	
			if (localDay > 0) {//判断是否大于1天,按24时计算
				localTime.append(localDay).append("天");
				ltmSeconds -= localDay * 24 * 60 * 60;
			}
			int localHour = (int) (ltmSeconds / (60.0 * 60.0));
			if (localHour > 0) {//是否大于1小时
				localTime.append(localHour).append("时");
				ltmSeconds -= localHour * 60 * 60;
			}
			int localMinutes=(int) (ltmSeconds / 60.0);
			localTime.append(localMinutes).append("分");
			ltmSeconds-=(localMinutes > 0 ? localMinutes*60 : 0);
			localTime.append(ltmSeconds).append("秒");
			leftMsg = "离收获时间仅剩 " + localTime.toString();
		}
		return leftMsg;
	}

	/**
	 * 获取剩余时间地方法
	 */
	public void countLeftTime() {
		// Recomputes leftTime on every order in formData and raises isNeedCountTime when any order
		// is still counting; the adapter only reads the stored string.
		for (FormEntity formEntity : formData) {
			String dateStr = formEntity.getCreateTime();
			int limitTime = formEntity.getLimitTime();
			String currTime = formEntity.getCurrTime();
			// Prefixes "20" to the two-digit year before the value goes to DateUtils; the yy-MM-dd
			// parse below uses the unprefixed string.
			String createTime="20"+formEntity.getCreateTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			Date createDate = new Date();
			try {
				createDate = sdf.parse(dateStr);
			} catch (ParseException e) {
				Log.e("buyer_android", "日期转换错误", e);
			}
			Date currDate = new Date();									
			// Allowed time is limitTime minutes in milliseconds (30 gives 1800000), minus what
			// DateUtils.timeSub returns for the server-supplied currTime and the prefixed create
			// time.
			String leftTime = formatLeftTime(limitTime * 60 * 1000L
					- DateUtils.timeSub(currTime,DateUtils.getStringToDateString(createTime,1)));
			// 设置剩余时间
			formEntity.setLeftTime(leftTime);
			// Only orders that still have time left keep the tick loop running.
			if (!leftTime.equals("即将送达")) {
				isNeedCountTime = true;
			}
		}
	}

	/**
	 * Renders each order row from the list passed in, which is the activity's formData; rows are
	 * recycled through SubViewHolder.
	 */
	class FormAdapter extends BaseAdapter {
		private List<FormEntity> formData;

		public FormAdapter(List<FormEntity> formData) {
			this.formData = formData;
		}

		@Override
		public int getCount() {
			return formData.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SubViewHolder subViewHolder;
			// Child views are looked up only when a row is first inflated; later binds reuse them
			// through the view tag.
			if (convertView == null) {
				convertView = View.inflate(MyOrderAcitiviy.this,
						R.layout.list_order, null);
				subViewHolder = new SubViewHolder();
				subViewHolder.order_id = (TextView) convertView
						.findViewById(R.id.order_id);
				subViewHolder.pay_style = (TextView) convertView
						.findViewById(R.id.pay_style);
				subViewHolder.orderTimeView = (TextView) convertView
						.findViewById(R.id.order_time);
				subViewHolder.stateView = (TextView) convertView
						.findViewById(R.id.order_state);
				subViewHolder.totalPrice = (TextView) convertView
						.findViewById(R.id.total_price);
				subViewHolder.time_counter = (TextView) convertView
						.findViewById(R.id.time_counter);
				subViewHolder.goodLayout = (LinearLayout) convertView
						.findViewById(R.id.form_good_layout);
				subViewHolder.ll_phone=(LinearLayout)convertView.findViewById(R.id.ll_phone);
				subViewHolder.ll_cencel=(RelativeLayout)convertView.findViewById(R.id.ll_cencel);
				subViewHolder.shop_count=(TextView)convertView.findViewById(R.id.shop_count);
				subViewHolder.image_baitian=(ImageView)convertView.findViewById(R.id.image_baitian);
				subViewHolder.iscomment=(LinearLayout)convertView.findViewById(R.id.iscomment);
				subViewHolder.cancel_order=(TextView)convertView.findViewById(R.id.cancel_order);
				subViewHolder.go_assess=(TextView)convertView.findViewById(R.id.go_assess);
				subViewHolder.go_pay=(TextView)convertView.findViewById(R.id.go_pay);
				subViewHolder.image_view=(ImageView)convertView.findViewById(R.id.image_view);
				subViewHolder.refund=(TextView) convertView.findViewById(R.id.refund);
				convertView.setTag(subViewHolder);
			} else {
				subViewHolder = (SubViewHolder) convertView.getTag();
			}
			// 设置订单编号
			subViewHolder.order_id.setText("订单编号: " + formData.get(position).getCode());
			// 判断支付方式：货到付款
			if (formData.get(position).getPayType().equals("AfterReceive")) {
				// AfterReceive and Weixin have their own labels, and any other pay type is shown
				// as 支付宝.
				subViewHolder.pay_style.setText("付款方式: 货到付款");
			} else if(formData.get(position).getPayType().equals("Weixin")){
				subViewHolder.pay_style.setText("付款方式: 微信支付");
			} else{
				subViewHolder.pay_style.setText("付款方式: 支付宝");
			}
			// 下单时间
			subViewHolder.orderTimeView.setText("下单时间："
					+ formData.get(position).getCreateTime());
			// 获取预约时间
			System.out.println("在预定时间:" + formData.get(position).getReservedTime() + "送达");
			// Plain orders show the countdown with the daytime icon, reserved orders show their
			// reserved time with the alarm icon, and any other or null type shows the countdown
			// with the night icon.
			if(formData.get(position).getOrderType() != null && formData.get(position)
					.getOrderType().equals("order")){
				subViewHolder.time_counter.setText(formData.get(position)
						.getLeftTime());
				subViewHolder.image_baitian.setBackgroundResource(R.drawable.iconfont_baitianqing);
			}else if(formData.get(position).getOrderType() != null && formData.get(position)
					.getOrderType().equals("reservedOrder")){
				// 设置预约时间
				subViewHolder.time_counter.setText("在预定时间:" + formData.get(position).getReservedTime()
						+ "送达");
				subViewHolder.image_baitian.setBackgroundResource(R.drawable.iconfont_naozhong);
			}else {
				subViewHolder.time_counter.setText(formData.get(position)
						.getLeftTime());
				subViewHolder.image_baitian.setBackgroundResource(R.drawable.nav_night);
			}
			// 订单状态判断是否为待付款
			if (formData.get(position).getOrderStateName() != null &&
					formData.get(position).getOrderStateName().equals("待付款")) {
				subViewHolder.go_pay.setVisibility(View.VISIBLE);
			} else {
				subViewHolder.go_pay.setVisibility(View.GONE);
			}
			//判断是否是已完成状态
			if (formData.get(position).getOrderState() != null &&
					formData.get(position).getOrderState().equals(Status.Completed)) {
				// Completed orders hide the countdown and image_view; later blocks also set
				// time_counter, so the last assignment in this method decides what shows.
				subViewHolder.go_assess.setVisibility(View.VISIBLE);//待评价显示
				subViewHolder.time_counter.setVisibility(View.GONE);
				subViewHolder.image_view.setVisibility(View.GONE);
			} else {
				subViewHolder.go_assess.setVisibility(View.GONE);
				subViewHolder.time_counter.setVisibility(View.VISIBLE);
				subViewHolder.image_view.setVisibility(View.VISIBLE);
			}
			//判断该订单是否被取消
			if (formData.get(position).getOrderState() != null &&
					formData.get(position).getOrderState().name().equals("Canceled")) {
				// For canceled orders a refund line appears only when the order was not cash on
				// delivery: isRefund 1 shows a pending amount and 2 a refunded amount, both from
				// refundMoney, while 0 or null hides the line.
				subViewHolder.time_counter.setVisibility(View.GONE);
				subViewHolder.refund.setVisibility(View.VISIBLE);
				if (formData.get(position).getPayType().equals("AfterReceive")||
						formData.get(position).getIsRefund() == null) {
					subViewHolder.refund.setVisibility(View.GONE);
				} else {
					switch(formData.get(position).getIsRefund()) {
					case 0:
						subViewHolder.refund.setVisibility(View.GONE);
						break;
					case 1:
						// 设置code的状态为待退款
						subViewHolder.refund.setText("待退款:￥" + formData.get(position).getRefundMoney());
						subViewHolder.refund.setVisibility(View.VISIBLE);
						break;
					case 2:
						subViewHolder.refund.setText("已退款:￥" + formData.get(position).getRefundMoney());
						subViewHolder.refund.setVisibility(View.VISIBLE);
						break;
					}
				}
			} else {
				subViewHolder.refund.setVisibility(View.GONE);
				subViewHolder.time_counter.setVisibility(View.VISIBLE);
			}
			
			//取消订单操作，当订单为新建或未付款的时候显示取消订单
			Status statu = formData.get(position).getOrderState();
			// Cancel is offered when the status is null, New or NoPay; other statuses keep the
			// view's space but hide it.
			if(statu == null){
				// 如果订单的状态为null显示取消订单
				subViewHolder.cancel_order.setVisibility(View.VISIBLE);
			}else{
				String statuName = statu.name();
				if(statuName.equals("New") || statuName.equals("NoPay")){
					subViewHolder.cancel_order.setVisibility(View.VISIBLE);
				}else{
					subViewHolder.cancel_order.setVisibility(View.INVISIBLE);
				}
			}
			
			//判是否已评论
			if (formData.get(position).getIsComment()==true){
				subViewHolder.iscomment.setVisibility(View.GONE);
			}else{
				subViewHolder.iscomment.setVisibility(View.VISIBLE);
			}
			

			// 点击了马上评价
			subViewHolder.go_assess.setTag(position);
			subViewHolder.go_assess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read from the tag set just above, so a recycled row opens
					// the order it currently shows.
					int position = (Integer) v.getTag();
					Intent intent = new Intent();
					intent.setClass(MyOrderAcitiviy.this,
							OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", (Serializable) formData.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			// 去支付
			final String orderId = formData.get(position).getId();
			// These fields are overwritten on every bind; the pay click sets them again, so the
			// pay callback reports the order that was actually paid.
			_orderId = orderId;
			final String orderCode = formData.get(position).getCode();
			final String orderType = formData.get(position).getOrderType();
			_orderType = orderType;
			Double totalPrice = formData.get(position).getTotalPrice();
			// Rounds the payment amount to two decimals; for example, 12.3456 becomes
			// round(1234.56) / 100.0 = 12.35.
			totalPrice = Math.round(totalPrice * 100) / 100.0;
			final String payMoney = "" + totalPrice;
			subViewHolder.go_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 记录正在支付的订单，供支付结果回调使用
					_orderId = orderId;
					_orderType = orderType;
					progressDialog.show();
					AlipayInfo alipayInfo = new AlipayInfo(MyOrderAcitiviy.this,
							MyOrderAcitiviy.this);
					// The extra field packs the order code, the order type and the stored buyerId,
					// separated by commas.
					String orderInfo = alipayInfo.getOrderInfo(orderId, orderCode + "," + orderType
							+ "," + sharedPreferences.getString("buyerId", ""), payMoney);
					// 对订单做签名
					String sign = alipayInfo.sign(orderInfo);
					// When signing yields null, a toast is shown and no payment starts.
					if (sign == null) {
						progressDialog.dismiss();
						Toast.makeText(MyOrderAcitiviy.this, R.string.alipay_sign_error, Toast.LENGTH_SHORT).show();
					} else {
						// 仅需对sign 做URL编码
						try {
							sign = URLEncoder.encode(sign, "UTF-8");
							// 完整的符合支付宝参数规范的订单信息
							final String payInfo = orderInfo + "&sign=\""
									+ sign + "\"&" + alipayInfo.getSignType();
							// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
							// thread and hands its result string to mHandler.
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(
											MyOrderAcitiviy.this);
									// 调用支付接口，获取支付结果
									String result = alipay.pay(payInfo);
									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							};
							// 必须异步调用

							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			});

			// 设置剩余时间
			if (!"reservedOrder".equals(formData.get(position).getOrderType())) {
				// For non-reserved orders this block has the final say: a limitTime of 0 or a
				// status from hideTimeByStatus hides the countdown, and otherwise it is shown.
				if (formData.get(position).getLimitTime() == 0) {
					subViewHolder.time_counter.setVisibility(View.INVISIBLE);
				} else {
					if (hideTimeByStatus(formData.get(position).getOrderState())) {
						subViewHolder.time_counter
								.setVisibility(View.INVISIBLE);
					} else {
						subViewHolder.time_counter.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// 打电话
			if(formData.get(position).getOrderState() != null && 
					formData.get(position).getOrderState().equals(Status.Shipped)) {
				// Shipped orders with a courier phone get a tappable row that opens the dialer
				// with that number.
				if (!(formData.get(position).getCourierPhone() == null)) {
					final String phone = formData.get(position).getCourierPhone();
					subViewHolder.ll_phone.setVisibility(View.VISIBLE);
					subViewHolder.ll_phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 调用系统的拨号服务实现电话拨打功能
							// 这里的"tel"指的是系统支持的标准协议
							if(PhoneNumberUtils.isGlobalPhoneNumber(phone)){
								Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
								startActivity(intent);
							}
						}
					});
				}
			} else {
				subViewHolder.ll_phone.setVisibility(View.GONE);
			}
			// 取消订单
			subViewHolder.cancel_order.setTag(position);
			subViewHolder.cancel_order.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The order type comes from the tagged position, while orderId is the one
					// captured when this row was bound.
					final int position = (Integer) v.getTag();
					new AlertDialog.Builder(MyOrderAcitiviy.this)
					.setTitle(R.string.dialog_title)
					.setMessage(R.string.cancel_good_confirm)
					.setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 按订单类型取消订单
							List<BasicNameValuePair> condition = new ArrayList<BasicNameValuePair>();
							condition.add(new BasicNameValuePair("orderId", orderId));
							
							// String.valueOf turns a null type into "null", which matches no case,
							// so no request is sent; results for the three cancel calls arrive in
							// onRemoteAccessResult.
							switch (String.valueOf(formData.get(position).getOrderType())) {
							case "order":
								// 取消普通订单
								remoteAccess.remoteGet(Constant.cencelOrder, condition, 
										HashMap.class, MyOrderAcitiviy.this);
								break;
							case "reservedOrder":
								// 取消预约订单
								remoteAccess.remoteGet(Constant.cancelReservedOrderUrl, condition,
										HashMap.class, MyOrderAcitiviy.this);
								break;
							case "nightShop":
								// 取消夜店代购订单
								remoteAccess.remoteGet(Constant.cencelNightOrder, condition,
										HashMap.class, MyOrderAcitiviy.this);
								break;
							}
						}
					}).setNegativeButton(R.string.nagetivie_btn, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			});
			
			subViewHolder.stateView.setText(formData.get(position)
					.getOrderStateName());
			// The goods views are rebuilt on every bind, because a recycled row still holds the
			// previous order's goods.
			subViewHolder.goodLayout.removeAllViews();

			// The item count and total are summed from the goods; for example, 3.5 × 2 plus 1 × 1
			// gives 3 items and 8.0. This total is separate from the totalPrice used for payment.
			int count = 0;
			double money = 0.0;
			for (GoodEntity goodEntity : formData.get(position).getGoodList()) {
				View view = View.inflate(MyOrderAcitiviy.this,
						R.layout.list_form_good, null);
				TextView goodNameView = (TextView) view
						.findViewById(R.id.good_name);
				TextView goodPriceView = (TextView) view
						.findViewById(R.id.good_price);
				TextView goodQuantityView = (TextView) view
						.findViewById(R.id.good_quantity);
				ImageView goodImage = (ImageView) view
						.findViewById(R.id.good_image);
				// Loads a 100x100 thumbnail of the good from the image base URL.
				Glide.with(MyOrderAcitiviy.this)
						.load(Constant.getImageUrl + goodEntity.getImg()
								+ "?thumb=100x100").into(goodImage);
				goodNameView.setText(goodEntity.getTitle());
				goodPriceView.setText("￥"
						+ Double.parseDouble(goodEntity.getPrice()));
				goodQuantityView.setText("X" + goodEntity.getQuantity());
				count += goodEntity.getQuantity().intValue();
				money += Double.parseDouble(goodEntity.getPrice())
						* goodEntity.getQuantity().intValue();
				subViewHolder.goodLayout.addView(view);
			}
			subViewHolder.shop_count.setText("共"+count+"件商品");
			subViewHolder.totalPrice.setText("总计:￥"+money+"元");
			return convertView;
		}

	}

	/**
	 * Holds one row's child views, so getView looks them up once per inflated row.
	 */
	private class SubViewHolder {
		TextView order_id;
		TextView pay_style;
		TextView time_counter;
		TextView orderTimeView;
		TextView stateView;
		TextView totalPrice;
		LinearLayout goodLayout;
		LinearLayout ll_phone;
		RelativeLayout ll_cencel;
		ImageView image_baitian;
		TextView shop_count;
		LinearLayout iscomment;
		TextView cancel_order;
		TextView go_assess;
		TextView go_pay;
		ImageView image_view;
		TextView refund;
	}	

	/**
	 * Handles the pay thread's result on the main thread. On success it sends _orderId and
	 * _orderType, which the pay click set, to setIsClientPay with no result class. Whatever the
	 * outcome, it dismisses the dialog that the pay click opened.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderAcitiviy.this, "支付完成", Toast.LENGTH_SHORT).show();
					List<BasicNameValuePair> vpns = new ArrayList<BasicNameValuePair>();
					vpns.add(new BasicNameValuePair("orderId", _orderId));
					vpns.add(new BasicNameValuePair("orderType", _orderType));
					remoteAccess.remoteGet(Constant.setIsClientPay, vpns, null, MyOrderAcitiviy.this);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyOrderAcitiviy.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(MyOrderAcitiviy.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				progressDialog.dismiss();
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(MyOrderAcitiviy.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 适配器中调用支付宝支付使用
	 */
	private String _orderId;
	/**
	 * 适配器中调用支付宝支付使用
	 */
	private String _orderType;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the progress dialog so it does not stay attached to the finished activity.
		progressDialog.dismiss();
	}
}
