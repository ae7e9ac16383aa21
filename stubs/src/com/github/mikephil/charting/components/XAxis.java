/* Stand-in for the chart library, which no registry serves: a plain view that keeps what is set. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
