/*
 * Tracks which lamps one person has bought, as boolean flags in an OrderMap opened for the
 * person's app id under "QiFuMingDeng". buyItem sets a flag under any key it is given. Each named
 * getter reads the flag under one fixed lamp name, the same strings listed in
 * QfmdBasePayVersionManager.PAY_ITEM_KEYS. isBuy reads a flag by position from
 * PayController.PAY_ITEM_KEYS.
 */
package oms.mmc.qifumingdeng.pay;

import oms.mmc.order.OrderMap;
import oms.mmc.user.PersonMap;

/**
 * 点灯订单
 */
public class QifuOrder {

    /**
     * 点灯人
     */
    private PersonMap mPerson;

    /**
     * 订单库
     */
    private OrderMap mOrderMap;


    /**
     * 传入一个人的信息，跟他的订单信息
     *
     * @param person 改点灯的人
     */
    public QifuOrder(PersonMap person) {
        mPerson = person;
        // The order map is bound here, once, to the first person's app id. setPerson does not
        // rebuild it, so flags stay on the original person's map.
        mOrderMap = OrderMap.newInstance(mPerson.getAppId(), "QiFuMingDeng");
    }

    /**
     * 获取点灯人的信息
     */
    public PersonMap getPerson() {
        return mPerson;
    }

    /**
     * 设置新的点灯人
     */
    public void setPerson(PersonMap person) {
        mPerson = person;
    }

    /**
     * 购买商品
     */
    public void buyItem(String buyKey) {
        // Keys must match the getters' names exactly; for example, buyItem("文殊灯") makes
        // isBuyWenshuDeng return true. Other keys are stored but can only be read through isBuy.
        mOrderMap.putBoolean(buyKey, true);
    }

    /**
     * 购买物品为大日如来守护灯
     */
    public boolean isBuyDariRulaiShouhuDeng() {
        return mOrderMap.getBoolean("大日如来守护灯");
    }

    /**
     * 购买商品为财神燈
     */
    public boolean isBuyCaishenDeng() {
        return mOrderMap.getBoolean("财神灯");
    }

    /**
     * 购买物品为准提佛母守护灯
     */
    public boolean isBuyZhuntiFomuShouhuDeng() {
        return mOrderMap.getBoolean("准提佛母守护灯");
    }


    /**
     * 购买物品为大黑天菩萨财运灯
     */
    public boolean isBuyDaheitianPusaCaiyunDeng() {
        return mOrderMap.getBoolean("大黑天菩萨财运灯");
    }

    /**
     * 购买物品为爱染明王守护灯
     */
    public boolean isBuyAiranMingwangShouhuDeng() {
        return mOrderMap.getBoolean("爱染明王守护灯");
    }

    /**
     * 购买物品为文殊灯
     */
    public boolean isBuyWenshuDeng() {
        return mOrderMap.getBoolean("文殊灯");
    }

    /**
     * 购买物品为孔雀明王守护灯
     */
    public boolean isBuyKongqueMingwangShouhuDeng() {
        return mOrderMap.getBoolean("孔雀明王守护灯");
    }

    /**
     * 购买物品为地藏灯
     */
    public boolean isBuyDizangDeng() {
        return mOrderMap.getBoolean("地藏灯");
    }

    /**
     * 购买物品为马头明王守护灯
     */
    public boolean isBuyMatouMingwangShouhuDeng() {
        return mOrderMap.getBoolean("马头明王守护灯");
    }

    /**
     * 购买物品为药师灯
     */
    public boolean isBuyYaoshiDeng() {
        return mOrderMap.getBoolean("药师灯");
    }

    /**
     * 购买物品为不动明王守护灯
     */
    public boolean isBuyBudongMingwangDeng() {
        return mOrderMap.getBoolean("不动明王守护灯");
    }

    /**
     * 购买物品为观音菩萨光明灯
     */
    public boolean isBuGuanyinPusaGuangmingDeng() {
        return mOrderMap.getBoolean("观音菩萨光明灯");
    }

    /**
     * 获取订单是否购买
     */
    public boolean isBuy(int itemPosition) {
        // itemPosition must be a valid index into PayController.PAY_ITEM_KEYS, otherwise the array
        // access throws.
        return mOrderMap.getBoolean(PayController.PAY_ITEM_KEYS[itemPosition]);
    }
}
