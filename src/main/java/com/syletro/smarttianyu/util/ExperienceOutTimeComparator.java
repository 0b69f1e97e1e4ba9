/*
 * Orders Experience entries by end time. It calls compareTo on the right entry's time with the
 * left entry's, so the arguments are swapped relative to natural order.
 */
package com.syletro.smarttianyu.util;

import com.syletro.smarttianyu.model.Experience;

import java.util.Comparator;

/**
 * 排序是按照降序排序的
 */

public class ExperienceOutTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Experience left = (Experience) o1;
        Experience right = (Experience) o2;
        return compareByOutTime(left, right);
    }

    public int compareByOutTime(Experience left, Experience right) {
        return right.getOutTime().compareTo(left.getOutTime());
    }
}
