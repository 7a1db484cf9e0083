/*
 * Shows a swipeable guide of full-screen pages with a row of indicator dots, and on Wi-Fi may
 * fetch an extra page that offers another app for download. onCreate builds one page and one dot
 * per image from GuideConfig and may start NetWorkController.getGuideImage. onCallBack parses the
 * reply into mGuideModel, and LoadImageThread downloads its logo and then signals mHandler, which
 * inserts the ad page on the main thread. The enter button is shown only on the last page through
 * onCreateItemView, and its click may queue the app download before finishing. mHotRes holds the
 * dot drawables and is static, so every instance shares it.
 */
package oms.mmc.viewpaper.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URL;

import oms.mmc.fortunetelling.measuringtools.viewpage.R;
import oms.mmc.push.DownloadManager;
import oms.mmc.util.L;
import oms.mmc.util.PackageUtil;
import oms.mmc.viewpaper.adapter.ViewPagerAdapter;
import oms.mmc.viewpaper.http.BaseData;
import oms.mmc.viewpaper.http.NetWorkController;
import oms.mmc.viewpaper.http.OnDataCallBack;
import oms.mmc.viewpaper.model.GuideConfig;
import oms.mmc.viewpaper.model.GuideModel;

public class ViewPagerActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, OnDataCallBack<BaseData>, View.OnClickListener,
        onViewPagerCallback {

    /**
     * Dot drawables: index 1 marks the current page and index 0 every other page, both in onCreate
     * and in onPageSelected. Because the field is static, a replacement from setHotRes or
     * GuideConfig stays for later instances too.
     */
    private static int[] mHotRes = { R.drawable.guide_point_sel,
            R.drawable.guide_point_nor };

    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private LinearLayout piontLayout;
    /**
     * Whether the user accepts the offered app. It is set to true when the ad page is added and
     * then follows its checkbox; with no ad page it stays false, so onClick queues no download.
     */
    private boolean isChecked;
    private GuideConfig mGuideConfig;
    private GuideModel mGuideModel;
    /**
     * Wi-Fi availability is read once in onCreate, and onClick reuses this value rather than
     * checking again.
     */
    private boolean isWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_viewpager_layout);
        MobclickAgent.updateOnlineConfig(this);
        // MobclickAgent的参数
        String versionInfo = MobclickAgent.getConfigParams(this, "version");
        if (versionInfo != null) {
            L.i("[gudie] versionInfo:" + versionInfo);
        }
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mPagerAdapter = new ViewPagerAdapter(this);
        mGuideConfig = GuideConfig.getIntance();
        // 引导页
        int[] image = mGuideConfig.getGuideImage();
        // 引导页reid文件
        if (mGuideConfig.getPointImage() != null) {
            // A dot set from GuideConfig overrides both the static default and any earlier
            // setHotRes call.
            mHotRes = mGuideConfig.getPointImage();
        }
        isWifi = isWifiConnected(this);
        // 是否读取引导页ok&&wifi
        if (isWifi && mGuideConfig.getIsLoadGuide()) {
            // The remote fetch runs only when versionInfo is non-empty and does not contain this
            // build's version name with its dots removed. Example: versionName "2.3.1" gives
            // "231"; a versionInfo of "230,231" contains it, so nothing is fetched, while "230"
            // triggers the request.
            if (!TextUtils.isEmpty(versionInfo)) {
                String versionName = PackageUtil.getVersionName(this).replace(
                        ".", "");
                if (!versionInfo.contains(versionName)) {
                    L.i("[gudie] versionInfo: ok load .....");
                    NetWorkController.getGuideImage(mGuideConfig.getAppKey(),
                            this);
                }
            }
        }
        // 初始化布局
        piontLayout = (LinearLayout) findViewById(R.id.guide_piont_group);
        // 循环加入引导页
        for (int i = 0; i < image.length; i++) {
            View view = getView();
            // 设置背景
            View v = view.findViewById(R.id.guide_pageper_bg);
            v.setBackgroundResource(image[i]);
            ImageView point = getPoint();
            // The first page starts selected, so its dot uses mHotRes[1].
            if (i == 0) {
                point.setBackgroundResource(mHotRes[1]);
            } else {
                point.setBackgroundResource(mHotRes[0]);
            }
            piontLayout.addView(point);
            mPagerAdapter.addView(view);
        }
        mViewPager.setAdapter(mPagerAdapter);
        // 设置缓存
        mViewPager.setOffscreenPageLimit(4);
        // Registered after the adapter is set, so onPageSelected repaints the dots on each page
        // change.
        mViewPager.setOnPageChangeListener(this);
    }

    private View getView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Returns a fresh view on each call; the guide pages and the ad page all share this
        // layout.
        View view = inflater.inflate(R.layout.guide_view_common, null);
        return view;
    }

    /**
     * 获取Point
     */
    private ImageView getPoint() {
        ImageView point = new ImageView(this);
        // Sizes are raw pixels: a 12×12 dot with 50 px of padding on each side.
        point.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
        point.setPadding(50, 0, 50, 0);
        return point;
    }

    @Override
    public void onCallBack(BaseData result) {
        // Only status 1 counts as success. Any other status, or a model that is null or has
        // isEnable 0, turns the guide loading flag off, which also stops onClick from queueing a
        // download.
        if (result.getStatus() == 1) {
            mGuideModel = GuideModel.newIntance(result.getContent(), 1);
            if (mGuideModel == null || mGuideModel.getIsEnable() == 0) {
                L.i("引导下载后设置不可用！");
                mGuideConfig.setIsLoadGuide(false);
            } else {
                L.i("引导下载后设置可用！");
                mGuideConfig.setIsLoadGuide(true);

                // 加载图片
                LoadImageThread lt = new LoadImageThread(
                        mGuideModel.getImgUrl());
                // The logo download runs off the main thread, and the ad page is added only after
                // it succeeds.
                lt.start();
            }
        } else {
            mGuideConfig.setIsLoadGuide(false);
        }

    }

    /**
     * Downloads one image on its own thread. On success it stores the image on mGuideModel and
     * posts message 0 to mHandler; on failure nothing is posted and no ad page appears.
     */
    class LoadImageThread extends Thread {
        String url;

        public LoadImageThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Drawable drawable = loadImageFromNetwork(url);
            if (drawable != null) {
                mGuideModel.setDrawableLogo(drawable);
                mHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Created as a field while the activity is built on the main thread, so it handles messages
     * there and can touch views. It ignores the message content and skips the ad page once the
     * activity is finishing.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                View view = getView();
                insertAdInfo(view);
            }
        }

    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 是否显示进入引导按钮 <br>
     * 1.显示 <br>
     * 2.监听
     * 
     * 方法名称：isShowGuideView <br>
     * 输入参数：@param pos</br> 返回类型：void
     */
    @Deprecated
    public void isShowGuideView(int pos) {
        if (pos == mPagerAdapter.getCount() - 1) {
            View view = mViewPager.getChildAt(pos);
            Button btn = (Button) view.findViewById(R.id.guide_btn_go);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        } else {
            View view = mViewPager.getChildAt(pos);
            Button btn = (Button) view.findViewById(R.id.guide_btn_go);
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置广告信息
     * 
     * 方法名称：insertAdInfo <br>
     * 输入参数：@param view</br> 返回类型：void
     */
    public void insertAdInfo(View view) {
        // 显示广告
        view.findViewById(R.id.guide_show_ad_logo_view).setVisibility(
                View.VISIBLE);
        // A value of 0 means no background is configured, so the layout's own background is kept.
        if (mGuideConfig.getAdInfoBg() != 0) {
            view.setBackgroundResource(mGuideConfig.getAdInfoBg());
        }
        ImageView logo = (ImageView) view.findViewById(R.id.guide_show_ad_logo);
        CheckBox box = (CheckBox) view.findViewById(R.id.guide_chexbox);
        box.setText(getString(R.string.guide_install_app,
                mGuideModel.getAppName()));
        logo.setImageDrawable(mGuideModel.getDrawableLogo());
        // The offer counts as accepted until the checkbox reports a change.
        isChecked = true;
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                ViewPagerActivity.this.isChecked = isChecked;
            }
        });
        // 增加APP安装
        mPagerAdapter.addView(view, mPagerAdapter.getCount() - 1);
        // One more dot keeps the dot count equal to the page count. It has no drawable until
        // onPageSelected next runs.
        piontLayout.addView(getPoint());
        piontLayout.postInvalidate();

    }

    @Override
    public void onPageSelected(int pos) {
        L.i("选中：" + pos + "长度：" + mPagerAdapter.getCount());
        // Looks the layout up again by id instead of using the field, then repaints every
        // ImageView child, matched to the page by child index.
        LinearLayout piontLayout = (LinearLayout) findViewById(R.id.guide_piont_group);
        for (int i = 0; i < piontLayout.getChildCount(); i++) {
            if (piontLayout.getChildAt(i) instanceof ImageView) {
                ImageView imageView = (ImageView) piontLayout.getChildAt(i);
                if (i == pos) {
                    imageView.setBackgroundResource(mHotRes[1]);
                } else {
                    imageView.setBackgroundResource(mHotRes[0]);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the enter button is handled; any other view is ignored.
        if (v.getId() == R.id.guide_btn_go) {
            int pos = mViewPager.getCurrentItem();
            // Queues the offered app only when Wi-Fi was available at onCreate, loading is still
            // enabled, the current page is the last one and the box is checked. The activity
            // finishes in every case.
            if (isWifi && mGuideConfig.getIsLoadGuide()) {
                // 在最后一页且已勾选时下载推荐应用
                if (pos == mPagerAdapter.getCount() - 1 && isChecked) {
                    DownloadManager manager = new DownloadManager(this);
                    manager.addDownloadTask(mGuideModel.getAppurl(),
                            mGuideModel.getAppName(), mGuideModel.getAppName(),
                            mGuideModel.getAppVersion());
                }
            }
            finish();
        }
    }

    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        try {
            // Opens the URL and decodes the stream; the second argument is only a source label.
            // Any IOException is logged and yields null, which LoadImageThread treats as failure.
            drawable = Drawable.createFromStream(
                    new URL(imageUrl).openStream(), "image.jpg");
        } catch (IOException e) {
            Log.d("test", e.getMessage());
        }
        return drawable;
    }

    /**
     * A null array is ignored, so the current dots stay.
     */
    public static void setHotRes(int[] hotres) {
        if (hotres != null) {
            mHotRes = hotres;
        }
    }

    /**
     * Returns the Wi-Fi network's availability. It returns false for a null context or when no
     * Wi-Fi network info is reported.
     */
    public boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onCreateItemView(View itemView, int position) {
        // Skips null views, a missing adapter and positions outside 0 to count − 1 before deciding
        // on the enter button.
        if (itemView != null && mPagerAdapter != null) {
            if (position >= 0 && position < mPagerAdapter.getCount()) {
                isShowGuideView(itemView, position);
            }
        }
    }

    /**
     * 进入引导控制 <br>
     * 1.当显示时显示进入按钮 <br>
     * 2.当不显示时不需要进入按钮
     * 
     * 方法名称：isShowGuideView <br>
     * 输入参数：@param itemView</br>
     * 输入参数：@param position</br> 返回类型：void
     */
    public void isShowGuideView(View itemView, int position) {
        View btn = itemView.findViewById(R.id.guide_btn_go);
        // The last position gets a visible button wired to onClick. Every other position hides the
        // button and clears its listener, so a page that is not last cannot finish the activity.
        if (position == mPagerAdapter.getCount() - 1) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
            btn.setOnClickListener(null);
        }
    }
}
