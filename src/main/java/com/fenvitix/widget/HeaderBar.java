/*
 * Inflates header_bar into this LinearLayout and gives the back button a left arrow sized from
 * dimension resources. setTitle and setOnBack then configure the title and the back button.
 */
package com.fenvitix.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.customer.R;

public class HeaderBar extends LinearLayout {
    public HeaderBar(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.header_bar, this);
        Button btnBack = findViewById(R.id.btnHeaderBack);
        Drawable drawable = context.getResources().getDrawable(R.drawable.yzf_ic_toleft);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first, or the
        // icon will not show at the intended size.
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.leftBackIconWidth), context.getResources().getDimensionPixelSize(R.dimen.leftBackIconHeight));
        btnBack.setCompoundDrawables(drawable, null, null, null);
    }

    public void setTitle(String title) {
        // A null or empty title leaves the current text unchanged.
        if (title!=null && !title.isEmpty()) {
            TextView tv = findViewById(R.id.tvHeaderTitle);
            tv.setText(title);
        }
    }

    public void setOnBack(View.OnClickListener listener) {
        Button btnBack = findViewById(R.id.btnHeaderBack);
        btnBack.setOnClickListener(listener);
    }
}
