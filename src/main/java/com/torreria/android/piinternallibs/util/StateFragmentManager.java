/*
 * Lets objects save state into Bundles when a back-stack transaction is committed, and gives that
 * state back when the back stack returns to the depth it had at that commit. Transaction gathers
 * bundles through saveState. Its commit files them in the shared states map under the current
 * back-stack entry count. onBackStackChanged looks up the new count after each change, then
 * restores and discards any matching entry. It only runs between onCreate and onDestroy, so
 * onCreate must be called before any pop that should restore state.
 */
package com.torreria.android.piinternallibs.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * StateFragmentManager will automatically restore state to objects implementing the {@link StateFragmentManager.StateSaveable}
 * interface when the back stack changes.
 */
public class StateFragmentManager implements FragmentManager.OnBackStackChangedListener {

    private final FragmentManager fragmentManager;
    /**
     * Keyed by the value fragmentManager.getBackStackEntryCount() had when a back-stack transaction was committed. Each
     * value holds the bundles saved in that transaction.
     */
    private final Map<Integer, Map<StateSaveable, Bundle>> states = new HashMap<>();

    public StateFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
    }

    public Transaction beginTransaction() {
        return new Transaction(this, fragmentManager.beginTransaction());
    }

    @Override
    public void onBackStackChanged() {
        // Example: at count 0, a back-stack commit stores its bundles under key 0. Once the commit
        // runs, the count is 1 and nothing matches. Popping brings the count back to 0, so the
        // key-0 bundles are restored. remove makes each set restore at most once.
        final Map<StateSaveable, Bundle> saveableBundles = states.remove(fragmentManager.getBackStackEntryCount());
        if (saveableBundles != null) {
            Set<Map.Entry<StateSaveable, Bundle>> entries = saveableBundles.entrySet();
            for (Map.Entry<StateSaveable, Bundle> entry : entries) {
                StateSaveable saveable = entry.getKey();
                Bundle bundle = entry.getValue();
                saveable.onRestoreState(bundle);
            }
        }
    }

    public void onCreate() {
        fragmentManager.addOnBackStackChangedListener(this);
    }

    public void onDestroy() {
        fragmentManager.removeOnBackStackChangedListener(this);
    }

    /**
     * Implementations of StateSaveable will get their restoreState and saveState functions called
     */
    public static interface StateSaveable {

        void onRestoreState(Bundle savedInstanceState);

        void onSaveState(Bundle outState);
    }

    public static class Transaction extends FragmentTransactionWrapper<Transaction> {

        private final StateFragmentManager stateFragmentManager;
        private final FragmentTransaction fragmentTransaction;
        private boolean isAddedToBackStack = false;

        /**
         * Weak keys: a saveable that nothing else references can drop out before the pop, and is
         * then not restored.
         */
        private final Map<StateSaveable, Bundle> bundles = new WeakHashMap<StateSaveable, Bundle>();

        private Transaction(StateFragmentManager fragmentManager, FragmentTransaction backing) {
            super(backing);
            stateFragmentManager = fragmentManager;
            fragmentTransaction = backing;
        }

        @Override
        public Transaction addToBackStack(String name) {
            // commit reads this flag; a transaction never added to the back stack stores no
            // bundles.
            isAddedToBackStack = true;
            return super.addToBackStack(name);
        }

        @Override
        public int commit() {
            if (isAddedToBackStack) {
                // The key is the count before this commit takes effect, because commit only
                // schedules the transaction. The same map instance is stored, so saveState calls
                // made after commit still land in it. An earlier entry at the same count is
                // replaced.
                stateFragmentManager.states.put(stateFragmentManager.fragmentManager.getBackStackEntryCount(),
                        bundles);
            }
            return fragmentTransaction.commit();
        }

        @Override
        public void commitNow() {
            fragmentTransaction.commitNow();
        }

        @Override
        public void commitNowAllowingStateLoss() {
            fragmentTransaction.commitNowAllowingStateLoss();
        }

        /**
         * Returns the backing transaction, not this wrapper, so calls chained after it lose
         * saveState and the commit bookkeeping; the same holds for the setters below.
         */
        @Override
        public FragmentTransaction runOnCommit(Runnable runnable) {
            return fragmentTransaction.runOnCommit(runnable);
        }

        public Transaction saveState(StateSaveable saveable) {
            final Bundle bundle = new Bundle();
            // The snapshot is taken now, not at commit. A second call for the same saveable
            // replaces its bundle.
            saveable.onSaveState(bundle);
            bundles.put(saveable, bundle);
            return this;
        }

        @Override
        public FragmentTransaction setAllowOptimization(boolean allowOptimization) {
            return setReorderingAllowed(allowOptimization);
        }

        @Override
        public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
            return fragmentTransaction.setPrimaryNavigationFragment(fragment);
        }

        @Override
        public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
            return fragmentTransaction.setReorderingAllowed(reorderingAllowed);
        }
    }
}
