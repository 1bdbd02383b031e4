/*
 * Shows one order passed in the launching intent: its code, state name and goods list, plus a
 * three-row yes/no rating panel and a comment box when the order is Completed. For a completed
 * order that already has a comment, onCreate requests the saved comment, and the reply flows from
 * onRemoteAccessResult into the handler as message 17, which fills and locks the rows. Submitting
 * posts the ratings and text, and the reply comes back as message 18. checkedArray and commentList
 * are shared state that the radio listener and the handler keep in step, index by index.
 */
package com.ellarel.yicall.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.FormEntity;
import com.ellarel.yicall.domain.GoodEntity;
import com.ellarel.yicall.domain.Status;
import com.ellarel.yicall.ui.component.MyListView;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class OrderDetailActivity extends ZActivity implements RemoteAccessCallbackInterface{
    private TextView orderIdText;
    private TextView orderStateText;
    private MyListView goodList;
    private MyListView evaluateList;
    private Button commitBtn;
    private TextView charCount;
    private EditText evaluateContent;
    private List<Map<String, Object>> commentList;
    private CommentAdapter commentAdapter;
    private RemoteAccess remoteAccess;
    private ImageView backBtn;
    private FormEntity formEntity;
    private Status orderState;
    private LinearLayout evaluteLayout;
    /**
     * Comes from the order and chooses between showing a saved, read-only comment and allowing a
     * new one.
     */
    private boolean isComment;
    /**
     * One 0/1 value per rating row, indexed by row position in commentList. The size 3 matches the
     * three default labels, and the values are sent as goodsValue, speedValue and serviceValue.
     */
    private int[] checkedArray = new int[3];
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteAccess = new RemoteAccess(this);
        setContentView(R.layout.activity_evalution);

        backBtn = (ImageView) findViewById(R.id.title_back_btn);
        orderIdText = (TextView) findViewById(R.id.order_id);
        orderStateText = (TextView) findViewById(R.id.order_state);
        goodList = (MyListView) findViewById(R.id.good_list);
        evaluateList = (MyListView) findViewById(R.id.evaluate_list);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        charCount = (TextView) findViewById(R.id.char_count);
        evaluateContent = (EditText) findViewById(R.id.evaluate_edit);
        evaluteLayout = (LinearLayout) findViewById(R.id.evalute_layout);
        evaluateContent.addTextChangedListener(textWatcher);
        
        backBtn = (ImageView) findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(onClickListener);
        commitBtn.setOnClickListener(onClickListener);

        
        // Launch precondition: the intent must carry extras with a FormEntity stored under
        // "order", because every later step reads from formEntity.
        formEntity = (FormEntity) getIntent().getExtras().getSerializable("order");
        
        orderIdText.setText(formEntity.getCode());
        orderStateText.setText(formEntity.getOrderStateName());
        
       
        List<GoodEntity> goodEntities = formEntity.getGoodList();
        GoodAdpter goodAdpter = new GoodAdpter(goodEntities);
        goodList.setAdapter(goodAdpter);
        
        orderState = formEntity.getOrderState();
        isComment = formEntity.getIsComment();
        // Only Completed orders get the rating panel; every other state hides both the panel and
        // the commit button.
        if (orderState == Status.Completed) {
            evaluteLayout.setVisibility(View.VISIBLE);
            // 默认的评价列表
            int[] evaluateStr = {R.string.good_quality, R.string.send_speed,
                    R.string.service_quality};
            commentList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < evaluateStr.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("commentLabel", getResources().getString(evaluateStr[i]));
                // Each row starts checked (1) and editable, so an untouched form submits 1, 1, 1.
                map.put("isCheck", 1);
                map.put("canChecked", true);
                checkedArray[i] = 1;
                commentList.add(map);
            }
            commentAdapter = new CommentAdapter();
            SimpleAdapter myAdapter = new SimpleAdapter(this, commentList,
                    R.layout.list_evaluate, new String[] {"evaluateText"},
                    new int[] {R.id.evaluate_name});
            // Rows are drawn by commentAdapter from commentList; myAdapter is only built here and
            // never attached.
            evaluateList.setAdapter(commentAdapter);
        
            // Already commented: the saved values arrive later, asynchronously, through
            // onRemoteAccessResult and handler message 17. Until then the rows show the 1, 1, 1
            // defaults.
            if (isComment) {
                // already commented: load the existing comment read-only
                commitBtn.setVisibility(View.GONE);
                List<BasicNameValuePair> bnvps = new ArrayList<BasicNameValuePair>();
                bnvps.add(new BasicNameValuePair("orderId", formEntity.getId()));
                remoteAccess
                        .remoteGet(
                                Constant.getCommentUrl,
                                bnvps,
                                HashMap.class,
                                this);
            } else {
                commitBtn.setVisibility(View.VISIBLE);
            }
        } else {
            commitBtn.setVisibility(View.GONE);
            // INVISIBLE hides the panel but still reserves its space in the layout, unlike GONE.
            evaluteLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * One listener serves both the back button and the commit button, and it switches on the
     * clicked view's id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back_btn:
                    finish();
                    break;
                case R.id.commit_btn:
                    // Disabled until message 18 arrives, which re-enables the button whether the
                    // submission succeeded or failed, so a second tap cannot send the comment
                    // twice.
                    commitBtn.setEnabled(false);
                    List<BasicNameValuePair> bnvps = new ArrayList<BasicNameValuePair>();
                    bnvps.add(new BasicNameValuePair("orderId", formEntity.getId()));
                    // String concatenation turns each 0/1 int into "0" or "1" for the form fields.
                    bnvps.add(new BasicNameValuePair("goodsValue", ""+checkedArray[0]));
                    bnvps.add(new BasicNameValuePair("speedValue", ""+checkedArray[1]));
                    bnvps.add(new BasicNameValuePair("serviceValue", ""+checkedArray[2]));
                    bnvps.add(new BasicNameValuePair("content", evaluateContent.getText().toString()));
                    remoteAccess
                            .remoteAccess(
                                    Constant.createCommentUrl,
                                    bnvps,
                                    OrderDetailActivity.this);
                    break;
            }
        }
    };


    /**
     * Created during activity construction, so it posts to the main thread; results from the
     * remote callback are applied to views here. 17 carries a loaded comment and 18 carries a
     * submit outcome.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 17:
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (HashMap<String, Object>) msg.obj;
                    // The map must hold these scores as Double; the cast chain turns, for example,
                    // 1.0 into 1.
                    checkedArray[0] = (int) ((double)map.get("goodsValue"));
                    checkedArray[1] = (int) ((double)map.get("speedValue"));
                    checkedArray[2] = (int) ((double)map.get("serviceValue"));
                    String context = (String) map.get("content");
                    evaluateContent.setText(context);
                    
                    // With empty content, a hint is shown in the disabled box instead of a blank
                    // field.
                    if (context.equals("")) {
                        evaluateContent.setHint("尚无评价内容。");
                    }
                    evaluateContent.setEnabled(false);
                    // Copies each loaded score into its row and marks the row non-editable.
                    // notifyDataSetChanged then redraws the radios from the map.
                    for (int i = 0; i < commentList.size(); i++) {
                        commentList.get(i).put("isCheck", checkedArray[i]);
                        commentList.get(i).put("canChecked", false);
                    }
                    commentAdapter.notifyDataSetChanged();
                    break;
                case 18:
                    // A non-null obj is the server's failure data shown as a toast, and the screen
                    // stays open. A null obj comes from the success path and closes the screen.
                    if(msg.obj != null) {
                        Toast.makeText(OrderDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        finish();
                    }
                    commitBtn.setEnabled(true);
                    break;
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counter text such as "42/150". It switches to color10 only at exactly 150 characters
            // and uses color5 otherwise.
            int length = s.toString().length();
            charCount.setText(length + "/150");
            if (length == 150) {
                charCount.setTextColor(getResources().getColor(R.color.color10));
            } else {
                charCount.setTextColor(getResources().getColor(R.color.color5));
            }
        }
    };

    /**
     * Caches one rating row's views so a recycled row skips repeated findViewById calls.
     */
    class CommentViewHolder {
        TextView label;
        RadioGroup radioGroup;
        RadioButton radioChecked;
        RadioButton radioUnchecked;
    }

    /**
     * The group's tag holds the row position set in getView. The choice is written both to
     * checkedArray, which is what gets submitted, and to the row map, so a recycled view redraws
     * the same choice.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.radio_checked) {
                checkedArray[(int)group.getTag()] = 1;
                 
            } else {
                checkedArray[(int)group.getTag()] = 0;
            }
            // Keeps the map's isCheck as an Integer so the unboxing cast in getView works.
            commentList.get((int)group.getTag()).put("isCheck", checkedArray[(int)group.getTag()]);
        }
    };

    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always 3 for a completed order, because the panel is never shown otherwise.
            return commentList.size();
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
            CommentViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderDetailActivity.this).inflate(
                        R.layout.list_evaluate, null);
                viewHolder = new CommentViewHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.evaluate_name);
                viewHolder.radioGroup = (RadioGroup) convertView.findViewById(R.id.radiogroup);
                viewHolder.radioChecked = (RadioButton) convertView.findViewById(R.id.radio_checked);
                viewHolder.radioUnchecked = (RadioButton) convertView
                        .findViewById(R.id.radio_unchecked);
                // The listener is attached once per inflated view; the row it updates is chosen
                // through the tag refreshed on every bind.
                viewHolder.radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommentViewHolder) convertView.getTag();
            }
            // Must be set before the setChecked calls below. Those calls can fire the listener,
            // which then writes the row's own stored value back to the right index instead of to
            // the previous row's.
            viewHolder.radioGroup.setTag(position);
            viewHolder.label.setText((String) commentList.get(position).get("commentLabel"));
            if ((int) commentList.get(position).get("isCheck") == 1) {
                viewHolder.radioChecked.setChecked(true);
                viewHolder.radioUnchecked.setChecked(false);
            } else {
                viewHolder.radioChecked.setChecked(false);
                viewHolder.radioUnchecked.setChecked(true);
            }
            // canChecked is false only after a saved comment is loaded, which locks both radios.
            if ((boolean) commentList.get(position).get("canChecked")) {
                viewHolder.radioChecked.setEnabled(true);
                viewHolder.radioUnchecked.setEnabled(true);
            } else {
                viewHolder.radioChecked.setEnabled(false);
                viewHolder.radioUnchecked.setEnabled(false);
            }
            return convertView;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRemoteAccessResult(String url,
            RemoteAccessResult remoteAccessResult) {
        // Routes by substring match on the request URL. Only a success code posts message 17; any
        // other code leaves the default rows in place.
        if (url.indexOf(Constant.getCommentUrl) >= 0) {
            if(remoteAccessResult.getCode()==Constant.SUCCESS){
                Message message = new Message();
                message.what = 17;
                message.obj = remoteAccessResult.getData();
                handler.sendMessage(message);
            }
        }
        else if (url.indexOf(Constant.createCommentUrl) >= 0) {
            // Success sends an empty 18, so obj is null and the screen finishes. Failure passes
            // the result data as obj, which the handler casts to String for the toast.
            if(remoteAccessResult.getCode()==Constant.SUCCESS){
                handler.sendEmptyMessage(18);
            }else{
                Message message = new Message();
                message.what = 18;
                message.obj = remoteAccessResult.getData();
                handler.sendMessage(message);
            }
        }
    }
    /**
     * Caches the views of one goods row for GoodAdpter's recycling.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView goodNameText;
        TextView goodQuantityText;
        TextView goodPriceText;
    }
    
    /**
     * Binds the order's goods list by reference; rows show image, title, quantity and price.
     */
    class GoodAdpter extends BaseAdapter{

        List<GoodEntity> list;
        public GoodAdpter(List<GoodEntity> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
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
            ViewHolder viewHolder = null ;
            
            if(convertView==null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(OrderDetailActivity.this, R.layout.list_form_good, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.good_image);
                viewHolder.goodNameText = (TextView) convertView.findViewById(R.id.good_name);
                viewHolder.goodPriceText = (TextView) convertView.findViewById(R.id.good_price);
                viewHolder.goodQuantityText = (TextView) convertView.findViewById(R.id.good_quantity);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            viewHolder.goodNameText.setText(list.get(position).getTitle());
            // Quantity shown with a prefix, for example 2 becomes "X2".
            viewHolder.goodQuantityText.setText("X"+list.get(position).getQuantity());
            // The price string is parsed and printed back as a double, so "12" shows as "￥12.0"
            // and "12.5" as "￥12.5". A non-numeric price makes parseDouble throw
            // NumberFormatException.
            viewHolder.goodPriceText.setText("￥"+Double.parseDouble(list.get(position).getPrice()));
            // The image URL is the base URL, then the item's image path, then a 100x100 thumbnail
            // query. Glide loads it into the recycled ImageView.
            Glide.with(OrderDetailActivity.this).load(Constant.getImageUrl + list.get(position).getImg() + "?thumb=100x100").into(viewHolder.imageView);
            return convertView;
        }
        
    }

    /**
     * Required by RemoteAccessCallbackInterface; no file transfer is requested on this screen.
     */
    @Override
    public void onRemoteAccessFile(String url, String fileId, String storagePath) {
        
    }
    
}
