/*
 * One route of a directions reply: its legs in order and the polyline that draws the whole of it.
 */
package com.fenvelia.cabsoon.lib.model.google;

import java.util.List;

public class Route {

	private List<Leg> legs;
	private OverviewPolyline overview_polyline;

	public List<Leg> getLegs() {
		return legs;
	}

	public OverviewPolyline getOverview_polyline() {
		return overview_polyline;
	}

}
