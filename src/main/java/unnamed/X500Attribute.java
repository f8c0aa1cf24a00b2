/*
 * Attribute keys whose names are passed to getFieldArray; toDistinguishedName reads all but E.
 */
package unnamed;

public enum X500Attribute {
	CN,
	OU,
	O,
	L,
	ST,
	C,
	E;
}
