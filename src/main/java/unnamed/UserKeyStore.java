package unnamed;

import com.digisigner.core.service.KeyStoreTypeEnum;

import java.security.Provider;
import java.util.List;

/**
 * Common interface for key stores defined by a user, including the key stores 
 * that are loaded from a pkcs12 file, from a token,
 * and the key stores that are installed in the operating system.
 */
public interface UserKeyStore extends CertificateSource {
	/**
	 * Loads the key store entries.
	 * 
	 * @return the entries
	 */
	public List loadEntries();
	
	/**
	 * Clears all the settings that may have been modified by getProvider() or loadEntries().
	 */
	public void reset();
	
	/**
	 * Gets the provider that allows to use the key store for signing.
	 * 
	 * @return the provider
	 */
	public Provider getProvider();
	
	/**
	 * Gets the key store name to be displayed to the user.
	 * 
	 * @return the display name
	 */
	public String getDisplayName();
	
	/**
	 * Gets the key store type.
	 * 
	 * @return the key store type
	 */
	public KeyStoreTypeEnum getType();
	
	/**
	 * Saves the user key store config settings.
	 */
	public void saveSettings();
	
	/**
	 * Removes the key store config settings.
	 */
	public void removeSettings();
	
}
