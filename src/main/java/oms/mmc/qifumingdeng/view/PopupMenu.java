/*
 * Builds and shows an animated vertical popup menu of text items. Builder writes the position,
 * size and item array straight into a new PopupMenu, and create then calls init, which builds
 * every view. So those setters must come before create, and the background setters after it. Each
 * row passes its clicks to its OnMenuItemClickListener. Order rows are also wrapped for payment,
 * and the payment result is sent to the item's RecoverBackCall. showAtLocation plays an entry
 * animation, and close plays an exit animation before dismissing.
 */
package oms.mmc.qifumingdeng.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.Order.QiFuMingDengOrderAsync;
import oms.mmc.tools.MMCPayBackViewWrapper;
import oms.mmc.tools.OnPayBackListener;

public class PopupMenu extends PopupWindow {
	private Context context; // 上下文
	private int[] locationInWindow; // 显示位置
	private LinearLayout popupMenu; // 弹出子菜单
	private PopupMenuDomain[] popupMenuDomains;//子菜单描述数组
	private int height;//菜单整体高度
	private int width;//菜单整体宽度
	/**
	 * This is true from close() until its exit animation ends, and isClosing() reads it.
	 */
	private boolean isClosing = false;
	private static final int SPLIT_HEIGHT = 2; //菜单分割线高度
	public static final int INVALID_VALUE = -1;
	public static final int DEFAULT_TITLE_HEIGHT = 30;
	
	public PopupMenu(Activity context) {
		super(context);
		this.context = context;
	}

