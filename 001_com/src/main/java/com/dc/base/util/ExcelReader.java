/*
 * Maps rows of a jxl workbook onto new instances of a bean class and iterates over them. A title
 * row and a field-name row are read first. Each field-name column is linked to the bean's declared
 * setter for a field of that name, and columns with no match are gathered as per-row extra data.
 * Iteration walks data rows sheet by sheet, or stays on one sheet when a sheet index is given.
 * Rows the caller flags as bad are kept, with optional messages, and can be written out as a new
 * workbook, either to a file or through a pipe.
 */
package com.dc.base.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Returns itself as its iterator, so it is single-pass. next() may return null for a row that
 * failed to map, and the row-index setters work only before the first hasNext().
 */
public class ExcelReader<E> implements Iterator<E>, Iterable<E> {
	public static final Log LOG = LogFactory.getLog(ExcelReader.class);
	
	/**
	 * Identity sentinel in methodMap for columns that have a name but no usable setter; next()
	 * stores such cells as extra data.
	 */
	private static final Entry EMPTY_ENTRY = new Entry();
	
	/**
	 * The same map serves every row: next() clears it, so callers must copy it before the next
	 * call.
	 */
	private Map<String, String> currentRowOtherData;	
	private List<OtherDataBean> currentRowOtherDataByList;	//按列顺序保存附加数据
	
	private Sheet currentSheet;		//当前返回的Sheet
	private List<String> fieldNames;	//字段列表
	private List<Cell[]> headRows;	//标题行rows
	/**
	 * Keyed by column index; a missing key means the field-name cell was blank, and the column is
	 * ignored.
	 */
	private Map<Integer, Entry> methodMap;	//列与方法的对应关系
	
	private int maxSheets = 0; 			//excel中包含的sheets数量

	private int titleRowIndex = 0;		//标题行
	private int fieldDefineRowIndex = 1;	//字段定义行
	private int dataStartRowIndex = 2;		//数据开始行
	
	private int currenSheetMaxRows = 0;	//当前sheet的最大行数
	private int currentSheetIndex = 0;
	/**
	 * Starts at the data start row; hasNext() treats this equality as the sign that a sheet's row
	 * count must be loaded.
	 */
	private int currentRowIndex = dataStartRowIndex;		//当前读取行
	
	/**
	 * Set by the first hasNext(); after that the three row-index setters throw.
	 */
	private boolean isStartIte = false;	//是否已开始遍历,当遍历后,一些配置性变量将锁定
	
	/**
	 * True when built with a sheet index; iteration then ends with that sheet instead of moving
	 * on.
	 */
	private boolean isSheetSplit = false;
	
	private Class<E> clz;
	private Workbook workbook;	//excel对象
	
	private List<Cell[]> errorRows;	//错误记录行
	private List<String> errorMsgs; //错误信息
	
	public ExcelReader(File file, Class<E> clz) throws BiffException, IOException {
		this.clz = clz;
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		
		workbook = Workbook.getWorkbook(file);
		maxSheets = workbook.getSheets().length;
		
		// Checking sheet 0 here makes a sheet with fewer than two rows fail at construction. The
		// mapping is rebuilt at the first hasNext() with the row indices current then.
		analysisStructure(workbook.getSheets()[0]);
		
		this.errorRows = new ArrayList<Cell[]>();
		this.errorMsgs = new ArrayList<String>();
	} 
	
	public ExcelReader(File file, Class<E> clz, int sheetIndex) throws BiffException, IOException {
		this.clz = clz;
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		
		workbook = Workbook.getWorkbook(file);
		maxSheets = workbook.getSheets().length;
		
		// An index past the last sheet is logged and rejected; for example, with 3 sheets, index 3
		// fails.
		if (sheetIndex > (maxSheets-1)) {
			LOG.error("页码超出最大范围,共" + maxSheets + "页," + "当前请求页码" + sheetIndex);
			throw new UnsupportedOperationException();
		}
		
		analysisStructure(workbook.getSheets()[sheetIndex]);
		
		this.errorRows = new ArrayList<Cell[]>();
		this.errorMsgs = new ArrayList<String>();
		
		isSheetSplit = true;
		currentSheetIndex = sheetIndex;	
	}
	
