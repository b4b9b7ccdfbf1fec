/* Stand-in for the FancyShowCaseView library, which no reachable registry serves: the focus shapes named. */
package me.toptas.fancyshowcase;

public enum FocusShape {
    /**
     * The library also has CIRCLE; only this shape exists here.
     */
    ROUNDED_RECTANGLE
}
