/*
 * Adapter over a list of NumberBO objects for the forward settings screen. Rows are recycled when
 * the list view hands one back, and each row's id is its position.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.dtos.NumberBO;

/**
 * Shows the numbers of the forward settings list, one row each with the name and the number, in
 * the order of the given list.
 */
class NumberListAdapter extends BaseAdapter {
	/** Store the context. */
	final Context context;
	/** Store the activity. */
	final ForwardSettingsActivity activity;
	/** The numbers shown, by position. */
	private final ArrayList<NumberBO> numbers;
	/** Inflates the rows. */
	private final LayoutInflater inflater;

	NumberListAdapter(final Context context, final ForwardSettingsActivity forwardSettingsActivity, final ArrayList<NumberBO> numbers, final LayoutInflater inflater) {
		this.context = context;
		activity = forwardSettingsActivity;
		this.numbers = numbers;
		this.inflater = inflater;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so the caller sees exactly the numbers
	 * and order on screen; the tests read the list through this method.
	 */
	ArrayList<NumberBO> getNumbers() {
		return numbers;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(final int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Passing the parent with attach set to false gives the row the parent's layout
			// parameters while leaving the list view to attach it.
			row = inflater.inflate(R.layout.number_row, parent, false);
		}
		NumberBO number = numbers.get(position);
		((TextView) row.findViewById(R.id.number_name)).setText(number.getName());
		((TextView) row.findViewById(R.id.number_value)).setText(number.getNumber());
		return row;
	}
}
