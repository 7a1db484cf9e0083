/*
 * Runs a drawing loop on a Handler, by default on its own HandlerThread, and keeps the elements to
 * draw, a key/value store and a root guide that passes callbacks on to child guides. Messages
 * other than START are held back until START finds a positive size and creates the root guide.
 * Each DRAW_DRAW queues a GUIDE at once and another DRAW_DRAW after the draw delay, then runs
 * prepare, onUpdateDraw and finish. A delay above DELAY_WAIT therefore keeps the loop going until
 * onPause, reset or onDestroy removes the pending DRAW_DRAW.
 */
package oms.mmc.widget.graphics.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Draw动作的管理类
 */
public class DrawManager implements Handler.Callback {
    private boolean isCreated = false;
	private static final int GUIDE = 1000;
	private static final int DRAW_DRAW = 1001;
	private static final int DRAW = 1003;
	private static final int START = 1002;
	private boolean isInMainThread;
	/**
	 * DELAY_WAIT (-1) means no repeating loop, only one draw for each request.
	 */
	private int drawDelay = DELAY_WAIT;
	/**
	 * Made only on first use by getDataMap, so clearData has nothing to empty before then.
	 */
	private HashMap<String, Object> dataMap;
	private List<ElementDraw> drawList;
	private ManagerDrawGuide mainDrawGuide;
	private Handler guideHandler;
	public static final int DELAY_WAIT = -1;
	private int localWidth;
	private int localHeight;
	private Context mContext;

    public DrawManager() {
        this(false);
    }

    /**
     *
     * @param isInMainThread 是否在主线程中运行，默认是在另一个的线程中运行的
     */
	private DrawManager(boolean isInMainThread) {
		this.isInMainThread = isInMainThread;
		init();
	}

