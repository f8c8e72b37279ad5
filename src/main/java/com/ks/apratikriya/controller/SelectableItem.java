package com.ks.apratikriya.controller;

/**
 * Mutable holder of a row's label and checked flag, read and updated by the checkable adapter.
 */
public class SelectableItem{
    private String label;
    private boolean checked;

    public String getLabel() {return label;}
    public void setLabel(String label) {
        this.label = label;
    }
    public void setChecked(boolean value){this.checked = value;}
    public boolean isChecked(){return this.checked;}
}
