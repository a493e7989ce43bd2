/*
 * Callback base; each subclass casts the Object result to the type it expects.
 */
package dalnodex;

public abstract class ResultCallback
{
	public abstract void onResult(Object result);
}
