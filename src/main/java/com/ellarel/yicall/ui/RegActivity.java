/*
 * Registration screen that collects a phone number, a password typed twice, a verification code
 * and a referrer, requests an SMS code, and submits the registration through RemoteAccess.
 * onRemoteAccessResult only posts messages to the handler, so the toasts, dialogs and countdown
 * start run on the UI thread. After a successful code request, the send time is stored under
 * RegResendTime and CountTimeTask counts down from 60 while the get-code button is disabled.
 * onResume restarts the countdown from the stored time, and onStop clears countinueRun so the
 * running loop ends.
 */
package com.ellarel.yicall.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.ui.component.ZActivity;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/** 注册页面 */
public class RegActivity extends ZActivity implements RemoteAccessCallbackInterface{
	private Button reg_btn; // 注册按钮
	private EditText pass_input_edit; // 密码输入框
	private EditText affirm_pass_input_edit; // 确认密码输入框
	private EditText phone_input_edit; // 手机号码输入框
	private EditText code_input_edit; // 验证码输入框
	private EditText referrer_input_edit; // 推荐人输入框

	private Button getCodeBtn; // 获取验证码按钮

	private RemoteAccess remoteAccess; // 远程访问

	private ImageView pass_clear_btn;
	private ImageView affirm_pass_clear_btn;
	private ImageView phone_clear_btn;
	private ImageView backBtn;
	private ImageView referrer_clear_btn;

	/**
	 * The countdown currently running; a new task is created each time a countdown starts, because
	 * an AsyncTask can execute only once.
	 */
	private CountTimeTask countTimeTask;
	/**
	 * Read by the background loop before every tick; setting it false makes the loop stop at its
	 * next check, which is how onStop ends the countdown.
	 */
	private boolean countinueRun;

	// 消息
	private final int SUCCESS = 1;
	/**
	 * Handler message codes: ERROR carries the server message in obj and shows it in a dialog,
	 * SUCCESS carries the registration message in obj.
	 */
	private final int ERROR = 2;
	/**
	 * Sent with no obj when the server accepts a code request; it records the send time and starts
	 * the 60-second countdown.
	 */
	private final int GETCODE = 3;

