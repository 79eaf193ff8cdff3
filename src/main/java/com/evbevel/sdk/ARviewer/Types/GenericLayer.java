/*
 * Holds a layer's descriptive fields and its list of nodes as one Serializable object, so the
 * whole layer can be put into an extra and rebuilt in another activity. The constructor sets the
 * fields once, and afterwards only the node list can be read or replaced.
 */
package com.evbevel.sdk.ARviewer.Types;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A layer of nodes handed to the AR viewer in the "LAYER" extra.
 */
public class GenericLayer implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String type;
	private String name;
	private String description;
	private String creator;
	private String since;
	private String uri;
	private Double latitude;
	private Double longitude;
	private Double radius;
	/**
	 * Starts as an empty list rather than null, so getNodes can be iterated or appended to before
	 * setNodes is ever called; getNodes hands out this same list, not a copy.
	 */
	private ArrayList<GeoNode> nodes = new ArrayList<GeoNode>();

	public GenericLayer(Integer id, String type, String name, String description, String creator,
			String since, String uri, Double latitude, Double longitude, Double radius) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.description = description;
		this.creator = creator;
		this.since = since;
		this.uri = uri;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public ArrayList<GeoNode> getNodes() {
		return nodes;
	}

	/**
	 * Replaces the list reference itself; passing null makes every later getNodes return null.
	 */
	public void setNodes(ArrayList<GeoNode> nodes) {
		this.nodes = nodes;
	}
}
