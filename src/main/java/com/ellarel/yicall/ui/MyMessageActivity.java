/*
 * Shows a paged list of messages with unread and read tabs, and lets the user check rows to mark
 * them read or delete them. Every server call goes through RemoteAccess, and its replies arrive in
 * onRemoteAccessResult. That method only parses the reply and updates fields, then posts numbered
 * messages to the Handler, which does the view work: closing the progress dialog, setting the
 * adapter, showing toasts and reloading. Shared state is newsList (rows drawn by NewsAdapter),
 * deleteIds (rows checked for the next bulk request), page and count from the server, stauts for
 * the current tab, and flag, which records whether the last load replaces or extends the list.
 */
package com.ellarel.yicall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.NewsEntity;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyMessageActivity extends ZActivity implements
		RemoteAccessCallbackInterface {
	private TextView read_msg, unread_msg, delete, flag_read;
	private LinearLayout read_msg_layout, unread_msg_layout;
	private ProgressDialog progressDialog;
	private PullToRefreshListView my_message_list;
	private CheckBox all_check;
	private ImageView line_read_msg, line_unread_msg, title_back_btn;
	private List<NewsEntity> newsList = new ArrayList<NewsEntity>();
	private RemoteAccess remoteAccess;
	/**
	 * The adapter reads the outer newsList directly, so replacing that list needs no hand-off; a
	 * fresh instance is created on each refresh-from-page-1 result.
	 */
	private NewsAdapter adapter = new NewsAdapter();
	private RelativeLayout quick_select;
	private TextView no_date_msg;
	/**
	 * page is the page number the server last reported and count is its total page count, both
	 * parsed from the reply message.
	 */
	private int page = 0, count = 0;// 页数
	/**
	 * Sent as the "stauts" request parameter; starting at "UnRead" makes the first load show the
	 * unread tab.
	 */
	private String stauts = "UnRead";// 已读 未读
	/**
	 * Set by loadDatas: true means the pending reply replaces newsList, false means it is
	 * appended.
	 */
	private boolean flag = false;
	private View read_line;
	// 删除消息
	private List<NewsEntity> deleteIds = new ArrayList<NewsEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message);
		init();
		progressDialog = new ProgressDialog(MyMessageActivity.this);
		progressDialog
				.setMessage(getResources().getString(R.string.progress_hint));
		progressDialog.setCanceledOnTouchOutside(false);

		// Starts in pull-from-end mode, so pulling past the bottom loads the next page; the
		// handler switches to pull-from-start once the last page is reached.
		my_message_list.setMode(Mode.PULL_FROM_END);
		my_message_list.setScrollingWhileRefreshingEnabled(true);
		my_message_list
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A negative scroll offset is treated as a pull from the start, which
						// reloads page 1; otherwise the page after the last reported one is
						// requested.
						loadDatas(refreshView.getScrollY() < 0, page);
					}
				});

		// The first load always asks for page 1 of the unread tab.
		this.loadDatas(true, this.page);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void init() {
		this.read_line = this.findViewById(R.id.read_line);
		no_date_msg = (TextView) findViewById(R.id.message_no_data);
		quick_select = (RelativeLayout) findViewById(R.id.quick_select);
		my_message_list = (PullToRefreshListView) findViewById(R.id.my_message_list);
		// Replies to requests made with this object come back through onRemoteAccessResult,
		// because the activity passes itself as the callback.
		remoteAccess = new RemoteAccess(this);
		title_back_btn = (ImageView) findViewById(R.id.title_back_btn);
		all_check = (CheckBox) findViewById(R.id.all_chexkBox);
		delete = (TextView) findViewById(R.id.msg_delete);
		flag_read = (TextView) findViewById(R.id.set_read);
		read_msg_layout = (LinearLayout) findViewById(R.id.read_msg_layout);
		unread_msg_layout = (LinearLayout) findViewById(R.id.unread_msg_layout);
		unread_msg = (TextView) findViewById(R.id.unread_msg);
		read_msg = (TextView) findViewById(R.id.read_msg);
		line_unread_msg = (ImageView) findViewById(R.id.line_unread_msg);
		line_read_msg = (ImageView) findViewById(R.id.line_read_msg);

		read_msg_layout.setOnClickListener(onClickListener);
		unread_msg_layout.setOnClickListener(onClickListener);
		all_check.setOnClickListener(onClickListener);
		delete.setOnClickListener(onClickListener);
		flag_read.setOnClickListener(onClickListener);
		title_back_btn.setOnClickListener(onClickListener);

	}

	private void loadDatas(boolean refresh, int page) {
		progressDialog.show();
		// A refresh always asks for page 1 and ignores the argument; otherwise it asks for the
		// next page, e.g. after the server reported page 2 this requests page 3.
		int p = refresh ? 1 : page + 1;
		// Recorded before the request so that the reply handler knows whether to rebuild or
		// append.
		this.flag = refresh;
		// 参数
		List<BasicNameValuePair> condition = new ArrayList<BasicNameValuePair>();
		condition.add(new BasicNameValuePair("page", String.valueOf(p)));
		condition.add(new BasicNameValuePair("stauts", this.stauts));
		String url = Constant.getUserLetter;
		// The reply arrives asynchronously in onRemoteAccessResult, with its data parsed as a list
		// of maps.
		remoteAccess.remoteGet(url, condition, HashMap.class, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		// Dispatches on which endpoint the URL contains, using a substring match.
		if (url.indexOf(Constant.getUserLetter) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				// Sent first on every successful list reply, so that the refresh indicator and
				// progress dialog close even if parsing below throws.
				Message msg = new Message();
				msg.what = 0x11;
				handler.sendMessage(msg);
				// The message is expected as "current#total", e.g. "2#5" gives page 2 and count 5;
				// a reply without '#' or with a non-numeric part throws here.
				String[] _page = remoteAccessResult.getMessage().split("#");
				this.page = Integer.parseInt(_page[0]);
				this.count = Integer.parseInt(_page[1]);
				// Equal values mean no further page exists, so 0x12 flips the pull direction and
				// pulling can then only refresh.
				if (this.page == this.count) {
					msg = new Message();
					msg.what = 0x12;
					handler.sendMessage(msg);
				}
				if (this.flag) {
					List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) remoteAccessResult
							.getData();
					// Each field is read with toString, so a row missing any of the four keys
					// throws a NullPointerException.
					this.newsList = new ArrayList<NewsEntity>();
					for (HashMap<String, Object> item : data) {
						NewsEntity app = new NewsEntity();
						app.setCreateTime(item.get("createTime").toString());
						app.setContent(item.get("content").toString());
						app.setStauts(item.get("stauts").toString());
						app.setId(item.get("id").toString());
						app.setCheck(false);
						this.newsList.add(app);
					}
					// The new adapter is attached to the list only when the handler processes
					// 0x13.
					adapter = new NewsAdapter();
					msg = new Message();
					msg.what = 0x13;
					handler.sendMessage(msg);
				} else {
					List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) remoteAccessResult
							.getData();
					List<NewsEntity> temp = new ArrayList<NewsEntity>();
					for (HashMap<String, Object> item : data) {
						NewsEntity app = new NewsEntity();
						app.setCreateTime(item.get("createTime").toString());
						app.setContent(item.get("content").toString());
						app.setStauts(item.get("stauts").toString());
						app.setId(item.get("id").toString());
						app.setCheck(false);
						temp.add(app);
					}
					// Appended rows keep the existing adapter; 0x14 just notifies it and scrolls
					// to the new rows.
					this.newsList.addAll(temp);
					msg = new Message();
					msg.what = 0x14;
					handler.sendMessage(msg);
				}
			} else {
				// A failed list request still closes the dialog and refresh indicator before the
				// network toast.
				handler.sendEmptyMessage(0x11);
				handler.sendEmptyMessage(0x15);
			}
		} else if (url
				.indexOf(Constant.setLetterRead) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				// The selection is cleared only on success, so after a failure the same rows can
				// be resubmitted.
				this.deleteIds.clear();
				handler.sendEmptyMessage(0x17);
			} else {
				handler.sendEmptyMessage(0x15);
			}
		} else if (url
				.indexOf(Constant.setLetterDelete) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				this.deleteIds.clear();
				handler.sendEmptyMessage(0x18);
			} else {
				handler.sendEmptyMessage(0x15);
			}
		}
	}

	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				MyMessageActivity.this.finish();
				break;
			case R.id.read_msg_layout:
				// 已读消息
				MyMessageActivity.this.stauts = "Read";
				// Switching tabs clears the rows and the select-all box, then reloads page 1 with
				// the new stauts value.
				MyMessageActivity.this.newsList.clear();
				progressDialog.show();
				all_check.setChecked(false);
				// The read tab hides the mark-read button and its divider, since its rows are
				// already read.
				read_line.setVisibility(View.GONE);
				flag_read.setVisibility(View.GONE);
				unread_msg.setTextColor(Color.parseColor("#999999"));
				line_unread_msg.setBackgroundResource(R.drawable.draw_line);
				read_msg.setTextColor(Color.parseColor("#FE6000"));
				line_read_msg.setBackgroundResource(R.drawable.draw_red);
				loadDatas(true, MyMessageActivity.this.page);
				break;
			case R.id.unread_msg_layout:
				// 未读消息
				MyMessageActivity.this.stauts = "UnRead";
				progressDialog.show();
				MyMessageActivity.this.newsList.clear();
				all_check.setChecked(false);
				read_line.setVisibility(View.VISIBLE);
				unread_msg.setTextColor(Color.parseColor("#fe6000"));
				line_unread_msg.setBackgroundResource(R.drawable.draw_red);
				read_msg.setTextColor(Color.parseColor("#999999"));
				line_read_msg.setBackgroundResource(R.drawable.draw_line);
				flag_read.setVisibility(View.VISIBLE);
				loadDatas(true, MyMessageActivity.this.page);
				break;
			case R.id.all_chexkBox:
				// Rebuilds the selection from scratch, so it ends up holding either every loaded
				// row or none, matching the select-all box.
				MyMessageActivity.this.deleteIds.clear();
				for (int i = 0; i < MyMessageActivity.this.newsList.size(); i++) {
					MyMessageActivity.this.newsList.get(i).setCheck(
							all_check.isChecked());
				}
				if (all_check.isChecked()) {
					MyMessageActivity.this.deleteIds
							.addAll(MyMessageActivity.this.newsList);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.msg_delete:
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MyMessageActivity.this);
				dialog.setMessage("是否删除选择的消息");
				// Only the positive button sends deleteIds to the delete endpoint; cancelling
				// keeps the selection.
				dialog.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								getHttpPairs(Constant.setLetterDelete);
							}
						});
				dialog.setNeutralButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
				dialog.create().show();
				break;
			case R.id.set_read:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyMessageActivity.this);
				builder.setMessage("是否选择的消息设为已读");
				// Same confirmation flow as delete, but it posts the selection to the mark-read
				// endpoint.
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								getHttpPairs(Constant.setLetterRead);
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
				builder.create().show();
				break;
			}
		}
	};

	/**
	 * Rows are looked up by position in the outer newsList: getItem returns null and getItemId
	 * returns 0, and getView does not use them.
	 */
	public class NewsAdapter extends BaseAdapter {

		public NewsAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return MyMessageActivity.this.newsList.size();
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
			ViewHolder holder = null;
			// A new row view is inflated only when no recycled view is given; the ViewHolder kept
			// in the tag saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MyMessageActivity.this,
						R.layout.activity_item_news, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.news_content);
				holder.createTime = (TextView) convertView
						.findViewById(R.id.news_createTime);
				holder.item_check = (CheckBox) convertView
						.findViewById(R.id.item_chexkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_check
					.setChecked(MyMessageActivity.this.newsList.get(position)
							.isCheck());
			holder.content.setText(MyMessageActivity.this.newsList
					.get(position).getContent());
			holder.createTime.setText(MyMessageActivity.this.newsList.get(
					position).getCreateTime());
			// The position is stored on the checkbox because recycled views are rebound to other
			// rows, and the listener reads this tag to find its row.
			holder.item_check.setTag(position);
			holder.item_check
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int pos = (Integer) v.getTag();
							// The row's flag still holds the state from before the click, so an
							// unchecked row is added to deleteIds and a checked one removed; the
							// flag is toggled only afterwards.
							if (!MyMessageActivity.this.newsList.get(pos)
									.isCheck()) {
								MyMessageActivity.this.deleteIds
										.add(MyMessageActivity.this.newsList
												.get(pos));
							} else {
								MyMessageActivity.this.deleteIds
										.remove(MyMessageActivity.this.newsList
												.get(pos));
							}
							// Keeps the select-all box in step with the selection, e.g. checked
							// when 3 of 3 rows are selected and unchecked at 2 of 3.
							if (MyMessageActivity.this.deleteIds.size() == MyMessageActivity.this.newsList
									.size()) {
								all_check.setChecked(true);
							} else {
								all_check.setChecked(false);
							}
							MyMessageActivity.this.newsList.get(pos).setCheck(
									!MyMessageActivity.this.newsList.get(pos)
											.isCheck());
							adapter.notifyDataSetChanged();
						}
					});
			return convertView;
		}

		private class ViewHolder {
			private TextView content, createTime;
			private CheckBox item_check;
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId,
			String storagePath) {

	}
   //提交所选消息（设为已读或删除）
	@SuppressWarnings("unused")
	public void getHttpPairs(String path) {
		// With nothing selected, only a toast is shown and no request is sent.
		if (this.deleteIds.size() == 0) {
			handler.sendEmptyMessage(0x16);
		} else {
			// Joins ids with commas and no trailing comma, e.g. ids 4, 7 and 9 give "4,7,9".
			StringBuffer ids = new StringBuffer();
			for (int j = 0; j < this.deleteIds.size(); j++) {
				if (j != this.deleteIds.size() - 1) {
					ids.append(this.deleteIds.get(j).getId()).append(",");
				} else {
					ids.append(this.deleteIds.get(j).getId());
				}
			}
			List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("letterIds", ids.toString()));
			// The reply carries this path as its URL, which routes it to the read or delete branch
			// of onRemoteAccessResult.
			remoteAccess.remoteAccess(path, parms, this);
		}
	}

	/**
	 * Created during activity construction, so it runs on the main thread; network callbacks post
	 * here instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x11:// onRemoteAccessResult 调取服务返回，关闭dialog
				MyMessageActivity.this.my_message_list.onRefreshComplete();
				progressDialog.dismiss();
				break;

			case 0x12:// onRemoteAccessResult 总页数== 当前页数
				MyMessageActivity.this.my_message_list
						.setMode(Mode.PULL_FROM_START);
				break;
			case 0x13:// 显示结果
				// An empty first page hides the list and the select bar and shows the no-data text
				// instead.
				if (MyMessageActivity.this.newsList == null
						|| MyMessageActivity.this.newsList.size() <= 0) {
					my_message_list.setVisibility(View.GONE);
					quick_select.setVisibility(View.GONE);
					no_date_msg.setVisibility(View.VISIBLE);
					Toast.makeText(MyMessageActivity.this, "暂时未有消息", Toast.LENGTH_SHORT).show();
				} else {
					my_message_list.setAdapter(adapter);
					// Set again because a fresh adapter replaces the old one; if page 1 is also
					// the last page, only pulling from the start stays possible.
					my_message_list.setMode(MyMessageActivity.this.page == MyMessageActivity.this.count ? Mode.PULL_FROM_START : Mode.PULL_FROM_END);
					no_date_msg.setVisibility(View.GONE);
					my_message_list.setVisibility(View.VISIBLE);
					quick_select.setVisibility(View.VISIBLE);
				}
				break;
			case 0x14:// 新增加结果
				MyMessageActivity.this.adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				my_message_list.postDelayed(new Runnable() {// 一秒后滚动，不阻塞主线程
					@Override
					public void run() {
						// The offset treats each page as 10 rows, e.g. after page 3 loads it
						// scrolls to row 20 over 500 ms.
						my_message_list.getRefreshableView()
								.smoothScrollToPositionFromTop(
										(MyMessageActivity.this.page - 1)
												* 10, 0, 500);
					}
				}, 1000);
				break;
			case 0x15:// 链接失败
				Toast.makeText(MyMessageActivity.this, "网络有点堵塞。。。", Toast.LENGTH_SHORT).show();
				break;
			case 0x16:// 未选中某个对象
				Toast.makeText(MyMessageActivity.this, "尚未选中某个对象", Toast.LENGTH_SHORT).show();
				break;

			// 更新已读 状态
			case 0x17:// 更新已读 成功
				Toast.makeText(MyMessageActivity.this, "设已读成功", Toast.LENGTH_SHORT).show();
				// Reloads page 1 of the current tab so that the list shows the server's state
				// after the update.
				loadDatas(true, MyMessageActivity.this.page);
				break;
			// 更新删除
			case 0x18:
				Toast.makeText(MyMessageActivity.this, "消息已删除", Toast.LENGTH_SHORT).show();
				// After a delete, page 1 of the current tab is fetched again, replacing the list
				// and its selection state.
				loadDatas(true, MyMessageActivity.this.page);
				break;
			}
		};
	};

}
