/*
 * Doubly linked task node; a chain follows next links and runs doTask on each.
 */
package oms.mmc.qifumingdeng.util;

/**任务接口*/
public interface TaskInterface {
	
	public boolean doTask(int order);

	public TaskInterface getNextTask();
	public TaskInterface getPriorTask();

	public void setNextTask(TaskInterface task);
	public void setPriorTask(TaskInterface task);
}
