/*
 * Second step of a password reset, where the user asks for an SMS code and sets a new password.
 * The phone field is prefilled from the "contactPhone" extra. When the verify-code request
 * succeeds, the handler stores the send time under "RegResendTime" and starts CountTimeTask. That
 * task disables the get-code button for 60 seconds. onResume restarts the countdown from the
 * stored time, and onStop clears countinueRun so the running task ends. The reset button checks
 * that the passwords are present, at least 6 characters and equal. It then sends the
 * MD5Util-hashed password, phone, SMS code and a cached device token to
 * Constant.resetPasswordStep2. Success opens LoginActivity.
 */
package com.ellarel.yicall.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.android.utils.MD5Util;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.ui.component.ZActivity;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SndFindPasswordActivity extends ZActivity implements RemoteAccessCallbackInterface{
	/***密码框**/
	private EditText pass_input_edit;
	/**确认密码框**/
	private EditText affirm_pass_input_edit;
	/**手机号码输入框**/
	private EditText phone_input_edit;
	/**验证码框**/
	private EditText code_input_edit;
	/**密码框清除按钮**/
	private ImageView pass_clear_btn;
	/**确认密码清除按钮**/
	private ImageView affirm_pass_clear_btn;
	/**手机号码清除按钮**/
	private ImageView phone_clear_btn;
	/**注册按钮**/
	private Button reg_btn;
	/***返回按钮***/
	private ImageView backBtn;
	/***获取验证码***/
	private Button getCodeBtn;
	/***是否继续倒计时****/
	private boolean countinueRun;
	/***成功**/
	private final int SUCCESS = 1;
	/***失败**/
	private final int ERROR = 2;
	
	/***验证码已发送，开始倒计时 ****/
	private final int GETCODE = 3;
	
	/*****重新发送验证码的剩余秒数***/
	private int resendTime = 0;
	
	/****倒计时线程**/
	private CountTimeTask countTimeTask;
	
	/**
	 * Preferences file "buyer_android"; this screen reads and writes "RegResendTime" and
	 * "deviceToken" in it.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * Created once in onCreate and reused; commit() writes synchronously, so the stored send time
	 * is in place before the countdown starts.
	 */
	private SharedPreferences.Editor editor;
	
	/***远程请求（发送验证码、重置密码）**/
	private RemoteAccess remoteAccess;
	
	/**
	 * Gets the local SUCCESS, ERROR and GETCODE codes from onRemoteAccessResult and updates the UI
	 * on the thread this handler was created on.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(SndFindPasswordActivity.this, "修改成功!", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(SndFindPasswordActivity.this, LoginActivity.class);
				SndFindPasswordActivity.this.startActivity(intent);
				finish();
				break;
			case ERROR:
				Toast.makeText(SndFindPasswordActivity.this, ""+(String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// The send time is saved before the task starts, so onResume can later work out how
			// many seconds are left.
			case GETCODE:
				Date date = new Date();
				long preDate = date.getTime();//本次发送的时间
				editor.putLong("RegResendTime", preDate).commit();
				countTimeTask = new CountTimeTask();
				// On API 11 and above, executeOnExecutor runs the task on the thread pool so the
				// countdown does not queue behind other AsyncTasks; older versions use execute().
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {  //大于等于3.0版本
					countTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 60);
				} else {
					countTimeTask.execute(60);
				}
				break;
			default:
				Toast.makeText(SndFindPasswordActivity.this, "出错了", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * Counts down from the seconds passed in, showing each value on the button. For example,
	 * execute(60) shows 60 down to 1 about one second apart, then onPostExecute re-enables the
	 * button.
	 */
	private class CountTimeTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... waitTime) {
			// countinueRun is checked once per second, so setting it false in onStop ends the loop
			// within about a second.
			while(waitTime[0] > 0 && countinueRun) {
				publishProgress(waitTime[0]);
				// Mirrors the current remaining seconds; onPostExecute resets it to 0.
				resendTime = waitTime[0];//记录剩余倒计时秒数
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Decrements the first element of the varargs array in place, so the loop
				// condition sees the new value.
				waitTime[0]--;
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread before the background loop starts, disabling the button so it
		 * cannot be pressed again during the countdown.
		 */
		protected void onPreExecute() {
			getCodeBtn.setTextColor(getResources().getColor(android.R.color.white));
			getCodeBtn.setBackgroundColor(getResources().getColor(R.color.lineColor1));
			getCodeBtn.setEnabled(false);
		};
		
		/**
		 * Also runs when the loop ended early because countinueRun went false, so the button is
		 * always restored.
		 */
		protected void onPostExecute(Void values) {
			resendTime = 0;
			getCodeBtn.setText(getText(R.string.resend_code));
			getCodeBtn.setTextColor(getResources().getColor(android.R.color.white));
			getCodeBtn.setBackgroundResource(R.drawable.draw_org);
			getCodeBtn.setEnabled(true);
		};
		
		protected void onProgressUpdate(Integer... values) {
			getCodeBtn.setText(getText(R.string.resend_code)+"("+values[0]+")");
		};
		
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.phone_clear_btn:
				phone_input_edit.setText("");
				break;
			case R.id.pass_clear_btn:
				pass_input_edit.setText("");
				break;
			case R.id.affirm_pass_clear_btn:
				affirm_pass_input_edit.setText("");
				break;
			// countinueRun is re-armed only while the button is enabled, that is, when no
			// countdown is shown.
			case R.id.get_code:
				if (getCodeBtn.isEnabled()) {
					countinueRun = true;
				}
				String mobileNum =phone_input_edit.getText().toString().trim();
				// Requires exactly 11 characters starting with "1"; empty input already fails
				// here.
				if(mobileNum.length()!=11||!mobileNum.startsWith("1")){
					Toast.makeText(SndFindPasswordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mobileNum.equals("")) {
					Toast.makeText(SndFindPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				List<BasicNameValuePair> bnvps = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair bNameValuePair1 = new BasicNameValuePair("mobile", mobileNum);
				BasicNameValuePair bNameValuePair2 = new BasicNameValuePair("codeCase", "注册");
				bnvps.add(bNameValuePair1);
				bnvps.add(bNameValuePair2);
				remoteAccess.remoteAccess(Constant.getVerifyCodeUrl, bnvps, SndFindPasswordActivity.this);
				break;
			case R.id.reg_btn:
				// Nested checks require the password, the confirmation and the phone to be
				// non-empty, in that order; each failure shows its own toast.
				if (pass_input_edit!=null && !"".equals(pass_input_edit.getText().toString().trim())) {
					if(affirm_pass_input_edit!=null && !"".equals(affirm_pass_input_edit.getText().toString().trim())) {
						if(phone_input_edit!=null && !"".equals(phone_input_edit.getText().toString().trim())) {
							
							// For example, a 5-character password stops here and no request is
							// sent.
							if (pass_input_edit.getText().toString().length()<6) {
								Toast.makeText(SndFindPasswordActivity.this, "密码不能少于6位数", Toast.LENGTH_SHORT).show();
								break;
							}
							
							if (!pass_input_edit.getText().toString().equals(affirm_pass_input_edit.getText().toString())) {
								Toast.makeText(SndFindPasswordActivity.this, "两次密码必须一致", Toast.LENGTH_SHORT).show();
								break;
							}
							//MD5加密
							List<BasicNameValuePair> regList = new ArrayList<BasicNameValuePair>();
							// The password is sent as the result of MD5Util.encryptPassword on the
							// trimmed text, not as typed.
							BasicNameValuePair password = new BasicNameValuePair("password", MD5Util.encryptPassword(pass_input_edit.getText().toString().trim()));
							regList.add(password);
							BasicNameValuePair contactPhone = new BasicNameValuePair("contactPhone", phone_input_edit.getText().toString().trim());
							regList.add(contactPhone);
							BasicNameValuePair smsCode = new BasicNameValuePair("smsCode", code_input_edit.getText().toString().trim());
							regList.add(smsCode);
							// The device token is cached in preferences; when it is empty it is
							// fetched from UmengRegistrar and stored, so later requests reuse it.
							String device_token = sharedPreferences.getString("deviceToken", "");
							if ("".equals(device_token)) {
								 device_token = UmengRegistrar.getRegistrationId(SndFindPasswordActivity.this);
								editor.putString("deviceToken", device_token);
								editor.commit();
							}
							
							BasicNameValuePair deviceToken = new BasicNameValuePair("mac", device_token);
							regList.add(deviceToken);

							// The reply comes back asynchronously in onRemoteAccessResult under
							// resetPasswordStep2.
							remoteAccess.remoteAccess(Constant.resetPasswordStep2, regList, SndFindPasswordActivity.this);
						} else {
							Toast.makeText(SndFindPasswordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
							break;
						}
						
					} else {
						Toast.makeText(SndFindPasswordActivity.this, "请输入确定密码", Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					Toast.makeText(SndFindPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					break;
				}

			// The reg_btn success path has no break and falls through to here, which only breaks.
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any task exists, so a countdown started from onResume or the handler is
		// allowed to run.
		countinueRun = true;
		setContentView(R.layout.activity_find_psw_2);
		remoteAccess = new RemoteAccess(this);
		pass_input_edit = (EditText) findViewById(R.id.pass_input_edit);
		affirm_pass_input_edit = (EditText) findViewById(R.id.affirm_pass_input_edit);
		phone_input_edit = (EditText) findViewById(R.id.phone_input_edit);
		code_input_edit = (EditText) findViewById(R.id.code_edit);
		reg_btn = (Button) findViewById(R.id.reg_btn);
		getCodeBtn = (Button) findViewById(R.id.get_code);
		pass_clear_btn = (ImageView) findViewById(R.id.pass_clear_btn);
		affirm_pass_clear_btn = (ImageView) findViewById(R.id.affirm_pass_clear_btn);
		phone_clear_btn = (ImageView) findViewById(R.id.phone_clear_btn);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		
		pass_input_edit.addTextChangedListener(new MyTextWatch(pass_input_edit));
		affirm_pass_input_edit.addTextChangedListener(new MyTextWatch(affirm_pass_input_edit));
		phone_input_edit.addTextChangedListener(new MyTextWatch(phone_input_edit));
		// Set after the watcher is attached, so a prefilled non-empty number also shows its clear
		// button.
		phone_input_edit.setText(getIntent().getStringExtra("contactPhone"));
		
		pass_clear_btn.setOnClickListener(onClickListener);
		affirm_pass_clear_btn.setOnClickListener(onClickListener);
		phone_clear_btn.setOnClickListener(onClickListener);
		reg_btn.setOnClickListener(onClickListener);
		getCodeBtn.setOnClickListener(onClickListener);
		backBtn.setOnClickListener(onClickListener);
		
		sharedPreferences = getSharedPreferences("buyer_android", MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		Date date = new Date();//本次请求的时间
		long nowTime = date.getTime();
		long preTime = sharedPreferences.getLong("RegResendTime", 0);
		// If the code was sent 25 s ago, this gives 60 - 25 = 35 and the countdown resumes at 35.
		// With no stored time (the default 0) the result is a large negative number and no task
		// starts.
		int time = 60 - (int)((nowTime-preTime)/1000);
		// Strict bounds: a result of exactly 60 or of 0 or less does not restart the countdown.
		if (time < 60 && time > 0) {
			countinueRun = true;
			countTimeTask = new CountTimeTask();
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {  //大于等于3.0版本
				countTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, time);
			} else {
				countTimeTask.execute(time);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Makes the running CountTimeTask leave its loop; onResume starts a fresh one if time is
		// still left.
		countinueRun = false;
	}
	

	//监听EditText输入事件
	private class MyTextWatch implements TextWatcher {

		/**
		 * The field this watcher was attached to; its id picks which clear button to toggle.
		 */
		EditText editText = null;

		public MyTextWatch(EditText e) {
			editText = e;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each clear button is shown while its field has text and hidden (GONE) when the field
			// is empty.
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
			default:
				break;
			}
		}
	}
	
	@Override
	public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
		// Matches by substring, so any URL containing Constant.getVerifyCodeUrl is handled here.
		if (url.indexOf(Constant.getVerifyCodeUrl)>=0) {
			// Only a code equal to Constant.SUCCESS starts the countdown; any other code sends the
			// server message as ERROR for a toast.
			if(remoteAccessResult.getCode() == Constant.SUCCESS){
				//通知handler处理界面
				handler.sendEmptyMessage(GETCODE);
			}else{
				Message message = new Message();
				message.what = ERROR;
				message.obj = remoteAccessResult.getMessage();
				handler.sendMessage(message);
			}
			
		} else if (url.indexOf(Constant.resetPasswordStep2)>=0){
			
			// On success the handler opens LoginActivity and closes this screen; on any other code
			// the server message is shown and the form stays.
			if(remoteAccessResult.getCode() == Constant.SUCCESS){
				handler.sendEmptyMessage(SUCCESS);
			}else{
				Message message = new Message();
				message.what = ERROR;
				message.obj = remoteAccessResult.getMessage();
				handler.sendMessage(message);
			}
			
		}
	}

	

	@Override
	public void onRemoteAccessFile(String url, String fileId, String localPath) {
		
	}
}
