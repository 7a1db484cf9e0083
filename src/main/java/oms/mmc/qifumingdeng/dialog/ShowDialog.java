/*
 * Shows either a text panel or the pay layout as a dialog sized to the screen. When showText is
 * set, it uses the text layout, fills its TextView with the given text, wires a close button, and
 * takes 95% of the width and 85% of the height. Otherwise it shows the pay layout at 95% by 70%
 * and binds no views. The one-argument constructor leaves showText false, so it always takes the
 * second path. Tapping outside cancels in both cases.
 */
package oms.mmc.qifumingdeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;

public class ShowDialog extends Dialog{
	private String text;//信息
	private boolean showText;
	
	public ShowDialog(Context context) {
		super(context);
	}
	
	public ShowDialog(Context context,int theme,String text,boolean showText){
		super(context,theme);
		this.text=text;
		this.showText=showText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (showText) {
			this.setContentView(R.layout.qifumingdeng_show_dialog_layout);
		}else {
			this.setContentView(R.layout.qifumingdeng_pay_dialog_layout);
		}

		this.setCanceledOnTouchOutside(true);
		// 设置window属性
		Window dialogWindow = getWindow();
		WindowManager m =  dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// On a 1080-pixel-wide display this gives 1026.
		p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
		
		if (showText) {
			p.height = (int) (d.getHeight() * 0.85); // 高度设置为屏幕的0.85
			
			TextView txtContent = (TextView) findViewById(R.id.text);
			txtContent.setText(text);
			ImageButton btnCancle = (ImageButton) findViewById(R.id.btnXiao);
			btnCancle.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
			
		}else {
			p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		}
		
		// The width and height changes take effect only when the attributes are applied here.
		dialogWindow.setAttributes(p);
	}
	
}
