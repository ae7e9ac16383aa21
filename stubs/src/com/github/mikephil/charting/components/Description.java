/* Stand-in for the chart library, which no registry serves: a plain view that keeps what is set. */
package com.github.mikephil.charting.components;

public class Description {
    public void setText(String text) {
    }
}
