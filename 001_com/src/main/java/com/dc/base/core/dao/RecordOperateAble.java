/*
 * Setters an entity exposes so its creator and last-modifier ids and times can be filled in.
 */
package com.dc.base.core.dao;

import java.util.Date;

public interface RecordOperateAble {	
	public void setCreatorId(Long creatorId);
	public void setCreateTime(Date createTime);
	
	public void setLastModifyId(Long lastModifyId);
	public void setLastModifyTime(Date lastModifyTime);
	
}
