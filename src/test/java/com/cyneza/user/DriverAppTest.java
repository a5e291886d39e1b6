/*
 * Tests two downloads: the driver app from the become-driver screen, whose file must match the
 * server's copy and be passed to the package installer, and an app update offered by the server,
 * whose progress dialog must run to the end. The update test changes the server's offer and sets
 * it back in a finally block.
 */
package com.cyneza.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyneza.user.person.BecomeDriverActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverAppTest extends AppTestBase {

    /** "成为车主" downloads the driver app of the server's start data, then hands it to the installer. */
    @Test
    public void downloadsAndInstallsDriverApp() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.bt_become_driver);
        final BecomeDriverActivity driver = next(home, BecomeDriverActivity.class);
        click(driver, R.id.download_driver_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        waitFor("installer", () -> text(driver, R.id.download_driver_btn).equals("安装中..."));
        Intent install = shadowOf(driver).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file at the install intent's path must hold the same text the server returns for
        // system/get_apk/driver.
        assertEquals(call("system/get_apk/driver", ""),
                new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
        // Handing back the installer's result, code 0 with no data, is what turns the button text
        // to 安装完成.
        shadowOf(driver).receiveResult(install, 0, null);
        assertEquals("安装完成", text(driver, R.id.download_driver_btn));
        sentOnlyOverTls("system/get_apk/driver");
    }

    /** A newer version on the server: home offers it, and "现在更新" downloads it with progress. */
    @Test
    public void offersUpdateAndShowsDownloadProgress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Version 2 is offered with a 256 KiB package of zero bytes; the finally block restores
        // version 1 with an empty package.
        server.offerAppUpdate(2, "修复若干问题", new byte[256 * 1024]);
        try {
            HomeActivity home = start(HomeActivity.class);
            waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复若干问题", ((TextView) notice.findViewById(R.id.dialog_msg)).getText().toString());
            // dialog_leftBtn starts the download, and the latest AlertDialog becomes the progress
            // dialog.
            notice.findViewById(R.id.dialog_leftBtn).performClick();
            final AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("正在更新", shadowOf(download).getTitle().toString());
            final ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
            waitFor("download", () -> !download.isShowing());
            // The dialog closes when the download ends; progress must by then be at least 99.
            assertTrue("progress " + progress.getProgress(), progress.getProgress() >= 99);
            assertTrue(((TextView) download.findViewById(R.id.update_size)).getText().toString().startsWith("进度 : "));
            // 下载的包与已装的应用签名不同：不交给安装器
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            server.offerAppUpdate(1, "当前版本 1.0", new byte[0]);
        }
    }
}
