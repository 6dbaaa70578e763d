package com.torreria.android.piinternallibs.util;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Monitors back stack to determine what has changed. Reports each event
 * that occured since the last event. Similar to what
 * {@link android.app.Application.ActivityLifecycleCallbacks} does.
 */
public class BackStackMonitor {
    /**
     * The only way we have tracking where users came from and where they now are currently, literally,
     * is to keep track of the back-stack on our own and on each update, see if anything has changed.
     */
    private final List<Entry> entryList = new ArrayList<>();

    /**
     * Walks the tracked list and the live stack from the bottom and returns the last index at
     * which both agree in id and name, or -1 when they differ at the bottom or either side is
     * empty. getEvents treats every tracked entry above the result as changed.
     */
    private int findConvergentIndex(FragmentManager fragmentManager) {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        int i;
        // Each pass compares index i + 1, so an empty list on either side returns -1.
        for (i = -1; i < entryList.size() - 1 && i < backStackEntryCount - 1; i++) {
            Entry myStackEntry = entryList.get(i + 1);
            FragmentManager.BackStackEntry realStackEntry = fragmentManager.getBackStackEntryAt(i + 1);
            int myId = myStackEntry.id;
            int realId = realStackEntry.getId();
            String myName = myStackEntry.name;
            String realName = realStackEntry.getName();
            if (myId != realId || !java.util.Objects.equals(myName, realName)) {
                return i;
            }
        }
        return i;
    }

    /**
     * Index -1 stands for the slot below the bottom and yields null, so the first FORWARD event
     * has no previous entry.
     */
    private Entry getBackStackEntryAt(int index, FragmentManager fragmentManager) {
        if (index < -1) {
            throw new IndexOutOfBoundsException("Can't be less than -1");
        }

        if (index == -1) {
            return null;
        } else {
            return new Entry(fragmentManager.getBackStackEntryAt(index));
        }
    }

    /**
     * Same -1 convention as getBackStackEntryAt, but read from the tracked list.
     */
    private Entry getEntryAt(int index) {
        if (index < -1) {
            throw new IndexOutOfBoundsException("Can't be less than -1");
        }
        if (index == -1) {
            return null;
        } else {
            return entryList.get(index);
        }
    }

    /**
     * Report all events that have occurred since the last update.
     *
     * @param fragmentManager object to scan back stack
     */
    public List<Event> getEvents(FragmentManager fragmentManager) {
        List<Event> events = new ArrayList<>();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        int convergingIndex = findConvergentIndex(fragmentManager);
        int i;
        // Pops from the top down, so each BACKWARD event pairs an entry with the one beneath it.
        // Removing the last element never shifts an index still to be visited.
        for (i = entryList.size() - 1; i > convergingIndex; i--) {
            Entry previous = this.getEntryAt(i);
            Entry next = this.getEntryAt(i - 1);
            events.add(new Event(Direction.BACKWARD, previous, next));
            entryList.remove(i);
        }

        // The previous side comes from the live stack, so the first FORWARD after pops links to
        // whatever the live stack holds at the converging index.
        for (i = convergingIndex + 1; i < backStackEntryCount; i++) {
            Entry previous = this.getBackStackEntryAt(i - 1, fragmentManager);
            Entry next = this.getBackStackEntryAt(i, fragmentManager);
            events.add(new Event(Direction.FORWARD, previous, next));
            entryList.add(next);
        }

        // At least one event is always returned. With an empty live stack the NO_CHANGE event
        // carries null on both sides.
        if (events.size() == 0) {
            Entry topEntry = this.getBackStackEntryAt(backStackEntryCount - 1, fragmentManager);
            events.add(new Event(Direction.NO_CHANGE, topEntry, topEntry));
        }

        return events;
    }

    public enum Direction {
        FORWARD,
        BACKWARD,
        NO_CHANGE
    }

    /**
     * Snapshot of id and name taken at construction; the monitor compares these stored values.
     */
    public static class Entry {
        private final String name;
        private final int id;

        public Entry(FragmentManager.BackStackEntry backStackEntry) {
            this.name = backStackEntry.getName();
            this.id = backStackEntry.getId();
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Event {
        private final Direction direction;
        private final Entry previous;
        private final Entry next;

        public Event(Direction direction, Entry previous, Entry next) {
            this.direction = direction;
            this.previous = previous;
            this.next = next;
        }

        public Direction getDirection() {
            return direction;
        }

        public Entry getNext() {
            return next;
        }

        public Entry getPrevious() {
            return previous;
        }

        @Override
        public String toString() {
            Entry left;
            Entry right;
            String arrow;
            // BACKWARD swaps the sides so the lower entry always prints on the left, e.g. "#3 list
            // <-- #4 detail".
            switch (direction) {
                case BACKWARD:
                    left = next;
                    right = previous;
                    arrow = " <-- ";
                    break;
                case FORWARD:
                    left = previous;
                    right = next;
                    arrow = " --> ";
                    break;
                case NO_CHANGE:
                    left = previous;
                    right = next;
                    arrow = " --- ";
                    break;
                default:
                    throw new IllegalStateException("Unknown direction");
            }

            StringBuilder builder = new StringBuilder();
            if (left == null) {
                builder.append("null");
            } else {
                builder.append(String.format(Locale.getDefault(), "#%d %s", left.id, left.name));
            }
            builder.append(arrow);
            if (right == null) {
                builder.append("null");
            } else {
                builder.append(String.format(Locale.getDefault(), "#%d %s", right.id, right.name));
            }
            return builder.toString();
        }
    }
}
