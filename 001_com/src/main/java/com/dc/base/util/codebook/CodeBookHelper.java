/*
 * Keeps an in-memory, static cache of code book entries and answers lookups from it. reload or
 * reloadCodeBook builds three new maps from a list of entries (by type then status, by parent id,
 * and by code value) and only then assigns them to the shared volatile fields. The static lookups
 * (getByType, the select-item builders and the text/value conversions) read only these fields and
 * never change them. Before the first load the fields are null, so any lookup that reaches them
 * throws NullPointerException.
 */
package com.dc.base.util.codebook;

import com.dc.base.web.tags.SelectItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;

/**
  *<p> Program Name:com.dc.base.util.codebook<br> Description:代码本辅助类<br>
  */
public class CodeBookHelper {
	protected static Log logger = LogFactory.getLog(CodeBookHelper.class.getName());

	/**
	 * Maps each code type to a map keyed by the status constants UNUSED, USED and ALL, each
	 * holding that type's entries in load order; every type present has all three keys.
	 */
	static volatile Map<String, Map<Integer, List<CodeBookVO>>> codeMap;
	/**
	 * Maps a parent id to its child entries in load order; entries with a null parentId never
	 * appear here.
	 */
	static volatile Map<Long, List<CodeBookVO>> subCodesMap;
	/**
	 * Keyed by code value alone across all types, so when two entries share a value the later one
	 * in the list replaces the earlier.
	 */
	static volatile Map<String, CodeBookVO> codeBookMap;

	/**
	 * Source of the list that reload reads; it must be set before reload runs.
	 */
	protected CodeBookManager codeBookManager;
	
	public CodeBookHelper(CodeBookManager codeBookManager) {
		super();
		this.codeBookManager = codeBookManager;
	}

	/**
	 * 代码本启用状态
	 * @param codeBook
	 */
	protected static boolean isCodeBookUsed(CodeBookVO codeBook) {
		// Unboxes codeStatus, so a null status throws NullPointerException; any value other than
		// USED, for example 0, counts as unused.
		return (codeBook.getCodeStatus().intValue() == CodeBookVO.CODE_STATUS_USED);
	}

	/**
	 * 通过代码类型获取代码本列表(根据状态过滤)
	 * @param type
	 * @param status
	 */
	public static List<CodeBookVO> getByType(String type, Integer status) {
		logger.debug(MessageFormat.format("CodeBookHelper.getByType {0} {1}", type, status));

		List<CodeBookVO> result;

		// The status must equal one of the three constants; any other value, such as 0 or null,
		// finds no list and yields an empty list.
		Map<Integer, List<CodeBookVO>> map = codeMap.get(type);
		if (map != null) {
			List<CodeBookVO> list = map.get(status);
			// Wraps the cached list read-only, so callers cannot alter the cache through the
			// result.
			result = (list == null) ? Collections.EMPTY_LIST : Collections.unmodifiableList(list);
		} else {
			result = Collections.EMPTY_LIST;
		}

		return result;
	}
	
	public static List<SelectItem> getSelectItemsByType(String type) {
		logger.debug(MessageFormat.format("CodeBookHelper.getSelectItemsByType {0}", type));

		// Defaults to entries whose status is USED.
		return getSelectItemsByType(type, CodeBookVO.CODE_STATUS_USED);
	}

	public static List<SelectItem> getSelectItemsByType(String type, int status) {
		logger.debug(MessageFormat.format("CodeBookHelper.getSelectItemsByType {0} {1}", type, status));

		List<SelectItem> resultList = new ArrayList<SelectItem>();

		List<CodeBookVO> list = CodeBookHelper.getByType(type, status);
		for (CodeBookVO codeBook : list) {
			SelectItem selectItem = new SelectItem();
			selectItem.setSelectText(codeBook.getCodeText());
			selectItem.setSelectValue(codeBook.getCodeValue());
			resultList.add(selectItem);
		}
		return Collections.unmodifiableList(resultList);
	}	
	
