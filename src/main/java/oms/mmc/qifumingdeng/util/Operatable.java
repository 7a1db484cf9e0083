package oms.mmc.qifumingdeng.util;

/**
 * 操作实现
 * <p/>
 * 包含未具体实现
 */
public interface Operatable {
	/**
	 * 通用方式
	 * 
	 * @param <O>
	 */
	public static interface FreeOperate<O> {
		/**
		 * The return type is chosen by the caller, so no type check happens here.
		 */
		public <F extends Object> F frOperate(O op);
	}

	/**
	 * 对象操作方式
	 * 
	 * @param <A>
	 */
	public static interface AstrictOperate<A, O> {
		public A asOperate(O op);
	}
}
