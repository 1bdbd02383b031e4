/*
 * Shows the night-shop cart for the building saved in the "floor" preferences, and lets the user
 * choose items, quantities, a delivery address and a payment type, then submit an order. On each
 * resume the locally cached goodsId-to-count map is sent to the server, then the full cart is
 * fetched, filtered to the current building and shown through NightAdapter. Every server reply
 * arrives in onRemoteAccessResult, which matches it by URL and hands UI work to the handler by
 * message code. Submission runs in a fixed order: local checks, a minimum-price request, a confirm
 * dialog, then the order request with a 23-second fallback. It ends either on the order detail
 * screen or in a stock-shortage dialog. The cached map is saved back through StringUtil after each
 * count change, order or deletion.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Alipay.GlobalData;
import com.ellarel.yicall.domain.CartEntity;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.NightShopEntity;
import com.ellarel.yicall.domain.UserEntity;
import com.ellarel.yicall.ui.component.MyEditView;
import com.ellarel.yicall.ui.component.MyListView;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NightCartActivity extends ZActivity implements RemoteAccessCallbackInterface{
	/**
	 * Cache of goodsId to quantity, loaded in onResume and written back with saveInfo under
	 * "night". It holds counts for the items of every building, not only the listed ones.
	 */
	private HashMap<String,Integer> nightMap = new HashMap<String,Integer>();
    private ImageView goback_cart;//返回
    /**
     * listdata holds only the cart items whose building id matches the saved floor id, and it is
     * replaced on each cart load. intentListData keeps the items sent in the latest order so the
     * order screen can list them.
     */
    private List<NightShopEntity> listdata = new ArrayList<NightShopEntity>(), intentListData = new ArrayList<NightShopEntity>();//购物车展示的数据
    /**
     * Rebuilt in the order confirm dialog from the checked items that have a nonzero count.
     */
    private StringBuffer goodsIds;//列表点击购买的所有id

    private RemoteAccess remoteAccess;
    private RelativeLayout updateAddress;
    private ProgressDialog progressDialog;
    private Map<String, Integer> remoteMap;
    private UserEntity userEntity = null;
    private TextView userText;//添加地址后姓名
    private TextView telText;//添加地址后手机
    private TextView addressText;//添加地址后地址
    private TextView commitBtn;//提交订单
    private CheckBox checkboxAll;//全选
    private TextView cartDelete;//删除购物车商品
    private StringUtil stringUtil;
    /**
     * Replaced by a new instance on every cart load and attached again in handler message 7.
     */
    private NightAdapter nightAdapter = new NightAdapter();
    private MyListView cartListView;//购物车列表
    private CheckBox checkboxWeixinMode;
    private RelativeLayout receiveAddressCart;
    private CheckBox checkboxMoneyMode;
    private ScrollView scroll_cart;
    /**
     * Holds one of "Alipay", "Weixin" or "AfterReceive". It is sent as the payType parameter and
     * passed to the order screen. init overwrites this default according to Constant.bHideAlipay.
     */
    private  String payType = "Alipay";
    private String buildingId;//楼参用于判断是哪栋楼的购物车
    private MyEditView contentCart;
    private TextView message_no_data;//购物车信息为空时提示
    private  CheckBox allCheckBox;//有商品选择时显示总价的控件
    /**
     * Filled from the getSendPriceUrl reply just before each submission; 0 means there is no
     * minimum.
     */
    private float sendPrice = 0f;//购物车要求最低购买的价格
    /**
     * Stays null until a default address arrives or one is chosen, and submission is refused while
     * it is null.
     */
    private String addressId;//发送地址id
    private TextView text_cart_time;
    private SharedPreferences sharedPreferences;
    /**
     * Overwritten by countOrderPrice with each item's count, so after a call it holds the last
     * listed item's count.
     */
    private int amount;
    private int quick;
    private CheckBox checkboxPayMode;
    private String KeyId;
    private RelativeLayout night_rl_alipay;
	private RelativeLayout night_rl_after;
	private SharedPreferences sharedPreferencesFloor; 
	/**
	 * Kept in step with each item's checked flag by the row checkbox, add and subtract handlers,
	 * and rebuilt after each cart load. Select-all is checked exactly when its size equals
	 * listdata's size.
	 */
	private List<NightShopEntity> delete_index = new ArrayList<NightShopEntity>();//记录全选与单选是否操作后被选中的item
    /**
     * Posted 23 seconds after an order is sent and removed when the order reply arrives. If it
     * runs, it opens the order list in the "noComplete" category.
     */
    private Runnable orderTimeOut;//提交订单超时后跳转到订单列表
    /**
     * Handler code for the stock-shortage reply; 256 differs from every other code the handler
     * switches on.
     */
    private final int NoEnoughGoodsMes = 256;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nightcart);

        // init must run first, because it finds the views used below, such as text_cart_time.
        init();
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progress_hint));
        progressDialog.setCanceledOnTouchOutside(false);
        remoteMap = new HashMap<String, Integer>();
        sharedPreferencesFloor = getSharedPreferences("floor", MODE_PRIVATE);
        // Only cart items carrying this building id are listed; with no saved value buildingId is
        // the empty string.
        buildingId = sharedPreferencesFloor.getString("floorId", "");
        sharedPreferences = getSharedPreferences("buyer_android", MODE_PRIVATE);
        text_cart_time.setText(sharedPreferences.getString("time",""));//text_cart_time
        // Every request made through this object reports back to this activity's
        // onRemoteAccessResult.
        remoteAccess = new RemoteAccess(this);
        stringUtil = new StringUtil();

        // In a newly created activity userEntity is still null, so the default address is
        // requested from the server and shown by handler message 24.
        if(userEntity != null){
            setAddress(userEntity);
        }else{
            remoteAccess.remoteGet(Constant.getDefualtAddressUrl, HashMap.class, this);
        }

    }

	/**
	 * Binds every view and routes clicks to the shared onClickListener. It also sets the starting
	 * payment mode. With Alipay hidden, the cash-on-delivery box is checked and payType becomes
	 * "AfterReceive"; otherwise the Alipay box is checked.
	 */
	public void init(){

		goback_cart = (ImageView)findViewById(R.id.goback_cart);
        goback_cart.setOnClickListener(onClickListener);
        userText = ((TextView)findViewById(R.id.receive_name));//添加地址后姓名
        telText = ((TextView)findViewById(R.id.cart_phone_num));//添加地址后手机
        addressText = ((TextView)findViewById(R.id.express_address_school));//添加地址后地址
        checkboxAll = (CheckBox)findViewById(R.id.checkbox_all);
        checkboxAll.setOnClickListener(onClickListener);
        cartDelete = (TextView)findViewById(R.id.cart_delete);
        cartDelete.setOnClickListener(onClickListener);

        commitBtn = (TextView)findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(onClickListener);
        allCheckBox = (CheckBox)findViewById(R.id.check_allitem);
        text_cart_time = (TextView)findViewById(R.id.text_cart_time);

        checkboxWeixinMode = (CheckBox)findViewById(R.id.checkbox_weixin_mode);
        checkboxPayMode = (CheckBox)findViewById(R.id.checkbox_pay_mode);
        checkboxMoneyMode = (CheckBox)findViewById(R.id.checkbox_money_mode);
        checkboxWeixinMode.setOnClickListener(onClickListener);
        checkboxPayMode.setOnClickListener(onClickListener);
        checkboxMoneyMode.setOnClickListener(onClickListener);
        contentCart = (MyEditView)findViewById(R.id.content_cart);
        receiveAddressCart = (RelativeLayout)findViewById(R.id.receive_address_cart);
        receiveAddressCart.setOnClickListener(onClickListener);
        updateAddress = (RelativeLayout)findViewById(R.id.update_address_layout);
        updateAddress.setOnClickListener(onClickListener);
        cartListView = (MyListView)findViewById(R.id.cart_list_fragmentone);
        message_no_data = (TextView)findViewById(R.id.message_no_data);
        	
        night_rl_alipay = (RelativeLayout) findViewById(R.id.night_rl_alipay);
        night_rl_after = (RelativeLayout) findViewById(R.id.night_rl_after);
        night_rl_alipay.setOnClickListener(onClickListener);
        night_rl_after.setOnClickListener(onClickListener);
        scroll_cart = (ScrollView) findViewById(R.id.scroll_cart);
        
        if(Constant.bHideAlipay)
        {
        	night_rl_alipay.setVisibility(View.GONE);
        	payType =  "AfterReceive";
			checkboxMoneyMode.setChecked(true);
	        checkboxPayMode.setChecked(false);
	        checkboxWeixinMode.setChecked(false);
        }
        else
        {
        	  night_rl_alipay.setVisibility(View.VISIBLE);
            payType =  "Alipay";
			checkboxMoneyMode.setChecked(false);
	        checkboxPayMode.setChecked(true);
	        checkboxWeixinMode.setChecked(false);
        }
	

    }

        /*
            判断全选是否被选中
         */
    public void setCheckBox(){
        // Select-all mirrors whether every listed item is in delete_index. An empty cart gives 0
        // == 0 and so shows select-all checked.
        if(delete_index.size() == listdata.size()){
            checkboxAll.setChecked(true);
        }else {
            checkboxAll.setChecked(false);
        }
    }


    /*
        商品总价
     */
    public void ConSply(){

		// Example: two checked units at 3.5 each give the label "￥：7.0元".
		String  msg = "￥："+countTotalPrice()+"元";
		allCheckBox.setText(msg);

    }

    /**
     * 计算被选中的购物车商品的总价
     */
    public String  countTotalPrice(){
       
        // Only checked items add to the sum. Each price string is parsed before the check, so
        // every item's price must be numeric, even an unchecked one.
        double totalPrice = 0;
        int selectedNum = 0;
        for(int i=0;i<listdata.size();i++){
            boolean state = listdata.get(i).isChecked();
            double price = Double.parseDouble(listdata.get(i).getPrice());
            int amount =listdata.get(i).getCount();
            if(state){
                totalPrice += price * amount;
                selectedNum += amount;
            }
        }
        // The submit button label is reset each time the total is recomputed.
        commitBtn.setText(getText(R.string.commit_order));
       // Returns "0" for a zero total, otherwise the double's string form. Example: one unit at
       // 2.5 plus two at 1.0 gives "4.5".
       return totalPrice == 0 ?   "0" : "" +(totalPrice*100/100);
    }
    /**
     * 单击事件监听器
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        // One listener serves the page buttons, the payment boxes and rows, and every list row's
        // checkbox, choosing the branch by view id. The parameter named View shadows the class
        // name inside this method.
        public void onClick(View View) {
            switch (View.getId()) {
                case R.id.goback_cart://返回
                    finish();
                    overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
                    break;

                case R.id.checkbox_all:           //全选
                    // A CheckBox has already toggled when its click listener runs, so isChecked
                    // gives the new state. Removing all listed items first keeps delete_index free
                    // of duplicates before they are added back.
                    delete_index.removeAll(listdata);
                    if (checkboxAll.isChecked()){
                        for (NightShopEntity cart : listdata) {
                            cart.setChecked(true);
                        }
                        delete_index.addAll(listdata);
                    }else {
                        for (NightShopEntity cart : listdata ) {
                            cart.setChecked(false);
                        }
                    }
                    // Redraws the row boxes from the entities' checked flags; ConSply then
                    // refreshes the total.
                    nightAdapter.notifyDataSetChanged();
                    ConSply();
                    break;

                case R.id.cart_delete:             //删除购物车
                    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                    StringBuffer buffer = new StringBuffer();
                    // Builds "id1,id2," from the checked items; the confirm handler cuts off the
                    // trailing comma.
                    for (int i =0; i< listdata.size();i++){
                        if(listdata.get(i).isChecked()){
                            buffer.append(listdata.get(i).getGoodsId()).append(",");
                        }
                    }
                    if(buffer.length() >0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(NightCartActivity.this);
                        builder.setTitle(R.string.dialog_title).setMessage(R.string.clear_cart_confirm)
                                .setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                       // pairs and buffer are captured by this callback, so the
                                       // delete request goes out only if the user confirms. Its
                                       // reply updates the cache and reloads the cart.
                                       pairs.add(new BasicNameValuePair("ids",buffer.substring(0,buffer.length()-1)));
                                        remoteAccess.remoteAccess(Constant.delNightCartListUrl, pairs, NightCartActivity.this);
                                    }
                                }).setNegativeButton(R.string.nagetivie_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }else {
                        Toast.makeText(NightCartActivity.this, "请选择您需要删除的商品。", Toast.LENGTH_SHORT).show();
                    }
                    // Runs right after the dialog is shown and before any deletion, so the total
                    // still reflects the current selection.
                    ConSply();
                    break;

                case R.id.receive_address_cart:   //选择收货地址按钮
                    Intent intent = new Intent();
                    intent.setClass(NightCartActivity.this, AddressManagerActivity.class);
                    intent.putExtra("class", "cart");
                    // Uses request code 200. onActivityResult looks only at result code 20 when
                    // the address screen returns.
                    startActivityForResult(intent, 200);
                    break;

                case R.id.update_address_layout:
                    Intent intent2 = new Intent();
                    intent2.setClass(NightCartActivity.this, AddressManagerActivity.class);
                    intent2.putExtra("class", "cart");
                    startActivityForResult(intent2, 200);
                    break;

                case R.id.checkbox_weixin_mode:          //微信支付
                    // The clicked box has already toggled, so each payment branch sets all three
                    // boxes explicitly. This makes them act as a single choice and keeps a
                    // re-clicked box checked.
                    payType = "Weixin";
                    checkboxMoneyMode.setChecked(false);
                    checkboxPayMode.setChecked(false);
                    checkboxWeixinMode.setChecked(true);
                    break;
                case R.id.checkbox_pay_mode:            //支付宝支付
                    payType = "Alipay";
                    checkboxMoneyMode.setChecked(false);
                    checkboxPayMode.setChecked(true);
                    checkboxWeixinMode.setChecked(false);
                    break;
                case R.id.checkbox_money_mode:          //货到付款
                    payType = "AfterReceive";
					checkboxMoneyMode.setChecked(true);
					checkboxPayMode.setChecked(false);
					checkboxWeixinMode.setChecked(false);
					break;

                case R.id.commit_btn:

                    //计算出当前时间的毫秒数
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    //当前时间的点
                    final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                    final int sp_endHour = Integer.parseInt(sharedPreferences.getString("endTime", "21:00").substring(0, 2));

						// Checks run in order: at least one checked item, then a payment type,
						// then an address. Only when all pass is the minimum order price fetched.
						// Its reply either shows a toast or opens the confirm dialog through
						// message 23.
						if (getSelectedNum() == 0) {
							Toast.makeText(NightCartActivity.this,
									R.string.select_good_hint,
									Toast.LENGTH_SHORT).show();
		
						} else if (payType.equals("")) {
							Toast.makeText(NightCartActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
	
						} else if (addressId == null) {
							Toast.makeText(NightCartActivity.this,
									R.string.address_none_hint,
									Toast.LENGTH_SHORT).show();
						} else {
							String url = Constant.getSendPriceUrl;
							// No result class is passed; the callback reads the reply data as a
							// string.
							remoteAccess.remoteGet(url, null, NightCartActivity.this);
						}
                       
                    break;

                case R.id.night_rl_alipay:
                	// A click on the whole payment row is forwarded as a click on its checkbox, so
                	// that box's branch runs by id. This call does not toggle the box itself, but
                	// the branch sets it checked.
                	onClickListener.onClick(checkboxPayMode);
                	break;
                case R.id.night_rl_after:
                	onClickListener.onClick(checkboxMoneyMode);
                	break;
                case R.id.checkbox_item:          //多选框setOnClickListener
                    // The row index comes from the tag set in getView. Toggling the entity's flag
                    // and delete_index together keeps select-all and the total consistent. The row
                    // box has already changed its own state, so the list is not redrawn here.
                    int position = (int) View.getTag();
                    boolean state = listdata.get(position).isChecked();
                    final String goodId = listdata.get(position).getGoodsId();
                    NightShopEntity nightShopEntity = listdata.get(position);
                    nightShopEntity.setChecked(!state);
                    if(state){
                        delete_index.remove(nightShopEntity);
                    }else {
                        delete_index.add(nightShopEntity);
                    }
                    setCheckBox();
                    ConSply();
                    break;
            }
        }
    };

    /**
     * Created on the main thread during construction, so it runs there. Every UI change caused by
     * a server reply passes through here by message code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7://展示购物车


                    progressDialog.dismiss();
                    // Select-all is first set for a non-empty cart, but setCheckBox below
                    // recomputes it from delete_index. The final state therefore depends on how
                    // many items are checked.
                    if (listdata.size() > 0) {
                        checkboxAll.setChecked(true);
                        message_no_data.setVisibility(View.GONE);
                    } else {
                        message_no_data.setVisibility(View.VISIBLE);
                    }
                    // The adapter is attached again because each cart load creates a new
                    // NightAdapter.
                    cartListView.setAdapter(nightAdapter);
                    setCheckBox();
                    ConSply();
                    nightAdapter.notifyDataSetChanged();
                    break;


                case 32:      //成功增加购物车数量
                    // Persists the counts cache and refreshes the total; every quantity change
                    // ends here.
                    stringUtil.saveInfo(NightCartActivity.this,"night",nightMap);
                    ConSply();
                    break;

                case 19:
                    Toast.makeText(NightCartActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;



                case 25://提交订单成功

                    Toast.makeText(NightCartActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    JSONArray jSONArray = null;
                    //获取到返回的json中的数据
                    Bundle bundle = new Bundle();
                    try {
                        // The reply data is a JSON array whose first object supplies orderCode,
                        // orderId and totalMoney.
                        jSONArray = new JSONArray(msg.getData().getString("data"));
                        JSONObject jSONObject = jSONArray.getJSONObject(0);
                        Intent intent = new Intent();
                        intent.setClass(NightCartActivity.this, OrderIntroduceActivity.class);
                        /*
                            把将输入的需要数据通过bundle传过去
                         */
                        bundle.putString("orderCategory", "noComplete");/*订单的状态*/
                        bundle.putString("orderCode", jSONObject.getString("orderCode"));
                        bundle.putString("orderType", "nightShop");/*订单类型*/
                        bundle.putString("orderId", jSONObject.getString("orderId"));
                        GlobalData._orderTotalPrice = jSONObject.getDouble("totalMoney");//订单总计
                        GlobalData._bWriteTotalPrice = true;
                        bundle.putDouble("point",0);//抵用券
                        bundle.putString("payway", payType);//支付方式
                        //展示商品信息
                        bundle.putInt("count", intentListData.size());//商品数量
                        // Each ordered item is flattened to "title,price,count" under keys
                        // cartentity0, cartentity1 and so on. Example: a title Cola at 3.5 with
                        // count 2 gives "Cola,3.5,2".
                        for (int i = 0; i < intentListData.size(); i++) {
                            NightShopEntity cart = intentListData.get(i);
                            CartEntity cartEntity = new CartEntity();
                            cartEntity.setGoodsTitle(cart.getGoodsTitle());
                            cartEntity.setPrice(Double.parseDouble(cart.getPrice()));
                            cartEntity.setCount(cart.getCount());
                            bundle.putString("cartentity" + i, cartEntity.getGoodsTitle()+","+cartEntity.getPrice()+","+cartEntity.getCount());
                        }
                        intent.putExtra("bundle",bundle);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 17:
                    Toast.makeText(NightCartActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 24:
                    //从服务器获取默认地址列表
                    List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                    if (list.size() > 0) {

                        userText.setVisibility(View.VISIBLE);
                        telText.setVisibility(View.VISIBLE);
                        addressText.setVisibility(View.VISIBLE);
                        addressId = (String) list.get(0).get("id");
                        String name = (String) list.get(0).get("firstName");
                        String tel = (String) list.get(0).get("phone");
                        // Joins companyName, areaName and areaAddressName with no separator.
                        String address = (String) list.get(0).get("companyName") + (String) list.get(0).get("areaName") + (String) list.get(0).get("areaAddressName");
                        userText.setText(name);
                        telText.setText(tel);
                        addressText.setText(address);
                        receiveAddressCart.setVisibility(View.GONE);
                        updateAddress.setVisibility(View.VISIBLE);
                    } else {
                        updateAddress.setVisibility(View.GONE);
                        receiveAddressCart.setVisibility(View.VISIBLE);
                        userText.setVisibility(View.INVISIBLE);
                        telText.setVisibility(View.INVISIBLE);
                        addressText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 23:
                    // Reached only when the minimum-price check passes; nothing is sent unless the
                    // user confirms.
                    AlertDialog.Builder commitOrderDialog = new AlertDialog.Builder(NightCartActivity.this);
                    commitOrderDialog.setTitle(R.string.dialog_title).setMessage(R.string.buy_good_confirm)
                            .setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    List<BasicNameValuePair> bnvps = new ArrayList<BasicNameValuePair>();
                                    bnvps.add(new BasicNameValuePair("receiverId", addressId));
                                    bnvps.add(new BasicNameValuePair("points", "0"));

                                    // intentListData and goodsIds are rebuilt from the checked
                                    // items that have a nonzero count. Ids and counts are joined
                                    // in the same order, for example ids "g1,g2" with counts
                                    // "2,1".
                                    intentListData.clear();
                                    goodsIds = new StringBuffer();

                                    StringBuffer counts = new StringBuffer();
                                    for (int i = 0; i < listdata.size(); i++) {
                                        if (listdata.get(i).isChecked() && listdata.get(i).getCount() != 0) {
                                            intentListData.add(listdata.get(i));
                                            // goodsIds decides when to add a comma to both
                                            // buffers, so their positions line up.
                                            if (goodsIds.length() > 0) {
                                                counts.append(",");
                                                goodsIds.append(",");
                                            }
                                            goodsIds.append(listdata.get(i).getGoodsId());
                                            counts.append(listdata.get(i).getCount());
                                        }
                                    }
                                    bnvps.add(new BasicNameValuePair("clientVer", "android_"+getVersionName()));
                                    bnvps.add(new BasicNameValuePair("payType", payType));
                                    bnvps.add(new BasicNameValuePair("goodsId", goodsIds.toString()));
                                    bnvps.add(new BasicNameValuePair("count", counts + ""));
                                    bnvps.add(new BasicNameValuePair("remark", contentCart.getText().toString()));

                                    remoteAccess.remoteAccess(Constant.commitNightOrder, bnvps, NightCartActivity.this);
                                    orderTimeOut = new Runnable() {
                                        public void run() {
                                            Intent intent = new Intent();
                                            intent.setClass(NightCartActivity.this, MyOrderAcitiviy.class);
                                            intent.putExtra("orderCategory", "noComplete");
                                            startActivity(intent);
                                        }
                                    };
                                    // The fallback runs 23 seconds after the request unless the
                                    // commit reply removes it first.
                                    handler.postDelayed(orderTimeOut, 23000); //post一个任务，在23秒后执行

                                }
                            }).setNegativeButton(R.string.nagetivie_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;

                case 41:          //库存不足
                    Toast.makeText(NightCartActivity.this, R.string.understock, Toast.LENGTH_SHORT).show();
                    break;

                case 18:
                    nightAdapter.notifyDataSetChanged();
                    break;

                case NoEnoughGoodsMes://库存不足

                    progressDialog.dismiss();
                    // The data is copied into a fresh Message because the delivered one is
                    // recycled once handleMessage returns, while the dialog button runs later.
                    final Message tempMes = new Message();
                    tempMes.setData(msg.getData());

                    AlertDialog.Builder noEnoughBuilder = new AlertDialog.Builder(NightCartActivity.this);
                    noEnoughBuilder.setMessage(R.string.no_enough_goods).setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                JSONArray goodsJArr = new JSONArray(tempMes.getData().getString("data"));
                                // Each checked item with a nonzero count takes the count the
                                // server reports for the same goodsId, and items missing from the
                                // reply keep theirs. The new counts go into nightMap, and message
                                // 32 saves them.
                                for (int i = 0; i < listdata.size(); i++) {
                                    if (listdata.get(i).isChecked() && listdata.get(i).getCount() != 0) {
                                        NightShopEntity cartItem = listdata.get(i);
                                        for (int j = 0; j < goodsJArr.length(); j++) {
                                            JSONObject jsonObject = goodsJArr.getJSONObject(j);
                                            if (jsonObject.getString("goodsId").equals(cartItem.getGoodsId())) {
                                                cartItem.setCount(jsonObject.getInt("count"));
                                                nightMap.put(cartItem.getGoodsId(), cartItem.getCount());
                                                break;
                                            }
                                        }
                                    }
                                }
                                handler.sendEmptyMessage(32);
                                nightAdapter.notifyDataSetChanged();
                                // Scrolls the page back to the top after the counts change.
                                scroll_cart.fullScroll(ScrollView.FOCUS_UP);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }).setNegativeButton(R.string.nagetivie_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

                    break;
            }
        }
    };


    /*
        购物车适配器适配器
     */
    public class NightAdapter extends BaseAdapter {

        /**
         * Rows map one-to-one to listdata by position, and each row id is its position.
         */
        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            return listdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are inflated once and reused through the holder stored in the tag. Every field
            // is rewritten below because a recycled row may still show another item.
            final NightShopEntity nightShopEntity = listdata.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(NightCartActivity.this, R.layout.list_cart, null);
                holder.good_name_night = (TextView) convertView.findViewById(R.id.good_name);//商品名字
                holder.stock_good_night = (TextView) convertView.findViewById(R.id.stock_good);//商品库存
                holder.cost_price_night = (TextView) convertView.findViewById(R.id.cost_price);//商品价格
                holder.good_collect_night = (TextView)convertView.findViewById(R.id.good_collect_night);
                holder.sub_btn_night = (ImageView) convertView.findViewById(R.id.sub_btn);//购物车减按钮
                holder.add_btn_night = (ImageView) convertView.findViewById(R.id.add_btn);//购物车加按钮
                holder.edit_quantity_night = (EditText) convertView.findViewById(R.id.edit_quantity);//购物车商品数量
                holder.checkbox_item_night = (CheckBox) convertView.findViewById(R.id.checkbox_item);//多选框
                holder.good_image_night = (ImageView)convertView.findViewById(R.id.good_image);//商品图片
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position tag lets the shared listener find the entity. It is set again on each
            // bind because rows are reused.
            holder.checkbox_item_night.setTag(position);
            holder.checkbox_item_night.setOnClickListener(onClickListener);

            holder.checkbox_item_night.setChecked(nightShopEntity.isChecked());

            holder.good_name_night.setText(nightShopEntity.getGoodsTitle());
            holder.stock_good_night.setText("库存:" + nightShopEntity.getStock());
            // Binding clamps the count to the stock, for example count 7 with stock 5 becomes 5.
            // This changes the entity itself, not only the display.
            if (nightShopEntity.getCount() >= nightShopEntity.getStock()){
                nightShopEntity.setCount(nightShopEntity.getStock());
            }
            holder.cost_price_night.setText("￥ " + Float.parseFloat(nightShopEntity.getPrice())+"/" + nightShopEntity.getUnit());
            // A null or zero count draws the grey zero-state controls; any other count draws the
            // orange ones.
            if (nightShopEntity.getCount() != null && nightShopEntity.getCount() != 0) {
                holder.edit_quantity_night.setText(nightShopEntity.getCount() + "");
                holder.add_btn_night.setBackgroundColor(Color.parseColor("#FE6000"));
                holder.sub_btn_night.setBackgroundColor(Color.parseColor("#FE6000"));
                holder.edit_quantity_night.setBackgroundResource(R.drawable.bg_button_border1);
                holder.sub_btn_night.setImageResource(R.drawable.icon_plus_on);
                holder.add_btn_night.setImageResource(R.drawable.icon_add_on);
            }else {
                holder.edit_quantity_night.setText("0");
                holder.add_btn_night.setBackgroundColor(Color.parseColor("#f1f1f1"));
                holder.sub_btn_night.setBackgroundColor(Color.parseColor("#f1f1f1"));
                holder.sub_btn_night.setImageResource(R.drawable.icon_plus);
                holder.add_btn_night.setImageResource(R.drawable.icon_add);
                holder.edit_quantity_night.setBackgroundResource(R.drawable.bg_button_border_zero);
            }
            // Loads the item picture by its id with a 100x100 thumbnail query.
            Glide.with(NightCartActivity.this).load(Constant.getImageUrl+ nightShopEntity.getPictureId() + "?thumb=100x100").into(holder.good_image_night);
            holder.sub_btn_night.setTag(position);
            holder.sub_btn_night.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    String goodId = listdata.get(tag).getGoodsId();
                    int quantity = listdata.get(tag).getCount();
                    NightShopEntity shopEntity = listdata.get(tag);
                    // Subtracting from 1 drops the item to 0, unchecks it and removes it from
                    // delete_index. From 0 the quantity would be -1, so the click does nothing.
                    // Example: count 3 becomes 2 and stays checked.
                    if(--quantity == 0){
                        NightShopEntity nightShopEntity = listdata.get(tag);
                        delete_index.remove(nightShopEntity);
                            nightShopEntity.setChecked(false);
                        nightMap.remove(goodId);
                        setCheckBox();
                    }else if(quantity <0){
                        return;
                    }
                    shopEntity.setCount(quantity);
                    listdata.set(tag,shopEntity);
                    // The new count, including 0, goes into nightMap; message 32 then saves it and
                    // refreshes the total.
                    nightMap.put(goodId,quantity);
                    handler.sendEmptyMessage(32);
                    nightAdapter.notifyDataSetChanged();
                }
            });
            holder.add_btn_night.setTag(position);
            holder.add_btn_night.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positionTag = (int) v.getTag();
                    int quantity = listdata.get(positionTag).getCount();
                    NightShopEntity shopEntity = listdata.get(positionTag);
                    // Adding from 0 sets count 1, checks the item, adds it to delete_index and
                    // updates select-all. Higher counts are bounded by stock. Example: with stock
                    // 5 and count 5, the next count is 6 > 5, so message 41 shows the understock
                    // toast and nothing changes.
                    if (++quantity == 1){
                        shopEntity.setCount(quantity);
                        NightShopEntity nightShopEntity = listdata.get(positionTag);
                        nightShopEntity.setChecked(true);
                        if(!delete_index.contains(nightShopEntity)){
                            delete_index.add(nightShopEntity);
                            if (delete_index.size() == listdata.size()){
                                checkboxAll.setChecked(true);
                            }else {
                                checkboxAll.setChecked(false);
                            }
                        }
                    }else {
                         if(quantity > listdata.get(positionTag).getStock()) {
                        	 handler.sendEmptyMessage(41);
                        	 return;
                         }
                         shopEntity.setCount(quantity);
                    }
                    listdata.set(positionTag,shopEntity);
                    String goodId = listdata.get(positionTag).getGoodsId();

                    nightMap.put(goodId, quantity);
                    handler.sendEmptyMessage(32);
                    nightAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds a row's child views so getView looks them up only when inflating.
         */
        public class ViewHolder {
            TextView good_name_night;
            TextView stock_good_night;
            TextView good_collect_night;
            TextView cost_price_night;
            ImageView sub_btn_night;
            ImageView add_btn_night;
            EditText edit_quantity_night;
            CheckBox checkbox_item_night;
            ImageView good_image_night;
        }

    }

    /**
     * 获取购物车中被选中的商品数量
     */
    private int getSelectedNum() {
        // Counts checked rows, not units: two checked items of 3 units each give 2.
        int amount = 0;
        for (int i = 0; i < listdata.size(); i++) {
            if (listdata.get(i).isChecked()) {
                amount++;
            }
        }
        return amount;
    }


    /*
    选择收货地址后返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 20 carries the chosen address as a serializable "address" inside the
        // "bundle" extra. It is kept in userEntity and shown; other result codes are ignored.
        if (20 == resultCode) {
            receiveAddressCart.setVisibility(View.GONE);
            updateAddress.setVisibility(View.VISIBLE);

            Bundle bundle = data.getBundleExtra("bundle");
            userEntity = (UserEntity) bundle.getSerializable("address");
            setAddress(userEntity);
        }

    }

    /**
     * 设置默认地址，
     */
    private void setAddress(UserEntity userEntity) {
        // Takes the id used for submission. Null area, area-address and street parts become empty
        // strings, joined after the company name with runs of spaces.
        addressId = userEntity.getId();
        String name = userEntity.getFirstName();
        String tel = userEntity.getPhone();
        String address = userEntity.getCompanyName() + "     " + (userEntity.getAreaName() == null ? "" : userEntity.getAreaName()) +
                (userEntity.getAreaAddressName() == null ? "" : userEntity.getAreaAddressName()) + "    " + (userEntity.getAddress() == null ? "" : userEntity.getAddress());
        userText.setVisibility(View.VISIBLE);
        telText.setVisibility(View.VISIBLE);
        addressText.setVisibility(View.VISIBLE);
        userText.setText(name);
        telText.setText(tel);
        addressText.setText(address);
    }



    @Override
    protected void onResume() {
        super.onResume();


        // Runs on first start and on every return. The cached counts are sent first, and that
        // reply triggers the cart fetch. The progress dialog is dismissed when the add reply
        // arrives and again when the list loads.
        progressDialog.show();
        // Reloading from storage replaces the in-memory map, so each count change is saved through
        // message 32 or saveInfo before leaving.
        nightMap = stringUtil.getInfo(this,"night","night_cart");//购物车数据缓存(夜街)
        List<BasicNameValuePair> pairs = stringUtil.addShopByGoodsId(nightMap);
        remoteAccess.remoteAccess(Constant.addNightCartShopByGoodsIds, pairs, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }



    //远程访问回调
    @Override
    public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {

        // Branches test the URL by substring in this order, so a reply URL containing an earlier
        // constant is handled by that branch. Only successful address replies reach the handler.
        if (url.indexOf(Constant.getDefualtAddressUrl) >= 0) {//请求服务器获取默认地址列表返回结果
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                Message message = new Message();
                message.what = 24;
                message.obj = remoteAccessResult.getData();
                handler.sendMessage(message);
            }


        } else if (url.indexOf(Constant.getNightCartShop) >= 0) {//请求服务器展示购物车列表返回结果
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                progressDialog.dismiss();
                // A fresh list replaces listdata, and zero-count items are unchecked. Items of
                // other buildings are left out of the view but are still recorded in nightMap.
                listdata = new ArrayList<>();//购物车数据
                List<NightShopEntity> nightList = (List<NightShopEntity>) remoteAccessResult.getData();
                int i;
                for (i = 0; i < nightList.size(); i++) {
                    if (nightList.get(i).getCount() == 0){
                        nightList.get(i).setChecked(false);
                    }
                    nightList.set(i,nightList.get(i));
                    if (buildingId.equals(nightList.get(i).getBuildingId())) {
                        listdata.add(nightList.get(i));
                    }
                    nightMap.put(nightList.get(i).getGoodsId(),nightList.get(i).getCount());
                }
                stringUtil.saveInfo(NightCartActivity.this,"night",nightMap);
                // Rebuilt from the checked flags the server returned, so select-all and the total
                // reflect them.
                delete_index.clear();
                for (i = 0 ; i < listdata.size(); i++){
                    if (listdata.get(i).isChecked()){
                        delete_index.add(listdata.get(i));
                    }
                }
                // A new adapter is created here and attached by handler message 7.
                nightAdapter = new NightAdapter();
                handler.sendEmptyMessage(7);
            }else {
                Message message = new Message();
                message.what = 19;
                message.obj = remoteAccessResult.getMessage();
                handler.sendMessage(message);
            }
        }else if(url.indexOf(Constant.addNightCartShopByGoodsIds) >= 0){//按商品id添加购物车返回结果
            if (remoteAccessResult.getCode() == Constant.SUCCESS){
            }
                // These steps sit outside the success check, so any add reply dismisses the dialog
                // and fetches the cart.
                progressDialog.dismiss();
                remoteAccess.remoteGet(Constant.getNightCartShop, NightShopEntity.class, this);

        } else if (url.indexOf(Constant.addNightCartShop) >= 0) {//添加购物车返回结果
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                Message message = new Message();
                message.what = 32;
                message.obj = remoteAccessResult.getData();
                handler.sendMessage(message);
            }

        } else if (url.indexOf(Constant.delNightCartListUrl) >= 0) { //删除购物车列表商品返回结果
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                // The reply data is the comma-joined list of deleted ids. Each id is dropped from
                // the cache before saving and reloading the cart.
                String[] id = ((String) remoteAccessResult.getData()).split(",");
                for (int j = 0; j < id.length; j++){
                   nightMap.remove(id[j]);
                }
                stringUtil.saveInfo(this,"night",nightMap);
                remoteAccess.remoteGet(Constant.getNightCartShop, NightShopEntity.class, this);

            } else {//请求服务器删除购物车列表商品返回结果
                Message message = new Message();
                message.what = 19;
                message.obj = remoteAccessResult.getMessage();
                handler.sendMessage(message);
            }

        } else if (url.indexOf(Constant.getSendPriceUrl) >= 0) {
        	if (remoteAccessResult.getCode() == Constant.SUCCESS)
        	{
	            String sendPriceStr = (String) remoteAccessResult.getData();
                // A minimum of 0 skips the check. Otherwise a selected total below the minimum
                // shows a toast through message 19. Example: minimum 10 with total 8.5 is blocked,
                // while total 10 passes.
                sendPrice = Float.valueOf(sendPriceStr);
                if (sendPrice!= 0 && sendPrice > countOrderPrice()) {
                    Message message = new Message();
					message.what = 19;
					message.obj = "购买的商品不能低于"+sendPrice+"元";
					handler.sendMessage(message);

				} else {
					handler.sendEmptyMessage(23);
				}

			}

		} else if (url.indexOf(Constant.commitNightOrder) >= 0) { // 请求后台提交订单信息

            // The fallback is cancelled first, for success and failure alike.
            handler.removeCallbacks(orderTimeOut);

            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
					// The ordered items, meaning checked with a nonzero count, leave the cache
					// before it is saved.
					for (int i = 0; i < listdata.size(); i++) {
						if (listdata.get(i).isChecked() && listdata.get(i).getCount() != 0) {
                            nightMap.remove(listdata.get(i).getGoodsId());
						}
					}
                stringUtil.saveInfo(this, "night", nightMap);
					Message message = new Message();
                message.what = 25;
					Bundle bundle = new Bundle();
					bundle.putString("data", remoteAccessResult.getData()
							.toString());
					message.setData(bundle);
					message.obj = remoteAccessResult.getMessage();
					handler.sendMessage(message);

				} else {
					Message message = new Message();
                    String mes = remoteAccessResult.getMessage();
					// Only this exact server message leads to the stock-shortage dialog, with the
					// reply data passed as a string. Any other failure message becomes a toast
					// through message 17.
					if (mes.equals("有商品没有足够库存!")) {
						Bundle bundle = new Bundle();
						bundle.putString("data", remoteAccessResult.getData()
								.toString());
						message.setData(bundle);
                        message.what = NoEnoughGoodsMes;
					} else {
						message.obj = mes;
                        message.what = 17;
					}
					handler.sendMessage(message);

                }
			} else if (url.indexOf(Constant.updateCartUrl) >= 0) {// 更新购物车返回结果
				if (remoteAccessResult.getCode() == Constant.SUCCESS) {
					if (remoteMap.get(Constant.updateCartUrl) == 1) {
						handler.sendEmptyMessage(22);

					}

				}

			}

    }

    /**
     * Required by the callback interface; this activity does nothing with file results.
     */
    @Override
    public void onRemoteAccessFile(String url, String fileId, String storagePath) {

    }

    /**
     * 计算需要买的商品的订单的总价
     */
    public double countOrderPrice() {
        // Gives the same sum as countTotalPrice, but as a number for the minimum-price comparison.
        // It stores each item's count in the amount field as it goes.
        double totalPrice = 0;

        for (int i = 0; i < listdata.size(); i++) {
            boolean state = listdata.get(i).isChecked();
            double price = Double.parseDouble(listdata.get(i).getPrice());
            amount = listdata.get(i).getCount();
            if (state) {
                totalPrice += amount * price;
            }
        }
        totalPrice = totalPrice == 0 ? 0 : totalPrice;
        return totalPrice;
    }

    public String getVersionName(){
        //获取PackageManager的实例
        PackageManager manager = getPackageManager();
        // Returns the empty string if the package lookup fails. The result is appended to
        // "android_" for the clientVer parameter.
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


}
