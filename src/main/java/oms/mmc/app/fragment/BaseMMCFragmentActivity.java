/*
 * Activity counterpart of BaseMMCFragment: each setContentView overload ends in the three-argument
 * version, which hands the view to MMCUIController, installs the controller's container as the
 * real content and then runs the top and bottom bar hooks. Titles go to the controller first and
 * fall back to the activity title when it declines them. Fragments are swapped into the base
 * layout container, and lifecycle calls run BaseFragmentActivity first and then the controller.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.R;
import oms.mmc.app.core.MMCUIController;
import oms.mmc.app.core.MMCUIInterface;
import oms.mmc.widget.MMCAdView;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

public class BaseMMCFragmentActivity extends BaseFragmentActivity implements MMCUIInterface {

    /**
     * A controller of this activity's own, separate from any fragment's; it builds the wrapped
     * content this activity shows.
     */
    MMCUIController mBaseMMCController = new MMCUIController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the BaseUIHelper is bound before the controller receives
        // the activity and the saved state.
        mBaseMMCController.onCreate(this, savedInstanceState);
    }

    @Override
    public void setContentView(int id) {
        // Inflates with no parent, so the layout root's own layout params are dropped and the next
        // overload supplies MATCH_PARENT in both directions.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, android.view.ViewGroup.LayoutParams params) {
        // Wraps the subclass view first; the view installed in the next step is the controller's
        // container, not v.
        mBaseMMCController.initContentView(v);

        super.setContentView(mBaseMMCController.getBaseContainerView(), params);

        // Runs on every setContentView call and only after the container is installed, so the
        // hooks see the current bars.
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaseMMCController.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBaseMMCController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBaseMMCController.onPause();
    }

    private void setupView() {
        MMCTopBarView top = mBaseMMCController.getTopBarView();
        MMCBottomBarView bottom = mBaseMMCController.getBottomBarView();

        setupTopBarView(top);
        setupBottomBarView(bottom);

        setupTopTitle(top.getTopTextView());
        setupTopLeftBottom(top.getLeftButton()) ;
        setupTopRightBottom(top.getRightButton());
    }

    @Override
    public void setTitle(CharSequence title) {
        // A false result means the controller did not take the title, so the activity's own title
        // is set instead.
        if (!mBaseMMCController.setTitle(title)) {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (!mBaseMMCController.setTitle(titleId)) {
            super.setTitle(titleId);
        }
    }

    /**
     * 重写设置Title信息
     * 
     * @param textview
     */
    protected void setupTopTitle(TextView textview) {
    }

    /**
     * 设置TopBar左边的按钮，默认为"回退"
     * 
     * @param button
     */
    protected void setupTopLeftBottom(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the top fragment when the back stack has one; only with an empty back
                // stack does the button act like the Back key on the activity.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    BaseMMCFragmentActivity.this.onBackPressed();
                }
            }
        });
    }

    /**
     * 设置TopBar右边的按钮
     * 
     * @param button
     */
    protected void setupTopRightBottom(Button button) {
    }

    protected void setupBottomBarView(MMCBottomBarView bottombarView) {
    }

    /**
     * 设置顶部
     * 
     * @param topbarview
     */
    protected void setupTopBarView(MMCTopBarView topbarview) {
    }

    public void requestAds(boolean hasAds) {
        mBaseMMCController.requestAds(hasAds);
    }

    public void requestAdsSize(boolean hasAds) {
        mBaseMMCController.requestAdsSize(hasAds);
    }

    public void setFirstActivity(boolean first) {
        mBaseMMCController.setFirstActivity(first);
    }

    public boolean isShowingAdsView() {
        // Reports the same value as isShowAdsView.
        return mBaseMMCController.isShowAdsView();
    }

    /**
     * MMCUIInterface declares a plain findViewById; Activity's is generic since API 26, so it is restated here.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public ViewGroup getBottomLayout() {
        // Unlike the fragment version, looks the bottom layout up by id in this activity's view
        // tree, which yields null when that id is not in the current content.
        return (ViewGroup) findViewById(R.id.oms_mmc_bottom_layout);
    }

    @Override
    public void requestTopView(boolean hasTop) {
        mBaseMMCController.requestTopView(hasTop);
    }

    @Override
    public void requestBottomView(boolean hasBottom) {
        mBaseMMCController.requestBottomView(hasBottom);
    }

    @Override
    public MMCTopBarView getTopBarView() {
        return mBaseMMCController.getTopBarView();
    }

    @Override
    public MMCBottomBarView getBottomBarView() {
        return mBaseMMCController.getBottomBarView();
    }

    public void replaceFragment(Fragment fragment) {
        // Uses the open transition and an unnamed back-stack entry, so Back undoes the
        // replacement.
        replaceFragment(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, null);
    }

    public void replaceFragment(Fragment fragment, int transition, String backstack) {
        // Targets R.id.oms_mmc_base_layout, so callers pass no container id.
        replaceFragment(R.id.oms_mmc_base_layout, fragment, transition, backstack);
    }

    @Override
    public MMCAdView getAdView() {
        return mBaseMMCController.getAdView();
    }

    @Override
    public boolean isShowAdsView() {
        return mBaseMMCController.isShowAdsView();
    }

    @Override
    public boolean isShowAdsSizeView() {
        return mBaseMMCController.isShowAdsSizeView();
    }

    @Override
    public boolean isShowTopView() {
        return mBaseMMCController.isShowTopView();
    }

    @Override
    public boolean isShowBottomView() {
        return mBaseMMCController.isShowBottomView();
    }

    @Override
    public boolean isFirstActivity() {
        return mBaseMMCController.isFirstActivity();
    }

    @Override
    public void requestFloatTopView(boolean request) {
        mBaseMMCController.requestFloatTopView(request);
    }

    @Override
    public void requestCheckUpdate() {
        mBaseMMCController.requestCheckUpdate();
    }
}
