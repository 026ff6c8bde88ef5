package com.zalvivel.lfys.view.circleimageview.DoubleDatePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件:上下拖动或快速滑动选择一项,停下时居中对齐
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int itemHeight;
	/** 内容相对当前项的偏移(像素),正数表示内容向下移 */
	private int scrollOffset = 0;

	private Paint textPaint;
	private Paint selectedPaint;
	private Paint linePaint;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastPos;
	private boolean animating;
	private boolean isScrolling;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF999999);
		selectedPaint = new Paint(textPaint);
		selectedPaint.setColor(0xFF333333);
		selectedPaint.setFakeBoldText(true);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFF1E88E5);
		linePaint.setStrokeWidth(Math.max(1, textSize / 18));
		itemHeight = (int) (textSize * 2.2f);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (animating) {
					scroller.forceFinished(true);
					animating = false;
				}
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (getItemsCount() == 0) return false;
				startScrolling();
				lastPos = currentPos();
				scroller.fling(0, lastPos, 0, (int) -velocityY, 0, 0, 0, (getItemsCount() - 1) * itemHeight);
				animating = true;
				invalidate();
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		int count = getItemsCount();
		if (currentItem >= count) {
			setCurrentItem(Math.max(0, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) return;
		if (index < 0) index = 0;
		if (index >= count) index = count - 1;
		scrollOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int currentPos() {
		return currentItem * itemHeight - scrollOffset;
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 滚动delta像素(正数向下),越过一项时切换当前项
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) return;
		scrollOffset += delta;
		int steps = scrollOffset / itemHeight;
		int pos = currentItem - steps;
		if (pos < 0) {
			pos = 0;
			steps = currentItem;
			scrollOffset = steps * itemHeight;
		} else if (pos >= count) {
			pos = count - 1;
			steps = currentItem - pos;
			scrollOffset = steps * itemHeight;
		}
		scrollOffset -= steps * itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
	}

	/**
	 * 停到最近的一项
	 */
	private void justify() {
		if (scrollOffset == 0 || getItemsCount() == 0) {
			scrollOffset = 0;
			finishScrolling();
			return;
		}
		int pos = currentPos();
		int target = Math.round((float) pos / itemHeight) * itemHeight;
		target = Math.max(0, Math.min(target, (getItemsCount() - 1) * itemHeight));
		lastPos = pos;
		scroller.startScroll(0, pos, 0, target - pos, 200);
		animating = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!animating) return;
		boolean more = scroller.computeScrollOffset();
		int newPos = scroller.getCurrY();
		doScroll(lastPos - newPos);
		lastPos = newPos;
		if (!more || scroller.isFinished()) {
			animating = false;
			justify();
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !animating) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
		if (maxLength <= 0) maxLength = 4;
		int width = (int) (maxLength * textPaint.getTextSize() * 0.8f) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) continue;
			String text = adapter.getItem(index);
			if (text == null) continue;
			float y = centerY + i * itemHeight + scrollOffset;
			boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
			canvas.drawText(text, centerX, y + baseline, selected ? selectedPaint : textPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}
}
