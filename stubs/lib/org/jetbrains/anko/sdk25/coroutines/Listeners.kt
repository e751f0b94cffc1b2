// Stand-in for Anko 0.10 sdk25-coroutines' View.onClick: no Anko artifact is served by any registry.
// The handler runs on the main thread as the click happens (no coroutine needed by the callers).
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
