// Stands in for the FancyShowCaseView library, which no registry here serves: the focus shapes that
// the app asks for.
package me.toptas.fancyshowcase;

public enum FocusShape {
    ROUNDED_RECTANGLE
}
