/*
 * Holds an ordered list of child guides and passes each guide, draw, pause, resume and touch
 * callback to them in index order. A child is activated, taking this parent's manager, its parent
 * link and an onCreate call, only when this parent has a manager that the child does not already
 * share; otherwise it waits in the list. Touch stops at the first child that consumes the event.
 */
package oms.mmc.widget.graphics.anim;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 大的Draw，将小的Draw放进去
 */
public class ParentDrawGuide extends DrawGuide {
	/**
	 * Read and changed without a lock; DrawManager makes its changes from its handler.
	 */
	private ArrayList<DrawGuide> guideList = new ArrayList<DrawGuide>();

	ArrayList<DrawGuide> getGuideList() {
		return guideList;
	}

	@Override
	protected void onGuide() {
		// 默认将所有的带触发函数的对象进行触发
		for (int i = 0; i < guideList.size(); i++) {
			DrawGuide guider = guideList.get(i);
			guider.onGuide();
		}
	}

	@Override
	protected void onDrawFinish() {
		for (int i = 0; i < guideList.size(); i++) {
			DrawGuide guider = guideList.get(i);
			guider.onDrawFinish();
		}
	}

	@Override
	protected void onDrawPrepare() {
		for (int i = 0; i < guideList.size(); i++) {
			DrawGuide guider = guideList.get(i);
			guider.onDrawPrepare();
		}
	}

	@Override
	protected boolean onTouchEvent(MotionEvent event) {
		for (int i = 0; i < guideList.size(); i++) {
			DrawGuide guider = guideList.get(i);
			// Children after the one that returns true are not offered the event.
			if (guider.onTouchEvent(event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		for (int i = 0; i < guideList.size(); i++) {
			DrawGuide guider = guideList.get(i);
			guider.onPause();
		}
	}

	@Override
	protected void onResume() {
		for (int i = 0; i < guideList.size(); i++) {
			DrawGuide guider = guideList.get(i);
			guider.onResume();
		}
	}

	void activateChildGuide(DrawGuide drawGuide) {
		// The inequality check keeps a child already under this manager from a second onCreate.
		if (getDrawManager() != null && getDrawManager() != drawGuide.getDrawManager()) {
			drawGuide.setDrawManager(getDrawManager());
			drawGuide.setParentDrawGuide(this);
			drawGuide.onCreate();
		}
	}

	public boolean addChildGuide(DrawGuide drawGuide) {
		return addChildGuide(guideList.size(), drawGuide);
	}

	public boolean addChildGuide(int index, DrawGuide drawGuide) {
		// Duplicates, compared with equals, are refused with false; index may range from 0 to
		// size.
		if (!guideList.contains(drawGuide)) {
			guideList.add(index, drawGuide);
			activateChildGuide(drawGuide);
			drawGuide.setParentDrawGuide(this);
			return true;
		}
		return false;
	}

	public boolean setChildGuide(int index, DrawGuide drawGuide) {
		if (!guideList.contains(drawGuide)) {
			// An index at or past size appends instead; a replaced guide leaves the list without
			// any callback.
			if (guideList.size() > index) {
				guideList.set(index, drawGuide);
				activateChildGuide(drawGuide);
			} else {
				guideList.add(drawGuide);
				activateChildGuide(drawGuide);
			}
			return true;
		}
		return false;

	}

    /**
     * 获取子类Draw的总数
     * @return
     */
	public int getChildGuideCount() {
		return guideList.size();
	}

    /**
     * 删除某个子DrawGuide
     * @param drawGuide
     * @return
     */
	public boolean removeChildGuide(DrawGuide drawGuide) {
		return guideList.remove(drawGuide);
	}

    /**
     * 删除所有的子DrawGuide
     */
	public void removeAllChildGuide() {
		guideList.clear();
	}
}
