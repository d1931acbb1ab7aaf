/*
 * Turns horizontal swipes into a scroll position across pageCount pages, with 0.5 as the middle. A
 * drag is tracked in dragOffset; on release it is folded into position and animateTo starts a 300
 * ms Scroller run, which scrollRunnable advances through continueScroll every 20 ms before pulling
 * position back inside the end pages. Listeners get every change through applyEasing. init must
 * run before the first touch, because it creates the Scroller.
 */
package com.cyterex.aircraft.pro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageScroller {
	
	private Scroller scroller;
	private List<ScrollListener> listeners = new ArrayList<ScrollListener>();
	private long startTime;
    private int touchSlop;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private int dragState;
    private float touchStartX;
    private int deltaX;
    private int pageCount = 8;
    private int screenWidth;
	
	/**
	 * new Handler() binds to the constructing thread's Looper, so scroll steps run on that thread.
	 */
	Handler handler = new Handler(); 

	final Runnable scrollRunnable = new Runnable() {
		public void run() {
			if(continueScroll()) handler.postDelayed(this, 20);
		}
	};
	/**
	 * One screen width of drag moves position by 1/pageCount; the allowed range ends half a page
	 * from each end, 0.0625 to 0.9375 with 8 pages.
	 */
	private float position = 0.5f;
	private float dragOffset = 0;
	private float flingSpeed = 0;
	
	
	@SuppressLint("NewApi")
	public void init(Context context) {
		scroller = new Scroller(context, new SnapInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}
	
	public void onTouchEvent(MotionEvent event) { 
    	if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
    	velocityTracker.addMovement(event);
    	float eventX =  event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragState = (!scroller.isFinished()?1:0);
				if (!scroller.isFinished()) scroller.abortAnimation();
				touchStartX = eventX;
				break;
			case MotionEvent.ACTION_MOVE:
				deltaX = (int)(eventX-touchStartX);
				if (Math.abs(deltaX)>touchSlop && dragState != 1) {
					dragState = 1;
					// Shifting the start by the slop makes the drag begin at zero: slop 16 and a
					// move of -20 px leave deltaX at -4.
					if (deltaX<0) touchStartX -= touchSlop;
					else touchStartX += touchSlop;
	                deltaX = (int)(eventX-touchStartX);
				}
				
				if (dragState == 1) {
					// Negative, so dragging left raises position; with 8 pages and a 1080 px
					// screen, a 540 px left drag gives 0.0625, half a page.
					dragOffset = (-deltaX/(pageCount*(float)screenWidth));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				dragState = 0;
				dragOffset = 0;
				break;
			case MotionEvent.ACTION_UP:
				if (dragState==1) {
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					float flingVel = velocityTracker.getXVelocity()/(pageCount*(float)screenWidth);
					position += dragOffset;
					dragOffset = 0;
					if (!snapToNearestPage()) {
						// flingSpeed, capped at 3, is the fling in pages per second and sets the
						// starting slope of SnapInterpolator.
						flingSpeed = Math.min(3.0f, Math.abs(flingVel*pageCount));
						// Faster than 350 px/s moves exactly one page against the swipe; slower
						// flings coast 0.21 times the velocity.
						if (Math.abs(flingVel)*(pageCount*screenWidth)>350) {
							float endPos = position-(flingVel>0?1:-1)*1.0f/pageCount;
							animateTo(position, endPos);
						} else {
							animateTo(position, position-flingVel*0.7f*0.3f);
						}
					}
				}
				dragState = 0;
				break;
		}
		notifyListeners();
	}
	
	private boolean snapToNearestPage() {
		flingSpeed = 0;
		if (position+dragOffset>(1-0.5f/pageCount)) {
			animateTo(position, 1-0.5f/pageCount);
			return true;
		} else if (position+dragOffset<(0.5f/pageCount)) {
			animateTo(position, 0.5f/pageCount);
			return true;
		}
		return false;
	}
	
	private void animateTo(float oldPos, float newPos) {
		startTime = System.currentTimeMillis();
		// Positions are scaled by 1000 into the Scroller's integer coordinates, so 0.5 becomes
		// 500.
		scroller.startScroll((int)(oldPos*1000), 0, (int)((newPos-oldPos)*1000), 0, 300);
		handler.postDelayed(scrollRunnable, 20);
	}
	
	private boolean continueScroll() {
		// Hard stop after 300 ms, even if the scroller still reports motion; an end past either end
		// page is still pulled back inside.
		if (System.currentTimeMillis()-startTime>300) {
			scroller.abortAnimation();
			snapToNearestPage();
		}
		else {
			if (scroller.computeScrollOffset()) {
				position = (float)scroller.getCurrX()/1000.0f;
				notifyListeners();
				return true;
			} else {
				snapToNearestPage();
			}
		}
		return false;
	}
	
	// Compresses positions within half a page of either end so the edges resist.
	private float applyEasing(float p) {
		float span = 1/(float)pageCount;
		float distance = Math.abs(p-0.5f);
		if (distance+span/2>0.5f) {
			// With u = (distance - (0.5 - span/2))/(2*span), this is 0.5 - span/2 +
			// 2*span*u*(1-u), joining p with slope 1 where easing starts; with 8 pages, p 1.0
			// gives 0.984 and p 1.0625 gives exactly 1.
			float easedDistance = span*(0.5f-(float)Math.pow(1.0-((distance-0.5f+span/2)/(2*span)+0.5),2)*2) + (0.5f - span/2);
			if (p<0.5) return 0.5f-easedDistance; 
			return 0.5f+easedDistance;
		}
		return p;
	}
	
	public synchronized void addListener(ScrollListener listener) {
		listeners.add(listener);
	}
	
	private synchronized void notifyListeners() {
		Iterator<ScrollListener> itr = listeners.iterator();
		while (itr.hasNext()) {
			ScrollListener listener = itr.next();
			listener.onPositionChanged(applyEasing(position+dragOffset));
		}
	}
	
	public class SnapInterpolator implements Interpolator {
		
		public float getInterpolation(float t) { 
			// Cubic with value 0 at t=0 and 1 at t=1, starting with slope flingSpeed and ending
			// with slope 0; flingSpeed 0 gives 3t^2-2t^3.
			return flingSpeed*t+(-2.0f*flingSpeed+3)*(float)Math.pow(t,2)+(flingSpeed-2)*(float)Math.pow(t,3);
		}		
	}
	
	public interface ScrollListener {
		void onPositionChanged(float position);
	}
}
