/*
 * Builds an introduction pager whose pages depend on the permission flags passed in the launching
 * intent and on flags stored in preferences, then steps through it with a single button. onCreate
 * must read the extras and preferences first, because the page list is built from them before the
 * adapter exists. The adapter's count is stored in pageCount, which both the click listener and
 * the page-change listener compare against. On the last page the button shows the finishing label,
 * and pressing it then calls the utilities completion marker with "IntroActivity". onResume
 * applies a font scale derived from the stored size.
 */
package bible.women.ironstaye;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapter.IntroductionScreenAdapter;
import bible.women.BaseActivity;
import bible.women.R;

public class JackalsReward extends BaseActivity {

    private Button nextButton;
    private ViewPager pager;
    private int pageCount;
    /**
     * Bundle.getBoolean returns false for a missing key, so a flag the caller did not pass counts
     * as not granted and its page can be shown.
     */
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    /**
     * Page identifiers handed to the adapter: always 0 first and 6 last, with any of 1 to 5
     * between them in ascending order.
     */
    private List<Integer> pageIndexes = new ArrayList<>();
    private int fontSize;
    private int findFlag;
    private int stateFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setScreenMode(1);

        setContentView(R.layout.right_gilbo);

        utilities.applyWindowStyle(context, getWindow());

        if (tracker != null) {
            tracker.logScreen(this, "Intro");
        }

        // Did we get passed in info?
        Bundle bundle = getIntent().getExtras();
        // Without extras every permission and device flag stays false, so only the stored flags
        // decide pages 1 to 3.
        if (bundle != null) {
            if (!bundle.isEmpty()) {
                permLocation = bundle.getBoolean("Perm_Location");
                permState = bundle.getBoolean("Perm_State");
                permOverlay = bundle.getBoolean("Perm_Overlay");
                permChinese = bundle.getBoolean("Perm_Chinese");
                permXiaomi = bundle.getBoolean("Perm_Xiaomi");
                isChinese = bundle.getBoolean("Is_Chinese");
                isXiaomi = bundle.getBoolean("Is_Xiaomi");
            }
        }

        // Read the find and state flags and the font size.
        if (preferences != null) {
            // Defaults are parsed from string resources, and a non-numeric resource would throw
            // NumberFormatException. If preferences is null, both flags stay 0, so pages 1 to 3
            // are skipped.
            findFlag = preferences.getInt("find", Integer.parseInt(this.getString(R.string.hdedanWctrh)));
            stateFlag = preferences.getInt("state", Integer.parseInt(this.getString(R.string.aunpunisCreati)));
            fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.pdayswiSinging)));
        }

        // Determine the pages that we need to show.
        pageIndexes.add(0);
        // Example: location not granted, findFlag 1, stateFlag 0, and neither Chinese nor Xiaomi
        // gives pages [0, 1, 6] and a pageCount of 3.
        if (!permLocation && (findFlag == 1)) {
            pageIndexes.add(1);
        }
        if (!permState && (stateFlag == 1)) {
            pageIndexes.add(2);
        }
        if (!permOverlay && (stateFlag == 1)) {
            pageIndexes.add(3);
        }
        if (isChinese && !permChinese) {
            pageIndexes.add(4);
        }
        if (isXiaomi && !permXiaomi) {
            pageIndexes.add(5);
        }
        pageIndexes.add(6);

        pager = findViewById(R.id.bpresentEnemy);
        TabLayout dotsIndicator = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        // Show the pages the user should see.
        IntroductionScreenAdapter introductionScreenAdapter = new IntroductionScreenAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageIndexes);

        pager.setAdapter(introductionScreenAdapter);
        dotsIndicator.setupWithViewPager(pager);

        // Read once, after the adapter is built. Both listeners below rely on this value rather
        // than asking the adapter again.
        pageCount = introductionScreenAdapter.getCount();

        // Check for onclick events.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The completion marker runs only when the label is the finishing text and the
                // current item is the last one, for example item 2 when pageCount is 3.
                if (getResources().getString(R.string.agovernProsper).contentEquals(nextButton.getText()) && pager.getCurrentItem()+1 == pageCount) {
                    utilities.markCompleted(context, "IntroActivity");
                }

                // On the last page the requested index equals pageCount, which is past the end,
                // and ViewPager keeps the last page.
                if (pager.getCurrentItem() < pageCount)
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        // Check for ViewPager events.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int page) {
                int lastPage = pageCount -1;

                // With a pageCount of 3, only page 2 gets the finishing label. Moving back from it
                // restores the other label.
                if (page == lastPage)
                    nextButton.setText(R.string.agovernProsper);
                else
                    nextButton.setText(R.string.sbitterMildew);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored size counts tenths above a scale of 1, e.g. 2 gives "1.2f", parsed as 1.2;
        // 15 gives 2.5. Float.parseFloat accepts the trailing f. Without preferences, fontSize
        // stays 0 and the scale is 1.0.
        String fontSizeString = (1 + fontSize / 10f) + "f";
        utilities.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeString));
    }
}
