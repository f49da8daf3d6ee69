// Stand-in for coil 2.x transitions (see coil/Coil.kt): a setting only, no animation.
package coil.transition

interface Transition {
    interface Factory {
        companion object {
            val NONE = object : Factory {}
        }
    }
}
