/*
 * Orders Community items by getSortLetters: equal values tie, "@" comes first, "#" comes last, and
 * everything else uses plain String order. A null sort letters value throws.
 */
package com.gallevan.communityapp.util;

import com.gallevan.communityapp.model.Community;

import java.util.Comparator;

/**
 * 按首字母排序，"@" 在最前，"#" 在最后
 */
public class PinyinComparator implements Comparator<Community> {

    @Override
    public int compare(Community o1, Community o2) {
        String letters1 = o1.getSortLetters();
        String letters2 = o2.getSortLetters();
        if (letters1.equals(letters2)) {
            return 0;
        } else if (letters1.equals("@") || letters2.equals("#")) {
            return -1;
        } else if (letters1.equals("#") || letters2.equals("@")) {
            return 1;
        } else {
            return letters1.compareTo(letters2);
        }
    }
}
