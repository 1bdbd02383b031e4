/*
 * Lets the signed-in user give some of their points to another phone number. Clicking send runs
 * the checks in a fixed order. Fields must be non-empty, the amount must be numeric and no more
 * than the balance passed in the intent extra "intent_point", and the phone must be 11 characters,
 * not the user's own, and match its confirmation. The password must equal the one stored in the
 * "buyer_android" preferences. Only then are favored, password and points posted to
 * Constant.gotoPoint through RemoteAccess. onRemoteAccessResult turns the reply into a handler
 * message that shows the server text and closes the screen on success.
 */
package com.ellarel.yicall.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.android.framework.interfaces.RemoteAccessCallbackInterface;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SendPointActivity extends ZActivity implements RemoteAccessCallbackInterface {
	private TextView send_point;
	private EditText send_point_num;
	private EditText opposite_phone;
	private EditText opposite_phone_sure;
	private EditText my_password;
	private SharedPreferences preferences;
	private StringUtil stringUtil;
	/**
	 * Amount parsed on the latest send click; it is both compared with sum_point and sent as
	 * "points".
	 */
	private int point;
	private ImageView title_back_btn;
	private RemoteAccess remoteAccess;
	/**
	 * Reused for two checks in a row: first the amount text, then the phone text.
	 */
	private boolean ifNumber;
	/**
	 * Balance taken from the intent in onCreate; it is the upper bound for point.
	 */
	private int sum_point;
	/**
	 * Remote results are posted here from onRemoteAccessResult, so the toasts and finish() run on
	 * the thread this handler was created on.
	 */
	Handler handler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The success path shows the server message and closes the screen.
			case 2:
				Toast.makeText(SendPointActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				SendPointActivity.this.finish();
				break;
			// The failure path shows the server message but keeps the screen open so the user can
			// retry.
			case 17:
				Toast.makeText(SendPointActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(SendPointActivity.this, "请输入转赠的积分数", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
			
		};
	};;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_point);
		send_point_num = (EditText) findViewById(R.id.send_point_num);
		opposite_phone = (EditText) findViewById(R.id.opposite_phone);
		opposite_phone_sure = (EditText) findViewById(R.id.opposite_phone_sure);
		my_password = (EditText) findViewById(R.id.my_password);
		send_point = (TextView) findViewById(R.id.send_point);
		stringUtil = new StringUtil();
		remoteAccess = new RemoteAccess(this);
		preferences = getSharedPreferences("buyer_android", Context.MODE_PRIVATE);  //初始化sharepreferences
		
		// The caller must pass "intent_point" as a decimal integer string; anything else makes
		// parseInt throw here.
		sum_point = Integer.parseInt(getIntent().getStringExtra("intent_point"));   //获取当前用户积分值
		title_back_btn = (ImageView) findViewById(R.id.title_back_btn);
		title_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendPointActivity.this.finish();
			}
		});
		send_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each branch stops at the first empty field, so only one toast appears per click.
				if (send_point_num.getText().toString().trim().equals("") || send_point_num.getText().toString()==null) {
					Toast.makeText(SendPointActivity.this, "转赠积分不能为空", Toast.LENGTH_SHORT).show();
				}else if (opposite_phone.getText().toString().trim().equals("") || opposite_phone.getText().toString()==null) {
					Toast.makeText(SendPointActivity.this, "转赠的手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if (opposite_phone_sure.getText().toString().trim().equals("") || opposite_phone_sure.getText().toString()==null) {
					Toast.makeText(SendPointActivity.this, "确认手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else if (my_password.getText().toString().trim().equals("") || my_password.getText().toString()==null) {
					Toast.makeText(SendPointActivity.this, "请输入您的用户密码", Toast.LENGTH_SHORT).show();
				}
				else {
					// The amount is parsed only when stringUtil.ifNumber returns true for the
					// trimmed text.
					ifNumber = stringUtil.ifNumber(send_point_num.getText().toString().trim());
					if (!ifNumber) {
						Toast.makeText(SendPointActivity.this, "输入积分数量不正确", Toast.LENGTH_SHORT).show();
					}
					else {
						 try {
							 point = Integer.parseInt(send_point_num.getText().toString().trim());
						 } catch (NumberFormatException e) {// 超出int的数必多于现有积分
							 Toast.makeText(SendPointActivity.this, "你的积分不足。。。", Toast.LENGTH_SHORT).show();
							 return;
						 }
						 // With sum_point 100, an entered "120" gives point 120 > 100, so the
						 // insufficient-points toast is shown and nothing is sent.
						 if (point > sum_point) {
							 Toast.makeText(SendPointActivity.this, "你的积分不足。。。", Toast.LENGTH_SHORT).show();
						}
						 else {
							 ifNumber = stringUtil.ifNumber(opposite_phone.getText().toString().trim());
							 // The number must be exactly 11 characters and pass ifNumber; for
							 // example, a 10-character number is rejected here.
							 if (!ifNumber||opposite_phone.getText().toString().trim().length()!=11) {
								 Toast.makeText(SendPointActivity.this, "输入手机号码格式错误", Toast.LENGTH_SHORT).show();
							}else if (opposite_phone.getText().toString().trim().equals(preferences.getString("phone", ""))) {
								Toast.makeText(SendPointActivity.this, "不能给自己转赠积分", Toast.LENGTH_SHORT).show();
							}
							else if (!opposite_phone_sure.getText().toString().trim().equals(opposite_phone.getText().toString().trim())) {
								Toast.makeText(SendPointActivity.this, "两次手机号码不一致", Toast.LENGTH_SHORT).show();
							}
							else if (!my_password.getText().toString().trim().equals(preferences.getString("password", ""))) {
								Toast.makeText(SendPointActivity.this, "输入用户密码错误", Toast.LENGTH_SHORT).show();
							}
							else {
								// The request carries three pairs in this order: favored,
								// password, points. The reply comes back asynchronously in
								// onRemoteAccessResult.
								List<BasicNameValuePair> bnvps = new  ArrayList<BasicNameValuePair>();
								BasicNameValuePair bNamepViPair2 = new BasicNameValuePair("favored", opposite_phone.getText().toString().trim());
								BasicNameValuePair bNamepViPair3 = new BasicNameValuePair("password", my_password.getText().toString().trim());
								BasicNameValuePair bNamepViPair4 = new BasicNameValuePair("points", point+"");
								bnvps.add(bNamepViPair2);
								bnvps.add(bNamepViPair3);
								bnvps.add(bNamepViPair4);
								remoteAccess.remoteAccess(Constant.gotoPoint, bnvps, SendPointActivity.this);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Returns the message for the first empty field, checked in the same order as the click
	 * handler, or null when all four are filled.
	 */
	public String checkInput(){
		String message = null;
		if(send_point_num.getText().toString().trim().equals("")){
			message = "转赠积分不能为空";
			return message;
		}
		
		if(opposite_phone.getText().toString().trim().equals("")){
			message = "需要转赠的手机号码不能为空";
			return message;
		}
		
		if(opposite_phone_sure.getText().toString().trim().equals("")){
			message = "确认手机号码不能为空";
			return message;
		}
		
		if(my_password.getText().toString().trim().equals("")){
			message = "请输入您的用户密码";
			return message;
		}
		
		return message;
	}

	@Override
	public void onRemoteAccessResult(String url,RemoteAccessResult remoteAccessResult) {
		// Matches any URL that contains Constant.gotoPoint, not only an exact match.
		if (url.indexOf(Constant.gotoPoint)>=0) {
			String map = remoteAccessResult.getMessage().toString();
			Message message = new Message();
			// Any code at or above Constant.SUCCESS counts as success; a lower code routes to the
			// failure case.
			if (remoteAccessResult.getCode() >= Constant.SUCCESS) {
				message.what = 2;
			}
			else {
				message.what = 17;
			}
			// The server's message text is attached for both outcomes, and the handler shows it as
			// the toast.
			message.obj = map;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onRemoteAccessFile(String url, String fileId, String localPath) {
		
	}
	

}
