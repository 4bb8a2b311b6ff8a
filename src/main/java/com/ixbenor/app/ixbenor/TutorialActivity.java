/*
 * Shows the tutorial as swipeable pages in a ViewPager fed by TutorialAdapter, with a row of dot
 * images beneath it, one per page, where the selected page's dot uses the active drawable. Page
 * fragments report taps through onTutorialViewInteraction, which advances one page or, on page 3,
 * opens MainActivity and closes the tutorial. Pressing back also goes straight to MainActivity.
 */
package com.ixbenor.app.ixbenor;

import adapter.TutorialAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixbenor.app.ixbenor.fragments.TutorialFragment;

public class TutorialActivity extends AppCompatActivity implements TutorialFragment.changeTutorialView {

    /**
     * Index of the page being shown; starts at the first page and is updated on every page
     * selection.
     */
    private int currentPage = 0;
    private int dotsCounts;

    private ImageView[] dots;
    private LinearLayout sliderDots;
    private TutorialAdapter tutorialAdapter;
    private ViewPager vpTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        getSupportActionBar().hide();
        initialize();
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and finishes, so the tutorial is not left on the back stack.
        startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
        finish();
    }

    private void initialize() {
        setReferences();

        setViewPager();
    }

    private void setReferences() {
        sliderDots = findViewById(R.id.sliderDots);
        vpTutorial = findViewById(R.id.vpTutorial);
    }

    private void setViewPager() {
        tutorialAdapter = new TutorialAdapter(getSupportFragmentManager());
        vpTutorial.setAdapter(tutorialAdapter);
        vpTutorial.setCurrentItem(currentPage);

        //Setup dots
        dotsCounts = tutorialAdapter.getCount();
        // One dot per adapter page, so the array index matches the page position.
        dots = new ImageView[dotsCounts];

        for(int i = 0; i < dotsCounts; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dots));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, leaving 16 between neighbouring dots.
            params.setMargins(8, 0, 8, 0);

            sliderDots.addView(dots[i], params);
        }

        // The first dot starts active to match currentPage 0.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dots));

        vpTutorial.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                vpTutorial.setCurrentItem(currentPage);

                // All dots are reset before the selected one is lit, so exactly one stays active.
                for(int i = 0; i < dotsCounts; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.non_active_dots));
                }

                dots[currentPage].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dots));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onTutorialViewInteraction(int pageNumber) {
        // Page 3 ends the tutorial; any other page moves to the page after it.
        if (pageNumber == 3) {
            startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
            finish();
        } else {
            vpTutorial.setCurrentItem(pageNumber + 1);
        }
    }
}
