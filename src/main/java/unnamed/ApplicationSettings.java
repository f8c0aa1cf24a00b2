package unnamed;

import com.digisigner.gui.common.digi.OSEnum;
import com.digisigner.gui.common.digi.ProductModeEnum;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.application.ProductInfo;

/**
 * <b>ApplicationSettings</b> contains the configuration for the common parts of 
 * the application, like key store info and last directory accessed
 * for different purposes.
 * The settings are stored in a properties file in a configuration
 * directory under the user's home directory. 
 */
public class ApplicationSettings {
	private static final Logger logger = Logger.getLogger(ApplicationSettings.class.toString());
	/**
	 * The single instance reads the settings file once, when the class is first used.
	 */
	private static final ApplicationSettings instance = new ApplicationSettings();
		
	private String configDir;
	private String settingsFile;
	
	private Properties properties;
	private int keyStoreIdCounter = 0;
	private int signatureIdCounter = 0;
	
	/**
	 * Creates a new <b>ApplicationSettings</b> by loading the settings
	 * from the configuration directory under the user's home directory.
	 */
	private ApplicationSettings() 
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(System.getProperty("user.home"));
		buffer.append(System.getProperty("file.separator"));
		buffer.append(".digiSigner");
		configDir = buffer.toString();
		buffer.append(System.getProperty("file.separator"));
		buffer.append("digiSigner.properties");
		settingsFile = buffer.toString();
		properties = PropertiesFiles.loadProperties(settingsFile);
		// The counters start at the highest stored id, so new ids continue after the ones already
		// saved.
		keyStoreIdCounter = findMaxId("keyStore.id.");
		signatureIdCounter = findMaxId("signature.appearance.id.");
	}

	/**
	 * Gets the application settings.
	 * 
	 * @return the application settings
	 */
	public final static ApplicationSettings getInstance() 
	{
		return instance;
	}
	
	/**
	 * Gets the directory where the application settings are stored.
	 * 
	 * @return the directory used to store application settings
	 */
	public final String getConfigDir()
	{
		return configDir;
	}

	/**
	 * Gets the directory where signature appearance images are saved. 
	 * 
	 * @return the default directory
	 */
	public final File getDefaultImageDir() 
	{
		String userHome = System.getProperty("user.home");
		String imageDir = properties.getProperty("application.defaultImageDir", userHome);
		return new File(imageDir);
	}

	/**
	 * Sets the directory where signature appearance images are saved. 
	 * 
	 * @param imageDir the directory
	 */
	public final void setDefaultImageDir(File imageDir)
	{
		properties.setProperty("application.defaultImageDir", imageDir.getAbsolutePath());	
	}

	/**
	 * Gets the default path of the true type font used to display 
     * signer information on the signature appearance.
	 * 
	 * @return the default true type font resource path
	 */
	public static String getDefaultFontPath()
	{
		return "/com/digisigner/core/util/DejaVuSerif.ttf";
	}
	
	/**
	 * Gets the software build id.
	 * 
	 * @return the build id
	 */
	public static int getDefaultBuildId()
	{
		int buildId = 1;
		return buildId;
	}

	/**
	 * Gets the number of days a licence key must at least be valid for.
	 * 
	 * @return the licence days
	 */
	public static int getLicenseDays()
	{
		int licenseDays = 30;
		return licenseDays;
	}

	/**
	 * Gets the software version retrieved from the resource bundle,
	 * or 0.0 if not available.
	 * 
	 * @return the software version
	 */
	public static String getVersion() 
	{
		String version = Messages.getString("digiSigner.version"); 
		// A value starting with "@" is an unfilled placeholder, so it falls back to "0.0".
		if (version.startsWith("@")) {
			version = "0.0";
		}
		return version;
	}

	/**
	 * Gets the software major version
	 * 
	 * @return the software major version
	 */
	public static int getMajorVersion() 
	{
		String version = getVersion();
		// This throws if the version has no dot, since indexOf gives -1, or if the part before the
		// dot is not an integer.
		int pos = version.indexOf(".");
		String smv = version.substring(0, pos);
		int major = Integer.parseInt(smv);
		return major;
	}
	
	/**
	 * Gets the ICEpdf version.
	 * 
	 * @return the ICEpdf version
	 */
	public static String getIcePdfVersion()
	{
		StringBuffer productVersion = new StringBuffer();
		productVersion.append(ProductInfo.PRIMARY)
			.append(".")
			.append(ProductInfo.SECONDARY)
			.append(".")
			.append(ProductInfo.TERTIARY);
		return productVersion.toString();
	}

	/**
	 * Tells whether the product runs in PRO mode. The mode is taken from the
	 * system property, else from the settings, else from the resource bundle,
	 * and defaults to PRO.
	 * 
	 * @return true if the product mode is PRO
	 */
	public final boolean isProMode()
	{
		ProductModeEnum productMode = ProductModeEnum.PRO;
		String productModeProperty;
		String productModeSysProperty;
		// Order of precedence: system property, then settings file, then resource bundle, then
		// PRO. An unknown name makes valueOf throw IllegalArgumentException.
		productModeSysProperty = System.getProperty("com.digisigner.gui.productMode"); 
		if (productModeSysProperty != null)
		{
			productMode = ProductModeEnum.valueOf(productModeSysProperty);
		} else {
			productModeProperty = properties.getProperty("application.productMode"); 
			if (productModeProperty != null)
			{
				productMode = ProductModeEnum.valueOf(productModeProperty);
			} else {
				productModeProperty = Messages.getString("digiSigner.mode"); 
				if (!productModeProperty.startsWith("@"))
				{
					productMode = ProductModeEnum.valueOf(productModeProperty);
				}
			}
		}
		boolean pro = (productMode == ProductModeEnum.PRO);
		return pro;
	}

	public final void setProductMode(ProductModeEnum pme)
	{
		properties.setProperty("application.productMode", pme.name());	
	}

	/**
	 * Gets the directory where pkc12 files are usually located. 
	 * 
	 * @return the default PKCS12 file directory
	 */
	public final File getDefaultFileKeyStoreDir() 
	{
		String userHome = System.getProperty("user.home");
		String keyStoreDir = properties.getProperty("application.defaultFileKeyStoreDir", userHome);
		return new File(keyStoreDir);
	}

	/**
	 * Sets the directory where pkcs12 files are usually located. 
	 * 
	 * @param keyStoreDir the directory
	 */
	public final void setDefaultFileKeyStoreDir(File keyStoreDir)
	{
		properties.setProperty("application.defaultFileKeyStoreDir", keyStoreDir.getAbsolutePath());	
	}

	/**
	 * <p>Gets the next key store id, one above the highest id assigned so far.
	 * 
	 * @return the key store id
	 */
	public final int nextKeyStoreId()
	{
		// Ids only go up in memory; a removed id is not reused in this session.
		keyStoreIdCounter++;	
		return keyStoreIdCounter;
	}
	
	/**
	 * Gets the next signature appearance id.
	 * 
	 * @return the signature appearance id
	 */
	public final int nextSignatureAppearanceId()
	{
		signatureIdCounter++;	
		return signatureIdCounter;
	}
	
	/**
	 * Gets the last signature appeareance id assigned by <b>nextSignatureAppearanceId()</b>,
	 * or the highest stored id if it has not been called.
	 * 
	 * @return the signature appearance id
	 */
	public final int getCurrentSignatureAppearanceId() {
		return signatureIdCounter;
	}

	/**
	 * Gets the skip sign demo mode dialog property.
	 * If this property is set to true, the sign demo mode dialog
	 * will not be displayed.
	 * 
	 * @return true if the demo mode dialog is not displayed
	 */
	public final boolean isSkipSignDemoModeDialog()
	{
		return "true".equalsIgnoreCase(getProperty("application.skipSignDemoModeDialog"));
	}

	/**
	 * Sets the skip sign demo mode dialog property to true.
	 * 
	 * @param skipSignDemoModeDialog not used
	 */
	public final void setSkipSignDemoModeDialog(boolean skipSignDemoModeDialog)
	{
		// The argument is ignored; the flag can only be switched on.
		setBooleanProperty("application.skipSignDemoModeDialog", true);
	}

	/**
	 * Gets the skip cert demo mode dialog property.
	 * If this property is set to true, the certificate demo mode dialog
	 * will not be displayed.
	 * 
	 * @return true if the demo mode dialog is not displayed
	 */
	public final boolean isSkipCertDemoModeDialog()
	{
		return "true".equalsIgnoreCase(getProperty("application.skipCertDemoModeDialog"));
	}

	/**
	 * Sets the skip cert demo mode dialog property to true.
	 * 
	 * @param skipCertDemoModeDialog not used
	 */
	public final void setSkipCertDemoModeDialog(boolean skipCertDemoModeDialog)
	{
		setBooleanProperty("application.skipCertDemoModeDialog", true);
	}

	/**
	 * Gets the set of property names for the settings.
	 * @return the property names
	 */
	public final Set getPropertyNames()
	{
		return properties.stringPropertyNames();		
	}

	/**
	 * Gets a property for the settings.
	 * 
	 * @param name the property name
	 * @return the property value or <b>null</b> if not stored
	 */
	public final String getProperty(String name)
	{
		return properties.getProperty(name);
	}

	/**
	 * Gets a property for the settings as a boolean. A boolean property 
	 * is considered relevant only if set to 'true' (ignore case).
	 * 
	 * @param name the property name
	 * @return true if the boolean property is true
	 */
	public final boolean getBooleanProperty(String name)
	{
		return "true".equalsIgnoreCase(properties.getProperty(name));
	}

	/**
	 * Sets a property for the settings.
	 * 
	 * @param name the property name
	 * @param value the property value
	 */
	public final void setProperty(String name, String value)
	{
		// Properties rejects null values, so null is stored as an empty string.
		if (value == null) {
			value = "";
		}
		properties.setProperty(name, value);
	}

	/**
	 * Sets a boolean property for the settings.
	 * 
	 * @param name the property name
	 * @param value the property value
	 */
	public final void setBooleanProperty(String name, boolean value)
	{
		properties.setProperty(name, value ? "true" : "false");
	}

	/**
	 * Removes a property from the settings.
	 * 
	 * @param name the property name
	 */
	public final void removeProperty(String name)
	{
		// Removing a key does not lower the id counters.
		properties.remove(name);
	}

	/**
	 * Gets the operating system being used.
	 * 
	 * @return WINDOWS, MAC_OS_X, LINUX, or OTHER
	 */
	public static OSEnum getOperatingSystem()
	{
		OSEnum os;
		String name = System.getProperty("os.name");
		if (name.startsWith("Windows"))
		{
			os = OSEnum.WINDOWS;
		} else if (name.startsWith("Mac OS X")) {
			os = OSEnum.MAC_OS_X;
		} else if (name.startsWith("Linux")) {
			os = OSEnum.LINUX;
		} else {
			os = OSEnum.OTHER;
		}
		return os;
	}

	/**
	 * Returns true if the JVM is in 64 bit mode.
	 * 
	 * @return true if the JVM is in 64 bit mode.
	 */
	public static boolean is64Bit()
	{
		String arch = System.getProperty("os.arch");
		// This is a plain text match on os.arch, such as amd64 or aarch64.
		return arch.contains("64");
	}

	
	/**
	 * Saves the application settings if the configuration directory exists.
	 */
	public final void save() {
		File file = new File(settingsFile);
		// If the configuration directory does not exist, nothing is saved and no directory is
		// created.
		if (file.getParentFile().exists())
		{
			PropertiesFiles.saveProperties(properties, settingsFile);
		}
	}
	
	// private methods
	
	private int findMaxId(String propertyName)
	{
		int id = 0;
		Set propertyNames = properties.stringPropertyNames();
		for (Iterator it = propertyNames.iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			// This is a prefix match on the key, but the id comes from the value; a value that is
			// not a number is logged and skipped. Zero is the result when nothing matches.
			if (name.startsWith(propertyName))
			{
				try
				{
					int i = Integer.valueOf(properties.getProperty(name)).intValue();
					id = Math.max(id, i);
				} catch (Exception e)
				{
					logger.log(Level.WARNING, "Failed to get max id for property " + 
							propertyName, e);
				}
			}
		}
		return id;
	}
}
