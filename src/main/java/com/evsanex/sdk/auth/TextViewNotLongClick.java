/*
 * A text view that behaves like AppCompatTextView, except that performLongClick returns false
 * without calling super. A long press routed through that method therefore does nothing and
 * reports itself as unhandled.
 */
package com.evsanex.sdk.auth;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewNotLongClick extends AppCompatTextView {


    public TextViewNotLongClick(Context context) {
        super(context);
    }

    public TextViewNotLongClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewNotLongClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performLongClick() {
        return false;
    }
}
