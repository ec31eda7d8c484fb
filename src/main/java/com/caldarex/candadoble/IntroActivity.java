/*
 * Shows a three-page onboarding pager with a row of dot indicators and a button that steps through
 * the pages. Every page change, whether swiped or made by the button, goes through one callback.
 * That callback highlights the matching dot and switches the button text to the finish label on
 * the last page. Pressing the button on the last page records "onboarding_done" in the "prefs"
 * preferences, opens LoginActivity and finishes this activity.
 */
package com.caldarex.candadoble;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import adapters.OnboardingAdapter;

import com.caldarex.candadoble.objects.OnboardingItem;

import java.util.Arrays;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    private LinearLayout indicatorLayout;

    private Button nextButton;

    private ViewPager2 viewPager;

    /**
     * With three items the last index is 2. At index 0 or 1 the pager moves one page forward, and
     * the page callback then updates the dots and the label. At index 2 the flag is saved and the
     * activity ends.
     */
    private void onNextClicked(List<OnboardingItem> items, View v) {
        int currentIndex = viewPager.getCurrentItem();

        if (currentIndex < items.size() - 1) {
            viewPager.setCurrentItem(currentIndex + 1);
        } else {
            // apply writes the flag in the background, so LoginActivity starts without waiting for
            // the disk write.
            getSharedPreferences("prefs", MODE_PRIVATE)
                    .edit()
                    .putBoolean("onboarding_done", true)
                    .apply();

            Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
            startActivity(intent);
            // finish removes this activity from the back stack, so pressing Back on the login
            // screen does not return to the intro.
            finish();
        }
    }

    /**
     * Casts every child of indicatorLayout to ImageView, so the layout must hold only the dots
     * added by addIndicators. The dot at the given position is set active and all the others
     * inactive.
     */
    private void updateIndicators(int position) {
        int childCount = indicatorLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView dot = (ImageView) indicatorLayout.getChildAt(i);
            dot.setImageDrawable(ContextCompat.getDrawable(this, (i == position) ? R.drawable.indicator_active : R.drawable.indicator_inactive));
        }
    }

    /**
     * Adds count dots, all inactive, sharing one LayoutParams with 8-pixel side margins. onCreate
     * then calls updateIndicators(0) to mark the first page.
     */
    private void addIndicators(int count) {
        ImageView[] indicators = new ImageView[count];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(8, 0, 8, 0);
        for (int i = 0; i < indicators.length; i++) {
            indicators[i] = new ImageView(this);
            indicators[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.indicator_inactive));
            indicators[i].setLayoutParams(layoutParams);
            indicatorLayout.addView(indicators[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        indicatorLayout = (LinearLayout)findViewById(R.id.indicator_layout);
        nextButton      = (Button)findViewById(R.id.next_button);

        List<OnboardingItem> onboardingItems = Arrays.asList(
                new OnboardingItem(
                        getResources().getString(R.string.onboardingTitle0),
                        getResources().getString(R.string.onboardingText0),
                        R.drawable.onboarding_image0
                ),
                new OnboardingItem(
                        getResources().getString(R.string.onboardingTitle1),
                        getResources().getString(R.string.onboardingText1),
                        R.drawable.onboarding_image1
                ),
                new OnboardingItem(
                        getResources().getString(R.string.onboardingTitle2),
                        getResources().getString(R.string.onboardingText2),
                        R.drawable.onboarding_image2
                )
        );

        viewPager = (ViewPager2)findViewById(R.id.view_pager);
        viewPager.setAdapter(new OnboardingAdapter(onboardingItems));
        addIndicators(onboardingItems.size());
        updateIndicators(0);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                // Button extends TextView, so setText is reached through that type.
                TextView textView = nextButton;
                if (position == onboardingItems.size() - 1) {
                    textView.setText(IntroActivity.this.getResources().getString(R.string.finish_button_text));
                } else {
                    textView.setText(IntroActivity.this.getResources().getString(R.string.next_button_text));
                }
            }
        });

        nextButton.setOnClickListener(view -> onNextClicked(onboardingItems, view));
    }
}
