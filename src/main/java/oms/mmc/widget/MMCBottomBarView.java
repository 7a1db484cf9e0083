/*
 * Hosts a horizontal bar of equally weighted item buttons and moves overflow items into a more
 * layout that is shown in a popup. Each button is first wrapped in its own weighted, centred
 * LinearLayout, so the bar and the more layout hold wrappers rather than buttons. When overflow is
 * enabled and the bar reaches mMaxItem children, the last slot is swapped for a more button that
 * opens the popup above the bar. setBottomLayout can replace the bar container, and later items
 * then go into the new container.
 */
package oms.mmc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import oms.mmc.R;

/**
 * 底部导航条View，可以设置内容视图，默认为4个ITEM
 * 
 */
@SuppressWarnings("deprecation")
public class MMCBottomBarView  extends LinearLayout{
	/**
	 * Container for the visible items; setBottomLayout may replace it.
	 */
	LinearLayout mBottomBarLayout;
	/**
	 * Inflated with no parent; it only appears on screen as the content of mPopupWindow.
	 */
	LinearLayout mMoreLayout;
	/**
	 * Created lazily by getMorePopupWindows and reused afterwards.
	 */
	PopupWindow mPopupWindow ;
	private static final int DEFAULT_MAX_BOTTOM_BAR_ITEM = 4 ;
	boolean enableShowMoreItem = true;
	/**
	 * Set once the more button has taken the last slot, and never cleared, so the swap happens at
	 * most once.
	 */
	private boolean isAddMoreItem=false;
	/**
	 * Should be set before items are added, because addBottomBarItem compares the bar's child
	 * count against it as each item arrives.
	 */
	int mMaxItem = DEFAULT_MAX_BOTTOM_BAR_ITEM;
	
	public MMCBottomBarView(Context context) {
		super(context);
		initView(context);
	}
	
