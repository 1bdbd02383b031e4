/*
 * Filter picker for a goods category. onCreate requests the category's filter groups from the
 * server, and onRemoteAccessResult parses them into a JSONArray and signals the handler, which
 * builds FilterAdapter on the handler's thread. Each group shows as one expandable row whose
 * single child is a grid of options. A tap toggles at most one option per group through lastItem,
 * selectedItem and list, the per-group arrays the adapter allocates. Options passed in as
 * filterStr are preselected, and submit returns the chosen options to the caller as a filterStr
 * extra.
 */
package com.ellarel.yicall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.ui.component.NoScrollGridView;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

//筛选条件
public class GoodFiltrateActivity extends ZActivity implements
		RemoteAccessCallbackInterface {
	private ExpandableListView expandListView;
	private RemoteAccess remoteAccess; // 获取后台数据
	/**
	 * One object per filter group, each read for its name, id and comma-separated content fields.
	 */
	private JSONArray isonArray; // 视图数据
	private FilterAdapter adapter; // adapter
	/**
	 * Display text per group: an option name, the all_filter string after a reset or deselect, or
	 * null when nothing was ever chosen.
	 */
	private String[] selectedItem; // 子分类选择结果
	private ImageView backBtn;
	private Button submit;
	private Button reset;

	/**
	 * Index of the checked option per group, -1 for none; getChildView rebuilds the check marks
	 * from this array, not from the maps in list.
	 */
	private int[] lastItem; // 上一个选中的item
	/**
	 * Length 0 until FilterAdapter replaces it, so the reset loop does nothing before the filter
	 * data arrives.
	 */
	private List<Map<String, Object>> list[] = new List[0]; // 筛选数据到达前为空
	private GridAdapter gridAdapter[];
	/**
	 * Server id per group, in the same order as armTypes; it is also length 0 before the data
	 * arrives, which makes submit show the pick-one toast.
	 */
	private String[] selectFilterId = new String[0]; // 筛选条件id
	private String filter = null; // 上个页面传过来的筛选条件
	private final int SUCCESS = 17;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				adapter = new FilterAdapter();
				expandListView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtrate);
		// 获取控件
		reset = (Button) findViewById(R.id.reset); // 重置
		submit = (Button) findViewById(R.id.submit); // 提交
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		expandListView = (ExpandableListView) findViewById(R.id.list);
		expandListView.setGroupIndicator(null); // 不显示箭头
		remoteAccess = new RemoteAccess(this);
		// getExtras() is dereferenced directly, so the caller has to pass at least one extra.
		String categoryId = getIntent().getExtras().getString("categoryId");
		filter = getIntent().getExtras().getString("filterStr"); // 接收筛选条件并融入adapter
		if (categoryId == null || categoryId.equals("")) {
			Toast.makeText(GoodFiltrateActivity.this, "⊙﹏⊙‖∣° 出错了", Toast.LENGTH_SHORT)
					.show();
		} else {
			List<BasicNameValuePair> condition = new ArrayList<BasicNameValuePair>();
			condition.add(new BasicNameValuePair("categoryId", categoryId));
			String url = Constant.screenGoodUrl;
			remoteAccess.remoteGet(url, condition, null, null, this);
			// Listeners are attached only in this branch, so with no categoryId the back, reset
			// and submit buttons do nothing.
			backBtn.setOnClickListener(onClickListener);
			reset.setOnClickListener(onClickListener);
			submit.setOnClickListener(onClickListener);
		}
	}

	// 返回分类的父分类名、子分类名、子分类id
	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		if (url.indexOf(Constant.screenGoodUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				String result = (String) remoteAccessResult.getData();
				try {
					isonArray = new JSONArray(result);
					// Handing off to the handler builds the adapter on the thread that created the
					// handler, not inside this callback.
					Message meg = new Message();
					meg.what = SUCCESS;
					handler.sendMessage(meg);

				} catch (JSONException e) {
					// A malformed body is only logged, and the list is left without an adapter.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId,
			String storagePath) {
	}

	// 返回、重置（清除所有选项）、提交
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.reset:
				// Clears every group's choice; the grid maps are rebuilt from lastItem when the
				// list redraws.
				for (int i = 0; i < list.length; i++) {
					lastItem[i] = -1;
					selectedItem[i] = getResources().getString(
							R.string.all_filter);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.submit:
				String filterStr = "";
				// Builds id:name pairs joined by '#'. For example, groups with ids 3 and 5 picked
				// as red and XL give 3:red#5:XL#, and the trailing '#' is cut off before the
				// string is returned.
				for (int i = 0; i < selectFilterId.length; i++) {
					if (lastItem[i] != -1) {
						filterStr += selectFilterId[i] + ":" + selectedItem[i]
								+ "#";
					}
				}
				// With no group picked, the string stays empty and the activity stays open.
				if (!filterStr.equals("")) {
					Intent data = new Intent();
					data.putExtra("filterStr",
							filterStr.substring(0, filterStr.length() - 1));
					GoodFiltrateActivity.this
							.setResult(Activity.RESULT_OK, data); // 设置页面执行结果和数据
					finish(); // 返回到原来的页面
				} else {
					Toast.makeText(GoodFiltrateActivity.this, "请至少选择一个分类",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private class ViewHolder {
		ImageView radioButton;
		TextView radioText;
	}

	// RadioButton
	class GridAdapter extends BaseAdapter {

		private List<Map<String, Object>> list;

		public GridAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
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
			ViewHolder viewHolder;
			// Views are recycled through the ViewHolder tag, so the text and check image are set
			// again on every call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(GoodFiltrateActivity.this,
						R.layout.condition_row, null);
				viewHolder.radioText = (TextView) convertView
						.findViewById(R.id.radio_name);
				viewHolder.radioButton = (ImageView) convertView
						.findViewById(R.id.radio_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.radioText.setText((String) list.get(position).get(
					"radioName"));
			boolean isCheck = (Boolean) list.get(position).get("radioCheck");
			if (isCheck) {
				viewHolder.radioButton
						.setImageResource(R.drawable.ic_checkbox_selected);
			} else {
				viewHolder.radioButton
						.setImageResource(R.drawable.checkbox_unselected);
			}
			return convertView;
		}

	}

	// checkbox点击事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The grid's tag is its group index, set in getChildView.
			int tag = (Integer) parent.getTag(); // 该元素在第几组
			// Tapping a new option checks it and unchecks the previous one, while tapping the
			// checked option again clears the group. For example, with option 2 checked, a second
			// tap on 2 sets lastItem to -1 and puts the header back to all_filter.
			if (position != lastItem[tag]) { // 上一个选中元素和当前选中元素不同的情况
				Map<String, Object> map = list[tag]
						.get(position);
				map.put("radioCheck", true);
				list[tag].set(position, map); // 改变当前选中item
				if (lastItem[tag] != -1) {
					Map<String, Object> map1 = list[tag]
							.get(lastItem[tag]);
					map1.put("radioCheck", false);
					list[tag].set(lastItem[tag], map1); // 取消上一个选中的元素
				}
				selectedItem[tag] = (String) list[tag].get(position).get(
						"radioName");
				adapter.notifyDataSetChanged();
				lastItem[tag] = position;
			} else { // 相同的情况
				Map<String, Object> map = list[tag]
						.get(lastItem[tag]);
				map.put("radioCheck", false);
				list[tag].set(lastItem[tag], map);
				selectedItem[tag] = getResources().getString(
						R.string.all_filter);
				adapter.notifyDataSetChanged();
				lastItem[tag] = -1;
			}
		}
	};

	/**
	 * Builds the group and option arrays from isonArray, allocates the outer per-group state
	 * arrays to the same length, then applies filter.
	 */
	class FilterAdapter extends BaseExpandableListAdapter {
		private String[] armTypes;
		private String[][] arms;

		private FilterAdapter() { // 分类名
			armTypes = new String[isonArray.length()];
			arms = new String[isonArray.length()][];
			// 记录筛选条件id
			selectFilterId = new String[isonArray.length()];
			for (int i = 0; i < isonArray.length(); i++) {
				try {
					// 记录父分类名
					armTypes[i] = isonArray.getJSONObject(i).getString("name");
					// 记录子分类名
					String[] str = (isonArray.getJSONObject(i)
							.getString("content")).split(",");
					// 记录筛选条件id
					selectFilterId[i] = isonArray.getJSONObject(i).getString(
							"id");
					// 记录子分类
					arms[i] = new String[str.length];
					// content is split on commas, so "S,M,L" gives three options in that order.
					for (int j = 0; j < str.length; j++) {
						arms[i][j] = str[j];
					}
				} catch (JSONException e) {
					// A group missing a field has no options; its armTypes entry or id may also be
					// left null.
					arms[i] = new String[0]; // 缺少字段的分类没有可选项
					e.printStackTrace();
				}
			}
			// selectedItem 用来记录选择的条目
			// 创建相应数组数据
			int count = armTypes.length;
			list = new List[count];
			lastItem = new int[count];
			gridAdapter = new GridAdapter[count];
			selectedItem = new String[count];
			// 最初始化条目
			for (int i = 0; i < lastItem.length; i++) {
				lastItem[i] = -1;
			}

			// filter uses the submit format id:name#id:name, and each entry needs a ':'. A pair is
			// applied only when both the id and the option name match. For example, 5:XL checks XL
			// in the group whose id is 5, while an unknown name is skipped.
			if (filter != null) { // 上一次选择的filter不为null
				String[] filterArr = filter.split("#"); // 分隔
				for (String filterStr : filterArr) {
					String filterParentId = filterStr.split(":")[0];
					String filterName = filterStr.split(":")[1];
					for (int i = 0; i < selectFilterId.length; i++) {
						if (filterParentId.equals(selectFilterId[i])) {
							for (int j = 0; j < arms[i].length; j++) {
								if (filterName.equals(arms[i][j])) {
									lastItem[i] = j;
									selectedItem[i] = arms[i][j];
								}
							}
						}
					}
				}
			}

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return arms[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group has a single child: the whole option grid.
			return 1;
		}

		// 子分类选择条件
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new grid and fresh option maps are built on every call, so the check marks mirror
			// lastItem; gridAdapter keeps the latest adapter for each group.
			NoScrollGridView gridView = new NoScrollGridView(
					GoodFiltrateActivity.this);
			list[groupPosition] = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < arms[groupPosition].length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("radioName", arms[groupPosition][i]); // 子分类名
				if (i == lastItem[groupPosition]) {
					map.put("radioCheck", true);
				} else {
					map.put("radioCheck", false);
				}
				list[groupPosition].add(map);
			}
			gridAdapter[groupPosition] = new GridAdapter(list[groupPosition]);

			gridView.setPadding(32, 0, 32, 0);
			gridView.setColumnWidth(getResources().getDimensionPixelSize(
					R.dimen.filter_grid_item));
			gridView.setNumColumns(GridView.AUTO_FIT);
			gridView.setGravity(Gravity.CENTER);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setAdapter(gridAdapter[groupPosition]);
			gridView.setOnItemClickListener(onItemClickListener);
			gridView.setTag(groupPosition);
			return gridView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return armTypes[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return armTypes.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 父分类名
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = View.inflate(GoodFiltrateActivity.this,
					R.layout.list_filter_sub, null);
			TextView filterName = (TextView) view.findViewById(R.id.filter_name);
			TextView filterSelected = (TextView) view
					.findViewById(R.id.filter_selected);
			// When null, the row keeps whatever text the layout defines.
			if (selectedItem[groupPosition] != null) {
				filterSelected.setText(selectedItem[groupPosition]);
			}
			filterName.setText(armTypes[groupPosition]);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

	}
}
