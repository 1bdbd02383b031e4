/*
 * Shows one category of goods as a paged pull-to-refresh list, lets the user pick quantities, and
 * totals the price of what is picked. Requests go through RemoteAccess, and replies come back to
 * onRemoteAccessResult and onRemoteAccessFile, which rebuild or extend the shared goods list. They
 * then post message codes to the Handler, which does the list, mode and dialog updates. Picks live
 * in listMaps, a map from good id to quantity that is read through StringUtil in onResume and
 * saved back under "break" after each change. The adapter reads listMaps to tick rows, so the map
 * must be current before notifyDataSetChanged.
 */
package com.ellarel.yicall.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.ui.fragment.CartFragment;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * The activity passes itself to remoteGet as the callback, so both reply methods below receive the
 * results of its own requests.
 */
public class BreakFastActivity extends ZActivity implements RemoteAccessCallbackInterface{
    private PullToRefreshListView listView; //实现上拉加载和下拉刷新
    private LinearLayout break_time;
    private TextView time_break_text;
    private TextView no_select;//清空列表
    private TextView break_sum_money;
    private TextView break_schedule;//预约时间
    private TimePickerDialog time_dialog;
    private RemoteAccess remoteAccess;//远程访问
    private ProgressDialog progressDialog;//进度框
    /**
     * A reload replaces this list with a new one, while a load-more appends to the current one, so
     * the adapter must be rebuilt after a reload but not after a load-more.
     */
    private List<GoodEntity> goodEntitie = new ArrayList<>();//商品集合
    private Calendar calendar;//java 时间封装类
    /**
     * The first adapter wraps the still empty list, so notifyDataSetChanged calls made before the
     * first reply have an adapter to act on.
     */
    private BreakFastAdapter adapter = new BreakFastAdapter(this, goodEntitie, 0);//listView适配器
    /**
     * Each code is a case in the handler below; image updates use the literal 34 instead of a
     * named code.
     */
    private final int REFRESH = 0x12;//更新UI成功
    private final int SUCCESS = 0x11;//远程访问成功
    private final int FAILED = 0x13;//远程访问失败
    private final int REFRESGBASE = 0x15;//关闭上拉加载更多
    private final int ADDCOLLECT =0x16;
    private final int SETADAPTER = 0x14;//设置listView适配器
    /**
     * page and count hold the current page and total page count from the last successful reply,
     * parsed from its message.
     */
    private int page=1, count=0;
    /**
     * True when the last request was a reload and false for a load-more; the reply reads it to
     * choose replace or append, so only one request should be outstanding at a time.
     */
    private boolean flag=false;
    private String KeyId;//Map的Key值
    /**
     * Maps good id to the picked quantity; a good is picked exactly when its id is a key here.
     */
    private HashMap<String,Integer> listMaps = new HashMap<>();
    private StringUtil stringUtil;
    /**
     * Cleared when a checkbox is ticked and set when one is unticked; the add button uses it as
     * the checked state for a row that was not ticked.
     */
    private boolean  isCheck=true;
    /**
     * Index into goodEntitie of the item that the next file callback fills in.
     */
    private int imageIndex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakfast);
        listView = (PullToRefreshListView)findViewById(R.id.break_listview);
        break_time = (LinearLayout) findViewById(R.id.break_time);
        time_break_text =(TextView)findViewById(R.id.time_break_text);
        no_select = (TextView)findViewById(R.id.no_select);
        break_sum_money = (TextView)findViewById(R.id.break_sum_money);
        break_schedule = (TextView)findViewById(R.id.break_schedule);
        calendar = Calendar.getInstance();
        remoteAccess = new RemoteAccess(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progress_hint));
        progressDialog.setCanceledOnTouchOutside(false);
        // BOTH allows pull-down reload and pull-up load-more; the handler narrows this to
        // pull-down only once the last page is reached.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setScrollingWhileRefreshingEnabled(true);
        no_select.setOnClickListener(onClickListener);
        break_schedule.setOnClickListener(onClickListener);
        break_time.setOnClickListener(onClickListener);
        stringUtil = new StringUtil();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field page is passed in, but loadDatas changes only its own parameter, so
                // the field moves only when a reply reports its page: with page 2, a pull-up asks
                // for page 3 and page stays 2 until a reply such as "3#5" arrives.
                loadDatas(refreshView.getScrollY()<0?true:false, page);//底部往上拉为false  顶部往下拉为true
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions here run one ahead of goodEntitie, so position 1 opens element
                // 0.
                GoodEntity goodEntity = goodEntitie.get(position-1);
                Intent intent = new Intent(BreakFastActivity.this,GoodDescriptionActivity.class);
                intent.putExtra("goodId",goodEntity.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns, page 1 is requested again and the stored picks are read
        // back, so changes made on other screens show up.
        loadDatas(true,1);
        // Reads the picks saved under "break", the same key every saveInfo call in this class
        // writes to.
        listMaps = stringUtil.getInfo(this,"break","breakfast");
    }

    private void loadDatas(boolean direction, int page) {
        progressDialog.show();
        // A reload forces page 1, while a load-more asks for one past the given page: with
        // direction false and page 2, pageNumber becomes 3.
        int pageNumber = (direction== true?page=1:++page);//第一次在onResume方法中加载 page为1 下拉刷新上拉加载  page值改变
        // Set before the request goes out, so the reply handler can tell which kind of load it
        // answers.
        flag = direction;
        List<BasicNameValuePair> categoryList = new ArrayList<>();
        categoryList.add(new BasicNameValuePair("buyerId",""));
        categoryList.add(new BasicNameValuePair("sort","saleCount"));
        categoryList.add(new BasicNameValuePair("order","asc"));
        // Every request from this screen asks for this same category and sort order; only the page
        // number varies.
        categoryList.add(new BasicNameValuePair("categoryId","6ca886c1aa0c4da693c666c3799315d8"));
        categoryList.add(new BasicNameValuePair("filterStr",""));
        categoryList.add(new BasicNameValuePair("page",String.valueOf(pageNumber)));
        // The answer arrives on onRemoteAccessResult with this URL, which the callback uses to
        // recognize it.
        remoteAccess.remoteGet(Constant.getGoodListUrl,categoryList,HashMap.class,this);
    }

    /**
     * 提供远程访问的返回结果
     * @param url    访问URL
     * @param remoteAccessResult    返回的结果
     */
    @Override
    public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
        if (url.indexOf(Constant.getGoodListUrl) >= 0){
            if(remoteAccessResult.getCode() == Constant.SUCCESS) {
                // REFRESH is posted first on success too, so the refresh indicator and progress
                // dialog close even if parsing below fails.
                Message message = new Message();
                message.what = REFRESH;
                handler.sendMessage(message);
                // File callbacks fill items in list order, so the counter starts at 0 for a reload
                // and at the first appended item for a load-more.
                imageIndex=flag?0:goodEntitie.size();
                // With "2#5", page becomes 2 and count 5; with "5#5", page equals count and
                // pull-up loading is switched off.
                String st[] = remoteAccessResult.getMessage().split("#");//st[0]为当前页，st[1]为总页数
                page = Integer.parseInt(st[0]);
                count = Integer.parseInt(st[1]);
                if(page == count){
                    Message message2 = new Message();
                    message2.what = REFRESGBASE;
                    handler.sendMessage(message2);
                }

                if(flag){//当下拉刷新或第一次加载的时候走这个
                    List<HashMap<String,Object>> hashMaps = (List<HashMap<String,Object>>)remoteAccessResult.getData();
                    // A new list is built instead of clearing the old one, so the adapter still on
                    // screen keeps its data until SETADAPTER installs the new adapter.
                    goodEntitie = new ArrayList<>();
                    for(HashMap<String,Object> map : hashMaps){
                        GoodEntity goodEntity = new GoodEntity();
                        goodEntity.setId(map.get("id").toString());
                        goodEntity.setTitle(map.get("name").toString());
                        goodEntity.setPrice(map.get("price").toString());
                        goodEntity.setImg(map.get("pictureId").toString());
                        goodEntity.setUnit(map.get("unit").toString());
                        // Reloaded goods start with quantity 0; the load-more branch below does
                        // not set a quantity.
                        goodEntity.setQuantity(0);
                        // These values are cast from Object to boolean, so each reply entry must
                        // carry isCollect and isAddCart as booleans, or the cast throws.
                        goodEntity.setIsCollect((boolean)map.get("isCollect"));
                        goodEntity.setIsAddCart((boolean)map.get("isAddCart"));
                        goodEntitie.add(goodEntity);
                    }
                    adapter = new BreakFastAdapter(BreakFastActivity.this, goodEntitie,0);
                    Message message1 = new Message();
                    message1.what = SETADAPTER;
                    handler.sendMessage(message1);
                }else{//上拉加载
                    List<HashMap<String,Object>> hashMaps = (List<HashMap<String,Object>>)remoteAccessResult.getData();
                    List<GoodEntity> tempList = new ArrayList<>();
                    for(HashMap<String,Object> map : hashMaps){
                        GoodEntity goodEntity = new GoodEntity();
                        goodEntity.setId(map.get("id").toString());
                        goodEntity.setPrice(map.get("price").toString());
                        goodEntity.setTitle(map.get("name").toString());
                        goodEntity.setImg(map.get("pictureId").toString());
                        goodEntity.setUnit(map.get("unit").toString());
                        goodEntity.setIsCollect((boolean)map.get("isCollect"));
                        goodEntity.setIsAddCart((boolean)map.get("isAddCart"));
                        tempList.add(goodEntity);
                    }
                    // Appending to the list that the current adapter already holds means SUCCESS
                    // only needs to notify, not swap adapters.
                    goodEntitie.addAll(tempList);
                    Message message1 = new Message();
                    message1.what = SUCCESS;
                    handler.sendMessage(message1);
                }
            }else{
                // On a failed code only REFRESH is sent, so the list and page counters keep their
                // previous values.
                Message message = new Message();
                message.what = REFRESH;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onRemoteAccessFile(String url, String msg, String filePath) {
        // Each file result fills the storage path of the item at imageIndex and then advances it,
        // so results must arrive in list order: a reload of ten goods fills indexes 0 to 9, and a
        // load-more after ten goods starts at 10.
        if (url.indexOf(Constant.getGoodListUrl) >= 0){
            // Guards against a file result arriving while the list is empty, where get would
            // throw.
            if(goodEntitie.size()>0) {
                GoodEntity cartEntity = goodEntitie.get(imageIndex);
                if (filePath != null)
                    cartEntity.setStoragePath(filePath);
                goodEntitie.set(imageIndex,cartEntity);
                imageIndex++;
                // Code 34 just redraws the list so the updated item is shown.
                handler.sendEmptyMessage(34);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    listView.onRefreshComplete();
                    progressDialog.dismiss();
                    // The total is recomputed after each reply because it depends on the prices of
                    // the goods now loaded.
                    countTotalPrice();
                    break;
                case SUCCESS:
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Assumes ten goods per page: after page 3 is appended it scrolls to position
                    // 20, the first row of the new page.
                    listView.getRefreshableView().smoothScrollToPositionFromTop((page-1)*10,0,500);
                    break;
                case SETADAPTER:
                    // Only a reload reaches this case, so an empty list here means the category
                    // returned no goods.
                    if (goodEntitie == null || goodEntitie.size() <= 0) {
                        Toast.makeText(BreakFastActivity.this, " ( ^_^ ) 没有找到相关商品哦", Toast.LENGTH_SHORT).show();
                    }
                    listView.setAdapter(adapter);
                    // Turns pull-up back on, because REFRESGBASE may have limited the list to
                    // pull-down after a last page; a reload that is itself the last page keeps it off.
                    listView.setMode(page == count ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
                    break;
                case REFRESGBASE:
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    break;
                case 34:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    //OnClickListener监听
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.break_time:
                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Hour and minute are joined without zero padding, so 7:05 shows as
                            // "7:5".
                            time_break_text.setText(hourOfDay+":"+minute);
                        }
                    };
                    // The picker opens at the time captured when the activity was created, in
                    // 24-hour form.
                    time_dialog = new TimePickerDialog(BreakFastActivity.this,timeSetListener,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);
                    time_dialog.show();
                    break;
                case R.id.no_select:
                    // Clears every pick, saves the empty map so the cleared state survives
                    // onResume, then updates the total and the rows.
                    listMaps.clear();
                    stringUtil.saveInfo(BreakFastActivity.this,"break",listMaps);
                    countTotalPrice();
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.break_schedule:
                    // Hands over the "break" tag and whatever time text is showing, which is the
                    // default text if no time was chosen.
                    Intent intent = new Intent(BreakFastActivity.this,CartFragment.class);
                    intent.putExtra("cartTag","break");
                    intent.putExtra("time", time_break_text.getText());
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * As an inner class, the adapter reads and writes the activity's listMaps, KeyId, isCheck and
     * adapter fields directly.
     */
    public class BreakFastAdapter extends BaseAdapter{
        private List<GoodEntity> goodEntities;
        private Context context;
        private int index;

        public BreakFastAdapter(Context context, List<GoodEntity> goodEntitie,int index) {
            this.context = context;
            // Keeps the list passed in, so appends to that list show up after
            // notifyDataSetChanged.
            this.goodEntities = goodEntitie;
            this.index = index;
        }

        @Override
        public int getCount() {
            return goodEntities.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and 0 for items and ids; the click listener reads goodEntitie directly
            // instead of using these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are looked up only when a row is first inflated; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_cart, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox_item);
                viewHolder.subButton = (ImageView)convertView.findViewById(R.id.sub_btn);
                viewHolder.addButton = (ImageView)convertView.findViewById(R.id.add_btn);
                viewHolder.quantityEdit = (EditText)convertView.findViewById(R.id.edit_quantity);
                viewHolder.quantityText = (TextView)convertView.findViewById(R.id.good_quantity);
                viewHolder.goodTitle = (TextView)convertView.findViewById(R.id.good_name);
                viewHolder.iamgeView = (ImageView)convertView.findViewById(R.id.good_image);
                viewHolder.cost_price = (TextView)convertView.findViewById(R.id.cost_price);
                viewHolder.stock_good = (TextView)convertView.findViewById(R.id.stock_good);
                viewHolder.good_collect_night = (TextView)convertView.findViewById(R.id.good_collect_night);
                // These listeners are set once per inflated row; the sub button's is replaced by
                // the one set later in getView on every bind.
                viewHolder.subButton.setOnClickListener(onClickListener);
                viewHolder.quantityEdit.setOnClickListener(onClickListener);
                convertView.setTag(viewHolder);
            }else
                viewHolder = (ViewHolder) convertView.getTag();
            // A mismatching entry resets the row and a matching one sets it and stops the loop, so
            // the row ends right whatever the order: with {A:2, B:1}, row B may pass A and show 0,
            // then reach B and show 1, ticked.
            for(Map.Entry<String,Integer> list : listMaps.entrySet()){
                try {
                    if(goodEntities.get(position).getId().equals(list.getKey())){
                        viewHolder.quantityEdit.setText(""+String.valueOf(list.getValue()));
                        viewHolder.checkBox.setChecked(true);
                        break;
                    }else{
                        viewHolder.quantityEdit.setText("0");
                        viewHolder.checkBox.setChecked(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // With an empty map the loop above does not run, so a recycled row would keep its old
            // values without this reset.
            if(listMaps.size()==0) {
                viewHolder.quantityEdit.setText("0");
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.good_collect_night.setVisibility(View.GONE);
            viewHolder.stock_good.setVisibility(View.GONE);
            viewHolder.cost_price.setText("￥"+goodEntities.get(position).getPrice());
            viewHolder.goodTitle.setText(goodEntities.get(position).getTitle());
            // This shows the entity's own quantity field, which the buttons do not change; picked
            // amounts are shown in quantityEdit from listMaps.
            viewHolder.quantityText.setText("×"+goodEntities.get(position).getQuantity());
            viewHolder.checkBox.setOnClickListener(onClickListener);
            // Row positions are stored in the tags, so the shared listener code can find which
            // good was clicked.
            viewHolder.checkBox.setTag(position);
            viewHolder.addButton.setTag(position);
            viewHolder.subButton.setTag(position);

            // The image address is the base image URL followed by the good's picture id.
            Glide.with(context).load(Constant.getImageUrl+goodEntities.get(position).getImg()).into(viewHolder.iamgeView);

            // A final copy is needed so the click listeners below can read this row's checkbox.
            final ViewHolder holder = viewHolder;
            //CheckBox监听方法
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox flips its state before calling the click listener, so isChecked
                    // here is the new state.
                    int k = (int)v.getTag();
                    KeyId = goodEntities.get(k).getId();
                    if(holder.checkBox.isChecked()){
                        // Ticking picks one unit and unticking removes the good from the picks;
                        // both then save and redraw.
                        goodEntities.get(k).setQuantity(1);
                        listMaps.put(KeyId,goodEntities.get(k).getQuantity());
                        isCheck = false;
                    }else{
                        goodEntities.get((int)v.getTag()).setQuantity(0);
                        listMaps.remove(KeyId);
                        goodEntities.get(k).setQuantity(0);
                        isCheck = true;
                    }
                    countTotalPrice();
                    stringUtil.saveInfo(context,"break",listMaps);
                    adapter.notifyDataSetChanged();
                }
            });
            //ADD_BUTTON监听方法
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int k = (int) v.getTag();
                    KeyId = goodEntities.get(k).getId();
                    Iterator<Map.Entry<String, Integer>> iterator = listMaps.entrySet().iterator();
                    // For a ticked row, the good's entry goes up by one, for example 2 to 3; put
                    // only replaces the value of an existing key, and the loop stops right after.
                    if (holder.checkBox.isChecked()) {
                        while (iterator.hasNext()){
                            Map.Entry<String, Integer> list = iterator.next();
                            try{
                                if(goodEntities.get(k).getId().equals(list.getKey())) {
                                    listMaps.put(KeyId, list.getValue() + 1);
                                    break;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // For a row that is not ticked, adding picks one unit and sets the
                        // checkbox from isCheck.
                        goodEntities.get(k).setQuantity(1);
                        listMaps.put(KeyId, goodEntities.get(k).getQuantity());
                        holder.checkBox.setChecked(isCheck);
                    }
                    countTotalPrice();
                    stringUtil.saveInfo(context,"break",listMaps);
                    adapter.notifyDataSetChanged();
                }
            });
            //SUB_BUTTON监听方法
            viewHolder.subButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int k = (int) v.getTag();
                    KeyId = goodEntities.get(k).getId();
                    Iterator<Map.Entry<String, Integer>> iterator = listMaps.entrySet().iterator();
                    // Only a ticked row reacts: 2 becomes 1, while 1 removes the entry, so the row
                    // shows 0 and unticked on the next redraw.
                    if (holder.checkBox.isChecked()) {
                        while (iterator.hasNext()) {
                            Map.Entry<String, Integer> list = iterator.next();
                            try{
                                if (goodEntities.get(k).getId().equals(list.getKey())) {
                                    if(list.getValue()>1)
                                        listMaps.put(KeyId, list.getValue() - 1);
                                    else
                                        listMaps.remove(KeyId);
                                    countTotalPrice();
                                    stringUtil.saveInfo(context,"break",listMaps);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    //计算总共支付的金额
    public void countTotalPrice(){
        // Adds quantity times price for each picked good found among the loaded goods; picks whose
        // id is not loaded add nothing, and each price must parse as a double.
        double countMoney = 0;
        if(listMaps.size() >= 0 && listMaps != null){
            Iterator<Map.Entry<String, Integer>> iterator = listMaps.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, Integer> list = iterator.next();
                for(int k=0;k<goodEntitie.size();k++){
                    if(goodEntitie.get(k).getId().equals(list.getKey())){
                        double price = Double.parseDouble(goodEntitie.get(k).getPrice());
                        int i = list.getValue();
                        // For {A:2, B:1} with prices "3.5" and "2", the total is 2×3.5 + 1×2 =
                        // 9.0.
                        countMoney = countMoney + i*price;
                    }

                }
            }
            // The raw double is shown without a currency sign, so 9.0 shows as "9.0".
            break_sum_money.setText(countMoney+"");
        }else
            break_sum_money.setText("￥0.00");
    }
    //内部类
    private class ViewHolder {
        /**
         * Holds the views of one list_cart row, found once when it is inflated and reused through
         * the row's tag.
         */
        private ImageView iamgeView;
        private ImageView addButton;
        private EditText quantityEdit;
        private CheckBox checkBox;
        private ImageView subButton;
        private TextView quantityText;
        private TextView cost_price;
        private TextView goodTitle;
        private TextView stock_good;
        private TextView good_collect_night;
    }
}
