package nl.ixrorel.phonemanager.activities;

import android.support.v4.view.ViewPager;

import nl.ixrorel.phonemanager.activities.adapters.MoodPagerAdapter;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.utils.StateStore;

/**
 * Changes the UI object and the application contact state when paging from one
 * mood to another.
 */
class MoodPageListener implements ViewPager.OnPageChangeListener {
	/** Store the calling activity. */
	final MoodSelectorActivity activity;
	/** Store the mood pager to gain access to the correct fragment. */
	private final MoodPagerAdapter adapter;

	MoodPageListener(final MoodSelectorActivity moodActivity, final MoodPagerAdapter moodAdapter) {
		activity = moodActivity;
		adapter = moodAdapter;
	}

	/**
	 * The fragment is brought up to date before the state is stored. The adapter reads this stored
	 * state when it builds pages.
	 */
	@Override
	public void onPageSelected(final int position) {
		// Fetch the correct fragment
		MoodSelectorFragment fragment = (MoodSelectorFragment) adapter.getItem(position);
		// And tell the fragment to update to the new item
		fragment.refreshMoodFromPrefs(activity);
		// Finally store the state in the state store
		StateStore.setState(activity, fragment.getState());
	}

	/**
	 * Scroll progress and scroll state are not used; only the selected page matters here.
	 */
	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// Ignored
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		// Ignored
	}

}
