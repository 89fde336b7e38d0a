/* Stand-in for the Chartboost error types named in ChartboostDelegate callbacks; none is ever raised. */
package com.chartboost.sdk.Model;

public final class CBError {

    private CBError() {
    }

    public enum CBImpressionError {
    }

    public enum CBClickError {
    }
}
