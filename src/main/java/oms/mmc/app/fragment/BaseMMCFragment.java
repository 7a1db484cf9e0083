/*
 * Abstract fragment that wraps a subclass's content view in the frame built by MMCUIController,
 * which supplies the top bar, bottom bar and ad view. onCreateView takes the subclass view from
 * getFragmentView, hands it to the controller, runs the bar setup hooks and then onInitView, and
 * returns the controller's container as the fragment's root. Lifecycle calls go first to
 * BaseFragment and then to the controller, and the request and getter methods forward to that same
 * controller instance.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.core.BaseUIInterface;
import oms.mmc.app.core.MMCUIController;
import oms.mmc.app.core.MMCUIInterface;
import oms.mmc.widget.MMCAdView;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

/**
 * 常用MMC Fragment
 *
 */
public abstract class BaseMMCFragment extends BaseFragment implements BaseUIInterface,
        MMCUIInterface {

    /**
     * One controller per fragment; it builds the wrapped view tree that onCreateView returns.
     */
    MMCUIController mBaseMMCController = new MMCUIController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseFragment.onCreate, so the UI helper is bound before the controller
        // receives the activity and the saved state.
        mBaseMMCController.onCreate(getActivity(), savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Subclass content; the controller places it inside its own container in the next step.
        View mainView = getFragmentView(inflater, container, savedInstanceState);

        mBaseMMCController.initContentView(mainView);

        // Must follow initContentView, because the bars it configures are taken from the
        // controller.
        setupView();

        // Runs after the bars are configured, giving subclasses one hook for their own view setup
        // before the view is returned.
        onInitView();

        // The controller's container, not mainView, becomes this fragment's root view and so what
        // getView() returns.
        return mBaseMMCController.getBaseContainerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBaseMMCController.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBaseMMCController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBaseMMCController.onPause();
    }

    private void setupView() {
        MMCTopBarView top = mBaseMMCController.getTopBarView();
        MMCBottomBarView bottom = mBaseMMCController.getBottomBarView();

        setupTopBarView(top);
        setupBottomBarView(bottom);

        // The top bar is dereferenced here: its title view and both buttons are passed straight to
        // the setup hooks.
        setupTopTitle(top.getTopTextView());
        setupTopLeftBottom(top.getLeftButton()) ;
        setupTopRightBottom(top.getRightButton());
    }
    
    protected void onInitView() {
        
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
                // popBackStackImmediate returns false when this fragment manager has nothing to
                // pop; only then is Back passed to the host activity, which may finish it.
                if (!getFragmentManager().popBackStackImmediate()) {
                    getActivity().onBackPressed();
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

    /**
     * 设置底部
     *
     * @param bottombarView
     */
    protected void setupBottomBarView(MMCBottomBarView bottombarView) {
    }

    /**
     * 设置顶部
     *
     * @param topbarview
     */
    protected void setupTopBarView(MMCTopBarView topbarview) {
    }
    
    /**
     * Supplies the fragment's own content, which the base class wraps; called from onCreateView
     * with the same inflater, container and saved state.
     */
    public abstract View getFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void requestAds(boolean hasAds) {
        mBaseMMCController.requestAds(hasAds);
    }

    public void requestAdsSize(boolean hasAds) {
        mBaseMMCController.requestAdsSize(hasAds);
    }

    public void setFirstActivity(boolean first) {
        mBaseMMCController.setFirstActivity(first);
    }

    /**
     * Reports the same value as isShowAdsView.
     */
    public boolean isShowingAdsView() {
        return mBaseMMCController.isShowAdsView();
    }

    @Override
    public ViewGroup getBottomLayout() {
        return mBaseMMCController.getBottomLayout();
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
    public View findViewById(int id) {
        // Delegates the lookup to the controller instead of BaseFragment's getView() search.
        return mBaseMMCController.findViewById(id);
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
