/*
 * Shows a night-shop screen for the floor saved in preferences: shop details, a left-hand category
 * list and a paged goods list with per-item cart quantity buttons. onResume reloads the cart map
 * and calls getData, which fetches the shop info and categories through RemoteAccess. Results come
 * back in onRemoteAccessResult, which turns raw maps into entities and posts message codes to the
 * Handler, which then updates views. A category result leads to loadDatas, whose goods result
 * installs the adapter. Cart quantities live in listMaps, are saved through StringUtil under
 * "night", and their total drives a badge on the host activity. Static GlobalData fields keep the
 * selected category, a cached goods list and the scroll state across recreation, so a resumed
 * screen can rebuild without a new request.
 */
package com.ellarel.yicall.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Alipay.GlobalData;
import com.ellarel.yicall.domain.CartEntity;
import com.ellarel.yicall.domain.Category;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.domain.NightShopEntity;
import com.ellarel.yicall.domain.ShopKeeperEntity;
import com.ellarel.yicall.manager.OnCartCount;
import com.ellarel.yicall.ui.MyMessageActivity;
import com.ellarel.yicall.ui.SelectFloorActivity;
import com.ellarel.yicall.ui.component.CircleImageView;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the remote-access callback so that each request below passes this fragment and gets
 * its result back in onRemoteAccessResult.
 */
public class NightFragment extends Fragment implements RemoteAccessCallbackInterface {

    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Left-hand category list; its row clicks go to onItemClickListener.
     */
    private ListView super_category_list;
    /**
     * Goods list wrapped in a pull-to-refresh view; the pull mode is set to DISABLED here in init
     * and again after each list rebuild.
     */
    private PullToRefreshListView category_list;
    private RemoteAccess remoteAccess;
    private CategoryAdapter categoryAdapter;
    private CartRightAdapter goodAdapter;
    /**
     * Built from the category response; CategoryAdapter and the item-click handler index it by row
     * position.
     */
    private List<Category> categoryRootList;
    /**
     * Goods shown on the right; after a cached restore in loadDatas it is the same list object as
     * GlobalData._nightCategoryGoodEntityList.
     */
    private List<GoodEntity> goodEntityList;
    /**
     * Rows behind NightAdapter's sub_btn and add_btn clicks, looked up in onClickListener by the
     * position stored in each button's tag.
     */
    private List<NightShopEntity> listdata;

    private TextView welcome_you, message_no_data;
    private View view;
    /**
     * Saved ListView scroll state; captured on every scroll-state change and after each list
     * rebuild, and restored when the adapter is set again.
     */
    private Parcelable parcelableState;

    private ImageView school_change_btn, night_message;
    private TextView night_position, night_floor, my_phone_number;
    private TextView night_name, night_state, night_info, navigationItem_count_5;
    private CircleImageView image_shopkeeper;

    private SharedPreferences sharedPreferences, spfFloor;
    /**
     * floorId comes from the "floor" preferences or from a SelectFloorActivity result; KeyId is
     * scratch space shared by the plus and minus handlers.
     */
    private String floorId, schoolId, resultName, KeyId;
    private ShopKeeperEntity shopKeeper;
    /**
     * Scratch quantity used by the plus and minus click handlers while they edit a row.
     */
    private int quick;
    private StringUtil stringUtil;
    private SharedPreferences.Editor editor;
    private List<CartEntity> entities = new ArrayList<>();
    /**
     * Cart state as good id to quantity; saved by stringUtil.saveInfo after each change and
     * reloaded in onResume, and its total is the badge number.
     */
    private HashMap<String,Integer> listMaps = new HashMap<>();

    /**
     * Named handler codes start at 256; the same handler also receives small literal codes such as
     * 1, 3, 4, 6, 17 and 18.
     */
    private final int CATESUC = 256;
    private final int CATEFAIL = 257;
    private final int GOODSLISTSUC = 258;
    private final int REFRESH = 259;
    private final int REFRESGBASE = 260;
    private final int SETADAPTER = 261;
    private final int NOMOREGOODS = 262;
    private final int LOADMORESUCCESS = 263;

    /**
     * Direction of the last loadDatas call that reached the network; the goods callback replaces
     * the list when true and appends a page when false.
     */
    private boolean flag = false;
    private int count = 0;

