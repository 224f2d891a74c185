package com.cs.statistic;

/**
 * Stand-in for the statistics SDK's listener type (outside code, not available here). The app
 * only ever passes null for it.
 */
public interface OnInsertDBListener {
}
