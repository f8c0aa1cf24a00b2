/*
 * Extends the ICEpdf Swing controller with signing, signature-tool and validation controls,
 * save-as, guarded closing and reopening with a password. The setters take the controls in and
 * register this controller as their listener. Their events pass through actionPerformed or
 * itemStateChanged and, once isModificationAllowed agrees, queue SignTask or ControllerUpdateTask
 * on the event thread. The inherited document is cast to DocumentInfo: its overwrite flag means
 * the file was saved and its locked flag means closing was already confirmed. confirmCloseDocument
 * reads both flags before windowClosing, closeDocument or ExitTask let a window go. Validation
 * results live in the shared CertificateController.
 */
package unnamed;

import com.digisigner.core.service.CertificationLevelEnum;
import com.digisigner.gui.common.sigver.SignatureStatusEnum;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.ViewerObjectsFactory;
import org.icepdf.ri.common.FileExtensionUtils;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.ViewModel;
import org.icepdf.ri.common.views.DocumentView;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewModel;
import org.icepdf.ri.util.Resources;

public class SignatureViewerController extends SwingController {

    /**
     * Package-visible so ControllerUpdateTask can refresh it; it holds the validation cache that
     * addValidationResult fills.
     */
    CertificateController certificateController = new CertificateController(this);
    private JMenuItem signMenuItem;
    private JMenuItem signToolMenuItem;
    private JMenuItem validateMenuItem;
    private JToggleButton signToggleButton;
    private JToggleButton signToolToggleButton;
    private JToggleButton validateToggleButton;
    private JMenuItem exitMenuItem;
    /**
     * Kept alongside the base class's copy so that reopenDocumentWithPassword and showUtilityPanel
     * can read and select tabs.
     */
    private JTabbedPane utilityTabbedPane;

    public SignatureViewerController() {
    }

    /**
     * Creates an instance of the Controller using the given resource
     * bundle for localization.
     *
     * @param messageBundle locale specific properties.
     */
    public SignatureViewerController(ResourceBundle messageBundle) {
        super(messageBundle);
    }

    /**
     * Handles the actionPerformed event.
     *
     * @param actionEvent details of the event.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // The base class handles its own components first; the checks below compare sources by
        // identity, so events from other components pass through untouched.
        super.actionPerformed(actionEvent);
        Object source = actionEvent.getSource();
        if (source == null) {
            return;
        }
        // Any exception from these actions is shown in an error dialog with its message.
        try {
            if (source == signMenuItem) {
                // For a document certified with no changes allowed, this returns false after
                // queuing the warning, so nothing starts.
                if (!isModificationAllowed()) {
                    return;
                }
                startSigning();
            } else if (source == signToolMenuItem) {
                if (!isModificationAllowed()) {
                    return;
                }
                // signature selection tool
                setDocumentToolMode(1001);
            } else if (source == validateMenuItem) {
                startValidating();
            } else if (source == exitMenuItem) {
                exit();
            }
        } catch (Exception e) {
            ErrorReporter.reportWithOption(e, getViewerFrame(), true,
                "digiSigner.dialog.error.exception.msg", new String[] {e.getMessage()});
        }
    }

    /**
     * Handles state changes of the signature toggle buttons.
     *
     * @param itemEvent of type ItemEvent
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        super.itemStateChanged(itemEvent);
        Object source = itemEvent.getSource();
        if (source == null) {
            return;
        }

        // store old tool so that we can set it back.
        int currentToolMode = getDocumentViewToolMode();
        // The wait tool is set while the action runs and replaced in the finally block.
        setDisplayTool(DocumentViewModel.DISPLAY_TOOL_WAIT);

        // Returns inside the try still run the finally, so the previous tool comes back even when
        // modification is refused.
        try {
            if (source == signToggleButton) {
                // Only SELECTED acts and deselection is ignored, which is why
                // enableSignatureControls clears the selection afterwards.
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    if (!isModificationAllowed()) {
                        return;
                    }
                    reflectSelectionInButton(signToggleButton, true);
                    startSigning();
                }
            } else if (source == signToolToggleButton) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    if (!isModificationAllowed()) {
                        return;
                    }
                    setDocumentToolMode(1001);
                    // Recording the new mode makes the finally keep the signature tool instead of
                    // restoring the tool in use before the click.
                    currentToolMode = 1001;
                }
            } else if (source == validateToggleButton) {
                if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                    reflectSelectionInButton(validateToggleButton, true);
                    startValidating();
                }
            }
            getDocumentViewController().requestViewFocusInWindow();
        } finally {
            setDisplayTool(currentToolMode);
        }
    }

    /**
     * Deferred with invokeLater so the dialog opens after this event is handled, and after
     * itemStateChanged has restored the tool.
     */
    private void startSigning() {
        SwingUtilities.invokeLater(new SignTask(this));
    }

