// Stand-in for the chart library's Highlight (the library's classes are not in the first commit).
// Only the in-tree IMarker names this type; the stand-in chart highlights nothing.
package com.calrerex.chart.highlight;

public class Highlight {
}
