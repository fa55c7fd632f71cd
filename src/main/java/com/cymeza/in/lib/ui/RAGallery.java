/*
 * A Gallery that limits fling speed so a fling travels at most the rest of one view width beyond
 * what was already dragged. onDown marks a new touch. onScroll keeps a running sum of horizontal
 * scroll since that touch. onFling uses that sum to cap the velocity it passes on to Gallery.
 */
package com.cymeza.in.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class RAGallery extends Gallery {
    private float deceleration;
    private float distanceX;
	private boolean needToPosition;
    public RAGallery(Context context) {
        this(context, null);
    }

    public RAGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RAGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Example: a density of 2.0 gives a ppi of 320. The deceleration scales with that and with
        // the platform scroll friction.
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        deceleration = 386.0878f * ppi
                * ViewConfiguration.getScrollFriction();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        double toMoveDistance = getWidth() - Math.abs(distanceX);
        // From v² = 2·a·s, this is the fastest start speed that the deceleration brings to rest
        // within toMoveDistance. For example, a width of 1080 after 300 px of drag leaves 780 px
        // to travel.
        double maxVelocity = Math.sqrt(deceleration * toMoveDistance * 2);
        float revisedVelocityX;
        if (velocityX > 0) {
            revisedVelocityX = Math.min(velocityX,
                    Float.parseFloat(String.valueOf(maxVelocity)));
        } else {
            revisedVelocityX = Math.max(velocityX,
                    -Float.parseFloat(String.valueOf(maxVelocity)));
        }
        return super.onFling(e1, e2, revisedVelocityX, velocityY);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each touch starts a new drag, so onScroll restarts the running sum.
        needToPosition = true;
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
    	if(needToPosition){
    		this.distanceX = 0;
    		needToPosition = false;
    		// The first scroll event of each touch resets the sum and zeroes its own distance, so
    		// that event adds nothing to the sum.
    		distanceX = 0;
    	}
    	this.distanceX += distanceX;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
