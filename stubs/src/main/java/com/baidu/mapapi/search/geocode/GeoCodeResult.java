// Stand-in for the Baidu Map SDK's GeoCodeResult (address to position; the stand-in GeoCoder does only the reverse search).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
