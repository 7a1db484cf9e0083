/*
 * Activity base that hands content wrapping, lifecycle events, title handling, ads and top/bottom
 * bar requests to a single MMCUIController. Each setContentView overload ends in the
 * View-plus-params one. That overload lets the controller wrap the given view and installs the
 * controller's container as the real content. It then runs setupView, so subclasses can customise
 * the top bar, bottom bar, title and left/right buttons through the protected hooks. Lifecycle
 * overrides call the superclass first and then the controller.
 */
package oms.mmc.app;

import android.os.Bundle;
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

/**
 * MMC的BaseActivity，继承BaseActivity
 *
 * @see BaseActivity
 */
public class BaseMMCActivity extends BaseActivity implements MMCUIInterface {

    /**
     * One controller per activity, created with the instance so it already exists when onCreate
     * and every override below forward to it.
     */
    MMCUIController mBaseMMCController = new MMCUIController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller receives onCreate before any subclass can set content, because subclass
        // onCreate bodies run after this super call.
        mBaseMMCController.onCreate(this, savedInstanceState);
    }

    @Override
    public void setContentView(int id) {
        // Inflating with a null parent drops the XML root's own layout params; the next overload
        // supplies MATCH_PARENT for both sizes instead.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // The controller wraps v first, so getBaseContainerView returns the frame holding it; the
        // setup hooks run only after that frame is the content view.
        mBaseMMCController.initContentView(v);
        super.setContentView(mBaseMMCController.getBaseContainerView(), params);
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

    /**
     * Runs on every setContentView, so all hooks, including the left-button listener, are applied
     * again whenever content is replaced. getTopBarView must return a non-null view here, because
     * its title and buttons are fetched from it directly.
     */
    private void setupView() {
        MMCTopBarView top = mBaseMMCController.getTopBarView();
        MMCBottomBarView bottom = mBaseMMCController.getBottomBarView();
        setupTopBarView(top);
        setupBottomBarView(bottom);

        setupTopTitle(top.getTopTextView());
        setupTopLeftBottom(top.getLeftButton());
        setupTopRightBottom(top.getRightButton());
    }

    @Override
    public void setTitle(CharSequence title) {
        // The controller reports whether it handled the title; only when it returns false is the
        // normal Activity title set.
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
     * 设置头部标题<br>
     * 默认不做处理
     */
    protected void setupTopTitle(TextView textview) {
    }

    /**
     * 设置返回按钮<br>
     * 继承于BaseMMCActivity的Activity,默认点击了返回按钮之后，就finish()
     */
    protected void setupTopLeftBottom(Button button) {
        // Default left-button action finishes the activity; subclasses override this hook to add
        // steps before finishing, as WebBrowserActivity does.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置右键方案<br>
     * 默认没有
     */
    protected void setupTopRightBottom(Button button) {
    }

    /**
     * 设置底部栏设定
     */
    protected void setupBottomBarView(MMCBottomBarView bottombarView) {
    }

    /**
     * 设置顶部栏
     */
    protected void setupTopBarView(MMCTopBarView topbarview) {
    }

    @Override
    public void requestAds(boolean hasAds) {
        mBaseMMCController.requestAds(hasAds);
    }

    @Override
    public void requestAdsSize(boolean hasAds) {
        mBaseMMCController.requestAdsSize(hasAds);
    }

    @Override
    public void setFirstActivity(boolean first) {
        mBaseMMCController.setFirstActivity(first);
    }

    /**
     * Returns the same value as isShowAdsView under a separate public name.
     */
    public boolean isShowingAdsView() {
        return mBaseMMCController.isShowAdsView();
    }

    /**
     * MMCUIInterface declares a plain findViewById; Activity's is generic since API 26, so it is restated here.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     * 拿到底部区域的View的容器
     */
    @Override
    public ViewGroup getBottomLayout() {
        // Searches the whole content hierarchy by id, so it returns null if the controller's frame
        // holds no view with that id.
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
