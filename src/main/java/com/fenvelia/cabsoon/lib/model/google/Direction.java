package com.fenvelia.cabsoon.lib.model.google;

import java.util.List;

/**
 * Reply of Google's directions service; only the parts the app reads are mapped.
 */
public class Direction {

	private List<Route> routes;

	public List<Route> getRoutes() {
		return routes;
	}

}
