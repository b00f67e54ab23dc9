/*
 * Comparator used by AppPrefs.loadNumbers; it compares timestamps with the arguments swapped,
 * which gives descending order.
 */
package nl.ixrorel.phonemanager.utils;

import java.util.Comparator;

import nl.ixrorel.phonemanager.dtos.NumberBO;

// newest timestamp first
class TimestampComparator implements Comparator<NumberBO> {
    @Override
    public int compare(NumberBO object1, NumberBO object2) {
            return object2.getTimestamp().compareTo(object1.getTimestamp());
    }
}
