/*
 * Runs PublishEditActivity's camera and storage actions behind runtime permission checks. Each
 * WithCheck method runs the action at once when every permission it needs is held; otherwise it
 * either gives the activity a request object for its rationale dialog or asks the system under its
 * own request code. onRequestPermissionsResult, which the activity forwards to, maps that code
 * back to the action or to the denied and never-ask-again handlers. Request objects hold the
 * activity only weakly, and one static pending field carries the rationale path across the system
 * prompt.
 */
package com.cyneza.user.person;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PublishEditActivityPermissionsDispatcher {

  /**
   * Each request code ties a system permission result back to its action in
   * onRequestPermissionsResult and is paired with the permission array that follows it.
   */
  private static final int REQUEST_SHOWCAMERA = 13;

  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA"};

  private static final int REQUEST_SHOWRWFILE = 14;

  private static final String[] PERMISSION_SHOWRWFILE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Codes 15 to 17 serve the WithCheck variants of the rationale, denied and never-ask-again
   * methods, each with the same read and write pair.
   */
  private static final int REQUEST_SHOWRATIONALEFORRWFILE = 15;

  private static final String[] PERMISSION_SHOWRATIONALEFORRWFILE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_ONRWFILEDENIED = 16;

  private static final String[] PERMISSION_ONRWFILEDENIED = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_ONRWFILENEVERASKAGAIN = 17;

  private static final String[] PERMISSION_ONRWFILENEVERASKAGAIN = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Set just before code 15 is requested and always cleared once its result arrives; being static,
   * it is shared by every activity instance.
   */
  private static GrantableRequest PENDING_SHOWRATIONALEFORRWFILE;

  private PublishEditActivityPermissionsDispatcher() {
  }

  /**
   * Example: with CAMERA held, showCamera runs at once; after an earlier refusal the rationale
   * dialog gets a ShowCameraPermissionRequest; otherwise the system is asked under code 13.
   */
  static void showCameraWithCheck(PublishEditActivity target) {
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

  /**
   * Same decision as the camera path, but both read and write must be held before showRwfile opens
   * the popup.
   */
  static void showRwfileWithCheck(PublishEditActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRWFILE)) {
      target.showRwfile();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRWFILE)) {
        target.showRationaleForRwfile(new ShowRwfilePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWRWFILE, REQUEST_SHOWRWFILE);
      }
    }
  }

  /**
   * If the permissions are already held the rationale shows at once; otherwise the request is
   * parked and the rationale shows only when the later result grants them.
   */
  static void showRationaleForRwfileWithCheck(PublishEditActivity target, PermissionRequest request) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE)) {
      target.showRationaleForRwfile(request);
    } else {
      PENDING_SHOWRATIONALEFORRWFILE = new ShowRationaleForRwfilePermissionRequest(target, request);
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE, REQUEST_SHOWRATIONALEFORRWFILE);
    }
  }

  /**
   * The denied handler runs directly when the permissions are held; otherwise it runs only if the
   * system request under code 16 is refused.
   */
  static void onRwfileDeniedWithCheck(PublishEditActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILEDENIED)) {
      target.onRwfileDenied();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONRWFILEDENIED, REQUEST_ONRWFILEDENIED);
    }
  }

  static void onRwfileNeverAskAgainWithCheck(PublishEditActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN)) {
      target.onRwfileNeverAskAgain();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN, REQUEST_ONRWFILENEVERASKAGAIN);
    }
  }

  /**
   * verifyPermissions is true only when every entry in grantResults is granted, so one refused
   * permission of the pair counts as a refusal.
   */
  static void onRequestPermissionsResult(PublishEditActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCAMERA:
        // When the app targets an SDK below 23, grantResults are not consulted and a missing
        // permission is treated as denied.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA))) {
          target.onCameraDenied();
        } else {
          if (PermissionUtils.verifyPermissions(grantResults)) {
            target.showCamera();
          } else {
            // After a refusal, no rationale being due means the user chose never to be asked
            // again.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
              target.onCameraNeverAskAgain();
            } else {
              target.onCameraDenied();
            }
          }
        }
        break;
      case REQUEST_SHOWRWFILE:
        // The popup only opens when every permission was granted. A refusal is reported as denied,
        // or as never ask again when no rationale is due.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRWFILE))) {
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showRwfile();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRWFILE)) {
            target.onRwfileNeverAskAgain();
          } else {
            target.onRwfileDenied();
          }
        }
        break;
      case REQUEST_SHOWRATIONALEFORRWFILE:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE))) {
          break;
        }
        // The parked request is granted only on a full grant, and it is cleared in every case so
        // it cannot be replayed later.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_SHOWRATIONALEFORRWFILE != null) {
            PENDING_SHOWRATIONALEFORRWFILE.grant();
          }
        }
        PENDING_SHOWRATIONALEFORRWFILE = null;
        break;
      case REQUEST_ONRWFILEDENIED:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILEDENIED))) {
          break;
        }
        // Only a refusal calls the handler; a grant does nothing for codes 16 and 17.
        if (!PermissionUtils.verifyPermissions(grantResults)) {
          target.onRwfileDenied();
        } else {
        }
        break;
      case REQUEST_ONRWFILENEVERASKAGAIN:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN))) {
          break;
        }
        if (!PermissionUtils.verifyPermissions(grantResults)) {
          target.onRwfileNeverAskAgain();
        } else {
        }
        break;
      default:
        break;
    }
  }

  /**
   * Handed to the camera rationale dialog: proceed asks the system under code 13, and cancel
   * reports a denial.
   */
  private static final class ShowCameraPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending dialog does not keep a finished activity alive; once it is
     * collected, proceed and cancel do nothing.
     */
    private final WeakReference<PublishEditActivity> weakTarget;

    private ShowCameraPermissionRequest(PublishEditActivity target) {
      this.weakTarget = new WeakReference<PublishEditActivity>(target);
    }

    @Override
    public void proceed() {
      PublishEditActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }

    @Override
    public void cancel() {
      PublishEditActivity target = weakTarget.get();
      if (target == null) return;
      target.onCameraDenied();
    }
  }

  /**
   * Passed to the storage rationale dialog, like the camera one: allowing asks again, declining is
   * reported as a denial.
   */
  private static final class ShowRwfilePermissionRequest implements PermissionRequest {
    private final WeakReference<PublishEditActivity> weakTarget;

    private ShowRwfilePermissionRequest(PublishEditActivity target) {
      this.weakTarget = new WeakReference<PublishEditActivity>(target);
    }

    @Override
    public void proceed() {
      PublishEditActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRWFILE, REQUEST_SHOWRWFILE);
    }

    @Override
    public void cancel() {
      PublishEditActivity target = weakTarget.get();
      if (target == null) return;
      target.onRwfileDenied();
    }
  }

  /**
   * Used for the parked rationale request: grant shows the storage rationale again with the
   * wrapped request, proceed asks under code 15, and cancel does nothing.
   */
  private static final class ShowRationaleForRwfilePermissionRequest implements GrantableRequest {
    private final WeakReference<PublishEditActivity> weakTarget;

    private final PermissionRequest request;

    private ShowRationaleForRwfilePermissionRequest(PublishEditActivity target, PermissionRequest request) {
      this.weakTarget = new WeakReference<PublishEditActivity>(target);
      this.request = request;
    }

    @Override
    public void proceed() {
      PublishEditActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE, REQUEST_SHOWRATIONALEFORRWFILE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      PublishEditActivity target = weakTarget.get();
      if (target == null) return;
      target.showRationaleForRwfile(request);
    }
  }
}
