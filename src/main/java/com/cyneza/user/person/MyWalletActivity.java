/*
 * Shows the wallet balance and coupon list that WalletConnect fetches, parsed with Gson into a
 * CouponBean. A mode taken from the launching intent picks between viewing and choosing a coupon.
 * In choosing mode a header row means using no coupon, and tapping a row returns the chosen coupon
 * to the caller and closes the screen.
 */
package com.cyneza.user.person;

import adapter.CouponTicketAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import bean.CouponBean;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;
import com.view.MListView;

import connect.WalletConnect;

import java.util.ArrayList;

import pub.MHttpUtils;
import pub.MyApplication;
import pub.Utils;

/**
 * @包名: com.cyneza.user.person
 * @描述: 我的钱包
 */

public class MyWalletActivity extends MyActivity implements MHttpUtils.HttpCallback {
	
	
	

	private CouponTicketAdapter adapter;
	private MListView listView;
	
	private int mode=0;//模式（0查看钱包，1使用优惠券）
	/**
	 * Set only by a successful response; before that it is null.
	 */
	private ArrayList<CouponBean.Coupon> list;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		Bundle bundle = UsualTools.getIntentBundle(this);
		if (bundle!=null) {
			// With no bundle the mode stays 0, so the screen only shows the wallet.
			mode=bundle.getInt("mode");
		}
		
		
		initData();
		setSpecialListener();		
	}
	
	
	
	
	public void initData(){
		setBackBtn();
		setMyTitle("我的钱包");
		listView=(MListView) findViewById(R.id.list_view);
		if (mode==1) {//使用优惠券模式			
			// The header takes list position 0, so coupon rows start at position 1.
			View view = LayoutInflater.from(this).inflate(R.layout.layout_not_use_coupon_ticket, null);
			listView.addHeaderView(view);
		}	
		WalletConnect.getWalletImf(this, this);
	}
	
	
	
	
	
	
	public void setSpecialListener(){
		if (mode==1) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent= new Intent();
					// Position 0 is the header row, answered with couponId "-1".
					if (position==0) {
						intent.putExtra("couponId", "-1");//不使用优惠券
					}else {
						
						// If the coupon data has not loaded yet, the result is still OK but
						// carries no extras.
						if (list!=null) {
							// The header's offset is subtracted, so position 3 reads coupon index
							// 2.
							CouponBean.Coupon coupon = list.get(position-1);
							intent.putExtra("amount", coupon.amount);
							intent.putExtra("couponId", coupon.id);
						}		
					}		
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping this layout clears the stored user data with Utils.clearMyImf and closes the
		// screen.
		case R.id.login_out_layout:
			Utils.clearMyImf(this);
			finish();
			break;
		}
		super.onClick(v);
	}
	
	
	




	@Override
	public void success(int requestCode, String result) {
		CouponBean bean = MyApplication.getGson().fromJson(result, CouponBean.class);
		// With a false code nothing changes, so the list stays empty and no balance is shown.
		if (bean.code) {
			list = bean.data.coupon;
			adapter=new CouponTicketAdapter(this, bean.data.coupon);			
			listView.setAdapter(adapter);	
			ViewTools.setStringToTextView(this, R.id.money_text, bean.data.amount+"元");
		}	
	}




	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		UsualTools.showNetErrorToast(getApplicationContext());
	}
	
	
	
	
	
	
}
