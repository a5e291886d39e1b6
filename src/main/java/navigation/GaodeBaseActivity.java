/*
 * Base activity for navigation pages: onCreate gets the AMapNavi instance and registers this
 * activity as its listener, and the other lifecycle events are forwarded to mAMapNaviView. A
 * subclass must assign mAMapNaviView and call its onCreate before onResume runs, because onResume,
 * onPause, onDestroy and onSaveInstanceState use the view without a null check. The navigation
 * callbacks are empty defaults that subclasses override as needed.
 */
package navigation;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;

/**
 * 导航页的基类：创建 AMapNavi 并监听，子类设置 mAMapNaviView（并调用它的 onCreate），
 * 这里转发它的其余生命周期。回调默认什么都不做，子类按需覆盖。
 */
public class GaodeBaseActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {

    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        // Guidance is stopped first, and then destroy releases the instance, so mAMapNavi must not
        // be used after this point.
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAMapNaviView.onSaveInstanceState(outState);
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onNaviCancel() {
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }
}
