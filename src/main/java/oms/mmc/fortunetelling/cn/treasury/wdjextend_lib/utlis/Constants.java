/*
 * Constants for an information URL and the HTTP download module's buffer size.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.utlis;

public class Constants { 
	
	public static final String INFORMATION_URL = "http://m.fortune.example";
	
	/**
	*http下载模块
	*/
	public static final int IO_BUFFER_SIZE = 40;
	
	
}