    private void startValidating() {
        SwingUtilities.invokeLater(new ControllerUpdateTask(this));
    }

    public final void showSignatureDetails(String signatureName) {
        certificateController.showDetails(signatureName);
    }

    /**
     * Each setter stores the component and registers this controller with it; buttons feed
     * itemStateChanged and menu items feed actionPerformed.
     */
    public final void setSignToggleButton(JToggleButton button) {
        signToggleButton = button;
        button.addItemListener(this);
    }

    public final void setSignToolToggleButton(JToggleButton button) {
        signToolToggleButton = button;
        button.addItemListener(this);
    }

    public final void setValidateToggleButton(JToggleButton button) {
        validateToggleButton = button;
        button.addItemListener(this);
    }

    public final void setSignMenuItem(JMenuItem item) {
        signMenuItem = item;
        item.addActionListener(this);
    }

    public final void setSignToolMenuItem(JMenuItem item) {
        signToolMenuItem = item;
        item.addActionListener(this);
    }

    public final void setValidateMenuItem(JMenuItem item) {
        validateMenuItem = item;
        item.addActionListener(this);
    }

    /**
     * The Exit item closes every window through exit(); the base controller would close only
     * this one.
     */
    public void setExitMenuItem(JMenuItem item) {
        exitMenuItem = item;
        item.addActionListener(this);
    }

    public void setUtilityTabbedPane(JTabbedPane utilityTabbedPane) {
        super.setUtilityTabbedPane(utilityTabbedPane);
        this.utilityTabbedPane = utilityTabbedPane;
    }

    /**
     * Selects the signature tool button exactly when the view controller reports the signature
     * selection tool as active, and deselects it otherwise.
     */
    protected void reflectToolInToolButtons() {
        reflectSelectionInButton(signToolToggleButton,
            getDocumentViewController().isToolModeSelected(1001));
    }

    /**
     * The base class refreshes only its own tool buttons.
     */
    public void setDocumentToolMode(int toolType) {
        // Runs after the base call so that the signature tool button matches the mode just set.
        super.setDocumentToolMode(toolType);
        reflectToolInToolButtons();
    }

    public void setDisplayTool(int tool) {
		super.setDisplayTool(tool);

		// Stays false for every other tool, so only a successful switch to the signature selection
		// tool refreshes the button.
		boolean foundRequestedTool = false;
		if (tool == 1001) {
			foundRequestedTool = getDocumentViewController().setToolMode(1001);

            getDocumentViewController().setViewCursor(1001);
			if (getViewerFrame() != null) {
				// The frame gets the default cursor, while the page view keeps the tool cursor set
				// just above.
				getViewerFrame().setCursor(getDocumentViewController().getViewCursor(DocumentViewController.CURSOR_DEFAULT));
			}
		}
		if (foundRequestedTool) {
			reflectToolInToolButtons();
		}
	}

    /**
     * 6.x runs only its own private reflectStateInComponents when the window is built.
     */
    public void setViewerFrame(JFrame viewerFrame) {
        super.setViewerFrame(viewerFrame);
        reflectStateInComponents();
    }

    /**
     * This class calls it after the frame is set, after a document loads and after a close; each
     * control that is present is enabled exactly when a document is loaded.
     */
    public void reflectStateInComponents() {
        boolean documentLoaded = document != null;

		if (signMenuItem != null) signMenuItem.setEnabled(documentLoaded);
		if (signToolMenuItem != null) signToolMenuItem.setEnabled(documentLoaded);
		if (validateMenuItem != null) validateMenuItem.setEnabled(documentLoaded);

		if (signToggleButton != null) signToggleButton.setEnabled(documentLoaded);
		if (signToolToggleButton != null) signToolToggleButton.setEnabled(documentLoaded);
		if (validateToggleButton != null) validateToggleButton.setEnabled(documentLoaded);

        // the Signatures tab lists the open document's signatures anew, and none without a document
        certificateController.clearValidations();
	}

