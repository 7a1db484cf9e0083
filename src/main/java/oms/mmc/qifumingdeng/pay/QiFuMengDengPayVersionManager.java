/*
 * Sends purchases through an InlandPay instance that is created in onCreate with this manager
 * passed in as its last argument. buy, onActivityResult and onDestroy all use inlandPay, so
 * onCreate must run before any of them.
 */
package oms.mmc.qifumingdeng.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import oms.mmc.pay.InlandPay;
import oms.mmc.pay.MMCPayController.ServiceContent;
import oms.mmc.util.L;

public class QiFuMengDengPayVersionManager extends QfmdBasePayVersionManager {


    private InlandPay inlandPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inlandPay = new InlandPay(getActivity(), null, null, false, false, this);
    }


    @Override
    public void buy(Activity activity, Person personOrder, boolean isMMPay, int code, String shopName, ServiceContent shopContent) {

        // The price comes from ITEM__PRICE by package index, so code 4 charges 30; debug builds
        // charge 0.01 instead.
        float price = ITEM__PRICE[code];
        if (L.Debug) {
            price = 0.01f;
        }

        inlandPay.buyTipDialog(PRODUCTID, consumableSkus_new[code], null, shopContent, price, shopName, shopName);
    }


    @Override
    public void onDestroy() {
        inlandPay.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        inlandPay.onActivityResult(requestCode, resultCode, data);
    }


}