	/**
	 * Seconds left in the countdown, written by the background loop on each tick and reset to 0
	 * when the task ends.
	 */
	private int resendTime = 0;
	/**
	 * The buyer_android preferences hold RegResendTime (milliseconds since the epoch of the last
	 * accepted code request) and the cached deviceToken.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any countdown is started so that a task started later in the lifecycle
		// actually runs.
		countinueRun = true;
		setContentView(R.layout.activity_reg);
		remoteAccess = new RemoteAccess(this);

		// 初始化控件
		pass_input_edit = (EditText) findViewById(R.id.pass_input_edit);
		affirm_pass_input_edit = (EditText) findViewById(R.id.affirm_pass_input_edit);
		phone_input_edit = (EditText) findViewById(R.id.phone_input_edit);
		code_input_edit = (EditText) findViewById(R.id.code_edit);
		referrer_input_edit = (EditText) findViewById(R.id.referrer_input_edit);
		reg_btn = (Button) findViewById(R.id.reg_btn);
		getCodeBtn = (Button) findViewById(R.id.get_code);
		pass_clear_btn = (ImageView) findViewById(R.id.pass_clear_btn);
		affirm_pass_clear_btn = (ImageView) findViewById(R.id.affirm_pass_clear_btn);
		phone_clear_btn = (ImageView) findViewById(R.id.phone_clear_btn);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		referrer_clear_btn = (ImageView) findViewById(R.id.referrer_clear_btn);

		// 文本改变监听
		pass_input_edit.addTextChangedListener(new MyTextWatch(pass_input_edit));
		affirm_pass_input_edit.addTextChangedListener(new MyTextWatch(affirm_pass_input_edit));
		phone_input_edit.addTextChangedListener(new MyTextWatch(phone_input_edit));
		referrer_input_edit.addTextChangedListener(new MyTextWatch(referrer_input_edit));

		// 点击监听
		pass_clear_btn.setOnClickListener(onClickListener);
		affirm_pass_clear_btn.setOnClickListener(onClickListener);
		phone_clear_btn.setOnClickListener(onClickListener);
		reg_btn.setOnClickListener(onClickListener);
		getCodeBtn.setOnClickListener(onClickListener);
		referrer_clear_btn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		// 存储发送验证码时间
		sharedPreferences = getSharedPreferences("buyer_android", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}


	@Override
	protected void onResume() {
		super.onResume();
		long nowTime = new Date().getTime();

		// With the default of 0 the elapsed time is huge and time goes far below zero, so no
		// countdown resumes.
		long preTime = sharedPreferences.getLong("RegResendTime", 0);

		// Integer division truncates to whole seconds; for example, a code sent 25,400 ms ago
		// gives 25, so time is 35 and the countdown resumes from 35.
		int time = 60 - (int) ((nowTime - preTime) / 1000);
		// Values at or below 0 mean the wait is over; 60 (less than a second elapsed) is excluded,
		// so no resumed countdown starts then.
		if (time < 60 && time > 0) {
			countinueRun = true;
			countTimeTask = new CountTimeTask();
			// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
			// executor; the thread pool keeps this one-second sleeping loop from holding up other
			// AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				countTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, time);
			} else {
				countTimeTask.execute(time);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the loop only; the stored send time stays, so onResume can continue the countdown
		// where it should be.
		countinueRun = false;
	}

	/** 消息处理 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// 注册成功
				Toast.makeText(RegActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
				// obj is the server's message; the toast shows it and the screen closes after a
				// half-second pause.
				try {
					Thread.sleep(500);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				break;
			case ERROR:
				// Shared by failed registrations and failed code requests; both buttons only
				// dismiss the dialog.
				new AlertDialog.Builder(RegActivity.this)
						.setTitle(R.string.dialog_title)
						.setMessage(msg.obj+"")
						.setPositiveButton(R.string.positive_btn, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.nagetivie_btn, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.create()
						.show();
				break;

			case GETCODE:
				Date date = new Date();
				long preDate = date.getTime();
				// The send time is persisted so the countdown can be rebuilt after the screen is
				// left and resumed; commit writes synchronously.
				editor.putLong("RegResendTime", preDate).commit();
				countTimeTask = new CountTimeTask();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					countTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 60);
				} else {
					countTimeTask.execute(60);
				}
				break;
			default:
				Toast.makeText(RegActivity.this, "出错了", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/** 按钮点击监听 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 后退
			case R.id.title_back_btn:
				finish();
				break;

			// 清除电话号码
			case R.id.phone_clear_btn:
				phone_input_edit.setText("");
				break;
			// 清除密码
			case R.id.pass_clear_btn:
				pass_input_edit.setText("");
				break;
			// 清除确认密码
			case R.id.affirm_pass_clear_btn:
				affirm_pass_input_edit.setText("");
				break;

			case R.id.get_code:

				if(getCodeBtn.isEnabled()){
					countinueRun = true;
				}
				// 获取手机号
				String mobileNum = phone_input_edit.getText().toString().trim();
				// After trimming, only 11-character input starting with "1" is sent; for example
				// "13800000000" passes and "23800000000" gets the toast.
				if (mobileNum.length() == 11 && mobileNum.startsWith("1")) {
					// 如果手机号为空
					if (mobileNum.equals("")) {
						Toast.makeText(RegActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
						break;
					}

					List<BasicNameValuePair> bnvps = new ArrayList<BasicNameValuePair>();
					bnvps.add(new BasicNameValuePair("mobile", mobileNum));
					bnvps.add(new BasicNameValuePair("codeCase", "注册"));

					// The reply is matched in onRemoteAccessResult by getVerifyCodeUrl; the
					// countdown starts only after the server reports success.
					remoteAccess.remoteAccess(Constant.getVerifyCodeUrl, bnvps, RegActivity.this);

				} else {
					Toast.makeText(RegActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.reg_btn:
				// 如果密码为空
				if (pass_input_edit == null || "".equals(pass_input_edit.getText().toString().trim())) {
					Toast.makeText(RegActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					break;
				}

				// 如果确定密码为空
				if (affirm_pass_input_edit == null || "".equals(affirm_pass_input_edit.getText().toString().trim())) {
					Toast.makeText(RegActivity.this, "请输入确定密码", Toast.LENGTH_SHORT).show();
					break;
				}

				// 如果手机号为空
				if (phone_input_edit == null || "".equals(phone_input_edit.getText().toString().trim())) {
					Toast.makeText(RegActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					break;
				}

				// 判断密码是否少于6位数
				if (pass_input_edit.getText().toString().length() < 6) {
					Toast.makeText(RegActivity.this, "密码不能少于6位数", Toast.LENGTH_SHORT).show();
					break;
				}

				// 判断两次密码是否一致
				if (!pass_input_edit.getText().toString().equals(affirm_pass_input_edit.getText().toString())) {

					Toast.makeText(RegActivity.this, "两次密码必须一致", Toast.LENGTH_SHORT).show();
					break;
				}

				// The code and referrer fields are sent as typed (trimmed) without any check, so
				// either may be empty.
				List<BasicNameValuePair> regList = new ArrayList<BasicNameValuePair>();

				regList.add(new BasicNameValuePair("password", pass_input_edit.getText().toString().trim()));
				regList.add(new BasicNameValuePair("phone", phone_input_edit.getText().toString().trim()));
				regList.add(new BasicNameValuePair("code", code_input_edit.getText().toString().trim()));
				regList.add(new BasicNameValuePair("referrer", referrer_input_edit.getText().toString().trim()));
				// The device token is cached in preferences and fetched from UmengRegistrar only
				// when none is stored yet, then saved for later registrations.
				String device_token = sharedPreferences.getString("deviceToken", "");
				if ("".equals(device_token)) {
					device_token = UmengRegistrar.getRegistrationId(RegActivity.this);
					editor.putString("deviceToken", device_token);
					editor.commit();
				}

				// The device token is sent under the parameter name mac.
				regList.add(new BasicNameValuePair("mac", device_token));

				// The reply is matched in onRemoteAccessResult by registerUrl.
				remoteAccess.remoteAccess(Constant.registerUrl, regList, RegActivity.this);

				break;

			case R.id.referrer_clear_btn:
				referrer_input_edit.setText("");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 文本改变监听
	 */
	private class MyTextWatch implements TextWatcher {
		/**
		 * The field this watcher belongs to; its id picks which clear button to show or hide.
		 */
		EditText editText = null;

