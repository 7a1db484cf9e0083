/*
 * Defines the back-button flow that sends the user to an installed LingJiMiaoXuan app before the
 * current Activity closes, plus a static lookup of which of those apps is installed. A subclass
 * supplies the ad hooks, the lifecycle hooks and onBack, which does the actual jump, while the
 * Activity calls onBackWork from its back handling. onBackWork first offers a rating dialog, then
 * a third-party dialog, and runs onBackAndFinish only when neither appears. The isshowdialog flag
 * links these calls: once any dialog has been shown, later back presses skip the third-party
 * dialog.
 */
package oms.mmc.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.Iterator;

import oms.mmc.util.MMCUtil;
import oms.mmc.util.PackageUtil;
import oms.mmc.util.Util;

/**
 * 处理返回灵机妙选的关键类</br> 用法</br>
 * 
 * <pre>
 * 1.在onCreate里添加onCreate方法
 * 2.在 onResume方法里添加onResume方法
 * 3.在 onPause方法里添加onPause方法
 * 4.重写onDestroy方法，在该方法里添加onDestroy方法
 * 5.重写back方法，在该方法里添加onBack方法
 * 6.如果要用插屏概率请在适当的地方添加showMMCInterstitialAds()和showMogoInterstitialAds方法
 * </pre>
 * 
 */
public abstract class BaseLingJiReturn 
{
    /**
     * 国内版灵机妙选包名
     */
    public static final String LINGJIMIAOXUAN_CN_PACKAGE = "oms.mmc.fortunetelling";

    /**
     * mm版灵机妙选包名
     */
    public static final String LINGJIMIAOXUAN_MM_PACKAGE = "oms.mmc.fortunetelling_mm";

    /**
     * gm版灵机妙选包名
     */
    public static final String LINGJIMIAOXUAN_GM_PACKAGE = "oms.mmc.fortunetelling_gm2";

    /**
     * Search list for the one-argument lookup. Entries are matched by exact package name, in the
     * order the installed-package list returns packages rather than in this array's order.
     */
    private static final String[] LINGJIMIAOXUAN_PACKAGES = 
    {
    	LINGJIMIAOXUAN_CN_PACKAGE, 
    	LINGJIMIAOXUAN_MM_PACKAGE,
    	LINGJIMIAOXUAN_GM_PACKAGE
	};

    /**
     * 是否已经显示过返回对话框
     */
    boolean isshowdialog = false;
    
    /**
     * Activity
     */
    protected final Activity mActivity;
    

    /**
     * 构造方法，必须传递Activity
     * 
     * @param activity
     *            当前的Activity
     */
    public BaseLingJiReturn(Activity activity) 
    {
        // mActivity is assigned before onConfig runs, so a subclass's onConfig may use it.
        // onConfig runs inside this constructor, before the subclass's field initializers and
        // constructor body, so only values stored in subclass fields without an initializer
        // survive.
        mActivity = activity;
        onConfig();
    }
    
    /**
     * 各个应用进行设置
     */
    protected abstract void onConfig();
    
    /**
     * 显示Mogo插屏广告
     */
    public abstract void showMogoInterstitialAds();
    
    /**
     * 显示MMC插屏广告
     * 
     * @see {@link MMCInterstitialAd#goLoadAd()}
     */
    public abstract void showMMCInterstitialAds();

    /**
     * 把onCreate()方法放到Activity的onCreate()里
     * 
     * @see {@link Activity#onCreate()}
     */
    public abstract void onCreate();

    /**
     * 把onPause()方法放到Activity的onPause()里
     * 
     * @see {@link Activity#onPause()}
     */
    public abstract void onPause();

    /**
     * 把onResume()方法放到Activity的onResume()里
     * 
     * @see {@link Activity#onResume()}
     */
    public abstract void onResume();

    /**
     * 把onDestroy()方法放到Activity的onDestroy()里
     * 
     * @see {@link Activity#onDestroy()}
     */
    public abstract void onDestroy();
    
    /**
     * 把onActivityResult()方法放到Activity的onActivityResult()里
     * @see {@link Activity#onActivityResult(int, int, Intent)}
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 处理灵机逻辑的地方，还是把灵机的东东放到back前面
     * 
     * @see {@link Activity#back()}
     */
    @SuppressLint("NewApi")
    public void onBackAndFinish() {
        // onBack runs first so the LingJi screen is started before this Activity finishes. Its
        // result says whether another Activity was launched.
        boolean hasOverride = onBack();
        // Skips finish when something else has already started closing the Activity.
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }

