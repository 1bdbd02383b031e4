/*
 * Shows a pull-to-refresh list of goods in one of two modes, and lets the user change cart
 * quantities, toggle collection and delete selected collection entries. The flag field picks the
 * mode: loadDatas and the tab clicks request either getQuickBuyUrl with the stored buyerId or
 * getCollectionUrl. onRemoteAccessResult turns each response into a what code posted to handler,
 * which updates the views on the handler's thread. quickBuyData is the list shared by the adapter,
 * the GoodAdapter callbacks and the handler, while listMaps mirrors the cart quantities saved
 * under "cartlist". The host activity must implement OnFragmentChangeListener and contain the
 * school and badge views looked up in onCreateView.
 */
package com.ellarel.yicall.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.manager.OnFragmentChangeListener;
import com.ellarel.yicall.ui.component.GoodAdapter;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the remote-access callback plus GoodAdapter's OnAction and OnRomove, so the adapter
 * calls back here with row positions or entities, and those positions index into quickBuyData.
 */
public class QuickBuyFragment extends Fragment implements RemoteAccessCallbackInterface,GoodAdapter.OnAction,GoodAdapter.OnRomove {

    private View rootView;
    private StringUtil stringUtil;
    private RemoteAccess remoteAccess;
    private PullToRefreshListView quickBuyList;
    private FrameLayout frameLayout;
    private Activity activity;
    private OnFragmentChangeListener onFragmentChangeListener;
    private TextView hintText;
    private Button hintBtn;
    private ProgressDialog progressDialog;
    private LinearLayout noDataView;
    private TextView often_buy;
    private TextView my_favorite;
    private ImageView line_often_buy;
    private ImageView line_my_favorite;
    private SharedPreferences sharedPreferences;
    /**
     * Message codes for the handler. Its switch matches 49, 50, 51 and 52 as literals and only
     * REFRESGBASE by name, so changing these values does not change which case runs.
     */
    private final int SUCCESSC=49;
    private final int REFRESH=50;
    private final int FAILEDC=51;
    private final int SETADAPTER=52;
    private final int REFRESGBASE=53;
    /**
     * Selects the list: 0 loads the getQuickBuyUrl list, and any other value loads the collection
     * list and shows quick_select. It is also passed to each new GoodAdapter.
     */
    private int flag;
    private GoodAdapter goodAdapter;
    /**
     * Rows backing the adapter. They are replaced wholesale by the quick-buy response and rebuilt
     * in place for the collection response, and case 17 builds a new adapter after each load.
     */
    private List<GoodEntity> quickBuyData =new ArrayList<GoodEntity>();

    /**
     * Row whose collection request was sent last; case 19 toggles that row when the response
     * succeeds.
     */
    private int collectPosition=0;