	//根据父code value、type获取下拉框结果
	public static List<SelectItem> getSubSelectItemsByVTS(String value,String type ,Integer status) {
		logger.debug(MessageFormat.format("CodeBookHelper.getSelectItemsByParent [value:type:status]=[{0}:{1}:{2}]", value, type,status));

		List<SelectItem> resultList = new ArrayList<SelectItem>();

		// This early exit returns a modifiable empty list, unlike the other paths, which return
		// read-only lists.
		if(StringUtils.isBlank(value)||StringUtils.isBlank(type)){
			return resultList;
		}
		// The parent is searched among all statuses, and the loop does not stop at a match, so the
		// last entry with an equal value becomes the parent.
		List<CodeBookVO> list=getByType(type, CodeBookVO.CODE_STATUS_ALL);
		CodeBookVO parentVO=null;
		for(CodeBookVO vo:list){
			if(vo.getCodeValue().equals(value)){
				parentVO=vo;
			}
		}
		// Children are keyed by parent id, so a parent without an id can have none.
		if(parentVO==null||parentVO.getId()==null){
			return resultList;
		}
		List<CodeBookVO> subList = subCodesMap.get(parentVO.getId());
		if(subList != null){
			for (CodeBookVO codeBook : subList) {
				// A null or ALL status keeps every child; otherwise Integer.equals filters, e.g.
				// status 1 keeps children with codeStatus 1 and drops those with -1.
				if(status != null && CodeBookVO.CODE_STATUS_ALL!=status.intValue() && !status.equals(codeBook.getCodeStatus()) )continue;
				SelectItem selectItem = new SelectItem();
				selectItem.setSelectText(codeBook.getCodeText());
				selectItem.setSelectValue(codeBook.getCodeValue());
				resultList.add(selectItem);
			}
		}
		resultList=Collections.unmodifiableList(resultList);
		return  resultList;
	}

	/**
	 * 通过代码值获得代码名称
	 * @param codeValue
	 */
	public static String getTextByValue(String codeValue) {
		// A blank or unknown value yields the empty string rather than null.
		String text = StringUtils.EMPTY;

		if (!StringUtils.isBlank(codeValue)) {
			// The input is trimmed but stored keys are not, so a value stored as " a " cannot be
			// found this way.
			CodeBookVO codeBookVO = codeBookMap.get(StringUtils.trim(codeValue));
			if(codeBookVO == null) {
				String msg = "CodeValue=" + codeValue + " does not exist!";
				// A missing value is only logged; the caller still gets the empty string.
				logger.info(msg);
			}else {
				text=codeBookVO.getCodeText();
			}
		}

		return text;
	}

	/**
	 * 通过代码值和代码类型获得代码名称
	 * @param codeValue
	 * @param codeType
	 */
	public static String getTextByValueAndType(String codeValue, String codeType) {
		if (!StringUtils.isBlank(codeValue) && !StringUtils.isBlank(codeType)) {
			// Searches every status of the type and returns the first exact match, with no
			// trimming.
			List<CodeBookVO> list = getByType(codeType, CodeBookVO.CODE_STATUS_ALL);
			for(CodeBookVO codeBook : list) {
				if(codeBook.getCodeValue().equals(codeValue)) {
					return codeBook.getCodeText();
				}
			}
			String msg = "CodeType=" + codeType + "，CodeValue=" + codeValue + " does not exist!";
			logger.info(msg);
		}

		return StringUtils.EMPTY;
	}
	
	/**
	 * 通过代码名称和代码类型获得代码值
	 * @param codeText
	 * @param codeType
	 */
	public static String getValueByTextAndType(String codeText, String codeType) {
		if (!StringUtils.isBlank(codeText) && !StringUtils.isBlank(codeType)) {
			List<CodeBookVO> list = getByType(codeType, CodeBookVO.CODE_STATUS_ALL);
			for(CodeBookVO codeBook : list) {
				// If several entries of the type share a text, the first one's value is returned.
				if(codeBook.getCodeText().equals(codeText)) {
					return codeBook.getCodeValue();
				}
			}
			String msg = "CodeType=" + codeType + "，text=" + codeText + " does not exist!";
			logger.info(msg);
		}

		return StringUtils.EMPTY;
	}	
	
