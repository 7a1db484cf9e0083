/*
 * Builds and shows the lamp purchase dialog, packs the chosen person and package into JSON service
 * content, and turns a successful payment back into stored person and order records. showPayDialog
 * builds its prompt from tables indexed by the package number. It then either grants a free
 * package through a review offer or calls the private buy, which hands off to the subclass's
 * abstract buy. Payment results arrive through the OnOrderResult callbacks, and onPaySuccessed
 * passes the JSON to UpdataPerson, which rebuilds the person with readPersonFromJson, records an
 * order and saves the person. RePerson does the same rebuild when restoring records, and skips
 * orders that already exist.
 */
package oms.mmc.qifumingdeng.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.order.OrderMap;
import oms.mmc.order.OrderProvider;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.MMCPayController.ServiceContent;
import oms.mmc.qifumingdeng.util.DianDengUtil;
import oms.mmc.qifumingdeng.util.SharedPreferencesUtils;
import oms.mmc.user.PersonMap;
import oms.mmc.util.L;
import oms.mmc.util.MMCUtil;
import oms.mmc.versionhelper.BasePayVersionManager;
import oms.mmc.widget.MMCAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QfmdBasePayVersionManager extends BasePayVersionManager implements MMCPayController.OnOrderResult {

    public static String PRODUCTID = L.Debug ? "5000" : "1919191";
    public static final String MMAPPID = "YOUR_MM_APP_ID";
    public static final String MMAPPKEY = "YOUR_MM_APP_KEY";

    public static final String QFMD_VERSION_MANAGER = " qfmd_pay_version_manager";
    /**
     * QIFU_DAYS, MMPAY_CODE, both price tables, consumableSkus_new and ITEM__PRICE each have five
     * entries, and one index (pay_item) picks one package from all of them. For example, index 2
     * gives 49 days, "￥15元", SKU qifumingdeng_deng_49_day and price 15, so valid package numbers
     * are 0 to 4.
     */
    public static final int[] QIFU_DAYS = {1, 21, 49, 72, 365};
    public static final String[] MMPAY_CODE = {"30000281505901", "30000281505902", "30000281505903", "30000281505904", "30000281505906"};
    public static final String[] PRICES_CN = {"￥2元", "￥5元", "￥15元", "￥20元", "￥30元"};
    public static final String[] PRICES_HK = new String[]{"10HKD", "28HKD", "48HKD", "68HKD", "88HKD"};
    /**
     * showPayDialog replaces this static with PRICES_HK when the version string is "gm". Nothing
     * here sets it back, so later dialogs in the same process keep showing the HK prices.
     */
    public static String[] PRICES = PRICES_CN;

    /**
     * Lamp names, indexed by the person's joss index (0 to 11); showPayDialog takes the lamp name
     * for the dialog message from here.
     */
    public static final String[] PAY_ITEM_KEYS = {"大日如来守护灯", "财神灯", "准提佛母守护灯", "大黑天菩萨财运灯",
            "爱染明王守护灯", "文殊灯", "孔雀明王守护灯", "地藏灯", "马头明王守护灯", "药师灯", "不动明王守护灯",
            "观音菩萨光明灯"};

    public static final String[] consumableSkus_new = {"qifumingdeng_deng_1_day", "qifumingdeng_deng_21_day", "qifumingdeng_deng_49_day", "qifumingdeng_deng_72_day", "qifumingdeng_deng_365_day",};

    public static final float[] ITEM__PRICE = new float[]{2, 5, 15, 20, 30};

    public void showPayDialog(final Activity activity, final Person personOrder, final int pay_item) {

        final MMCAlertDialog mPayDialog = new MMCAlertDialog(activity);
        mPayDialog.setContentView(R.layout.qifumingdeng_pay_dialog_layout);
        // The built-in buttons are hidden because the layout supplies its own confirm and cancel
        // buttons, which are wired below.
        mPayDialog.getCancleButton().setVisibility(View.GONE);
        mPayDialog.getConfirmButton().setVisibility(View.GONE);

        final RadioGroup payModeRadioGroup = (RadioGroup) mPayDialog.findViewById(R.id.radio_group);
        TextView mess = (TextView) mPayDialog.findViewById(R.id.text_title_pay);
        String jossnmae = PAY_ITEM_KEYS[personOrder.getJossIndex()];
        String version = getActivity().getResources().getString(R.string.version);
        if ("gm".equals(version)) {
            PRICES = PRICES_HK;
        }
        String day = PRICES[pay_item] + "";
        String qifuDayStr = QIFU_DAYS[pay_item] + getContext().getString(R.string.qifumingdeng_tian);
        // The message template receives the lamp name, the day count with its unit, and the price,
        // in that order. For pay_item 1 on the CN table that is 21 plus the day unit, and "￥5元".
        mess.setText(String.format(activity.getString(R.string.qifumingdeng_zhifu_message), jossnmae, qifuDayStr, day));

        Button confirmButton = (Button) mPayDialog.findViewById(R.id.button_queding);
        Button cancelButton = (Button) mPayDialog.findViewById(R.id.button_cancle);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "gm" version goes straight to buy. Other versions first check two preference
                // flags, so that a user who has given a review can get one free lamp.
                String version = getActivity().getString(R.string.version);
                if ("gm".equals(version)) {
                    buy(activity, personOrder, pay_item, payModeRadioGroup, mPayDialog);
                } else {

                    boolean isPinlun = SharedPreferencesUtils.getIsPinlun(getActivity());
                    boolean isusePinlun = SharedPreferencesUtils.getIsUsePinlun(getActivity());

                    // The offer appears only when the review flag is set and the free use has not
                    // been taken yet; otherwise payment goes ahead as normal.
                    if (isPinlun && !isusePinlun) {

                        final MMCAlertDialog pinLunDialog = new MMCAlertDialog(activity);
                        pinLunDialog.setContentView(R.layout.qifumingdeng_pay_dialog_layout);
                        pinLunDialog.getCancleButton().setVisibility(View.GONE);
                        pinLunDialog.getConfirmButton().setVisibility(View.GONE);

                        TextView msg = (TextView) pinLunDialog.findViewById(R.id.text_title_pay);
                        msg.setText(activity.getString(R.string.haopin_dian_deng));

                        Button confirm = (Button) pinLunDialog.findViewById(R.id.button_queding);
                        confirm.setText(R.string.haopin_shiyong);

                        Button cancel = (Button) pinLunDialog.findViewById(R.id.button_cancle);
                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Declining closes only the offer and continues to the paid flow
                                // with the pay dialog still open; buy then dismisses that dialog.
                                pinLunDialog.dismiss();
                                buy(activity, personOrder, pay_item, payModeRadioGroup, mPayDialog);
                            }
                        });

                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pinLunDialog.dismiss();
                                mPayDialog.dismiss();

                                // The used flag is stored before crediting, so this offer is not
                                // shown again. The credit always uses package 1 (21 days, SKU
                                // qifumingdeng_deng_21_day) whatever pay_item was chosen, and it
                                // goes through onPaySuccessed without any payment call.
                                SharedPreferencesUtils.setIsUsePinLun(getActivity(), true);
                                ServiceContent sc = getServiceContent(personOrder, 1);
                                onPaySuccessed("1", consumableSkus_new[1], sc);

                            }
                        });
                        pinLunDialog.show();
                    } else {
                        buy(activity, personOrder, pay_item, payModeRadioGroup, mPayDialog);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });

        mPayDialog.show();
    }

    private void buy(Activity activity, Person personOrder, int pay_item, RadioGroup payModeRadioGroup, MMCAlertDialog mPayDialog) {
        boolean isMMpay;
        int checkedId = payModeRadioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.rb1) {
            isMMpay = true;
        } else {
            isMMpay = true;
        }

        final PersonMap person = personOrder.getPerson();
        // The shop name joins the person's name and the package's display name from the
        // payitem_name array with "_", and is then passed through MMCUtil.getAliPayShopName.
        String shopName = person.getName() + "_" + activity.getResources().getStringArray(R.array.payitem_name)[pay_item];
        shopName = MMCUtil.getAliPayShopName(getActivity(), null, shopName);
        ServiceContent shopContent = getServiceContent(personOrder, pay_item);

        buy(getActivity(), personOrder, isMMpay, pay_item, shopName, shopContent);
        mPayDialog.dismiss();
    }

    /**
     * Subclasses start the actual payment here. code is the package index from 0 to 4, and
     * shopContent is the JSON from getServiceContent, which onPaySuccessed expects to find again
     * in the ServiceContent it receives.
     */
    public abstract void buy(final Activity activity, final Person personOrder, final boolean isMMPay, final int code, final String shopName, final ServiceContent shopContent);

    public static ServiceContent getServiceContent(Person person, int paycode) {
        // Keys written here must match those read by readPersonFromJson and UpdataPerson. If a put
        // throws, the exception is only printed and the partly filled JSON is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("name", person.getPersonName());
            json.put("gender", person.getGender());
            // The birthday is stored in seconds (milliseconds / 1000) and readPersonFromJson
            // multiplies it by 1000, so sub-second precision is lost.
            json.put("birthday", person.getBirthday() / 1000);
            json.put("datetype", person.getPerson().getType());
            // The new total is the remaining days plus the package's days; for example, 10
            // remaining with paycode 1 gives 10 + 21 = 31.
            json.put("day", person.getRemainingTime() + QIFU_DAYS[paycode]);
            L.i("test", "--------------->" + person.getRemainingTime() + "" + "------>" + QIFU_DAYS[paycode]);
            // Purchase time in epoch milliseconds. readPersonFromJson restores it as the person's
            // update time, and UpdataPerson writes that time into the order.
            json.put("time", Calendar.getInstance().getTimeInMillis());
            json.put("pay_item", paycode);
            json.put("joss", person.getJossIndex());
            json.put("wish", person.getWish());
            json.put("id", person.getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServiceContent sc = new ServiceContent(1, json.toString());
        return sc;
    }

    public static Person readPersonFromJson(JSONObject dataJson) {
        // Every key is required: a missing or wrongly typed field throws, the broad catch handles
        // it, and the method returns null, which callers treat as nothing to save. "pay_item" is
        // not read here; callers read it separately.
        Person person;
        try {
            String name = dataJson.getString("name");
            int gender = dataJson.getInt("gender");
            long date = dataJson.getLong("birthday") * 1000;
            int type = dataJson.getInt("datetype");
            long updataTime = dataJson.getLong("time");
            int day = dataJson.getInt("day");
            String wish = dataJson.getString("wish");
            int jossindex = dataJson.getInt("joss");
            String id = dataJson.getString("id");
            L.i("test", "--------------->" + day + "");

            person = new Person(name, gender, date, type, "QiFuMingDeng");
            person.setID(id);
            person.setQiFuUpdataTime(updataTime);
            person.setQiFuDays(day);
            person.setWish(wish);
            person.setJossIndex(jossindex);
        } catch (Exception e) {
            e.printStackTrace();
            person = null;
        }
        return person;
    }


    @Override
    public void onPaySuccessed(String payType, String sku, ServiceContent serviceContent) {
        // The person and order are written before onPaySuccess is told of the SKU.
        UpdataPerson(getContext(), serviceContent);
        onPaySuccess(sku);
    }

    @Override
    public void onPayFailture(String payType, String sku, ServiceContent serviceContent) {
        // Failure and cancel only forward to the handlers that take no parameters; nothing is
        // stored.
        onPayFailture();
    }

    @Override
    public void onPayCancel(String payType, String sku, ServiceContent serviceContent) {
        onPayCancel();
    }


    public static void UpdataPerson(Context context, ServiceContent serviceContent) {
        L.d("onPaySuccessed", serviceContent.getContent());
        try {
            JSONObject jsonObject = new JSONObject(serviceContent.getContent());
            final Person person = readPersonFromJson(jsonObject);

            // A null person (a missing or bad field) means nothing is written.
            if (person != null) {
                person.setBuy(true);
                // If "pay_item" is missing, getInt throws before the order or the person is
                // written, so the purchase is not recorded at all.
                int payItem = jsonObject.getInt("pay_item");
                // The order is keyed by the person's fingerprint under "QiFuMingDeng" and holds
                // the package index and purchase time. Unlike RePerson, addOrder is called here
                // with no duplicate check.
                OrderMap order = OrderMap.newInstance(person.getFingerPrint(), "QiFuMingDeng");
                order.putInt("pay_item", payItem);
                order.putLong("time", person.getQiFuUpdataTime());
                OrderProvider.addOrder(context, order);

                person.SaveOrUpdataPerson(context);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Restores a purchase from service content. Unlike UpdataPerson, it saves the person through
     * ReOrUpdataPerson before reading "pay_item", adds the order only when
     * DianDengUtil.isOrderExist reports it absent, and sets the lamp position preference.
     */
    public static void RePerson(Context context, ServiceContent serviceContent) {
        L.d("onPaySuccessed", serviceContent.getContent());
        SharedPreferences shar = context.getSharedPreferences("qifumingdeng", Context.MODE_PRIVATE);
        try {
            JSONObject jsonObject = new JSONObject(serviceContent.getContent());
            final Person person = readPersonFromJson(jsonObject);

            if (person != null) {
                person.setBuy(true);
                // Because the person is saved first, a missing "pay_item" still leaves the person
                // stored but adds no order.
                person.ReOrUpdataPerson(context);
                int payItem = jsonObject.getInt("pay_item");
                OrderMap order = OrderMap.newInstance(person.getFingerPrint(), "QiFuMingDeng");
                order.putInt("pay_item", payItem);
                order.putLong("time", person.getQiFuUpdataTime());
                if (!DianDengUtil.isOrderExist(context, order)) {
                    OrderProvider.addOrder(context, order);
                }
                // "dengposition" is written only while it is unset (default -1), so the first
                // restored person's joss index stays and later restores leave it unchanged.
                if (shar.getInt("dengposition", -1) < 0) {
                    shar.edit().putInt("dengposition", person.getJossIndex()).commit();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
}
