/*
 * Groups one image view and two text views as public fields.
 */
package oms.mmc.qifumingdeng.util;

import android.widget.ImageView;
import android.widget.TextView;

public class AdapterHold {
	public ImageView imgView;
	public TextView txtTitle;
	public TextView txtContent;

}
