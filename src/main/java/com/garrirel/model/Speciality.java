package com.garrirel.model;

import java.io.Serializable;

/**
 * A medical speciality of a doctor. It is Serializable because a Doctor holds a list of them.
 */
public class Speciality implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;

	public Speciality(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
