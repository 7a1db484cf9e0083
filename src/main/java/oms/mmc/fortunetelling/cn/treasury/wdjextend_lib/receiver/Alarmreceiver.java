/*
 * Reacts only to the "short" action: it builds the folder icon, reads the phone type and passes
 * both to ExtendUtil.installShortCut, while every other action is ignored.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis.ExtendUtil;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis.FolderIcon;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis.PhoneInfoUtil;

/**
 * InstallShortCutService定时发出的"short"广播：再次安装桌面宝库的快捷方式
 * (已有快捷方式或已达规定次数时ExtendUtil.installShortCut不再发送)。
 */
public class Alarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Putting the constant first keeps a null action from throwing.
		if ("short".equals(intent.getAction())) {
			ExtendUtil.installShortCut(context, new FolderIcon(context).getFolderIcon(null), PhoneInfoUtil.getPhoneType(context));
		}
	}
}
