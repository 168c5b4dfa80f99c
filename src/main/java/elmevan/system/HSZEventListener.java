/*
 * Declares a single callback that receives an untyped, variable-length argument list.
 */
package elmevan.system;

public interface HSZEventListener {

	public void onEvent(Object... params);

}
