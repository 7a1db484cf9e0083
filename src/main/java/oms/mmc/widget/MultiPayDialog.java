/*
 * Shows a dialog listing payable items with checkboxes and a confirm button whose text holds the
 * running total. setDatas wraps the caller's MultiPayData list in a PayItemAdapter. Each checkbox
 * toggle or row tap flips that item's isCheck, redraws the rows and reformats the button through
 * getCheckTotalMoney. Confirm passes the checked, unbought items to OnPayConfirmListener and then
 * dismisses. Prices are shown through two format strings read from resources in init, and either
 * can be replaced later. A whole-set price can replace the summed total.
 */
package oms.mmc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.R;

/**
 * 多项目购买Dialog
 * <p/>
 * 1.可选择自动折扣价格
 * 2.可获得购买项的tag对象
 */
public class MultiPayDialog extends Dialog implements View.OnClickListener {
    TextView titleText, messageText, titleTextTwo;
    Button confirmBtn;

    ListView listView;

    OnPayConfirmListener mOnPayConfirmListener;
    PayItemAdapter mAdapter;

    /**
     * Row icons: bought rows show unlockDrawable and unbought rows show lockDrawable.
     */
    Drawable unlockDrawable, lockDrawable;

    /**
     * 如果为-1，外部人员没有设置，则不使用
     */
    private float payAllMoney = -1;
    /**
     * 如果为-1，外部人员没有设置，则不使用
     */
    private float payAllMoneyCN = -1;

    /**
     * Uses the library's transparent dialog style. The listener may be null, and then confirm only
     * dismisses.
     */
    public MultiPayDialog(Context context, OnPayConfirmListener listener) {
        super(context, R.style.OMSMMCTransparentDialog);
        mOnPayConfirmListener = listener;
        init(context);
    }

    public MultiPayDialog(Context context, OnPayConfirmListener listener, int theme) {
        super(context, theme);
        mOnPayConfirmListener = listener;
        init(context);
    }

    /**
     * Has no listener; one can be attached later with setOnPayConfirmListener.
     */
    public MultiPayDialog(Context context) {
        this(context, null);
    }

    public MultiPayDialog(Context context, int theme) {
        this(context, null, theme);
    }

