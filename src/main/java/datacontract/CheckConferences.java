package datacontract;

import java.util.ArrayList;

/**
 * This class contains the conference ID which is used to identify which conferences
 * that user joined before.
 */
public class CheckConferences {
	public ArrayList<String> conferences;

	public CheckConferences() {
	}

	/**
	 * This keeps the given list itself, so later changes to that list show here too.
	 */
	public CheckConferences(ArrayList<String> conferences) {
		this.conferences = conferences;
	}
}
