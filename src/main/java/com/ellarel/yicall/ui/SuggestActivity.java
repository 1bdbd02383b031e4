/*
 * Shows the user's past feedback in a paged pull-to-refresh list and lets them submit new feedback
 * with a phone number. loadDatas requests one page of 10 rows sorted by createDate, newest first,
 * and stores in flag whether the reply should replace the list or be appended to it.
 * onRemoteAccessResult reads the reply, updates page, count and listMap, and posts message codes
 * to handler, which makes every widget change. A successful submission sends code 17, which clears
 * the input and reloads from page 1, so the new entry appears at the top.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SuggestActivity extends ZActivity implements RemoteAccessCallbackInterface {

	private ImageView title_back_btn;

	private PullToRefreshListView my_suggest_list;

	private SharedPreferences sharedPreferences;

	private ProgressDialog progressDialog;

	private Button bt_submit;// 提交

	private EditText add_content;

	private EditText add_content_phone;

	private SuggestAdapter suggestAdapter;

	private RemoteAccess remoteAccess;

	/**
	 * Current page number as last reported by the server; a "load more" request asks for page + 1.
	 */
	private int page = 0;

	/**
	 * Total page count reported by the server; when page equals it, loading from the bottom is
	 * turned off.
	 */
	private int count = 0;

	private final int SUCCESSROOT = 0;

	private final int SUCCESS = 1;

	private final int SUCCESSC = 22;

	private final int REFRESH = 23;

	private StringUtil stringUtil;

	private final int FAILEDC = 19;

	private final int SETADAPTER = 20;

	private final int REFRESGBASE = 21;

	/**
	 * Set by loadDatas and read when the reply arrives: true replaces listMap with the reply,
	 * false appends the reply to it.
	 */
	private boolean flag = false;

	private HashMap<String, String> sugMap = new HashMap<String, String>();

	/**
	 * Rows behind SuggestAdapter, each a map keyed by content, replyContent and createDate.
	 */
	private List<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		stringUtil = new StringUtil();
		progressDialog = new ProgressDialog(this, 0);
		progressDialog.setMessage("正在加载...");
		remoteAccess = new RemoteAccess(this);
		sharedPreferences = this.getSharedPreferences("buyer_android", Context.MODE_PRIVATE);
		bt_submit = (Button) this.findViewById(R.id.bt_submit);
		add_content = (EditText) this.findViewById(R.id.add_content);
		add_content_phone = (EditText) this.findViewById(R.id.add_content_phone);
		title_back_btn = (ImageView) this.findViewById(R.id.title_back_btn);
		my_suggest_list = (PullToRefreshListView) this.findViewById(R.id.my_suggest_list);
		// BOTH lets a pull from the top reload page 1 and a pull from the bottom fetch the next
		// page; REFRESGBASE later narrows this to the top only.
		my_suggest_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_suggest_list.setScrollingWhileRefreshingEnabled(true);
		my_suggest_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A negative scroll offset is taken as a pull from the start (a full reload); any
				// other offset loads the page after the current one.
				loadDatas(refreshView.getScrollY() < 0, page);
			}
		});
		// Pre-fills the contact number saved under "phone", or leaves the field blank if none is
		// stored.
		add_content_phone.setText(sharedPreferences.getString("phone", ""));
		bt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure with a toast: length over 200,
				// empty content, empty phone, then a non-numeric phone. The confirm dialog opens
				// only when all four pass.
				if (add_content.getText().length() > 200) {
					Toast.makeText(SuggestActivity.this, "反馈内容不能超过200字！", Toast.LENGTH_SHORT).show();
				} else {
					if (add_content.getText() == null || add_content.getText().toString().trim().equals("")) {
						Toast.makeText(SuggestActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
					} else {
						if (add_content_phone.getText() == null || add_content_phone.getText().toString().trim().equals("")) {
							Toast.makeText(SuggestActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
						} else {
							if (!stringUtil.ifNumber(add_content_phone.getText().toString().trim())) {
								Toast.makeText(SuggestActivity.this, "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(SuggestActivity.this);
								builder.setMessage("确定要反馈此条建议吗？");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										List<BasicNameValuePair> condition = new ArrayList<BasicNameValuePair>();
										condition.add(new BasicNameValuePair("buyerId", sharedPreferences.getString("buyerId", "")));
										condition.add(new BasicNameValuePair("content", add_content.getText().toString()));
										condition.add(new BasicNameValuePair("phoneNumber", add_content_phone.getText().toString()));
										// No result class is given; only the response code
										// matters, and success leads to handler code 17.
										remoteAccess.remoteGet(Constant.submitSuggest, condition, null, SuggestActivity.this);
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								builder.create().show();
							}
						}
					}
				}
			}
		});
		title_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// First load always requests page 1 and replaces the list.
		loadDatas(true, page);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("rawtypes")
	public void loadDatas(boolean direction, int page) {
		progressDialog.show();

		// For example, loadDatas(false, 2) requests page 3, while loadDatas(true, 2) requests page
		// 1.
		int i = direction ? 1 : page + 1;
		this.flag = direction;
		List<BasicNameValuePair> condition = new ArrayList<BasicNameValuePair>();
		condition.add(new BasicNameValuePair("page", "" + i));
		condition.add(new BasicNameValuePair("rows", "10"));
		condition.add(new BasicNameValuePair("sort", "createDate"));
		condition.add(new BasicNameValuePair("order", "desc"));
		remoteAccess.remoteGet(Constant.getSuggestInfo, condition, HashMap.class, this);

	}

	@Override
	public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
		// Replies are told apart by whether the URL contains the submit or list endpoint.
		if (url.indexOf(Constant.submitSuggest) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				handler.sendEmptyMessage(17);
			}
		} else if (url.indexOf(Constant.getSuggestInfo) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				Message msg = new Message();
				msg.what = REFRESH;
				// REFRESH is sent for success and failure alike, so the pull indicator and
				// progress dialog always close.
				handler.sendMessage(msg);
				// the message carries "currentPage#pageCount"
				String[] pages = remoteAccessResult.getMessage().split("#");
				this.page = Integer.parseInt(pages[0]);
				this.count = Integer.parseInt(pages[1]);
				// On the last page, for example page 4 of 4, bottom pulls are disabled so no
				// request goes past the end.
				if (page == count) {
					Message msg1 = new Message();
					msg1.what = REFRESGBASE;
					handler.sendMessage(msg1);
				}
				if (flag) {
					// The reply's data is cast straight to the row list; a new adapter is created
					// because the list object itself is replaced.
					listMap = (List<HashMap<String, String>>) remoteAccessResult.getData();
					suggestAdapter = new SuggestAdapter();
					Message msg1 = new Message();
					msg1.what = SETADAPTER;
					handler.sendMessage(msg1);
				} else {
					List<HashMap<String, String>> listMap1 = (List<HashMap<String, String>>) remoteAccessResult.getData();
					// Appending keeps the current adapter, since it reads listMap directly.
					listMap.addAll(listMap1);
					Message msg1 = new Message();
					msg1.what = SUCCESSC;
					handler.sendMessage(msg1);
				}
			} else {
				Message msg = new Message();
				msg.what = REFRESH;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs on the thread that created the activity, so all view and dialog changes go through
	 * these message codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESSROOT:
				break;
			case SUCCESS:
				progressDialog.dismiss();
				break;
			case SUCCESSC:
				suggestAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
				my_suggest_list.postDelayed(new Runnable() {// 一秒后滚动，不阻塞主线程
					@Override
					public void run() {
						// Scrolls to the first row of the newly loaded page, at 10 rows per page:
						// after page 3 loads, it goes to position (3 − 1) × 10 = 20 over 500 ms.
						my_suggest_list.getRefreshableView().smoothScrollToPositionFromTop((page - 1) * 10, 0, 500);
					}
				}, 1000);
				break;
			case 17:
				add_content.setText("");
				Toast.makeText(SuggestActivity.this, "反馈成功!谢谢你的参与，么么哒", Toast.LENGTH_SHORT).show();
				// Reloads from page 1; sorting by createDate descending puts the new suggestion
				// first.
				loadDatas(true, page);
				break;
			case FAILEDC:
				Toast.makeText(SuggestActivity.this, "出错了", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				break;
			case 18:
				my_suggest_list.setAdapter(suggestAdapter);
				break;
			case 20:
				// An empty or missing first page shows an encouragement toast instead of rows;
				// pulls from both ends are then allowed again.
				if (listMap == null || listMap.size() <= 0) {
					Toast.makeText(SuggestActivity.this, "您的建议是我们前进的动力。", Toast.LENGTH_SHORT).show();
				}
				my_suggest_list.setAdapter(suggestAdapter);
				my_suggest_list.setMode(PullToRefreshBase.Mode.BOTH);
				break;
			case REFRESGBASE:
				// Sent when the last page has arrived; only pulls from the top stay active.
				my_suggest_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case REFRESH:
				my_suggest_list.onRefreshComplete();
				progressDialog.dismiss();
				break;
			}

		}
	};

	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {

	}

	/**
	 * Reads listMap from the activity on each call, so both a replaced list and an appended one
	 * show up.
	 */
	public class SuggestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listMap.size();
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
			ViewHodler hodler = null;
			// Inflates a row only when there is no view to recycle and keeps its text views in a
			// ViewHodler tag, so recycled rows skip findViewById.
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(SuggestActivity.this).inflate(R.layout.activity_suggest_item, null);
				hodler.suggest_content = (TextView) convertView.findViewById(R.id.suggest_content);
				hodler.suggest_time = (TextView) convertView.findViewById(R.id.suggest_time);
				hodler.reply = (TextView) convertView.findViewById(R.id.reply);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			hodler.suggest_content.setText(listMap.get(position).get("content").toString());
			// A non-empty replyContent is shown after an admin prefix; otherwise the row shows the
			// R.string.reply placeholder.
			if (listMap.get(position).get("replyContent") != null && !listMap.get(position).get("replyContent").equals("")) {
				hodler.reply.setText("一call管理员:" + listMap.get(position).get("replyContent").toString());
			} else {
				hodler.reply.setText(R.string.reply);
			}
			hodler.suggest_time.setText(listMap.get(position).get("createDate").toString());
			return convertView;
		}

	}

	/**
	 * Holds the three text views of one list row, stored as the row view's tag.
	 */
	public class ViewHodler {
		private TextView suggest_content;

		private TextView suggest_time;

		private TextView reply;

	}
}
