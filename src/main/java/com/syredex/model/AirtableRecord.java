/*
 * Generic holder for one parsed record: getId and getFields return what Gson set, and setFields
 * replaces only the payload.
 */
package com.syredex.model;

/**
 * One record of a table response, {"id": "rec...", "fields": {...}}. Gson fills both fields.
 */
public class AirtableRecord<T> {
	String id;
	T fields;

	public String getId() {
		return id;
	}

	public T getFields() {
		return fields;
	}

	public void setFields(T fields) {
		this.fields = fields;
	}

}
