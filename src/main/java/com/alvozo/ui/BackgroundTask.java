package com.alvozo.ui;

import com.alvozo.client.ThreadHolder;

/**
 * <DT><B>Purpose:</B><DD>
 *  The BackgroundTask class is used to execute a custom task in a 
 *  background thread.<P>
 * <DT><B>Description:</B><DD>
 *  Clients of the BackgroundTask class must implement the {@link #compute} 
 *  method in order to define specialized computation or processing. The worker
 *  thread is launched by {@link #start}; {@link #awaitResult} waits for it to
 *  finish and returns the stored result. {@link #cancel} interrupts the worker.
 * </DT>
 * 
 */
abstract class BackgroundTask
{
	//internal thread of the background task
	private ThreadHolder worker;
	private Object result = null;

	/**
	 * Method that return the result after the thread finished its execution
	 * @return The result
	 */
	protected synchronized Object getResult()
	{
		return result;
	}
	
	/**
	 * Sets the current result
	 * @param result The current result
	 */
	private synchronized void setResult(Object result)
	{
		this.result = result;
	}

	/**
	 * This method should be overwritten by an implementation to execute a 
	 * specialized long running operation.<P> It is run in a separate worker thread.
	 * @return A result computed by the task
	 */
	public abstract Object compute();

	/**
	 * This method can be overwritten to deal with the cancelation of the task.
	 */
	public void onCancel()
	{
	}

	/**
	 * This method can be overwritten to use the result on the event dispatch
	 * thread once the compute method has finished.
	 */
	public void onComplete()
	{
	}

	/**
	 * Cancels the background task. If the task is currently executed, the 
	 * thread holding the task will be interrupted.
	 */
	public void cancel()
	{
		Thread t = worker.getThread();
		if (t != null)
		{
			t.interrupt();
		}
		worker.clear();
	}

	/**
	 * This method returns the computed result after the compute method is finished
	 * asynschronously
	 * @return The computed result (null if the waiting thread was interrupted)
	 */
	public Object awaitResult()
	{
		Thread t;
		while ((t = worker.getThread()) != null)
		{
			try
			{
				t.join();
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return getResult();
	}

	/**
	 * Constructor
	 */
	public BackgroundTask()
	{
		TaskStarter runner = new TaskStarter(this);
		TaskCompletion runnable = new TaskCompletion(this, runner);

		Thread t = new Thread(runnable);
		worker = new ThreadHolder(t);
	}

	/**
	 * Starts the worker thread of the task
	 */
	public void start()
	{
		Thread w = worker.getThread();
		if (w != null)
		{
			w.start();
		}
	}

	/**
	 * Stores the result of a task
	 * @param task The task
	 * @param result The result of the computation
	 */
	static void storeResult(BackgroundTask task, Object result)
	{
		task.setResult(result);
	}

	static ThreadHolder getWorker(BackgroundTask task)
	{
		return task.worker;
	}
}
