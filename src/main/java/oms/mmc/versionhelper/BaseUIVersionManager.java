package oms.mmc.versionhelper;

/**
 * 界面相关的版本管理器基类，由MMCVersionHelper按键注册和创建
 */
public abstract class BaseUIVersionManager extends BaseVersionManager {
}
