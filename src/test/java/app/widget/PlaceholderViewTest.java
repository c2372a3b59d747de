/*
 * Checks that PlaceholderView starts invisible and that its measured size follows the parent's
 * measure spec, using the minimum size only where the spec allows it.
 */
package app.widget;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderViewTest {

    @Test
    public void measuresBySpecAndStaysInvisible() {
        PlaceholderView view = new PlaceholderView(RuntimeEnvironment.getApplication());
        assertEquals(View.INVISIBLE, view.getVisibility());
        view.setMinimumWidth(48);
        view.setMinimumHeight(48);
        // With a minimum of 48, AT_MOST 30 still gives 30 and EXACTLY 20 gives 20, so a tight spec
        // wins over the minimum.
        view.measure(makeMeasureSpec(30, AT_MOST), makeMeasureSpec(20, EXACTLY));
        assertEquals(30, view.getMeasuredWidth());
        assertEquals(20, view.getMeasuredHeight());
        // UNSPECIFIED falls back to the minimum of 48, and AT_MOST 100 also gives 48 rather than
        // the full 100 allowed.
        view.measure(makeMeasureSpec(0, UNSPECIFIED), makeMeasureSpec(100, AT_MOST));
        assertEquals(48, view.getMeasuredWidth());
        assertEquals(48, view.getMeasuredHeight());
    }
}
