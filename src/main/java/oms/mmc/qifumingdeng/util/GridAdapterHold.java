/*
 * Groups three frame layouts and three text views as public fields, numbered 1 to 3.
 */
package oms.mmc.qifumingdeng.util;

import android.widget.FrameLayout;
import android.widget.TextView;

public class GridAdapterHold {
	public FrameLayout framBook1;
	public FrameLayout framBook2;
	public FrameLayout framBook3;
	public TextView txtBookName1;
	public TextView txtBookName2;
	public TextView txtBookName3;

}
