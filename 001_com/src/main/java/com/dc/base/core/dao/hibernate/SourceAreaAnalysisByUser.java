/*
 * Finds the area code that selects a data source: the logged-in user's area code when present and
 * non-empty, otherwise the thread-local attribute under AREACODE_KEY, otherwise null. The entity
 * class argument is not used.
 */
package com.dc.base.core.dao.hibernate;

import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

/**
 * 通过User来分析数据源
 *
 */
public class SourceAreaAnalysisByUser implements ISourceAreaAnalysis{
	public static final String AREACODE_KEY="areacode_key";

	@Override
	public String doAnalysisSource(Class entityClass) {
		IDcUser user=SpringSecurityUtils.getUser();
		String areaCode;
		if(user!=null && !StringUtils.isNullString(user.getAreaCode())){
			areaCode=user.getAreaCode();
		}else{
			Object areacode=ThreadLocalContext.getAttribute(AREACODE_KEY);
			areaCode=areacode!=null?areacode.toString():null;
		}
		return areaCode;
	}
}
