/*
 * Screen for entering a new delivery address: receiver name, phone, school, building and detail
 * address, plus a default-address checkbox. On creation it fills the school name and phone from
 * shared preferences and requests the school list. Choosing a school requests that school's
 * buildings, which then fill the building picker. Network results arrive in onRemoteAccessResult,
 * which routes them by URL and hands most outcomes to the handler as numbered messages. Saving
 * validates with checkInput, builds a UserEntity with getInputInfo and posts its fields; success
 * closes the screen, and failure shows the server's message.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.android.utils.StringUtil;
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
 * Implements the remote-access callback so every request started here reports back to
 * onRemoteAccessResult, and the address-complete callback, whose implementation swaps in the
 * address list fragment.
 */
public class AddressAddActivity extends ZActivity implements AddressEditorActivity.OnAddressComplete,RemoteAccessCallbackInterface {
	private EditText nameEdit,telEdit,addressEdit;
	private TextView schoolEdit,areaSpinner;
	private TextView address_title;
	private ImageView backBtn;
	private TextView save_address ;
	private CheckBox add_acquiesce_address;
	private ProgressDialog progressDialog;
	private RemoteAccess remoteAccess;
	/**
	 * Starts empty so the school picker adapter reports a count of zero until the school list
	 * response arrives; case 20 of the handler replaces it.
	 */
	private List<Map<String,Object>> schoolList = new ArrayList<Map<String,Object>>();
	private List<Map<String,String>> areaList;
	private SharedPreferences sharedPreferences;
	/**
	 * The selected school's id, sent as companyId; it starts as the stored value and is empty when
	 * none is stored, which checkInput reports as a missing school.
	 */
	private String schoolId;
	private Bundle bundle;
	/**
	 * Buildings of the current school, each a map with id, areaId, areaName and name; the picker,
	 * getInputInfo and the area response all work on this one list.
	 */
	private List<Map<String, String>> areaAddressList;
	private List<String> arrayList;
	private List<Map<String, Object>> areaListSprinner;
	/**
	 * Index into areaAddressList of the chosen building; it defaults to 0 and is not reset when
	 * the school changes.
	 */
	private int areaPosition;
	/**
	 * Shared by both pickers; each item listener dismisses whichever dialog was shown last.
	 */
	private AlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_address_editor);
		sharedPreferences = getSharedPreferences("buyer_android", android.content.Context.MODE_PRIVATE);
		bundle = getIntent().getBundleExtra("bundle");
		initView();
		schoolId = sharedPreferences.getString("schoolId", "");
		// The response goes through onRemoteAccessResult to case 20, which also shows the name of
		// the school whose id matches the stored schoolId.
		remoteAccess.remoteGet(Constant.getSchoolListUrl, HashMap.class, null ,this);
	}
	
	public void initView(){
		remoteAccess = new RemoteAccess(this);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		address_title = (TextView) findViewById(R.id.address_title);
		address_title.setText("新增地址");
		add_acquiesce_address = (CheckBox) findViewById(R.id.add_acquiesce_address);
		nameEdit = (EditText) findViewById(R.id.receiver_name);
		telEdit = (EditText) findViewById(R.id.receiver_tel);
		schoolEdit= (TextView) findViewById(R.id.receiver_school);
		addressEdit = (EditText) findViewById(R.id.receiver_address);
		areaSpinner = (TextView) findViewById(R.id.area_select);
		save_address = (TextView) findViewById(R.id.save_address);
		save_address.setVisibility(View.VISIBLE);
		String schoolName = sharedPreferences.getString("schoolName", null);
		String phone = sharedPreferences.getString("phone", null);
		schoolEdit.setText(schoolName);
		telEdit.setText(phone);
		areaAddressList = new ArrayList<Map<String,String>>();
		schoolEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new list and dialog are built on every click, so the rows reflect the current
				// schoolList.
				ListView  listView = (ListView) LayoutInflater.from(AddressAddActivity.this).inflate(R.layout.list_school_change, null);
				SelectSchool Sadapter = new SelectSchool();
				listView.setAdapter(Sadapter);
				AlertDialog.Builder builder = new AlertDialog.Builder(AddressAddActivity.this);
				builder.setCancelable(true);
				builder.setView(listView).setTitle(R.string.promt).create();
				alertDialog = builder.show();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						// The old school's buildings and the building text are cleared before the
						// new request, so a building from the previous school cannot pass
						// checkInput while the response is pending.
						if(areaAddressList.size()>0){
							areaAddressList.clear();
						}
						areaSpinner.setText("");
						List<BasicNameValuePair> bnvp = new ArrayList<BasicNameValuePair>();
						bnvp.add(new BasicNameValuePair("companyId", schoolList.get(position).get("id").toString()));
						// The response lands in the area branch of onRemoteAccessResult, which
						// refills areaAddressList in place.
						remoteAccess.remoteGet(Constant.getAreaAddressByCompanyUrl, bnvp, HashMap.class,AddressAddActivity.this);
						schoolId = schoolList.get(position).get("id").toString();
						schoolEdit.setText(schoolList.get(position).get("name").toString());
						alertDialog.dismiss();
					}
				});
			}
		});
		//返回点击监听
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressAddActivity.this.finish();
			}
		});
		//添加默认地址监听
		add_acquiesce_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(add_acquiesce_address.isChecked()){
					add_acquiesce_address.setBackgroundResource(R.drawable.ic_checkbox_selected);
				}else{
					add_acquiesce_address.setBackgroundResource(R.drawable.ic_checkbox_unselect);
				}
			}
		});
		//选择楼栋
		areaSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView  listView = (ListView) LayoutInflater.from(AddressAddActivity.this).inflate(R.layout.list_school_change, null);
				SelectSchoolArea SadapterArea= new SelectSchoolArea();
				listView.setAdapter(SadapterArea);
				AlertDialog.Builder builder = new AlertDialog.Builder(AddressAddActivity.this);
				builder.setCancelable(true);
				builder.setView(listView).setTitle(R.string.promt).create();
				alertDialog= builder.show();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// getInputInfo reads the building's id and areaId from this position.
						areaPosition = position;
						areaSpinner.setText(areaAddressList.get(position).get("name").toString());
						alertDialog.dismiss();
					}
				});
			}
		});
		// The dialog is shown while the bundle is read and dismissed right after; the same dialog
		// is shown again on save and dismissed by the result handling.
		progressDialog = new ProgressDialog(AddressAddActivity.this);
		progressDialog.setMessage(getResources().getString(R.string.progress_hint));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// When the caller passes a bundle, the first element of its "area" list is the building
		// list, and it replaces the empty list created above.
		if (bundle != null) {
			ArrayList list = bundle.getParcelableArrayList("area");
			areaAddressList = (List<Map<String, String>>) list.get(0);
			arrayList = new ArrayList<String>();
			for (Map<String, String> map : areaAddressList) {
				arrayList.add(map.get("name"));
			}
			ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, arrayList);
			areaAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
		}
		progressDialog.dismiss();
		save_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null result means every field passed; otherwise it is the message for the
				// first failing field.
				String hint = checkInput();
				if (hint != null) {
					AlertDialog alertDialog = new AlertDialog.Builder(AddressAddActivity.this).setTitle(R.string.dialog_title).setMessage(hint).setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener() {
										      @Override
										      public void onClick(DialogInterface dialog,int which) {
										    	  dialog.dismiss();
										      }
							  }).create();
					alertDialog.show();
				}else{
					// Dismissed by case 17 or 18 of the handler once the add request answers.
					progressDialog.show();
					UserEntity userEntity = getInputInfo();
					List<BasicNameValuePair> bnvps = new ArrayList<BasicNameValuePair>();
					bnvps.add(new BasicNameValuePair("name", userEntity.getFirstName()));
					bnvps.add(new BasicNameValuePair("phone", userEntity.getPhone()));
					bnvps.add(new BasicNameValuePair("companyId", userEntity.getCompanyId()));
					bnvps.add(new BasicNameValuePair("areaId",userEntity.getAreaId()));
					bnvps.add(new BasicNameValuePair("areaAddressId", userEntity.getAreaAddressId()));
					bnvps.add(new BasicNameValuePair("address", userEntity.getAddress()));
					bnvps.add(new BasicNameValuePair("isDefault", userEntity.getIsDefault()+""));
					remoteAccess.remoteAccess(Constant.addAddressUrl, bnvps, AddressAddActivity.this);
				}
			}
		});
	}
	//检查输入
	public String checkInput() {
		String hint = null;
		UserEntity userEntity = getInputInfo();
		if (nameEdit.getText().toString().trim().equals("")) {
			hint = getResources().getString(R.string.name_not_none);
		} else if (telEdit.getText().toString().trim().equals("")) {
			hint = getResources().getString(R.string.phone_not_none);
		} else if (!StringUtil.checkIsMobile(telEdit.getText().toString().trim())) {
			hint = getResources().getString(R.string.phone_not_correct);
		} else if (userEntity.getCompanyId().equals("")) {
			hint = getResources().getString(R.string.school_not_none);
		} else if (userEntity.getAreaAddressId().equals("") || areaSpinner.getText().toString().equals("")) {
			hint = getResources().getString(R.string.building_not_none);
		} else if (addressEdit.getText().toString().trim().equals("")) {
			hint = getResources().getString(R.string.address_not_none);
		}
		return hint;
	}
	//获取输入用户信息
	public UserEntity getInputInfo() {
		UserEntity userEntity = new UserEntity();
		userEntity.setFirstName(nameEdit.getText().toString().trim());
		userEntity.setPhone(telEdit.getText().toString().trim());
		userEntity.setCompanyId(schoolId);
		userEntity.setAddress(addressEdit.getText().toString().trim());
		userEntity.setIsDefault(add_acquiesce_address.isChecked());
		// Guards a stale index. For example, if areaPosition is 4 from the previous school and the
		// new list has 2 buildings, the else branch runs, areaAddressId becomes empty and areaId
		// stays unset.
		if (areaPosition < areaAddressList.size()) {
			userEntity.setAreaId(areaAddressList.get(areaPosition).get("areaId"));
			userEntity.setAreaAddressId(areaAddressList.get(areaPosition).get("id"));
		} else {
			// no building list loaded yet, so none is selected
			userEntity.setAreaAddressId("");
		}
		return userEntity;
	}

	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				progressDialog.dismiss();
				AddressAddActivity.this.finish();
				break;
			case 18:
				progressDialog.dismiss();
				Toast.makeText(AddressAddActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 19:
				onAddressComplete();
				break;
			case 20:
				schoolList = (List<Map<String, Object>>) msg.obj;
				String[] schoolArr;
				// With n schools the array holds n names; an empty list still gets one slot.
				if(schoolList.size()>0){
					schoolArr = new String[schoolList.size()];
				}else{
					schoolArr = new String[1];
				}
				for (int i = 0; i < schoolList.size(); i++) {
					schoolArr[i]= (String) schoolList.get(i).get("name");
					// Ids are compared as strings with schoolId so the stored school's name is
					// shown once the list loads.
					if (schoolList.get(i).get("id").toString().equals(schoolId)) {
							schoolEdit.setText(schoolList.get(i).get("name").toString());
						}
					}
				break;
			case 21:
				arrayList = new ArrayList<String>();
				// Rebuilds the building names from the list that the area response just refilled.
				for (Map<String, String> map : areaAddressList) {
					arrayList.add(map.get("name"));
				}
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		// Routes by whether url contains each known URL, tested in this order, so the first URL
		// that matches wins.
		if (url.indexOf(Constant.addAddressUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				String data = (String) remoteAccessResult.getData();
				handler.sendEmptyMessage(17);
			}else{
				Message message = new Message();
				message.what = 18;
				message.obj = remoteAccessResult.getMessage();
				handler.sendMessage(message);
			}
		}else if(url.indexOf(Constant.getSchoolListUrl)>=0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				Message message = new Message();
				message.what = 20;
				message.obj = remoteAccessResult.getData();
				progressDialog.dismiss();
				handler.sendMessage(message);
			}
		}else if(url.indexOf(Constant.getAreaAddressByCompanyUrl)>=0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				progressDialog.dismiss();
				areaListSprinner = (List<Map<String, Object>>) remoteAccessResult.getData();
				// The same list object is refilled in place, so the building picker adapter, which
				// reads this field, sees the new entries.
				if (areaAddressList.size() > 0) {
					areaAddressList.clear();
				}
				for (int i = 0; i < areaListSprinner.size(); i++) {
					// Only these four keys are copied, each cast to String, into maps of the shape
					// that getInputInfo and the picker read.
					Map<String, String> map = new HashMap<String, String>();
					String id = (String) areaListSprinner.get(i).get("id");
					String name = (String) areaListSprinner.get(i).get("name");
					map.put("id", id);
					map.put("areaId", (String) areaListSprinner.get(i).get("areaId"));
					map.put("areaName", (String) areaListSprinner.get(i).get("areaName"));
					map.put("name", name);
					areaAddressList.add(map);
				}
				handler.sendEmptyMessage(21);
				
			}
		}
	}
		
	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {
		
	}
	
	/**
	 * Adapter over schoolList for the school picker; it inflates a new row on every call without
	 * reusing convertView, and returns null items with id 0.
	 */
	private class SelectSchool extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(AddressAddActivity.this,R.layout.select_school, null);
			TextView schoolName = (TextView) view.findViewById(R.id.tv_school_id);
			ImageView state = (ImageView) view.findViewById(R.id.iv_state);
			Map<String, Object> map = schoolList.get(position);
			if(map.get("id")!=null){
				if(schoolId!=null){
					// Ticks the row whose id equals schoolId and, as a side effect of drawing it,
					// puts that school's name into the school field.
					if (map.get("id").equals(schoolId)) {
						schoolEdit.setText(map.get("name").toString());
						state.setImageResource(R.drawable.ic_checkbox_selected);
					}
				}
			}
			schoolName.setText(map.get("name").toString());
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			return schoolList.size();
		}
	}
	/**
	 * Adapter over areaAddressList for the building picker; it ticks the row at areaPosition, so
	 * the first row is ticked by the default 0 even before any pick.
	 */
	private class SelectSchoolArea extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(AddressAddActivity.this,R.layout.select_school, null);
			TextView schoolName = (TextView) view.findViewById(R.id.tv_school_id);
			ImageView state = (ImageView) view.findViewById(R.id.iv_state);
			Map<String, String> map = areaAddressList.get(position);
			if(areaPosition == position ){
				state.setImageResource(R.drawable.ic_checkbox_selected);
			}
			schoolName.setText(map.get("name").toString());
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			return areaAddressList.size();
		}
	}
	@Override
	public void onAddressComplete(){
		getFragmentManager().beginTransaction().replace(R.id.address_fragment, new AddressListFragment()).commit();
	}
}
