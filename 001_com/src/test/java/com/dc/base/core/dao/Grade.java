/*
 * Test entity with a generated Integer id; the annotations sit on the getter, so the mapping reads
 * and writes through the accessors.
 */
package com.dc.base.core.dao;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** Test entity with an Integer id. */
@Entity
public class Grade {
	private Integer id;
	private String name;

	@Id
	@GeneratedValue
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