    /**
     * adapter中item点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            switch (adapterView.getId()) {
                case R.id.super_category_list:

                    if (GlobalData._nightCategoryIndex != position) {

                        // The index and id are stored in GlobalData so that they survive a
                        // recreated fragment and the category callback can select the same row
                        // again.
                        GlobalData._nightCategoryIndex = position;

                        // The goods callback dismisses this dialog when it finishes, whether it
                        // succeeds or fails.
                        progressDialog.show();

                        categoryAdapter.setIndex(position);

                        Category category = categoryRootList.get(position);

                        GlobalData._nightCategoryId = category.getId();

                        // direction true means page 1 is requested and the goods callback replaces
                        // the list instead of appending.
                        loadDatas(true, 1);
                    }
                    break;
            }
        }
    };

    /**
     * adapter下存放的按钮点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
         @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.sub_btn:

                    // NightAdapter.getView stores the row position as the tag.
                    int tag =(int)view.getTag();

                    KeyId = listdata.get(tag).getId();
                    quick = (int) listdata.get(tag).getEditQuantity();
                    // A quantity above 1 is decremented in place, for example 3 becomes 2. At 1
                    // the entry is removed from the map and a delete request with ids set to that
                    // id is sent, which removes the item from the cart.
                    if (quick > 1) {
                        listMaps.put(KeyId,--quick );
                        listdata.get(tag).setEditQuantity(quick);

                    }else{
                        listMaps.remove(KeyId);
                        List<BasicNameValuePair> valuePairs = new ArrayList<>();
                        valuePairs.add(new BasicNameValuePair("ids", KeyId));
                        remoteAccess.remoteAccess(Constant.delNightCartListUrl, valuePairs,NightFragment.this);
                    }
                    // The map is saved first, then the badge is recomputed from its total; a total
                    // of 0 hides the badge.
                    stringUtil.saveInfo(getActivity(), "night", listMaps);
                    if(stringUtil.getCartCount(listMaps)>0){
                        navigationItem_count_5.setVisibility(View.VISIBLE);
                        navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
                    }else{
                        navigationItem_count_5.setVisibility(View.INVISIBLE);
                    }
                    // Code 18 only calls notifyDataSetChanged on goodAdapter, so the row redraws
                    // with the new quantity.
                    handler.sendEmptyMessage(18);
                    break;

                case R.id.add_btn:


                   int tagId =(int)view.getTag();

                    KeyId = listdata.get(tagId).getId();
                    quick = (int) listdata.get(tagId).getEditQuantity();
                    // The quantity grows only while it is below stock. With stock 5, quantity 4
                    // becomes 5; at 5 a code 17 message shows the stock toast and nothing changes.
                    if (quick < listdata.get(tagId).getStock()) {
                        listdata.get(tagId).setEditQuantity(++quick);
                        listdata.get(tagId).setAddCart(true);
                        listMaps.put(KeyId,listdata.get(tagId).getEditQuantity());
                        stringUtil.saveInfo(getActivity(), "night", listMaps);
                        if(stringUtil.getCartCount(listMaps)>0){
                            navigationItem_count_5.setVisibility(View.VISIBLE);
                            navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
                        }else{
                            navigationItem_count_5.setVisibility(View.INVISIBLE);
                        }
                        handler.sendEmptyMessage(18);
                    } else {
                        Message message = new Message();
                        message.what = 17;
                        message.obj = "库存不足";
                        handler.sendMessage(message);
                    }

                    break;
                // The school icon and the position text both run the night_floor branch, so all
                // three open the floor picker.
                case R.id.school_change_btn:
                    onClickListener.onClick(night_floor);
                    break;
                case R.id.night_position:
                    onClickListener.onClick(night_floor);
                    break;

                case R.id.night_floor:
                    // The current goods are dropped before leaving, so an old floor's items do not
                    // remain in goodEntityList.
                    if(goodEntityList!=null){
                        goodEntityList.clear();
                    }
                    Intent intent = new Intent(getActivity(), SelectFloorActivity.class);
                    intent.putExtra("schoolId", schoolId);
                    // Request code 200 is not checked on return; onActivityResult acts only on
                    // result code 20.
                    startActivityForResult(intent, 200);
                    break;
                case R.id.night_message:
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), MyMessageActivity.class);
                    startActivity(intent2);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init reads from this view, so the view must be inflated before init runs.
        view = inflater.inflate(R.layout.fragment_night, null);
        init();
        activity = getActivity();
        // The cart badge lives in the host activity's layout, so it is found through the activity
        // rather than this fragment's view.
        navigationItem_count_5 = (TextView)activity.findViewById(R.id.navigationItem_5);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.progress_hint));
        progressDialog.setCanceledOnTouchOutside(false);

        night_position.setText(sharedPreferences.getString("schoolName", "请设置学校"));
        schoolId = sharedPreferences.getString("schoolId", null);
        // With no school saved, the dialog cannot be cancelled by the user; it closes only when
        // one of the code paths below dismisses it, for example the school check in loadDatas.
        if (schoolId == null || schoolId.equals("")) {
            progressDialog.setCancelable(false);
        }
        floorId = spfFloor.getString("floorId", null);

        // Stays up until a later callback or handler case dismisses it, such as the goods result,
        // a category failure or the no-floor prompt.
        progressDialog.show();
        // Both helpers are created here, before onResume runs, because onResume and getData use
        // them.
        stringUtil = new StringUtil();
        remoteAccess = new RemoteAccess(getActivity());
        night_floor.setOnClickListener(onClickListener);
        night_message.setOnClickListener(onClickListener);

        floorId = spfFloor.getString("floorId", null);
        night_floor.setText(spfFloor.getString("floorName","点击选择楼栋"));
        return view;
    }

    /**
     * Binds the views and opens two preference files: "floor" holds floorId and floorName, and
     * "buyer_android" holds schoolId, schoolName, buyerId and endTime.
     */
    private void init() {

        spfFloor = getActivity().getSharedPreferences("floor", Context.MODE_PRIVATE);

        sharedPreferences = getActivity().getSharedPreferences("buyer_android", Context.MODE_PRIVATE);

        // The editor is used later to store the computed opening hours under "time".
        editor = sharedPreferences.edit();

        welcome_you = (TextView) view.findViewById(R.id.welcome_you);
        message_no_data = (TextView) view.findViewById(R.id.message_no_data);
        night_message = (ImageView) view.findViewById(R.id.night_message);
        night_position = (TextView) view.findViewById(R.id.night_position);
        night_position.setOnClickListener(onClickListener);
        night_floor = (TextView) view.findViewById(R.id.night_floor);
        image_shopkeeper = (CircleImageView) view.findViewById(R.id.image_shopkeeper);
        night_name = (TextView) view.findViewById(R.id.night_name);
        my_phone_number = (TextView) view.findViewById(R.id.my_phone_number);
        night_state = (TextView) view.findViewById(R.id.night_state);
        night_info = (TextView) view.findViewById(R.id.night_info);
        school_change_btn = (ImageView) view.findViewById(R.id.school_change_btn);
        school_change_btn.setOnClickListener(onClickListener);
        super_category_list = (ListView) view.findViewById(R.id.super_category_list);
        super_category_list.setOnItemClickListener(onItemClickListener);
        category_list = (PullToRefreshListView) view.findViewById(R.id.category_list);
        // Because the mode is DISABLED, pull gestures do not start refreshes unless the mode is
        // changed; the handler resets it to DISABLED after each rebuild.
        category_list.setMode(PullToRefreshBase.Mode.DISABLED);
        category_list.setScrollingWhileRefreshingEnabled(true);

        /**
         * ListView滑动监听
         */
        category_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The scroll state is saved on every state change, so a later rebuild can put the
                // list back where the user left it.
                parcelableState = category_list.getRefreshableView().onSaveInstanceState();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        /**
         * 下拉刷新监听
         */
        category_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A negative scrollY means the list was pulled down from the top. That is treated
                // as a refresh of page 1; any other pull loads the page after
                // GlobalData._nightCategoryPage, for example page 3 after page 2.
                boolean byRefresh = refreshView.getScrollY() < 0;

                loadDatas(byRefresh, GlobalData._nightCategoryPage);
            }
        });

    }


    /**
     * Runs on every return to the screen: reloads the cart, updates the badge, sets the resume
     * flag for loadDatas, and refetches the shop data.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The map is reloaded from storage so that quantities changed on other screens appear
        // here.
        listMaps = stringUtil.getInfo(getActivity(),"night","night_cart");
        if(stringUtil.getCartCount(listMaps)>0){
            navigationItem_count_5.setVisibility(View.VISIBLE);
            navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
        }else{
            navigationItem_count_5.setVisibility(View.INVISIBLE);
        }
        // Tells the next loadDatas call it may rebuild from the cached goods and saved scroll
        // state instead of making a request.
        GlobalData._bOnResumeNightCategory = true;
        getData();
    }

    @Override
    public void onRemoteAccessResult(String path, RemoteAccessResult remoteAccessResult) {

        /**
         * 区域查询失败回调
         */
        if (path.indexOf(Constant.getAreaListUrl) >= 0) {

            if (remoteAccessResult.getCode() != Constant.SUCCESS) {

                String result = remoteAccessResult.getMessage();
                Message message = new Message();
                message.obj = result;
                message.what = 1;
                handler.sendMessage(message);
            }
        }
        /**
         * 夜店配置回调
         */
        else if (path.indexOf(Constant.getNightInfo) >= 0) {
            // On success the shop keeper is kept in a field and code 4 fills the header; on
            // failure code 6 shows placeholder texts.
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {

                shopKeeper = (ShopKeeperEntity) remoteAccessResult.getData();

                handler.sendEmptyMessage(4);
            } else {
                Message message = new Message();
                message.what = 6;
                handler.sendMessage(message);
            }
        }

        if (path.equals(Constant.getCategoryByLeft)) {
            /**
             * 晚间一级分类回调
             */
                if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                    // Each category map must carry id, text, parentId and pictureId, because
                    // toString is called on each value.
                    List<HashMap<String, Object>> hashMaps = (List<HashMap<String, Object>>) remoteAccessResult.getData();
                    if (hashMaps.size() > 0) {
                        List<Category> l = new ArrayList<>();
                        for (HashMap<String, Object> map : hashMaps) {
                            Category category = new Category();
                            category.setId(map.get("id").toString());

                            // Finds the row of the category chosen earlier, so the selection
                            // survives a reload; if that id is absent, the old index stays.
                            if (map.get("id").toString().equals(GlobalData._nightCategoryId)) {
                                GlobalData._nightCategoryIndex = hashMaps.indexOf(map);
                            }

                            category.setName(map.get("text").toString());
                            category.setParentId(map.get("parentId").toString());
                            category.setImageUrl(map.get("pictureId").toString());
                            l.add(category);
                        }
                        // Set here and again from msg.obj in the CATESUC case.
                        categoryRootList = l;
                        Message msg = new Message();
                        msg.what = CATESUC;
                        msg.obj = l;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = CATEFAIL;
                        handler.sendMessage(msg);
                    }
                } else {
                    // On a category failure the dialog closes at once and code 1 shows the server
                    // message.
                    progressDialog.dismiss();
                    handler.sendMessage(handler.obtainMessage(1, remoteAccessResult.getMessage()));
                }
        } else if (path.equals(Constant.getNightShop)) {
            /**
             * 晚间商品列表回调
             */

                if(remoteAccessResult.getCode() == Constant.SUCCESS) {

                    // REFRESH is posted on success and on failure, so any pull-to-refresh
                    // animation always ends.
                    Message msg = new Message();
                    msg.what = REFRESH;
                    handler.sendMessage(msg);

                    //第一次加载
                    if (flag) {
                        List<HashMap<String, Object>> hashMaps = (List<HashMap<String, Object>>) remoteAccessResult.getData();

                        goodEntityList = new ArrayList<>();

                        GlobalData._nightCategoryGoodEntityList.clear();

                        for (HashMap<String, Object> map : hashMaps) {
                            GoodEntity goodEntity = new GoodEntity();
                            goodEntity.setId(map.get("id").toString());
                            goodEntity.setTitle(map.get("name").toString());
                            goodEntity.setPrice(map.get("price").toString());
                            goodEntity.setImg(map.get("pictureId").toString());
                            goodEntity.setUnit(map.get("unit").toString());
                            goodEntity.setIsCollect((boolean) map.get("isCollect"));
                            goodEntity.setIsAddCart((boolean) map.get("isAddCart"));
                            // Stock arrives as a decimal string and only the part before the first
                            // dot is parsed, for example "12.0" gives 12.
                            goodEntity.setStock(Integer.parseInt(map.get("stock").toString().substring(0, map.get("stock").toString().indexOf("."))));
                            // Items without a subTitle get a fixed slogan, so the subtitle line is
                            // never empty.
                            if(map.get("subTitle")!=null){
                                goodEntity.setSubTitle(map.get("subTitle").toString());
                            }else{
                                goodEntity.setSubTitle("一call即发，一刻即达");
                            }
                            goodEntityList.add(goodEntity);
                            GlobalData._nightCategoryGoodEntityList.add(goodEntity);
                        }
                        // The adapter is built here but attached only when the SETADAPTER case
                        // runs.
                        goodAdapter = new CartRightAdapter(getActivity(), goodEntityList);

                        Message msg1 = new Message();
                        msg1.what = SETADAPTER;
                        handler.sendMessage(msg1);
                    } else {
                        // When flag is false, the page is parsed into a separate list first, so an
                        // empty page can be told apart before anything is appended.
                        List<HashMap<String, Object>> hashMaps = (List<HashMap<String, Object>>) remoteAccessResult.getData();
                        List<GoodEntity> tempList = new ArrayList<>();
                        for (HashMap<String, Object> map : hashMaps) {
                            GoodEntity goodEntity = new GoodEntity();
                            goodEntity.setId(map.get("id").toString());
                            goodEntity.setPrice(map.get("price").toString());
                            goodEntity.setTitle(map.get("name").toString());
                            goodEntity.setImg(map.get("pictureId").toString());
                            goodEntity.setUnit(map.get("unit").toString());
                            goodEntity.setIsCollect((boolean) map.get("isCollect"));
                            goodEntity.setIsAddCart((boolean) map.get("isAddCart"));
                            goodEntity.setStock(Integer.parseInt(map.get("stock").toString().substring(0, map.get("stock").toString().indexOf("."))));
                            if(map.get("subTitle")!=null){
                                goodEntity.setSubTitle(map.get("subTitle").toString());
                            }else{
                                goodEntity.setSubTitle("一call即发，一刻即达");
                            }
                            tempList.add(goodEntity);
                        }

                        // An empty page posts code 36. A non-empty page is appended to the current
                        // list and to the GlobalData cache, and then LOADMORESUCCESS is posted.
                        if (tempList.size() == 0) {
                            Message msg1 = new Message();
                            msg1.what = 36;
                            handler.sendMessage(msg1);
                        } else {
                            goodEntityList.addAll(tempList);
                            GlobalData._nightCategoryGoodEntityList.addAll(tempList);
                            Message msg1 = new Message();
                            msg1.what = LOADMORESUCCESS;
                            handler.sendMessage(msg1);
                        }
                    }

                }else {
                    Message msg = new Message();
                    msg.what = REFRESH;
                    handler.sendMessage(msg);
                }
                    // Closes the dialog after every goods response, whatever the outcome.
                    progressDialog.dismiss();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 20) {

            floorId = data.getStringExtra("resultId");
            resultName = data.getStringExtra("resultName");
            night_floor.setText(resultName);
            // The cart is emptied and saved because its items belonged to the previous floor.
            listMaps.clear();
            stringUtil.saveInfo(getActivity(),"night",listMaps);

            // Index 0, no scroll state and an empty cache make the next category load start fresh
            // at the first category.
            GlobalData._nightCategoryIndex=0;
            GlobalData._nightCategoryParcelable=null;
            GlobalData._nightCategoryGoodEntityList.clear();

        }
    }

    /**
     * 获取夜店配置以及晚间分类
     */
    private void getData() {
        // Both requests need a floor. Their callbacks may arrive in either order, because they
        // update separate views.
        if (floorId != null && !floorId.equals("")) {

            night_state.setVisibility(View.VISIBLE);

            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("buildingId", floorId));
            // Shop info is requested with buildingId; the category request has no parameters and
            // is parsed into maps.
            remoteAccess.remoteGet(Constant.getNightInfo, pairs, ShopKeeperEntity.class, this);
            remoteAccess.remoteGet(Constant.getCategoryByLeft, null, HashMap.class, "24d", this);

        } else {
            // With no floor, code 3 closes the dialog, clears the cart and opens the floor picker.
            handler.sendEmptyMessage(3);
            night_state.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 界面消息处理
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getActivity(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    message_no_data.setVisibility(View.VISIBLE);
                    break;
                case 18:
                    goodAdapter.notifyDataSetChanged();
                    break;
                case 17:
                    Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Attaches the category adapter with the restored index and takes the category id
                // from that row. The index must be inside the new list, which is why a floor
                // change resets it to 0.
                case CATESUC:
                    categoryRootList = (List<Category>) msg.obj;
                    categoryAdapter = new CategoryAdapter(GlobalData._nightCategoryIndex);
                    super_category_list.setAdapter(categoryAdapter);

                    GlobalData._nightCategoryId = categoryRootList.get(GlobalData._nightCategoryIndex).getId();
                    // Page 1 of the selected category is requested, or rebuilt from the cache just
                    // after a resume.
                    loadDatas(true, 1);

                    break;
                case CATEFAIL:
                    progressDialog.dismiss();
                    message_no_data.setVisibility(View.VISIBLE);
                    break;
                case REFRESH:
                    category_list.onRefreshComplete();
                    break;
                case REFRESGBASE:
                    category_list.setMode(PullToRefreshBase.Mode.DISABLED);
                    break;
                // Shows either the list or the empty-state text, sets the adapter in both cases,
                // restores any saved scroll position, then saves it again as the new baseline.
                case SETADAPTER:

                    if(goodEntityList!=null&&goodEntityList.size()>0){
                        message_no_data.setVisibility(View.GONE);
                        category_list.setVisibility(View.VISIBLE);
                        category_list.setMode(PullToRefreshBase.Mode.DISABLED);
                    }else{
                        message_no_data.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity()," ( ^_^ ) 没有找到相关商品哦",Toast.LENGTH_SHORT).show();
                        category_list.setVisibility(View.GONE);
                    }

                    category_list.setAdapter(goodAdapter);
                    goodAdapter.notifyDataSetChanged();

                    if (parcelableState != null) {
                        category_list.getRefreshableView().onRestoreInstanceState(parcelableState);
                    }

                    parcelableState = category_list.getRefreshableView().onSaveInstanceState();
                    category_list.setMode(PullToRefreshBase.Mode.DISABLED);
                    break;
                // Restores the saved scroll position after the data change, then saves it again.
                case NOMOREGOODS:

                    Toast.makeText(getActivity(), "亲，没有更多的商品了", Toast.LENGTH_SHORT).show();
                    categoryAdapter.notifyDataSetChanged();

                    if (parcelableState != null) {
                        category_list.getRefreshableView().onRestoreInstanceState(parcelableState);
                    }

                    parcelableState = category_list.getRefreshableView().onSaveInstanceState();
                    break;
                case LOADMORESUCCESS:

                    categoryAdapter.notifyDataSetChanged();
                    if (parcelableState != null) {
                        category_list.getRefreshableView().onRestoreInstanceState(parcelableState);
                    }

                    parcelableState = category_list.getRefreshableView().onSaveInstanceState();

                    break;
                // Clears the saved cart when no floor is set, because cart entries belong to a
                // floor.
                case 3:
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "尚未选择楼栋", Toast.LENGTH_SHORT).show();
                    listMaps.clear();
                    stringUtil.saveInfo(getActivity(),"night",listMaps);
                    Intent intent = new Intent(getActivity(), SelectFloorActivity.class);
                    intent.putExtra("schoolId", schoolId);
                    startActivityForResult(intent, 200);
                    break;
                // Fills the shop header. The opening time is endTime from preferences (default
                // "21:00"), and the closing time is its hour plus the shop's hours, modulo 24.
                case 4:
                    night_name.setText(shopKeeper.getShopName());
                    my_phone_number.setText(shopKeeper.getPhone());
                    night_state.setText("今晚营业");
                    welcome_you.setText(shopKeeper.getWelcome());
                    // For example, "21:00" and 5 hours give (21 + 5) % 24 = 2, which is padded to
                    // "02" and joined with ":00" taken from characters 2 to 4, so the text reads
                    // "21:00-02:00".
                    int t = (Integer.parseInt(sharedPreferences.getString("endTime", "21:00").substring(0,2))+shopKeeper.getHours().intValue())%24;
                    String time;
                    if(t>=0&&t<10){
                        time = "0"+t+sharedPreferences.getString("endTime","21:00").substring(2,5);
                    }else{
                        time = t+sharedPreferences.getString("endTime","21:00").substring(2,5);
                    }
                    night_info.setText("营业时间 : "+sharedPreferences.getString("endTime", "21:00").substring(0,5)+"-"+time);
                    // The same range is saved under "time" in the buyer preferences.
                    editor.putString("time", sharedPreferences.getString("endTime", "21:00").substring(0,5)+"-"+time);
                    editor.commit();
                    break;
                case 6:
                    night_name.setText("无");
                    my_phone_number.setText("无");
                    night_state.setText("夜店暂时未营业");
                    night_info.setText("亲店铺正在装修中....");
                    welcome_you.setText("");
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        GlobalData._nightCategoryParcelable = category_list.getRefreshableView().onSaveInstanceState();
    }

    @Override
    public void onRemoteAccessFile(String url, String fileId, String storagePath) {

    }

    /**
     * 根据下拉还是上拉来控制是否刷新
     *
     * @param direction  刷新的方向
     * @param page       当前页码
     */
    private void loadDatas(boolean direction, int page) {

        // Without a school nothing is requested: a toast asks for one and the dialog is closed.
        if (schoolId == null || "".equals(schoolId)) {
            Toast.makeText(getActivity(), "请选择学校", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            return;
        }

        int i = direction ? 1 : page + 1;

        boolean bOnResumeCategory = GlobalData._bOnResumeNightCategory;
        // Outside a resume the saved scroll state is dropped, so a fresh list starts at the top.
        if (parcelableState != null && !bOnResumeCategory) {
            parcelableState = null;
        }

        // The first load after onResume clears the flag, takes any scroll state saved in
        // onDestroy, and, when goods are cached, rebuilds the list from the cache and returns
        // without a request.
        if (bOnResumeCategory) {
            GlobalData._bOnResumeNightCategory = false;
            if (GlobalData._nightCategoryParcelable != null) {
                parcelableState = GlobalData._nightCategoryParcelable;
                GlobalData._nightCategoryParcelable = null;
            }

            if (!GlobalData._nightCategoryGoodEntityList.isEmpty()) {

                progressDialog.dismiss();

                // From here on, goodEntityList and the cache are the same list object, so changes
                // to one show in the other.
                goodEntityList = GlobalData._nightCategoryGoodEntityList;
                goodAdapter = new CartRightAdapter(getActivity(),GlobalData._nightCategoryGoodEntityList);

                message_no_data.setVisibility(View.GONE);
                category_list.setVisibility(View.VISIBLE);
                category_list.setMode(PullToRefreshBase.Mode.DISABLED);

                category_list.setAdapter(goodAdapter);
                goodAdapter.notifyDataSetChanged();

                if (parcelableState != null) {
                    category_list.getRefreshableView().onRestoreInstanceState(parcelableState);
                }

                parcelableState = category_list.getRefreshableView().onSaveInstanceState();
                category_list.setMode(PullToRefreshBase.Mode.DISABLED);

                return;
            }
        }
        // Set only on the network path; the goods callback reads it to choose between replacing
        // and appending.
        flag = direction;

        List<BasicNameValuePair> categoryList = new ArrayList<>();
        categoryList.add(new BasicNameValuePair("buildingId", floorId));
        categoryList.add(new BasicNameValuePair("categoryId", GlobalData._nightCategoryId));
        // Pages hold 20 items, sorted by saleCount in ascending order.
        categoryList.add(new BasicNameValuePair("rows", "20"));
        categoryList.add(new BasicNameValuePair("sort", "saleCount"));
        categoryList.add(new BasicNameValuePair("order", "asc"));
        categoryList.add(new BasicNameValuePair("page", String.valueOf(i)));
        // buyerId is null when none has been stored.
        categoryList.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId", null)));

        remoteAccess.remoteGet(Constant.getNightShop, categoryList, HashMap.class, this);
    }


    /**
     * 商品列表Adapter
     */
    private class CartRightAdapter extends BaseAdapter {

        List<GoodEntity> listGood;
        GoodEntity goodEntity;
        Drawable drawable;
        int IMAGE_SIZE;
        Context context;
        OnCartCount onCartCount;
        /**
         * Holder of the row being drawn; it is reassigned at the start of each getView call.
         */
        ViewHolder holder = null;


        public CartRightAdapter(Context context, List<GoodEntity> listGood) {
            super();
            this.context = context;
            this.onCartCount = (OnCartCount) context;
            this.listGood = listGood;
        }

        @Override
        public int getCount() {
            return listGood.size();
        }

        @Override
        public Object getItem(int i) {
            return listGood.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // Inflates and binds a new row only when no recycled view is given; otherwise it
            // reuses the holder stored in the view's tag.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.activity_tehui, null);

                holder.good_name = (TextView) view.findViewById(R.id.good_name);
                holder.currentprice = (TextView) view.findViewById(R.id.currentprice);
                holder.costprice = (TextView) view.findViewById(R.id.costprice);
                holder.th_image = (ImageView) view.findViewById(R.id.good_image);
                holder.content_th = (TextView) view.findViewById(R.id.content_th);
                holder.good_collect = (TextView) view.findViewById(R.id.good_collect_night);
                holder.image_add = (ImageView) view.findViewById(R.id.add_btn);
                holder.image_plus = (ImageView) view.findViewById(R.id.plus_btn);
                holder.edit_quantity = (EditText) view.findViewById(R.id.edit_quantity_th);
                holder.rela_layout = (RelativeLayout) view.findViewById(R.id.rela_layout);
                holder.sell_out = (TextView) view.findViewById(R.id.sell_out);
                holder.night = (LinearLayout)view.findViewById(R.id.night);
                holder.good_subtitle = (TextView)view.findViewById(R.id.good_subtitle);
                holder.oldpriceView = view.findViewById(R.id.oldpriceView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.oldpriceView.setVisibility(View.GONE);
            view.setFocusable(false);

            holder.costprice.setVisibility(View.GONE);
            // The position tags let the click handlers find the row's entity in goodEntityList.
            holder.good_collect.setTag(position);
            holder.good_collect.setVisibility(View.GONE);
            holder.image_add.setTag(position);
            holder.image_plus.setTag(position);
            try {
                goodEntity = listGood.get(position);
            }catch (Exception e){

            }

            // A missing map entry gives null, which is set to 0 and drawn with the grey style; any
            // non-zero quantity gets the orange style.
            goodEntity.setEditQuantity(listMaps.get(goodEntity.getId()));
            if (goodEntity.getEditQuantity() != null && goodEntity.getEditQuantity()!= 0){
                holder.image_add.setBackgroundColor(Color.parseColor("#FE6000"));
                holder.image_plus.setBackgroundColor(Color.parseColor("#FE6000"));
                holder.edit_quantity.setBackgroundResource(R.drawable.bg_button_border1);
                holder.image_plus.setImageResource(R.drawable.icon_plus_on);
                holder.image_add.setImageResource(R.drawable.icon_add_on);
            }else{
                goodEntity.setEditQuantity(0);
                holder.image_add.setBackgroundResource(R.drawable.bg_button_border_zero);
                holder.image_plus.setBackgroundResource(R.drawable.bg_button_border_zero);
                holder.image_plus.setImageResource(R.drawable.icon_plus);
                holder.image_add.setImageResource(R.drawable.icon_add);
                holder.edit_quantity.setBackgroundResource(R.drawable.bg_button_border_zero);
            }

            holder.edit_quantity.setText(""+goodEntity.getEditQuantity());

            // With stock above 0 the quantity controls show; otherwise they are hidden and the
            // sold-out label appears.
            if(goodEntity.getStock() !=null&& goodEntity.getStock()>0){
                holder.content_th.setText("库存:"+goodEntity.getStock());
                holder.night.setVisibility(View.VISIBLE);
                holder.sell_out.setVisibility(View.INVISIBLE);
            }else{
                holder.content_th.setText("库存:0");
                holder.night.setVisibility(View.INVISIBLE);
                holder.sell_out.setVisibility(View.VISIBLE);
            }
            holder.good_name.setText(goodEntity.getTitle());
            if(goodEntity.getCostprice()!=null&&!goodEntity.getCostprice().equals("")){
                holder.good_subtitle.setText(goodEntity.getSubTitle());
                holder.currentprice.setText("￥ " + goodEntity.getCostprice());
            }else{
                holder.good_subtitle.setText(goodEntity.getSubTitle());
            }
            holder.currentprice.setText("￥ " + goodEntity.getPrice());

            // The quantity field cannot take focus, so it changes only through the buttons.
            holder.edit_quantity.setFocusable(false);

            /**
             * 减
             */
            holder.image_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag =(int)view.getTag();
                    KeyId = goodEntityList.get(tag).getId();
                    quick = (int) goodEntityList.get(tag).getEditQuantity();
                    if (quick > 1) {
                        listMaps.put(KeyId,--quick );
                        goodEntityList.get(tag).setEditQuantity(quick);
                    }else{
                        listMaps.remove(KeyId);
                        List<BasicNameValuePair> valuePairs = new ArrayList<>();
                        valuePairs.add(new BasicNameValuePair("ids", KeyId));
                        remoteAccess.remoteAccess(Constant.delNightCartListUrl, valuePairs,NightFragment.this);
                    }
                    stringUtil.saveInfo(getActivity(), "night", listMaps);
                    if(stringUtil.getCartCount(listMaps)>0){
                        navigationItem_count_5.setVisibility(View.VISIBLE);
                        navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
                    }else{
                        navigationItem_count_5.setVisibility(View.INVISIBLE);
                    }
                    handler.sendEmptyMessage(18);
                }
            });
            /**
             * 加
             */
            holder.image_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int tagId =(int)view.getTag();

                    KeyId = goodEntityList.get(tagId).getId();
                    quick = (int) goodEntityList.get(tagId).getEditQuantity();
                    if (quick < goodEntityList.get(tagId).getStock()) {
                        goodEntityList.get(tagId).setEditQuantity(++quick);
                        goodEntityList.get(tagId).setIsAddCart(true);
                        listMaps.put(KeyId,goodEntityList.get(tagId).getEditQuantity());
                        stringUtil.saveInfo(getActivity(), "night", listMaps);
                        if(stringUtil.getCartCount(listMaps)>0){
                            navigationItem_count_5.setVisibility(View.VISIBLE);
                            navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
                        }else{
                            navigationItem_count_5.setVisibility(View.INVISIBLE);
                        }
                        handler.sendEmptyMessage(18);
                    } else {
                        Message message = new Message();
                        message.what = 17;
                        message.obj = "库存不足";
                        handler.sendMessage(message);
                    }
                }
            });

            IMAGE_SIZE = context.getResources().getDimensionPixelSize(R.dimen.ad_dot_size_selected);

            // Loads a 100x100 thumbnail by adding a query to the image base URL plus the item's
            // image id.
            Glide.with(context).load(Constant.getImageUrl + goodEntity.getImg()+"?thumb=100x100").into(holder.th_image);
            return view;
        }

        private class ViewHolder {
            TextView good_name;
            TextView currentprice, costprice, content_th,good_subtitle;
            ImageView image_add, image_plus;
            EditText edit_quantity;
            ImageView th_image;
            TextView good_collect;
            RelativeLayout rela_layout;
            TextView sell_out;
            View oldpriceView;
            LinearLayout night;
        }
    }


    /**
     * 分类Adapter
     */
    class CategoryAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView textView;
            ImageView right_line;
        }

        int index;

        public CategoryAdapter(int index) {
            this.index = index;
        }

        public void setIndex(int index) {
            this.index = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categoryRootList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.category_list, null);

                viewHolder.textView = (TextView) convertView.findViewById(R.id.category_list_view);
                viewHolder.right_line = (ImageView) convertView.findViewById(R.id.right_line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(categoryRootList.get(position).getName());
            // The selected row gets a white background, a hidden divider and a narrower icon;
            // other rows show the divider and the alternate colours.
            if (position == index) {

                viewHolder.right_line.setVisibility(View.INVISIBLE);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.color17));
                viewHolder.textView.setBackgroundColor(getResources().getColor(android.R.color.white));

                Drawable img = getActivity().getResources().getDrawable(R.drawable.uik_filter_group_dw);
                // The icon bounds are its minimum width minus 6 pixels, with its full minimum
                // height.
                img.setBounds(0, 0, img.getMinimumWidth() - 6, img.getMinimumHeight());
                viewHolder.textView.setCompoundDrawables(img, null, null, null);
            } else {
                viewHolder.right_line.setVisibility(View.VISIBLE);
                Drawable img = getActivity().getResources().getDrawable(R.drawable.uik_filter_group_dw);
                viewHolder.textView.setCompoundDrawables(img, null, null, null);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.color16));
                viewHolder.textView.setBackgroundColor(getResources().getColor(R.color.color15));
            }

            return convertView;
        }
    }

    /**
     * Renders NightShopEntity rows with the fragment's shared onClickListener. Each button's tag
     * holds the row position, which onClickListener uses to look the row up in listdata.
     */
    public class NightAdapter extends BaseAdapter {
        private List<NightShopEntity> listdatas;

        public NightAdapter(List<NightShopEntity> listdatas) {
            super();
            this.listdatas = listdatas;
        }

        @Override
        public int getCount() {
            return listdatas.size();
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
        public View getView(final int position, View view, ViewGroup viewGroup) {

            final NightShopEntity nightShopEntity = listdatas.get(position);

            ViewHolder holder;

            if (view == null) {

                holder = new ViewHolder();

                view = View.inflate(getActivity(), R.layout.list_cart, null);

                holder.good_name = (TextView) view.findViewById(R.id.good_name);
                holder.stock_good = (TextView) view.findViewById(R.id.stock_good);
                holder.cost_price = (TextView) view.findViewById(R.id.cost_price);
                holder.good_collect_night = (TextView) view.findViewById(R.id.good_collect_night);
                holder.sub_btn = (ImageView) view.findViewById(R.id.sub_btn);
                holder.add_btn = (ImageView) view.findViewById(R.id.add_btn);
                holder.edit_quantity = (EditText) view.findViewById(R.id.edit_quantity);
                holder.checkbox_item = (CheckBox) view.findViewById(R.id.checkbox_item);
                holder.good_image = (ImageView) view.findViewById(R.id.good_image);
                holder.night = (LinearLayout)view.findViewById(R.id.night);
                holder.sell_out = (TextView)view.findViewById(R.id.sell_out);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            if(nightShopEntity.getStock() !=null && nightShopEntity.getStock()>0){
                holder.night.setVisibility(View.VISIBLE);
                holder.sell_out.setVisibility(View.INVISIBLE);
            }else{
                holder.night.setVisibility(View.INVISIBLE);
                holder.sell_out.setVisibility(View.VISIBLE);
            }
            // The quantity is taken from listMaps each time the row is drawn; a missing entry
            // becomes 0 below.
            nightShopEntity.setEditQuantity(listMaps.get(nightShopEntity.getId()));
            holder.checkbox_item.setVisibility(View.GONE);
            holder.good_name.setText(nightShopEntity.getName());
            holder.stock_good.setText(nightShopEntity.getSubTitle());
            holder.cost_price.setText("￥ "+ Double.parseDouble(nightShopEntity.getPrice())*1000/1000);
            if (nightShopEntity.getEditQuantity() != null && nightShopEntity.getEditQuantity()!= 0){
                holder.add_btn.setBackgroundColor(Color.parseColor("#FE6000"));
                holder.sub_btn.setBackgroundColor(Color.parseColor("#FE6000"));
                holder.edit_quantity.setBackgroundResource(R.drawable.bg_button_border1);
                // As in CartRightAdapter, the decrement button (sub_btn here) uses the "plus"
                // icons.
                holder.sub_btn.setImageResource(R.drawable.icon_plus_on);
                holder.add_btn.setImageResource(R.drawable.icon_add_on);
            }else{
                nightShopEntity.setEditQuantity(0);
                holder.add_btn.setBackgroundResource(R.drawable.bg_button_border_zero);
                holder.sub_btn.setBackgroundResource(R.drawable.bg_button_border_zero);
                holder.sub_btn.setImageResource(R.drawable.icon_plus);
                holder.add_btn.setImageResource(R.drawable.icon_add);
                holder.edit_quantity.setBackgroundResource(R.drawable.bg_button_border_zero);
            }
            holder.edit_quantity.setText(""+nightShopEntity.getEditQuantity());
            Glide.with(getActivity()).load(Constant.getImageUrl+ nightShopEntity.getPictureId()+"?thumb=100x100").into(holder.good_image);
            holder.sub_btn.setTag(position);
            holder.sub_btn.setOnClickListener(onClickListener);
            holder.add_btn.setTag(position);
            holder.add_btn.setOnClickListener(onClickListener);

            return view;
        }

        public class ViewHolder {

            TextView good_name;
            TextView stock_good;
            TextView cost_price;
            EditText edit_quantity;
            TextView good_collect_night;
            ImageView sub_btn;
            ImageView add_btn;
            ImageView good_image;
            CheckBox checkbox_item;
            LinearLayout night;
            TextView sell_out;
        }
    }
}
