/*
 * Test entity with a generated Long id and the columns the DAO tests rely on: isDelete and
 * creatorId, filled on insert, and areacode, used by the area filter. The annotations on getId
 * give property access through the accessors.
 */
package com.dc.base.core.dao;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** Test entity with the framework's conventional columns. */
@Entity
public class Person {
	private Long id;
	private String name;
	private String isDelete;
	/**
	 * Seeded values such as 320101 are matched against the user's area code in the area filter
	 * test.
	 */
	private String areacode;
	private Long creatorId;
	private Date createTime;

	@Id
	@GeneratedValue
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIsDelete() { return isDelete; }
	public void setIsDelete(String isDelete) { this.isDelete = isDelete; }
	public String getAreacode() { return areacode; }
	public void setAreacode(String areacode) { this.areacode = areacode; }
	public Long getCreatorId() { return creatorId; }
	public void setCreatorId(Long creatorId) { this.creatorId = creatorId; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
}
