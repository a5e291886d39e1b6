/*
 * Routes HomeActivity's location and external-storage actions through Android runtime permission
 * checks. Each WithCheck method calls the matching HomeActivity method at once when both
 * permissions of its pair are held; otherwise it asks the system under a request code of its own.
 * onRequestPermissionsResult expects to be fed the activity's permission results. It switches on
 * that code and uses the grant array and the rationale state to pick which HomeActivity method
 * runs. The two rationale paths park a GrantableRequest in a static pending field between the
 * request and its result. Every request object holds the activity only through a WeakReference, so
 * a callback that arrives after the activity is collected does nothing.
 */
package com.cyneza.user;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the two
 * static pending fields.
 */
final class HomeActivityPermissionsDispatcher {
  /**
   * Request codes tag each system request so onRequestPermissionsResult can tell which call
   * started it. The location group uses 0 to 3 and the storage group 4 to 7, and each code must
   * stay unique within the switch.
   */
  private static final int REQUEST_SHOWLOCATION = 0;

  private static final int REQUEST_SHOWRATIONALEFORLOCATION = 1;

  private static final int REQUEST_ONLOCATIONDENIED = 2;

  private static final int REQUEST_ONLOCATIONNEVERASKAGAIN = 3;

  private static final int REQUEST_SHOWRWFILE = 4;

  private static final int REQUEST_SHOWRATIONALEFORRWFILE = 5;

  private static final int REQUEST_ONRWFILEDENIED = 6;

  private static final int REQUEST_ONRWFILENEVERASKAGAIN = 7;

  /**
   * All four location arrays name the same coarse and fine pair. hasSelfPermissions needs every
   * entry granted, so an action runs directly only when both are held.
   */
  private static final String[] PERMISSION_SHOWLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final String[] PERMISSION_SHOWRATIONALEFORLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final String[] PERMISSION_ONLOCATIONDENIED = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final String[] PERMISSION_ONLOCATIONNEVERASKAGAIN = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  /**
   * The four storage arrays likewise pair read and write external storage, for codes 4 to 7.
   */
  private static final String[] PERMISSION_SHOWRWFILE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_SHOWRATIONALEFORRWFILE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_ONRWFILEDENIED = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_ONRWFILENEVERASKAGAIN = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  // Pending rationale requests, granted once the permission result arrives
  private static GrantableRequest PENDING_SHOWRATIONALEFORLOCATION;

  /**
   * Plays the same role as the location field, for the storage rationale. Both fields are static,
   * so one pending request per kind is held across all HomeActivity instances, and a newer
   * assignment replaces an older one.
   */
  private static GrantableRequest PENDING_SHOWRATIONALEFORRWFILE;

  private HomeActivityPermissionsDispatcher() {
  }

