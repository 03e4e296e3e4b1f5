/*
 * Holds the timing values handed to update and draw: total time, elapsed time and a slow-running
 * flag.
 */
package Microsoft.Xna.Framework;

import System.TimeSpan;

public class GameTime
{
	public GameTime()
    {
		_constructor();
    }

    public GameTime(TimeSpan totalGameTime, TimeSpan elapsedGameTime)
    {
        _constructor();
        TotalGameTime = totalGameTime;
        ElapsedGameTime = elapsedGameTime;
    }

    public GameTime(TimeSpan totalGameTime, TimeSpan elapsedGameTime, boolean isRunningSlowly)
    {
        _constructor();
        TotalGameTime = totalGameTime;
        ElapsedGameTime = elapsedGameTime;
        IsRunningSlowly = isRunningSlowly;
    }

    /**
     * Zeroes both spans. The argument constructors overwrite them afterwards, so passing null
     * leaves that field null.
     */
    protected void _constructor()
    {
        TotalGameTime = new TimeSpan(0L);
        ElapsedGameTime = new TimeSpan(0L);
    }

    public boolean IsRunningSlowly = false;
    public TimeSpan TotalGameTime;
    public TimeSpan ElapsedGameTime;
}