    /**
     * Called once from every constructor. The content view must be set before any findViewById,
     * and both format strings must be loaded before updateButtonText formats with
     * mConfirmButtonFormat.
     */
    private void init(Context context) {

        setContentView(R.layout.oms_mmc_multi_pay_layout);
        Resources ress = context.getResources();

        unlockDrawable = ress.getDrawable(R.drawable.oms_mmc_pay_unlock);
        lockDrawable = ress.getDrawable(R.drawable.oms_mmc_pay_lock);

        titleText = (TextView) findViewById(R.id.mmwidget_dialog_title_text);
        messageText = (TextView) findViewById(R.id.mmwidget_message_text);
        listView = (ListView) findViewById(R.id.mmwidget_multi_pay_list);

        confirmBtn = (Button) findViewById(R.id.mmwidget_multi_pay_button);
        titleTextTwo = (TextView) findViewById(R.id.oms_mmc_multi_pay_title_er);

        confirmBtn.setOnClickListener(this);
        mConfirmButtonFormat = context.getString(R.string.oms_mmc_pay_dialog_confirm);
        mItemFormat = context.getString(R.string.oms_mmc_pay_dialog_item_pay);

        // No adapter exists yet, so the button shows the confirm format applied to 0.
        updateButtonText();
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    public void setTitleTwoVisible(boolean visible) {
        titleTextTwo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleTwoMessage(int message) {
        titleTextTwo.setText(message);
    }

    public void setMessage(int message) {
        messageText.setText(message);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setMessage(SpannableString message) {
        messageText.setText(message);
    }

    public void setMessage(SpannableStringBuilder message) {
        messageText.setText(message);
    }

    /**
     * Triggers no redraw, so rows already on screen keep their old icon until getView runs for
     * them again.
     */
    public void setLockImageDrawable(Drawable lock, Drawable unlock) {
        lockDrawable = lock;
        unlockDrawable = unlock;
    }

    public void setOnPayConfirmListener(OnPayConfirmListener listener) {
        mOnPayConfirmListener = listener;
    }

    /**
     * The adapter keeps this same list reference, so check changes are written straight into the
     * caller's MultiPayData objects. Items default to checked, so a fresh list starts fully
     * selected.
     */
    public void setDatas(List<MultiPayData> list) {
        mAdapter = new PayItemAdapter(list, getContext());
        listView.setAdapter(mAdapter);
        // The adapter also handles row taps, so tapping anywhere on an unbought row toggles it.
        listView.setOnItemClickListener(mAdapter);
        updateButtonText();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener, in init.
        int id = v.getId();
        if (id == R.id.mmwidget_multi_pay_button) {
            if (mOnPayConfirmListener != null) {
                List<MultiPayData> list = getCheckDatas();
                // An empty selection skips the callback, but the dialog is still dismissed below.
                if (!list.isEmpty()) {
                    mOnPayConfirmListener.onConfirm(getCheckDatas());
                }
            }
            // Runs whether or not a listener exists or anything was selected.
            dismiss();
        }
    }

    /**
     * Opaque caller object; the dialog never reads it.
     */
    private Object mTag;

    /**
     * 设置一个用户储存的对象
     *
     * @param obj
     */
    public void setTag(Object obj) {
        mTag = obj;
    }

    /**
     * 获取一个用户储存的对象
     *
     * @return 获得tag对象
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Passed to String.format with a single float argument. It therefore needs a float-compatible
     * conversion such as %.2f, because %d would throw IllegalFormatConversionException.
     */
    private String mConfirmButtonFormat;

    public void setConfirmButtonFormatString(String formatString) {
        mConfirmButtonFormat = formatString;
        updateButtonText();
    }

    private String mItemFormat;

    /**
     * Rows pick up the new format through notifyDataSetChanged. Before setDatas there is no
     * adapter, and the format is used once setDatas creates one.
     */
    public void setPayItemFormatString(String line) {
        mItemFormat = line;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Triggers no button refresh; the value shows at the next setDatas or check change. -1
     * disables the whole-set price.
     */
    public void setPayAllMoney(float all) {
        payAllMoney = all;
    }

    /**
     * Read only by getCheckTotalMoneyCN; the button text never uses it.
     */
    public void setPayAllMoneyCN(float all) {
        payAllMoneyCN = all;
    }

    /**
     * Called after every selection change and whenever the data or the confirm format is replaced.
     */
    private void updateButtonText() {
        float money = getCheckTotalMoney();
        confirmBtn.setText(String.format(mConfirmButtonFormat, money));
    }

    /**
     * Sums checked, unbought items, using discountMoney where isDisMoney is set and it was given.
     * A bought item also clears the all-checked flag, so the whole-set price applies only when
     * every item is checked and unbought. Example: prices 3, 5 and payAllMoney 6 with both
     * checked give 6, not 8.
     */
    public float getCheckTotalMoney() {
        // Before setDatas there is no list, so the total is 0.
        if (mAdapter == null) {
            return 0;
        }
        float total = 0;
        // With an empty list this flag stays true, so the result is payAllMoney whenever that has
        // been set.
        boolean isallcheck = true;// 是否全选了
        for (MultiPayData multipayData : mAdapter.mList) {
            if (multipayData.isCheck && !multipayData.isBuy) {
                // A discount price still at -1 was never set, so the item's price counts.
                if (multipayData.isDisMoney && multipayData.discountMoney != -1) {
                    total += multipayData.discountMoney;
                } else {
                    total += multipayData.money;
                }

            } else {
                isallcheck = false;
            }
        }

        // 如果是选中了全部查看，并且有配置全文价格，则显示全文价格
        if (isallcheck && payAllMoney != -1) {
            total = payAllMoney;
        }

        return total;
    }

    /**
     * Applies the same all-checked rule using moneyCN and payAllMoneyCN, with no discount
     * substitution. Example: moneyCN 10 and 20, both checked, payAllMoneyCN -1 gives 30; with
     * payAllMoneyCN 25 it gives 25.
     */
    public float getCheckTotalMoneyCN() {
        if (mAdapter == null) {
            return 0;
        }
        float total = 0;
        boolean isallcheck = true;// 是否全选了
        for (MultiPayData multipayData : mAdapter.mList) {
            if (multipayData.isCheck && !multipayData.isBuy) {
                total += multipayData.moneyCN;
            } else {
                isallcheck = false;
            }
        }

        // 如果是选中了全部查看，并且有配置全文价格，则显示全文价格
        if (isallcheck && payAllMoneyCN != -1) {
            total = payAllMoneyCN;
        }

        return total;
    }

    /**
     * Returns true when each item is either bought or checked, and false before setDatas. Unlike
     * the flag in getCheckTotalMoney, a bought item does not break it: one bought item plus one
     * checked item gives true here.
     */
    public boolean isCheckAll() {
        if (mAdapter != null) {
            for (MultiPayData multipayData : mAdapter.mList) {
                if (multipayData.isBuy || multipayData.isCheck) {
                    continue;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads isCheck whether or not the item is bought. It returns true before setDatas and for an
     * empty list.
     */
    public boolean isNotCheck() {
        if (mAdapter != null) {
            for (MultiPayData multipayData : mAdapter.mList) {
                if (multipayData.isCheck) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a new list on each call, in adapter order. It holds the same MultiPayData objects, so
     * each one's temp object reaches the listener.
     */
    public List<MultiPayData> getCheckDatas() {
        List<MultiPayData> list = new ArrayList<MultiPayData>();
        if (mAdapter != null) {
            for (MultiPayData multipayData : mAdapter.mList) {
                if (!multipayData.isBuy && multipayData.isCheck) {
                    list.add(multipayData);
                }
            }
        }
        return list;
    }

    /**
     * Shares the dialog's list. getCount reads its size on every call, so changes to the caller's
     * list show after notifyDataSetChanged.
     */
    private final class PayItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private List<MultiPayData> mList;
        private LayoutInflater inflater;

        public PayItemAdapter(List<MultiPayData> list, Context context) {
            mList = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MultiPayData getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MultiPayData data = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.oms_mmc_multi_pay_layout_item, null);

                holder.title = (TextView) convertView.findViewById(R.id.mmwidget_multi_pay_title_text);
                holder.money = (TextView) convertView.findViewById(R.id.mmwidget_multi_pay_money_text);
                holder.discountMoney = (TextView) convertView
                        .findViewById(R.id.mmwidget_multi_pay_discount_money_text);
                holder.check = (CheckBox) convertView.findViewById(R.id.mmwidget_multi_pay_checkbox);
                holder.lock = (ImageView) convertView.findViewById(R.id.mmwidget_multi_pay_flag_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(data.title);
            holder.money.setText(String.format(mItemFormat, data.money));
            if (data.isBuy) {
                holder.lock.setImageDrawable(unlockDrawable);
                // The listener is cleared before setChecked; otherwise a recycled view's listener
                // would fire and write false into another row's item.
                holder.check.setOnCheckedChangeListener(null);
                holder.check.setChecked(false);
                holder.check.setEnabled(false);
                // INVISIBLE rather than GONE keeps the row layout aligned with unbought rows.
                holder.check.setVisibility(View.INVISIBLE);
                holder.title.setEnabled(false);
                holder.money.setEnabled(false);
                convertView.setEnabled(false);

                holder.discountMoney.setVisibility(View.GONE);
                // Clears any strikethrough left by a recycled discounted row.
                holder.money.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            } else {
                holder.lock.setImageDrawable(lockDrawable);
                // Detached for the same recycling reason, so that setChecked does not trigger the
                // previous row's listener.
                holder.check.setOnCheckedChangeListener(null);
                holder.check.setChecked(data.isCheck);
                // The new listener captures this row's own data object.
                holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.isCheck = isChecked;
                        updateButtonText();
                        // Every row is redrawn because the whole-set comparison in getView depends
                        // on all items.
                        notifyDataSetChanged();
                    }
                });
                holder.check.setEnabled(true);
                holder.check.setVisibility(View.VISIBLE);
                holder.title.setEnabled(true);
                holder.money.setEnabled(true);
                convertView.setEnabled(true);
                // Example: prices 3 and 5, payAllMoney 6, both checked. The total is 6 and equals
                // payAllMoney, so each row with a discountMoney set shows it and strikes its
                // price, even with isDisMoney false.
                float totalMoney = getCheckTotalMoney();
                // 全选价格生效或本项可打折，且设置了折扣价时，显示折扣价并给原价加删除线
                if ((totalMoney == payAllMoney || data.isDisMoney) && data.discountMoney != -1) {
                    holder.discountMoney.setText(String.format(mItemFormat, data.discountMoney));
                    holder.discountMoney.setVisibility(View.VISIBLE);
                    // setFlags replaces every paint flag, so anti-aliasing is kept beside the
                    // strikethrough.
                    holder.money.getPaint().setFlags(
                            Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.discountMoney.setVisibility(View.GONE);
                    holder.money.getPaint().setFlags(
                            Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
                }
            }
            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        class ViewHolder {
            TextView title;
            TextView money;
            CheckBox check;
            ImageView lock;
            TextView discountMoney;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MultiPayData data = getItem(position);
            if (!data.isBuy) {
                data.isCheck = !data.isCheck;
                notifyDataSetChanged();
                updateButtonText();
            }
        }
    }

    /**
     * Receives a new, non-empty list of the checked, unbought items just before the dialog
     * dismisses.
     */
    public static interface OnPayConfirmListener {
        public void onConfirm(List<MultiPayData> list);
    }

    /**
     * Per-item state for the adapter. isCheck starts true, a discount of -1 means none was set,
     * and temp carries an arbitrary caller object that is handed back on confirm.
     */
    public static class MultiPayData {
        boolean isDisMoney = false;//是否有打折价
        float discountMoney = -1;
        String title;
        float money;
        boolean isBuy = false;
        boolean isCheck = true;
        Object temp;
        float moneyCN;
        float discountMoneyCN = -1;

        /**
         * isDisMoney stays false, so getCheckTotalMoney does not use discountMoney; the discount
         * still shows in getView when the whole-set price is active.
         */
        public MultiPayData(String title, float money, float discountMoney, boolean isbuy, Object temp) {
            this.title = title;
            this.discountMoney = discountMoney;
            this.money = money;
            isBuy = isbuy;
            this.temp = temp;
        }

        public MultiPayData(String title, float money, float discountMoney, boolean isbuy,
                            Object temp, boolean isCanDisMoney) {
            this.title = title;
            this.discountMoney = discountMoney;
            this.money = money;
            isBuy = isbuy;
            this.temp = temp;
            isDisMoney = isCanDisMoney;
        }

        /**
         * Leaves discountMoney at -1, so the row never shows a discount price.
         */
        public MultiPayData(String title, float money, boolean isbuy, Object temp) {
            this.title = title;
            this.money = money;
            isBuy = isbuy;
            this.temp = temp;
        }

        public boolean isDisMoney() {
            return isDisMoney;
        }

        public void setDisMoney(boolean isDisMoney) {
            this.isDisMoney = isDisMoney;
        }

        public float getDiscountMoney() {
            return discountMoney;
        }

        public void setDiscountMoney(float discountMoney) {
            this.discountMoney = discountMoney;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public float getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }

        public boolean isBuy() {
            return isBuy;
        }

        public void setBuy(boolean isBuy) {
            this.isBuy = isBuy;
        }

        public Object getTemp() {
            return temp;
        }

        public void setTemp(Object temp) {
            this.temp = temp;
        }

        /**
         * Starts at 0 unless set; only getCheckTotalMoneyCN reads it.
         */
        public float getMoneyCN() {
            return moneyCN;
        }

        public void setMoneyCN(float moneyCN) {
            this.moneyCN = moneyCN;
        }

        public float getDiscountMoneyCN() {
            return discountMoneyCN;
        }

        public void setDiscountMoneyCN(float discountMoneyCN) {
            this.discountMoneyCN = discountMoneyCN;
        }
    }
}