		public MyTextWatch(EditText e) {
			this.editText = e;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each clear button is visible only while its field is non-empty; the code field has
			// no watcher and no clear button.
			switch (editText.getId()) {
			case R.id.phone_input_edit:
				if (!s.toString().equals("")) {
					phone_clear_btn.setVisibility(View.VISIBLE);
				} else {
					phone_clear_btn.setVisibility(View.GONE);
				}
				break;

			case R.id.pass_input_edit:
				if (!s.toString().equals("")) {
					pass_clear_btn.setVisibility(View.VISIBLE);
				} else {
					pass_clear_btn.setVisibility(View.GONE);
				}
				break;

			case R.id.affirm_pass_input_edit:
				if (!s.toString().equals("")) {
					affirm_pass_clear_btn.setVisibility(View.VISIBLE);
				} else {
					affirm_pass_clear_btn.setVisibility(View.GONE);
				}
				break;

			case R.id.referrer_input_edit:
				if (!s.toString().equals("")) {
					referrer_clear_btn.setVisibility(View.VISIBLE);
				} else {
					referrer_clear_btn.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 远程访问回调
	 */
	@Override
	public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {

		// URLs are matched by containment, so a URL with text added around the constant still
		// matches; registration is checked first.
		if (url.indexOf(Constant.registerUrl) >= 0) {
			// 注册
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				// 成功

				String result = remoteAccessResult.getMessage();
				Message msg = new Message();
				msg.what = SUCCESS;
				msg.obj = result;
				handler.sendMessage(msg);

			} else {
				String result = remoteAccessResult.getMessage();
				Message meg = new Message();
				meg.what = ERROR;
				meg.obj = result;
				handler.sendMessage(meg);

			}

		} else if (url.indexOf(Constant.getVerifyCodeUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				// Carries no obj; the handler stores the time and starts the countdown.
				handler.sendEmptyMessage(GETCODE);

				Log.i("buyer_android", "请求成功");

			} else {
				// 失败
				Message message = new Message();
				message.what = ERROR;
				message.obj = remoteAccessResult.getMessage();
				handler.sendMessage(message);

			}
		}

	}

	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {
	}

	/**
	 * 发送验证码倒计时
	 */
	private class CountTimeTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... waitTime) {

			// waitTime[0] is decremented in place; each pass publishes the value and then sleeps
			// one second, so a start of 60 shows 60 down to 1 over about 60 seconds.
			while (waitTime[0] > 0) {
				if(!countinueRun){
					break;
				}
				publishProgress(waitTime[0]);
				// Records the value just published, so resendTime trails the label by at most one
				// tick.
				resendTime = waitTime[0];
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waitTime[0]--;
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			getCodeBtn.setTextColor(getResources().getColor(android.R.color.white));
			getCodeBtn.setBackgroundColor(getResources().getColor(R.color.lineColor1));
			// The button stays disabled for the whole countdown, so no second request can be made
			// until onPostExecute.
			getCodeBtn.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Void values) {
			// Runs both when the count reaches 0 and when countinueRun stopped the loop early, so
			// either way the button is re-enabled.
			resendTime = 0;
			getCodeBtn.setText(getText(R.string.resend_code));
			getCodeBtn.setTextColor(getResources().getColor(android.R.color.white));
			getCodeBtn.setBackgroundResource(R.drawable.draw_org);
			getCodeBtn.setEnabled(true);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The label gets the seconds left in parentheses, for example the resend text followed
			// by "(35)".
			getCodeBtn.setText(getText(R.string.resend_code) + "(" + values[0] + ")");
		}

	}

}