	/**
	 * 重新加载全部变量属性
	 */
	@Deprecated
	public synchronized void reload() {
		logger.info("CodeBookHelper.reload");

		// New maps are filled aside and then replace the shared ones.
		Map<String, Map<Integer, List<CodeBookVO>>> codeMap = new LinkedHashMap<String, Map<Integer, List<CodeBookVO>>>();
		Map<Long, List<CodeBookVO>> subCodesMap = new LinkedHashMap<Long, List<CodeBookVO>>();
		Map<String, CodeBookVO> codeBookMap = new LinkedHashMap<String, CodeBookVO>();
		// Each call fetches a fresh list from the manager, so entries from every provider are
		// reloaded.
		List<CodeBookVO> list = codeBookManager.getCodeBookList();

		for (CodeBookVO codeBook : list) {
			codeBookMap.put(codeBook.getCodeValue(), codeBook);
			String codeType = codeBook.getCodeType();
			
			Map<Integer, List<CodeBookVO>> map = codeMap.get(codeType);
			// All three status lists are created when a type is first seen, so getByType never
			// finds a null list for a known type and a valid status.
			if (map == null) {
				map = new LinkedHashMap<Integer, List<CodeBookVO>>();
				map.put(CodeBookVO.CODE_STATUS_UNUSED, new ArrayList<CodeBookVO>());
				map.put(CodeBookVO.CODE_STATUS_USED, new ArrayList<CodeBookVO>());
				map.put(CodeBookVO.CODE_STATUS_ALL, new ArrayList<CodeBookVO>());
				codeMap.put(codeType, map);
			}

			if (isCodeBookUsed(codeBook)) {
				map.get(CodeBookVO.CODE_STATUS_USED).add(codeBook);
			} else {
				map.get(CodeBookVO.CODE_STATUS_UNUSED).add(codeBook);
			}
			// Every entry also goes into ALL, so ALL holds the USED and UNUSED entries together,
			// in load order.
			map.get(CodeBookVO.CODE_STATUS_ALL).add(codeBook);
			//子代码放入subCodesMap
			if(codeBook.getParentId() != null){
				// Groups children under their parent id; a parent id with no matching entry is
				// still stored.
				if(!subCodesMap.containsKey(codeBook.getParentId())){
					List<CodeBookVO> subList = new ArrayList<CodeBookVO>();
					subCodesMap.put(codeBook.getParentId(),subList);
				}
				List<CodeBookVO> subList = subCodesMap.get(codeBook.getParentId());
				subList.add(codeBook);
			}
			
		}
		// The new maps are published under the class lock, the same lock reloadCodeBook holds, so
		// the two reload paths never interleave their assignments.
		synchronized (CodeBookHelper.class) {
			CodeBookHelper.subCodesMap = subCodesMap;
			CodeBookHelper.codeBookMap = codeBookMap;
			CodeBookHelper.codeMap = codeMap;
		}
	}

	@Required
	public void setCodeBookManager(CodeBookManager codeBookManager) {
		this.codeBookManager = codeBookManager;
	}
	
	/**
	 * 重新加载全部变量属性
	 */
	public static synchronized void reloadCodeBook(List<CodeBookVO> list) {
		logger.info("CodeBookHelper.reload");
		Map<String, Map<Integer, List<CodeBookVO>>> codeMap = new LinkedHashMap<String, Map<Integer, List<CodeBookVO>>>();
		Map<Long, List<CodeBookVO>> subCodesMap = new LinkedHashMap<Long, List<CodeBookVO>>();
		Map<String, CodeBookVO> codeBookMap = new LinkedHashMap<String, CodeBookVO>();
		// A null list throws NullPointerException before any field is replaced.
		for (CodeBookVO codeBook : list) {
			codeBookMap.put(codeBook.getCodeValue(), codeBook);
			String codeType = codeBook.getCodeType();
			
			Map<Integer, List<CodeBookVO>> map = codeMap.get(codeType);
			if (map == null) {
				map = new LinkedHashMap<Integer, List<CodeBookVO>>();
				map.put(CodeBookVO.CODE_STATUS_UNUSED, new ArrayList<CodeBookVO>());
				map.put(CodeBookVO.CODE_STATUS_USED, new ArrayList<CodeBookVO>());
				map.put(CodeBookVO.CODE_STATUS_ALL, new ArrayList<CodeBookVO>());
				codeMap.put(codeType, map);
			}

			if (isCodeBookUsed(codeBook)) {
				map.get(CodeBookVO.CODE_STATUS_USED).add(codeBook);
			} else {
				map.get(CodeBookVO.CODE_STATUS_UNUSED).add(codeBook);
			}
			map.get(CodeBookVO.CODE_STATUS_ALL).add(codeBook);
			//子代码放入subCodesMap
			if(codeBook.getParentId() != null){
				if(!subCodesMap.containsKey(codeBook.getParentId())){
					List<CodeBookVO> subList = new ArrayList<CodeBookVO>();
					subCodesMap.put(codeBook.getParentId(),subList);
				}
				List<CodeBookVO> subList = subCodesMap.get(codeBook.getParentId());
				subList.add(codeBook);
			}
		}
		// Readers take no lock; the fields are volatile, so a reader that sees a new map reference
		// also sees that map fully built.
		CodeBookHelper.subCodesMap = subCodesMap;
		CodeBookHelper.codeBookMap = codeBookMap;
		CodeBookHelper.codeMap = codeMap;
		// The count is the input size; entries dropped by duplicate values in codeBookMap are
		// still counted.
		logger.debug("对内存中的CodeBook(重)载入结束，本次载入数量="+list.size());
	}
}
