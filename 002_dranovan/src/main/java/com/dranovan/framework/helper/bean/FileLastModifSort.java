/*
 * Orders files by last-modified time, oldest first; files with the same timestamp compare as
 * equal.
 */
package com.dranovan.framework.helper.bean;

import java.io.File;
import java.util.Comparator;

public class FileLastModifSort implements Comparator<File> {
	@Override
	public int compare(File arg0, File arg1) {  
        if (arg0.lastModified() > arg1.lastModified()) {  
            return 1;  
        } else if (arg0.lastModified() == arg1.lastModified()) {  
            return 0;  
        } else {  
            return -1;  
        }  
    }
}
