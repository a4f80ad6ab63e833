// Stand-in of the push SDK: writes one of the app's own files.
package com.syvodor.push.tool;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

public class LogFileWriter {
	private Context context;
	private String name;
	private boolean append;

	public LogFileWriter(Context context, String name, boolean append) {
		this.context = context;
		this.name = name;
		this.append = append;
	}

	public void write(String text) throws IOException {
		OutputStream out = context.openFileOutput(name, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
