package System;

// A span of time, as the game loop hands it to the game each frame
public class TimeSpan
{
	public float TotalMilliseconds;
	public float TotalSeconds;

	public TimeSpan(long ticks)
	{
		// a tick is 100 ns
		TotalMilliseconds = ticks / 10000f;
		TotalSeconds = ticks / 10000000f;
	}
}
