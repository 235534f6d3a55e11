/*
 * Pairs an AndroidX Lifecycle with a mutable list of no-argument callbacks.
 */
package lifecycle

import androidx.lifecycle.Lifecycle

class LifecycleHolder(val lifecycle: Lifecycle) {
    val observers = ArrayList<() -> Unit>()
}
