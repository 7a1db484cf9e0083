/*
 * Draws a stick at random from the qian_texts array each time the screen is created, so recreating
 * the activity draws a new one.
 */
package oms.mmc.qifumingdeng;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.util.MyRandom;

/**
 * 签文界面：随机抽出一支签，显示签号和签文。
 */
public class QianWenActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_qianwen);

		String[] texts = getResources().getStringArray(R.array.qifumingdeng_qian_texts);
		int index = MyRandom.nextInt(texts.length);

		TextView numberTv = (TextView) findViewById(R.id.qianwen_number_textView);
		TextView contentTv = (TextView) findViewById(R.id.qianwen_content_textView);
		// The number shown is the index plus one, so index 0 appears as stick 1.
		numberTv.setText(getString(R.string.qifumingdeng_qianwen_number, index + 1));
		contentTv.setText(texts[index]);

		Button backBtn = (Button) findViewById(R.id.qianwen_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
