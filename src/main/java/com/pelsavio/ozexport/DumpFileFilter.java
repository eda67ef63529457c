/*
 * Accepts only files whose names end in ".dump".
 */
package com.pelsavio.ozexport;

import java.io.File;
import java.io.FilenameFilter;

class DumpFileFilter implements FilenameFilter {

	public boolean accept(File folder, String name) {
		return name.endsWith(".dump");
	}

}
