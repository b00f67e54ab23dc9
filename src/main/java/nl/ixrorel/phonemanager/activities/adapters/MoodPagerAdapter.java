package nl.ixrorel.phonemanager.activities.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.utils.StateStore;

/**
 * Extends FragmentPagerAdapter to provide the fragments that represent the mood screens.
 */
public class MoodPagerAdapter extends FragmentPagerAdapter {
	/** Fragments created so far, by position. */
    ArrayList<MoodSelectorFragment> moods = new ArrayList<MoodSelectorFragment>();
    /** Store the context. */
    Context context;
    /** The stored state when the pager was built; getCount keeps to it. */
    private final ApplicationState pagesState;

    public MoodPagerAdapter(final FragmentManager fm, final Context context) {
        super(fm);
        this.context = context;
        this.pagesState = StateStore.getState(context);
    }

    /**
     * Returns the fragment for the given position, creating it when needed
     * and setting its state.
     */
    @Override
	public Fragment getItem(final int i) {
    	// Make sure to grab the current state, fragment display depends on current state
    	ApplicationState state = StateStore.getState(context);
    	// The state is read once at the start of each call. Example: asking for 1 then 0 gives
    	// [null, F1], then [F0, F1].
    	MoodSelectorFragment fragment;
    	// Fragments are created lazily; position 1 may be asked for before position 0
    	if ((countMoods() == 0) && (i == 0)) {
    		// First position
    		moods.add(new MoodSelectorFragment());
            fragment = moods.get(i);
    	} else if ((countMoods() == 0) && (i == 1)) {
            // Second position, keep the first one free
            moods.add(null);
            moods.add(new MoodSelectorFragment());
            fragment = moods.get(i);
    	} else if ((moods.size() == 1) && (i == 1)) {
            // Second position, after the first; [null, F1] is already complete at 1
            moods.add(new MoodSelectorFragment());
            fragment = moods.get(i);
    	} else if ((moods.get(0) == null) && (i == 0)) {
            // First position, replacing the free slot
    		moods.add(0, new MoodSelectorFragment());
    		// The insert shifts the null slot to index 1, and this removes it: [null, F1] → [F0,
    		// null, F1] → [F0, F1].
    		moods.remove(1);
    		fragment = moods.get(i);
        } else {
            // Already created
        	return moods.get(i);
        }
        fragment.setState(state);

        // In unlinked mode the first page is fixed, the second mobile
        if ((state == ApplicationState.UNLINKED_FIXED) || (state == ApplicationState.UNLINKED_MOBILE)) {
            // In unlinked mode, page 0 is always UNLINKED_FIXED and page 1 UNLINKED_MOBILE,
            // whichever of the two is stored. A fragment already created is returned without its
            // state being set again.
            if (i == 0) {
                // First is fixed
                fragment.setState(ApplicationState.UNLINKED_FIXED);
            } else {
                // Second is mobile
                fragment.setState(ApplicationState.UNLINKED_MOBILE);
            }
        } else {
            fragment.setState(state);
        }
        
        return fragment;
    }

    /**
     * If in unlinked mode, show 2 moods, otherwise show only 1 mood.
     */
    @Override
	public int getCount() {
    	// The state as it was when the pager was built: 2 when unlinked, 1 otherwise. ViewPager
    	// throws on its next layout when the count changes without notifyDataSetChanged, and a
    	// screen that stores a new state stays up until the selector it starts replaces it.
    	if ((pagesState == ApplicationState.UNLINKED_FIXED) || (pagesState == ApplicationState.UNLINKED_MOBILE)) {
    		return 2;
    	}
        return 1;
    }

    /**
     * Counts the fragments created so far.
     * 
     * @return the number of currently created fragments.
     */
    private int countMoods() {
    	int i = 0;
    	for (MoodSelectorFragment fragment: moods) {
    		// Null placeholder slots are not counted, so [null, F1] counts as 1.
    		if (fragment != null) {
    			i++;
    		}
    	}
    	
    	return i;
    }

}
