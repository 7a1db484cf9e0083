/*
 * Names the preferences file that XiazaiService writes its download pick into.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis;

public class Contants {

	public static final String SHARE_FILE_NAME = "settings";
	
}
