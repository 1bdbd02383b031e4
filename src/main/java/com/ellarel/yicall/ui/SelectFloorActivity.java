/*
 * Floor picker that takes a schoolId extra, loads the areas for that company, then requests the
 * floor addresses of each area and lists them all together. Replies arrive in
 * onRemoteAccessResult; each address reply is appended to areaAddressList, and message 19 rebuilds
 * the adapter from it on the UI thread. Tapping a row stores floorId, floorName and index in the
 * floor preferences and returns the id and name with result code 20. Pressing back while no
 * floorId is stored returns the first entry instead.
 */
package com.ellarel.yicall.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class SelectFloorActivity extends ZActivity implements RemoteAccessCallbackInterface {

	/**
	 * Raw area records from the first request; the "id" of each record drives one address request.
	 */
	private List<Map<String, Object>> areaList;
	/**
	 * Collects addresses from every area reply in arrival order; a position here is both the
	 * adapter row and the clicked item.
	 */
	private List<Map<String, String>> areaAddressList = new ArrayList<Map<String, String>>();

	
	private ListView night_shop;
	private List<String> arrayList;
	private RemoteAccess remoteAccess;
	private String resultId;
	private String resultName;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private ProgressDialog progressDialog;
	private String schoolId;
	/**
	 * Position of the last chosen row from preferences, or -1 when none; that row is drawn
	 * highlighted.
	 */
	private int index_id ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floor);
		init();
		load();
		night_shop.setOnItemClickListener(onItemClickListener);
	}

	public void init() {
		night_shop = (ListView) findViewById(R.id.night_shop);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.progress_hint));
		progressDialog.setCanceledOnTouchOutside(false);

		sharedPreferences = this.getSharedPreferences("floor", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		index_id = sharedPreferences.getInt("index", -1);
		schoolId=getIntent().getStringExtra("schoolId");

		 // The progress dialog stays up until the first successful address reply.
		 progressDialog.show();
		remoteAccess = new RemoteAccess(SelectFloorActivity.this);

	}

	public void load() {
		List<BasicNameValuePair> bnvp = new ArrayList<BasicNameValuePair>();
		bnvp.add(new BasicNameValuePair("companyId", schoolId));
		// HashMap.class is passed as the result type; the reply is handled in onRemoteAccessResult
		// under getAreaListUrl.
		remoteAccess.remoteGet(Constant.getAreaListUrl,
				bnvp, HashMap.class,"30d", SelectFloorActivity.this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies only while no floor has ever been stored, so a first-time user leaving with back
		// still gets a floor.
		if (keyCode==KeyEvent.KEYCODE_BACK && sharedPreferences.getString("floorId", "").equals("")) {
			if (areaAddressList.size() > 0) {
				Intent data = new Intent();
				data.putExtra("resultId", areaAddressList.get(0).get("id"));
				data.putExtra("resultName", areaAddressList.get(0).get("name"));
				// Uses the same result code as a row tap, with the first loaded entry; if nothing
				// has loaded, no result is set.
				setResult(20, data);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position indexes areaAddressList directly, matching how FloorAdapter
			// draws rows.
			resultId = areaAddressList.get(position).get("id");
			resultName = areaAddressList.get(position).get("name");

			editor.putString("floorId", resultId);
			editor.putString("floorName", resultName);
			editor.putInt("index", position);
			editor.commit();

			Intent data = new Intent();
			data.putExtra("resultId", resultId);
			data.putExtra("resultName", resultName);
			setResult(20, data);

			finish();

		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Sent after each address reply; a new adapter is set each time, so the list grows as
			// replies arrive.
			case 19:
				arrayList=new ArrayList<String>();
				for(Map<String, String> map : areaAddressList){
					arrayList.add(map.get("name"));												
				}
				FloorAdapter adapter = new FloorAdapter();
				night_shop.setAdapter(adapter);

				break;
			default:
				break;
			}
		};
	};
	

	public class FloorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return areaAddressList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the ViewHolder kept in the tag avoids repeated findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SelectFloorActivity.this, R.layout.floot_item, null);
				holder.floor_img = (ImageView) convertView.findViewById(R.id.isCheck_floor);
				holder.floor_name = (TextView) convertView.findViewById(R.id.item_name_f);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (index_id == position) {
				holder.floor_name.setTextColor(Color.parseColor("#fe6000"));
				holder.floor_img.setImageResource(R.drawable.icon_right_orange);
			} else {
				holder.floor_name.setTextColor(getResources().getColor(R.color.textColor3));
				// Resource 0 clears the checkmark, which a recycled row may still show from a
				// highlighted position.
				holder.floor_img.setImageResource(0);
			}
			holder.floor_name.setText(areaAddressList.get(position).get("name"));

			return convertView;
		}

		public class ViewHolder {
			TextView floor_name;
			ImageView floor_img;
		}
	}

	@Override
	public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
		if (url.indexOf(Constant.getAreaListUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				areaList = (List<Map<String, Object>>) remoteAccessResult.getData();
				// Cleared before the per-area requests so that a repeated area-list reply does not
				// duplicate addresses.
				if (areaAddressList.size() > 0) {
					areaAddressList.clear();
				}
				// 按区域逐个请求楼层地址
				for (Map<String, Object> map : areaList) {
					// One address request is sent per area, so several replies arrive for a single
					// screen load.
					String areaId = (String) map.get("id");
					List<BasicNameValuePair> bnvps = new ArrayList<BasicNameValuePair>();
					bnvps.add(new BasicNameValuePair("areaId", areaId));
					remoteAccess.remoteGet(Constant.getAreaAddressUrl,
							bnvps, HashMap.class, SelectFloorActivity.this);
				}
			}
		} else if (url.indexOf(Constant.getAreaAddressUrl) >= 0) {	
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				progressDialog.dismiss();
				// Appended rather than replaced, since each reply covers only one area.
				areaAddressList.addAll((ArrayList<Map<String, String>>) remoteAccessResult.getData());
				
				handler.sendEmptyMessage(19);
			}
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {

	}
}
