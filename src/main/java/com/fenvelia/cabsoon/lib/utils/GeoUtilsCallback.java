/*
 * Callback through which a route lookup hands back its Direction result.
 */
package com.fenvelia.cabsoon.lib.utils;

import com.fenvelia.cabsoon.lib.model.google.Direction;

public interface GeoUtilsCallback {
	public void onRouteResult(Direction direction);
}
