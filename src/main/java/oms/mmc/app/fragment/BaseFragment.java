/*
 * Base fragment that hands its lifecycle and every event call to one BaseUIHelper, so subclasses
 * can report events and reach the application and version helper without touching the helper
 * directly. onCreate binds the helper to the host activity, and onResume and onPause report the
 * name returned by getFragmentName. Key handling is passive: onKeyDown and onKeyUp run only when a
 * host such as BaseFragmentActivity calls them, and returning false hands the key back to that
 * host.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashMap;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.core.BaseUIHelper;
import oms.mmc.app.core.BaseUIInterface;
import oms.mmc.versionhelper.MMCVersionHelper;

/**
 * Fragment基类<br>
 * 
 * <p>
 * 使用该类后，需要对fragment所在Activity添加事件过程<br>
 * 示例:
 * 
 * <p>
 * About_Us activity<br>
 * 
 * <pre>
 * protected boolean onFragmentKeyEvent(int keyCode, KeyEvent event) {
 * 	boolean ret = super.onFragmentKeyEvent(keyCode, event);
 * 	if (!ret) {
 * 		item: if (keyCode == KeyEvent.KEYCODE_BACK) {
 * 			ret = true;
 * 			FragmentManager fm = getSupportFragmentManager();
 * 			if (fm.popBackStackImmediate()) {
 * 				Fragment fragment = fm.findFragmentById(R.id.oms_mmc_base_layout);
 * 				if (fragment instanceof AboutUsFragment) {
 * 					break item;
 * 				}
 * 			}
 * 			finish();
 * 		}
 * 	}
 * 	return ret;
 * }
 * </pre>
 * 
 * 
 */
public class BaseFragment extends Fragment implements BaseUIInterface {

    /**
     * Bound to the host activity in onCreate; every event method and getter below goes through
     * this one instance.
     */
    BaseUIHelper mActivityHelper = new BaseUIHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the host activity the fragment is attached to at this point in its lifecycle.
        mActivityHelper.onCreate(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause under getFragmentName(), which is null unless a subclass overrides it;
        // onResume reports under the same name.
        mActivityHelper.onFragmentPause(getFragmentName());

    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityHelper.onFragmentResume(getFragmentName());
    }

    /**
     * 获取Fragment名称
     * 
     * @return Fragment的名称
     */
    public String getFragmentName() {
        // Default name is null; subclasses return their own name so the resume and pause reports
        // carry it.
        return null;
    }

    @Override
    public void onEvent(Object event_id) {
        mActivityHelper.onEvent(event_id);
    }

    @Override
    public void onEvent(Object event_id, HashMap<String, String> map) {
        mActivityHelper.onEvent(event_id, map);
    }

    @Override
    public void onEvent(Object event_id, String label) {
        mActivityHelper.onEvent(event_id, label);
    }

    @Override
    public void onEventBegin(Object event_id) {
        mActivityHelper.onEventBegin(event_id);
    }

    @Override
    public void onEventBegin(Object event_id, String label) {
        mActivityHelper.onEventBegin(event_id, label);
    }

    @Override
    public void onKVEventBegin(Object event_id, HashMap<String, String> map, String ekvFlag) {
        mActivityHelper.onKVEventBegin(event_id, map, ekvFlag);
    }

    @Override
    public void onEventEnd(Object event_id) {
        mActivityHelper.onEventEnd(event_id);
    }

    @Override
    public void onEventEnd(Object event_id, String label) {
        mActivityHelper.onEventEnd(event_id, label);
    }

    @Override
    public void onKVEventEnd(Object event_id, String ekvFlag) {
        mActivityHelper.onKVEventEnd(event_id, ekvFlag);
    }

    /**
     * Same as {@link android.app.Activity#findViewById(int)}
     */
    public View findViewById(int id) {
        // Returns null before the view is created and after it is destroyed, since getView() is
        // null then; otherwise it searches only this fragment's view tree.
        return getView() == null ? null : getView().findViewById(id);
    }

    /**
     * 这个false必须是FragmentActivity中的super.onKeyDown的返回值
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Default result means the key was not consumed, so BaseFragmentActivity.onKeyDown falls
        // through to its own super.onKeyDown.
        return false;
    }

    /**
     * 这个false必须是FragmentActivity中的super.onKeyUp的返回值
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public MMCApplication getMMCApplication() {
        return mActivityHelper.getMMCApplication();
    }

    @Override
    public MMCVersionHelper getVersionHelper() {
        return mActivityHelper.getVersionHelper();
    }
}
