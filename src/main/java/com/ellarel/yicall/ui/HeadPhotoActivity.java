/*
 * Avatar picker: shows twelve built-in drawables in a three-column grid sized from the screen
 * width and highlights the tapped one. The complete button saves the tapped drawable's resource id
 * to the buyer_android preferences under headPhoto. The item listener records selectItem and
 * lastSelectItem, and the complete click reads them. The back button, and a complete click with
 * nothing chosen, both close the screen without saving.
 */
package com.ellarel.yicall.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellarel.android.utils.MobileInfoTools;
import com.ellarel.yicall.R;
import com.ellarel.yicall.ui.component.CircleImageView;
import com.ellarel.yicall.ui.component.ZActivity;

public class HeadPhotoActivity extends ZActivity{
	private GridView gridView;
	private ImageView backBtn; //返回
	private TextView completeBtn; //完成
	private SharedPreferences sharedPreferences; // android buyer
	private SharedPreferences.Editor editor;
	private int[] drawableArray = new int[] {  //头像数组
			R.drawable.head_01, R.drawable.head_02, R.drawable.head_03,
			R.drawable.head_04, R.drawable.head_05, R.drawable.head_06,
			R.drawable.head_07, R.drawable.head_08, R.drawable.head_09,
			R.drawable.head_10, R.drawable.head_11, R.drawable.head_12};
	/**
	 * Index into drawableArray, -1 until a tap; the value stored in preferences is the drawable
	 * resource id, not this index.
	 */
	private int selectItem = -1; //选中头像
	private int lastSelectItem = -1 ;
	private final int ROWCOUNT = 3; //gridview的列数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("buyer_android",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		int width = MobileInfoTools.getScreenSize(HeadPhotoActivity.this)[0];
		setContentView(R.layout.activity_headphoto);
		gridView = (GridView) findViewById(R.id.gridLayout);
		// For example, a 1080-pixel-wide screen gives 360-pixel columns, matching the square cells
		// built in getView.
		gridView.setColumnWidth(width / ROWCOUNT); //每列宽度为屏幕宽度的1/3
		backBtn = (ImageView)findViewById(R.id.title_back_btn);
		backBtn.setOnClickListener(onClickListener);
		completeBtn = (TextView)findViewById(R.id.complete_btn);
		completeBtn.setOnClickListener(onClickListener);
		gridView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return drawableArray.length;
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
				// A new view is created for every position, and its layout params make each cell a
				// square of width/3.
				CircleImageView circleImageView = new CircleImageView(HeadPhotoActivity.this);
				circleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				circleImageView.setLayoutParams(new AbsListView.LayoutParams(width
						/ ROWCOUNT, width / ROWCOUNT)); //每行3个
				circleImageView.setImageResource(drawableArray[position]);
				return circleImageView;
			}
		});
		gridView.setOnItemClickListener(onItemClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_btn:
				finish();
				break;
			case R.id.complete_btn:
				if (selectItem != -1) {
					// commit writes synchronously, so the value is stored before finish returns to
					// the caller.
					editor.putInt("headPhoto", drawableArray[selectItem]).commit();
				}
				finish();
				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			completeBtn.setVisibility(View.VISIBLE); //进入界面后默认不显示完成按钮，一类选择头像后显示
			// getChildAt counts only visible children, so the previous highlight is reset only
			// while that cell is on screen. For example, with first visible position 3, position 5
			// is child 2.
			if (lastSelectItem >= parent.getFirstVisiblePosition() && lastSelectItem <= parent.getLastVisiblePosition()) { //上次选中的头像仍在屏幕上
				ImageView lastImgView = (ImageView)parent.getChildAt(lastSelectItem - parent.getFirstVisiblePosition());
				// color1 serves as the unselected background.
				lastImgView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color1)));
			}
			ImageView imageView = (ImageView)parent.getChildAt(position - parent.getFirstVisiblePosition());
			imageView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.meterail_lightblue_300)));
			completeBtn.setVisibility(View.VISIBLE);
			// lastSelectItem now equals selectItem, so the next tap knows which cell to reset.
			selectItem = position;
			lastSelectItem = selectItem;
		}
	};
}
