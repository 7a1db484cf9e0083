/*
 * Binds each Person in the supplied list to one grid cell showing the name and lamp status, with
 * the flame views shown only while the person has remaining days. A row view is inflated once, and
 * its child views are stored in a DenggeAdapterHold set as the view's tag. Later binds reuse that
 * holder, so every visible field must be set again on each bind.
 */
package oms.mmc.qifumingdeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.qifumingdeng.lib.R;
import oms.mmc.qifumingdeng.pay.Person;
import oms.mmc.qifumingdeng.util.DenggeAdapterHold;
import oms.mmc.qifumingdeng.view.LightsFire;

/**
 * 主界面下方的灯格：每个祈福人一格，显示名字和灯的状态，还有天数的灯点着火焰。
 */
public class ViewFlowAdapter extends BaseAdapter {

	private Context mContext;
	private List<Person> mPersons;
	private LayoutInflater mInflater;

	public ViewFlowAdapter(Context context, List<Person> persons) {
		mContext = context;
		mPersons = persons;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mPersons.size();
	}

	@Override
	public Person getItem(int position) {
		return mPersons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convView = convertView;
		// A new row is built and its holder attached only when the list has no recycled view to
		// hand back.
		if (convView == null) {
			convView = mInflater.inflate(R.layout.qifumingdeng_dengge_item_layout, parent, false);
			DenggeAdapterHold hold = new DenggeAdapterHold();
			hold.txtName = (TextView) convView.findViewById(R.id.dengge_name_textView);
			hold.txtDengtai = (TextView) convView.findViewById(R.id.dengge_dengtai_textView);
			hold.imgMuban = (ImageView) convView.findViewById(R.id.dengge_muban_imageView);
			hold.framFire = (FrameLayout) convView.findViewById(R.id.dengge_fire_frameLayout);
			hold.imgLight = (ImageView) convView.findViewById(R.id.dengge_light_imageView);
			hold.imgFire = (LightsFire) convView.findViewById(R.id.dengge_fire_lightsFire);
			convView.setTag(hold);
		}
		DenggeAdapterHold hold = (DenggeAdapterHold) convView.getTag();
		Person person = getItem(position);
		hold.txtName.setText(person.getPersonName());
		// Any value of zero or below, such as 0 or -3, takes the else branch, which shows the
		// other string resource and sets all three fire views to GONE. A positive value such as 7
		// is formatted into the remaining-days string and the fire views become visible.
		int remaining = person.getRemainingTime();
		if (remaining > 0) {
			// 有剩余天数：点亮灯火
			hold.txtDengtai.setText(mContext.getString(R.string.qifumingdeng_dengge_remaining, remaining));
			hold.framFire.setVisibility(View.VISIBLE);
			hold.imgLight.setVisibility(View.VISIBLE);
			hold.imgFire.setVisibility(View.VISIBLE);
		} else {
			hold.txtDengtai.setText(mContext.getString(R.string.qifumingdeng_weigongfeng));
			hold.framFire.setVisibility(View.GONE);
			hold.imgLight.setVisibility(View.GONE);
			hold.imgFire.setVisibility(View.GONE);
		}
		return convView;
	}
}
