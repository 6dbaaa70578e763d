/*
 * Forwards the overridden FragmentTransaction operations to a transaction given at construction,
 * so a subclass can change single operations while the others act on the wrapped transaction.
 * Builder-style methods call the wrapped transaction, then return this wrapper cast to T. Chained
 * calls therefore keep the subclass type and keep passing through the wrapper. The commit methods
 * and the state queries return the wrapped transaction's own results.
 */
package com.torreria.android.piinternallibs.util;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Wraps a FragmentTransaction and delegates every call to it.
 */
@SuppressWarnings("NullableProblems")
public abstract class FragmentTransactionWrapper<T extends FragmentTransactionWrapper> extends FragmentTransaction {
    /**
     * The transaction every overridden call acts on; it is assigned only in the constructor.
     */
    private FragmentTransaction wrapped;

    public FragmentTransactionWrapper(FragmentTransaction fragmentTransaction) {
        wrapped = fragmentTransaction;
    }

    @Override
    public int commit() {
        // Returns the wrapped transaction's commit result, which is its back-stack entry id when
        // addToBackStack was called and a negative number otherwise.
        return wrapped.commit();
    }

    @Override
    public int commitAllowingStateLoss() {
        return wrapped.commitAllowingStateLoss();
    }

    @Override
    public boolean isAddToBackStackAllowed() {
        return wrapped.isAddToBackStackAllowed();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }

    @Override
    public T addSharedElement(View sharedElement, String name) {
        wrapped.addSharedElement(sharedElement, name);
        // Unchecked cast: T is expected to be the subclass itself, as in class MyTx extends
        // FragmentTransactionWrapper<MyTx>. Because of erasure, a mismatched T fails with
        // ClassCastException at the caller's use of the result, not here.
        return (T) this;
    }

    @Override
    public T addToBackStack(String name) {
        wrapped.addToBackStack(name);
        return (T) this;
    }

    @Override
    public T attach(Fragment fragment) {
        wrapped.attach(fragment);
        return (T) this;
    }

    @Override
    public T detach(Fragment fragment) {
        wrapped.detach(fragment);
        return (T) this;
    }

    @Override
    public T disallowAddToBackStack() {
        wrapped.disallowAddToBackStack();
        return (T) this;
    }

    @Override
    public T hide(Fragment fragment) {
        wrapped.hide(fragment);
        return (T) this;
    }

    @Override
    public T remove(Fragment fragment) {
        wrapped.remove(fragment);
        return (T) this;
    }

    @Override
    public T setTransition(int transition) {
        wrapped.setTransition(transition);
        return (T) this;
    }

    @Override
    public T setTransitionStyle(int styleRes) {
        wrapped.setTransitionStyle(styleRes);
        return (T) this;
    }

    @Override
    public T show(Fragment fragment) {
        wrapped.show(fragment);
        return (T) this;
    }

    @Override
    public T replace(int containerViewId, Fragment fragment) {
        wrapped.replace(containerViewId, fragment);
        return (T) this;
    }

    @Override
    public T setBreadCrumbShortTitle(int res) {
        wrapped.setBreadCrumbShortTitle(res);
        return (T) this;
    }

    @Override
    public T setBreadCrumbTitle(int res) {
        wrapped.setBreadCrumbTitle(res);
        return (T) this;
    }

    @Override
    public T setCustomAnimations(int enter, int exit) {
        wrapped.setCustomAnimations(enter, exit);
        return (T) this;
    }

    @Override
    public T add(Fragment fragment, String tag) {
        wrapped.add(fragment, tag);
        return (T) this;
    }

    @Override
    public T replace(int containerViewId, Fragment fragment, String tag) {
        wrapped.replace(containerViewId, fragment, tag);
        return (T) this;
    }

    @Override
    public T setBreadCrumbShortTitle(CharSequence text) {
        wrapped.setBreadCrumbShortTitle(text);
        return (T) this;
    }

    @Override
    public T setBreadCrumbTitle(CharSequence text) {
        wrapped.setBreadCrumbTitle(text);
        return (T) this;
    }

    @Override
    public T setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        wrapped.setCustomAnimations(enter, exit, popEnter, popExit);
        return (T) this;
    }

    @Override
    public T add(int containerViewId, Fragment fragment) {
        wrapped.add(containerViewId, fragment);
        return (T) this;
    }

    @Override
    public T add(int containerViewId, Fragment fragment, String tag) {
        wrapped.add(containerViewId, fragment, tag);
        return (T) this;
    }
}
