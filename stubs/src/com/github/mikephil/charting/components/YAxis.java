/* Stand-in for the chart library, which no registry serves: a plain view that keeps what is set. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
    }

    public void setDrawLabels(boolean enabled) {
    }
}
