// Stand-in for ExoMedia 4.x's error listener: only ExoMedia 5.0 is served, without the calls the app
// makes.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
