/*
 * Packs a file or a whole directory tree into a zip archive at a given path. createZip opens the
 * output stream, passes it to the recursive writeZip, and closes it at the end. writeZip walks
 * directories depth first and prefixes each entry with the names of the directories above it. It
 * copies each regular file into the archive in 1024-byte chunks. Failures are logged and not
 * rethrown.
 */
package com.dc.base.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ZIP压缩包工具类
 * <p>ZIP压缩包工具类.</p>
 * <p>把一堆的文件打成一个ZIP包</p>
 */
public class ZipUtils {

	private static final Log log = LogFactory.getLog(ZipUtils.class);
	
	private ZipUtils(){
		
	}
	/**
	 * 从本地生成Zip压缩包
	 * @param sourcePath 压缩源地址,可以是文件夹
	 * @param zipPath 压缩目标地址
	 */
	public static void createZip(String sourcePath,String zipPath) {
		ZipOutputStream zos = null;
		try {
			// If the output file cannot be opened, the error is logged and no archive is written.
			zos = new ZipOutputStream(new FileOutputStream(zipPath));
			ZipUtils.writeZip(new File(sourcePath), "", zos);
		}catch (FileNotFoundException e) {

			log.error("创建ZIP文件失败",e);
			
		}finally {
			if(zos != null){
				try {
					zos.close();
				} catch (IOException e) {
					log.error("创建ZIP文件失败",e);
				}
			}
		}
	}
	
	/**
	 * 以递归的方式，将各级目录中的文件写入Zip
	 * @param file  源
	 * @param parentPath  如果是目录源，需要读取的相对路径空间
	 * @param zos 压缩目标流
	 */
	private static void writeZip(File file, String parentPath, ZipOutputStream zos) {  
		    // A source path that does not exist adds nothing and raises no error.
		    if(file.exists()){  
		        if(file.isDirectory()){//处理文件夹  
		            // The directory's own name is included, so zipping folder abc that holds 1.xls
		            // gives the entry abc/1.xls, with the platform separator in place of the
		            // slash.
		            parentPath+=file.getName()+File.separator;  
		            File [] files=file.listFiles();
		            for(File f:files){  
		            	ZipUtils.writeZip(f, parentPath, zos);  
		            }  
		        }else{  
		            DataInputStream dis=null;  
		            try {  
		                FileInputStream fis = new FileInputStream(file);
		                dis=new DataInputStream(new BufferedInputStream(fis));  
		                // Each regular file becomes one entry, named by the accumulated directory
		                // prefix followed by its own name.
		                ZipEntry ze = new ZipEntry(parentPath + file.getName());  
		                zos.putNextEntry(ze);  
		                byte [] content=new byte[1024];  
		                int len;  
		                // Bytes are read straight from fis. Closing dis in the finally block also
		                // closes fis through the wrapper chain.
		                while((len=fis.read(content))!=-1){  
		                    zos.write(content,0,len);  
		                    zos.flush();  
		                }  
		            } catch (FileNotFoundException e) {  
		                log.error("创建ZIP文件失败",e);
		            } catch (IOException e) {  
		            	log.error("创建ZIP文件失败",e);
		            }finally{  
		                //关闭流  
		                try {  
		                    if(dis!=null)  
		                        dis.close();  
		                } catch (IOException e) {  
		                	log.error("创建ZIP文件失败",e);
		                }  
		            }  
		        }  
		    }  
	 
	} 


}
