package com.ellarel.yicall.ui.component;

import android.content.Context;
import android.widget.GridView;

/** A GridView inside a scrolling list: as tall as all its rows, so it never scrolls itself. */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