	/**
	 * 菜单初始化
	 */
	public void init() {
		popupMenu = new LinearLayout(context);
		LinearLayout.LayoutParams popupMenuParams = new LinearLayout.LayoutParams(width, height);
		popupMenu.setLayoutParams(popupMenuParams);
		popupMenu.setOrientation(LinearLayout.VERTICAL);
		
		int jheight = 0;
		LinearLayout lbg = new LinearLayout(context);
		// The background setters find this container later by the fixed id 100.
		lbg.setId(100);
		lbg.setOrientation(LinearLayout.VERTICAL);
		lbg.setPadding(3, 0, 3, 0);
		LinearLayout.LayoutParams lbgparms = new LinearLayout.LayoutParams(width, height-jheight);
		lbg.setLayoutParams(lbgparms);
		
		// This is the height of each row after taking off its 2-pixel divider: a height of 300
		// with 3 items gives 300/3-2 = 98. The array must not be empty, because zero items makes
		// this division throw ArithmeticException.
		int iheight = (height-jheight)/popupMenuDomains.length - SPLIT_HEIGHT;
		int i = 0;
		for(final PopupMenuDomain domain : popupMenuDomains) {
			LinearLayout rb = new LinearLayout(context);
			rb.setOrientation(LinearLayout.HORIZONTAL);
			rb.setGravity(Gravity.CENTER);
			TextView rbtv = new TextView(context);
			rbtv.setText(domain.getTitle());
			rbtv.setTextColor(Color.WHITE);
			rbtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			rbtv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams rbtvparms;
			rbtvparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iheight);
			rbtvparms.leftMargin = 10;
			rbtvparms.rightMargin = 10;
			rbtv.setLayoutParams(rbtvparms);
			rbtv.setSingleLine(true);
			// The text does not take clicks, so taps reach the row rb, which holds the listener.
			rbtv.setClickable(false);
			rbtv.setFocusable(false);
			if(domain.isOrderButton) {
				// For order rows, the click listener is set on the wrapper. The payment result
				// goes to the wrapper first and then to backCall, so these items need
				// setRecoverBackCall before a result arrives.
				final MMCPayBackViewWrapper wrapper = MMCPayBackViewWrapper.wrap(rb, "qifumingdeng");
				final OnPayBackListener listener = new OnPayBackListener() {
					public void onPayBack(boolean payState) {
						wrapper.onPayBack(payState);
						if(payState) {
							domain.backCall.onSucceed();
						} else {
							domain.backCall.onFail();
						}
					}
				};
				wrapper.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						domain.getListener().onClick(v, PopupMenu.this, listener);
					}
				});
			} else {
				rb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Plain rows pass a null payment listener, so item listeners must handle
						// null.
						domain.getListener().onClick(v, PopupMenu.this, null);
					}
				});
			}
			rb.setBackgroundResource(R.drawable.qifumingdeng_base_popup_menu_item_status);
			rb.addView(rbtv);
			// Each later row animates longer (500 ms for the first, 1000 for the second, and so
			// on), so the rows settle one after another.
			int dtm = i * 500 + 500;
			// The row slides in from an absolute x of locationInWindow[0] plus the menu width back
			// to its place, so locationInWindow must be set before create.
			TranslateAnimation translate = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, locationInWindow[0]+width,  
		            TranslateAnimation.RELATIVE_TO_PARENT, 0,  
		            TranslateAnimation.RELATIVE_TO_SELF, 0,  
		            TranslateAnimation.RELATIVE_TO_SELF, 0);  
			translate.setDuration(dtm);
			AlphaAnimation aa = new AlphaAnimation(0.3F, 1.0F);
			aa.setDuration(dtm);
			AnimationSet at = new AnimationSet(false);
			at.addAnimation(translate);
			at.addAnimation(aa);
			at.setDuration(dtm);
			rb.startAnimation(at);
			lbg.addView(rb);
			// Dividers go only between rows, never after the last one.
			if(i != popupMenuDomains.length-1) {
				ImageView iv = new ImageView(context);
				iv.setImageResource(R.drawable.qifumingdeng_base_split_horizonal);
		    	LinearLayout.LayoutParams iparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    	iv.setLayoutParams(iparms);
		    	lbg.addView(iv);
			}
			i++;
		}
		popupMenu.addView(lbg);
		setContentView(popupMenu);
		// The window wraps its content, so the builder's width and height size the inner layouts,
		// not the window itself.
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		update();
	}
	
	/**
	 * 设置菜单背景
	 * @param drawablebg 背景图形
	 */
	@SuppressWarnings("deprecation")
	public void setDrawableBg(Drawable drawablebg){
		// This works only after create, because popupMenu and container 100 are built by init.
		LinearLayout lbg = (LinearLayout)popupMenu.findViewById(100);
		lbg.setBackgroundDrawable(drawablebg);
	}
	
	/**
	 * 设置说明图形
	 * @param drawablej 说明图
	 */
	public void setDrawableJ(Drawable drawablej){
		ImageView iv = (ImageView)popupMenu.findViewById(99);
		iv.setImageDrawable(drawablej);
	}
	
	/**
	 * 设置菜单背景
	 * @param rebg 背景图形
	 * @param rej 功能说明图形（未使用）
	 */
	public void setDrawableBgJ(int rebg, int rej) {
		LinearLayout lbg = (LinearLayout)popupMenu.findViewById(100);
		lbg.setBackgroundResource(rebg);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// The entry animation runs on the content once the window is showing.
		popupMenu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.qifumingdeng_base_menu_in));
	}

	/**
	 * 关闭菜单
	 */
	public void close() {
		isClosing = true;
		Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.qifumingdeng_base_menu_out);
		anim1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// dismiss is posted instead of called inside the callback. isClosing is cleared
				// before that posted dismiss runs.
				popupMenu.post(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
				isClosing = false;
			}
		});
		popupMenu.startAnimation(anim1);
	}

	/**
	 * 菜单是否在关闭过程中
	 */
	public boolean isClosing() {
		return isClosing;
	}
		
	/**
	 * 子菜单项的事件接口
	 */
	public static interface OnMenuItemClickListener {
		void onClick(View view, PopupMenu popupMenu, OnPayBackListener listener);
	}
	
	/**
	 * 弹出子菜单子项描述类
	 */
	public static class PopupMenuDomain {
		private int index;// 按钮编号
		private String title;// 按钮文字
		private OnMenuItemClickListener listener;// 监听器
		private boolean isOrderButton; // 支付按钮
		/**
		 * The shown code reads this only for order rows, when a payment result arrives.
		 */
		QiFuMingDengOrderAsync.RecoverBackCall backCall; //购买恢复操作
		

		public PopupMenuDomain(int index, String title,
				OnMenuItemClickListener listener) {
			this.index = index;
			this.title = title;
			this.listener = listener;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setOrderButton(boolean isOrderButton) {
			this.isOrderButton = isOrderButton;
		}

		public OnMenuItemClickListener getListener() {
			return listener;
		}
		
		public void setRecoverBackCall(QiFuMingDengOrderAsync.RecoverBackCall backCall) {
			this.backCall = backCall;
		}
	}
	
	/**
	 * 子菜单构造类
	 */
	public static final class Builder {
		private PopupMenu popupMenu;

		public Builder(Context context) {
			// The context must be an Activity, because any other Context fails this cast.
			popupMenu = new PopupMenu((Activity) context);
		}

		public int[] getLocationInWindow() {
			return popupMenu.locationInWindow;
		}

		public void setLocationInWindow(int[] locationInWindow) {
			popupMenu.locationInWindow = locationInWindow;
		}

		public int getWidth() {
			return popupMenu.width;
		}

		public void setWidth(int width) {
			popupMenu.width = width;
		}

		public int getHeight() {
			return popupMenu.height;
		}

		public void setHeight(int height) {
			popupMenu.height = height;
		}

		public PopupMenuDomain[] getPopupMenuDomains() {
			return popupMenu.popupMenuDomains;
		}

		public void setPopupMenuDomains(PopupMenuDomain[] popupMenuDomains) {
			popupMenu.popupMenuDomains = popupMenuDomains;
		}

		public PopupMenu create() {
			// init builds every view from the fields set so far, so builder setters called
			// afterwards do not change the menu that was created.
			popupMenu.init();
			return popupMenu;
		}
	}
}
