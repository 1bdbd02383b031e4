/*
 * Shows a screen for picking up or sending a parcel through a courier. onCreateView wires the
 * views, shows a progress dialog and requests the courier list through RemoteAccess. onResume
 * requests the default delivery address when a school id is stored. Both replies come back through
 * onRemoteAccessResult, which routes them by URL to the Handler that fills the spinner and the
 * address block. The order button checks the inputs step by step, posts a numbered message whose
 * toast names the first failed check, and copies the accepted fields into an ExpressEntity.
 */
package com.ellarel.yicall.ui.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.ExpressEntity;
import com.ellarel.yicall.ui.AddressManagerActivity;
import com.ellarel.yicall.util.HttpConnectionUtil;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 快递模块
 */
public class ExpressFragment extends Fragment implements
		RemoteAccessCallbackInterface {
	private TextView receive_express, send_express;
	/**
	 * Mode of the form: 0 means receive a parcel (tracking number and phone are checked), 1 means
	 * send one (only the courier is checked).
	 */
	private int flag = 0;
	private EditText express_odd, express_phone;
	private TextView express_sure;// 下单
	private TextView express_date;// 选择日期
	private TextView express_time;// 选择时间
	private CheckBox checkBox;
	private TextView express_select;// 显示日期和时间
	private Calendar calendar;
	private Spinner firm_spinner;
	private List<String> express_list;// 快递公司列表
	private View view_express; // 显示所有的快递公司
	private ListView listView;
	private AlertDialog dialog;
	private ExpressAdapter adapter;
	private RemoteAccess remoteAccess;
	private SharedPreferences sharedPreferences;
	private ProgressDialog progressDialog;
	private StringUtil stringUtil = new StringUtil();
	private RelativeLayout relative_receiver; // 接收地址
	private TextView express_name; // 接收姓名
	/**
	 * Static, so the last picked time and date are shared by every instance and kept when the
	 * fragment is recreated; either picker redraws the combined text from both.
	 */
	private static String string_time = ""; // 时间
	private static String string_date = ""; // 日期
	private TextView express_phone_address; // 接收信息的电话
	private TextView express_address_school; // 接收电话的地址
	private TextView express_adress;
	private View layout;
	private String schoolId;
	private TimePickerDialog time_dialog;
	private DatePickerDialog date_dialog;
	private int index;
	private HttpConnectionUtil httpConnectionUtil;
	private ExpressEntity expressEntity;
	/**
	 * Shared listener for the mode tabs, the two input fields and the order button. The later
	 * setOnClickListener calls in onCreateView replace it on receive_express and send_express,
	 * because a View keeps only one click listener.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.receive_express:// 取快递
				flag = 0;
				break;
			case R.id.send_express: // 寄快递
				flag = 1;
				break;
			case R.id.express_odd: // 电话号码订单单号
				// Marks the tapped input with the selected background and resets the other two, so
				// only one field looks active.
				express_odd.setBackgroundResource(R.drawable.content_select_bg);
				firm_spinner.setBackgroundResource(R.drawable.content_bg);
				express_phone.setBackgroundResource(R.drawable.content_bg);
				break;
			case R.id.express_phone: // 点击电话号码时获得焦点
				express_phone.setBackgroundResource(R.drawable.content_select_bg);
				firm_spinner.setBackgroundResource(R.drawable.content_bg);
				express_odd.setBackgroundResource(R.drawable.content_bg);
				break;
			case R.id.express_sure:
				expressEntity = new ExpressEntity();
				String phone = express_phone.getText().toString();
				// An ArrayAdapter uses the position as the item id, so this reads the label of the
				// selected spinner entry.
				String firm_name = (String) firm_spinner
						.getItemAtPosition((int) firm_spinner
								.getSelectedItemId());
				String odd = express_odd.getText().toString();
				// The checkbox is tested first and returns at once, so no other toast shows while
				// it is unchecked.
				if(!checkBox.isChecked()){
					handler.sendEmptyMessage(18);					
					return;
				}
				// Position 0 of the spinner holds the placeholder added in handler case 1, so
				// choosing it counts as no courier chosen.
				if (firm_name == null || firm_name.equals("选择快递公司") || firm_name.equals("")) { // 判断用户是否选择快递公司
					handler.sendEmptyMessage(2);
				} else {
					expressEntity.setExpress_firm(firm_name);// 设置快递公司
					// In send mode (flag 1) only the courier is stored and no further check runs.
					if (flag == 0) {
						if (odd.equals("")) {
							handler.sendEmptyMessage(3);
						} else {
							// A tracking number that fails ifNumber is posted with what 4 and the
							// entered text as obj, so the toast shows it.
							if (!stringUtil.ifNumber(odd)) {
								Message message = new Message();
								message.what = 4;
								message.obj = odd;
								handler.sendMessage(message);
							} else {
								expressEntity.setExpress_odd(odd);
								// The phone must be exactly 11 characters and pass ifNumber; for
								// example "12345" has length 5 and posts message 5.
								if (phone.length() != 11
										|| !stringUtil.ifNumber(phone)) { // 判断用户输入的电话满足的条件
									handler.sendEmptyMessage(5);
								} else if (phone.equals("收件人手机号码")) {
									handler.sendEmptyMessage(6);

								} else {
									expressEntity.setExpress_phone(phone);
								}
							}
						}
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_express, null);
		express_date = (TextView) view.findViewById(R.id.express_date);
		express_time = (TextView) view.findViewById(R.id.express_time);
		express_select = (TextView) view.findViewById(R.id.express_select);
		express_sure = (TextView) view.findViewById(R.id.express_sure);
		receive_express = (TextView) view.findViewById(R.id.receive_express);
		send_express = (TextView) view.findViewById(R.id.send_express);
		calendar = Calendar.getInstance(); // 获得当前时间
		express_select = (TextView) view.findViewById(R.id.express_select);
		firm_spinner = (Spinner) view.findViewById(R.id.express_firm);
		express_list = new ArrayList<String>();

		// Inflated once here; its ListView picks a courier by position, which selects the same
		// position in the spinner.
		view_express = LayoutInflater.from(getActivity()).inflate(
				R.layout.express_dialog, null);
		// 使用AlertDialog显示快递公司列表
		listView = (ListView) view_express
				.findViewById(R.id.express_list_address);
		dialog = new AlertDialog.Builder(getActivity()).create();

		remoteAccess = new RemoteAccess(getActivity());
		sharedPreferences = getActivity().getSharedPreferences("buyer_android",
				Context.MODE_PRIVATE);
		// Shown just below and dismissed either in onResume when no school id exists or after the
		// address reply in handler case 9.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(
				R.string.progress_hint));
		checkBox = (CheckBox) view.findViewById(R.id.express_radiobut);
		// Swaps the checkbox background by hand after each tap to match the checked state.
		checkBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					checkBox.setBackgroundResource(R.drawable.ic_checkbox_selected);

				} else {
					checkBox.setBackgroundResource(R.drawable.ic_checkbox_unselect);
				}

			}
		});
		relative_receiver = (RelativeLayout) view
				.findViewById(R.id.relative_reciver); // 接收地址快递
		express_name = (TextView) view.findViewById(R.id.express_name); // 接收信息的人
		express_phone_address = (TextView) view
				.findViewById(R.id.express_phone_address); // 接收电话的地方
		express_address_school = (TextView) view
				.findViewById(R.id.express_address_school);
		express_adress = (TextView) view.findViewById(R.id.express_adress);
		// Read once per view creation; onResume uses this value to decide whether to request the
		// default address.
		schoolId = sharedPreferences.getString("schoolId", null);
		relative_receiver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				express_name.setTextColor(Color.parseColor("#FE6000"));
				express_phone_address.setTextColor(Color.parseColor("#FE6000"));
				express_adress.setTextColor(Color.parseColor("#FE6000"));
				Intent intent = new Intent();
				intent.setClass(getActivity(), AddressManagerActivity.class);
				intent.putExtra("class", "");
				// Opens the address manager with request code 200 and an empty "class" extra.
				startActivityForResult(intent, 200);

			}
		});
		progressDialog.show();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				firm_spinner.setSelection(position);
				dialog.dismiss();
			}
		});

		// flag is still 0 on first creation, so both fields are looked up here; the spinner
		// listener below also relies on them being set.
		if (flag == 0) {
			express_odd = (EditText) view.findViewById(R.id.express_odd);
			express_phone = (EditText) view.findViewById(R.id.express_phone);
			express_odd.setOnClickListener(onClickListener);
			express_phone.setOnClickListener(onClickListener);
		}

		receive_express.setOnClickListener(onClickListener);
		send_express.setOnClickListener(onClickListener);
		express_sure.setOnClickListener(onClickListener);
		// 设置成监听接口回调模式
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Requests the courier list with no parameters; the reply reaches onRemoteAccessResult
		// because this fragment is passed as the callback.
		remoteAccess
				.remoteGet(
						Constant.getExpress,
						list, null, this);

		// Switching to receive mode shows the tracking number and phone fields again.
		receive_express.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = 0;
				express_odd.setVisibility(View.VISIBLE);
				express_phone.setVisibility(View.VISIBLE);

			}
		});
		// Send mode hides both fields; GONE also removes their space from the layout.
		send_express.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = 1;
				express_odd.setVisibility(View.GONE);
				express_phone.setVisibility(View.GONE);
			}
		});

		// 选择快递公司时间
		express_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				date_dialog.show();
			}
		});
		// Highlights the spinner, resets the two inputs and stores the chosen position in index.
		firm_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				firm_spinner.setBackgroundResource(R.drawable.content_select_bg);
				express_odd.setBackgroundResource(R.drawable.content_bg);
				express_phone.setBackgroundResource(R.drawable.content_bg);
				index = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// 选择时间快递公司点击事件
		express_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The minute is not zero padded, so 9 h 5 min gives "9:5".
				OnTimeSetListener intent = new OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						string_time = hourOfDay + ":" + minute;
						StringSprint(string_date, string_time);
					}
				};
				// A new time dialog is built on each tap, starting from the hour and minute
				// captured when the view was created.
				time_dialog = new TimePickerDialog(getActivity(), intent,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), true);

				time_dialog.show();
			}
		});
		OnDateSetListener onDateSetListener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear is zero based, so index 0 with day 7 gives "Y-1-7" followed by two
				// spaces before the time.
				string_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
						+ "  ";
				StringSprint(string_date, string_time);
			}
		};
		// Built before returning the view, so it exists before express_date can be tapped.
		date_dialog = new DatePickerDialog(getActivity(), onDateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both branches show the same placeholder; without a school id the progress dialog is
		// closed here and no address is requested.
		if (schoolId == null || schoolId.equals("")) { // 如果获取学校id没
			express_name.setText("请选择收获地址");
			progressDialog.setCancelable(false);
			progressDialog.dismiss();
		} else {
			express_name.setText("请选择收获地址");
			remoteAccess
					.remoteGet(
							Constant.getDefualtAddressUrl,
							HashMap.class, this);

		}

	}

	/**
	 * Reads companyId from the same "schoolId" preference that onCreateView loads.
	 */
	public void getDefualtAddress() {
		List<BasicNameValuePair> list_basic = new ArrayList<BasicNameValuePair>();
		list_basic.add(new BasicNameValuePair("companyId", sharedPreferences
				.getString("schoolId", null)));
	}

	/**
	 * Joins the static date and time strings; an unset part is the empty string, so a time alone
	 * still shows.
	 */
	public void StringSprint(String str_date, String str_time) {
		express_select.setText(str_date + str_time);
	}

	@Override
	public void onRemoteAccessResult(String URL,
			RemoteAccessResult remoteAccessResult) {
		Message msg = new Message();
		// Replies are matched by substring of the URL; those with a non-zero code are ignored and
		// post no message.
		if (URL.indexOf(Constant.getExpress) >= 0) {
			if (remoteAccessResult.getCode() == 0) {
				msg.what = 1;
				msg.obj = remoteAccessResult.getData();
				System.out.println(remoteAccessResult.getData());
				// Calls handleMessage directly, so the spinner is filled on the calling thread
				// instead of through the message queue.
				handler.handleMessage(msg);
			}
		} else if (URL.indexOf(Constant.getDefualtAddressUrl) >= 0) {
			if (remoteAccessResult.getCode() == 0) {
				msg.what = 9;
				msg.obj = remoteAccessResult.getData();
				// The address reply is queued with sendMessage and handled later on the handler's
				// looper thread.
				handler.sendMessage(msg);
			}

		}
	}

	@Override
	public void onRemoteAccessFile(String URL, String tempFileId,
			String tempFileName) {

	}

	/**
	 * Turns numbered messages into UI work: 1 fills the courier spinner, 9 fills the address
	 * block, and 2 to 6 and 18 show validation toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				try {
					// Expects a JSON array of objects with a "nickname" key; two objects give
					// three spinner entries, with the placeholder at index 0.
					JSONArray jsonArray_firm = new JSONArray(
							msg.obj.toString());
					List<String> list_firm = new ArrayList<String>();
					list_firm.add("选择快递公司");
					for (int i = 0; i < jsonArray_firm.length(); i++) {
						JSONObject jsonObject = jsonArray_firm.getJSONObject(i);
						list_firm.add(jsonObject.getString("nickname"));
					}
					// 快递公司选择菜单显示
					adapter = new ExpressAdapter();
					listView.setAdapter(adapter);

					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							getActivity(), R.layout.simple_spinner_item,
							list_firm);

					arrayAdapter
							.setDropDownViewResource(android.R.layout.simple_list_item_checked);

					firm_spinner.setAdapter(arrayAdapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:// 没有填写快递公司
				Toast.makeText(getActivity(), "请选择快递公司",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 没有填写快递单号
				Toast.makeText(getActivity(), "请填写快递单号",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getActivity(), "for reslut " + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;

			case 5:
				// 电话号码不满足条件
				Toast.makeText(getActivity(), "填写正确的手机号码",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// 手机号码没有填写
				Toast.makeText(getActivity(), "请填写手机号码",
						Toast.LENGTH_SHORT).show();
				break;
			case 9: // 地址的handler
				// Only the first address in the list is shown; an empty list hides the phone and
				// address views.
				List<Map<String, Object>> list_handlerMessage = (List<Map<String, Object>>) msg.obj;
				if(list_handlerMessage.size() > 0){
					express_phone_address.setVisibility(View.VISIBLE);
					express_address_school.setVisibility(View.VISIBLE);
					String name = (String)list_handlerMessage.get(0).get("firstName");
					String phone = (String)list_handlerMessage.get(0).get("phone");
					// The shown address is the concatenation of companyName, areaName and
					// areaAddressName, in that order.
					String address = (String)list_handlerMessage.get(0).get("companyName")+(String)list_handlerMessage.get(0).get("areaName")+(String)list_handlerMessage.get(0).get("areaAddressName");
					express_name.setText(name);
					express_phone_address.setText(phone);
					express_address_school.setText(address);
				}else{
					express_phone_address.setVisibility(View.INVISIBLE);
					express_address_school.setVisibility(View.INVISIBLE);
				}
				// Closes the progress dialog opened in onCreateView once the address reply is
				// handled.
				progressDialog.dismiss();
				break;
			
			case 18: // 未勾选时提示选择地址
				Toast.makeText(getActivity(), "请选择地址。。。", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 适配器
	private class ViewHolder {
		private TextView express_address;
	}

	/**
	 * Backs the courier dialog's ListView from express_list; the item id is the position.
	 */
	public class ExpressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return express_list.size();
		}

		@Override
		public Object getItem(int position) {
			return express_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.express_dialog_list, null);
				holder.express_address = (TextView) convertView
						.findViewById(R.id.express_dialog_id);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0 gets a distinct background; recycled rows keep their tag's cached TextView, so
			// findViewById runs only once per new row.
			if (position == 0) {
				holder.express_address
						.setBackgroundResource(R.drawable.express_text_bg);
			}
			holder.express_address.setText(express_list.get(position));
			System.out.println(express_list.get(position));
			return convertView;
		}

	}

}
