/*
 * Relays a camera capture. On creation it launches SystemTools.takePicture once, guarded by a
 * static flag, and passes the result back to its caller.
 */
package pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.tools.SystemTools;

public class OpenCameraActivity extends Activity {
    public static final int TAKE_PICTURE_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SystemTools.TAKE_PICTURE) {
            // The flag is cleared before launching, so a recreated instance does not open the
            // camera a second time.
            SystemTools.TAKE_PICTURE = false;
            SystemTools.takePicture(this, System.currentTimeMillis() + "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result finishes with RESULT_CANCELED. An OK result for any request code other
        // than TAKE_PICTURE_CODE leaves the activity open.
        if (resultCode == RESULT_OK) {//-1
            switch (requestCode) {
                case TAKE_PICTURE_CODE:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
