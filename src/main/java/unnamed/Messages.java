package unnamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <b>Messages</b> contains methods to get messages from the application resource bundle.
 * It provides methods to display message dialogs.
 */
public abstract class Messages 
{
	private static ResourceBundle bundle;
		
	static 
	{
		// The bundle is loaded once when the class initialises; a missing bundle makes that
		// initialisation fail.
		bundle = ResourceBundle.getBundle("com.digisigner.gui.common.digi.DigiResources");
	}

	private Messages()
	{		
	}
	
	/**
	 * Gets the resource bundle used by the application.
	 * 
	 * @return the resource bundle
	 */
	public static ResourceBundle getBundle()
	{
		return bundle;
	}
	
	/**
	 * Gets a message from the resource bundle.
	 * 
	 * @param key the message key
	 * @return the message, possibly containing special {0}, {1} or higher index patterns
	 */
	public static String getString(String key)
	{
		// A missing key throws MissingResourceException; there is no fallback text.
		return bundle.getString(key);
	}

	/**
	 * Formats a message with the provided arguments.
	 * 
	 * @param key the message key
	 * @param args the message arguments
	 * @return the formatted message
	 */
	public static String format(String key, String... args)
	{
		// MessageFormat treats single quotes as escapes, so a quote in the pattern or the
		// arguments can change the output.
		return MessageFormat.format(bundle.getString(key), (Object[])args);
	}

	/**
	 * Shows an informational message box
	 * @param parent the parent frame, or null
	 * @param titleKey the message box title key
	 * @param messageKey the message key
	 * @param args the message formatting arguments
	 */
	public static void showMessage(Window parent, String titleKey, 
									String messageKey, String ... args)
	{
		showMessage(parent, (URI) null, titleKey, messageKey, args);
	}

	/**
	 * Shows an informational message box
	 * @param parent the parent window, or null
	 * @param helpUri the URI to the help page, or null
	 * @param titleKey the message box title key
	 * @param messageKey the message key
	 * @param args the message formatting arguments
	 */
	public static void showMessage(Window parent, URI helpUri, 
									String titleKey, 
									String messageKey, String... args) 
	{
		ErrorReportDialog dlg;
		// A null parent takes the Frame branch; the cast of null is allowed and gives an unowned
		// dialog.
		if (parent instanceof Frame || parent == null) {
			dlg = new ErrorReportDialog((Frame) parent, bundle.getString(titleKey), format(messageKey, args), helpUri);
		} else if (parent instanceof Dialog) {
			dlg = new ErrorReportDialog((Dialog) parent, bundle.getString(titleKey), format(messageKey, args), helpUri);
		} else {
			dlg = new ErrorReportDialog(parent, bundle.getString(titleKey), format(messageKey, args), helpUri);
		}
		// Any modal behaviour here comes from the ErrorReportDialog class.
		dlg.setVisible(true);
	}

}
