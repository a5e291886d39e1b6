/*
 * Opens a WebView on one of two pages, chosen by the boolean intent extra "getFeeDetail" (false
 * when absent). True loads the pricing-rules page. False loads the official site, whose host is
 * read from the string resource host_web.
 */
package com.cyneza.user.person;

import android.os.Bundle;
import android.webkit.WebView;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.ViewTools;

public class WebViewActivity extends MyActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initModule();
    }

    public void initModule(){
        setBackBtn();
        WebView webView = (WebView) findViewById(R.id.webview);
        boolean getFeeDetail = getIntent().getBooleanExtra("getFeeDetail",false);
        String url;
        if(getFeeDetail){
            setMyTitle("计价规则详细说明");
            url = "http://api.ride-service.example/system/get_price_detail";
            ViewTools.setWebView(webView,url);
        }else{
            setMyTitle("官方网站");
            url = "http://"+getResources().getString(R.string.host_web);
            ViewTools.setWebView(webView, url);
        }

    }
}
