/*
 * Shows a static recruitment screen: it sets the layout, a back button and the title, with no data
 * or input handling.
 */
package com.cyneza.user.person;

import android.os.Bundle;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;

/**
 * 招聘：只显示招聘图片
 */
public class HireAct extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hire);
        setBackBtn();
        setMyTitle("招聘");
    }
}
