package com.valvavia.analytics.android.sdk.mode;

import java.io.Serializable;

/**
 * The common properties of an H5 page-view report (PageviewReportH5Bean). Nothing in the app fills
 * them, so the class holds none.
 */
public class CommPropertyH5Bean implements Serializable {
}
