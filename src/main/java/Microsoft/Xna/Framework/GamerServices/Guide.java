/*
 * Reports trial status solely from the MACRO.TRIAL flag, and holds two public static flags that
 * callers read and set directly.
 */
package Microsoft.Xna.Framework.GamerServices;

import precompiler.MACRO;

public class Guide
{
	static public boolean IsTrialMode()
	{
		if(MACRO.TRIAL)
			return true;
		return false;
	}
	
	static public void ShowSignIn(int paidFeaturesCount, boolean onlineOnly)
	{
	}
	
	static public boolean IsVisible = false;
	static public boolean SimulateTrialMode = false;
}