	public MMCBottomBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		inflate(context, R.layout.oms_mmc_bottom_bar_view, this);
		mBottomBarLayout = (LinearLayout) findViewById(R.id.oms_mmc_bottom_banner_layout);
		mMoreLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.oms_mmc_bottom_more_layout, null);
	}
	
	/**
	 * 设置底部条最大显示条目
	 * @param max
	 */
	public void setMaxBottomBarItem(int max){
		mMaxItem = max;
	}
	
	/**
	 * 获取底部条目最大显示条目
	 */
	public int getMaxBottomBarItem(){
		return mMaxItem;
	}
	
	/**
	 * 设置是否启用, 超过MaxItem个以后显示更多的View
	 * @param enable
	 */
	public void setEnableShowMoreItem(boolean enable){
		enableShowMoreItem = enable;
	}
	
	/**
	 * 从尾端添加底部条目
	 * @param button
	 */
	public void addBottomBarItem(Button button){
		addBottomBarItem(button, -1);
	}
	
	/**
	 * 添加底部条目
	 * @param button
	 * @param index -1为最后
	 */
	public void addBottomBarItem(Button button,int index){
		LinearLayout buttom_layout = getBottomItemLinearLayout();
		buttom_layout.addView(button);
		if (!enableShowMoreItem) {
			// With overflow disabled, every item goes into the bar whatever mMaxItem is.
			mBottomBarLayout.addView(buttom_layout, index);
		} else {
			// Example with mMaxItem 4: items one to four fill the bar. On the fifth, the fourth
			// wrapper moves into the more layout, the more button takes slot four, and the fifth
			// item follows into the more layout. Later items go straight to the more layout.
			if (!isAddMoreItem && mBottomBarLayout.getChildCount() == mMaxItem) {
				View view = mBottomBarLayout.getChildAt(mMaxItem - 1);
				mBottomBarLayout.removeView(view);
				View more = getMoreItemButtonView();
				mBottomBarLayout.addView(more);
				mMoreLayout.addView(view);
				mMoreLayout.addView(buttom_layout);
				isAddMoreItem = true;
			} else if (mBottomBarLayout.getChildCount() >= mMaxItem) {
				mMoreLayout.addView(buttom_layout);
			} else {
				mBottomBarLayout.addView(buttom_layout, index);
			}
		}
	}
	
	private LinearLayout getBottomItemLinearLayout(){
		// Weight 1 on each wrapper gives every item an equal share of the bar's space.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout buttom_layout = new LinearLayout(getContext());
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		buttom_layout.setLayoutParams(params);
		buttom_layout.setGravity(Gravity.CENTER);
		
		return buttom_layout;
	}

	private View  getMoreItemButtonView(){
		Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.oms_mmc_bottom_item_more_button, null);
		LinearLayout buttom_layout = getBottomItemLinearLayout();
		buttom_layout.addView(button);
		
		// The more button opens the popup that lists the overflow items.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindows();
			}
		});
		return buttom_layout;
	}
	
	/**
	 * 设置底部条样式
	 * @param res
	 */
	public void setBottomLayout(int res){
		// The inflated bar replaces the default one, and addBottomBarItem fills it.
		removeAllViews();
		inflate(getContext(), res, this);
		// Only a LinearLayout first child replaces mBottomBarLayout; otherwise the field keeps
		// pointing at the container that was just removed.
		if (getChildAt(0) instanceof LinearLayout) mBottomBarLayout = (LinearLayout) getChildAt(0);
	}
	
	/**
	 * 设置底部条样式
	 * @param layout
	 */
	public void setBottomLayout(View layout){
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setBottomLayout(layout, params);
	}
	
	/**
	 * 设置底部条样式
	 * @param layout
	 * @param lp
	 */
	public void setBottomLayout(View layout, LinearLayout.LayoutParams lp){
		removeAllViews();
		// A null lp adds the view with its own params, or with defaults if it has none.
		if (lp == null) {
			addView(layout);
		}else {
			addView(layout, lp);
		}
		if (layout instanceof LinearLayout) mBottomBarLayout = (LinearLayout) layout;
	}
	
	/**
	 * 获取底部条的ITEM
	 * @return
	 */
	public Button getInflaterBottomBarItem(){
		return (Button) LayoutInflater.from(getContext()).inflate(R.layout.oms_mmc_bottom_item_button, null);
	}
	
	/**
	 * 获取对应的INDEX的底部导航项
	 * @param index
	 * @return
	 */
	public Button getBottomBarItem(int index){
		View view = mBottomBarLayout.getChildAt(index);
		// Index counts wrappers in the bar, and the button is found inside the wrapper by id;
		// returns null when no child exists at that index.
		return view == null ? null : (Button)view.findViewById(R.id.mm_ad_modul_bottom_item_button);
	}
	
	/**
	 * 获取底部条高度
	 * @return
	 */
	public int getBottomBarHeight(){
		// Returns zero until the bar has been laid out.
		return mBottomBarLayout.getHeight();
	}
	
	/**
	 * 获取底部条宽度
	 * @return
	 */
	public int getBottomBarWidth(){
		return mBottomBarLayout.getWidth();
	}
	
	/**
	 * 底部条的容器View
	 * @return
	 */
	public ViewGroup getBottomBarLayout(){
		return mBottomBarLayout;
	}
	
	/**
	 * 获取更多项的容器View
	 * @return
	 */
	public ViewGroup getMoreBarLayout(){
		return mMoreLayout;
	}
	
	/**
	 * 添加更多项
	 * @param button
	 */
	public void addMoreBarItem(Button button){
		addMoreBarItem(button, -1);
	}
	
	public void addMoreBarItem(Button button, int index){
		LinearLayout buttom_layout = getBottomItemLinearLayout();
		buttom_layout.addView(button);
		// Unlike addBottomBarItem, this goes straight into the more layout and leaves the bar and
		// the more button untouched.
		mMoreLayout.addView(buttom_layout,index);
	}
	
	/**
	 * 获取底部更多ITEM的项
	 * @return
	 */
	public Button getBottomMoreItemButton(){
		// The more button sits in slot mMaxItem - 1 only after the overflow swap; before that,
		// this returns the regular item in that slot.
		View view = mBottomBarLayout.getChildAt(mMaxItem - 1);
		return view == null ? null : (Button)view.findViewById(R.id.mm_ad_modul_bottom_item_button);
	}
	
	public PopupWindow getMorePopupWindows(){
		if (mPopupWindow == null) {
			// Focusable, with a non-null background, so the popup can be dismissed by an outside
			// touch or by back.
			mPopupWindow = new PopupWindow(mMoreLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return mPopupWindow;
	}
	
	public void showPopupWindows(){
		PopupWindow pop = getMorePopupWindows();
		int y = mBottomBarLayout.getHeight();
		// Placed at the window's bottom-right, 5 px in from the right edge and raised by the bar's
		// height, so the popup sits just above the bar.
		pop.showAtLocation(mBottomBarLayout, Gravity.BOTTOM|Gravity.RIGHT, 5, y);
	}
	

}
