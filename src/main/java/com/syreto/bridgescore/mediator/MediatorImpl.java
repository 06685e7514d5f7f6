/*
 * Holds one shared list of data-change listeners for the process. getInstance creates the single
 * instance on its first call and returns the same one afterwards. Listeners register and
 * unregister on it, and notifyDataChanged calls onDataChanged on each registered listener in the
 * order they were added.
 */
package com.syreto.bridgescore.mediator;

import java.util.ArrayList;
import java.util.List;

public class MediatorImpl implements Mediator {

    private static MediatorImpl instance = null;
    private List<OnDataChangeListener> dataChange;
    
    private MediatorImpl() {
        dataChange = new ArrayList<OnDataChangeListener>();
    }

    public static MediatorImpl getInstance() {
        if (instance == null) {
            instance = new MediatorImpl();
        }
        return instance;
    }
    
    public void registerOnDataChangeListener(OnDataChangeListener listener) {
        // Duplicates are not checked. A listener added twice is called twice and needs two
        // unregister calls, since remove takes out only the first match.
        dataChange.add(listener);
    }

    public void unregisterOnDataChangeListener(OnDataChangeListener listener) {
        dataChange.remove(listener);
    }

    public void notifyDataChanged() {
        // Listeners must not register or unregister from inside onDataChanged: changing the list
        // during this loop makes the iterator throw ConcurrentModificationException.
        for (OnDataChangeListener listener : dataChange) {
            listener.onDataChanged();
        }
    }
}
