/*
 * Wraps a File so that a folder listing sorts with folders ahead of files, and entries of the same
 * kind sort by name ignoring case.
 */
package com.welvoza.uma.activity.backup;

import java.io.File;
import java.util.Locale;

class FileInformation implements Comparable<FileInformation>
{
	private File file;

	public FileInformation(File file)
	{
		this.file = file;
	}

	@Override
	public int compareTo(FileInformation another)
	{
		if (this.file.isDirectory() && !another.file.isDirectory())
			return -1;
		else if (!this.file.isDirectory() && another.file.isDirectory())
			return 1;

		// Names are lowercased with Locale.US, so the order does not change with the device
		// language; for example, "Backup" sorts before "data".
		return this.file.getName().toLowerCase(Locale.US).compareTo(another.file.getName().toLowerCase(Locale.US));
	}

	public File getFile()
	{
		return file;
	}
}
