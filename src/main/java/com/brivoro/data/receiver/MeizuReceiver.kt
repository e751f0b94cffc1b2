/*
 * Receiver subclass that adds nothing to the push receiver it extends.
 */
package com.brivoro.data.receiver

import org.android.agoo.mezu.MeizuPushReceiver

class MeizuReceiver: MeizuPushReceiver() {
}
