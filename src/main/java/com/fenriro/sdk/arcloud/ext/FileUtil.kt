/*
 * Unpacks a zip into the directory that holds it, copying each file entry through a 1024-byte
 * buffer, and returns the folder named after the archive. Entries whose names contain __MACOSX or
 * Ds_Store, ignoring case, are skipped. An entry resolving outside that directory, or a missing
 * result folder, throws UnpackFileException.
 */
package com.fenriro.sdk.arcloud.ext

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

internal fun unpackZip(zipFile: File): File {
	val file = FileInputStream(zipFile)
	val buffer = ByteArray(1024)
	// The parent of /d/pack.zip gives /d; a file with no parent falls back to its own path.
	val canonicalPath = File(zipFile.parent ?: zipFile.path).canonicalPath

	ZipInputStream(BufferedInputStream(file)).use { zis ->
		var zipEntry = zis.nextEntry
		while (zipEntry != null) {
			val fileName = zipEntry.name
			val children = canonicalPath
				.plus('/')
				.plus(fileName)
			val newFile = File(children)

			// Reject entries that would be unpacked outside of the destination directory
			if (newFile.canonicalPath.startsWith(canonicalPath + File.separator)) {
				if (!excludeDir(fileName)) {
					if (zipEntry.isDirectory) {
						// An existing directory is deleted with its contents before it is
						// recreated, dropping files from an earlier unpack.
						if (newFile.exists()) {
							newFile.deleteRecursively()
						}
						newFile.mkdirs()
					} else {
						makeDirs(newFile.parent)
						FileOutputStream(children).use { output ->
							var read = zis.read(buffer)
							while (read != -1) {
								output.write(buffer, 0, read)
								read = zis.read(buffer)
							}
						}
						zis.closeEntry()
					}
					zipEntry = zis.nextEntry
				} else {
					zipEntry = zis.nextEntry
				}
			} else {
				throw UnpackFileException()
			}

		}

		// pack.zip must leave a folder named pack in the destination, otherwise the call fails
		// even after files were written.
		val expectedDir = "$canonicalPath/${zipFile.nameWithoutExtension}"
		val fileDir = File(expectedDir)
		val fileDirCanonicalPath = fileDir.canonicalPath
		if(fileDirCanonicalPath.startsWith(canonicalPath) && fileDir.exists()) {
			return fileDir
		} else {
			throw UnpackFileException()
		}
	}
}

private fun excludeDir(filename: String): Boolean {
	return EXCLUDE_DIR.any { filename.contains(it, true) }
}

private fun makeDirs(path: String?) {
	path?.let { dirPath ->
		val directory = File(dirPath)
		if (!directory.exists()) {
			directory.mkdirs()
		}
	}
}

private val EXCLUDE_DIR = setOf(
	"__MACOSX",
	"Ds_Store"
)
