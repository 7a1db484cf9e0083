/*
 * Extends Button with an overlay painted by a NewController. The key, gravity and drawable setters
 * forward to the controller and then call invalidate, so the change is redrawn.
 */
package oms.mmc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class NewButton extends Button implements NewControllerInterface {

	private NewController mNewController;

	public NewButton(Context context) {
		super(context);
		mNewController = new NewController(context);
	}

	public NewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNewController = new NewController(context, attrs);
	}

	@Override
	public NewController getNewController() {
		return mNewController;
	}

	@Override
	public void setNewKey(String key) {
		mNewController.setNewKey(key);
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// The button is drawn first so the controller's drawing lands on top of it.
		super.draw(canvas);
		mNewController.draw(canvas,this);
	}

	@Override
	public void setNewGravity(int gravity) {
		mNewController.setGravity(gravity);
		invalidate();
	}

	@Override
	public void setNewDrawableResource(int res) {
		mNewController.setNewDrawable(res);
		invalidate();
	}
	@Override
	public void setNewDrawable(Drawable drawable) {
		mNewController.setNewDrawable(drawable);
		invalidate();
	}
}
