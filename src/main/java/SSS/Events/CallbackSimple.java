/*
 * Single-method callback interface that receives an untyped sender and an untyped event argument.
 */
package SSS.Events;

public interface CallbackSimple
{
	void onCallback(Object _sender, Object _e);
}
