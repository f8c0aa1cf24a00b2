/*
 * Icon button that opens certificate details for its certificate and owner frame. It listens to
 * its own events: a click queues a ShowCertDetailsTask, which reads the package-private
 * certificate and ownerFrame fields when it runs. Mouse press and release swap a flat border for a
 * raised bevel, giving pressed feedback because content-area filling is turned off.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public final class CertDetailsButton extends JButton implements ActionListener, MouseListener {
    
    CertificateInfo certificate;
    
    JFrame ownerFrame;
    
    private Border raisedBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);
    
    /**
     * The empty border shown while the mouse is held down, so the button looks flat.
     */
    private Border pressedBorder = BorderFactory.createEmptyBorder();
    
    public CertDetailsButton(Icon icon) {
    	// Both fields stay null here; the task reads whatever they hold at click time.
    	this(null, null, icon);
    }
    
    public CertDetailsButton(JFrame ownerFrame, CertificateInfo certificate, Icon icon) {
    	super(icon);
    	this.certificate = certificate;
    	this.ownerFrame = ownerFrame;
    	setContentAreaFilled(false);
        setOpaque(true);
        setFocusPainted(false);
        setBorder(raisedBorder);
        setToolTipText(Messages.getString("digiSigner.dialog.signPdf.common.certTable.showCertDetails.button.toolTip"));
        addActionListener(this);
        addMouseListener(this);
	}

	@Override
    public final void actionPerformed(ActionEvent e) {
        // Deferred so the details dialog opens only after this event has finished dispatching.
        SwingUtilities.invokeLater(new ShowCertDetailsTask(this));
    }
    
    public final void mousePressed(MouseEvent e) {
        setBorder(pressedBorder);
    }

    public final void mouseReleased(MouseEvent e) {
        setBorder(raisedBorder);
    }
    
	@Override
    public final void mouseClicked(MouseEvent e) {}

    @Override
    public final void mouseEntered(MouseEvent e) {}

    @Override
    public final void mouseExited(MouseEvent e) {}

}
