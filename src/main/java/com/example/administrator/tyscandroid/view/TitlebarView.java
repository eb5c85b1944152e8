/*
 * Inflates a back icon, a title and a right-hand text into this RelativeLayout. A screen fills all
 * three in one initTitle call. One listener receives clicks from both the icon and the right text,
 * so it must tell them apart by view id, as BaseActivity does for imageView_roll_back.
 */
package com.example.administrator.tyscandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.tyscandroid.R;

/** Title bar: back icon, title and right text. Both clicks go to one listener, told apart by id. */
public class TitlebarView extends RelativeLayout {

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views directly under this view.
        // That is what lets initTitle find them by id.
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
    }

    public void initTitle(int backIcon, String title, String rightText, View.OnClickListener listener) {
        ImageView imageView_roll_back = findViewById(R.id.imageView_roll_back);
        imageView_roll_back.setImageResource(backIcon);
        // The same listener goes on the icon here and on the right text below.
        imageView_roll_back.setOnClickListener(listener);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        TextView tv_title_right = findViewById(R.id.tv_title_right);
        // A null rightText, as BaseActivity passes, shows an empty text, but the view still takes
        // clicks.
        tv_title_right.setText(rightText);
        tv_title_right.setOnClickListener(listener);
    }
}
