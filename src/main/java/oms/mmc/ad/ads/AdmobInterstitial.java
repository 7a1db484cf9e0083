package oms.mmc.ad.ads;

/**
 * Admob插屏广告。
 */
public class AdmobInterstitial {
}
