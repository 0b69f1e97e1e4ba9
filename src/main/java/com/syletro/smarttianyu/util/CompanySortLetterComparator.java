package com.syletro.smarttianyu.util;

import com.syletro.smarttianyu.model.Company;

import java.util.Comparator;

public class CompanySortLetterComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        Company lhs = (Company) o1;
        Company rhs = (Company) o2;
        return compareBySortLetter(lhs, rhs);
    }

    /**
     * "@" always sorts before everything else and "#" always sorts after; all other letters use
     * plain string order. Two equal letters compare as equal, so the sort keeps their order.
     */
    public int compareBySortLetter(Company lhs, Company rhs) {
        if (lhs.getSortLetter().equals(rhs.getSortLetter())) {
            return 0;
        } else if (lhs.getSortLetter().equals("@") || rhs.getSortLetter().equals("#")) {
            return -1;
        } else if (lhs.getSortLetter().equals("#") || rhs.getSortLetter().equals("@")) {
            return 1;
        } else {
            return lhs.getSortLetter().compareTo(rhs.getSortLetter());
        }
    }
}
