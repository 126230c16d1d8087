// Stand-in for the Facebook SDK's Response: the answer to one Graph request.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	/** null when the graph path could not be read or parsed. */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
