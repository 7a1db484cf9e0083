/*
 * Static helpers that an Android app calls to read configuration from assets and manifest
 * meta-data, open portal pages through WebBrowserActivity, share text or images through the system
 * chooser, open the store, browsers and other apps by package name, and show one-shot prompt
 * dialogs. The prompts (rating, com.tencent.mm, com.facebook.katana) all go through the
 * eight-argument showDialog, which turns button presses into OnDialogListener calls that carry the
 * checkbox state. Their show or hide decisions live in SharedPreferences under keys made of a
 * prefix plus the package name, and goMark, openWeixin and openFacebook write those same keys so a
 * prompt stops once its action has been taken.
 */
package oms.mmc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import oms.mmc.R;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.encryption.Base64;
import oms.mmc.model.NewLingjiADLogic;
import oms.mmc.tools.Umeng;

/**
 * MMC 使用的工具类
 *
 */
public class MMCUtil {
    /**
     * 读取assets中的app.properties配置文件，按Properties的格式读取
     *
     * @return 去掉首尾空白的值，没有找到或为空时返回null
     */
    public static String getAppProperties(Context activity, String name) {
        // The asset is opened and parsed again on every call, with no caching; a missing file, a
        // missing key or an empty value all give null, and trim only runs on a non-empty value.
        String fileName = "app.properties";
        try {
            Properties prop = new Properties();
            InputStream in = activity.getAssets().open(fileName);
            prop.load(in);
            in.close();
            String ret = prop.getProperty(name);
            if (ret != null && !"".equals(ret)) {
                return ret.trim();
            }
        } catch (java.io.FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 获取Meta Data
     *
     * @param key     metadata的key
     */
    public static String getMetaData(Context context, String key) {
        String ret = null;
        try {
            // Any failure is swallowed by the catch and yields null, including a package lookup
            // error or a manifest with no meta-data at all (metaData null); a key whose value is
            // not a string also gives null from Bundle.getString.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ret = ai.metaData.getString(key);
        } catch (Exception pe) {
        }
        return ret;
    }

    /**
     * Builds the feedback page address. Seven fields are joined with '#' in a fixed order (name,
     * model, app versionName, OS release, email, IMEI, appName), Base64-encoded and placed as the
     * mid path segment after the channel. A null or empty field leaves its slot empty but keeps
     * its separator, so the fields can still be split by position. Example: with only model "X1",
     * version "2.0", release "4.4" and appName "A" known, the joined text is "#X1#2.0#4.4###A".
     */
    public static String buildAdviseUrl(Context context, String name, String email, String appName, String umengChannel) {
        StringBuilder infoStr = new StringBuilder();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageInfo info = null;
        try {
            // On lookup failure info stays null and the version slot is left empty below.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }

        String imei = null;
        try {
            // Reading the device id can throw, for example a SecurityException without the
            // phone-state permission; the catch leaves imei null, so the IMEI slot is just empty.
            imei = tm.getDeviceId(); // IMEI
        } catch (Exception e) {
        }

        String model = android.os.Build.MODEL; // 手机型号
        String os_vs = android.os.Build.VERSION.RELEASE; // ANDROID 版本

        if (name != null) infoStr.append(name);
        infoStr.append("#");
        if (!Util.isEmpty(model)) infoStr.append(model);
        infoStr.append("#");
        if (info != null) infoStr.append(info.versionName);
        infoStr.append("#");
        if (!Util.isEmpty(os_vs)) infoStr.append(os_vs);
        infoStr.append("#");
        if (email != null) infoStr.append(email);
        infoStr.append("#");
        if (!Util.isEmpty(imei)) infoStr.append(imei);
        infoStr.append("#");
        if (appName != null) infoStr.append(appName);
        String channel = null;
        // A null or empty channel is sent as "other", so the channel path segment is never blank.
        if (Util.isEmpty(umengChannel)) {
            channel = "other";
        } else {
            channel = umengChannel;
        }
        StringBuilder ret = new StringBuilder();
        ret.append("http://m.portal.example/").append("Index/message").append("/channel/").append(channel).append("/mid/");
        String mid = null;
        try {
            // UTF-8 is requested explicitly so non-ASCII names encode the same on every device;
            // the fallback uses the platform default charset.
            mid = Base64.encode(infoStr.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            mid = Base64.encode(infoStr.toString().getBytes());
            e.printStackTrace();
        }
        // Any '+' or '/' in the encoded text becomes '-' or '_', because a '/' would otherwise
        // split the mid value across path segments.
        mid = mid.replace('+', '-').replace('/', '_');
        ret.append(mid);
        ret.append("/theme/common/OPEN_SUCCESS");
        return ret.toString();
    }

    /**
     * 打开市场
     */
    public static void goLingJiMarket(Context context, String umengChannel) {
        // The channel is appended without a check, so a null channel becomes the text "null" in
        // the query.
        String marketUrl = "http://m.portal.example/Shop?channel=android_" + umengChannel;
        WebBrowserActivity.goBrowser(context, marketUrl);
    }

    /**
     * 打开市场
     */
    public static void goLingJiMarket(Context context, Intent intent, String umengChannel) {
        String marketUrl = "http://m.portal.example/Shop?channel=android_" + umengChannel;
        // Same page as the two-argument overload; the Intent is handed to
        // WebBrowserActivity.goBrowser as it is.
        WebBrowserActivity.goBrowser(context, marketUrl, intent);
    }

    /**
     * 打开妙讯
     */
    public static void goLingJiMiaoXun(Context context) {
        String miaoxunUrl = "http://m.portal.example/";
        WebBrowserActivity.goBrowser(context, miaoxunUrl);
    }

    /**
     * 打开情感咨询
     */
    public static void goQingGan(Context context) {
        String miaoxunUrl = "http://m.portal.example/ljms/Html/Emotions/index.html";
        WebBrowserActivity.goBrowser(context, miaoxunUrl);
    }

    /**
     * 打开Ta罗
     */
    public static void goTaLuo(Context context) {
        String miaoxunUrl = "http://m.portal.example/Index/indexList";
        WebBrowserActivity.goBrowser(context, miaoxunUrl);
    }

    /**
     * 打开星座解密
     */
    public static void goXingZuo(Context context) {
        String xingzuoUrl = "http://m.portal.example/Xz/index/mot/xz/id/1";
        WebBrowserActivity.goBrowser(context, xingzuoUrl);
    }

    /**
     * 打开赞卜
     */
    public static void goZanBu(Context context) {
        String xingzuoUrl = "http://m.portal.example/Tools/index/mot/zb/id/4";
        WebBrowserActivity.goBrowser(context, xingzuoUrl);
    }

    /**
     * 打开妙讯
     */
    public static void goLingJiMiaoXun(Context context, Intent intent) {
        String miaoxunUrl = "http://m.portal.example/";
        WebBrowserActivity.goBrowser(context, miaoxunUrl, intent);
    }

    /**
     * 打开清算
     */
    public static void goLingJiQingSuan(Context context) {
        String url = "http://m.portal.example/Bazi/zonghe";
        WebBrowserActivity.goBrowser(context, url);
    }

    /**
     * 打开清算
     */
    public static void goLingJiQingSuan(Context context, Intent intent) {
        String url = "http://m.portal.example/Bazi/zonghe";
        WebBrowserActivity.goBrowser(context, url, intent);
    }

    /**
     * 打开反馈网页
     */
    public static void goAdvise(Context context, String appName, String umengChannel) {
        // Passes null name and email, so those slots in the encoded info stay empty; the caller
        // supplies the channel instead of it being read from Umeng.
        String url = buildAdviseUrl(context, null, null, appName, umengChannel);
        WebBrowserActivity.goBrowser(context, url);
    }

    /**
     * 打开反馈网页
     */
    public static void goAdvise(Context context, String appName) {
        // The channel comes from Umeng.getUmengChannel; if that is empty, buildAdviseUrl
        // substitutes "other".
        String url = buildAdviseUrl(context, null, null, appName, Umeng.getUmengChannel(context));
        WebBrowserActivity.goBrowser(context, url);
    }

    /**
     * 打开反馈网页
     */
    public static void goAdvise(Context context, String appName, Intent data) {
        String url = buildAdviseUrl(context, null, null, appName, Umeng.getUmengChannel(context));
        WebBrowserActivity.goBrowser(context, url, data);
    }

    /**
     * 打开反馈网页
     */
    public static void goAdvise(Context context, String userName, String eMail, String appName) {
        // The only overload that fills the user name and email slots of the encoded feedback info.
        String url = buildAdviseUrl(context, userName, eMail, appName, Umeng.getUmengChannel(context));
        WebBrowserActivity.goBrowser(context, url);
    }

    /**
     * @param context 当前的Activity.
     * @param subject 指定主题
     * @param title   分享时指定分享窗口的Tiele
     * @param text    指定要分享的内容
     * @return 如果设备上有可用的分享窗口，返回true, 否则返回false
     */
    public static boolean goShareView(Context context, String subject, String title, String text) {
        // Starts true and becomes false only when startActivity throws, for example when no
        // activity can handle the chooser.
        boolean dohaveapps = true;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_SUBJECT and EXTRA_TEXT are the standard send extras; "Kdescription" and "sms_body"
        // carry the same text for apps that read those keys instead.
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra("Kdescription", text);
        shareIntent.putExtra("sms_body", text);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // NEW_TASK is set on the chooser itself because that is the intent actually started,
            // and starting an activity from a non-Activity Context requires it.
            context.startActivity(Intent.createChooser(shareIntent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            dohaveapps = false;
            L.w("MMPublicUtil", "没有找到可分享的应用", e);
            // The failure is reported to the user here with a toast as well as through the false
            // result.
            Toast.makeText(context, R.string.oms_mmc_share_nofound, Toast.LENGTH_LONG).show();
        }
        return dohaveapps;
    }

    public static void goMark(Context context) {
        // The rated flag is written before the store is opened, so the rating prompt stays
        // suppressed even when no store app can be launched.
        saveMarkStatus(context);
        goMark(context, context.getPackageName());
    }

    private static void saveMarkStatus(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so a showPinfenDialog call made right after already sees
        // the flag.
        sp.edit().putBoolean(getPinfenSharedPreferencesKey(context), true).commit();
    }

    /**
     * 跳转到Google|Android Market
     */
    public static void goMark(Context context, String packageName) {
        // A failure to start, such as no app handling market: links, is swallowed without any
        // result or message, unlike goGooglePlay.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(it);
        } catch (Exception e) {
        }
    }

    /**
     * @param contex        当前的Activity.
     * @param photofile     分享图片的地址，即File 图片的路径
     * @param subject       指定主题
     * @param title         分享时指定分享窗口的Title
     * @param descriptioins 描述信息（仅用于邮件，短信，KASKA 桌面分享）
     * @return 如果设备上有可用的分享窗口，返回true, 否则返回false
     */
    public static boolean goSharePhoto(Context contex, File photofile, String subject, String title, String descriptioins) {

        boolean dohaveapps = true;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The image is shared as a file Uri built straight from the File; its existence is not
        // checked here.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photofile));
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, descriptioins);
        shareIntent.putExtra("Kdescription", descriptioins);
        shareIntent.putExtra("sms_body", descriptioins);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            contex.startActivity(Intent.createChooser(shareIntent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // Same failure handling as goShareView: false plus a toast.
            dohaveapps = false;
            L.w("MMPublicUtil", "没有找到可分享的应用", e);
            Toast.makeText(contex, R.string.oms_mmc_share_nofound, Toast.LENGTH_LONG).show();
        }
        return dohaveapps;
    }

    public static boolean goSharePhoto(Context contex, String picPath, String subject, String title, String descriptioins) {
        // Wraps the path string in a File with no existence check and delegates.
        File file = new File(picPath);
        return goSharePhoto(contex, file, subject, title, descriptioins);
    }

    /**
     * 分享一张照片，比如是生成的图片....
     *
     * @param format        生成的图片格式
     * @param quality       图片质量，对png无效
     * @param subject       短信，邮件标题
     * @param title         分享框提示标题
     * @param content       描述信息
     */
    public static boolean goSharePhoto(Context contex, Bitmap photobitmap, Bitmap.CompressFormat format, int quality, String subject, String title, String content) {
        // The share directory is created on demand; the mkdirs result is not checked.
        File dirfile = new File(MMCConstants.DEFAULT_SDCARD_SHARE_DIR);
        if (!dirfile.exists()) dirfile.mkdirs();
        // Each call writes a new file named by a random UUID, always with a .png extension
        // whatever the format argument is; nothing here deletes earlier files.
        File savecacheFile = new File(dirfile, UUID.randomUUID().toString() + ".png");
        return goSharePhoto(contex, photobitmap, savecacheFile, format, quality, subject, title, content);
    }

    /**
     * 分享一张照片，比如是生成的图片....
     *
     * @param savecacheFile 保存路径
     * @param format        生成的图片格式
     * @param quality       图片质量，对png无效
     * @param subject       短信，邮件标题
     * @param title         分享框提示标题
     * @param content       描述信息
     */
    public static boolean goSharePhoto(Context contex, Bitmap photobitmap, File savecacheFile, Bitmap.CompressFormat format, int quality, String subject, String title, String content) {
        // Sharing is attempted only after the bitmap was written; a failed save returns false
        // without opening the chooser or showing a toast.
        boolean isOk = Util.saveBitmap(photobitmap, savecacheFile, format, quality);
        if (!isOk) return false;
        return goSharePhoto(contex, savecacheFile, subject, title, content);
    }

    public static boolean goSharePhoto(Context contex, View view, Bitmap.CompressFormat format, int quality, Bitmap.Config config, String subject, String title, String content) {
        // The view must already be laid out: createBitmap rejects a zero width or height with an
        // IllegalArgumentException, which is not caught here.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        boolean ret = MMCUtil.goSharePhoto(contex, bitmap, format, quality, subject, title, content);
        // Recycling after the share call works because the pixels were already written to the file
        // before the chooser started; the chooser only receives the file Uri.
        bitmap.recycle();
        return ret;
    }

    /**
     * 显示一个评分提示框
     *
     * @param iconid  Drawable资源
     * @return 是否显示了提示框
     */
    public static boolean showPinfenDialog(final Activity context, final int iconid) {
        // Passes a null listener, so pressing the negative button finishes the calling Activity.
        return showPinfenDialog(context, iconid, null);
    }

    /**
     * 显示一个评分提示框
     *
     * @param iconid  Drawable资源
     * @return 是否显示了提示框
     */
    public static boolean showPinfenDialog(final Activity context, final int iconid, final DialogInterface.OnClickListener listener) {
        Drawable drawable = null;
        // -1 is the sentinel for no icon; any other value must be a valid drawable id or
        // getDrawable throws.
        if (iconid != -1) {
            drawable = context.getResources().getDrawable(iconid);
        }
        return showPinfenDialog(context, drawable, listener);
    }

    /**
     * 显示一个评分提示框，已评分或当天已显示过则不显示
     *
     * @return 是否显示了提示框
     */
    public static boolean showPinfenDialog(final Activity context, final Drawable icon, final DialogInterface.OnClickListener listener) {

        // The rated flag lives in the default preferences under "pin_fen_" plus the package name;
        // goMark(Context) sets it.
        String filename = getPinfenSharedPreferencesKey(context);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isshow = sp.getBoolean(filename, false);
        if (isshow) {
            return false;
        }

        // 0 means the prompt was never shown; any other value is the time in millis of the last
        // showing.
        long l = sp.getLong("pingfen_last", 0);
        Calendar now = Calendar.getInstance();

        if (l != 0) {
            Calendar last = Calendar.getInstance();
            last.clear();
            last.setTimeInMillis(l);

            // Compares calendar year, month and day in the default time zone rather than a 24-hour
            // window. Example: shown at 23:50 and called again at 00:10 the next day, the DATE
            // fields differ, so the prompt shows again.
            if (now.get(Calendar.YEAR) == last.get(Calendar.YEAR) && now.get(Calendar.MONTH) == last.get(Calendar.MONTH) && now.get(Calendar.DATE) == last.get(Calendar.DATE)) {
                return false;
            }
        }

        int times = sp.getInt("pingfen_times", 0);

        String title = context.getString(R.string.oms_mmc_tips);
        String text = context.getString(R.string.oms_mmc_gm_pinfen_dialogtext);
        String positive = context.getString(R.string.oms_mmc_confirm);
        String negative = context.getString(R.string.oms_mmc_quit);
        // Confirm opens the store through goMark, which also sets the rated flag so the prompt
        // never returns; cancel leaves the flag unset, so the prompt can return on a later day.
        OnDialogListener onclickListener = new OnDialogListener() {

            @Override
            public void onClickConfirm(DialogInterface dd, boolean isSelected) {
                goMark(context);
                if (listener != null) {
                    listener.onClick(dd, DialogInterface.BUTTON_POSITIVE);
                }
            }

            @Override
            public void onClickCancel(DialogInterface dd, boolean isSelected) {
                if (listener != null) {
                    listener.onClick(dd, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    context.finish();
                }
            }
        };
        showDialog(context, icon, title, text, positive, negative, onclickListener, false);
        // The timestamp is saved as soon as the dialog is shown, whatever the user then presses,
        // so the once-a-day limit counts showings, not answers; dismissing with the back key calls
        // neither listener method.
        sp.edit().putLong("pingfen_last", now.getTimeInMillis()).commit();
        return true;
    }

    /**
     * 是否启用启动微信
     */
    public static boolean enableOpenWeiXin(final Context context) {
        PackageInfo info = PackageUtil.getPackageInfo(context, "com.tencent.mm");
        // True only when com.tencent.mm is installed with a versionCode below 350; not installed
        // or a newer version gives false, and the prompt is then skipped.
        if (info != null && info.versionCode < 350) {
            return true;
        }
        return false;
    }

    public static boolean showWeiXinDialog(final Activity context, final int iconid) {
        return showWeiXinDialog(context, iconid, null);
    }

    public static boolean showWeiXinDialog(final Activity context, final int iconid, final DialogInterface.OnClickListener listener) {
        Drawable drawable = null;
        if (iconid != -1) {
            drawable = context.getResources().getDrawable(iconid);
        }
        return showWeiXinDialog(context, drawable, listener);

    }

    public static boolean showWeiXinDialog(final Activity context, final Drawable icon, final DialogInterface.OnClickListener listener) {
        boolean ret = false;
        String filename = getWeixinSharedPreferencesKey(context);
        // Unlike the rating and showFacebookDialog prompts, this flag lives in its own private
        // preferences file whose name equals the key, with the key reused as the entry name;
        // openWeixin(Context) writes to the same file and entry.
        SharedPreferences sp = context.getSharedPreferences(getWeixinSharedPreferencesKey(context), Activity.MODE_PRIVATE);
        boolean isshow = sp.getBoolean(filename, false);
        // The dialog appears only when the flag is unset and enableOpenWeiXin is true; otherwise
        // ret stays false.
        if (!isshow) { // 没有显示
            boolean enableOpenWeiXin = enableOpenWeiXin(context);
            if (enableOpenWeiXin) {// 显示
                ret = true;
                String title = context.getString(R.string.oms_mmc_tips);
                String text = context.getString(R.string.oms_mmc_gm_weixin_dialogtext);
                String positive = context.getString(R.string.oms_mmc_confirm);
                String negative = context.getString(R.string.oms_mmc_quit);
                OnDialogListener onclickListener = new OnDialogListener() {

                    @Override
                    public void onClickConfirm(DialogInterface dialog, boolean isSelected) {
                        // openWeixin(Context) sets the shown flag before launching, so after one
                        // confirm this dialog never appears again; cancelling leaves the flag
                        // unset.
                        openWeixin(context);
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }

                    @Override
                    public void onClickCancel(DialogInterface dialog, boolean isSelected) {
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            context.finish();
                        }
                    }
                };
                showDialog(context, icon, title, text, positive, negative, onclickListener, false);

            }
        }
        return ret;
    }

    /**
     * 显示Facebook Dialog
     */
    public static boolean showFacebookDialog(final Activity context, final int iconid, final DialogInterface.OnClickListener listener) {
        Drawable drawable = null;
        if (iconid != -1) {
            drawable = context.getResources().getDrawable(iconid);
        }
        return showFacebookDialog(context, drawable, listener);
    }

    /**
     * 显示是否使用Facebook提示框，显示规则如下：
     * <p/>
     * <ul>
     * <li>1.<b>如果点击了【确定】，或勾选后点击了取消，则以后都不在显示</b></li>
     * <li>2.<b>否则在调用次数达到一个随机的1-3次后，每次调用都显示。</b></li>
     * <p/>
     * </ul>
     *
     * @return 是否显示了提示框
     */
    public static boolean showFacebookDialog(final Activity context, final Drawable icon, final DialogInterface.OnClickListener listener) {
        String showKey = getFacebookSharedPreferencesKey(context);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isShowDialog = sp.getBoolean(showKey, false);
        if (isShowDialog) {
            // 如果已经显示，则不继续
            return false;
        }

        // -1 marks a threshold not yet chosen; once picked it is stored, so later runs compare
        // against the same number.
        int randomTimes = sp.getInt("facebook_random_times", -1);
        if (randomTimes == -1) {
            // 如果第一次运行，则随机一个数字，保证以后显示规则不会改变，但是又是随机的
            randomTimes = RandomUtil.nextInt(3) + 1; // 随机1-3
            sp.edit().putInt("facebook_random_times", randomTimes).commit();
        }

        // 获取显示次数
        int showTimes = sp.getInt("facebook_show_times", 0) + 1;
        // 存储显示次数
        sp.edit().putInt("facebook_show_times", showTimes).commit();
        // The counter is saved before this check, so it counts every call that got past the flag.
        // Example: with a threshold of 2, the first call stores 1 and returns false, the second
        // stores 2 and shows the dialog, and each later call shows it until the flag at showKey is
        // set.
        if (showTimes < randomTimes) {
            return false;
        }

        // 显示次数达到之后，显示提示框：
        String title = context.getString(R.string.oms_mmc_tips);
        String text = context.getString(R.string.oms_mmc_facebook_dialogtext);
        String positive = context.getString(R.string.oms_mmc_confirm);
        String negative = context.getString(R.string.oms_mmc_quit);
        // Confirm goes through openFacebook, which sets the flag at showKey; cancel sets it only
        // when the checkbox was ticked, so an unticked cancel shows the dialog again on the next
        // call.
        OnDialogListener onclickListener = new OnDialogListener() {
            @Override
            public void onClickConfirm(DialogInterface dialog, boolean isSelected) {
                openFacebook(context);
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }

            @Override
            public void onClickCancel(DialogInterface dialog, boolean isSelected) {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                } else {
                    context.finish();
                }

                if (isSelected) {
                    // The flag is written after the listener or finish() has run; commit() still
                    // persists it while the Activity is finishing.
                    sp.edit().putBoolean(showKey, true).commit();
                }
            }
        };

        // 最后显示窗口
        showDialog(context, icon, title, text, positive, negative, onclickListener, true);

        return true;
    }

    /**
     * 打开Facebook主页，优先使用客户端，否则使用浏览器打开
     */
    public static void openFacebook(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is set before anything is opened, so the dialog stays suppressed even if both
        // the app and the browser launches fail.
        sp.edit().putBoolean(getFacebookSharedPreferencesKey(context), true).commit();

        PackageInfo info = PackageUtil.getPackageInfo(context, "com.facebook.katana");

        // The intent carries only the page address and no package, so when com.facebook.katana is
        // installed the system still picks the handler; a launch failure falls through to the
        // browser path.
        if (info != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://www.facebook.com/portalpage"));
            try {
                context.startActivity(intent);
                // The Umeng event value records which route was used; the return skips the browser
                // fallback and its event.
                MobclickAgent.onEvent(context, "facebook_open", "客户端");
                return;
            } catch (Exception e) {
            }
        }
        // The web event is logged whatever goSystemBrowser returns.
        goSystemBrowser(context, "https://www.facebook.com/portalpage");
        MobclickAgent.onEvent(context, "facebook_open", "网页");
    }

    /**
     * Uses the confirm and cancel labels, whereas the prompt methods above pass the quit label for
     * the negative button.
     */
    public static void showDialog(Context context, final Drawable icon, String title, String text, final OnDialogListener listener, boolean isShowCheckBox) {
        String positive = context.getString(R.string.oms_mmc_confirm);
        String negative = context.getString(R.string.oms_mmc_cancel);
        showDialog(context, icon, title, text, positive, negative, listener, isShowCheckBox);
    }

    public static void showDialog(Context context, final int iconid, String title, String text, final OnDialogListener listener, boolean isShowCheckBox) {
        String positive = context.getString(R.string.oms_mmc_confirm);
        String negative = context.getString(R.string.oms_mmc_cancel);
        showDialog(context, iconid, title, text, positive, negative, listener, isShowCheckBox);
    }

    public static void showDialog(Context context, final Drawable icon, String title, String text, String positive, String negative, final OnDialogListener listener, boolean isShowCheckBox) {
        // Every dialog in this class is built here; the checkbox variant inflates
        // oms_mmc_back_dialog and puts the text into its message view instead of using setMessage.
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(title);
        if (icon != null) ab.setIcon(icon);
        // Final so the click handler can read it; it stays null when no checkbox is shown, and
        // isSelected is then always false.
        final CheckBox check;
        if (isShowCheckBox) {
            View view = LayoutInflater.from(context).inflate(R.layout.oms_mmc_back_dialog, null);
            TextView dialog_TextView = (TextView) view.findViewById(R.id.dialog_message_text);
            check = (CheckBox) view.findViewById(R.id.dialog_checkbox);
            dialog_TextView.setText(text);
            ab.setView(view);
        } else {
            check = null;
            ab.setMessage(text);
        }
        // One handler serves both buttons and dispatches on which; with a null listener the
        // buttons only dismiss the dialog.
        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (listener != null) {
                    boolean isSelected = false;
                    if (check != null) isSelected = check.isChecked();
                    // Any other button value is ignored.
                    if (which == DialogInterface.BUTTON_POSITIVE) listener.onClickConfirm(dialog, isSelected);
                    else if (which == DialogInterface.BUTTON_NEGATIVE) listener.onClickCancel(dialog, isSelected);
                }
            }
        };
        ab.setPositiveButton(positive, onclick);
        ab.setNegativeButton(negative, onclick);
        // No setCancelable call is made, so the back key can dismiss the dialog without reaching
        // either listener method.
        ab.create().show();
    }

    public static void showDialog(Context context, final int iconid, String title, String text, String positive, String negative, final OnDialogListener listener, boolean isShowCheckBox) {
        Drawable drawable = null;
        // Same -1 no-icon sentinel as the prompt overloads.
        if (iconid != -1) {
            drawable = context.getResources().getDrawable(iconid);
        }
        showDialog(context, drawable, title, text, positive, negative, listener, isShowCheckBox);
    }

    public static String getFacebookSharedPreferencesKey(Context context) {
        // Prefix plus package name, for example "facebook_dialog_com.a.b", so each package keeps
        // its own flag in the shared default preferences.
        return "facebook_dialog_" + context.getPackageName();
    }

    public static String getWeixinSharedPreferencesKey(Context context) {
        return "wei_xin_" + context.getPackageName();
    }

    public static String getPinfenSharedPreferencesKey(Context context) {
        return "pin_fen_" + context.getPackageName();
    }

    /**
     * 获取分享链接
     */
    public static String getShareURL(Context context) {
        // The package name fills the first placeholder of the format string resource.
        return String.format(context.getString(R.string.oms_mmc_gm_shareurl), context.getPackageName());
    }

    /**
     * 得到是否安装Google Play
     */
    public static boolean isInstallGooglePlay(Context context) {
        // Installation is detected by asking PackageUtil for the com.android.vending package info;
        // null means not installed.
        return PackageUtil.getPackageInfo(context, "com.android.vending") != null;
    }

    public static boolean goGooglePlay(Context context) {
        return goGooglePlay(context, context.getPackageName());
    }

    /**
     * 打开GooglePlay，如果直接打开失败，则查找能处理market链接的GooglePlay再打开。
     *
     * @return 是否成功打开
     */
    public static boolean goGooglePlay(Context context, String packageName) {
        boolean ret = true;
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // The first attempt pins the intent to com.android.vending; if that throws,
        // getGooglePlayIntent looks for the same package among the apps that resolve market:
        // links.
        it.setPackage("com.android.vending");
        try {
            context.startActivity(it);
        } catch (Exception e) {
            L.w(e.getMessage(), e);
            it = getGooglePlayIntent(context);
            if (it == null) {
                ret = false;
            } else {
                // The intent from getGooglePlayIntent has only a package set, so the market Uri is
                // added here before starting.
                it.setData(uri);
                try {
                    context.startActivity(it);
                } catch (ActivityNotFoundException ee) {
                    ret = false;
                    L.w(ee.getMessage(), ee);
                }
            }
        }
        return ret;
    }

    public static Intent getGooglePlayIntent(Context context) {
        Intent ret = null;
        // This Uri only serves the resolution query below; no activity is started with it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="));
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            // Null is returned when no handler resolves, when com.android.vending is not among the
            // handlers, or when the query throws.
            if (list == null || list.size() <= 0) {
                return ret;
            }

            for (int i = 0; i < list.size(); i++) {
                ResolveInfo info = list.get(i);
                String pname = info.activityInfo.packageName;
                if ("com.android.vending".equals(pname)) {
                    // Only the package is set on the returned intent; the caller adds the data
                    // Uri.
                    ret = new Intent();
                    ret.setPackage(info.activityInfo.packageName);
                    break;
                }

            }
        } catch (Exception e) {
            L.w("", e);
        }
        return ret;
    }


