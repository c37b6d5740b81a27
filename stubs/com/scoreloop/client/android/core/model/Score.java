// Stand-in for the leaderboard service's score: a result and the mode (here the level index) it
// was played in.
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {

	private final Double result;
	private Integer mode;

	public Score(Double result, Map<String, Object> context) {
		this.result = result;
	}

	public Double getResult() {
		return result;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}
}
