/*
 * Shows an address form prefilled from a UserEntity passed in the "bundle" intent extra, loads the
 * building list for that entity's company, and sends the edited address to the server, closing the
 * screen when the save succeeds. initView fills the fields and sends the building request.
 * onRemoteAccessResult then rebuilds areaAddressList and sets areaPosition to the entry whose id
 * equals buildingId, and handler message 17 shows that entry's name. The picker dialog,
 * getInputInfo and the handler all share areaPosition and areaAddressList, so the building that is
 * saved is whatever index areaPosition holds when the save button is pressed. Saving validates
 * with checkInput, builds parameters from getInputInfo, and message 20 dismisses the progress
 * dialog and finishes.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑收货地址：保存时提交修改，保存成功后关闭此页
 */
public class AddressEditorActivity extends ZActivity implements
		RemoteAccessCallbackInterface {
	/**
	 * Buildings of the company, one string map per entry with keys id, areaId, areaName and name;
	 * rebuilt by the building reply and read by the picker adapter, getInputInfo and the handler.
	 */
	private List<Map<String, String>> areaAddressList;
	/**
	 * Id of the chosen building; starts as the entity's area address id, is changed by the picker,
	 * and decides which picker row is highlighted and which reply entry sets areaPosition.
	 */
	private String buildingId;
	/**
	 * Company id from the entity; sent as companyId in both the building request and the save
	 * request.
	 */
	private String schoolId;
	private String buildingName;
	private TextView address_title;
	private ImageView backBtn;
	private EditText nameEdit;
	private EditText telEdit;
	private EditText addressEdit;
	private TextView areaSelect;
	private TextView schoolEdit;
	private TextView save_address;
	private CheckBox add_acquiesce_address;
	private ProgressDialog progressDialog;
	private RemoteAccess remoteAccess;
	private SQLiteDatabase sqLiteDatabase;
	private SharedPreferences sharedPreferences;
	/**
	 * Address record id from the entity; stays null when no bundle arrives and is sent as "id" on
	 * save.
	 */
	private String id = null;
	private List<String> arrayList;
	private OnAddressComplete onAddressComplete;
	private AlertDialog alertDialog;
	private UserEntity userEntity;
	private int position = -1;//列表位置
	private int flag = 0;
	private Bundle bundle;
	private List<Map<String, Object>> areaListObj;
	private List<Map<String,Object>> areaList;
	/**
	 * Index into areaAddressList taken as the selection on save; it stays 0 until the building
	 * reply finds a matching id or the user picks a row, so with no match the first building is
	 * used.
	 */
	public int areaPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_address_editor);
		remoteAccess = new RemoteAccess(this);
		// Database file under the app's data directory, opened here and closed in onDestroy.
		sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				getApplicationInfo().dataDir + "/appdatabase.db3", null);
		sharedPreferences = getSharedPreferences("buyer_android",
				Context.MODE_PRIVATE);
		// The dialog is shown in initView and dismissed once the building reply arrives, so it
		// must exist before initView runs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources()
				.getString(R.string.progress_hint));
		progressDialog.setCanceledOnTouchOutside(false);
		initView();
	}

	public void initView() {
		areaAddressList = new ArrayList<Map<String, String>>();
		// AddressManagerActivity.onAddressEditor fills this extra with the UserEntity under
		// "userInfo" and the building list under "area".
		bundle = this.getIntent().getBundleExtra("bundle");
		address_title = (TextView) findViewById(R.id.address_title);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(onClickListener);

		address_title.setText("编辑地址");
		add_acquiesce_address = (CheckBox) findViewById(R.id.add_acquiesce_address);
		nameEdit = (EditText) findViewById(R.id.receiver_name);
		telEdit = (EditText) findViewById(R.id.receiver_tel);
		addressEdit = (EditText) findViewById(R.id.receiver_address);
		areaSelect = (TextView) findViewById(R.id.area_select);
		schoolEdit = (TextView) findViewById(R.id.receiver_school);
		save_address = (TextView) findViewById(R.id.save_address);
		// Stays up until onRemoteAccessResult handles the building reply, whether that reply
		// succeeds or fails.
		progressDialog.show();
		save_address.setOnClickListener(onClickListener);

		save_address = (TextView) findViewById(R.id.save_address);
		if (bundle != null) {
			userEntity = (UserEntity) bundle.getSerializable("userInfo");
			if (bundle != null) {
				schoolId = userEntity.getCompanyId();
				buildingId = userEntity.getAreaAddressId();
				buildingName = userEntity.getAreaName();

				// Asks for the buildings of the entity's company; the reply comes back through
				// onRemoteAccessResult, matched by its url.
				List<BasicNameValuePair> bnvp = new ArrayList<BasicNameValuePair>();
				bnvp.add(new BasicNameValuePair("companyId",schoolId));
				remoteAccess
						.remoteGet(
								Constant.getAreaAddressByCompanyUrl,
								bnvp,
								HashMap.class, null, this);
			}
			id = userEntity.getId();
			nameEdit.setText(userEntity.getFirstName());
			telEdit.setText(userEntity.getPhone());
			addressEdit.setText(userEntity.getAddress());
			schoolEdit.setText(userEntity.getCompanyName());
			// The background is cleared, then set to the selected or unselected drawable from
			// isDefault; the click listener repeats the same swap.
			add_acquiesce_address.setBackgroundResource(0);
			if (userEntity.getIsDefault())
			{
				add_acquiesce_address
				.setBackgroundResource(R.drawable.ic_checkbox_selected);
			}
			else
			{
				add_acquiesce_address.setBackgroundResource(R.drawable.ic_checkbox_unselect);	
			}
			add_acquiesce_address.setChecked(userEntity.getIsDefault());
			
			add_acquiesce_address.setOnClickListener(onClickListener);
		}
		
		// Each click builds a new ListView and adapter over the current areaAddressList, so the
		// picker shows only what has loaded so far.
		areaSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView listView = (ListView) LayoutInflater.from(
						AddressEditorActivity.this).inflate(
						R.layout.list_school_change, null);
				SelectSchoolArea SadapterArea = new SelectSchoolArea();
				listView.setAdapter(SadapterArea);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(AddressEditorActivity.this);
				builder.setView(listView).setTitle(R.string.promt).create();

				// Kept in a field so the item click handler can dismiss the dialog.
				alertDialog = builder.show();

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A pick updates areaPosition, which getInputInfo reads, and buildingId,
						// which highlights the row the next time the picker opens.
						areaPosition = position;
						buildingId = areaAddressList.get(position).get("id").toString();
						
						buildingName = areaAddressList.get(position).get("name").toString();
						areaSelect.setText(buildingName);
						alertDialog.dismiss();
					}
				});
			}
			});
		
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Rows are read straight from areaAddressList by position; getItem and getItemId return
	 * placeholders and the click handler never calls them.
	 */
	private class SelectSchoolArea extends BaseAdapter {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated each time, and only the row whose id equals buildingId
			// gets the selected drawable.
			View view = View.inflate(AddressEditorActivity.this,
					R.layout.select_school, null);
			TextView schoolName = (TextView) view
					.findViewById(R.id.tv_school_id);
			ImageView state = (ImageView) view.findViewById(R.id.iv_state);
			Map<String, String> map = areaAddressList.get(position);
			if (buildingId != null) {
				if (buildingId.equals(map.get("id"))) {
					state.setImageResource(R.drawable.ic_checkbox_selected);
				}
			}
			schoolName.setText(map.get("name").toString());
			return view;
		}
	}

	/**
	 * Returns the message for the first failed check, in the order name, phone empty, phone
	 * format, company, building, address; null means every check passed. The building check relies
	 * on getInputInfo setting an empty id when no list entry is selected.
	 */
	public String checkInput() {
		UserEntity userEntity = getInputInfo();

		if (nameEdit.getText().toString().trim().equals("")) {
			return getResources().getString(R.string.name_not_none);
		}
		if (telEdit.getText().toString().trim().equals("")) {
			return getResources().getString(R.string.phone_not_none);
		}
		if (!StringUtil.checkIsMobile(telEdit.getText().toString().trim())) {
			return getResources().getString(R.string.phone_not_correct);
		}
		if (userEntity.getCompanyId().equals("")) {
			return getResources().getString(R.string.school_not_none);
		}
		if (userEntity.getAreaAddressId().equals("")) {
			return getResources().getString(R.string.building_not_none);
		}
		if (addressEdit.getText().toString().trim().equals("")) {
			return getResources().getString(R.string.address_not_none);
		}
		return null;
	}

	/**
	 * Builds a new UserEntity from the current field values on each call; the building comes from
	 * areaAddressList at areaPosition, so with three buildings and areaPosition 1 the second
	 * entry's areaId and id are used.
	 */
	public UserEntity getInputInfo() {
		UserEntity userEntity = new UserEntity();
		userEntity.setId(id);
		userEntity.setFirstName(nameEdit.getText().toString().trim());
		userEntity.setPhone(telEdit.getText().toString().trim());
		userEntity.setCompanyId(schoolId);
		userEntity
				.setAddress(addressEdit.getText().toString().trim() == null ? ""
						: addressEdit.getText().toString().trim());
		userEntity.setIsDefault(add_acquiesce_address.isChecked());
		// Guards against an empty list: with size 0 and areaPosition 0 the else branch stores "",
		// and checkInput then reports that no building is chosen.
		if (areaPosition < areaAddressList.size()) {
			userEntity.setAreaId(areaAddressList.get(areaPosition).get("areaId"));
			userEntity.setAreaAddressId(areaAddressList.get(areaPosition).get("id"));
		} else {
			// no building list loaded, so none is selected
			userEntity.setAreaAddressId("");
		}
		return userEntity;
	}

	public String getAddressId() {
		return id;
	}

	/**
	 * One listener serves the back button, the default checkbox and the save button, switching on
	 * the view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.title_back_btn:
				finish();
				break;

			case R.id.add_acquiesce_address:
				// A CheckBox toggles its checked state before onClick runs, so isChecked here is
				// already the new state.
				add_acquiesce_address.setBackgroundResource(0);
				if (add_acquiesce_address.isChecked() == true) {
					add_acquiesce_address
							.setBackgroundResource(R.drawable.ic_checkbox_selected);
					flag = 1;
				} else {
					add_acquiesce_address
							.setBackgroundResource(R.drawable.ic_checkbox_unselect);
					flag = 0;
				}
				break;
			case R.id.save_address:
				// An empty name is reported with a toast through message 19 instead of the dialog
				// that checkInput would produce.
				if (nameEdit.getText().toString().trim().equals("")) {
					handler.sendEmptyMessage(19);
					break;
				}
				String hint = checkInput();
				if (hint != null) {
					new AlertDialog.Builder(AddressEditorActivity.this)
							.setTitle(R.string.dialog_title)
							.setMessage(hint)
							.setPositiveButton(R.string.positive_btn,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else {
					UserEntity userEntity = getInputInfo();
					List<BasicNameValuePair> bnvps = new ArrayList<BasicNameValuePair>();
					bnvps.add(new BasicNameValuePair("id", userEntity.getId()));
					bnvps.add(new BasicNameValuePair("name", userEntity.getFirstName()));
					bnvps.add(new BasicNameValuePair("phone", userEntity.getPhone()));
					bnvps.add(new BasicNameValuePair("companyId",schoolId));
					bnvps.add(new BasicNameValuePair("areaId", userEntity.getAreaId()));
					bnvps.add(new BasicNameValuePair("areaAddressId", userEntity.getAreaAddressId()));
					bnvps.add(new BasicNameValuePair("address", userEntity.getAddress()));
					// String concatenation sends isDefault as "true" or "false".
					bnvps.add(new BasicNameValuePair("isDefault", userEntity.getIsDefault() + ""));

					// The reply is routed back to onRemoteAccessResult by url; the screen closes
					// only when message 20 follows a success.
					remoteAccess.remoteAccess(Constant.setAddressUrl, bnvps,
							AddressEditorActivity.this);
				}
				break;
			}
		}
	};

	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		// Replies are told apart by whether the url contains each endpoint constant.
		if (url.indexOf(Constant.setAddressUrl) >= 0) 
		{
			if (remoteAccessResult.getCode() == Constant.SUCCESS) 
			{
				handler.sendEmptyMessage(20);
			}
			else
			{
				// On failure the server's message is shown and the form stays open for another
				// try.
				Toast.makeText(AddressEditorActivity.this, remoteAccessResult.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} 
		else 
			if (url.indexOf(Constant.getAreaAddressByCompanyUrl) >= 0) 
			{
			if (remoteAccessResult.getCode() == Constant.SUCCESS) 
			{
				progressDialog.dismiss();
				// Each entry of the reply is copied into a string-only map, and the old list is
				// cleared first so that repeated replies do not add duplicates.
				areaList = (List<Map<String, Object>>) remoteAccessResult.getData();
				
				if (areaAddressList.size() > 0) 
				{
					areaAddressList.clear();
				}
					for (int i = 0; i < areaList.size(); i++) 
					{
						Map<String, String> map = new HashMap<String, String>();
						String id = (String) areaList.get(i).get("id");
						String name = (String) areaList.get(i).get("name");
						// The entry matching buildingId sets areaPosition; with ids b1, b2, b3 and
						// buildingId b2 it becomes 1, and if nothing matches the previous value is
						// kept.
						if (id.equals(buildingId)) 
						{
							areaPosition = i;
						}
						map.put("id", id);
						map.put("areaId", (String) areaList.get(i).get("areaId"));
						map.put("areaName",(String) areaList.get(i).get("areaName"));
						map.put("name", name);
						areaAddressList.add(map);
					}
				handler.sendEmptyMessage(17);
			}
			else
			{
				progressDialog.dismiss();
				Toast.makeText(AddressEditorActivity.this, remoteAccessResult.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {

	}

	/**
	 * Created during field initialisation, so its messages are handled on the thread that built
	 * the activity, and the view updates in it run there.
	 */
	Handler handler = new Handler() 
	{
		public void handleMessage(Message message) 
		{
			switch (message.what) 
			{
			// 地址保存成功后关闭此页
			case 20:
			{
				progressDialog.dismiss();
				AddressEditorActivity.this.finish();
				break;
			}
				// 显示当前选中的楼栋
			case 17:
			{
				// Shows the building that areaPosition points to, after the reply has set it.
				areaSelect.setText(areaAddressList.get(areaPosition).get("name"));
				progressDialog.dismiss();
				break;
			}
			// 姓名为空填写提示
			case 19:
			{
				Toast.makeText(AddressEditorActivity.this, "请输入收货人姓名",
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) 
		{
			// Closes the database opened in onCreate.
			sqLiteDatabase.close();
		}
	}

	/**
	 * Callback with no arguments, implemented by AddressManagerActivity to put its list fragment
	 * back in place.
	 */
	public interface OnAddressComplete 
	{
		void onAddressComplete();
	}

}
