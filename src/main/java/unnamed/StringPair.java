package unnamed;

/**
 * StringPair class represents a pair of string
 */
public class StringPair {
	/** The first string */
	public String first;

	/** The second string */
	public String second;

	/**
	 * Both strings start empty, not null.
	 */
	public StringPair() {
		first = "";
		second = "";
	}
}
