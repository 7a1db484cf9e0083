package oms.mmc.ad.ads;

/**
 * Admob插屏广告。GMLingJiReturn只声明了这个字段，没有调用它的方法，所以这里没有成员。
 */
public class AdmobInterstitial {
}
