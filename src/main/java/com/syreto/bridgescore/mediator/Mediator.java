package com.syreto.bridgescore.mediator;

/**
 * Lets parts of the app hear of data changes without referring to each other.
 */
public interface Mediator {
    /**
     * Register an {@link OnDataChangeListener} listener.
     *   
     * @param listener the listener to be registered
     */
    public void registerOnDataChangeListener(OnDataChangeListener listener);
    
    /**
     * Unregister a previously registered {@link OnDataChangeListener} listener.
     * @param listener the listener to be unregistered
     */
    public void unregisterOnDataChangeListener(OnDataChangeListener listener);
    
    /**
     * Signal that data in the registered entities have changed.
     */
    public void notifyDataChanged();
}
