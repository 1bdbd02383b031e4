/*
 * An EditText subclass with only the layout-inflation constructor, adding no behaviour of its own.
 */
package com.ellarel.yicall.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditView extends EditText {

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
