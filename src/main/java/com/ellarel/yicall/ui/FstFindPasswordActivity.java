/*
 * First step of password recovery: the user enters a phone number, the server is asked through
 * RemoteAccess whether that number exists, and on success SndFindPasswordActivity opens with the
 * number as its contactPhone extra. onCreate wires both buttons to one click listener. The next
 * button sends the request with this activity as callback. onRemoteAccessResult then either starts
 * the next step or hands the server's message to the handler, which shows it as a toast.
 */
package com.ellarel.yicall.ui;

import android.content.Intent;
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
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FstFindPasswordActivity extends ZActivity implements
		RemoteAccessCallbackInterface {
	private EditText phoneEdit; // 手机号
	/**
	 * Captured when the request is sent, so the next step gets the number that was checked even if
	 * the field is edited while the reply is pending.
	 */
	private String checkedPhone; // 提交检查的手机号
	private Button nextBtn; // 下一步
	private RemoteAccess remoteAccess;
	private ImageView backBtn;// 返回键
	private final int ERRER = 0;
	/**
	 * Shows the failure message passed from onRemoteAccessResult as a short toast, running on the
	 * thread whose looper the handler was created with (the UI thread for this field).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERRER:
				Toast.makeText(FstFindPasswordActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_psw_1);
		phoneEdit = (EditText) findViewById(R.id.phone_input_edit);
		nextBtn = (Button) findViewById(R.id.next_btn);
		backBtn = (ImageView) findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(onClickListener);
		remoteAccess = new RemoteAccess(FstFindPasswordActivity.this);
		// 找回密码，下一步事件
		nextBtn.setOnClickListener(onClickListener);
	}

	// 找回密码，点击下一步跳转到第二步
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.next_btn:
				int phoneNumLen = phoneEdit.getText().toString().length();
				// Only the length is checked: a 10-character entry is rejected, while any entry of
				// 11 or more characters, digits or not, is sent.
				if (phoneNumLen < 11) {
					Toast.makeText(FstFindPasswordActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					List<BasicNameValuePair> condition = new ArrayList<BasicNameValuePair>();
					// 检查该手机号码 是否存在
					checkedPhone = phoneEdit.getText().toString();
					condition.add(new BasicNameValuePair(
							"contactPhone", checkedPhone));
					String pathNext = Constant.resetPasswordStep1;
					remoteAccess.remoteGet(pathNext, condition, null,
							FstFindPasswordActivity.this);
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
		// Matched by containment rather than equality, so any callback URL that includes the
		// step-one path is handled here.
		if (url.indexOf(Constant.resetPasswordStep1) >= 0) {
			if (remoteAccessResult.getCode() == Constant.SUCCESS) {
				Intent intent = new Intent(FstFindPasswordActivity.this,
						SndFindPasswordActivity.class);
				intent.putExtra("contactPhone",
						checkedPhone);
				startActivity(intent);
			}else{
				Message msg = new Message();
				msg.what = ERRER;
				msg.obj = remoteAccessResult.getMessage();
				handler.sendMessage(msg);

			}
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId,
			String storagePath) {

	}

}
