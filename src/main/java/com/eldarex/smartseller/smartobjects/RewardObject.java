/*
 * Holds a reward percentage and its limit date as text.
 */
package com.eldarex.smartseller.smartobjects;

public class RewardObject {
    public float   rewardpercent  = 0.0f;
    public String  limitdate      = "";
}
