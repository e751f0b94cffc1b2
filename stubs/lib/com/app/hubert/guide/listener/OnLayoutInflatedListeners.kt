// Stand-in for NewbieGuide 2.x (the library is not served by any registry): lets callers write
// OnLayoutInflatedListener { view -> … } with one parameter beside the two-parameter SAM form.
package com.app.hubert.guide.listener

import android.view.View

fun OnLayoutInflatedListener(block: (View) -> Unit): OnLayoutInflatedListener =
    OnLayoutInflatedListener { view, _ -> block(view) }
