/*
 * Source of code book entries; CodeBookManager concatenates every provider's list.
 */
package com.dc.base.util.codebook;

import java.util.List;

/**
  *<p> Program Name:com.dc.base.util.codebook<br> Description:代码本供应管理接口类<br>
 */
public interface ICodeBookProvider {

	public List<CodeBookVO> getListOfCodeBookVO();
}
