/*
 * Scores how well a title and body match a query. The score is computed on the first getScore call
 * and cached, which stays valid because the inputs never change after construction.
 */
package com.galvalia.screenshare.premium.download;

public class SearchScorer {
	private String query;
	private String title;
	private String body;
	private int mode;
	private float score;
	private boolean scored = false;
	
	public SearchScorer(String query, String title, String body, int mode) {
		this.query = query;
		this.title = title;
		this.body = body;
		this.mode = mode;
	}

	private void computeScore() {
		String q = query.toLowerCase();
		String t = title.toLowerCase();
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts
		// non-overlapping matches, and \Q...\E makes the query literal. Query "ab", title "xab ab"
		// and body "ab" give 2 and 1, so the score is 2*2+1 = 5, tripled to 15 in mode 2; other
		// modes keep 5.
		int nTitles = (t.equals(q)) ? 1 : t.split("\\Q" + q + "\\E", -1).length - 1;
		int nBodies = body.toLowerCase().split("\\Q" + q + "\\E", -1).length - 1;

		score = 2.0f * nTitles + 1.0f * nBodies;

		switch (mode) {
		case 1:
			score *= 1.0f;
			break;
		case 2:
			score *= 3.0f;
			break;
		}
	}
	
	public String getTitle() { return title; }

	public String getBody() { return body; }

	public int getMode() { return mode; }

	public float getScore() {
		if(!scored) {
			computeScore();
			scored = true;
		}
		return score; 
	}
}
