package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** What the table keeps in its lists: it saves itself and says when it may go. */
public interface Actor
{
	public void save(DataOutputStream out) throws IOException;

	/**
	 * True once the actor may be dropped from the table's lists.
	 */
	public boolean isExpired();
}