        // The exit animation is suppressed only after a successful jump, and only on Eclair or
        // newer, where overridePendingTransition exists. It must come after finish to affect that
        // transition.
        if (hasOverride) {
            if (Util.hasEclair()) {
                mActivity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * 获得当前安装的灵机妙选的PackageInfo。</br> 这个是getPackageInfo(context, LINGJIMIAOXUAN_PACKAGES)
     * 的简化版本
     * 
     * @see {@link #getCurrentLingJiMiaoXuanPackageInfo(Context, String[])}
     * @param context
     * @return
     */
    public static PackageInfo getCurrentLingJiMiaoXuanPackageInfo(
    		Context context) {
        return getCurrentLingJiMiaoXuanPackageInfo(context, LINGJIMIAOXUAN_PACKAGES);
    }

    /**
     * 获得当前安装的灵机妙选的PackageInfo
     * 
     * @param context
     * @param packageNames
     *            验证包名
     * @return
     */
    public static PackageInfo getCurrentLingJiMiaoXuanPackageInfo(Context context,
            String[] packageNames) {
        // Walks every installed package and checks all given names against each one, returning the
        // first installed package that matches any name. With several installed, the winner
        // depends on the installed list's order. An empty packageNames array or no match gives
        // null.
        Iterator<PackageInfo> pi = PackageUtil.getAllPackageInfo(context)
                .iterator();
        while (pi.hasNext()) {
            PackageInfo info = pi.next();
            for (int i = 0; i < packageNames.length; i++) {
                if (info.packageName.equals(packageNames[i])) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 把back()方法放到Activity的onBack()的前面
     * 
     * @see {@link Activity#back()}
     */
    public abstract boolean onBack();

    /**
     * 是否安装了灵机
     * 
     * @return true 安装了
     */
    public abstract boolean isInstallLingJiMiaoXuan();

    /**
     * 返回时的处理
     * 
     * @param resIDDrawable
     * @return 查看{@link #onBackWork(Drawable)}
     */
    public boolean onBackWork(int resIDDrawable) {
        Drawable d = null;
        // -1 means no image, and the dialog then gets a null Drawable instead of a loaded
        // resource.
        if (resIDDrawable != -1) {
            d = mActivity.getResources().getDrawable(resIDDrawable);
        }
        return onBackWork(d);
    }

    /**
     * 返回时弹出评分对话框或第三方对话框，都没有弹出时直接返回并关闭
     * 
     * @param d
     *            为弹出对话框的Drawable
     * @return true代表已经执行返回并关闭, false代表已经显示了一个对话框，等待用户做下一步动作
     */
    public boolean onBackWork(Drawable d) 
    {
        // showPinfenDialog reports whether it put up the rating dialog. When it did, the back
        // press is consumed and the user's button choice decides what happens next.
        boolean is;

        is = MMCUtil.showPinfenDialog(
        		mActivity,
        		d, 
        		
        		new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button only closes this Activity. Any other button takes
                        // the normal path through onBackAndFinish, which tries to jump to LingJi
                        // first.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mActivity.finish();
                        } else {
                            onBackAndFinish();
                        }
                    }
                }
        );
        

        if (is) {
        	isshowdialog = true;
        } else {
        	is = (!isshowdialog && showThirdParty(d));
            if (is) {
            	isshowdialog = true;
            } else {
                // No dialog appeared, so the back press is handled here; returning true tells the
                // caller the Activity is already closing.
                onBackAndFinish();
                return true;
            }
        }
        return false;
    }

    /**
     * 显示第三方对话框
     * 
     * @param res
     *            图片
     * @return 如果相应函数没有被重写则返回false
     */
    protected boolean showThirdParty(int res) {
        // Uses the same rule as onBackWork(int): -1 yields a null Drawable.
        Drawable d = null;
        if (res != -1) {
            d = mActivity.getResources().getDrawable(res);
        }
        return showThirdParty(d);
    }

    /**
     * 显示第三方对话框
     * 
     * @param d
     *            图片
     * @return 如果相应函数没有被重写则返回false
     */
    protected boolean showThirdParty(Drawable d) {
        // The default shows nothing, so onBackWork falls through to onBackAndFinish whenever no
        // rating dialog appears.
        return false;
    }
}
