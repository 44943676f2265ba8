/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Tasks: tasks already complete, with a
 * result or with a failure. Listeners are posted to the main thread, as the real ones run there.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Only already-finished tasks are made here; the real Tasks also offers await, call and whenAll to
 * run work or wait on it.
 */
public final class Tasks
{
	public static <TResult> Task<TResult> forResult(TResult result)
	{
		return new CompleteTask<TResult>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception e)
	{
		return new CompleteTask<TResult>(null, e);
	}

	private static final class CompleteTask<TResult> extends Task<TResult>
	{
		private final TResult m_result;
		private final Exception m_exception;

		CompleteTask(TResult result, Exception e)
		{
			m_result = result;
			m_exception = e;
		}

		@Override
		public boolean isSuccessful()
		{
			return m_exception == null;
		}

		@Override
		public TResult getResult()
		{
			if (m_exception != null)
				throw new RuntimeExecutionException(m_exception);
			return m_result;
		}

		@Override
		public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X
		{
			if (exceptionType.isInstance(m_exception))
				throw exceptionType.cast(m_exception);
			return getResult();
		}

		@Override
		public Exception getException()
		{
			return m_exception;
		}

		@Override
		public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onComplete(CompleteTask.this);
				}
			});
			return this;
		}
	}
}
