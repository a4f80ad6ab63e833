// Stand-in of the push SDK: reads one of the app's own files.
package com.syvodor.push.tool;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TempFileReader {
	private Context context;
	private String name;

	public TempFileReader(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/** 文件的内容；没有文件时为 null */
	public String read() {
		try {
			InputStream in = context.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
