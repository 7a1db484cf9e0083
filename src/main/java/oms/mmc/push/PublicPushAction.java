package oms.mmc.push;

/**
 * 所有推送消息的公共处理方式，显示通知时先询问该协议自己的处理器。
 */
public interface PublicPushAction extends PushAction {

	/** 设置当前消息协议的处理器，可为null */
	void setPushAction(PushAction action);
}
