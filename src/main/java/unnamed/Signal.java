package unnamed;

/**
 * A flag that threads wait on. Once raised it lets every await through until reset clears it.
 */
final public class Signal
{
	private boolean raised;

	public Signal(boolean raised)
	{
		this.raised=raised;
	}

	final public synchronized void raise()
	{
		raised=true;
		// Wakes every waiter, because each await must pass.
		notifyAll();
	}

	final public synchronized void reset()
	{
		raised=false;
	}

	final public synchronized void await()
	{
		try
		{
			while(!raised)
			{
				wait();
			}
		}
		catch(InterruptedException e)
		{
			// Restores the interrupt flag and returns, possibly while the signal is still not
			// raised.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Waits until the signal is next raised, or at most timeout milliseconds.
	 */
	final public synchronized void awaitTimeout(long timeout) throws InterruptedException
	{
		// Waits even if the signal is already raised. Only a raise or the timeout ends the wait.
		wait(timeout);
	}
}
