/*
 * Shows a three-page introduction in a ViewPager with a TabLayout indicator. After the user
 * finishes, it records that in preferences, and later launches go straight to MainActivity. Every
 * view lookup goes through findCachedView, which stores findViewById results in viewCache keyed by
 * id. A page-change listener shows or hides the next, previous and finish controls for each page.
 * Their click listeners either move the pager one step or run onSkipClicked. onCreate wires all
 * listeners before it reads the intro_screen preference, because the skip path works by clicking
 * the finish button.
 */
package com.app.restclient.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.restclient.R;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import fragments.PageFragmentFactory;
import app.styles.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class OnboardingActivity extends AppCompatActivity {
   /**
    * Raw map from boxed view id to the View already found; nothing here removes entries, so they
    * live as long as the activity.
    */
   public Map viewCache = new LinkedHashMap();

   /**
    * Smooth-scrolls one page forward; ViewPager clamps the index to the last page, and the next
    * control is hidden there anyway.
    */
   private static final void onNextClicked(OnboardingActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      ViewPager viewPager = (ViewPager)activity.findCachedView(ViewIds.viewPager);
      int currentItem = ((ViewPager)activity.findCachedView(ViewIds.viewPager)).getCurrentItem();
      viewPager.setCurrentItem(currentItem + 1, true);
   }

   /**
    * Smooth-scrolls one page back; on page 0 the target -1 is clamped to 0 by ViewPager.
    */
   private static final void onPreviousClicked(OnboardingActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      ViewPager viewPager = (ViewPager)activity.findCachedView(ViewIds.viewPager);
      int currentItem = ((ViewPager)activity.findCachedView(ViewIds.viewPager)).getCurrentItem();
      viewPager.setCurrentItem(currentItem - 1, true);
   }

   /**
    * Bound to the finish button. It stores intro_screen as true so later launches skip ahead, then
    * starts MainActivity and finishes this activity so back does not return here.
    */
   private static final void onSkipClicked(OnboardingActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Utility.getInstance().writePreference(activity, "intro_screen", Boolean.TRUE);
      activity.startActivity(new Intent(activity, MainActivity.class));
      activity.finish();
   }

   /**
    * Returns a cached view when present. Otherwise it calls findViewById and caches only non-null
    * results, so a missing id is searched again on every call and keeps returning null.
    */
   public View findCachedView(int id) {
      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         if (view != null) {
            this.viewCache.put(id, view);
         }
      }

      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_onboarding);
      FragmentManager supportFragmentManager = this.getSupportFragmentManager();
      Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
      OnboardingActivity.OnboardingPagerAdapter onboardingPagerAdapter = new OnboardingActivity.OnboardingPagerAdapter(supportFragmentManager);
      ViewPager viewPager = (ViewPager)this.findCachedView(ViewIds.viewPager);
      viewPager.setAdapter(onboardingPagerAdapter);
      ((TabLayout)this.findCachedView(ViewIds.tabLayout)).setupWithViewPager((ViewPager)this.findCachedView(ViewIds.viewPager), true);
      ((ViewPager)this.findCachedView(ViewIds.viewPager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         @Override
         public void onPageSelected(int position) {
            // Only positions 0 to 2 exist because getCount returns 3. Page 0 hides previous and
            // finish, page 1 shows next and previous, and page 2 swaps next for finish.
            switch(position) {
            case 0:
               OnboardingActivity.this.findCachedView(ViewIds.nextImage).setVisibility(View.VISIBLE);
               OnboardingActivity.this.findCachedView(ViewIds.finishButton).setVisibility(View.GONE);
               OnboardingActivity.this.findCachedView(ViewIds.previousImage).setVisibility(View.GONE);
               break;
            case 1:
               OnboardingActivity.this.findCachedView(ViewIds.nextImage).setVisibility(View.VISIBLE);
               OnboardingActivity.this.findCachedView(ViewIds.previousImage).setVisibility(View.VISIBLE);
               OnboardingActivity.this.findCachedView(ViewIds.finishButton).setVisibility(View.GONE);
               break;
            case 2:
               OnboardingActivity.this.findCachedView(ViewIds.nextImage).setVisibility(View.GONE);
               OnboardingActivity.this.findCachedView(ViewIds.finishButton).setVisibility(View.VISIBLE);
               OnboardingActivity.this.findCachedView(ViewIds.previousImage).setVisibility(View.VISIBLE);
            }

         }

         @Override
         public void onPageScrollStateChanged(int state) {
         }
      });
      this.findCachedView(ViewIds.nextImage).setOnClickListener(view -> onNextClicked(this, view));
      this.findCachedView(ViewIds.previousImage).setOnClickListener(view -> onPreviousClicked(this, view));
      this.findCachedView(ViewIds.finishButton).setOnClickListener(view -> onSkipClicked(this, view));
      // Defaults to false for a first launch. When it is true, the click runs onSkipClicked, which
      // needs the finish listener set above to be in place already.
      Boolean introScreenShown = Utility.getInstance().readPreference(this, "intro_screen", false);
      Intrinsics.checkNotNullExpressionValue(introScreenShown, "getInstance().readPrefer…ants.INTRO_SCREEN, false)");
      if (introScreenShown) {
         this.findCachedView(ViewIds.finishButton).performClick();
      }

   }

   /**
    * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only for
    * a page whose fragment does not yet exist.
    */
   private final class OnboardingPagerAdapter extends FragmentPagerAdapter {
      public OnboardingPagerAdapter(FragmentManager fm) {
         super(fm);
         Intrinsics.checkNotNullParameter(fm, "fm");
      }

      @Override
      public int getCount() {
         return 3;
      }

      @Override
      public Fragment getItem(int position) {
         // Positions 0, 1 and 2 map to APIS, ENVIRONMENT and the third page type; any other
         // position falls back to APIS.
         switch(position) {
         case 0:
            return PageFragmentFactory.factory.create(PageFragmentFactory.PageType.APIS);
         case 1:
            return PageFragmentFactory.factory.create(PageFragmentFactory.PageType.ENVIRONMENT);
         case 2:
            return PageFragmentFactory.factory.create(PageFragmentFactory.PageType.POSTMAN);
         default:
            return PageFragmentFactory.factory.create(PageFragmentFactory.PageType.APIS);
         }
      }
   }
}
