package unnamed;

/**
 * Names of a certificate's subject or issuer, split per attribute; each attribute may hold several
 * values.
 */
public final class DistinguishedName {
    public String[] commonNames;
    public String[] unitNames;
    public String[] orgNames;
    public String[] localities;
    public String[] states;
    public String[] countries;

    /**
     * Gets the name on one line: all values, from the common names to the countries, separated
     * by commas.
     */
    public final String getText() {
        StringBuffer buffer = new StringBuffer();
        String[][] attributes = {commonNames, unitNames, orgNames, localities, states, countries};
        for (int i = 0; i < attributes.length; i++) {
            for (int j = 0; j < attributes[i].length; j++) {
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(attributes[i][j]);
            }
        }
        return buffer.toString();
    }
}