    protected void reflectSelectionInButton(AbstractButton button, boolean status) {
		if (button != null) {
			// Every button, ours or another, is set directly.
			if (button == signToggleButton
				|| button == signToolToggleButton
				|| button == validateToggleButton) {
				if (button != null) button.setSelected(status);

			} else {
				button.setSelected(status);
			}
		}
	}

    public final void disableSignatureControls() {
		if (signToggleButton != null) signToggleButton.setEnabled(false);
		if (signToolToggleButton != null) signToolToggleButton.setEnabled(false);
		if (validateToggleButton != null) validateToggleButton.setEnabled(false);

		if (signMenuItem != null) signMenuItem.setEnabled(false);
		if (signToolMenuItem != null) signToolMenuItem.setEnabled(false);
		if (validateMenuItem != null) validateMenuItem.setEnabled(false);
	}

	public final void enableSignatureControls() {
		if (signToggleButton != null) signToggleButton.setEnabled(true);
		if (signToolToggleButton != null) signToolToggleButton.setEnabled(true);
		if (validateToggleButton != null) validateToggleButton.setEnabled(true);

		if (signMenuItem != null) signMenuItem.setEnabled(true);
		if (signToolMenuItem != null) signToolMenuItem.setEnabled(true);
		if (validateMenuItem != null) validateMenuItem.setEnabled(true);

		// Deselecting matters because itemStateChanged reacts only to SELECTED, so a button left
		// selected could not start signing or validation again.
		reflectSelectionInButton(signToggleButton, false);
		reflectSelectionInButton(validateToggleButton, false);
	}

    /**
     * Disposes the controller and drops the references to the
     * signature toggle buttons.
     */
    public void dispose() {
        super.dispose();
        signToggleButton = null;
        signToolToggleButton = null;
        validateToggleButton = null;
    }

    /**
     * Reopens the file with the given password and restores zoom, rotation, utility pane and tab,
     * view and fit modes, page, scroll position, name and title. The reopened document ends up
     * marked unsaved; on failure it is closed and the exception passed on.
     */
    public final void reopenDocumentWithPassword(String filepath, String password) throws PDFException, PDFSecurityException, IOException {
		try {
			setDisplayTool(DocumentViewModel.DISPLAY_TOOL_WAIT);

			JScrollPane scrollPane = (JScrollPane)getDocumentViewController().getViewContainer();

			float zoom = getUserZoom();
			float rotation = getUserRotation();
			boolean showUtilPane = isUtilityPaneVisible();
			int activeUtilityPane = (utilityTabbedPane != null) ? utilityTabbedPane.getSelectedIndex() : 0;
			int pageViewMode = getDocumentViewController().getViewMode();
			int fitMode = getDocumentViewController().getFitMode();
			int currentPage = getCurrentPageNumber();
			Point viewPortPoint = scrollPane.getViewport().getViewPosition();

			String docName = ((DocumentInfo)document).getFileName();
			String fullFrameTitle = null;
			if (getViewerFrame() != null) {
				fullFrameTitle = getViewerFrame().getTitle();
			}

			// The base close skips this class's confirmation prompt; commonNewDocumentHandling
			// refreshes the controls once the new file is loaded.
			super.closeDocument();

			document = ViewerObjectsFactory.getInstance().createDocument();
            // Supplies the password without prompting, and is set before setFile loads the file.
            document.setSecurityCallback(new FixedPasswordCallback(this, password));

            document.setFile(filepath);
			commonNewDocumentHandling(filepath);

			setZoom(zoom);
			getDocumentViewController().setRotation(rotation);
			setUtilityPaneVisible(showUtilPane);

			if (showUtilPane) {
				// The tab is reselected only when the pane is shown and the saved index still
				// falls within the tab count.
				if (utilityTabbedPane != null && utilityTabbedPane.getTabCount() > activeUtilityPane) {
					utilityTabbedPane.setSelectedIndex(activeUtilityPane);
				}
			}

			setPageViewMode(pageViewMode, false);
			setPageFitMode(fitMode, false);

			showPage(currentPage);
			// Fetched again after showPage so the position goes to the container now in use; the
			// viewport is laid out first, for the new pages.
			scrollPane = (JScrollPane)getDocumentViewController().getViewContainer();
			scrollPane.getViewport().validate();
			scrollPane.getViewport().setViewPosition(viewPortPoint);

			if (getViewerFrame() != null && fullFrameTitle != null) {
				// mark the title as modified: "...]" becomes "...*]"
				fullFrameTitle = fullFrameTitle.substring(0, fullFrameTitle.length() - 1);
				// A title already ending in "*]" keeps a single star: "Viewer [a.pdf]" becomes
				// "Viewer [a.pdf*]" and stays so on a later reopen. The last character is dropped
				// whatever it is.
				if (!fullFrameTitle.endsWith("*")) {
					fullFrameTitle += "*";
				}
				fullFrameTitle += "]";

				// Below, clearing overwrite makes a later close offer to save, and the name
				// captured before closing is put back on the new document.
				getViewerFrame().setTitle(fullFrameTitle);
			}

			((DocumentInfo)document).setOverwrite(false);
			((DocumentInfo)document).setFileName(docName);
		} catch (Exception eg) {
			// This is this class's closeDocument, which may ask the user to confirm before the
			// exception is rethrown.
			closeDocument();
			throw eg;
		} finally {
			// Always returns to the pan tool, even after a failure.
			setDisplayTool(DocumentViewModel.DISPLAY_TOOL_PAN);
		}
	}

