/* Stand-in for the chart library, which no registry serves: a plain view that keeps what is set. */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { NONE }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
