/*
 * Puts test documents at a chosen path under a folder, either copied from a class path resource or
 * written from a string. Missing parent folders are created first, and a FesaDocument for the new
 * file is returned.
 */
package cern.fesa.model;

import cern.fesa.model.document.FesaDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the test documents into a folder.
 */
public final class TestFiles {

	private TestFiles() {
	}

	public static FesaDocument copy(File folder, String resource, String path) throws IOException {
		File target = new File(folder, path);
		target.getParentFile().mkdirs();
		// The resource is looked up from the class path root, so callers give names without a
		// leading slash.
		try (InputStream in = TestFiles.class.getResourceAsStream("/" + resource)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return new FesaDocument(target);
	}

	public static FesaDocument write(File folder, String path, String content) throws IOException {
		File target = new File(folder, path);
		target.getParentFile().mkdirs();
		Files.writeString(target.toPath(), content);
		return new FesaDocument(target);
	}
}
