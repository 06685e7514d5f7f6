/*
 * Called by a Mediator's notifyDataChanged once it has been registered there.
 */
package com.syreto.bridgescore.mediator;

public interface OnDataChangeListener {
    public void onDataChanged();
}
