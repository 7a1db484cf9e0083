/*
 * Holds one shared constant, the address of a remote list API, for the guide screen's network
 * code.
 */
package oms.mmc.viewpaper.utils;

public class Contants {

	public final static String URL_API = "http://wap.example/api/System_GetSlideList" ;

}
