/*
 * Hosts AddressListFragment and, on every resume, requests the building list and a default phone
 * for the company stored under "schoolId" in the "buyer_android" preferences. The add button sends
 * the loaded building list to AddressAddActivity, along with the phone when the list holds no
 * addresses. onAddressEditor sends a chosen UserEntity with the same list to
 * AddressEditorActivity. onRemoteAccessResult sorts replies by url: it either updates
 * areaAddressList and phone or posts messages 17, 18 and 19 to the handler, which puts the list
 * fragment back or shows an error dialog.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.UserEntity;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.ui.fragment.AddressListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 从AddressListFragment获取Address对象，传递给AddressEditorActivity，在那里进行信息提交
 */
public class AddressManagerActivity extends ZActivity implements
		AddressListFragment.OnAddressEidtor, AddressEditorActivity.OnAddressComplete, RemoteAccessCallbackInterface {
	/**
	 * Raw entries from the last successful building reply.
	 */
	private List<Map<String, Object>> areaList;
	/**
	 * Buildings as string maps with keys id, name and areaId, or a single placeholder entry when
	 * the company has none; it starts empty, so the add button does nothing until a reply arrives.
	 */
	private List<Map<String, String>> areaAddressList;
	private TextView actionbarTitle;
	private Button actionbarButton;
	private ImageView backBtn;

	private AddressListFragment addressListFragment;
	private AddressEditorActivity addressEditorFragment;
	private RemoteAccess remoteAccess;
	private SharedPreferences sharedPreferences;
	private ProgressDialog progressDialog;
	/**
	 * Default phone from the getDefaultPhoneUrl reply; stays null until that reply succeeds.
	 */
	private String phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		remoteAccess = new RemoteAccess(this);
		sharedPreferences = getSharedPreferences("buyer_android",
				Context.MODE_PRIVATE);
		areaAddressList = new ArrayList<Map<String, String>>();
		addressListFragment = new AddressListFragment();
		actionbarTitle = (TextView) findViewById(R.id.address_title);
		actionbarButton = (Button) findViewById(R.id.address_action);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.progress_hint));
		progressDialog.setCanceledOnTouchOutside(false);
		backBtn.setOnClickListener(onClickListener);
		actionbarButton.setOnClickListener(onClickListener);
		if (getIntent().getExtras() != null) 
		{
			// The extras this activity was started with become the fragment's arguments.
			addressListFragment.setArguments(getIntent().getExtras());
		}
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// The fragment is added once here; later replace calls reuse the same instance, so its
		// state is kept.
		transaction.add(R.id.address_fragment, addressListFragment);
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing "schoolId" gives null, which is still sent as companyId; both requests share
		// this parameter list.
		String schoolId = sharedPreferences.getString("schoolId", null);
		List<BasicNameValuePair> bnvp = new ArrayList<BasicNameValuePair>();
		bnvp.add(new BasicNameValuePair("companyId", schoolId));
		// 请求http
		remoteAccess.remoteGet(Constant.getAreaAddressByCompanyUrl, bnvp,
				HashMap.class, null, this);
		// The data of this reply is later read as a String and stored in phone.
		remoteAccess.remoteGet(Constant.getDefaultPhoneUrl, bnvp, null,
				null, this);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				// 返回按钮
				case R.id.title_back_btn:
					// 如果列表可见则关闭页面
					if (addressListFragment.isVisible())
					{
						finish();
					} else {
						getFragmentManager().beginTransaction().replace(R.id.address_fragment, addressListFragment).commit();
						actionbarTitle.setText(R.string.address_manager);
						actionbarButton.setText(R.string.add);
					}
					break;
				// 地址新增按钮
				case R.id.address_action:
					Bundle bundle = new Bundle();
					ArrayList list = new ArrayList();
					// Returns early while no building list has loaded, so the add screen never
					// opens before the first successful reply.
					if (areaAddressList == null || areaAddressList.size() == 0) {
						return;
					} else {
						// The whole building list becomes element 0 of the "area" entry.
						list.add(areaAddressList);
					}
					bundle.putParcelableArrayList("area", list);

					// The phone is passed only when the fragment reports zero addresses and the
					// phone has loaded, which prefills it for the first address.
					if (addressListFragment.getAddressAmount() == 0 && phone != null) {
						if (phone != null) 
						{
							bundle.putString("phone", phone);
						}
				    } else {
						bundle.remove("phone");
					}
					Intent i = new Intent();
					i.setClass(AddressManagerActivity.this, AddressAddActivity.class);
					i.putExtra("bundle", bundle);
					startActivity(i);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always finishes, unlike the title back button, which may restore
		// the list fragment first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message message) {
			switch (message.what) 
			{
			// Posted after a successful add; puts the list fragment back and resets the title and
			// button text.
			case 17:
				{
					progressDialog.dismiss();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.address_fragment, addressListFragment);
					transaction.commit();
					actionbarTitle.setText(R.string.address_manager);
					actionbarButton.setText(R.string.add);
					break;
				}
				// 返回数据错误验证
			case 18: 
			{
				progressDialog.dismiss();
				new AlertDialog.Builder(AddressManagerActivity.this).setTitle(R.string.dialog_title)
						.setMessage((String) message.obj)
						.setPositiveButton(R.string.positive_btn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			}
			case 19:
			{
				onAddressComplete();
				break;
			}
			}
		}
	};

	/**
	 * 接收从服务器断返回的数据
	 * 
	 * @param url
	 *              url地址；
	 * @param remoteAccessResult
	 *              请求结果；
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		if (url.indexOf(Constant.addAddressUrl) >= 0) 
		{
			if (remoteAccessResult.getCode() == Constant.SUCCESS) 
			{
				String id = (String) remoteAccessResult.getData();
				handler.sendEmptyMessage(17);
			} else {
				Message message = new Message();
				message.what = 18;
				message.obj = remoteAccessResult.getMessage();
				handler.sendMessage(message);
			}
		} else if (url.indexOf(Constant.setAddressUrl) >= 0) 
		{
			// Any setAddressUrl reply, success or failure, leads to onAddressComplete through
			// message 19.
			handler.sendEmptyMessage(19);
		} else 
			if (url.indexOf(Constant.getAreaAddressByCompanyUrl) >= 0)
			{
			if (remoteAccessResult.getCode() == Constant.SUCCESS) 
			{
				areaList = (List<Map<String, Object>>) remoteAccessResult.getData();
				if (areaAddressList.size() > 0)
				{
					areaAddressList.clear();
				}
				// 缺省一个项目：
				if (areaList.size() == 0)
				{
					Map<String, String> map = new HashMap<String, String>();
					// 表示为空
					map.put("id", "");
					map.put("name", "尚未有楼栋");
					areaAddressList.add(map);
				}
				for (Map<String, Object> areaMap : areaList) 
				{
					Map<String, String> map = new HashMap<String, String>();
					String id = (String) areaMap.get("id");
					String name = (String) areaMap.get("name");
					map.put("id", id);
					map.put("name", name);
					map.put("areaId", (String) areaMap.get("areaId"));
					areaAddressList.add(map);
				}
			}
		} else
			if (url.indexOf(Constant.getAreaAddressUrl) >= 0) 
			{
			if (remoteAccessResult.getCode() == Constant.SUCCESS) 
			{
				// This branch appends without clearing, unlike the company building branch.
				areaAddressList.addAll((ArrayList<Map<String, String>>) remoteAccessResult.getData());
			}
		} else if(url.indexOf(Constant.getDefaultPhoneUrl) >= 0)
		{
			if (remoteAccessResult.getCode() == Constant.SUCCESS)
			{
				phone = (String) remoteAccessResult.getData();
			}
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAddressEditor(UserEntity userEntity) {
		Bundle addressBundle = new Bundle();
		addressBundle.putSerializable("userInfo", userEntity);
		ArrayList list = new ArrayList();
		list.add(areaAddressList);
		addressBundle.putParcelableArrayList("area", list);

		Intent intent = new Intent();
		intent.setClass(this, AddressEditorActivity.class);
		intent.putExtra("bundle", addressBundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}

	@Override
	public void onAddressComplete() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		transaction.replace(R.id.address_fragment, addressListFragment);
		transaction.commit();
		actionbarTitle.setText(getResources().getString(
				R.string.address_manager));
		actionbarButton.setText(getResources().getString(R.string.add));
	}

}
