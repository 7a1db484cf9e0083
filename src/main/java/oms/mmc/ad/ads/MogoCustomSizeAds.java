package oms.mmc.ad.ads;

/**
 * 芒果自定义尺寸广告：与横幅广告同样放一个芒果广告布局，由MMCAdSizeView设AdsListener。
 */
public class MogoCustomSizeAds extends AdsMogoAdView {
}
