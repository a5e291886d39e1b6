/*
 * Guards MyActivity's camera action behind the CAMERA runtime permission. showCameraWithCheck
 * opens the camera at once when the permission is granted, shows the rationale when the system
 * asks for one, and otherwise requests the permission under code 8. onRequestPermissionsResult
 * then turns the answer into showCamera, onCameraDenied or onCameraNeverAskAgain.
 */
package com.cyneza.user;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MyActivityPermissionsDispatcher {
  /**
   * Code 8 differs from the 0 to 7 used in HomeActivityPermissionsDispatcher.
   */
  private static final int REQUEST_SHOWCAMERA = 8;

  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA"};

  private MyActivityPermissionsDispatcher() {
  }

  static void showCameraWithCheck(MyActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
        target.showRationaleForCamera(new ShowCameraPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
      }
    }
  }

  static void onRequestPermissionsResult(MyActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERA:
        // Below target SDK 23, the real permission state decides, and a miss is reported as a
        // denial.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
          target.onCameraDenied();
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showCamera();
        } else {
          // A rationale still due after a refusal means a plain denial; no rationale due means
          // "don't ask again" was chosen.
          if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
            target.onCameraDenied();
          } else {
            target.onCameraNeverAskAgain();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly. proceed re-asks under code 8 and cancel reports a denial; both do
   * nothing once the activity is gone.
   */
  private static final class ShowCameraPermissionRequest implements PermissionRequest {
    private final WeakReference<MyActivity> weakTarget;

    private ShowCameraPermissionRequest(MyActivity target) {
      this.weakTarget = new WeakReference<MyActivity>(target);
    }

    @Override
    public void proceed() {
      MyActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }

    @Override
    public void cancel() {
      MyActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraDenied();
    }
  }
}
