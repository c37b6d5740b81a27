// Stand-in for the leaderboard service's award (the service is not reachable here).
package com.scoreloop.client.android.core.model;

public class Award {

	private final String identifier;

	public Award(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
