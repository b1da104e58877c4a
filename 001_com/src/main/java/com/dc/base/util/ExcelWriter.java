/*
 * Exports a list of row objects to .xls through the jxl library, with one column per field name
 * and the matching header text above it. Every constructor builds default cell styles and checks
 * heads and field names. The setters add an index column, a raw field-name row, extra trailing
 * cells and per-field converters, and they must be called before any write call. The write methods
 * split the values into chunks of MAX_SIZE_PER_SHEET and pass each chunk to writeSheet. Chunks go
 * to sheets of one workbook, to separate workbooks zipped together, or to a stream or pipe.
 * writeSheet reads each cell through a getter that it finds by reflection and caches across rows.
 */
package com.dc.base.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExcelWriter {
	
	public final static Log LOG = LogFactory.getLog(ExcelWriter.class);
	
	/**
	 * Number of data rows per sheet or per zipped file. With at most three header rows above them,
	 * a sheet stays under the 65536-row limit of the .xls format.
	 */
	private static final int MAX_SIZE_PER_SHEET = 65500;
	
	/**
	 * 支持数据文件转换接口
	 *
	 */
	public static interface Convertor {
		/**
		 * Receives the getter's raw value, which may be null, and returns what the cell prints
		 * through toString. A null result gives an empty cell.
		 */
		public Object convert( Object v );
	}//
	
	/**
	 * When set, column 0 gets this heading and 1-based row numbers that restart on each sheet, and
	 * every other column moves right by one.
	 */
	private String indexName;
	/**
	 * Extra cell texts for a row, keyed by the row's index within the current sheet's chunk. On
	 * the second sheet, key 0 therefore matches the 65501st value.
	 */
	private Map<Integer, List<String>> moreDataValues;
	/**
	 * Base sheet name; when empty, the default literal is used. Sheets after the first append
	 * their 1-based number.
	 */
	private String sheetTitle; // sheet title
	
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	/**
	 * When true, a second header row holds the raw field names, and that row is set collapsed.
	 */
	private boolean needFieldName = false ; 
	public void setNeedFieldName( boolean needFieldName ){
		this.needFieldName = needFieldName ;
	}
	
	public void setMoreDataValues(Map<Integer, List<String>> moreDataValues) {
		this.moreDataValues = moreDataValues;
	}

	private WritableCellFormat titleStyle;
	private WritableCellFormat headStyle;
	private WritableCellFormat valueStyle;
	private String            title;                   //导出EXCEL标题值
	private String[]          heads;                   //导出EXCEL表头值数组
	private String[]          fieldNames;              //导出EXCEL字段名称
	private List              values;                  //导出EXCEL内容值
	// field fetching
	private Map<String, Method> methodMap;             //字段对应的取值方法
	/**
	 * Together with methodMap, this caches the lookup result per field name, so analysisMethod
	 * runs at most once per field for the life of the writer.
	 */
	private List<String>        noMethodFieldNames;    //没有对应取值方法的字段名称
	private Map<String, Convertor> convertorMap ;      //导出属性转换的方法

	/**
	 * 本方法用于构造普通的EXCEL输出方案
	 * 
	 * @param title  大标题(可为空)
	 * @param heads  表头
	 * @param fieldNames 表头相对应字段名称
	 * @param values 表头对应的数据
	 */
	public ExcelWriter(String title,String[] heads,String[]fieldNames,List values) {
		// A WriteException here is only logged. Any style not yet built stays null, and
		// construction continues.
		try {
			WritableFont titleFont = new WritableFont(WritableFont.TIMES, 12,
					WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK);
			this.titleStyle = new WritableCellFormat(titleFont);
			this.titleStyle.setAlignment(Alignment.CENTRE);
			this.titleStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
			this.titleStyle.setBorder(Border.ALL, BorderLineStyle.THIN);

			WritableFont headtFont = new WritableFont(WritableFont.TIMES, 11,
					WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK);
			this.headStyle = new WritableCellFormat(headtFont);
			this.headStyle.setAlignment(Alignment.CENTRE);
			this.headStyle.setVerticalAlignment(VerticalAlignment.CENTRE);

			WritableFont valueFont = new WritableFont(WritableFont.TIMES, 11,
					WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK);
			this.valueStyle = new WritableCellFormat(valueFont);
			this.valueStyle.setAlignment(Alignment.CENTRE);
			this.valueStyle.setVerticalAlignment(VerticalAlignment.CENTRE);
		} catch (WriteException e) {
			LOG.info("Excel输出样式初始化失败!",e);
		}
		this.title = title;
		this.heads = heads;
		this.fieldNames = fieldNames;
		this.values = values;
		
		// Empty arrays are rejected. A null array fails on .length with a NullPointerException.
		if (heads.length == 0 || fieldNames.length == 0) {
			throw new IllegalArgumentException("不能处理heads或fieldNames长度为0的数据!");
		}
		
		if (heads.length != fieldNames.length) {
			
		}
		 
		// These maps start empty. writeSheet fills the first two lazily, and addConvert fills the
		// third.
		methodMap = new HashMap();
		noMethodFieldNames = new ArrayList();
		convertorMap = new HashMap() ;
	}
	
	public ExcelWriter(String[] heads, String[] fieldNames, List values) {
		this(null, heads, fieldNames, values);
	}

	public ExcelWriter(List<String> heads, List<String> fieldNames, List values) {
		this(null, heads, fieldNames, values);
	}
	
	public ExcelWriter(String title, List<String> heads, List<String> fieldNames, List values) {
		this(title, 
				heads.toArray(new String[0]), 
				fieldNames.toArray(new String[0]), 
				values
				);
	}
	/**
	 * 
	 * @param sheetTitle 单独指定excel的某个sheet标题
	 * @param title
	 * @param heads
	 * @param fieldNames
	 * @param values
	 */
	public ExcelWriter(String sheetTitle, String title, List<String> heads, List<String> fieldNames, List values) {
		this(sheetTitle, title, 
				heads.toArray(new String[0]), 
				fieldNames.toArray(new String[0]), 
				values
				);
	}
	/**
	 * 
	 * @param sheetTitle 单独指定excel的某个sheet标题
	 * @param title
	 * @param heads
	 * @param fieldNames
	 * @param values
	 */
	public ExcelWriter(String sheetTitle, String title, String[] heads, String[] fieldNames, List values) {
		this(title, heads, fieldNames, values);
		this.sheetTitle = sheetTitle;
	}
	
	public ExcelWriter(WritableCellFormat titleStyle,
			WritableCellFormat headStyle, WritableCellFormat valueStyle,
			String title, List<String> heads, List<String> fieldNames, List values) {
		this(title, heads, fieldNames, values);
		// A null argument keeps the default style built by the delegated constructor.
		if (titleStyle != null) {
			this.titleStyle = titleStyle;
		}
		if (headStyle != null) {
			this.headStyle = headStyle;
		}
		if (valueStyle != null) {
			this.valueStyle = valueStyle;
		}
	}
	
	public ExcelWriter(WritableCellFormat titleStyle,
			WritableCellFormat headStyle, WritableCellFormat valueStyle,
			String title, String[] heads, String[] fieldNames, List values) {
		this(title, heads, fieldNames, values);
		if (titleStyle != null) {
			this.titleStyle = titleStyle;
		}
		if (headStyle != null) {
			this.headStyle = headStyle;
		}
		if (valueStyle != null) {
			this.valueStyle = valueStyle;
		}
	}
	/**
	 * 根据给定的文件路径生成Excel文档文件.
	 * @param file
	 * @throws IOException
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
	public void  writeFile(File file) throws IOException, RowsExceededException, WriteException {
		// The target file must already exist before jxl writes the workbook into it.
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		WritableWorkbook wwb = Workbook.createWorkbook(file);
		this.writeExcel(wwb);
	}
	/**
	 * 大批量导出EXCEL的方法.
	 * 大于最大行数根据MAX_SIZE_PER_SHEET个数进行平均分配原始数据为多个数据列表 按照列表进行多个文件的创建,
	 * 最后打包为ZIP文件.
	 * @param file
	 * @throws WriteException 
	 * @throws RowsExceededException 
	 * @throws IOException 
	 */
	public void writeZipFile(File file) throws IOException, RowsExceededException, WriteException{
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		// Each call uses a fresh random folder under the system temp directory for the part files,
		// and the folder is deleted after zipping.
		String folder = System.getProperty("java.io.tmpdir")
		+ File.separator + UUID.randomUUID();// 设置压缩文件打包后的临时文件夹
		String localTile;
		if(StringUtils.isNullString(this.sheetTitle)){
			localTile = "新选项卡";
		} else {
			localTile = this.sheetTitle;
		}
		WritableWorkbook wwb ;
		WritableSheet ws;
		int i;
		// Writes each full chunk to its own file, 1.xls, 2.xls and so on, while more values remain
		// beyond it. For example, 140000 values give files 1 and 2 with 65500 rows each, and 3.xls
		// then takes the last 9000.
		for(i =0 ; (i+1)*MAX_SIZE_PER_SHEET < this.values.size(); i++){
			wwb = Workbook.createWorkbook(DcFileUtils.makeFile(folder
					+ System.getProperty("file.separator") + (i + 1) + ".xls"));
			ws = wwb.createSheet(localTile, 0);
			List sub = this.values.subList(i*MAX_SIZE_PER_SHEET, (i+1)*MAX_SIZE_PER_SHEET);
			this.writeSheet(ws, sub);
			wwb.write();
			wwb.close();
		}
		// The final chunk is always written, even when values is empty, so the zip holds at least
		// one file.
		wwb = Workbook.createWorkbook(DcFileUtils.makeFile(folder
				+ System.getProperty("file.separator") + (i + 1) + ".xls"));
		ws = wwb.createSheet(localTile, 0);
		List sub = this.values.subList(i*MAX_SIZE_PER_SHEET, this.values.size());
		this.writeSheet(ws, sub);
		wwb.write();
		wwb.close();
		
		// The archive entries sit under the temporary folder's name, because ZipUtils includes the
		// source directory itself in each entry path.
		ZipUtils.createZip(folder, file.getAbsolutePath());
		DcFileUtils.deleteDirectory(new File(folder));	
	}
	/**
	 * 将EXCEL文档写进输出流中
	 * @param outputStream
	 * @throws IOException
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
	public void  writeToOutStream(OutputStream outputStream) throws IOException, RowsExceededException, WriteException {
		WritableWorkbook wwb = Workbook.createWorkbook(outputStream);
		this.writeExcel(wwb);
	}
	/***
	 * 在后台线程中将EXCEL文档写入管道输出流, 返回与之连接的管道输入流供读取.
	 */
	public InputStream  writeToInputStreamBack() throws IOException {
		// The pipe buffer is bounded, so the writer blocks until the caller reads. Writing and
		// reading on one thread would deadlock, which is why the writing runs on a new thread.
		final PipedInputStream pis = new PipedInputStream();
		final PipedOutputStream pos = new PipedOutputStream();
		//管道输出流连接管道输入流
      pos.connect(pis);//管道输出流要调用此方法和管道输入流连接。
		new Thread(){
			@Override
			public void run() {
				try {
					writeToOutStream(pos); //管道输出流输出到管道输入流
				} catch (Exception e) {
					LOG.error("向流中输出excel失败!",e);
				}
				finally{
					try {
						pos.close();
					} catch (IOException e) {
						LOG.error("流通道关闭失败!",e);
					}//关闭管道连接
				}
			}
		}.start();
		return pis;
	}
	private void writeExcel(WritableWorkbook wwb)
			throws RowsExceededException, WriteException, IOException {
		String localTile;
		if(StringUtils.isNullString(this.sheetTitle)){
			localTile = "新选项卡";
		} else {
			localTile = this.sheetTitle;
		}
		int i;
		WritableSheet ws;
		String sheetName = localTile;
		// Sheets are named base, base2, base3 and so on, at index i. For example, 70000 values
		// give sheet base with 65500 rows, then base2 with 4500 rows after the loop.
		for(i =0 ; (i+1)*MAX_SIZE_PER_SHEET < this.values.size(); i++){
			if(i > 0){ //命名sheet名称以区分
				sheetName = localTile + (i+1);
			}
			
			ws = wwb.createSheet(sheetName, i);
			List sub = this.values.subList(i*MAX_SIZE_PER_SHEET, (i+1)*MAX_SIZE_PER_SHEET);
			this.writeSheet(ws, sub);
		}
		if(i > 0){
			sheetName = localTile + (i+1);
		}
		// The last chunk is always written, so an empty values list still yields one sheet with
		// headers only.
		ws = wwb.createSheet(sheetName, i);
		List sub = this.values.subList(i*MAX_SIZE_PER_SHEET, this.values.size());
		this.writeSheet(ws, sub);
		// Nothing reaches the target until write is called; close follows, so this workbook cannot
		// be written again.
		wwb.write();
		wwb.close();
	}
	
	private void writeSheet(WritableSheet ws, List values) throws WriteException, RowsExceededException {
		Object obj = null;
		int col_offste = 0;
		int row_offset = 0;
		if ( !StringUtils.isNullString(indexName)) {
			col_offste = 1;
		}
		if (!StringUtils.isNullString(title)) {
			// The title goes in row 0 over the middle column, computed with integer division: 5
			// heads plus an index column give (5-1+1)/2 = 2. The heads row then moves to row 1.
			ws.addCell(new Label((int) Math.floor(((heads.length - 1 + col_offste)/2)), row_offset++, title,this.titleStyle));
		}
		if (!StringUtils.isNullString(indexName)) {
			ws.addCell(new Label(0, row_offset,indexName, this.headStyle));
			ws.setColumnView(0, 15);
		} 
		//写入字段汉字表头
		for (int i = 0; i < heads.length; i++) {
			ws.addCell(new Label(i + col_offste, row_offset, this.heads[i], this.headStyle));
			ws.setColumnView(i, 15);   
		}	
		//写入字段英文名称
		if( this.needFieldName ) {
			row_offset++;
			for (int i = 0; i < this.fieldNames.length; i++) {
				ws.addCell(new Label(i + col_offste, row_offset, this.fieldNames[i], this.headStyle));
				ws.setRowView(row_offset, true);
			}	
			
		}
		
		// Data row i goes at i + 1 + row_offset, one row below the last header. With a title and a
		// field-name row, row_offset is 2, so the first value lands in row 3.
		for (int i = 0; i < values.size(); i++) {
			if ( !StringUtils.isNullString(indexName)) {
				ws.addCell(new Label(0, i + 1 + row_offset, String
						.valueOf(i + 1), valueStyle));
			}
			obj = values.get(i);
			for (int j = 0, size = fieldNames.length; j < size; j++) {
				Label labelC;
				String field = fieldNames[j];
				// The lookup runs only the first time a field is seen, on whichever row object
				// comes first. Later rows reuse that Method, so an object of another class makes
				// invoke fail and leaves a blank cell.
				if (!methodMap.containsKey(field)
					&& !noMethodFieldNames.contains(field)) {
					analysisMethod(obj, field);
				}
				Object value = null;
				// Any failure in the getter or the converter is logged at debug level and leaves
				// value null. The finally block still writes the cell, so each field gets a cell
				// in every row.
				try {
					// 通过method方式
					if (methodMap.get(field) != null) {
						value = methodMap.get(field).invoke(obj);
						// Converters apply only when a getter exists, and they receive its raw
						// value, even when it is null.
						if (convertorMap.containsKey(field)) {
							value = convertorMap.get(field).convert(value);
						}
					}
				} catch (Exception e) {
					LOG.debug("无法获取当前字段("+field+")的值!如果是附加字段,请无视此异常.", e);
				}finally {
					ws.addCell(labelC = new Label(
						j + col_offste,
						i + 1 + row_offset ,
						value == null ? "": value.toString(),
						valueStyle));
				}
			}
			// Extra cells follow the last field column. With 3 fields and an index column, the
			// first extra text goes in column 4.
			if ( moreDataValues != null ) {
				List<String> moreDatas = moreDataValues.get(i);
				if ( moreDatas != null ) {
					for ( int j = 0, size = moreDatas.size(); j < size; j++) {
						Label labelC;
						ws.addCell(labelC = new Label(
							fieldNames.length + j + col_offste,
							i + 1 + row_offset,
							moreDatas.get(j) == null ? "" : moreDatas.get(j),
							valueStyle
							));
					}
				}
			}

			
			
		}//end for.
		
	}
	
	/**
	 * Registers a converter for a field name. A second call with the same name replaces the first,
	 * and the change affects rows written afterwards.
	 */
	public void addConvert( String name, Convertor convertor ) {
		convertorMap.put(name, convertor);
	}
	
	
	/**
	 * The field must be declared on the object's own class, not a superclass, and so must a
	 * no-argument getter named "get" plus StringUtils.upperFirstChar(field). A getter that is not
	 * public is made accessible before it is cached. Any failure, including a null row object,
	 * marks the field as having no getter for the life of the writer.
	 */
	private void analysisMethod(Object obj, String field) {
		try
        {
            obj.getClass().getDeclaredField(field);
            Method method = obj.getClass().getDeclaredMethod("get" + StringUtils.upperFirstChar(field));
            if (!Modifier.isPublic(method.getModifiers()))
                method.setAccessible(true);
            methodMap.put(field, method);
        }
        catch(Exception e)
        {
        	noMethodFieldNames.add(field);
            LOG.debug("给定的fieldNames中含有名称: " + field + ", 但给定的数据对象不含此名称的字段.错误原因:" +  e  );
        }
	}
	
	
}//end.
