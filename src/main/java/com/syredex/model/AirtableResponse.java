/*
 * Holds the records array Gson reads from a table listing; it stays null when the JSON has none.
 */
package com.syredex.model;

public class AirtableResponse<T> {
	T[] records;

	public T[] getRecords() {
		return records;
	}

}
