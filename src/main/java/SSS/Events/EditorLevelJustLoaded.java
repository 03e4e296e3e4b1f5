/*
 * Declares an empty interface with no methods or constants.
 */
package SSS.Events;

public interface EditorLevelJustLoaded 
{
}
