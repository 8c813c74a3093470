/*
 * Wraps one entity for a search; the constructor stores it and getEntity returns that reference.
 */
package com.syredex.model;

/**
 * The entity whose values a DAO search matches stored records against.
 */
public class SearchCriteria<T> {
	T entity;

	public SearchCriteria(T entity) {
		this.entity = entity;
	}

	public T getEntity() {
		return entity;
	}

}
