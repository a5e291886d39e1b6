/*
 * Turns a tap on the avatar row into either the photo popup or a denial message by wrapping
 * ImfActivity's annotated methods in checks of the two external-storage permissions. Every route
 * uses the same two-permission array, and each one asks the system under its own request code, 9
 * to 12, so its result can be told apart. The only shared state is the static
 * PENDING_SHOWRATIONALEFORRWFILE, which is set before asking under code 10 and cleared when that
 * result is handled. The request objects hold the activity weakly and do nothing once it has been
 * collected.
 */
package com.cyneza.user.person;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes the storage-permission checks for ImfActivity. Each *WithCheck method calls the target at
 * once if both permissions are held. Otherwise it asks the system under its own request code (the
 * popup's check shows the rationale first after an earlier refusal), and onRequestPermissionsResult
 * maps that code back to the target method, or for the popup to the denied or never-ask handler.
 */
final class ImfActivityPermissionsDispatcher {

  /**
   * One request code per annotated method; onRequestPermissionsResult switches on these values, so
   * they must differ from each other.
   */
  private static final int REQUEST_SHOWRWFILE = 9;

  private static final int REQUEST_SHOWRATIONALEFORRWFILE = 10;

  private static final int REQUEST_ONRWFILEDENIED = 11;

  private static final int REQUEST_ONRWFILENEVERASKAGAIN = 12;

  private static final String[] PERMISSION_SHOWRWFILE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_SHOWRATIONALEFORRWFILE = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_ONRWFILEDENIED = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_ONRWFILENEVERASKAGAIN = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Static, so only one rationale request can wait at a time across all instances; a new call
   * overwrites it.
   */
  private static GrantableRequest PENDING_SHOWRATIONALEFORRWFILE;

  private ImfActivityPermissionsDispatcher() {
  }

  static void showRwfileWithCheck(ImfActivity target) {
    // Both held opens the popup at once; otherwise the rationale or the system prompt under code 9
    // follows.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRWFILE)) {
      target.showRwfile();
    } else {
      // After an earlier refusal the rationale is shown first; its allow button asks again.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRWFILE)) {
        target.showRationaleForRwfile(new ShowRwfilePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWRWFILE, REQUEST_SHOWRWFILE);
      }
    }
  }

  static void showRationaleForRwfileWithCheck(ImfActivity target, PermissionRequest request) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE)) {
      target.showRationaleForRwfile(request);
    } else {
      // Stored before asking, so the code-10 result can replay showRationaleForRwfile with the
      // original request.
      PENDING_SHOWRATIONALEFORRWFILE = new ImfActivityPermissionsDispatcher.ShowRationaleForRwfilePermissionRequest(target, request);
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE, REQUEST_SHOWRATIONALEFORRWFILE);
    }
  }

  static void onRwfileDeniedWithCheck(ImfActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILEDENIED)) {
      target.onRwfileDenied();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONRWFILEDENIED, REQUEST_ONRWFILEDENIED);
    }
  }

  static void onRwfileNeverAskAgainWithCheck(ImfActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN)) {
      target.onRwfileNeverAskAgain();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN, REQUEST_ONRWFILENEVERASKAGAIN);
    }
  }

  static void onRequestPermissionsResult(ImfActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWRWFILE:
        // With a target SDK below 23 and the permissions still missing, the result is dropped and
        // no handler runs.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRWFILE))) {
          return;
        } else {
          // Every entry in grantResults must be granted. A single denial means showRwfile is not
          // called: a denial that may still be asked again is reported as denied, otherwise as
          // never ask again.
          if (PermissionUtils.verifyPermissions(grantResults)) {
            target.showRwfile();
          } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRWFILE)) {
            target.onRwfileDenied();
          } else {
            target.onRwfileNeverAskAgain();
          }
        }
        break;
      case REQUEST_SHOWRATIONALEFORRWFILE:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE))) {
          return;
        } else {
          // grant() runs only when every entry is granted and a request is pending, for example
          // {GRANTED, GRANTED}; {GRANTED, DENIED} skips it.
          if (PermissionUtils.verifyPermissions(grantResults) && PENDING_SHOWRATIONALEFORRWFILE != null) {
            PENDING_SHOWRATIONALEFORRWFILE.grant();
          }
        }
        // Cleared after both a grant and a denial, but not after the early return above.
        PENDING_SHOWRATIONALEFORRWFILE = null;
        break;
      case REQUEST_ONRWFILEDENIED:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILEDENIED))) {
          return;
        } else {
          // Only a denial calls the handler; a grant under this code calls nothing.
          if (!PermissionUtils.verifyPermissions(grantResults)) {
            target.onRwfileDenied();
          }
        }
        break;
      case REQUEST_ONRWFILENEVERASKAGAIN:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN))) {
          return;
        } else {
          if (!PermissionUtils.verifyPermissions(grantResults)) {
            target.onRwfileNeverAskAgain();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Passed to the rationale dialog. Allowing asks again under the popup's own request code;
   * declining counts as a denial.
   */
  private static final class ShowRwfilePermissionRequest implements PermissionRequest {
    /**
     * Held weakly, so a rationale dialog that outlives the activity does not keep it in memory;
     * proceed and cancel then do nothing.
     */
    private final WeakReference<ImfActivity> weakTarget;

    private ShowRwfilePermissionRequest(ImfActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      ImfActivity target = weakTarget.get();
      if (target == null) return;
      // Asks under code 9, so a grant reaches showRwfile through onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRWFILE, REQUEST_SHOWRWFILE);
    }

    @Override
    public void cancel() {
      ImfActivity target = weakTarget.get();
      if (target == null) return;
      target.onRwfileDenied();
    }
  }

  private static final class ShowRationaleForRwfilePermissionRequest implements GrantableRequest {

    private final WeakReference<ImfActivity> weakTarget;

    /**
     * The original request, which grant() hands back to showRationaleForRwfile.
     */
    private final PermissionRequest request;

    private ShowRationaleForRwfilePermissionRequest(ImfActivity target, PermissionRequest request) {
      this.weakTarget = new WeakReference<>(target);
      this.request = request;
    }

    @Override
    public void proceed() {
      ImfActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, ImfActivityPermissionsDispatcher.PERMISSION_SHOWRATIONALEFORRWFILE, REQUEST_SHOWRATIONALEFORRWFILE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      ImfActivity target = weakTarget.get();
      if (target == null) return;
      // Reached from onRequestPermissionsResult after a code-10 grant.
      target.showRationaleForRwfile(request);
    }
  }
}
