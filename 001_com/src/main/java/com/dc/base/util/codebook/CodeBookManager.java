/*
 * Concatenates the entries of every configured provider into one list and, after injection, loads
 * that list into CodeBookHelper's static cache.
 */
package com.dc.base.util.codebook;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

/**
  *<p> Program Name:com.dc.base.util.codebook<br> Description:代码本管理实现类<br>
 */
public class CodeBookManager implements ICodeBookManager{

	/**
	 * Must be set before either method runs; entries come out provider by provider.
	 */
	List<ICodeBookProvider> codeBookProviders;

	@Override
	public List<CodeBookVO> getCodeBookList() {
		List<CodeBookVO> allList = new ArrayList<CodeBookVO>();
		for(ICodeBookProvider codeBookProvider : codeBookProviders) {
			allList.addAll(codeBookProvider.getListOfCodeBookVO());
		}
		return allList;
	}

	public void setCodeBookProviders(List<ICodeBookProvider> codeBookProviders) {
		this.codeBookProviders = codeBookProviders;
	}

	@Override
	@PostConstruct
	public void loadCodeBook() {
		// The helper instance is discarded; the load leaves its results in static fields.
		CodeBookHelper codeBookHelper= new CodeBookHelper(this);
		codeBookHelper.reload();
	}
}
