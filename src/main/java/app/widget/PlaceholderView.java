/*
 * A view that takes up layout space but draws nothing. It makes itself invisible if it was created
 * visible, its draw does nothing, and it measures to its suggested minimum size within the
 * parent's constraints.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class PlaceholderView extends View {

    public PlaceholderView(Context context) {
        this(context, null);
    }

    public PlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int visibility = getVisibility();
        // Only VISIBLE is changed, so a view set to GONE from attributes stays GONE.
        if (visibility == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    private static int measureDimension(int desiredSize, int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Example: a desired size of 40 with AT_MOST 30 gives 30, EXACTLY 30 gives 30 whatever is
        // desired, and UNSPECIFIED gives 40.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            result = Math.min(desiredSize, specSize);
        } else {
            //Be whatever you want
            result = desiredSize;
        }

        return result;
    }

    /**
     * Because super.draw is never called, no background or content is painted.
     */
    public void draw(Canvas canvas) {}

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth;
        int desiredHeight;

        desiredWidth = getSuggestedMinimumWidth();
        desiredHeight = getSuggestedMinimumHeight();

        setMeasuredDimension(
                measureDimension(desiredWidth, widthMeasureSpec),
                measureDimension(desiredHeight, heightMeasureSpec));
    }
}
