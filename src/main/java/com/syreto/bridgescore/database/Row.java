package com.syreto.bridgescore.database;

/**
 * A stored object identified by its row id, which is null while it is not saved.
 */
public class Row {
    private Long id;

    protected Row(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
