package unnamed;

/** What the table moves on every frame. */
public interface Drawable
{
	/**
	 * elapsed is the milliseconds since the previous frame.
	 */
	public void update(long elapsed);
}