	public void setTitleRowIndex(int titleRowIndex) {
		if (isStartIte) {
			throw new ConcurrentModificationException();
		}
		
		this.titleRowIndex = titleRowIndex;
	}
	public void setFieldDefineRowIndex(int fieldDefineRowIndex) {
		if (isStartIte) {
			throw new ConcurrentModificationException();
		}
		
		this.fieldDefineRowIndex = fieldDefineRowIndex;
	}
	public void setDataStartRowIndex(int dataStartRowIndex) {
		if (isStartIte) {
			throw new ConcurrentModificationException();
		}
		
		this.dataStartRowIndex = dataStartRowIndex;
		// Keeps the read position in step, since iteration begins at currentRowIndex.
		this.currentRowIndex = this.dataStartRowIndex;
	}
	
	public ExcelReader(String filePath, Class<E> clz) throws BiffException, IOException {
		this(new File(filePath), clz);
	}
	
	public ExcelReader(String filePath, Class<E> clz, int sheetIndex) throws BiffException, IOException {
		this(new File(filePath), clz, sheetIndex);
	}
	
	/**
	 * Builds fieldNames and methodMap from the title and field-define rows of the given sheet. A
	 * column maps only when the bean declares a field of that name and a setter named "set" plus
	 * the name with its first letter raised, taking exactly the field's type. Inherited members
	 * are not found, since only declared ones are searched. Any lookup failure makes the column
	 * extra data.
	 */
	private void analysisStructure(Sheet sheet) throws IOException {
		if (sheet.getRows() < 2) {
			throw new IOException("上传文件格式不符合要求!");
		}
		
		this.headRows = new ArrayList<Cell[]>();
		this.fieldNames = new ArrayList<String>();
		this.currentRowOtherData = new LinkedHashMap<String, String>();
		this.currentRowOtherDataByList=new ArrayList<OtherDataBean>();
		
		Cell[] titleRow = sheet.getRow(titleRowIndex);	//标题行
		Cell[] fieldDefineRow = sheet.getRow(fieldDefineRowIndex);	//字段定义行
		
		headRows.add(titleRow);
		headRows.add(fieldDefineRow);

		methodMap = new HashMap<Integer, Entry>();	
		
		int i; 
		for (i = 0; i < fieldDefineRow.length; i++) {
			Cell cell = fieldDefineRow[i];
			String fieldName = cell.getContents().trim();
			
			// Blank names keep their slot so that fieldNames stays indexed by column, but they get
			// no methodMap entry.
			if (StringUtils.isNullString(fieldName)) {
				fieldNames.add(fieldName);
				continue;
			}
			
			fieldNames.add(fieldName);
			try {
				Field field = clz.getDeclaredField(fieldName);
				Class fType = field.getType();
				Method method = clz.getDeclaredMethod("set" + StringUtils.upperFirstChar(fieldName), fType);
				if (!Modifier.isPublic(method.getModifiers())) {
					// Lets non-public setters be invoked reflectively.
					method.setAccessible(true);
				}
				Entry entry = new Entry(method, fType);
				methodMap.put(i, entry);
			} catch (Exception e) {
				methodMap.put(i, EMPTY_ENTRY);
				LOG.debug("无法将当前字段(" +fieldName + ")与给定的javabean匹配!" +
						"如果是附加字段,请无视此异常.", e);
			}
		}
		
		//如果fieldNames中数量较少
		if (fieldNames.size() < titleRow.length) {
			// Titles fill in names for the rest of the columns, counted from the number of
			// field definition cells. Example: 3 cells and 5 titles give columns 3 and 4 the names
			// of their titles, as extra data.
			for (i = fieldNames.size(); i < titleRow.length; i++) {
				fieldNames.add(titleRow[i].getContents().trim());
				methodMap.put(i, EMPTY_ENTRY);
			}
		}
		
	}
	
