package unnamed;

import com.digisigner.gui.common.digi.images.DigiImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Modal About box showing the logo, version and two message texts. It is its own OK button
 * listener and window listener.
 */
public final class AboutDialog extends JDialog implements ActionListener, WindowListener {

    private JButton okButton;

    public AboutDialog(Frame parent) {
        // Modal, so the caller's setVisible(true) blocks until the dialog is disposed.
        super(parent, true);
        
        setTitle(Messages.getString("digiSigner.dialog.about.title"));
        setResizable(false);
        addWindowListener(this);
        
        JPanel panel = new JPanel();
        // The logo sits in its own FlowLayout panel so that it is centered inside the vertical
        // BoxLayout.
        ImageIcon logo = new ImageIcon(DigiImages.get("digisigner_logo.png"));
        JLabel label = new JLabel(logo);
        label.setBorder(BorderFactory.createEmptyBorder());
        panel.add(label);

        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        content.add(Box.createVerticalStrut(10));
        content.add(panel);
        
        // Add version string
        content.add(Box.createVerticalStrut(10));
        JLabel version = new JLabel(ApplicationSettings.getVersion());
        // CENTER_ALIGNMENT centers the label on the BoxLayout's Y axis. Without it the label
        // falls back to the JLabel default and lines up off center.
        version.setAlignmentX(Component.CENTER_ALIGNMENT);
        content.add(version);
    
        
        //Added the news to the about dialog
        addWrappedLabels(content, Messages.getString("digiSigner.dialog.about.news.label"), 7);

        // adds the icepdf news
        content.add(Box.createVerticalStrut(10));
        // The ICEpdf version is filled into the message pattern. Each line of the result becomes
        // its own centered label.
        addWrappedLabels(content, Messages.format("digiSigner.dialog.about.icePdfNews.label",
                ApplicationSettings.getIcePdfVersion()), 3);
        content.add(Box.createVerticalStrut(10));

        JPanel addPanel = new JPanel();
        // The 50 pixel side insets widen the dialog around the text. The dialog is not resizable,
        // so this margin fixes its width.
        addPanel.setBorder(new EmptyBorder(5, 50, 5, 50));

        addPanel.setLayout(new BorderLayout());

        addPanel.add(content);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        okButton = new JButton(Messages.getString("digiSigner.button.ok.label"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        addPanel.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(addPanel);
        // pack() must come after all content is added, because the non-resizable size is taken
        // from the preferred sizes at this point.
        pack();

        // Runs after pack() so that centering over the parent uses the final size.
        setLocationRelativeTo(parent);

    }

    /**
     * Adds one centered label per line of the given text.
     */
    private static void addWrappedLabels(JPanel panel, String labelText, int separatorHeight) {
        // Splits on "\n" only. Text without a newline produces a single label, and a trailing
        // newline produces an empty last label.
        JLabel label;
        int lineStart;
        int lineEnd;
        // Each line before a newline gets a strut of separatorHeight above it. For "a\nb" with
        // height 7 the order is strut(7), "a", strut(10), "b".
        for (lineStart = 0; ((lineEnd = labelText.indexOf("\n", lineStart)) >= 0); lineStart = lineEnd + 1) {
            panel.add(Box.createVerticalStrut(separatorHeight));
            label = new JLabel(labelText.substring(lineStart, lineEnd));
            label.setAlignmentX(Component.CENTER_ALIGNMENT);
            panel.add(label);
        }
        // The last line always gets a fixed 10 pixel gap, not separatorHeight.
        panel.add(Box.createVerticalStrut(10));
        label = new JLabel(labelText.substring(lineStart, labelText.length()));
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        panel.add(label);
    }

    /**
     * {@inheritDoc}
     */
    public final void actionPerformed(ActionEvent event) {
        // Only reacts to okButton, the only component this listener is added to.
        if (event.getSource() == okButton) {
            this.setVisible(false);
            this.dispose();
        }
    }

    /**
     * Window listener method. Closes and disposes of dialog.
     */
    public final void windowClosing(WindowEvent e) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Window listener method. Does nothing.
     */
    public final void windowOpened(WindowEvent e) {
    }

    /**
     * Window listener method. Does nothing.
     */
    public final void windowClosed(WindowEvent e) {
    }

    /**
     * Window listener method. Does nothing.
     */
    public final void windowIconified(WindowEvent e) {
    }

    /**
     * Window listener method. Does nothing.
     */
    public final void windowDeiconified(WindowEvent e) {
    }

    /**
     * Window listener method. Does nothing.
     */
    public final void windowActivated(WindowEvent e) {
    }

    /**
     * Window listener method. Does nothing.
     */
    public final void windowDeactivated(WindowEvent e) {
    }
}
