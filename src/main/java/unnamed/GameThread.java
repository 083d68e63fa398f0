/*
 * Runs the frame loop forever. After each wait on the shared update signal, if at least 40 ms have
 * passed it gives the elapsed time to the canvas, repaints and waits on the render signal;
 * otherwise it waits on the render signal for the rest of the frame.
 */
package unnamed;

final public class GameThread extends Thread
{
	private GameCanvas canvas;
	private final static Signal renderSignal=new Signal(false);
	private final static Signal updateSignal=new Signal(false);
	private long elapsed;
	private long lastFrameTime;

	
	public GameThread(GameCanvas canvas)
	{
		this.canvas=canvas;
	}

	final public void run()
	{
		
		long timeNow;

		while(true)
		{
			updateSignal.await();
			
	
			timeNow=System.currentTimeMillis();
			elapsed=timeNow-lastFrameTime;
			
			// A frame is updated and rendered at most every 40 ms
			if(elapsed>=40L)
			{
				lastFrameTime=timeNow;
				canvas.update(elapsed);
				updateSignal.await();
				renderSignal.reset();
				canvas.repaint();
				
				// Wait for all queued paint events to be processed
				renderSignal.await();
			}
			else
			{
				try
				{
					// Example: 25 ms elapsed gives a 15 ms timeout.
					renderSignal.awaitTimeout(40L-elapsed);
				}
				catch (Exception e)
				{
					Log.error("Thread waitTimeForce : "+e);
				}
				
			}


		}

	}

	final public static Signal getRenderSignal()
	{
		return renderSignal;
	}
	
	final public static Signal getUpdateSignal()
	{
		return updateSignal;
	}
}
