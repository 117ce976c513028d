// Stand-in for the Play in-app review API (play:core is not served): tasks complete at once, nothing is shown.
package com.google.android.play.core.review;

public class ReviewInfo {
}
