package com.brivoro.data.ui.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's root view; throws while the fragment has none (before onCreateView or after
 * onDestroyView), as the fragments here only call it from their view's lifetime.
 */
fun Fragment.requireView(): View {
    return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
