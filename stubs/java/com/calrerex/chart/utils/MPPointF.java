// Stand-in for the chart library's MPPointF (the library's classes are not in the first commit).
// Only the in-tree IMarker names this type.
package com.calrerex.chart.utils;

public class MPPointF {
}
