/*
 * Stand-in for the Pix media picker library (not served). Only its type is used so far.
 */
package com.fxn.pix;

public class Pix {
}
