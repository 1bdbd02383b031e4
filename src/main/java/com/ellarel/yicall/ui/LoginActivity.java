/*
 * Collects the phone and password, checks them locally, and posts them to the login URL, adding
 * the saved device token when there is one. onRemoteAccessResult only turns the reply into a
 * Message. The Handler runs on the thread that built the activity, the UI thread, and there it
 * either shows the error or saves the session and closes the screen.
 */
package com.ellarel.yicall.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 登录：用手机号和密码登录，成功后把登录状态写入 buyer_android，供其他页面读取。
 */
public class LoginActivity extends ZActivity implements
		RemoteAccessCallbackInterface {
	private EditText phoneEdit; // 手机号
	private EditText passEdit; // 密码
	private Button loginBtn; // 登录
	private ImageView backBtn;// 返回键
	private RemoteAccess remoteAccess;
	private SharedPreferences sharedPreferences;
	/**
	 * Message codes shared by onRemoteAccessResult and the handler. With ERRER, obj is the
	 * server's message; with SUCCESS, obj is the reply's data map.
	 */
	private final int ERRER = 0;
	private final int SUCCESS = 1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERRER:
				Toast.makeText(LoginActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				// An unchecked cast: the request asked for HashMap.class, so the data arrives as a
				// map of reply fields.
				HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("login", true);
				// String.valueOf turns a missing value into the text "null" rather than null, so
				// buyerId, schoolName and companyPhone are always stored as strings.
				editor.putString("buyerId", String.valueOf(data.get("buyerId")));
				// The phone is trimmed as it was in the request. The password is stored untrimmed,
				// matching what was sent.
				editor.putString("phone", phoneEdit.getText().toString().trim());
				editor.putString("password", passEdit.getText().toString());
				// Stores the same device token that was sent as mac, or "" when none was saved.
				editor.putString("mac", sharedPreferences.getString("deviceToken", ""));
				// Unlike the fields around it, schoolId keeps a real null when absent. It is also
				// placed in the shared Constant.schoolId, so other code sees it without reading
				// preferences.
				Constant.schoolId = data.get("schoolId") == null ? null : data.get("schoolId").toString();
				editor.putString("schoolId", Constant.schoolId);
				editor.putString("schoolName", String.valueOf(data.get("schoolName")));
				editor.putString("companyPhone", String.valueOf(data.get("companyPhone")));
				// commit writes synchronously before finish, so the screen that reappears can
				// already read the login flag.
				editor.commit();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// This is the same preference file other screens read; for example, OrderIntroduceActivity
		// reads buyerId from it.
		sharedPreferences = getSharedPreferences("buyer_android", MODE_PRIVATE);
		phoneEdit = (EditText) findViewById(R.id.phone_input_edit);
		passEdit = (EditText) findViewById(R.id.pass_input_edit);
		loginBtn = (Button) findViewById(R.id.login_btn);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		// Prefills the last saved phone, which is "" before any login.
		phoneEdit.setText(sharedPreferences.getString("phone", ""));
		remoteAccess = new RemoteAccess(LoginActivity.this);
		backBtn.setOnClickListener(onClickListener);
		loginBtn.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.login_btn:
				String phone = phoneEdit.getText().toString().trim();
				// Only the length of the trimmed phone is checked, so any 11 or more characters
				// pass. For example, " 1380000 " trims to 7 characters and is refused.
				if (phone.length() < 11) {
					Toast.makeText(LoginActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (passEdit.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else {
					// 与 ZActivity.autoLoginUrl 相同的登录参数
					List<BasicNameValuePair> loginInfo = new ArrayList<BasicNameValuePair>();
					loginInfo.add(new BasicNameValuePair("phone", phone));
					loginInfo.add(new BasicNameValuePair("loginPass", passEdit.getText().toString()));
					String mac = sharedPreferences.getString("deviceToken", "");
					// The mac pair is added only when a device token has been saved; an empty
					// token leaves it out.
					if (!mac.equals("")) {
						loginInfo.add(new BasicNameValuePair("mac", mac));
					}
					// The reply arrives in onRemoteAccessResult, with its data parsed as a
					// HashMap.
					remoteAccess.remoteAccess(Constant.loginUrl, loginInfo, HashMap.class, LoginActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRemoteAccessResult(String url,
			RemoteAccessResult remoteAccessResult) {
		// indexOf accepts any URL that contains the login URL, so a URL with extra query text
		// still matches.
		if (url.indexOf(Constant.loginUrl) >= 0) {
			Message msg = new Message();
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				msg.what = SUCCESS;
				msg.obj = remoteAccessResult.getData();
			} else {
				msg.what = ERRER;
				msg.obj = remoteAccessResult.getMessage();
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId,
			String storagePath) {

	}

}
