/*
 * Plain holder pairing a title with an int icon in public mutable fields.
 */
package com.ellatro.esign.bean;

public class ItemClass {
    public String title;
    public int icon;
}
