/*
 * Combo box whose preferred size always equals that of the dialog's key size combo box, so both
 * line up.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JComboBox;

final class ValidityComboBox extends JComboBox {

	private CertificateGenerationDialog owner;

	ValidityComboBox(final CertificateGenerationDialog owner, final Object[] array) {

		super(array);
		this.owner = owner;
	}

	public final Dimension getPreferredSize() {
		
		return this.owner.keySizeComboBox.getPreferredSize();
	}
}
