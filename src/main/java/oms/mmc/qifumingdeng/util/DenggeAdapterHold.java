/*
 * Groups two text views, two image views, a frame layout and a LightsFire view as public fields,
 * kept together per item.
 */
package oms.mmc.qifumingdeng.util;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.qifumingdeng.view.LightsFire;

/**
 * 灯格Adapter的容器
 *
 */
public class DenggeAdapterHold {
	public TextView txtName;
	public TextView txtDengtai;
	public ImageView imgMuban;
	public FrameLayout framFire;
	public ImageView imgLight;
	public LightsFire imgFire;
}
