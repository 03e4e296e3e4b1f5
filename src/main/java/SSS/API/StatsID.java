/*
 * Supplies stat names, choosing the debug or release variant from the compile-time DEBUG flag so
 * the two kinds of build count under separate names.
 */
package SSS.API;

import precompiler.MACRO;

/** all IDs for stats used in game*/
public class StatsID
{
	public static String NumMainMenuDisplay ()
	{
		if (MACRO.DEBUG)
			return stat_tetrobot_main_menu_display_debug;
		else
			return stat_tetrobot_main_menu_display_release;
	}
	
	public static String NumClickOnTetrobotButton ()
	{
		if (MACRO.DEBUG)
			return stat_tetrobot_btn_click_debug;
		else
			return stat_tetrobot_btn_click_release;
	}

	/**
	 * These fields are public and not final, so the getters return whatever they hold at the
	 * moment of the call.
	 */
	public static String stat_tetrobot_main_menu_display_debug = "stat_tetrobot_main_menu_display_debug";
	public static String stat_tetrobot_main_menu_display_release = "stat_tetrobot_main_menu_display_release";
	public static String stat_tetrobot_btn_click_debug = "stat_tetrobot_btn_click_debug";
	public static String stat_tetrobot_btn_click_release = "stat_tetrobot_btn_click_release";
	
}
