/*
 * Checks a server for the latest version and downloads an APK in the background for the caller.
 * isUpdate shows a loading dialog, fetches update JSON, parses it with the application's shared
 * Gson and compares data.id with the installed code from getVersionCode. downloadApk starts a
 * thread that saves apkUrl under apkName and sends progress and completion to the Handler given to
 * the constructor. Setting cancelUpdate to true stops the thread before its next read.
 */
package pub;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import bean.UpdateBean;

import com.tools.UsualTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {

	private Context mContext;
	public static final int DOWNLOAD = 1;
	public static final int DOWNLOAD_FINISH = 2;
	boolean cancelUpdate = false;
	private Handler downloadHandler;
	private String apkPath;
	private String apkName;
	private String apkUrl;

	public UpdateManager(Context context, Handler downloadHandler,String apkName,String apkUrl) {
		this.mContext = context;
		this.downloadHandler = downloadHandler;
		this.apkName = apkName;
		this.apkUrl = apkUrl;
	}
	
	private LoadingDialog mDialog;

	public void isUpdate() {
		
		final int versionCode = getVersionCode(mContext);// 获取当前版本号
		System.out.println("当前版本code" + versionCode);
		
		
		mDialog = new LoadingDialog(mContext, "正在检查更新");
		mDialog.setCancelable(true);
		mDialog.show();
		
		MHttpUtils.get(mContext, "http://api.example/system/app_update/1",  
				0, new MHttpUtils.HttpCallback() {
			
			public void success(int requestCode, String result) {
				if (null != mDialog)
					mDialog.dismiss();
				
				UpdateBean bean = MyApplication.getGson().fromJson(result, UpdateBean.class);
				if(bean.code){
					
					// An id at or below the installed code, e.g. 5 against 5, means nothing newer,
					// so the latest-version toast appears.
					if(bean.data.id<=versionCode){
						Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(mContext, bean.msg, Toast.LENGTH_SHORT).show();
				}
				
				
			}
			@Override
			public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
				if (null != mDialog)
					mDialog.dismiss();
				UsualTools.showNetErrorToast(mContext);
			}
		});
		

	}

	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo("com.cyneza.user", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// With external storage mounted the file goes to the public Download folder,
				// otherwise to the cache directory, made by a single mkdir if absent.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					apkPath = Environment.getExternalStorageDirectory() + "/Download/";

				} else {
					apkPath = mContext.getCacheDir().getAbsolutePath() + "/";
					File file = new File(apkPath);
					if (!file.exists()) {
						file.mkdir();
					}

				}
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.connect();
				// Any status but 200 skips the copy, so nothing is written and no message is sent.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int length = conn.getContentLength();
					is = conn.getInputStream();

					File apkFile = new File(apkPath, apkName);
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024 * 10];
					do {
						if (!cancelUpdate) {
							int numread = is.read(buf);
							if (numread == -1) {
								// A known length ends the loop here. An unknown one (-1) becomes
								// the bytes read so far, and numread 0 makes the write a no-op so
								// count == length then fires the finish message: 25,600 bytes
								// without a length give progress 100, then DOWNLOAD_FINISH.
								if (length >= 0) {
									break;
								}
								// 服务器没给长度（-1）时，读到末尾即下载完成
								length = count;
								numread = 0;
							}
							fos.write(buf, 0, numread);
							count += numread;
							// Integer percent, e.g. 10,240 of 204,800 bytes gives 5; a zero or
							// unknown length reports 0 rather than dividing by it.
							int progress = length > 0 ? (int) (((count + 0.0) / length) * 100) : 0;
							if (downloadHandler != null) {
								Message msg = Message.obtain();
								msg.what = DOWNLOAD;
								msg.arg1 = progress;
								downloadHandler.sendMessage(msg);
							}
							// With a known length, finish is sent as soon as count reaches it;
							// msg.obj is a full path because apkPath ends in a slash.
							if (count == length) {
								if (downloadHandler != null) {
									Message msg = Message.obtain();
									msg.what = DOWNLOAD_FINISH;
									msg.obj = apkPath + apkName;
									downloadHandler.sendMessage(msg);
								}
								break;
							}
						} else {
							break;
						}
					} while (true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
