package unnamed;

/**
 * Stand-in for the maker's key check. Its algorithm is not part of this source, so this check
 * refuses every key, and nothing here makes one.
 */
public final class Validator
{
	private Validator(){}

	/**
	 * Returns false for every text and code.
	 */
	public static boolean validate(String text,String code)
	{
		return false;
	}
}