  /**
   * Has three outcomes. If the permissions are already granted, showLocation runs directly. If the
   * system says a rationale is due, HomeActivity shows it with a request whose proceed re-asks and
   * whose cancel reports a denial. Otherwise the system dialog opens under code 0, and the answer
   * comes back through onRequestPermissionsResult.
   */
  static void showLocationWithCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWLOCATION)) {
      target.showLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATION)) {
        target.showRationaleForLocation(new ShowLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION);
      }
    }
  }

  /**
   * Shows the rationale at once when the permissions are held. Otherwise it wraps request in a
   * pending object first, so the wrapper is in place when case 1 runs, and then asks under code 1.
   */
  static void showRationaleForLocationWithCheck(HomeActivity target, PermissionRequest request) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORLOCATION)) {
      target.showRationaleForLocation(request);
    } else {
      PENDING_SHOWRATIONALEFORLOCATION = new ShowRationaleForLocationPermissionRequest(target, request);
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORLOCATION, REQUEST_SHOWRATIONALEFORLOCATION);
    }
  }

  /**
   * Calls onLocationDenied directly when both location permissions are held. Otherwise it asks
   * under code 2, and case 2 calls onLocationDenied only if that request is granted.
   */
  static void onLocationDeniedWithCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONLOCATIONDENIED)) {
      target.onLocationDenied();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONLOCATIONDENIED, REQUEST_ONLOCATIONDENIED);
    }
  }

  /**
   * Same pattern as onLocationDeniedWithCheck, under code 3, for onLocationNeverAskAgain.
   */
  static void onLocationNeverAskAgainWithCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONLOCATIONNEVERASKAGAIN)) {
      target.onLocationNeverAskAgain();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONLOCATIONNEVERASKAGAIN, REQUEST_ONLOCATIONNEVERASKAGAIN);
    }
  }

  /**
   * Storage counterpart of showLocationWithCheck, using code 4 and ShowRwfilePermissionRequest as
   * the rationale handle.
   */
  static void showRwfileWithCheck(HomeActivity target) {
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
   * Storage counterpart of showRationaleForLocationWithCheck; it parks its wrapper in
   * PENDING_SHOWRATIONALEFORRWFILE under code 5.
   */
  static void showRationaleForRwfileWithCheck(HomeActivity target, PermissionRequest request) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE)) {
      target.showRationaleForRwfile(request);
    } else {
      PENDING_SHOWRATIONALEFORRWFILE = new ShowRationaleForRwfilePermissionRequest(target, request);
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE, REQUEST_SHOWRATIONALEFORRWFILE);
    }
  }

  /**
   * Runs onRwfileDenied when storage is held; otherwise it asks under code 6.
   */
  static void onRwfileDeniedWithCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILEDENIED)) {
      target.onRwfileDenied();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONRWFILEDENIED, REQUEST_ONRWFILEDENIED);
    }
  }

  /**
   * Runs onRwfileNeverAskAgain when storage is held; otherwise it asks under code 7.
   */
  static void onRwfileNeverAskAgainWithCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN)) {
      target.onRwfileNeverAskAgain();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN, REQUEST_ONRWFILENEVERASKAGAIN);
    }
  }

  /**
   * Codes not listed fall to default and are ignored. grantResults is read only through
   * verifyPermissions, which reports success only when every entry is granted.
   */
  static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWLOCATION:
        // Below target SDK 23 the grant array cannot be relied on, so the real permission state is
        // checked instead.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWLOCATION)) {
          target.onLocationDenied();
          break;
        }
        // A refusal with a rationale still due means the user can be asked again, so
        // onLocationDenied runs. A refusal with no rationale due is how the platform signals that
        // "don't ask again" was ticked, so onLocationNeverAskAgain runs.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showLocation();
        } else {
          if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWLOCATION)) {
            target.onLocationDenied();
          } else {
            target.onLocationNeverAskAgain();
          }
        }
        break;
      case REQUEST_SHOWRATIONALEFORLOCATION:
        // When this check fails, the case breaks before the clearing line, leaving the pending
        // request in place until the next code 1 result.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORLOCATION)) {
          break;
        }
        // The pending wrapper is granted only on success. It is then cleared either way, so a
        // refused request is not replayed by a later result.
        if (PermissionUtils.verifyPermissions(grantResults) && PENDING_SHOWRATIONALEFORLOCATION != null) {
          PENDING_SHOWRATIONALEFORLOCATION.grant();
        }
        PENDING_SHOWRATIONALEFORLOCATION = null;
        break;
      case REQUEST_ONLOCATIONDENIED:
        // The callback runs only when the request is granted; a refusal, or a miss under the
        // old-SDK check, just breaks with no call.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONLOCATIONDENIED))
                || !PermissionUtils.verifyPermissions(grantResults)) {
          break;
        }
        target.onLocationDenied();
        break;
      case REQUEST_ONLOCATIONNEVERASKAGAIN:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONLOCATIONNEVERASKAGAIN))
                || !PermissionUtils.verifyPermissions(grantResults)) {
          break;
        }
        target.onLocationNeverAskAgain();
        break;
      case REQUEST_SHOWRWFILE:
        // Same branching as the code 0 case, applied to the storage callbacks.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRWFILE)) {
          target.onRwfileDenied();
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showRwfile();
        } else {
          if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRWFILE)) {
            target.onRwfileDenied();
          } else {
            target.onRwfileNeverAskAgain();
          }
        }
        break;
      case REQUEST_SHOWRATIONALEFORRWFILE:
        // Mirrors the code 1 case for the storage pending field, including leaving the field set
        // on the old-SDK break.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE)) {
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults) && PENDING_SHOWRATIONALEFORRWFILE != null) {
          PENDING_SHOWRATIONALEFORRWFILE.grant();
        }
        PENDING_SHOWRATIONALEFORRWFILE = null;
        break;
      case REQUEST_ONRWFILEDENIED:
        // Same grant-only rule as code 2, for onRwfileDenied.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILEDENIED))
                || !PermissionUtils.verifyPermissions(grantResults)) {
          break;
        }
        target.onRwfileDenied();
        break;
      case REQUEST_ONRWFILENEVERASKAGAIN:
        // Same grant-only rule as code 3, for onRwfileNeverAskAgain.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRWFILENEVERASKAGAIN))
                || !PermissionUtils.verifyPermissions(grantResults)) {
          break;
        }
        target.onRwfileNeverAskAgain();
        break;
      default:
        break;
    }
  }

  /**
   * Parked in PENDING_SHOWRATIONALEFORRWFILE. grant shows the storage rationale with the wrapped
   * request, proceed asks again under code 5, and cancel does nothing.
   */
  private static final class ShowRationaleForRwfilePermissionRequest implements GrantableRequest {
    private final WeakReference<HomeActivity> weakTarget;

    private final PermissionRequest request;

    private ShowRationaleForRwfilePermissionRequest(HomeActivity target, PermissionRequest request) {
      this.weakTarget = new WeakReference<HomeActivity>(target);
      this.request = request;
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      // A null referent means the activity has been collected, so the call is dropped instead of
      // touching a dead activity.
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORRWFILE, REQUEST_SHOWRATIONALEFORRWFILE);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      target.showRationaleForRwfile(request);
    }
  }

  /**
   * Location twin of the storage wrapper: it is parked in PENDING_SHOWRATIONALEFORLOCATION and
   * re-asks under code 1.
   */
  private static final class ShowRationaleForLocationPermissionRequest implements GrantableRequest {
    private final WeakReference<HomeActivity> weakTarget;

    private final PermissionRequest request;

    private ShowRationaleForLocationPermissionRequest(HomeActivity target, PermissionRequest request) {
      this.weakTarget = new WeakReference<HomeActivity>(target);
      this.request = request;
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRATIONALEFORLOCATION, REQUEST_SHOWRATIONALEFORLOCATION);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      target.showRationaleForLocation(request);
    }
  }

  /**
   * Passed to the location rationale dialog; holds the activity weakly so a pending dialog cannot
   * keep it alive.
   */
  private static final class ShowLocationPermissionRequest implements PermissionRequest {
    private final WeakReference<HomeActivity> weakTarget;

    private ShowLocationPermissionRequest(HomeActivity target) {
      this.weakTarget = new WeakReference<HomeActivity>(target);
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      // Reuses code 0, so the answer goes through the same case as a direct showLocationWithCheck
      // request.
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION);
    }

    @Override
    public void cancel() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      // Declining the rationale is reported as a plain denial, not as never-ask-again.
      target.onLocationDenied();
    }
  }

  /**
   * Storage counterpart of ShowLocationPermissionRequest. proceed re-asks under code 4, and cancel
   * calls onRwfileDenied; both do nothing once the activity is gone.
   */
  private static final class ShowRwfilePermissionRequest implements PermissionRequest {
    private final WeakReference<HomeActivity> weakTarget;

    private ShowRwfilePermissionRequest(HomeActivity target) {
      this.weakTarget = new WeakReference<HomeActivity>(target);
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRWFILE, REQUEST_SHOWRWFILE);
    }

    @Override
    public void cancel() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      target.onRwfileDenied();
    }
  }
}
