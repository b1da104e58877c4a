/*
 * Contract for supplying the full code book list and loading it into the cache.
 */
package com.dc.base.util.codebook;

import java.util.List;

/**
  *<p> Program Name:com.dc.base.util.codebook<br> Description:代码本管理接口类<br>
 */
public interface ICodeBookManager {

	public List<CodeBookVO> getCodeBookList();
	
	public void loadCodeBook();
}
