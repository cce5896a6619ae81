/*
 * Feeds the intro pager: each pager position maps to one chosen page index, getItem stores that
 * index in a new PageFragment's arguments, and the fragment later reads it back to pick the
 * matching title and text from two string arrays. Passing the index through arguments lets a page
 * that the pager recreates from saved state find its index again.
 */
package adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import bible.women.R;

/** The intro's pages: each shows the title and text of one of the page indexes the intro chose. */
public class IntroductionScreenAdapter extends FragmentStatePagerAdapter {
    /**
     * Position i shows page pageIndexes.get(i), so [0, 2] shows the first and third titles and
     * texts.
     */
    private final List<Integer> pageIndexes;

    public IntroductionScreenAdapter(FragmentManager manager, int behavior, List<Integer> pageIndexes) {
        super(manager, behavior);
        this.pageIndexes = pageIndexes;
    }

    @Override
    public int getCount() {
        return pageIndexes.size();
    }

    @Override
    public Fragment getItem(int position) {
        PageFragment page = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageIndexes.get(position));
        page.setArguments(args);
        return page;
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.intro_page, container, false);
            // The index must lie within both string arrays, or the lookups below throw.
            int page = requireArguments().getInt("page");
            Resources res = getResources();
            ((TextView) view.findViewById(R.id.intro_title)).setText(res.getStringArray(R.array.intro_titles)[page]);
            ((TextView) view.findViewById(R.id.intro_text)).setText(res.getStringArray(R.array.intro_texts)[page]);
            return view;
        }
    }
}
