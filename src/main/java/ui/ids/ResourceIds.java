/*
 * Holds three fixed int constants in an abstract class, read without an instance.
 */
package ui.ids;

/** Raw resource id values. **/
public abstract class ResourceIds {

	public final static int resourceIdA = 2131296453;

	public final static int resourceIdB = 2131296709;

	public final static int resourceIdC = 2131296850;
}