	/**
	 * Saves a copy of the document's file under a name the user picks; a cancelled chooser does
	 * nothing and errors go to an error dialog.
	 */
	public void saveFile() {
		try {
			File newOutputfile = chooseSaveFile();
			if (newOutputfile != null) {
				saveDocumentTo(newOutputfile);
				// After a successful copy the title shows the new path, and the document is marked
				// saved under the new name, which confirmCloseDocument relies on.
				if (getViewerFrame() != null) {
					String title = Messages.format("viewer.window.title.open.default", newOutputfile.getAbsolutePath());
					getViewerFrame().setTitle(title);
				}
				((DocumentInfo)document).setOverwrite(true);
				((DocumentInfo)document).setFileName(newOutputfile.getName());
			}
		} catch (Exception ge) {
			ErrorReporter.reportWithOption(ge, getViewerFrame(), true,
				"digiSigner.dialog.saveFile.saveFileError.msg", new String[0]);
		}
	}

	/**
	 * Returns the approved target, or null when the chooser is cancelled; the loop shows a fresh
	 * chooser until a usable name is given.
	 */
	private File chooseSaveFile() {
		File newOutputfile;
        do {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle(Messages.getString("digiSigner.dialog.saveFile.title"));
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.addChoosableFileFilter(FileExtensionUtils.getPDFFileFilter());
            if (ViewModel.getDefaultFilePath() != null) {
                fileChooser.setCurrentDirectory(new File(ViewModel.getDefaultFilePath()));
            }
            String fileName = ((DocumentInfo)document).getSavedFileName();
            if (fileName != null && fileName.length() > 0) {
                fileChooser.setSelectedFile(new File(fileName));
            }
            int answer = fileChooser.showSaveDialog(getViewerFrame());
            if (answer != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            newOutputfile = fileChooser.getSelectedFile();
            String ext = FileExtensionUtils.getExtension(newOutputfile);
            // A name without an extension gets .pdf appended, so "report" becomes "report.pdf";
            // any other extension, such as "report.txt", is refused and the chooser is shown
            // again.
            if (ext == null) {
                newOutputfile = new File(newOutputfile.getAbsolutePath() + "." + "pdf");
            } else if (!ext.equals("pdf")) {
                Messages.showMessage(getViewerFrame(), "digiSigner.dialog.saveFile.extensionError.title",
                    "digiSigner.dialog.saveFile.extensionError.msg", newOutputfile.getName());
                continue;
            }
            if (newOutputfile.exists()) {
                String title = Messages.getString("digiSigner.dialog.saveFile.fileExists.title");
                String message = Messages.getString("digiSigner.dialog.saveFile.fileExists.confirmation.msg");
                answer = JOptionPane.showConfirmDialog(getViewerFrame(), message, title, JOptionPane.YES_NO_OPTION);
                // anything but "no" accepts overwriting; "no" asks again
                if (answer != JOptionPane.NO_OPTION) {
                    break;
                }
                continue;
            }
            break;
        } while (true);
		// Remembers the chosen path as the starting point for the next chooser.
		ViewModel.setDefaultFilePath(newOutputfile.getAbsolutePath());

		return newOutputfile;
	}

	/**
	 * Copies the file at the document's location to newFile. A target with the same path as the
	 * source is left alone; any other existing target is deleted first.
	 */
	protected final void saveDocumentTo(File newFile) throws IOException {
		String loc = ((DocumentInfo)document).getDocumentLocation();
		File fin = new File(loc);

		if (newFile.exists()) {
			if (fin.equals(newFile)) {
				return;
			} else {
				newFile.delete();
			}
		}

		copyFile(fin, newFile);
	}

	/**
	 * Each transferTo call moves at most chunkSize bytes starting at index and returns the count
	 * moved, which advances index. For a 100,000,000-byte file, a first call can move 67,076,096
	 * bytes and a second the remaining 32,923,904.
	 */
	private static void copyFile(File sourceFile, File destFile) throws IOException {
		FileChannel source = null,
					destination = null;
		source = new FileInputStream(sourceFile).getChannel();
		try {
			destination = new FileOutputStream(destFile).getChannel();
			long fileSize = source.size();
			long chunkSize = 67076096L;
			long transferred = 0;
			long index = 0;
			for (; index < fileSize; index += transferred) {
				transferred = source.transferTo(index, chunkSize, destination);
			}
		} finally {
			source.close();
			if (destination != null) {
				destination.close();
			}
		}
	}

	public void windowClosing(WindowEvent windowEvent) {
		boolean allowed = confirmCloseDocument();
		if (allowed) {
			super.windowClosing(windowEvent);
		}
	}

	/**
	 * Closes only after confirmation, then refreshes the controls and clears the validations.
	 */
	public void closeDocument() {
		boolean allowed = confirmCloseDocument();
		if (allowed) {
			super.closeDocument();
			reflectStateInComponents();
		}
	}

	/**
	 * The base class opens a plain Document; the documents of this viewer are DocumentInfos.
	 */
	public void openDocument(String pathname) {
		if (pathname != null && pathname.length() > 0) {
			try {
				Document doc = ViewerObjectsFactory.getInstance().createDocument();
				// Installs security handling from the view controller's callback before the file
				// is read.
				setupSecurityHandler(doc, getDocumentViewController().getSecurityCallback());
				doc.setFile(pathname);
				openDocument(doc, pathname);
			} catch (PDFSecurityException e) {
				// A security failure gets its own message and any other failure a general one;
				// both name the path.
				Resources.showMessageDialog(getViewerFrame(), JOptionPane.INFORMATION_MESSAGE, messageBundle,
					"viewer.dialog.openDocument.pdfSecurityException.title",
					"viewer.dialog.openDocument.pdfSecurityException.msg", pathname);
			} catch (Exception e) {
				Resources.showMessageDialog(getViewerFrame(), JOptionPane.INFORMATION_MESSAGE, messageBundle,
					"viewer.dialog.openDocument.exception.title",
					"viewer.dialog.openDocument.exception.msg", pathname);
			}
		}
	}

	/**
	 * The base class reads a URL into a plain Document. Signing, validation and saving need the
	 * document's local file: a file: URL is that file, the content of any other URL is copied to a
	 * temporary file first.
	 */
	public void openDocument(URL location) {
		if (location != null) {
			try {
				File file;
				if ("file".equals(location.getProtocol())) {
					file = new File(location.toURI());
				} else {
					// Keeps the last name of the URL path, so a path of /docs/a.pdf yields a.pdf,
					// and an empty name becomes document.pdf. Each download gets its own temporary
					// directory.
					String name = new File(location.getPath()).getName();
					File dir = Files.createTempDirectory("url").toFile();
					file = new File(dir, name.length() > 0 ? name : "document.pdf");
					// The directory is registered first and the file second; deleteOnExit deletes
					// in reverse order, so the file goes before the then empty directory.
					dir.deleteOnExit();
					file.deleteOnExit();
					try (InputStream in = location.openStream()) {
						Files.copy(in, file.toPath());
					}
				}
				// Both branches open through the path overload, which builds the document and
				// reports its own errors; the catch here covers URI and download failures.
				openDocument(file.getPath());
			} catch (Exception e) {
				Resources.showMessageDialog(getViewerFrame(), JOptionPane.INFORMATION_MESSAGE, messageBundle,
					"viewer.dialog.openDocument.exception.title",
					"viewer.dialog.openDocument.exception.msg", location);
			}
		}
	}

	public void exit() {
		SwingUtilities.invokeLater(new ExitTask(this));
	}

	/**
	 * Returns true when nothing would be lost; after Yes the close proceeds only if the document
	 * was saved.
	 */
	final boolean confirmCloseDocument() {
		if (document == null) {
			return true;
		}

		boolean allowed = false;
		DocumentInfo dv = (DocumentInfo)document;
		// Overwrite set means the document was saved to its current file.
		if (dv.isOverwrite()) {
			return true;
		}

		// Locked means an earlier call already allowed closing: ExitTask confirms and then calls
		// windowClosing, which asks again and passes here without a second prompt.
		if (dv.isLocked()) {
			return true;
		}

		String title = Messages.getString("digiSigner.dialog.closeDocument.title");
		String message = Messages.format("digiSigner.dialog.closeDocument.confirmation.msg",
			dv.getFileName());

		int answer = JOptionPane.showConfirmDialog(getViewerFrame(), message, title, JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			saveFile();
			// Yes saves first, and closing goes ahead only if saveFile marked the document saved;
			// a cancelled chooser or a failed copy leaves the flag false and the window open.
			allowed = dv.isOverwrite();
		} else if (answer == JOptionPane.NO_OPTION) {
			allowed = true;
		} else {
			// Cancel, or dismissing the dialog, keeps the document open.
			allowed = false;
		}

		if (allowed) {
			dv.setLocked(true);
		}
		return allowed;
	}

	/**
	 * Stores a VALIDATED entry under the signature name and rebuilds the signature list so the
	 * result shows at once.
	 */
	public final void addValidationResult(String signatureName, SignatureVerification verificationModel) {
		SignatureEntry result = new SignatureEntry(SignatureStatusEnum.VALIDATED, verificationModel);
		certificateController.validationCache.put(signatureName, result);
		certificateController.refresher.populateSignatures();
	}

	public final void markValidationFailed(String signatureName) {
		certificateController.markValidationFailed(signatureName);
	}

	public final void clearSignatureView() {
		certificateController.clearValidations();
	}

	public final void showUtilityPanel(JPanel panel) {
		if (utilityTabbedPane != null && panel != null) {
			setUtilityPaneVisible(true);
			// Checked again because showing the pane may not take effect; the tab changes only if
			// another panel is selected.
			if (isUtilityPaneVisible()) {
				if (utilityTabbedPane.getSelectedComponent() != panel) {
					safelySelectUtilityPanel(panel);
				}
				panel.requestFocus();
			}
		}
	}

	/**
	 * Refreshes the signature controls after every load, including the one in
	 * reopenDocumentWithPassword.
	 */
	public void commonNewDocumentHandling(String filepath) {
		super.commonNewDocumentHandling(filepath);
		reflectStateInComponents();
	}

	/**
	 * pageIndex is a zero-based index into the page components, which must be SelectionPageView
	 * instances.
	 */
	public final void clearSelection(int pageIndex) {
		// Expects the view controller to be a DocumentViewHost; List.get throws
		// IndexOutOfBoundsException when pageIndex is outside the page list.
		DocumentView dvv = ((DocumentViewHost)getDocumentViewController()).getDocumentView();
		DocumentViewModel documentModel = dvv.getViewModel();
		List pageComponents = documentModel.getPageComponents();

		SelectionPageView pv = (SelectionPageView)pageComponents.get(pageIndex);
        pv.clearSelection();
	}

    @Override
    public void showAboutDialog() {
        AboutDialog ad = new AboutDialog(this.getViewerFrame());
        ad.setVisible(true);
    }

    /**
     * Expects an open DocumentInfo and returns false only when its certification allows no
     * changes; the warning is queued so that the caller returns first.
     */
    public final boolean isModificationAllowed() {
		DocumentInfo doc = (DocumentInfo)document;
		CertificationLevelEnum certificationType = doc.getCertificationLevel();

		if (certificationType == CertificationLevelEnum.CERTIFIED_NO_CHANGES_ALLOWED) {
			SwingUtilities.invokeLater(new CertifiedWarningTask(this));
			return false;
		}

		return true;
	}

    public final DocumentInfo getSignedDocument() {
		return (DocumentInfo)document;
	}

    public final CertificateController getCertificateController() {
        return certificateController;
    }

    public Document getDocument() {
        return document;
    }
}
