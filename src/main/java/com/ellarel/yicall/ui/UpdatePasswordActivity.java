/*
 * Changes the logged-in user's password, then logs the user out and returns them to the login
 * screen. The submit button checks the three fields locally before sending the old and new
 * password. onRemoteAccessResult turns each reply into a handler message. A successful change
 * shows the server's message and then calls the logout endpoint. A successful logout clears the
 * saved login state and starts LoginActivity.
 */
package com.ellarel.yicall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarel.android.framework.LocalStorage;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.ui.component.ZActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UpdatePasswordActivity extends ZActivity implements RemoteAccessCallbackInterface {

	private ImageView backBtn;

	private TextView oldPassword;

	private TextView newPassword;

	private TextView affirm_newPassword;

	private Button sub_btn;

	private final int SUCCESS = 1;

	private final int ERROR = 2;

	private RemoteAccess remoteAccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		remoteAccess = new RemoteAccess(UpdatePasswordActivity.this);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		oldPassword = (TextView) findViewById(R.id.user_input_edit);
		newPassword = (TextView) findViewById(R.id.pass_input_edit);
		affirm_newPassword = (TextView) findViewById(R.id.affirm_pass_input_edit);
		sub_btn = (Button) findViewById(R.id.sub_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sub_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the first failed check: a field is empty, the new password and its
				// confirmation differ, or the new password equals the old one. Only the old and
				// new passwords are sent.
				if ("".equals(oldPassword.getText().toString())) {
					Toast.makeText(UpdatePasswordActivity.this, "请输入旧密码!", Toast.LENGTH_SHORT).show();
				} else if ("".equals(newPassword.getText().toString())) {
					Toast.makeText(UpdatePasswordActivity.this, "请输入新密码!", Toast.LENGTH_SHORT).show();
				} else if ("".equals(affirm_newPassword.getText().toString())) {
					Toast.makeText(UpdatePasswordActivity.this, "请确认新密码!", Toast.LENGTH_SHORT).show();
				} else if (!(newPassword.getText().toString()).equals(affirm_newPassword.getText().toString())) {
					Toast.makeText(UpdatePasswordActivity.this, "新密码和确认密码必须一致!", Toast.LENGTH_SHORT).show();
				} else if (newPassword.getText().toString().equals(oldPassword.getText().toString())) {
					Toast.makeText(UpdatePasswordActivity.this, "新密码不能与旧密码一致", Toast.LENGTH_SHORT).show();
				} else {
					List<BasicNameValuePair> conditionList = new ArrayList<BasicNameValuePair>();
					conditionList.add(new BasicNameValuePair("oldPwd", oldPassword.getText().toString()));
					conditionList.add(new BasicNameValuePair("pwd", newPassword.getText().toString()));
					remoteAccess.remoteAccess(Constant.updatePasswordUrl, conditionList, UpdatePasswordActivity.this);
				}
			}
		});

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Shows the server's own message text, with msg.obj converted to a string.
				Toast.makeText(UpdatePasswordActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
				// the password changed, so the current session is ended
				remoteAccess.remoteAccess(Constant.loginOutUrl, UpdatePasswordActivity.this);
				break;
			case ERROR:
				Toast.makeText(UpdatePasswordActivity.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 20:
				// Clears the login flag and buyerId in the "buyer_android" preferences, then
				// clears the user info in LocalStorage before opening the login screen.
				SharedPreferences settings = getSharedPreferences("buyer_android", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("login", false);
				editor.putString("buyerId", "");
				editor.commit();
				LocalStorage localStorage = new LocalStorage(UpdatePasswordActivity.this);
				localStorage.clearUserInfo();

				Intent intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// Any other message code shows a generic error toast.
			default:
				Toast.makeText(UpdatePasswordActivity.this, "出错了", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
		// Replies are told apart by whether the URL contains the password or logout endpoint.
		if (url.indexOf(Constant.updatePasswordUrl) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				String result = remoteAccessResult.getMessage();
				Message meg = new Message();
				meg.what = SUCCESS;
				meg.obj = result;
				handler.sendMessage(meg);
			} else {
				String result = remoteAccessResult.getMessage();
				Message meg = new Message();
				// Code 2 is the ERROR value, so the server's failure message is shown as a toast.
				meg.what = 2;
				meg.obj = result;
				handler.sendMessage(meg);
			}
		} else if (url.indexOf(Constant.loginOutUrl) >= 0) {
			// Only a successful logout moves to the login screen; if logout fails, nothing is
			// posted and the user stays on this screen.
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				handler.sendEmptyMessage(20);
			}
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId, String storagePath) {

	}
}