	@Override
	public boolean hasNext() {
		boolean z = false;
		if (!this.isStartIte) {
			try {
				// Runs only on the first call, so index setters used after construction take
				// effect; later sheets reuse this mapping.
				analysisStructure(workbook.getSheet(currentSheetIndex));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		this.isStartIte = true;	//设置是否已开始遍历的标志为true
		
		// True at the start of each sheet, including after the move to the next sheet below, so
		// the sheet and its row count are loaded then.
		if (currentRowIndex == dataStartRowIndex) {	//一次初始化
			currentSheet = workbook.getSheet(currentSheetIndex);
			currenSheetMaxRows = currentSheet.getRows();
		}
		
		
		// Example: with data starting at row 2 and a sheet of 5 rows, rows 2, 3 and 4 are
		// readable, and at index 5 the reader moves to the next sheet.
		if (currentRowIndex >= currenSheetMaxRows) {
			//按页读取时不进入下一页
			if (!isSheetSplit) {
				currentSheetIndex++;	//修改当前读取的sheet号
				currentRowIndex = dataStartRowIndex;
				
				if (currentSheetIndex < maxSheets) {
					// The recursion skips sheets that have no data rows; once the last sheet is
					// used up, the result stays false.
					z = hasNext();
				}
			}
			
		} else {
			z = true;
		}
		
		return z;
	}

	@Override
	public E next() {
		E domain = null;

		// Null when hasNext() was never called; then nothing is read and the position does not
		// move.
		if (currentSheet != null) {
			try {
				// The bean needs an accessible no-argument constructor.
				domain = clz.newInstance();
				Cell[] cells = currentSheet.getRow(currentRowIndex);
				
				currentRowOtherData.clear();
				currentRowOtherDataByList.clear();
				
				for (int i = 0; i < cells.length; i++) {
					Cell cell = cells[i];
					String stringValue = StringUtils.replaceBlank(cell.getContents());
					Entry entry = methodMap.get(i);
					
					// Columns with a blank field name, or beyond those known from the header rows,
					// are skipped.
					if (entry == null) {

					} else if (EMPTY_ENTRY == entry) {
						
						currentRowOtherData.put(fieldNames.get(i), stringValue);
						//按列顺序保存附加数据
						currentRowOtherDataByList.add(new OtherDataBean(fieldNames.get(i), stringValue));

					} else {
						Object value = BeanUtils.convertValue(entry.getType(), stringValue);
						Method method = entry.getMethod();
						Class<?> paramClass = method.getParameterTypes()[0];
						
						// The setter is called only for a non-null converted value whose class
						// fits the parameter, counting boxing; otherwise the field keeps its
						// default.
						if (value != null && org.apache.commons.lang.ClassUtils.isAssignable(value.getClass(), paramClass, true)) {
							entry.getMethod().invoke(domain, value);
						}
					}
				}
			} catch (Exception e) {
				// Any failure in the row yields null for that row rather than stopping iteration.
				e.printStackTrace();
				domain = null;
			} finally {
				// Advances even on failure, so a bad row is not retried and setCurrentError() can
				// still find it at currentRowIndex - 1.
				currentRowIndex++;
			}
		}
		
		return domain;
	}
	
	public Map<String, String> getMoreData() {
		return currentRowOtherData;
	}
	
	public List<OtherDataBean> getMoreDataByList(){
		return this.currentRowOtherDataByList;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException(); 
	}
	
	/**
	 * 将当前行置于错误中,不设置错误信息.
	 */
	public void setCurrentError() {
		// Records the row last returned by next().
		this.errorRows.add(currentSheet.getRow(currentRowIndex - 1));
	}
	
	/**
	 * 将当前行置于错误中,设置错误信息.
	 */
	public void setCurrentError(String msg) {
		// Messages are paired with error rows by position only, so mixing this with the no-message
		// form shifts later messages onto other rows.
		this.errorMsgs.add(msg);
		setCurrentError();
	}
	
	public boolean hasError() {
		return !this.errorRows.isEmpty();
	}
	
	public void writeErrorFile(File file) throws IOException, WriteException {
		if (!this.errorRows.isEmpty()) {
			//目标excel错误文件
			if (!file.exists()) {
				file.createNewFile();
			}
			
			WritableWorkbook wwb = Workbook.createWorkbook(file);
			writeErrorData(wwb);
		}
	}
	
	/**
	 * Writes the two header rows and then each error row, cell by cell as text labels, into one
	 * sheet, then writes and closes the workbook.
	 */
	private void writeErrorData(WritableWorkbook wwb) throws IOException, WriteException {
		WritableSheet wSheet = wwb.createSheet("未处理记录", 0);
		
		int headRowSize = headRows.size();
		int headSize = headRows.get(0).length;
		// Error rows follow the header rows, so each row's list index equals its sheet row.
		headRows.addAll(this.errorRows);
		
		for (int i = 0; i < headRows.size(); i++) {
			Cell[] cells = headRows.get(i);
			
			int cellsSize = cells.length;
			
			for (int j = 0; j < cellsSize; j++) {
				Label label = new Label(j, i, cells[j].getContents());

				try {
					wSheet.addCell(label);
				} catch (Exception e) {
					LOG.error("输出错误Excel文件,第" + (i+1) + "行,第" + (j+1) + "列出错, 应输出数据为:" + cells[j].getContents() + ", 错误原因为:" + e);
				}
			}
			
			int errorSize = errorMsgs.size();
			if (i < errorSize) {
				String errorMsg = errorMsgs.get(i);
				try {
					// Message i goes in the column just past the last title, on row i +
					// headRowSize. With two header rows and five titles, the first message lands
					// in column 5, row 2, beside the first error row.
					wSheet.addCell(new Label(headSize, (i + headRowSize), errorMsg));
				} catch (Exception e) {
					LOG.error("输出错误Excel文件,第" + (i+headRowSize+1) + "行,第" + (headSize+1) + "列出错, 应输出数据为:" + errorMsg + ", 错误原因为:" + e);
				}
			}
		}
		
		wwb.write();
		wwb.close();
	}
	
	/**
	 * A new thread writes the workbook into a pipe, and the read end is returned at once so the
	 * caller reads while that thread writes. pos is closed in finally so the reader sees end of
	 * stream even when writing fails. Unlike writeErrorFile, this writes even when there are no
	 * error rows.
	 */
	public InputStream writeErrorToInputStreamBack() throws IOException {
		final PipedInputStream pis = new PipedInputStream();
		final PipedOutputStream pos = new PipedOutputStream();
		
		pos.connect(pis);
		
		Thread t = new Thread() {
			public void run() {
				try {
					WritableWorkbook wwb = Workbook.createWorkbook(pos);
					writeErrorData(wwb);
				} catch (Exception e) {
					LOG.error("向流中输出excel失败!", e);
				} finally {
					try {
						pos.close();
					} catch (IOException e) {
						LOG.error("流通道关闭失败!", e);
					}
				}
			}
		};
		t.start();
		
		return pis;
	}
	
	/**
	 * Counts data rows in every sheet, even when reading is confined to one sheet. A sheet of 10
	 * rows with data starting at row 2 counts 8, and a sheet shorter than the start counts 0.
	 */
	public int getTotalSize() {
		int totalRows = 0;
		for (int i = 0; i < maxSheets; i++) {	
			Sheet sheet = workbook.getSheet(i);
			int dataRows = sheet.getRows() - dataStartRowIndex;
			if (dataRows <= 0) {
				dataRows = 0;
			}
			totalRows += dataRows;
		}
		
		return totalRows;
	}
	
	public int getTotalSize(int sheetIndex){//获得某一页的数据量
		Sheet sheet = workbook.getSheet(sheetIndex);
		
		int dataRows = sheet.getRows() - dataStartRowIndex;
		
		if (dataRows <= 0) {
			dataRows = 0;
		}
		
		return dataRows;
	}
	
	@Override
	public Iterator<E> iterator() {
		// Returns the same object, so a second loop continues where the first stopped.
		return this;
	}
	
	/**
	 * One extra-data cell, holding its column name and its cell text, kept in column order.
	 */
	public static class OtherDataBean{
		private String tilte;
		private String value;
		
		public OtherDataBean(){}
		public OtherDataBean(String tilte,String value){
			super();
			this.tilte=tilte;
			this.value=value;
		}
		public String getTilte() {
			return tilte;
		}
		public void setTilte(String tilte) {
			this.tilte = tilte;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
	/**
	 * Setter and target type for one column; the no-argument form builds the sentinel with both
	 * left null.
	 */
	private static class Entry {
		private Method method;
		private Class type;
		
		public Entry() {
			super();
		}
		
		public Entry(Method method, Class type) {
			this.method = method;
			this.type = type;
		}
		
		public Method getMethod() {
			return method;
		}
		public void setMethod(Method method) {
			this.method = method;
		}
		public Class getType() {
			return type;
		}
		public void setType(Class type) {
			this.type = type;
		}
		
	}
	
}
