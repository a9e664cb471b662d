package app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves of several list elements at once.
 */
public class ListUtils {

    /**
     * Moves the elements, in their order in the list, to just before the anchor. Nothing moves
     * when the anchor is one of them or not in the list.
     */
    public static <T> void moveBefore(List<T> list, List<T> toMove, T anchor) {
        move(list, toMove, anchor, 0);
    }

    /**
     * Moves the elements, in their order in the list, to just after the anchor. Nothing moves when
     * the anchor is one of them or not in the list.
     */
    public static <T> void moveAfter(List<T> list, List<T> toMove, T anchor) {
        move(list, toMove, anchor, 1);
    }

    private static <T> void move(List<T> list, List<T> toMove, T anchor, int offset) {
        if (toMove.contains(anchor) || !list.contains(anchor)) {
            return;
        }
        List<T> moved = new ArrayList<>();
        for (T element : list) {
            if (toMove.contains(element)) {
                moved.add(element);
            }
        }
        list.removeAll(moved);
        list.addAll(list.indexOf(anchor) + offset, moved);
    }
}
