package unnamed;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * This class is a simple JToggleButton extension that makes overriding the
 * the default border light and dark borders and defaulting the focus to
 * false easier.
 *
 */
public final class ToolbarToggleButton extends JToggleButton {

    /**
     * Both borders share the same margins, 3 pixels at the sides and 1 pixel inside at top and
     * bottom. Toggling only swaps the bevel for the etched line.
     */
    private Border selectedBorder;

    private Border unselectedBorder;

    public ToolbarToggleButton() {
        // Creates a button with no text.
        this(null);
    }

    public ToolbarToggleButton(String name) {
        super(name);

        setRolloverEnabled(true);

        // turn off highlights to allow slim border to be visible.
        setContentAreaFilled(false);

        // turn off focus painting
        setFocusPainted(false);

        // selected state uses a lowered bevel border
        Border empty = BorderFactory.createEmptyBorder(1, 3, 1, 3);
        Border loweredBevel = BorderFactory.createLoweredBevelBorder();
        selectedBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 3, 0, 3),         // outer margin
                BorderFactory.createCompoundBorder(loweredBevel, empty));

        // unselected state uses an etched border
        Border border = BorderFactory.createEmptyBorder(1, 3, 1, 3);
        Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        // create a compound  border and apply to the button
        unselectedBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 3, 0, 3),    // outer margin
                BorderFactory.createCompoundBorder(etchedBorder, border));


        setBorder(unselectedBorder);
    }

    /**
     * Overridden version of AbstractButton.setSelected().  This method
     * swaps the button border once a toggle is performed so the gui
     * reflects the current tool button state.
     *
     * @param newState new state of button.
     */
    @Override
    public final void setSelected(boolean newState) {
        // The border follows calls to this method. A user click changes the button model directly,
        // so the border changes only when setSelected is called.
        super.setSelected(newState);
        setBorder(newState ? selectedBorder : unselectedBorder);
    }

    /**
     * Overridden so that all toolbar toggle buttons have the same preferred height
     *
     * @return dimension for tool bar button
     */
    @Override
    public final Dimension getPreferredSize() {
        // fix preferred height because otherwise each image has a different size
        Dimension d = super.getPreferredSize();
        // Only the height is fixed at 24 pixels; the width still comes from label and icon.
        d.height = 24;
        return d;
    }
}
