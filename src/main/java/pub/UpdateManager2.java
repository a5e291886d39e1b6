/*
 * Checks the server for a newer version, asks the user to update, downloads the APK behind a
 * progress dialog and hands it to the system installer. isUpdate stores the code, content, url and
 * status from the JSON reply in fields that showNoticeDialog, the download thread and installApk
 * read later. The thread writes progress and all and posts empty messages to mHandler, which
 * redraws the dialog or calls installApk. cancelUpdate is set by the dialog buttons and read by
 * the thread after each 1 KB chunk.
 */
package pub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneza.user.R;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

// 更新
public class UpdateManager2 {
	private AlertDialog mNoticeDialog, mDownloadDialog;

	private boolean hasNewVersion;

	private String text;

	private int status,banbenid;

	private String uri;

	private TextView sizeTextView;

	private TextView progressTextView;

	private float all;

	private float sizi;

	private int progress;

	private ProgressBar mProgress;

	private static final int DOWNLOAD = 1;

	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;


	private String mSavePath;

	private boolean cancelUpdate = false;

	private LoadingDialog mDialog;

	public UpdateManager2(Context context) {
		this.mContext = context;
	}

	// 获取当前版本 和服务器对比
	public void isUpdate(final boolean toastIfLatest) {
		final int versionCode = getVersionCode(mContext);// 获取当前版本号
		System.out.println("当前版本code" + versionCode);

		mDialog = new LoadingDialog(mContext);
		mDialog.setCancelable(true);
		mDialog.show();

		RequestParams params = new RequestParams();

		MHttpUtils.connect(mContext,
				"http://api.example/system/app_update/1", params,
				0, new MHttpUtils.HttpCallback() {

					public void success(int requestCode, String result) {
						if (null != mDialog)
							mDialog.dismiss();

						Log.i("MM", "检查更新=" + result.toString());
						try {
							JSONObject object = new JSONObject(result);

							Boolean json_boolean = object.getBoolean("code");
							// A false code, or a reply that fails to parse, ends with only the
							// loading dialog closed.
							if (json_boolean) {
								JSONObject json = object.getJSONObject("data");
								banbenid = json.getInt("code");
								text = json.getString("content");
								uri = json.getString("url");
								status = json.getInt("status");

								// Only a strictly greater server code counts as new; toastIfLatest
								// lets callers check without a toast when already current.
								if (banbenid > versionCode) {
									hasNewVersion = true;
									showNoticeDialog(status);
								} else {
									hasNewVersion = false;
									if (toastIfLatest) {
										Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG)
												.show();
									}

								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(int requestCode, int statusCode,
							Throwable throwable, String errorResponse) {
						// A network failure only closes the loading dialog; no message is shown.
						mDialog.dismiss();
					}
				});

	}

	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"com.cyneza.user", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	// APP 更新
	private void showNoticeDialog(final int status) {

		// The content is parsed as HTML; String.valueOf below puts only its plain text on the
		// message view.
		Spanned tag = Html.fromHtml(text);
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.BLACK);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(tag);
		ssbuilder.setSpan(fgcspan, 0, tag.length(), 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so back or an outside touch cannot close it; only its buttons do.
		builder.setCancelable(false);

		LayoutInflater factory = LayoutInflater.from(mContext);
		final View v = factory.inflate(R.layout.dialog_up, null);

		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		TextView msg = (TextView) v.findViewById(R.id.dialog_msg);
		final Button up = (Button) v.findViewById(R.id.dialog_leftBtn);
		Button colse = (Button) v.findViewById(R.id.dialog_rightBtn);

		title.setText("更新");
		msg.setText(String.valueOf(tag));
		up.setText("现在更新");
		 // 立即更新
        up.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Reset after an earlier cancel, otherwise the new thread's do-while would stop
                // after its first chunk.
                cancelUpdate = false;
                mNoticeDialog.dismiss();
                showDownloadDialog();
            }
        });
        // Status 2 hides the cancel button, leaving updating as the only way out.
        if(status==2){
        	colse.setVisibility(View.GONE);
        }
        colse.setText("取消");
		colse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mNoticeDialog.dismiss();

			}
		});
		mNoticeDialog = builder.create();

		mNoticeDialog.setView(v, 0, 0, 0, 0);
		mNoticeDialog.show();
		
		
	}

	// 下载apk时进度条显示
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		builder.setCancelable(false);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		sizeTextView = (TextView) v.findViewById(R.id.update_text);
		progressTextView = (TextView) v.findViewById(R.id.update_size);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel stops the thread at its next loop check and re-shows the notice, so under
				// status 2 the user returns to a dialog that offers only updating.
				dialog.dismiss();
				cancelUpdate = true;
				showNoticeDialog(status);
				
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread constructing UpdateManager2, so that
	 * must be the main thread for these view updates.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FINISH:
				installApk();
				break;
			case DOWNLOAD:

				mProgress.setProgress(progress);
				// Example: all 1.4297 MB at progress 50 gives sizi 0.7148, shown as 0.71M/1.43M
				// after both are rounded to two places.
				sizi = (progress * all) / 100;

				BigDecimal b = new BigDecimal(sizi);
				float fsizi = b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.floatValue();

				BigDecimal a = new BigDecimal(all);
				float fall = a.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

				progressTextView.setText("进度 : " + progress + "%");
				sizeTextView.setText("大小 : " + fsizi + "M/" + fall + "M");
				break;
			default:
				break;
			}
		};
	};

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// Without mounted external storage nothing is downloaded and the thread goes
				// straight to closing the dialog.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// installApk rebuilds the same download/cqcUser path from mSavePath.
					mSavePath = sdpath + "download";
					URL url = new URL(uri);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					is = conn.getInputStream();

					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, "cqcUser");
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						// Example: 750,000 of 1,500,000 bytes gives 50; all divides to whole
						// kilobytes first, 1,500,000 / 1024 = 1464, then / 1024.0 = 1.4297 MB.
						progress = (int) (((float) count / length) * 100);
						all = length / 1024 / 1024.0F;

						// Posted before the end check, so the last progress update precedes
						// DOWNLOAD_FINISH; neither message carries data, the handler reads the
						// shared fields.
						mHandler.sendEmptyMessage(DOWNLOAD);
						if (numread <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached after the streams close, whether the copy finished, was cancelled or failed.
			mDownloadDialog.dismiss();

		}
	};

	private void installApk() {
		File apkfile = new File(mSavePath, "cqcUser");
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedLikeInstalledApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * True only when the archive parses, has at least one signature, declares this app's package
	 * name and has signatures equal element by element to the installed app's; a failed lookup
	 * gives false.
	 */
	private boolean isSignedLikeInstalledApp(File apkfile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
