/*
 * Process-wide static index of the subject tree: ITEMS holds one list per depth level, and
 * ITEM_MAP finds any node by its id as a string. addItem works out a node's depth by following
 * parent ids through ITEM_MAP, so a parent must be added before its children. A node whose parent
 * chain cannot be resolved is logged and not added. clearItems resets the index to a single empty
 * level.
 */
package com.prirenix.app.examwinner.subject.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubjectContent {
    /**
     * An array of content items.
     */
    public static List<List<SubjectCategory>> ITEMS = new ArrayList<List<SubjectCategory>>();
    /**
     * A map of content items, by ID.
     */
    public static Map<String, SubjectCategory> ITEM_MAP = new HashMap<String, SubjectCategory>();

    static {
        clearItems();
    }

    public static void clearItems() {
        if (ITEMS != null) {
            ITEMS.clear();
            ITEMS.add(new ArrayList<SubjectCategory>());
        }
        if (ITEM_MAP != null) {
            ITEM_MAP.clear();
        }
    }



    /**
     * Removes the level's nodes from ITEM_MAP and empties the list, but leaves the list slot in
     * place; a level past the end is ignored.
     */
    public static void removeLevel(int level) {
        if (level < ITEMS.size()) {
            List list = ITEMS.get(level);
            if (list != null) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    SubjectCategory category = (SubjectCategory) iterator.next();
                    ITEM_MAP.remove(String.valueOf(category.id));
                }
                list.clear();
            }
        }
    }

    public static void addItem(SubjectCategory item) {
        int level = SubjectContent.getLevel(item, 0);
        if (level < 0) {
            Log.e("SubjectContent", "科目["+item.content+"]找不到父级菜单");
        } else {
            // Pads ITEMS to at least level + 2 lists. For example, level 1 with one list present
            // adds two; if enough lists already exist the count is zero or negative and nothing is
            // added.
            createEmptyList(level - ITEMS.size() + 2);
            List<SubjectCategory> list = ITEMS.get(level);
            list.add(item);
            ITEM_MAP.put(String.valueOf(item.id), item);
        }
    }

    /**
     * Each step up the chain adds one, and a root (parent -1) returns initial + 1. With initial 0,
     * roots sit at level 1 and their children at 2, so addItem never fills level 0. An unknown
     * parent id anywhere in the chain gives -1.
     */
    public static int getLevel(SubjectCategory item, int initial) {
        if (item.parent == -1) {
            return initial + 1;
        } else {
            System.out.println(item.content + "父ID:" + item.parent);
            SubjectCategory category = SubjectContent.ITEM_MAP.get(String.valueOf(item.parent));
            return category != null ? SubjectContent.getLevel(category, initial + 1) : -1;
        }
    }

    private static void createEmptyList(int size) {
        for (int i = 0; i < size; i++) {
            SubjectContent.ITEMS.add(new ArrayList<SubjectCategory>());
        }
    }
}
