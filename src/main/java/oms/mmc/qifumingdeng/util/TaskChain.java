/*
 * A doubly linked list of tasks behind a sentinel head, run front to back by doAllTask until some
 * task returns true. Insertion place is chosen by the decideTask callback, which receives the new
 * task and the candidate task. Tasks carry their own prior and next links, so one task object
 * should be in one chain at a time.
 */
package oms.mmc.qifumingdeng.util;

/**任务列，特点： 1、任务有顺序关系    2、可操作型任务 */
public class TaskChain<T extends TaskInterface> {

	private TaskInterface nextTask;
	private TaskInterface headTask;
	private Operatable.AstrictOperate<Boolean, TaskInterface[]> decideTask;
	
	public TaskChain(Operatable.AstrictOperate<Boolean, TaskInterface[]> decideTask){
		this.decideTask = decideTask;
		// The head is a sentinel that never runs; its next link lives in this chain's nextTask
		// field.
		headTask = new TaskInterface(){
			public TaskInterface getNextTask() {return nextTask;}
			public TaskInterface getPriorTask() {return null;}
			public void setNextTask(TaskInterface t) {nextTask = t;}
			public void setPriorTask(TaskInterface t) {}
			public boolean doTask(int order) {return false;}
		};
	}

	public void doAllTask(){
		TaskInterface ht = headTask.getNextTask();
		int order = 0;
		// order counts 0, 1, 2 and so on by position; a task returning true stops the walk, and
		// later tasks are skipped for that call.
		while(ht!=null&&!ht.doTask(order++)){ht = ht.getNextTask();}
	}

	/**2个任务顺序衔接*/
	private void setTaskOrder(TaskInterface thisTask,TaskInterface nextTask){
		thisTask.setNextTask(nextTask);
		if(nextTask!=null)
			nextTask.setPriorTask(thisTask);
	}

	/**替换1个任务项，注意，填充对象不能重复，否则产生残留或循环任务
	 * @param reTask  被替换的任务项，thisTask为null时将其移除
	 * @param thisTask  替换的任务项*/
	public void replaceTask(T thisTask,T reTask) {
		// A null reTask does nothing; a null thisTask unlinks reTask instead of replacing it.
		if(reTask!=null){
			if(thisTask!=null){
				setTaskOrder(reTask.getPriorTask(),thisTask);/**首*/
				setTaskOrder(thisTask,reTask.getNextTask());/**尾*/
			}else{
				removeTask(reTask);
			}
		}
	}

	/**根据decideTask插入一个任务，decideTask返回false时插在该位置的任务之前，否则继续向后查找
	 * @param newTask 要添加的任务*/
	public void addOperateTask(T newTask) {
		TaskInterface ht = headTask;
		TaskInterface tt = ht.getNextTask();
		// The walk goes on while decideTask returns true; the new task is then linked between ht
		// and tt, or after ht at the end of the chain.
		while(tt!=null&&decideTask.asOperate(new TaskInterface[]{newTask,tt}))
		{ht=tt;tt=ht.getNextTask();}
		/**首*/if(tt!=null)setTaskOrder(newTask,tt);
		/**尾*/setTaskOrder(ht,newTask);
	}

	/**移除某个对象在任务列中的位置*/
	private void removeTask(T tastk) {
		TaskInterface ta = tastk.getPriorTask();
		// The prior node is linked straight to the next one, and the removed task's own links are
		// cleared.
		if(ta!=null){/**首*/setTaskOrder(ta,tastk.getNextTask());}
		tastk.setNextTask(null);tastk.setPriorTask(null);
	}
	
	public TaskInterface getHeadTask(){return headTask;}
}