	private void init() {
		mainDrawGuide = new ManagerDrawGuide();
		// Added to and removed from on the app's thread while drawn on the guide or main thread.
		drawList = Collections.synchronizedList(new ArrayList<ElementDraw>());
		if (isInMainThread) {
			// This plain Handler has no hold-back, so on the main looper messages run even before
			// creation.
			guideHandler = new Handler(Looper.getMainLooper(), this);
		} else {
			HandlerThread handlerThread = new HandlerThread("guideThread");
			handlerThread.start();
			guideHandler = new Handler(handlerThread.getLooper(), this) {
				@Override
				public void dispatchMessage(Message msg) {
                    /**
                     * 此处做等待处理，在创建好之前，除START之外的消息都会被重新投递，等待创建完成
                     */
					if (!isCreated && START != msg.what) {
                        //当获取不到，就当成是当前时间，不论怎么样，都要先执行START消息，要不然就没有用了
						long atTime = msg.getData().getLong("atTime", msg.getWhen() - 1);
						// The copy is re-posted just before its original time and keeps that same
						// time on every retry, so it stays ahead of later messages; START, posted
						// at time 0, still runs first. This repeats until isCreated is true.
						Message newMsg = Message.obtain(msg);
						newMsg.getData().putLong("atTime", atTime);
						sendMessageAtTime(newMsg, atTime);
					} else {
						super.dispatchMessage(msg);
					}
				};
			};
		}
	}
	protected void onCreate() {
		// Time 0 is already past, so START goes to the head of the queue ahead of any waiting
		// message.
		guideHandler.sendEmptyMessageAtTime(START, 0);
	}
    /**
     * 是否已经创建了
     * @return
     */
	public boolean isCreated() {
		return isCreated;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case GUIDE:
			mainDrawGuide.onGuide();
			break;

		case DRAW_DRAW:
			// There is no break: after queuing the next round, control goes on into DRAW so this
			// round is drawn too. With drawDelay 16 this posts GUIDE at 0 and DRAW_DRAW at 16,
			// giving a frame about every 16 ms.
			if (getDrawDelay() > DELAY_WAIT) {
				updateDrawWithGuide(getDrawDelay(), DRAW_DRAW);
			}
		case DRAW:// 更新视图
			mainDrawGuide.onDrawPrepare();
			onUpdateDraw();
			mainDrawGuide.onDrawFinish();
			break;
		case START://开始
            synchronized (mainDrawGuide) {
                // A zero width or height leaves isCreated false; creation then needs another
                // START, and held messages keep being re-posted meanwhile.
                if (!isCreated && getLocalWidth() > 0 && getLocalHeight() > 0) {
                    isCreated = true;
                    // The manager is set before onCreate because activating children checks that
                    // the root guide has one.
                    mainDrawGuide.setDrawManager(DrawManager.this);
                    mainDrawGuide.onCreate();
                }
            }
			break;

		default:
			break;
		}
		return true;
	}

	private void updateDrawWithGuide(int delay) {
		updateDrawWithGuide(delay, DRAW);
	}

	private void updateDrawWithGuide(int delay, int which) {
		// GUIDE is queued first at delay 0, so guides step before the queued draw runs.
		gotoGuide(0);
		updateDraw(delay, which);
	}
	
	private void gotoGuide(int delay) {
		Message msg = new Message();
		msg.what = GUIDE;
		guideHandler.sendMessageDelayed(msg, delay);
	}

    /**
     * 更新视图
     * @param delay 延迟更新
     */
	public void updateDraw(int delay) {
		updateDraw(delay, DRAW);
	}

	private void updateDraw(int delay, int which) {
		Message msg = new Message();
		msg.what = which;
		guideHandler.sendMessageDelayed(msg, delay);
	}

    /**
     * 正在被暂停，必须是在执行了Pause，才会去执行
     */
	protected void onPause() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Removing the pending DRAW_DRAW ends the repeating loop; a GUIDE already queued
				// may still run.
				guideHandler.removeMessages(DRAW_DRAW);
				mainDrawGuide.onPause();
			}
		}, 0);
	}

    /**
     * 正在被启动，必须是伴随着Pause一起执行才会有效的
     */
	protected void onResume() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// It restarts only when nothing is queued, so resuming while the loop runs does
				// not start a second loop.
				if (!guideHandler.hasMessages(DRAW_DRAW) && !guideHandler.hasMessages(GUIDE)) {
					updateDraw(0, DRAW_DRAW);
					mainDrawGuide.onResume();
				}
			}
		}, 0);

	}

	protected void onDestroy() {
		guideHandler.removeMessages(DRAW_DRAW);
		if (!isInMainThread) {
			// Quitting ends the HandlerThread and nothing posted later is handled; the main looper
			// is never quit.
			guideHandler.getLooper().quit();
		}
	}

    /**
     * 重置
     */
	public void reset() {
		// The guides are run on the guide thread, so they are removed there, as they are added.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mainDrawGuide.removeAllChildGuide();
			}
		}, 0);
		// Elements and data are cleared at once on the calling thread, while the guides go only
		// when the queued runnable runs.
		removeAllDraw();
		clearData();
		guideHandler.removeMessages(DRAW_DRAW);
	}

    /**
     * 获取Draw的延迟
     * @return
     */
	public int getDrawDelay() {
		return drawDelay;
	}

    /**
     * 是否有正在绘制
     * @return
     */
	public boolean hasDrawing() {
		return guideHandler.hasMessages(DRAW_DRAW);
	}

    /**
     * 延迟的绘制，详见{@link #onResume()}
     * @param drawDelay
     */
	public void setDrawDelay(int drawDelay) {
		// Set first, so a DRAW_DRAW the guide thread handles at once already reschedules itself.
		this.drawDelay = drawDelay;
		// A delay above DELAY_WAIT starts the repeating loop; otherwise one GUIDE and one DRAW run
		// at once. Before creation nothing is queued here, and a later call or onResume starts
		// drawing.
		if (!hasDrawing() && isCreated) {
			if (drawDelay > DELAY_WAIT) {
				updateDrawWithGuide(drawDelay, DRAW_DRAW);
			} else {
				updateDrawWithGuide(0);
			}
		}
	}

	public int getLocalWidth() {
		return localWidth;
	}

	protected void setLocalWidth(int localWidth) {
		this.localWidth = localWidth;
	}

	public int getLocalHeight() {
		return localHeight;
	}

	protected void setLocalHeight(int localHeight) {
		this.localHeight = localHeight;
	}

	public Context getContext() {
		return mContext;
	}

	protected void setContext(Context context) {
		this.mContext = context;
	}

	protected void onUpdateDraw() {
	}

    /**
     * 延迟执行某个Runnable对象
     * @param r 线程对象
     * @param delayMillis 延迟多少毫秒
     * @return
     */
	public boolean postDelayed(Runnable r, long delayMillis) {
		return guideHandler.postDelayed(r, delayMillis);
	}

	public boolean postAtTime(Runnable r, long delayMillis) {
		// The second argument is an uptime timestamp in milliseconds, not a delay, as
		// Handler.postAtTime takes it.
		return guideHandler.postAtTime(r, delayMillis);
	}

	protected boolean onTouchEvent(MotionEvent event) {
		return mainDrawGuide.onTouchEvent(event);
	}

    /**
     * 添加一个绘制，详论看{@link ElementDraw#draw(android.graphics.Canvas)}方法
     * @param drawElement 详见{@link ElementDraw}
     */
	public void addDraw(ElementDraw drawElement) {
		drawList.add(drawElement);
	}
	public void addDraw(int index, ElementDraw drawElement){
		drawList.add(index,drawElement);
	}
    /**
     * 根据链表索引值进行删除Draw
     * @param index Draw所在的链表索引
     */
	public void removeDraw(int index) {
		drawList.remove(index);
	}

    /**
     * 根据Draw对象删除Draw
     * @param drawElement Draw对象
     */
	public void removeDraw(ElementDraw drawElement) {
		drawList.remove(drawElement);
	}

    /**
     * 删除全部的Draw对象
     */
	public void removeAllDraw() {
		drawList.clear();
	}

    /**
     * 获取Draw对象的总数
     * @return Draw对象的总数
     */
	public int getDrawCount() {
		return drawList.size();
	}

    /**
     * 获取比如某一编号{@link #getDrawIndex(ElementDraw)}的Draw
     * @param index
     * @param <D>
     * @return
     */
	public <D extends ElementDraw> D getDraw(int index) {
		// The cast is unchecked; asking for the wrong subtype fails where the caller assigns the
		// result.
		return (D) drawList.get(index);
	}

    /**
     * 获取某个Draw的索引
     * @param elementDraw
     * @return 如果不存在则返回-1
     */
	public int getDrawIndex(ElementDraw elementDraw) {
		return drawList.indexOf(elementDraw);
	}

    /**
     * 根据Draw的ID进行获取Draw对象。比如{@link ElementDraw#setId(String)}方法
     * @param id
     * @param <D>
     * @return
     */
	public <D extends ElementDraw> D getDraw(String id) {
		// Iterating a synchronized list needs its lock held by hand. The id is compared with
		// equals, so it must not be null, and the first match wins.
		synchronized (drawList) {
			Iterator<ElementDraw> iterator = drawList.iterator();
			while (iterator.hasNext()) {
				ElementDraw temp = iterator.next();
				if (id.equals(temp.getId())) {
					return (D) temp;
				}
			}
		}
		return null;
	}

    /**
     * 根据延迟在动画列表中添加一个绘制动画,详见{@link DrawGuide}
     * @param delayMillis 延迟，大于0表示延迟
     * @param drawGuide 单个的绘制动画
     */
	public void startDrawGuide(int delayMillis, final DrawGuide drawGuide) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Index 0 replaces the guide in the first slot, or appends when the list is empty;
				// a guide already present is ignored.
				mainDrawGuide.setChildGuide(0, drawGuide);
			}
		}, delayMillis);
	}

    /**
     * 在动画数组的第一个位置进行添加一个动画
     * @param drawGuide 单个的绘制动画 {@link DrawGuide}
     */
	public void startDrawGuide(DrawGuide drawGuide) {
		startDrawGuide(0, drawGuide);
	}

    /**
     * 添加一个绘制动画，主要是在动画列表的最后一位添加动画
     * 详见{@link #startDrawGuide(int, DrawGuide)}
     * @param drawGuide
     */
	public void addDrawGuide(final DrawGuide drawGuide) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mainDrawGuide.addChildGuide(drawGuide);
			}
		}, 0);
	}

    /**
     * 清除内存数据
     */
	public void clearData() {
		if (dataMap != null) {
			dataMap.clear();
		}
	}

    /**
     * 根据Key值获取一个对象
     * @param key
     * @param <T>
     * @return
     */
	public <T> T getData(String key) {
		return (T) getDataMap().get(key);
	}

    /**
     * 根据Key值获取一个对象，如果对象为空，则返回默认值
     * @param key
     * @param defautValue 默认值
     * @param <T>
     * @return
     */
	public <T> T getData(String key, T defautValue) {
		// A stored null counts as absent, so the default is returned for it.
		return getData(key) != null ? getData(key) : defautValue;
	}

    /**
     * 存储一个数据到内存中
     * @param key
     * @param value
     */
	public void putData(String key, Object value) {
		getDataMap().put(key, value);
	}

	private HashMap<String, Object> getDataMap() {
		if (dataMap == null) {
			dataMap = new HashMap<String, Object>();
		}
		return dataMap;
	}

	protected void draw(Canvas canvas) {
		synchronized (drawList) {
			// Holding the lock for the whole pass makes adds and removes from other threads wait
			// until every element has drawn, in list order, so later elements paint over earlier
			// ones.
			for (int i = 0; i < drawList.size(); i++) {
				drawList.get(i).draw(canvas);
			}
		}
	}

    /**
     * 视图Draw管理类,详见{@link ParentDrawGuide}
     */
	private class ManagerDrawGuide extends ParentDrawGuide {

		@Override
		protected void onCreate() {
			super.onCreate();
			// 激活创建之前已加入的子动画
			for (int i = 0; i < getGuideList().size(); i++) {
				// Children added while the root guide had no manager were left inactive; each now
				// gets the manager, its parent link and its onCreate.
				DrawGuide guider = getGuideList().get(i);
				activateChildGuide(guider);
			}
		}
	}
}
