/*
 * Downloads and installs a separate driver app APK. onCreate builds an UpdateManager from the
 * handler, the file name and the URL, and initData prepares a confirm dialog. A tap on the button
 * runs downloadDriver, which shows that dialog, and confirming starts downloadApk. Progress comes
 * back as DOWNLOAD messages to downloadHandler. DOWNLOAD_FINISH carries the file path, launches
 * the package installer for a result, and onActivityResult then marks the button.
 */
package com.cyneza.user.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;

import java.io.File;

import pub.MyDialog;
import pub.UpdateManager;

/**
 * 成为车主页面
 */
public class BecomeDriverActivity extends MyActivity{
    private Button download_driver_btn;
    private UpdateManager updateManager;
    private MyDialog downloadDialog = new MyDialog();
    private int progress = 0;
    /**
     * Request code for the installer; onActivityResult matches it before it changes the button
     * text.
     */
    private int INSTALL = 10001;
    /**
     * Created with no Looper while the field is initialised, so it binds to the thread that builds
     * the activity, and the button updates run there.
     */
    private Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UpdateManager.DOWNLOAD:
                    download_driver_btn.setClickable(false);
                    // arg1 holds the percent, so 42 shows "已下载 : 42%"; the button stays
                    // unclickable so no second download can be started from it.
                    download_driver_btn.setText("已下载 : "+msg.arg1+"%");
                    break;
                case UpdateManager.DOWNLOAD_FINISH:
                    File apkfile = new File(msg.obj.toString());
                    // msg.obj holds the saved file path. If no file is there, a toast shows and
                    // the method returns, leaving the button unclickable with its last progress
                    // text.
                    if(!apkfile.exists()){
                        Toast.makeText(BecomeDriverActivity.this,"安装失败",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    download_driver_btn.setClickable(false);
                    download_driver_btn.setText("安装中...");
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                            "application/vnd.android.package-archive");
                    startActivityForResult(installIntent,INSTALL);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_driver);
        download_driver_btn = (Button) findViewById(R.id.download_driver_btn);
        updateManager = new UpdateManager(this,downloadHandler,"cqcDriver.apk",
                "https://api.example/system/get_apk/driver");
        initData();
    }
    public void initData(){
        // The listener closes the dialog before starting the download, so the dialog never covers
        // the progress text.
        downloadDialog.createUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                updateManager.downloadApk();
            }
        });
    }
    private void start(){
        Message msg = Message.obtain();
        msg.what= UpdateManager.DOWNLOAD;
        msg.arg1 = progress++;
        downloadHandler.sendMessageDelayed(msg,1000);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the text changes whenever the installer returns.
        if (requestCode==INSTALL){
            download_driver_btn.setText("安装完成");
        }

    }
    public void downloadDriver(View v){
        downloadDialog.show();
    }

    @Override
    public int getStatusBarColor() {
        return 0xffffff;
    }
}
