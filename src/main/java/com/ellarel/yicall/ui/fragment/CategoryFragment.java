/*
 * Drives a two-pane catalogue screen: a left list of top-level categories whose first entry is a
 * special-offer pseudo-category tied to the school id, a wrapping row of second-level tags, and a
 * pull-to-refresh list of goods with cart and favourite controls. onResume requests the left
 * categories, and onRemoteAccessResult turns every server reply into a Message for the handler,
 * which is the only place views are changed. The handler then chains the next request: a top-level
 * result asks for tags, and a tag result asks for page 1 of goods, which either replaces or
 * extends the list. Selection and loaded goods live partly in fields (index, right_index,
 * cateString, flag) and partly in static fields on Constant, so a recreated fragment can reuse the
 * last goods and scroll position. Cart quantities live in listMaps and are written back through
 * StringUtil after every change.
 */
package com.ellarel.yicall.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.ellarel.yicall.domain.Category;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.manager.OnCartCount;
import com.ellarel.yicall.ui.GoodDescriptionActivity;
import com.ellarel.yicall.ui.GoodListActivity;
import com.ellarel.yicall.ui.MainActivity;
import com.ellarel.yicall.ui.component.GoodAdapter;
import com.ellarel.yicall.util.LineBreakLayout;
import com.ellarel.yicall.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements RemoteAccessCallbackInterface,GoodAdapter.OnAction, GoodAdapter.OnRomove, MainActivity.MyTouchListener{
    /**
     * Message codes for the handler. The handler also uses the bare codes 22, 25, 34, 35, 36 and
     * 73, and anything else falls to its default error toast.
     */
    private final int SUCCESSROOT = 0;
    private final int SUCCESS = 1;
    private final int FAILED = 2;
    private final int REFRESH = 18;
    private final int SETADAPTER = 20;
    private final int REFRESGBASE = 21;
    private final int SelectSchoolMes = 256;
    private PullToRefreshListView category_list;
    public AlertDialog alertDialog;
    private JSONObject jsonObject;
    private JSONArray jsonList;
    private ListView super_category_list;
    private CategoryAdapter adapter;
    private TextView navigationItem_count_5,all_cate,message_no_data;
    private Activity activity;
    /**
     * Position of the selected left category. SUCCESSROOT reads it to choose which entry to
     * expand, and -1 makes the next click on any row count as a change.
     */
    private int index = 0;
    private Bundle bundle;
    /**
     * Sort field and order sent with every normal goods query. The special-offer query sends its
     * own fixed values.
     */
    private String filterStr, sort = "saleCount", order = "asc";
    private StringUtil stringUtil;
    private String keyword;
    /**
     * List scroll state, saved whenever scrolling stops and restored after each adapter change so
     * the visible position does not jump back to the top.
     */
    private Parcelable parcelableState;
    /**
     * flag is true when the pending goods request is for page 1 and its reply must replace the
     * list, and false when the reply is appended.
     */
    private boolean flag = false, isLogin = false;
    private ProgressDialog progressDialog;
    private RemoteAccess remoteAccess;
    private String schoolId;
    private List<Category> categoryRootList;
    private SharedPreferences sharedPreferences;
    private HashMap<String, Integer> listMaps;
    private List<GoodEntity> goodEntityList;
    private CartRightAdapter goodAdapter;
    private HlvAdapter hlvAdapter;
    private LineBreakLayout lineBreakLayout;
    private LinearLayout linearLayout,textName_list;
    private List<Category> rightHead;
    /**
     * Position of the good last sent to the server for removal, cart or favourite. Handler cases
     * 22 and 35 apply the reply to this position, so overlapping requests use whichever position
     * was stored last.
     */
    private int collectPosition = 0;
    private List<TextView> textViewList;
    /**
     * True while the special-offer tags are shown. The row adapter then shows stock as the
     * subtitle and the cost price in place of the stock line.
     */
    private boolean bShowSpecial = true;
	/**
	 * Set when loadDatas reuses the cached goods in Constant.categoryGoodEntityList, so SETADAPTER
	 * binds to that list and not to a fresh response.
	 */
	private boolean bLoadGlobalData = false;
    private List<String> TitleName;
    private HashMap<String, String> cateTitle=new HashMap<String, String>();
    private int count = 0;
    /**
     * Index of the selected second-level tag in rightHead. It is reset to 0 on every left-category
     * change, where 0 is the leading "全部" tag.
     */
    private int right_index = 0;
    private float mPreviousY;
    private int mEffectiveDistance = 10;
    private int y = 0;
    /**
     * "" routes goods requests to the normal list endpoint, and "特惠专区" routes them to the
     * special-offer endpoint. It is set by whichever tag response arrived last.
     */
    private String cateString = "";
    /**
     * Static, so every instance shares it. It makes add-to-cart and favourite clicks share one
     * 1000 ms throttle window.
     */
    private static long lastClickTime = System.currentTimeMillis();

    /**
     * Binds the host activity's header views and this layout, reads the school id and login flags
     * from the "buyer_android" preferences, and wires the list listeners. No data is requested
     * here; onResume starts the loading chain.
     */
    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // These views belong to MainActivity's layout, not to this fragment's, so the fragment
        // only works inside that activity.
        ImageView school_change_btn = (ImageView) activity.findViewById(R.id.school_change_btn);
        school_change_btn.setVisibility(View.VISIBLE);
        LinearLayout school_linear = (LinearLayout) activity.findViewById(R.id.school_linear);
        school_linear.setClickable(true);
        navigationItem_count_5 = (TextView) activity.findViewById(R.id.navigationItem_5);
        sharedPreferences = getActivity().getSharedPreferences("buyer_android", Context.MODE_PRIVATE);
        stringUtil = new StringUtil();
        listMaps = new HashMap<String, Integer>();
        rightHead = new ArrayList<>();
        // May be null. loadDatas then refuses to fetch goods and asks the user to choose a school.
        schoolId = sharedPreferences.getString("schoolId", null);
        View view = inflater.inflate(R.layout.fragment_category, null);
        isLogin = sharedPreferences.getBoolean("login", false);
        isLogin = isLogin || sharedPreferences.getBoolean("isDeviceLogin", false);
        TitleName = new ArrayList<>();
        super_category_list = (ListView) view.findViewById(R.id.super_category_list);
        category_list = (PullToRefreshListView) view.findViewById(R.id.category_list);
        progressDialog = new ProgressDialog(getActivity(), 0);
        progressDialog.setMessage("正在加载...");
        remoteAccess = new RemoteAccess(getActivity());
        textName_list = (LinearLayout)view.findViewById(R.id.textName_list);
        lineBreakLayout = (LineBreakLayout) view.findViewById(R.id.lineBreakLayout);
        message_no_data = (TextView) view.findViewById(R.id.message_no_data);
        // The second setMode overrides the first, so at first only pulling from the end, which
        // loads the next page, is enabled.
        category_list.setMode(PullToRefreshBase.Mode.BOTH);
        category_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        category_list.setScrollingWhileRefreshingEnabled(true);
        super_category_list.setOnItemClickListener(onItemClickListener);
        category_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saved on every scroll-state change, so the handler can restore the last position
                // after swapping or notifying the goods adapter.
                parcelableState = category_list.getRefreshableView().onSaveInstanceState();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        ((MainActivity) getActivity()).registerMyTouchListener(this);
        bundle = getArguments();
        // A categoryId argument becomes the global selection, so the left-category reply can find
        // its index. Clearing the cached goods stops loadDatas from reusing goods left over from
        // another category.
        if (bundle != null ) {
            Constant.categoryId = bundle.getString("categoryId");
            Constant.categoryGoodEntityList.clear();
        }
        category_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A negative scrollY, as when the header is pulled down, passes direction true so
                // loadDatas restarts at page 1. Otherwise it asks for the page after
                // Constant.categoryPage.
                loadDatas((refreshView.getScrollY()<0), Constant.categoryPage);
            }
        });

        category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The static flag lets the progress dialog show on first creation only. REFRESH or FAILED
        // dismiss it.
        if(!GlobalData._bInitCategory){
            GlobalData._bInitCategory = true;
            progressDialog.show();
        }
        return view;
    }

    /**
     * Rebinds the screen to the school id now in preferences. It needs categoryRootList and
     * adapter to exist already, because it replaces entry 0 and replays a click on it. Setting
     * index to -1 first makes the click handler's index != position check pass for position 0, so
     * the special-offer tags are fetched again for the new school. An empty stored id does nothing
     * beyond closing the dialog.
     */
    public void selectSchoolRefresh(){
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        String selectSchoolId = sharedPreferences.getString("schoolId", "");
        if (!selectSchoolId.equals("")) {
            schoolId = selectSchoolId;
            index = -1;
            categoryRootList.set(0, new Category(schoolId, "特惠专区", "", "", ""));
            onItemClickListener.onItemClick(super_category_list,null,0,0);
        }
    }

    /**
     * Shared by the left list and the second-level grid and told apart by the parent view id. The
     * left branch only starts a request; the reply reaches the handler through
     * onRemoteAccessResult as message 25.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.super_category_list:
                    // Clicking the row that is already selected does nothing.
                    if (index != position) {
                        // A new top-level category always starts from the first tag, "全部".
                        right_index = 0;
                        index = position;
                        progressDialog.show();
                        adapter.setIndex(position);
                        // Makes sure message 25 shows the tag row again even if a swipe had hidden
                        // it.
                        Constant.bHideSecondCategory = false;
                        Category category = categoryRootList.get(position);
                        List<BasicNameValuePair> vpns = new ArrayList<BasicNameValuePair>();
                        // Entry 0 is the special-offer pseudo-category, whose id is the school id,
                        // so it is sent as companyId. The global categoryId is cleared until a tag
                        // is chosen.
                        if (position == 0) {//位置为第一项
                            Constant.categoryId = "";
                            vpns.add(new BasicNameValuePair("companyId",category.getId()));
                            remoteAccess.remoteGet(Constant.getSpecialOfferCategory, vpns, null, null, CategoryFragment.this);//获取一级分类特惠商品
                        } else {
                            Constant.categoryId = category.getId();
                            vpns.add(new BasicNameValuePair("id", category.getId()));
                            remoteAccess.remoteGet(Constant.getCategoryByRight, vpns, null, null, CategoryFragment.this);
                        }
                    }
                    break;
                case R.id.grid_view_row://点击二级列表项
                    try {
                        // jsonList holds whichever tag response arrived last, so position indexes
                        // that array and not rightHead, which has an extra "全部" entry at index 0.
                        JSONObject jsonObject = jsonList.getJSONObject(position);
                        if (jsonObject.getString("id") != null) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), GoodListActivity.class);
                            intent.putExtra("categoryId", jsonObject.getString("id"));
                            intent.putExtra("categoryName", jsonObject.getString("text"));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    /**
     * The only code here that touches views. It receives Messages from onRemoteAccessResult and
     * from click handlers and, for left categories and tags, starts the next request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESSROOT://一级类别
                    // Rebuilds the left list with index highlighted. index may have just been set
                    // by onRemoteAccessResult to the entry matching Constant.categoryId. The rest
                    // of this case does what the left-list click does, so the tags for that entry
                    // load without a click.
                    categoryRootList = (List<Category>) msg.obj;
                    adapter = new CategoryAdapter(index);
                    super_category_list.setAdapter(adapter);
                    Category category = categoryRootList.get(index);
                    List<BasicNameValuePair> bnvpList = new ArrayList<BasicNameValuePair>();

                    if (index == 0) {//位置为第一项
                        bnvpList.add(new BasicNameValuePair("companyId", category.getId()));
                        Constant.categoryId = "";
                        remoteAccess.remoteGet(Constant.getSpecialOfferCategory, bnvpList, null, null, CategoryFragment.this);
                    } else {
                        Constant.categoryId = category.getId();
                        bnvpList.add(new BasicNameValuePair("id", category.getId()));
                        remoteAccess.remoteGet(Constant.getCategoryByRight, bnvpList, null, null, CategoryFragment.this);
                    }
                    break;
                case SUCCESS:
                    // Sent after a later page was appended to the lists the adapter already holds.
                    // Restoring the saved state keeps the user where they were.
                    goodAdapter.notifyDataSetChanged();
                    if (parcelableState != null) {
                        category_list.getRefreshableView().onRestoreInstanceState(parcelableState);
                    }
                    parcelableState = category_list.getRefreshableView().onSaveInstanceState();
                    break;

                case REFRESH:
                    // Sent for every goods reply, success or failure, to end the pull animation
                    // and close the progress dialog.
                    category_list.onRefreshComplete();
                    progressDialog.dismiss();
                    break;
                case SETADAPTER://二级标题商品显示结果
                    // A non-empty list hides the empty message. An empty one shows it, hides the
                    // goods list and shows a toast. The pull mode set to BOTH here is set back to
                    // PULL_FROM_END at the end of this case.
                    if (goodEntityList != null && goodEntityList.size() > 0) {
                        message_no_data.setVisibility(View.GONE);
                        category_list.setVisibility(View.VISIBLE);
                        category_list.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        message_no_data.setVisibility(View.VISIBLE);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "( ^_^ ) 没有找到相关商品哦", Toast.LENGTH_SHORT).show();
                            }
                        });

                        category_list.setVisibility(View.GONE);
                    }
					// When the goods came from the cache, the adapter is bound to the global list
					// itself, and goodEntityList is a copy of it. Later pages are appended to
					// both, so the adapter and click handlers still see the same items.
					if(bLoadGlobalData){
						bLoadGlobalData = false;
						goodAdapter = new CartRightAdapter(getActivity(), Constant.categoryGoodEntityList);
					}
					else
						goodAdapter = new CartRightAdapter(getActivity(), goodEntityList);

                    category_list.setAdapter(goodAdapter);
                    goodAdapter.notifyDataSetChanged();

					// After onResume this state is the one loadDatas took from
					// Constant.categoryParcelable, so the list returns to its last position.
					if (parcelableState != null) {
						category_list.getRefreshableView().onRestoreInstanceState(parcelableState);
					}
					parcelableState = category_list.getRefreshableView().onSaveInstanceState();
                    category_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    break;
                // Sent when the returned page number equals the page count.
                case REFRESGBASE:
                    category_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    break;
                case FAILED:
                    // Sent only when the left-category reply succeeded but held no entries.
                    Toast.makeText(getActivity(), "获取一级分类失败", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case 22:
                    // A cart removal succeeded, so the quantity of the good at collectPosition is
                    // zeroed and the row is redrawn.
                    goodEntityList.get(collectPosition).setQuantity(0);
                    goodAdapter.notifyDataSetChanged();
                    break;
                case 34:
                    try {
                        // Any exception from the notify, such as goodAdapter not yet being
                        // created, is ignored.
                        goodAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    break;
                case 35://添加到收藏夹返回状态
                    String msgObj = (String) msg.obj;
                    if (msgObj != null) {
                        Toast.makeText(getActivity(), msgObj, Toast.LENGTH_SHORT).show();
                    }
                    // arg1 carries the server code. The favourite flag of the good at
                    // collectPosition flips only on Constant.SUCCESS, but the server message toast
                    // shows either way.
                    if (msg.arg1 != Constant.SUCCESS) {
                        break;
                    }
                    GoodEntity goodEntity = goodEntityList.get(collectPosition);
                    goodEntity.setIsCollect(!goodEntity.getIsCollect());
                    goodEntityList.set(collectPosition, goodEntity);
                    goodAdapter.notifyDataSetChanged();
                    break;
                case 36:
                    // Sent when a next-page request returned no goods. This notifies the left
                    // category adapter and restores the goods list scroll state.
                    Toast.makeText(getActivity(), "亲，没有更多的商品了", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    if (parcelableState != null) {
                        category_list.getRefreshableView().onRestoreInstanceState(parcelableState);
                    }
					parcelableState = category_list.getRefreshableView().onSaveInstanceState();
                    break;
                case 73:
                    // Sent when the add button is pressed with the quantity already at stock.
                    Toast.makeText(getActivity(), R.string.understock, Toast.LENGTH_SHORT).show();
                    break;
                case 25:
                    // Rebuilds the tag row from rightHead, which always starts with "全部". The row
                    // stays hidden if the last swipe hid it.
                    lineBreakLayout.setPadding(8,8,6,0);
                    if(Constant.bHideSecondCategory)
                        textName_list.setVisibility(View.GONE);
                    else
                        textName_list.setVisibility(View.VISIBLE);
                    if(lineBreakLayout.getChildCount()>0){
                        lineBreakLayout.removeAllViews();
                    }

                    final List<Category> categories = (List<Category>) msg.obj;
                    // Keeps right_index valid for the new tag list: for example 4 with only 3 tags
                    // becomes 0.
                    if(right_index>=categories.size())
                        right_index=0;
                    // The chosen tag's id becomes the global category before page 1 is requested,
                    // so the goods load while the tag views are still being built.
                    Constant.categoryId= categories.get(right_index).getId();
                    loadDatas(true, 1);
                    textViewList = new ArrayList<>();
                    for (int i=0;i<categories.size();i++){
                        // Stops building tags if the fragment has been detached, since there is no
                        // context for new views.
                        if(getActivity()==null)
                        {
                            return;
                        }
                        final TextView textView_i = new TextView(getActivity());
                        textViewList.add(textView_i);
                        textView_i.setTextColor(Color.parseColor("#999999"));
                        textView_i.setTextSize(16);
                        textView_i.setText(categories.get(i).getName());
                        // The tag holds the category id that its click handler reads back.
                        textView_i.setTag(categories.get(i).getId());

                        final int position = i;
                        textView_i.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clicking the selected tag does nothing. Any other tag is
                                // highlighted, becomes the global category, and reloads goods from
                                // page 1.
                                if(right_index != position){
                                    setClickItem(position);
                                    progressDialog.show();
                                    Constant.categoryId = (String) textView_i.getTag();
                                    right_index = position;
                                    loadDatas(true, 1);
                                }
                            }
                        });
                        lineBreakLayout.addView(textView_i,i);
                    }
                    // Highlights the tag chosen above, which is usually "全部" after a left-category
                    // change.
                    setClickItem(right_index);
                    break;
                default:
                    // Also reached by code 23, which onRemoteAccessResult sends when a cart
                    // removal fails.
                    Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads cart quantities from storage, because other screens may have changed them, and
        // updates the cart badge with their total.
        listMaps = stringUtil.getCartListInfo(getActivity(),"cartlist");
        if (stringUtil.getCartCount(listMaps)>0) {
            navigationItem_count_5.setVisibility(View.VISIBLE);
            navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
        } else {
            navigationItem_count_5.setVisibility(View.INVISIBLE);
        }

        // Makes the next loadDatas call reuse the cached goods and saved scroll position. The
        // left-category request below starts the loading chain again.
        Constant.bOnResumeCategory = true;
        remoteAccess.remoteGet(Constant.getCategoryByLeft, null, HashMap.class, "5m", this);
        MainActivity activity = (MainActivity)getActivity();
		activity.autoLoginUrl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Kept in a static field so the next instance can restore the goods list position through
		// loadDatas.
		Constant.categoryParcelable = category_list.getRefreshableView().onSaveInstanceState();

    }

    /**
     * Gives the tag at position the highlight colour and the others the normal colour. It loops
     * over rightHead's size and indexes textViewList, so both must come from the same tag list, as
     * message 25 ensures.
     */
    protected void setClickItem(int position) {
        for (int i = 0; i < rightHead.size(); i++) {
            if (textViewList != null && textViewList.get(i) != null) {
                if (i == position) {
                    textViewList.get(i).setTextColor(Color.parseColor("#fe6000"));
                } else {
                    textViewList.get(i).setTextColor(Color.parseColor("#999999"));
                }
            }
        }
    }

    @Override
    public void onRemoteAccessResult(final String url, RemoteAccessResult remoteAccessResult) {
        if (url.indexOf(Constant.getCategoryByLeft) >= 0) {//获取左侧一级类别成功
            // A non-success code for the left categories sends no message at all.
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                List<HashMap<String, Object>> Lists = (List<HashMap<String, Object>>) remoteAccessResult.getData();
                if (Lists.size() > 0) {
                    List<Category> categoryList = new ArrayList<>();
                    // The special-offer pseudo-category is always entry 0 and uses the school id
                    // as its id.
                    categoryList.add(new Category(schoolId, "特惠专区", "", "", ""));

                    for (HashMap<String, Object> map : Lists) {
                        Category category = new Category();
                        category.setId(map.get("id").toString());
                        if (map.get("id").toString().equals(Constant.categoryId)) {
                            // One more than the reply position because of the entry prepended
                            // above. For example, a match at position 2 gives index 3. With no
                            // match, index keeps its previous value.
                            index = Lists.indexOf(map)+1;
                        }
                        category.setName(map.get("text").toString());
                        category.setParentId(map.get("parentId").toString());
                        category.setImageUrl(map.get("pictureId").toString());
                        categoryList.add(category);
                    }
                    categoryRootList = categoryList;
                    Message msg = new Message();
                    msg.what = SUCCESSROOT;
                    msg.obj = categoryList;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = FAILED;
                    handler.sendMessage(msg);
                }
            }
        } else if (url.indexOf(Constant.getCategoryByRight) >= 0) {//获取二级类别成功
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                // Rebuilds rightHead in place. The leading "全部" tag carries the current top-level
                // id, so choosing it lists the whole parent category. cateString "" sends later
                // goods requests to the normal list endpoint.
                bShowSpecial = false;
                String jsonString = (String) remoteAccessResult.getData();
                Log.i("data....", jsonString);
                try {
                    jsonList = new JSONArray(jsonString);
                    Message msg = new Message();
                    msg.what = 25;
                    cateString = "";
                    if(rightHead.size()>0){
                        rightHead.clear();
                    }
                    rightHead.add(new Category(Constant.categoryId,"全部","","",""));
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jsonObject = jsonList.getJSONObject(i);
                        Category category = new Category();
                        category.setId(jsonObject.get("id").toString());
                        category.setName(jsonObject.get("text").toString());
                        category.setParentId(jsonObject.get("parentId").toString());
                        category.setImageUrl(jsonObject.get("pictureId").toString());
                        rightHead.add(category);
                    }

                    msg.obj = rightHead;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    // A parse error is only logged, and no message is sent.
                    e.printStackTrace();
                }
            }
        }else if (url.indexOf(Constant.getSpecialOfferCategory) >= 0) {//获取一级类别特惠商品成功
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                // Like the branch above, but for special offers: the "全部" tag has an empty id, tag
                // names come from the "name" key, and cateString routes goods to the special-offer
                // endpoint.
                bShowSpecial = true;
                String jsonString = (String) remoteAccessResult.getData();
                Log.i("data....", jsonString);
                try {
                    jsonList = new JSONArray(jsonString);

                    Message msg = new Message();
                    msg.what = 25;
                    cateString="特惠专区";
                    if(rightHead.size()>0){
                        rightHead.clear();
                    }
                    rightHead.add(new Category("","全部","","",""));
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jsonObject = jsonList.getJSONObject(i);
                        Category category = new Category();
                        category.setId(jsonObject.get("id").toString());
                        category.setName(jsonObject.get("name").toString());
                        rightHead.add(category);
                    }

                    msg.obj = rightHead;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (url.indexOf(Constant.getGoodListUrl) >= 0
                || url.indexOf(Constant.getSpecialOfferGoodsByCategoryId) >= 0) {
            // The reply message has the form "page#count". For example, "2#5" stores page 2 and a
            // count of 5, and paging ends when they are equal.
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {//获取商品列表成功
                Message msg = new Message();
                msg.what = REFRESH;
                handler.sendMessage(msg);

                String message = remoteAccessResult.getMessage();
                String[] parts = message.split("#");
                Constant.categoryPage = Integer.parseInt(parts[0]);
                count = Integer.parseInt(parts[1]);
                if (Constant.categoryPage == count) {
                    Message msg1 = new Message();
                    msg1.what = REFRESGBASE;
                    handler.sendMessage(msg1);
                }
                // A page-1 reply replaces both goodEntityList and the global cache with the new
                // goods.
                if (flag) {
                    List<HashMap<String, Object>> Lists = (List<HashMap<String, Object>>) remoteAccessResult.getData();
                    goodEntityList = new ArrayList<>();
                    Constant.categoryGoodEntityList.clear();


                    for (HashMap<String, Object> map : Lists) {
                        GoodEntity goodEntity = new GoodEntity();
                        goodEntity.setId(map.get("id").toString());
                        goodEntity.setTitle(map.get("name").toString());
                        goodEntity.setPrice(map.get("price").toString());

                        goodEntity.setImg(map.get("pictureId").toString());
                        goodEntity.setUnit(map.get("unit").toString());
                        goodEntity.setIsCollect((boolean) map.get("isCollect"));
                        goodEntity.setIsAddCart((boolean) map.get("isAddCart"));
                        // Stock arrives as decimal text and must contain a point. For example,
                        // "12.0" is cut to "12" and parsed to 12.
                        goodEntity.setStock(Integer.parseInt(map.get("stock").toString().substring(0, map.get("stock").toString().indexOf("."))));
                        // Only special-offer goods get a cost price, and a blank value is stored
                        // as an empty string.
                        if (url.indexOf(Constant.getSpecialOfferGoodsByCategoryId) >= 0) {//特订商品添加原价格属性
                            if (map.get("costPrice").toString() != null && !map.get("costPrice").toString().equals("")) {
                                goodEntity.setCostprice(map.get("costPrice").toString());
                            } else {
                                goodEntity.setCostprice("");
                            }
                        }
                        if (map.get("subTitle") != null) {

                            goodEntity.setSubTitle(map.get("subTitle").toString());
                        } else {
                            // Goods without a subtitle get this fixed default.
                            goodEntity.setSubTitle("一call即发，一刻即达");
                        }
                        goodEntityList.add(goodEntity);
                        Constant.categoryGoodEntityList.add(goodEntity);
                    }
                    Message msg1 = new Message();
                    msg1.what = SETADAPTER;
                    handler.sendMessage(msg1);
                } else {
                    // A later page is parsed into a temporary list. An empty page sends message
                    // 36, and a non-empty one is appended to both lists only if a first page has
                    // been loaded.
                    List<HashMap<String, Object>> Lists = (List<HashMap<String, Object>>) remoteAccessResult.getData();
                    List<GoodEntity> tempList = new ArrayList<>();
                    for (HashMap<String, Object> map : Lists) {
                        GoodEntity goodEntity = new GoodEntity();
                        goodEntity.setId(map.get("id").toString());
                        goodEntity.setPrice(map.get("price").toString());
                        goodEntity.setTitle(map.get("name").toString());
                        goodEntity.setImg(map.get("pictureId").toString());
                        goodEntity.setUnit(map.get("unit").toString());
                        goodEntity.setIsCollect((boolean) map.get("isCollect"));
                        goodEntity.setIsAddCart((boolean) map.get("isAddCart"));
                        goodEntity.setStock(Integer.parseInt(map.get("stock").toString().substring(0, map.get("stock").toString().indexOf("."))));
                        if (url.indexOf(Constant.getSpecialOfferGoodsByCategoryId) >= 0) {//特订商品添加原价格属性
                            goodEntity.setCostprice(map.get("costPrice").toString());
                        }

                        if (map.get("subTitle") != null) {
                            goodEntity.setSubTitle(map.get("subTitle").toString());
                        } else {
                            goodEntity.setSubTitle("一call即发，一刻即达");
                        }
                        tempList.add(goodEntity);
                    }
                    if (tempList.size() == 0) {
                        Message msg1 = new Message();
                        msg1.what = 36;
                        handler.sendMessage(msg1);
                    } else {
                        if (goodEntityList != null) {
                            goodEntityList.addAll(tempList);
                            Constant.categoryGoodEntityList.addAll(tempList);
                            Message msg1 = new Message();
                            msg1.what = SUCCESS;
                            handler.sendMessage(msg1);
                        }
                    }
                }
            } else {//获取商品列表失败
                // A failed goods request still ends the refresh and closes the dialog.
                Message msg = new Message();
                msg.what = REFRESH;
                handler.sendMessage(msg);
            }
        } else if (url.indexOf(Constant.addCollectionUrl) >= 0) {//添加到收藏
            // The favourite reply is passed on whatever its code; the handler decides with arg1
            // whether to flip the flag.
            String msgStr = remoteAccessResult.getMessage();
            Message message = new Message();
            message.what = 35;
            message.arg1 = remoteAccessResult.getCode();
            message.obj = msgStr;
            handler.sendMessage(message);
        } else if (url.indexOf(Constant.addCartListUrl) >= 0) {//添加商品到购物车
            // An add-to-cart reply only causes a redraw, whatever its code.
            String msgStr = remoteAccessResult.getMessage();
            Message message = new Message();
            message.what = 34;
            message.obj = msgStr;
            handler.sendMessage(message);
        } else if (url.indexOf(Constant.delCartListUrl) >= 0) {
            // A successful removal zeroes the row through message 22. Any other code sends 23,
            // which the handler shows as a generic error toast.
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                String msgStr = remoteAccessResult.getMessage();
                Message message = new Message();
                message.what = 22;
                message.obj = msgStr;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(23);
            }
        }
    }

    @Override
    public void onRemoteAccessFile(String url, String fileId, String storagePath) {

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog and detaches the touch listener before the view goes away, so a late
        // touch or reply does not use a removed view.
        progressDialog.dismiss();
        ((MainActivity) getActivity()).unRegisterMyTouchListener(this);

    }
    /**
     * Requests one page of goods for the global categoryId, or on the first call after onResume
     * shows the cached goods instead. direction true means start over at page 1; false means the
     * page after the given one.
     */
    private void loadDatas(boolean direction, int page) {//商品list
        if (schoolId == null || "".equals(schoolId)) {
            Toast.makeText(getActivity(), "请选择学校", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, with direction false and page 2, page 3 is requested.
        page = direction ? 1 : ++page;

        boolean bOnResumeCategory = Constant.bOnResumeCategory;
        // Outside the resume path the saved scroll state is dropped, so a new list starts at the
        // top.
        if (parcelableState != null && !bOnResumeCategory) {
            parcelableState = null;
        }
        // The resume flag is used once. The cached scroll position is taken and cleared, and if
        // goods are cached they are shown through SETADAPTER without a network request.
        if (bOnResumeCategory) {
            Constant.bOnResumeCategory = false;
        	if(Constant.categoryParcelable != null) {
                parcelableState = Constant.categoryParcelable;
				Constant.categoryParcelable = null;
            }

			if(!Constant.categoryGoodEntityList.isEmpty()){
				bLoadGlobalData = true;
				goodEntityList = new ArrayList<>(Constant.categoryGoodEntityList);
				Message msg = new Message();
                msg.what = SETADAPTER;
                handler.sendMessage(msg);
                return;
			}
        }
        // Tells the goods reply branch whether to replace the list or append to it.
        flag = direction;

        if (cateString.equals("")) {//加载商品信息
            List<BasicNameValuePair> categoryList = new ArrayList<BasicNameValuePair>();
            // The filter pair is added whenever filterStr is not the empty string, including when
            // it was never assigned.
            if (!"".equals(filterStr))
                categoryList.add(new BasicNameValuePair("filterStr", filterStr));
            categoryList.add(new BasicNameValuePair("companyId", schoolId));
            categoryList.add(new BasicNameValuePair("categoryId", Constant.categoryId));
            // 20 goods per page. Both endpoints use the same page size, and the page count in the
            // reply is checked against this paging.
            categoryList.add(new BasicNameValuePair("rows", "20"));
            categoryList.add(new BasicNameValuePair("sort", sort));
            categoryList.add(new BasicNameValuePair("order", order));
            categoryList.add(new BasicNameValuePair("page", String.valueOf(page)));
            categoryList.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId", null)));
            remoteAccess.remoteGet(Constant.getGoodListUrl, categoryList, HashMap.class, this);
        } else if (cateString.equals("特惠专区")) {//加载特惠商品列表
            List<BasicNameValuePair> vpnsSpec = new ArrayList<BasicNameValuePair>();
            vpnsSpec.add(new BasicNameValuePair("categoryId", Constant.categoryId));
            vpnsSpec.add(new BasicNameValuePair("page", "" + page));
            vpnsSpec.add(new BasicNameValuePair("sort", "saleCount"));
            vpnsSpec.add(new BasicNameValuePair("order", "asc"));
            // The special-offer query reads the school id straight from preferences and uses fixed
            // sort values, not the sort and order fields.
            vpnsSpec.add(new BasicNameValuePair("companyId", sharedPreferences.getString("schoolId", null)));
            vpnsSpec.add(new BasicNameValuePair("rows", "20"));
            remoteAccess.remoteGet(Constant.getSpecialOfferGoodsByCategoryId, vpnsSpec, HashMap.class, this);

        }
    }

    @Override
    public void onRemoveObject(GoodEntity goodEntity, boolean flag) {

    }

    /**
     * Remembers the row and asks the server to remove the good from the cart. The reply comes back
     * as message 22 or 23.
     */
    @Override
    public void onRemoveCartClickListener(int position) {
        collectPosition = position;
        List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
        valuePairs.add(new BasicNameValuePair("ids", goodEntityList.get(position).getId()));
        remoteAccess.remoteAccess(Constant.delCartListUrl, valuePairs, this);

    }

    @Override
    public void onAddCartClickListener(int position, int count) {

        // Clicks within 1000 ms of the last add or favourite click are ignored silently. For
        // example, a click 500 ms after the previous one sends nothing.
        if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
            lastClickTime = System.currentTimeMillis();
            collectPosition = position;
            List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
            valuePairs.add(new BasicNameValuePair("goodsId", goodEntityList.get(position).getId()));
            valuePairs.add(new BasicNameValuePair("count", "" + count));
            remoteAccess.remoteAccess(Constant.addCartListUrl, valuePairs, this);//添加商品到购物车

        }

    }

    @Override
    public void onCollectionClickListener(int position) {
        // Shares the same throttle as adding to the cart. The reply arrives as message 35, which
        // flips the flag of the good at collectPosition.
        if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
            lastClickTime = System.currentTimeMillis();
            collectPosition = position;
            List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
            valuePairs.add(new BasicNameValuePair("id", goodEntityList.get(position).getId()));
            remoteAccess.remoteAccess(Constant.addCollectionUrl, valuePairs, this);
        }
    }

    @Override
    public void OnCallBackGoodCount(int checkInt, int position) {

    }

    /**
     * Called by MainActivity for touch events. A move more than 10 px up from the down position
     * hides the tag row, and more than 10 px down shows it. For example, down at 300 and move at
     * 280 gives 20, so the row hides. The choice is stored in Constant.bHideSecondCategory, so
     * message 25 keeps it, and the method always returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                y = (int) event.getY();
                System.out.println(y + "按下去的坐标");
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveY = (int) event.getY();
                System.out.println(moveY + "///////////////");
                System.out.println("y - moveY = " + (y - moveY));
                if (y - moveY > 10) {
                    textName_list.setVisibility(View.GONE);
                    Constant.bHideSecondCategory = true;
                } else if (y - moveY < -10) {
                    textName_list.setVisibility(View.VISIBLE);
                    Constant.bHideSecondCategory = false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Binds goods rows with quantity, stock, price and favourite controls. Its list is the list it
     * was given, which is either goodEntityList or the global cache. The host activity must
     * implement OnCartCount, or the constructor's cast throws.
     */
    private class CartRightAdapter extends BaseAdapter {
        List<GoodEntity> listGood;
        Drawable drawable;
        ViewHolder holder = null;
        Context context;
        OnCartCount onCartCount;
        int IMAGE_SIZE;
        /**
         * Holds the last good bound by getView and is reused across calls.
         */
        GoodEntity goodEntity;

        public CartRightAdapter(Context context, List<GoodEntity> listGood) {
            this.context = context;
            this.onCartCount = (OnCartCount) context;
            this.listGood = listGood;
        }


        @Override
        public int getCount() {
            return listGood.size();
        }

        @Override
        public Object getItem(int position) {
            return listGood.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.activity_tehui, null);
                holder.th_message = (TextView) convertView.findViewById(R.id.good_name);
                holder.th_xianjia = (TextView) convertView.findViewById(R.id.currentprice);
                holder.th_yuanjia = (TextView) convertView.findViewById(R.id.costprice);
                holder.th_image = (ImageView) convertView.findViewById(R.id.good_image);
                holder.content_th = (TextView) convertView.findViewById(R.id.content_th);
                holder.good_collect = (TextView) convertView.findViewById(R.id.good_collect_night);
                holder.image_add = (ImageView) convertView.findViewById(R.id.add_btn);
                holder.image_plus = (ImageView) convertView.findViewById(R.id.plus_btn);
                holder.edit_quantity = (EditText) convertView.findViewById(R.id.edit_quantity_th);
                holder.rela_layout = (RelativeLayout) convertView.findViewById(R.id.rela_layout);
                holder.sell_out = (TextView) convertView.findViewById(R.id.sell_out);
                holder.night = (LinearLayout) convertView.findViewById(R.id.night);
                holder.good_subtitle = (TextView) convertView.findViewById(R.id.good_subtitle);
                holder.oldpriceView = convertView.findViewById(R.id.oldpriceView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.th_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the good up in goodEntityList by position and opens its details with
                    // its cart count from listMaps, which is null if the good is not in the cart,
                    // its stock and its favourite flag.
                    GoodEntity goodEntity = goodEntityList.get(position);
                    Intent intent = new Intent(getActivity(),GoodDescriptionActivity.class);
                    intent.putExtra("goodId",goodEntity.getId());
                    intent.putExtra("count",(Serializable) listMaps.get(goodEntity.getId()));
                    intent.putExtra("stock",goodEntity.getStock());
                    intent.putExtra("iscollect",goodEntity.getIsCollect());
                    startActivity(intent);
                }
            });
            holder.th_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodEntity goodEntity = goodEntityList.get(position);
                    Intent intent = new Intent(getActivity(),GoodDescriptionActivity.class);
                    intent.putExtra("goodId",goodEntity.getId());
                    intent.putExtra("count",(Serializable) listMaps.get(goodEntity.getId()));
                    intent.putExtra("stock",goodEntity.getStock());
                    intent.putExtra("iscollect",goodEntity.getIsCollect());
                    startActivity(intent);
                }
            });

            convertView.setFocusable(false);
            holder.th_yuanjia.setVisibility(View.GONE);
            holder.good_collect.setTag(R.id.good_collect, position);
            holder.image_add.setTag(R.id.add_btn, position);
            holder.image_plus.setTag(R.id.plus_btn, position);
            try {
                // If this lookup throws, the field keeps the previously bound good.
                goodEntity = listGood.get(position);
            } catch (Exception e) {
            }
            System.out.println(goodEntity.getTitle() + "........................");

            // Quantity comes from the cart map, so it is null when the good is not in the cart.
            // That case is normalised to 0 below so later unboxing in the click handlers works.
            goodEntity.setQuantity(listMaps.get(goodEntity.getId()));
            if (goodEntity.getQuantity() != null && goodEntity.getQuantity() != 0) {
                holder.image_add.setBackgroundColor(Color.parseColor("#FE6000"));
                holder.image_plus.setBackgroundColor(Color.parseColor("#FE6000"));
                holder.edit_quantity.setBackgroundResource(R.drawable.bg_button_border1);
                holder.image_plus.setImageResource(R.drawable.icon_plus_on);
                holder.image_add.setImageResource(R.drawable.icon_add_on);
            } else {
                goodEntity.setQuantity(0);
                holder.image_add.setBackgroundResource(R.drawable.bg_button_border_zero);
                holder.image_plus.setBackgroundResource(R.drawable.bg_button_border_zero);
                holder.image_plus.setImageResource(R.drawable.icon_plus);
                holder.image_add.setImageResource(R.drawable.icon_add);
                holder.edit_quantity.setBackgroundResource(R.drawable.bg_button_border_zero);
            }
            holder.edit_quantity.setText("" + goodEntity.getQuantity());


            //修改字体颜色库存不足时库存==0
            if (goodEntity.getStock() != null && goodEntity.getStock() > 0) {
                holder.night.setVisibility(View.VISIBLE);
                holder.sell_out.setVisibility(View.INVISIBLE);
            } else {
                holder.night.setVisibility(View.INVISIBLE);
                holder.sell_out.setVisibility(View.VISIBLE);
            }
            holder.th_message.setText(goodEntity.getTitle());
            // An empty categoryId or special-offer mode shows stock as the subtitle and the cost
            // price with the old-price view. Normal goods show the subtitle and stock.
            if (Constant.categoryId.equals("") || bShowSpecial)//设置显示信息
            {
                holder.good_subtitle.setText("库存：" + goodEntity.getStock());
                holder.content_th.setText("￥ " + goodEntity.getCostprice());
                holder.oldpriceView.setVisibility(View.VISIBLE);
            } else {
                holder.good_subtitle.setText(goodEntity.getSubTitle());
                holder.content_th.setText("库存：" + goodEntity.getStock());
                holder.oldpriceView.setVisibility(View.INVISIBLE);
            }
            holder.th_xianjia.setText("￥ " + goodEntity.getPrice());
            holder.edit_quantity.setFocusable(false);

            // 显示收藏
            holder.good_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the view tag and is stored in collectPosition, so
                    // message 35 knows which good to flip.
                    int position = (int) v.getTag(R.id.good_collect);
                    collectPosition = position;
                    System.out.println(listGood.get(position).getTitle() + "@@@@@@@@@@");
                    List<BasicNameValuePair> valuePairs = new ArrayList<>();
                    valuePairs.add(new BasicNameValuePair("id", listGood.get(position).getId()));
                    remoteAccess.remoteAccess(Constant.addCollectionUrl, valuePairs, CategoryFragment.this);
                }
            });
            holder.image_plus.setOnClickListener(new View.OnClickListener() {//购物车减

                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag(R.id.plus_btn);
                    // Above 1 the quantity drops by one. At 1 the good is removed from the cart
                    // map and deleted on the server. At 0 nothing changes, but the map is still
                    // saved and the badge refreshed.
                    int count = listGood.get(position).getQuantity();
                    if (count > 1) {
                        listGood.get(position).setQuantity(--count);
                        listGood.set(position, listGood.get(position));
                        listMaps.put(listGood.get(position).getId(), count);
                    } else if (count == 1) {
                        listGood.get(position).setQuantity(0);
                        listGood.set(position, listGood.get(position));
                        listMaps.remove(listGood.get(position).getId());
                        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                        pairs.add(new BasicNameValuePair("ids", listGood.get(position).getId()));
                        remoteAccess.remoteAccess(Constant.delCartListUrl, pairs, CategoryFragment.this);
                    }
                    stringUtil.saveCartListInfo(getActivity(), "cartlist", listMaps);

                    if (stringUtil.getCartCount(listMaps) > 0) {
                        navigationItem_count_5.setVisibility(View.VISIBLE);
                        navigationItem_count_5.setText("" + stringUtil.getCartCount(listMaps));
                    } else {
                        navigationItem_count_5.setVisibility(View.INVISIBLE);
                    }
                    handler.sendEmptyMessage(34);
                }
            });
            holder.image_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag(R.id.add_btn);

                    int count = listGood.get(position).getQuantity();
                    // Adds one only below stock. For example, with stock 3 and quantity 3, message
                    // 73 shows the understock toast and nothing is saved.
                    if (count < listGood.get(position).getStock()) {
                        listGood.get(position).setQuantity(++count);
                        listGood.set(position, listGood.get(position));
                        listMaps.put(listGood.get(position).getId(), count);

                        stringUtil.saveCartListInfo(getActivity(), "cartlist", listMaps);

                        if (stringUtil.getCartCount(listMaps) > 0) {
                            navigationItem_count_5.setVisibility(View.VISIBLE);
                            navigationItem_count_5.setText("" + stringUtil.getCartCount(listMaps));
                        } else {
                            navigationItem_count_5.setVisibility(View.INVISIBLE);
                        }
                        handler.sendEmptyMessage(34);
                    } else {
                        handler.sendEmptyMessage(73);
                    }

                }
            });
            // The heart icon is drawn at a square size taken from this dimension, filled or
            // outlined by the favourite flag.
            IMAGE_SIZE = context.getResources().getDimensionPixelSize(
                    R.dimen.ad_dot_size_selected);
            if (goodEntity.getIsCollect()) {
                drawable = context.getResources().getDrawable(
                        R.drawable.nav_love_onc);
                drawable.setBounds(0, 0, IMAGE_SIZE, IMAGE_SIZE);
                holder.good_collect.setCompoundDrawables(drawable, null, null, null);
                holder.good_collect.setTextColor(Color.parseColor("#FE6000"));
            } else {
                drawable = context.getResources().getDrawable(
                        R.drawable.nav_lovec
                );
                drawable.setBounds(0, 0, IMAGE_SIZE, IMAGE_SIZE);//设置图片的大小
                holder.good_collect.setCompoundDrawables(drawable, null, null, null);
                holder.good_collect.setTextColor(Color.parseColor("#999999"));
            }
            // Loads a thumbnail by appending the image id and a thumb query parameter to the image
            // base URL.
            Glide.with(context).load(Constant.getImageUrl + goodEntity.getImg() + "?thumb=100x100").into(holder.th_image);

            return convertView;
        }

        /**
         * Caches the goods row views found on inflation, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private TextView th_message;
            private TextView th_xianjia, sell_out;
            private RelativeLayout rela_layout;
            private TextView th_yuanjia;
            private EditText edit_quantity;
            private ImageView th_image;
            private ImageView image_add;
            private ImageView image_plus;
            private TextView content_th;
            private TextView good_collect;
            private LinearLayout night;
            private TextView good_subtitle;
            private View oldpriceView;
        }
    }


    /**
     * Lists rightHead entries with the tag at right_index highlighted.
     */
    class HlvAdapter extends BaseAdapter{//二级展柜标签

        /**
         * Index of the highlighted tag. At -1, rows that are not selected keep whatever colour
         * their recycled view had.
         */
        int right_index = 0;

        public HlvAdapter(int right_index) {
            this.right_index = right_index;
        }

        public void setIndex(int index){
            this.right_index = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rightHead.size();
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

            ViewHolderHlv holderHlv;
            if(convertView == null) {
                holderHlv = new ViewHolderHlv();
                convertView = View.inflate(getActivity(),R.layout.hsv_list_head,null);
                holderHlv.title = (TextView) convertView.findViewById(R.id.head_title);
                holderHlv.goodsid = (TextView) convertView.findViewById(R.id.head_goodsid);
                convertView.setTag(holderHlv);
            } else {
                holderHlv = (ViewHolderHlv) convertView.getTag();
            }

            holderHlv.title.setText(rightHead.get(position).getName());
            holderHlv.goodsid.setText(rightHead.get(position).getId());

            // The selected row gets color17. Other rows get color20 unless right_index is -1, in
            // which case their colour is left unchanged.
            if(position == right_index )
                holderHlv.title.setTextColor(getResources().getColor(R.color.color17));
            else if(right_index != -1)
                holderHlv.title.setTextColor(getResources().getColor(R.color.color20));

            return convertView;
        }

        public class ViewHolderHlv{
            TextView title;
            TextView goodsid;
        }

    }

    /**
     * Caches the left category row's label and divider image.
     */
    private class ViewHolder {//标题位置参数
        TextView textView;
        ImageView right_line;
    }

    //	宝贝类别适配器
    class CategoryAdapter extends BaseAdapter {
        /**
         * Row of categoryRootList drawn as selected.
         */
        int index = 0;
        //		构造方法   通过外部传递过来indexs确定点击item的位置
        public CategoryAdapter(int index) {
            this.index = index;
        }
        //		在点击时调用notifyDataSetChanged()
        public void setIndex(int index) {
            this.index=index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Relies on categoryRootList being assigned before the adapter is set, as the
            // SUCCESSROOT case does.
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
//			声明viewholder将布局设置为null（为下一步做准备）获取数据源中的名字
            ViewHolder viewHolder ;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.category_list, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.category_list_view);
                viewHolder.right_line = (ImageView) convertView.findViewById(R.id.right_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText((categoryRootList.get(position).getName()));
            // The selected row hides its right divider, uses a white background and color17, and
            // shows an icon 6 px narrower than its natural width. Other rows show the divider with
            // color16 on color15.
            if (position == index) {
//				 设置tab点击item右边线隐藏
                viewHolder.right_line.setVisibility(View.INVISIBLE);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.color17));
                viewHolder.textView.setBackgroundColor(getResources().getColor(android.R.color.white));
                //点击时加载一个图标
                Drawable img = getActivity().getResources().getDrawable(
                        R.drawable.uik_filter_group_dw);
                //设置图片大小
                img.setBounds(0, 0, img.getMinimumWidth()-6, img.getMinimumHeight());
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
}
