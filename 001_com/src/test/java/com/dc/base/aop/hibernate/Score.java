/*
 * Entity saved by the operate-log test; only points carries @OperateLogAnnotation, so changes to
 * student are expected to leave no detail rows.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.annotation.OperateLogAnnotation;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** Test entity whose points are written to the operate log. */
@Entity
public class Score {
	@Id
	@GeneratedValue
	private Long id;
	private String student;
	@OperateLogAnnotation
	private Integer points;

	public Long getId() { return id; }
	public void setStudent(String student) { this.student = student; }
	public void setPoints(Integer points) { this.points = points; }
}
