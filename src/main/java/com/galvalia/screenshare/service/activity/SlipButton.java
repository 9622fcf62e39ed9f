package com.galvalia.screenshare.service.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvalia.screenshare.ServiceResources;

import unnamed.OnSwitchListener;

/**
 * setBitmaps must be called before measuring, drawing or touching, because onBitmap, offBitmap and
 * both rects are used without null checks.
 */
public class SlipButton extends View implements View.OnTouchListener {
	private boolean dragging = false;
	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap thumbBitmap;
	private Rect onRect;
	private Rect offRect;
	private float downX;
	private float currentX;
	private OnSwitchListener listener;
	private boolean switchOn = false;
	private boolean hasListener = false;
	private int onThumbRes = ServiceResources.getSlipOnIconId();
	private int offThumbRes = ServiceResources.getSlipOffIconId();

	public SlipButton(Context context) {
		super(context);
		setupTouchListener();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTouchListener();
	}

	private void setupTouchListener() {
		setOnTouchListener(this);
	}

	private void drawSwitch(Canvas canvas) {
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;

		// Integer division is used. With a 100 px wide on-bitmap, x below 50 draws the off
		// background and the off thumb.
		if (currentX < (onBitmap.getWidth() / 2)) {
			canvas.drawBitmap(offBitmap, matrix, paint); // 画出关闭时图片
			thumbBitmap = BitmapFactory.decodeResource(getResources(), offThumbRes);
		} else {
			canvas.drawBitmap(onBitmap, matrix, paint); // 画出打开时图片
			thumbBitmap = BitmapFactory.decodeResource(getResources(), onThumbRes);
		}

		if (dragging) {
			// While dragging, the thumb is centred on the finger. For a 40 px thumb at x = 100,
			// the left edge is 80.
			if (currentX > onBitmap.getWidth()) {// 滑动到右端
				x = onBitmap.getWidth() - thumbBitmap.getWidth();
			} else {
				x = currentX - thumbBitmap.getWidth() / 2;// 根据当前坐标，求图片左边坐标而画
			}
		} else {
			if (switchOn) {// 根据开关状态设置游标的位置
				x = onRect.left;
				if (thumbBitmap != BitmapFactory.decodeResource(getResources(), onThumbRes))
					thumbBitmap = BitmapFactory.decodeResource(getResources(), onThumbRes);
			} else {
				x = offRect.left;
				if (thumbBitmap != BitmapFactory.decodeResource(getResources(), offThumbRes))
					thumbBitmap = BitmapFactory.decodeResource(getResources(), offThumbRes);
			}
		}

		// The clamp keeps the thumb within 0 to (bitmap width - thumb width) in every case.
		if (x < 0) {
			x = 0;
		} else if (x > onBitmap.getWidth() - thumbBitmap.getWidth()) {
			x = onBitmap.getWidth() - thumbBitmap.getWidth();
		}
		canvas.drawBitmap(thumbBitmap, x, 0, paint);// 画出游标
	}

	/**
	 * 为SlipSwitch设置图片资源
	 */
	public void setBitmaps(int on, int off) {
		offBitmap = BitmapFactory.decodeResource(getResources(), off);
		onBitmap = BitmapFactory.decodeResource(getResources(), on);

		thumbBitmap = BitmapFactory.decodeResource(getResources(), onThumbRes);
		// With a 100 px off-bitmap and a 40 px thumb, onRect spans 60 to 100 and offRect spans 0
		// to 40. Both use the on-thumb size.
		onRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(), 0, offBitmap.getWidth(), thumbBitmap.getHeight());
		offRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawSwitch(canvas);
	}

	/**
	 * 设置SlipSwitch图片的大小及本控件的大小为图片大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so the view is always exactly the on-bitmap size.
		setMeasuredDimension(onBitmap.getWidth(), onBitmap.getHeight());
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the bitmap is not consumed, and dragging does not start.
			if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
				return false;
			}
			dragging = true;
			downX = event.getX();
			currentX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			boolean wasOn = switchOn;
			// Only the release position decides the state, not the drag distance. Releasing at or
			// past half width turns the switch on.
			if (event.getX() >= (onBitmap.getWidth() / 2)) {
				switchOn = true;
			} else {
				switchOn = false;
			}
			// The listener fires only when the state actually changes.
			if (hasListener && wasOn != switchOn) {
				listener.onSwitchChanged(switchOn);
			}
			break;
		default:
			break;
		}
		invalidate();// 重画控件
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
		hasListener = true;
	}

	/**
	 * This neither redraws nor notifies the listener. The new state shows on the next draw.
	 */
	public void setSwitchState(boolean on) {
		switchOn = on;
	}
}
