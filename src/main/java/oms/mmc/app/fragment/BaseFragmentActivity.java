/*
 * Support-library activity base that mirrors BaseFragment: lifecycle and event calls go to a
 * BaseUIHelper, fragments are swapped into a container with a back-stack entry, and key-down
 * events are offered first to the most recently registered BaseFragment. A fragment must call
 * registerKeyEvent to receive keys and unregisterKeyEvent to stop receiving them. Only the
 * fragment on top of the stack is asked, and when it returns false the normal FragmentActivity
 * handling runs.
 */
package oms.mmc.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Stack;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.core.BaseUIHelper;
import oms.mmc.app.core.BaseUIInterface;
import oms.mmc.versionhelper.MMCVersionHelper;

public class BaseFragmentActivity extends FragmentActivity implements BaseUIInterface {

    BaseUIHelper mActivityHelper = new BaseUIHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityHelper.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityHelper.onResume();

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

    public void replaceFragment(int layoutid, Fragment fragment) {
        // Uses the open transition and an unnamed back-stack entry, so the Back key can undo the
        // replacement.
        replaceFragment(layoutid, fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, null);
    }

    public void replaceFragment(int layoutid, Fragment fragment, int transition, String backstack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(layoutid, fragment);
        ft.setTransition(transition);
        // Each replacement adds a back-stack entry; a null name is allowed and gives an unnamed
        // entry.
        ft.addToBackStack(backstack);
        // commit only schedules the transaction to run later on the main thread, and committing
        // after the activity state has been saved throws IllegalStateException.
        ft.commit();
    }
    
    /**
     * Fragments that asked for key events, in registration order; created on the first
     * registerKeyEvent call, so it stays null while no fragment has registered.
     */
    private Stack<BaseFragment> mFragmentStack ;
    
    public void registerKeyEvent(BaseFragment fragment) {
        if (mFragmentStack == null) {
            mFragmentStack = new Stack<BaseFragment>();
        }
        // There is no duplicate check: registering the same fragment twice pushes it twice.
        mFragmentStack.push(fragment);
    }
    
    public void unregisterKeyEvent(BaseFragment fragment) {
        if (mFragmentStack != null) {
            // Stack.remove drops only the first matching entry, so a fragment registered twice
            // remains once; removing a fragment that is not on top leaves the top unchanged.
            mFragmentStack.remove(fragment);
        }
    }

    protected boolean onFragmentKeyEvent(int keyCode, KeyEvent event) {
        boolean ret = false;
        BaseFragment fragment = null;
        // Only the top fragment is asked: with stack [A, B], B gets the key, and A gets keys only
        // after B is unregistered.
        if (mFragmentStack != null && mFragmentStack.size() != 0) {
            fragment = mFragmentStack.peek();
            if (fragment != null) {
                ret = fragment.onKeyDown(keyCode, event);
            }
        }

        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result from the fragment consumes the key; false falls back to FragmentActivity's
        // handling, where Back pops the fragment back stack or finishes the activity.
        boolean ret = onFragmentKeyEvent(keyCode, event);
        if (!ret) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public MMCApplication getMMCApplication() {
        return mActivityHelper.getMMCApplication();
    }

    @Override
    public MMCVersionHelper getVersionHelper() {
        return mActivityHelper.getVersionHelper();
    }

    @Override
    public Activity getActivity() {
        // Returns this activity, so code written against BaseUIInterface gets the host the same
        // way here as in BaseFragment.
        return this;
    }
}
