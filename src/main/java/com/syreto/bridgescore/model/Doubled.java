/*
 * How far the contract was doubled: normal, doubled or redoubled.
 */
package com.syreto.bridgescore.model;

public enum Doubled {
    NORMAL, DOUBLED, REDOUBLED
}
