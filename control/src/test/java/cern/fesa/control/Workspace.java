package cern.fesa.control;

import cern.fesa.model.document.FesaDocument;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes documents into a test workspace.
 */
public final class Workspace {

	private Workspace() {
	}

	public static FesaDocument write(File folder, String path, String content) throws IOException {
		File target = new File(folder, path);
		target.getParentFile().mkdirs();
		Files.writeString(target.toPath(), content);
		return new FesaDocument(target);
	}

	/**
	 * @return a design document of the class with the given version, FESA version and body
	 */
	public static String design(String name, String version, String fesaVersion, String body) {
		String[] v = version.split("\\.");
		return "<equipment-model><information><class-name>" + name + "</class-name><class-major-version>" + v[0]
				+ "</class-major-version><class-minor-version>" + v[1] + "</class-minor-version><class-tiny-version>" + v[2]
				+ "</class-tiny-version><fesa-version>" + fesaVersion + "</fesa-version></information>" + body + "</equipment-model>";
	}

	/**
	 * @return a class header element of that tag, as relationships and deploy units hold them
	 */
	public static String header(String tag, String name, String version) {
		String[] v = version.split("\\.");
		return "<" + tag + "><class-name>" + name + "</class-name><class-major-version>" + v[0] + "</class-major-version><class-minor-version>"
				+ v[1] + "</class-minor-version><class-tiny-version>" + v[2] + "</class-tiny-version></" + tag + ">";
	}
}