    /**
     * 返回是否安装了微信
     */
    public static boolean isInstallWeixin(Context context) {
        PackageInfo info = PackageUtil.getPackageInfo(context, "com.tencent.mm");
        return info != null;
    }

    /**
     * 返回是否安装了支付宝
     */
    public static boolean isInstallAlipay(Context context) {
        PackageInfo info = PackageUtil.getPackageInfo(context, "com.eg.android.AlipayGphone");
        return info != null;
    }

    /**
     * 程序是否是第一次启动
     */
    public static boolean isAppFirstStart(Context context) {
        // True only when the stored counter is exactly 1, so setupAppFirstStart must already have
        // run during this launch.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("start_count", 0) == 1;
    }

    public static void setupAppFirstStart(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        int code = sp.getInt("start_code", 0);
        int count = sp.getInt("start_count", 0);

        int nowcode = PackageUtil.getVersionCode(context);
        // A stored code of 0 means no version was recorded yet, so the first install counts
        // normally from 0 to 1. A different stored version resets the count to 1, so
        // isAppFirstStart is also true on the first launch after an upgrade. Example: stored code
        // 5 with count 7 and current code 6 gives count 1.
        if (code != 0 && code != nowcode) {
            count = 1;
        } else {
            count += 1;
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("start_count", count);
        edit.putInt("start_code", nowcode);
        // Count and version code are committed together so the next call compares against the
        // version just recorded.
        edit.commit();
    }

    /**
     * 启动微信
     */
    public static boolean openWeixin(Context context) {
        // Marks the com.tencent.mm prompt as done in the same file and entry that showWeiXinDialog
        // reads, then opens a fixed link with a toast on failure.
        SharedPreferences sp = context.getSharedPreferences(getWeixinSharedPreferencesKey(context), Activity.MODE_PRIVATE);
        sp.edit().putBoolean(getWeixinSharedPreferencesKey(context), true).commit();
        return openWeixin(context, "http://weixin.qq.com/r/3XXr5EHET38wh1CHnyD5", true);
    }

    /**
     * 启动微信。
     *
     * @param showToast 如果为true在不能打开的情况下弹出Toast
     * @return 是否成功打开
     */
    public static boolean openWeixin(Context context, String scheme, boolean showToast) {
        boolean ret = true;
        try {
            Intent sIntent = new Intent(Intent.ACTION_VIEW);
            // Pinning the package means only com.tencent.mm may handle the Uri; if it is missing
            // or has no matching activity, startActivity throws and false is returned.
            sIntent.setPackage("com.tencent.mm");
            sIntent.setData(Uri.parse(scheme));
            context.startActivity(sIntent);
        } catch (Exception e) {
            if (showToast) {
                Toast.makeText(context, context.getString(R.string.oms_mmc_notfoundweixin), Toast.LENGTH_LONG).show();
            }
            L.w(e.getMessage(), e);
            ret = false;
        }
        return ret;
    }

    /**
     * 打开高级浏览器，优先使用packages中已安装的浏览器，否则使用第一个能处理的应用
     *
     * @return 是否成功打开
     */
    public static boolean goAdvanceBrowser(Context context, String[] packages, String url) {
        boolean ret = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // MATCH_DEFAULT_ONLY limits results to activities whose filters include the default
            // category, the ones an implicit start could reach.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                boolean isInstall = false;
                // Each resolved activity is compared with the preferred list; the break only
                // leaves the inner loop, so when several preferred packages resolve, the one later
                // in the query result is used.
                for (ResolveInfo info : list) {
                    final String pn = info.activityInfo.packageName;
                    for (int i = 0; i < packages.length; i++) {
                        if (pn.equals(packages[i])) {
                            isInstall = true;
                            intent.setPackage(info.activityInfo.packageName);
                            break;
                        }
                    }
                }
                // With no preferred package among the handlers, the first resolved activity is
                // used; a null packages array throws inside the loop when handlers exist, and the
                // catch returns false.
                if (!isInstall) {
                    ResolveInfo info = list.get(0);
                    intent.setPackage(info.activityInfo.packageName);
                }
                context.startActivity(intent);
                ret = true;
            } else {
                ret = false;
                L.w("list 为空!");
            }
        } catch (Exception e) {
            L.w(e.getMessage(), e);
            ret = false;
        }
        return ret;
    }

    /**
     * 打开系统自带的浏览器。
     *
     * @return 是否成功打开
     */
    public static boolean goSystemBrowser(Context context, String url) {
        boolean ret = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The package is set on a copy so the original intent, still without a package, can be
        // used for the resolution query in the fallback.
        Intent i = new Intent(intent);
        try {
            i.setPackage("com.android.browser");
            context.startActivity(i);
        } catch (Exception e) {
            L.w(e.getMessage(), e);
            try {
                // Falls back to the first resolved handler; false when none resolve or when this
                // second start throws.
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    ResolveInfo info = list.get(0);
                    intent.setPackage(info.activityInfo.packageName);
                    context.startActivity(intent);
                } else {
                    ret = false;
                    L.w("list 为空!");
                }
            } catch (Exception ee) {
                ret = false;
                L.w(ee.getMessage(), ee);
            }
        }
        return ret;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dipTopx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        // Example: 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, cast to 21 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    public static int pxTodip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as dipTopx in reverse. Example: 45 px at density 1.5 gives 30 + 0.5 =
        // 30.5, cast to 30 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 生成支付宝商品名称，格式为：Android_(应用名称)_(商品类型)_(友盟渠道)_(商品名称)
     */
    public static String getAliPayShopName(Context context, String shopType, String shopName) {
        PackageManager pw = context.getPackageManager();

        // The launcher activity's label is preferred; when that lookup throws
        // NameNotFoundException the application label is used, and if both fail the builder
        // appends the text "null".
        Intent intent = pw.getLaunchIntentForPackage(context.getPackageName());
        String AppName = null;
        try {
            ActivityInfo Info = pw.getActivityInfo(intent.getComponent(), 0);
            AppName = (String) Info.loadLabel(pw);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            try {
                ApplicationInfo info = pw.getApplicationInfo(context.getPackageName(), 0);
                AppName = (String) info.loadLabel(pw);
            } catch (PackageManager.NameNotFoundException ee) {
                ee.printStackTrace();
            }
        }
        String channel = Umeng.getUmengChannel(context);
        StringBuilder build = new StringBuilder();
        // An empty type or channel is skipped together with its underscore, while the name is
        // always appended. Example: label "Foo", type "vip", channel "gp", name "month" gives
        // "Android_Foo_vip_gp_month"; with an empty type it becomes "Android_Foo_gp_month".
        build.append("Android_").append(AppName);
        if (!Util.isEmpty(shopType)) {
            build.append("_").append(shopType);
        }
        if (!Util.isEmpty(channel)) {
            build.append("_").append(channel);
        }
        build.append("_").append(shopName);
        return build.toString();
    }

    /**
     * 获取AndroidManifest.xml文件中XXXReceiver中的MetaData值
     *
     * @param clazz   XXXReceiver.class
     */
    public static Bundle getMetaData(Context context, Class<?> clazz) {
        // Looks up the receiver declared for clazz in this package; null when it is not declared
        // in the manifest or declares no meta-data.
        ComponentName cn = new ComponentName(context, clazz);
        try {
            ActivityInfo ai = context.getPackageManager()
                    .getReceiverInfo(cn, PackageManager.GET_META_DATA);
            if (ai != null) return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void goNewLingjiAdShow(Context context) {
        // A new NewLingjiADLogic is built on every call and nothing here keeps a reference to it.
        NewLingjiADLogic nlogic = new NewLingjiADLogic(context);
        nlogic.startShowAD();
    }

    /**
     * 判断国家 0 中国大陆,1 港澳,2 台湾, 3 海外
     *
     * @return int
     */
    public static int getCountryCode(Context context) {
        // Starts at 1, so a locale outside CN, HK and TW whose language is not English also gets
        // 1, and the country check wins over language. Example: ja_JP gives 1, en_US gives 3,
        // zh_TW gives 2, en_CN gives 0.
        int code = 1;
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        if ("CN".equals(country)) {
            //中国大陆
            code = 0;
        } else if ("HK".equals(country)) {
            //香港 澳门
            code = 1;
        } else if ("TW".equals(country)) {
            //台湾省
            code = 2;
        } else {
            String language = locale.getLanguage();
            if ("en".equals(language)) {
                // 海外
                code = 3;
            }
        }
        return code;
    }

    /**
     * Receives the button choice from showDialog; isSelected is the checkbox state at click time
     * and is always false for dialogs shown without a checkbox.
     */
    public interface OnDialogListener {

        void onClickConfirm(DialogInterface dialog, boolean isSelected);

        void onClickCancel(DialogInterface dialog, boolean isSelected);

    }
}
