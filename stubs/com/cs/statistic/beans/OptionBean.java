package com.cs.statistic.beans;

/**
 * Stand-in for the statistics SDK's upload option (outside code, not available here): which
 * option the record is uploaded under, and whether it goes at once.
 */
public class OptionBean {

    public final int option;
    public final boolean immediately;

    public OptionBean(int option, boolean immediately) {
        this.option = option;
        this.immediately = immediately;
    }
}
