/*
 * Orders Education entries by graduation time. It calls compareTo on the right entry's time with
 * the left entry's, so the arguments are swapped relative to natural order.
 */
package com.syletro.smarttianyu.util;

import com.syletro.smarttianyu.model.Education;

import java.util.Comparator;

/**
 * 排序是按照降序排序的
 */

public class EducationGraduationComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Education left = (Education) o1;
        Education right = (Education) o2;
        return compareByGraduationTime(left, right);
    }

    public int compareByGraduationTime(Education left, Education right) {
        return right.getGraduationTime().compareTo(left.getGraduationTime());
    }
}
