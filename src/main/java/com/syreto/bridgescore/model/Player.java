/*
 * The four seats at the table, naming who played a deal or holds a bonus.
 */
package com.syreto.bridgescore.model;

public enum Player {
    NORTH, SOUTH, EAST, WEST
}
