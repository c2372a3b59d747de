/*
 * Copies five view ids from the generated R class, so other code can refer to them through this
 * class.
 */
package app.styles;

import com.app.restclient.R;

/**
 * The view ids the onboarding screen looks up in activity_onboarding.
 */
public abstract class ViewIds {

    public static final int viewPager = R.id.viewPager;
    public static final int tabLayout = R.id.tabLayout;
    public static final int nextImage = R.id.nextImage;
    public static final int previousImage = R.id.previousImage;
    public static final int finishButton = R.id.finishButton;
}
