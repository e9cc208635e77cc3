// Stand-in for the listener of com.madrapps:pikolo, which no registry here serves: HSLColorPicker calls it with the
// picked colour.
package com.madrapps.pikolo.listeners

open class SimpleColorSelectionListener {
    open fun onColorSelected(color: Int) {
    }
}
