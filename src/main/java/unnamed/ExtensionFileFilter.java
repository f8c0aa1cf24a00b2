package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.icepdf.ri.common.FileExtensionUtils;

/**
 * <b>ExtensionFileFilter</b> is a <b>FileFilter</b> implementation which accepts 
 * files having one of the allowed extensions.
 */
public final class ExtensionFileFilter extends FileFilter {
	private String description;
	private String[] extensions;
	
	/**
	 * Creates an ExtensionFileFilter
	 * @param description the description provided to the user
	 * @param extensions the file extensions accepted by this filter
	 */
	public ExtensionFileFilter(String description, String... extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	@Override
	public final boolean accept(File f) {
		if (f.isDirectory()) {
            return true;
        }
		String extension;
		// A file with no extension is rejected; getExtension lower-cases the file's extension, which
		// must then equal one of the allowed extensions exactly.
		if ((extension = FileExtensionUtils.getExtension(f)) == null) {
			return false;
		}
		for (int i = 0; i < extensions.length; i++)
		{
			if (extension.equals(extensions[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the filter description.
	 * 
	 * @return the description
	 */
	@Override
	public final String getDescription() {
		return description;
	}
}
