/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task: the result of an asynchronous
 * call. The stand-ins' calls all finish at once (their data is in memory), so a Task here is always
 * complete; as with the real one, a listener is still called later, on the main thread.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult>
{
	public abstract boolean isSuccessful();

	/** The result; throws when the task failed. */
	public abstract TResult getResult();

	/** The result; throws the task's exception when it is of that class. */
	public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

	/** The failure, or null when the task succeeded. */
	public abstract Exception getException();

	public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