    private RelativeLayout quick_select;
    private CheckBox checkBox;
    private TextView quick_delete;
    private String KeyId;
    /**
     * Entities queued for deletion from the collection. It is filled by the select-all box and
     * onRemoveObject, joined into goodsIds on confirm, and cleared after a successful delete.
     */
    private List<GoodEntity> index_delete=new ArrayList<GoodEntity>();
    private int count=10;
    /**
     * Goods id to cart quantity. It is reloaded from the "cartlist" store at each loadDatas and
     * saved back after every cart change; ids absent from it give a null quantity.
     */
    private HashMap<String,Integer> listMaps=new HashMap<String,Integer>();
    private boolean isAddOrPuls=true;
    private TextView navigationItem_count_5;
    /**
     * Read by case 20's reload and by case 49 to compute the scroll target.
     */
    private int page=0;
    /**
     * Holds the last direction passed to loadDatas.
     */
    private boolean refflag=false;
    private int checkInt;
    private int adapterFlag=0;
    /**
     * Static, so the one-second throttle in onCollectionClickListener is shared by all instances
     * and starts from class-load time.
     */
    private static long lastClickTime=System.currentTimeMillis();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // OnFragmentChangeListener; the listener is later used by the go-shopping button.
        onFragmentChangeListener= (OnFragmentChangeListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // buyerId for the quick-buy request is read from this preference file; a missing key sends
        // an empty string.
        sharedPreferences=getActivity().getSharedPreferences("buyer_android", Context.MODE_PRIVATE);
        rootView=inflater.inflate(R.layout.fragment_quick_buy, null);
        activity=getActivity();

        // These views belong to the host activity's layout, not rootView, so the activity must
        // already contain them when this runs; the school button is hidden while this screen
        // shows.
        ImageView school_change_btn= (ImageView) activity.findViewById(R.id.school_change_btn);
        school_change_btn.setVisibility(View.INVISIBLE);
        LinearLayout school_linear= (LinearLayout) activity.findViewById(R.id.school_linear);
        school_linear.setClickable(false);

       navigationItem_count_5= (TextView) activity.findViewById(R.id.navigationItem_5);
        stringUtil=new StringUtil();

        quickBuyList= (PullToRefreshListView) rootView.findViewById(R.id.quick_buy_list);
        remoteAccess=new RemoteAccess(getActivity());
        frameLayout= (FrameLayout) rootView.findViewById(R.id.frame_layout);
        hintText= (TextView) rootView.findViewById(R.id.user_hint_one);
        hintBtn= (Button) rootView.findViewById(R.id.go_shopping_btn);
        noDataView= (LinearLayout) rootView.findViewById(R.id.view_no_data);
        often_buy= (TextView) rootView.findViewById(R.id.often_buy);
        often_buy.setOnClickListener(onClickListener);
        my_favorite= (TextView) rootView.findViewById(R.id.my_favorite);
        line_often_buy= (ImageView) rootView.findViewById(R.id.line_often_buy);
        line_my_favorite= (ImageView) rootView.findViewById(R.id.line_my_favorite);
        checkBox= (CheckBox) rootView.findViewById(R.id.all_chexkBox);
        quick_select= (RelativeLayout) rootView.findViewById(R.id.quick_select);
        quick_delete= (TextView) rootView.findViewById(R.id.quick_delete);

        my_favorite.setOnClickListener(onClickListener);
        hintText.setText(R.string.user_hint_two);
        hintBtn.setOnClickListener(onClickListener);
        checkBox.setOnClickListener(onClickListener);
        quick_delete.setOnClickListener(onClickListener);


		// The content frame stays hidden until a load reaches case 17, which shows it whether or
		// not rows arrived.
		frameLayout.setVisibility(View.INVISIBLE);
        // Only pulling from the end is enabled, and scrolling is blocked while a refresh runs.
        quickBuyList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        quickBuyList.setScrollingWhileRefreshingEnabled(false);
       progressDialog=new ProgressDialog(getActivity(),0);
        progressDialog.setMessage("正在加载...");
        quickBuyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The dialog stays up until the handler reaches case 17, 49, 50 or 51, or until
        // onDestroyView.
        progressDialog.show();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list for the current flag on every resume. loadDatas refreshes listMaps
        // synchronously before the request, so the badge below already reflects the stored cart
        // quantities.
        loadDatas(true,1);
        if (stringUtil.getCartCount(listMaps)>0){
            navigationItem_count_5.setVisibility(View.VISIBLE);
            navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
        }else{
            navigationItem_count_5.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes listMaps, then starts one asynchronous GET chosen by flag; the result comes back
     * through onRemoteAccessResult. When direction is false, the page argument is incremented
     * locally before use. The collection branch requests page 1 with 30 rows and restyles the tabs
     * to the collection state.
     */
    public  void loadDatas(boolean direction,int page){
        if(!direction){
            page=page+1;
        }
        refflag=direction;
        // Cart quantities are reloaded here so that rows built from the next response pick up the
        // latest saved quantities.
        listMaps=stringUtil.getCartListInfo(getActivity(),"cartlist");
        List<BasicNameValuePair> bnvps=new ArrayList<BasicNameValuePair>();
        if (flag==0){
            bnvps.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId", "")));
            remoteAccess.remoteGet(Constant.getQuickBuyUrl, bnvps, GoodEntity.class, this);
        }else{
            bnvps.add(new BasicNameValuePair("maxCount","30"));
            often_buy.setTextColor(Color.parseColor("#DEDEDE"));
            line_often_buy.setBackgroundResource(R.drawable.draw_line);
            my_favorite.setTextColor(Color.parseColor("#FE6000"));
            line_my_favorite.setBackgroundResource(R.drawable.draw_red);
            quick_select.setVisibility(View.VISIBLE);
            List<BasicNameValuePair> bnvpsp=new ArrayList<BasicNameValuePair>();
            bnvpsp.add(new BasicNameValuePair("page","1"));
            bnvpsp.add(new BasicNameValuePair("rows","30"));
            remoteAccess.remoteGet(Constant.getCollectionUrl,bnvpsp, null, this);
        }
    }

    @Override
    public void onRemoteAccessResult(String url,RemoteAccessResult remoteAccessResult) {

        // Dispatches on a substring match of the request URL in this order; the first branch whose
        // constant occurs in url handles it.
        if (url.indexOf(Constant.getQuickBuyUrl)>=0){
            if (remoteAccessResult.getCode()==Constant.SUCCESS){
                quickBuyData.clear();
                // The response data is cast to a list of GoodEntity, matching the GoodEntity.class
                // passed to remoteGet. Each row's quantity is then taken from listMaps and is null
                // for goods not in the cart.
                quickBuyData=(List<GoodEntity>)remoteAccessResult.getData();
                for (int j=0;j<quickBuyData.size();j++){
                    quickBuyData.get(j).setQuantity(listMaps.get(quickBuyData.get(j).getId()));
                }
                // 17 builds a fresh adapter on the handler's thread; 51 shows an error toast and
                // closes the dialog.
                handler.sendEmptyMessage(17);
            }else{
                handler.sendEmptyMessage(51);
            }

        }else if(url.indexOf(Constant.addCartListUrl)>=0){
                // A cart-add response only triggers a redraw through case 18; the message text is
                // attached, but case 18 does not read it.
                String msgStr=remoteAccessResult.getMessage();
                Message  message=new Message();
                message.what=18;
                message.obj=msgStr;
                handler.sendMessage(message);
        }else if (url.indexOf(Constant.addCollectionUrl)>=0){
            String msgStr=remoteAccessResult.getMessage();
            Message message=new Message();
            message.what=19;
            // arg1 carries the server code, so case 19 can toast the message in every case but
            // toggle the row only on success.
            message.arg1=remoteAccessResult.getCode();
            message.obj=msgStr;
            handler.sendMessage(message);
        }else if (url.indexOf(Constant.getCollectionUrl)>=0){
            if (remoteAccessResult.getCode()==Constant.SUCCESS){
                // This request passed no class to remoteGet, and its data is read as a JSON array
                // string and mapped field by field.
                String result=(String)remoteAccessResult.getData();
                try {
                    if (quickBuyData.size()>0){
                        quickBuyData.clear();
                    }
                    JSONArray array=new JSONArray(result);
                    for (int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        GoodEntity entity=new GoodEntity();
                        entity.setId(object.getString("id"));
                        entity.setTitle(object.getString("name"));
                        entity.setName(object.getString("name"));
                        entity.setImg(object.getString("pictureId"));
                        entity.setPictureId(object.getString("pictureId"));
                        // price is read as a double and stored as its string form, e.g. 12 becomes
                        // "12.0".
                        entity.setPrice(""+object.getDouble("price"));
                        entity.setIsAddCart(object.getBoolean("isAddCart"));
                        entity.setIsCollect(object.getBoolean("isCollect"));
                        entity.setSubTitle(object.getString("subTitle"));
                        entity.setQuantity(listMaps.get(object.getString("id")));
                        // stock arrives as a string and is parsed, so a non-numeric value throws
                        // NumberFormatException. Any exception in this block is only printed, no
                        // handler message is sent, and the progress dialog stays open.
                        entity.setStock(Integer.parseInt(object.getString("stock")));
                        entity.setUnit(object.getString("unit").toString());
                        quickBuyData.add(entity);
                    }
                    handler.sendEmptyMessage(17);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                handler.sendEmptyMessage(51);
            }
		}else if (url.indexOf(Constant.delCollectionUrl)>=0){
            if (remoteAccessResult.getCode()==Constant.SUCCESS){
                String msgStr=remoteAccessResult.getMessage();
                Message message=new Message();
                // 20 removes the queued entries locally and reloads the list; 21 only shows a
                // toast.
                message.what=20;
                message.obj=msgStr;
                handler.sendMessage(message);
            }else{
                handler.sendEmptyMessage(21);
            }

        }else if (url.indexOf(Constant.delCartListUrl)>=0){
			if (remoteAccessResult.getCode()==Constant.SUCCESS){
				String msgStr=remoteAccessResult.getMessage();
				Message message=new Message();
				message.what=22;
				message.obj=msgStr;
				handler.sendMessage(message);
			}else{
				handler.sendEmptyMessage(23);
			}
		}
    }

    @Override
    public void onRemoteAccessFile(String url, String fileId, String storagePath) {

    }

    @Override
    public void onAddCartClickListener(int position,int count) {
        // Ignores positions beyond the list. The new total is the current quantity (null counts as
        // 0) plus count. For example, quantity 2, count 1 and stock 3 give 3, which is saved,
        // while stock 2 sends 57 for the understock toast and changes nothing.
        if (quickBuyData.size()>position){
            int counts=(quickBuyData.get(position).getQuantity()==null?0:quickBuyData.get(position).getQuantity().intValue())+count;
            if (counts>quickBuyData.get(position).getStock().intValue()){
                handler.sendEmptyMessage(57);
            }else{
                quickBuyData.get(position).setQuantity(counts);
                quickBuyData.set(position,quickBuyData.get(position));
                // The map is written and persisted before the badge is recomputed from it, so the
                // badge shows the new total across all goods.
                listMaps.put(quickBuyData.get(position).getId(),counts);
                stringUtil.saveCartListInfo(getActivity(),"cartlist",listMaps);
                if (stringUtil.getCartCount(listMaps)>0){
                    navigationItem_count_5.setVisibility(View.VISIBLE);
                    navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
                }else{
                    navigationItem_count_5.setVisibility(View.INVISIBLE);
                }
                handler.sendEmptyMessage(18);
            }

        }
    }

    @Override
    public void onRemoveCartClickListener(int position) {
        // Clears the row locally, drops it from the stored cart and updates the badge first, then
        // asks the server to delete the cart entry by id; the local state does not wait for that
        // response.
        quickBuyData.get(position).setQuantity(0);
        quickBuyData.set(position,quickBuyData.get(position));
        listMaps.remove(quickBuyData.get(position).getId());
        stringUtil.saveCartListInfo(getActivity(),"cartlist",listMaps);
        if (stringUtil.getCartCount(listMaps)>0){
            navigationItem_count_5.setVisibility(View.VISIBLE);
            navigationItem_count_5.setText(""+stringUtil.getCartCount(listMaps));
        }else{
            navigationItem_count_5.setVisibility(View.INVISIBLE);
        }
        handler.sendEmptyMessage(18);
		List<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("ids",quickBuyData.get(position).getId()));
		remoteAccess.remoteAccess(Constant.delCartListUrl,pairs,this);
    }

    @Override
    public void onCollectionClickListener(int position) {

        // Throttles to one request per second. With lastClickTime at 5000 ms, a click at 5800 is
        // ignored, and one at 6000 goes through and becomes the new mark.
        if (System.currentTimeMillis()-lastClickTime>=1000){
            lastClickTime=System.currentTimeMillis();
            // Overwritten on each accepted click, so case 19 toggles whichever row was requested
            // last.
            collectPosition=position;
            System.out.println(quickBuyData.get(position).getTitle()+"@@@@@@@@@@");
            List<BasicNameValuePair> valuePairs=new ArrayList<BasicNameValuePair>();
            valuePairs.add(new BasicNameValuePair("id",quickBuyData.get(position).getId()));
            remoteAccess.remoteAccess(Constant.addCollectionUrl,valuePairs,this);
        }

    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment; every view update from network results goes through here.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //加载数据
                case 17:
                    try {
                        checkBox.setChecked(false);
                        // A new adapter is built for every load with the current flag and row
                        // count, and the select-all box is unchecked each time.
                        goodAdapter=new GoodAdapter(QuickBuyFragment.this, quickBuyData,flag,quickBuyData.size());
                        if(quickBuyData.size()>0){
                            frameLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.INVISIBLE);
                            quickBuyList.setAdapter(goodAdapter);
                        }else{
                            frameLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.VISIBLE);
                            hintText.setText(R.string.user_coll_two);
                            hintBtn.setText(R.string.go_shopping);
                        }
                            goodAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                    break;
                    //商品加入购物车
                case 18:

                    goodAdapter.notifyDataSetChanged();
                    break;
                    //收藏成功
                case 19:
                    Toast.makeText(getActivity(),(String) msg.obj,Toast.LENGTH_SHORT).show();
                    if (msg.arg1!=Constant.SUCCESS){
                        break;
                    }
                    // Flips the row's collected state locally to match the server change.
                    GoodEntity goodEntity=quickBuyData.get(collectPosition);
                    goodEntity.setIsCollect(!goodEntity.getIsCollect());
                    quickBuyData.set(collectPosition,goodEntity);
                    goodAdapter.notifyDataSetChanged();
                    break;
                    //删除收藏成功
                case 20:
                    Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
                    // Removal relies on GoodEntity equality; the list is then fetched again from
                    // the server through loadDatas with the field page.
                    for(int i=0;i<index_delete.size();i++){
                        quickBuyData.remove(index_delete.get(i));
                    }
                    index_delete.clear();
                    loadDatas(true,page);
                    break;
                    //网络中断
                case 21:
                    Toast.makeText(getActivity(),"网络又中断了。。。",Toast.LENGTH_SHORT).show();
                    break;
                    //成功提交
                case 49:
                    goodAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    try {
                        // Pauses the handler's thread for one second before scrolling, and other
                        // UI work on that thread waits during that second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The scroll target is (page-1)*10 with a 500 ms animation, e.g. page 3
                    // scrolls to row 20.
                    quickBuyList.getRefreshableView().smoothScrollToPositionFromTop((page-1)*10,0,500);
                    break;
                    //刷新完成
                case 50:
                    // Ends the pull-to-refresh spinner and closes the dialog.
                    quickBuyList.onRefreshComplete();
                    progressDialog.dismiss();
                    break;
                   //失败
                case 51:
                    Toast.makeText(getActivity(),"出错了",Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case 52:
                    // Sets the current adapter again and restores end-only pulling; a null or
                    // empty list also shows a not-found toast.
                    if (quickBuyData==null||quickBuyData.size()<=0){
                        Toast.makeText(getActivity()," ( ^_^ ) 没有找到相关商品哦", Toast.LENGTH_SHORT).show();
                    }
                    quickBuyList.setAdapter(goodAdapter);
                    quickBuyList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

                    break;
                case REFRESGBASE:
                    quickBuyList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    break;
                   //库存不足
                case 57:
                    Toast.makeText(getActivity(),R.string.understock,Toast.LENGTH_SHORT).show();
                    break;
                    //选择删除项
                case 33:
                    Toast.makeText(getActivity(),"请选择所需要删除的商品",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.often_buy:
                    try {
                        // Switches to flag 0 and requests the quick-buy list directly. It does not
                        // reload listMaps as loadDatas does, so quantities come from the map
                        // loaded last.
                        progressDialog.show();
                        often_buy.setTextColor(Color.parseColor("#fe6000"));
                        line_often_buy.setBackgroundResource(R.drawable.draw_red);
                        my_favorite.setTextColor(Color.parseColor("#dedede"));
                        line_my_favorite.setBackgroundResource(R.drawable.draw_line);
                        quick_select.setVisibility(View.GONE);
                        flag=0;
                        List<BasicNameValuePair> bnvps=new ArrayList<BasicNameValuePair>();
                        bnvps.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId", "")));
                        remoteAccess.remoteGet(Constant.getQuickBuyUrl, bnvps, GoodEntity.class, QuickBuyFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.my_favorite:
                    try {
                        // Switches to flag 1 and requests page 1 of the collection with 30 rows;
                        // the response replaces the contents of quickBuyData.
                        flag=1;
                        progressDialog.show();
                        often_buy.setTextColor(Color.parseColor("#DEDEDE"));
                        line_often_buy.setBackgroundResource(R.drawable.draw_line);
                        line_my_favorite.setBackgroundResource(R.drawable.draw_red);
                        my_favorite.setTextColor(Color.parseColor("#FE6000"));
                        quick_select.setVisibility(View.VISIBLE);
                        List<BasicNameValuePair> bnvpsp=new ArrayList<BasicNameValuePair>();
                        bnvpsp.add(new BasicNameValuePair("page","1"));
                        bnvpsp.add(new BasicNameValuePair("rows","30"));
                        remoteAccess.remoteGet(Constant.getCollectionUrl,bnvpsp, null, QuickBuyFragment.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.go_shopping_btn:
                    // Asks the host activity to change the shown fragment.
                    onFragmentChangeListener.onFragmentChange();
                    break;
                case R.id.all_chexkBox:
                    // When checked, every row whose isCollect is true is set to false and queued
                    // in index_delete. When unchecked, every row is set to true and the queue is
                    // emptied. Rows that are already false when checking are not queued by this
                    // pass.
                    if (checkBox.isChecked()){
                        for (int i=0;i<quickBuyData.size();i++){
                            if (quickBuyData.get(i).getIsCollect()){
                                quickBuyData.get(i).setIsCollect(false);
                                quickBuyData.set(i,quickBuyData.get(i));
                                index_delete.add(quickBuyData.get(i));
                            }
                        }

                    }else{
                        for (int i=0;i<quickBuyData.size();i++){
                            quickBuyData.get(i).setIsCollect(true);
                            quickBuyData.set(i,quickBuyData.get(i));
                        }
                        index_delete.clear();
                    }
                    goodAdapter.notifyDataSetChanged();
                    break;
                case R.id.quick_delete:
                    // With nothing queued, case 33 asks the user to select items; otherwise a
                    // confirmation dialog is shown.
                    if (index_delete.size()==0){
                        handler.sendEmptyMessage(33);
                    }else{
                        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                        builder.setMessage("确定删除记录");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String date="";
                                List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
                                // Joins the queued ids with commas and no trailing comma, e.g. ids
                                // a, b and c give "a,b,c", and a single id gives "a".
                                for (int i=0;i<index_delete.size();i++) {
                                    if (i != index_delete.size() - 1) {
                                        date += index_delete.get(i).getId() + ",";
                                    } else {
                                        date += index_delete.get(i).getId();
                                    }
                                }
                                System.out.println(date + "|||||||||");
                                valuePairs.add(new BasicNameValuePair("goodsIds", date));
                                remoteAccess.remoteAccess(Constant.delCollectionUrl,valuePairs, QuickBuyFragment.this);
                                dialog.dismiss();
                            }
                        });
                        builder.create();
                        builder.show();
                    }
                    break;
            }
        }
    };
    //删除收藏列表所选项
    @Override
    public void onRemoveObject(GoodEntity index_d,boolean flag) {
        // Adds or removes one entity from the deletion queue, then checks the select-all box only
        // when the queue's size equals the row count. For example, 3 of 3 queued checks it, and 2
        // of 3 unchecks it.
        if (flag){
            index_delete.add(index_d);
        }else{
            index_delete.remove(index_d);
        }
        if (index_delete.size()==quickBuyData.size()){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog if it is still showing when the view goes away.
        progressDialog.dismiss();
    }

    @Override
    public void OnCallBackGoodCount(int checkInt, int position) {
        // Flips the row's isCollect flag and redraws the adapter.
        quickBuyData.get(position).setIsCollect(!quickBuyData.get(position).getIsCollect());
        quickBuyData.set(position,quickBuyData.get(position));
        goodAdapter.notifyDataSetChanged();
    }
}
