/*
 * Holds the built-in level the editor can start from, as one XML document kept in a single string.
 * The Level element has a name attribute of [n] and bounds from 0,0 to 1280,-768, and every actor
 * y value in the template is zero or negative. Inside are six Layer elements. Each holds Actor
 * elements that give a cell position and a library name in the friendly attribute, and some actors
 * carry a ParamsOverride block whose Param entries set typed string values for that actor.
 * GetDefaultContent is the only method that hands the text out.
 */
package SSS.editor;

/**
 * Layers are told apart by type and id together: Background 0 and 1, Physics 0, Player 0, and
 * Foreground 0 and 1. Four of them use id 0, so an id alone does not pick a layer. Background 1
 * and both Foreground layers are empty. Background 0 holds a single spawn_background actor at
 * (10,-9), and its spawnbackground override sets the string param image to background_labo.
 */
public class DefaultLevel
{
    /**
     * The Physics layer lists laboBloc cells with x from 0 to 19 and y from 0 to -11, which is 20
     * columns by 12 rows; 1280/20 and 768/12 both come to 64. Rows 0, -1, -10 and -11 are full at
     * 20 blocks each, and columns 0, 1, 18 and 19 are filled on the eight rows between them,
     * giving a border two cells thick. Inside the border are a run from x 6 to 13 at y -4 and
     * pairs at (14,-5) and (5,-5), (12,-7) and (7,-7), and (17,-9) and (2,-9). That makes 80 + 32
     * + 14 = 126 blocks.
     */
    static String m_content = "<Level name=\"[n]\" lbx=\"0.0\" lby=\"0.0\" rtx=\"1280.0\" rty=\"-768.0\">\n" +
								    "<Layer type=\"SSSLayerType_Background\" id=\"0\">\n" +
								    	"\t<Actor x=\"10\" y=\"-9\" friendly=\"spawn_background\">\n" +
								    		"\t\t<ParamsOverride id=\"spawnbackground\">\n" +
								    			"\t\t\t<Param id=\"image\" type=\"string\" value=\"background_labo\"/>\n" +
								    		"\t\t</ParamsOverride>\n" +
								    	"\t</Actor>\n" +
								    "</Layer>\n" +
								    "<Layer type=\"SSSLayerType_Background\" id=\"1\">\n" +
								    "</Layer>\n" +
								    "<Layer type=\"SSSLayerType_Physics\" id=\"0\">\n" +
								    	"\t<Actor x=\"19\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"17\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"16\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"15\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"14\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"13\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"12\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"11\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"10\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"9\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"8\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"7\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"6\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"5\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"4\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"3\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"2\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"0\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"17\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"16\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"15\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"14\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"13\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"12\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"11\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"10\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"9\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"8\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"7\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"6\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"5\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"4\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"3\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"2\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-1\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-2\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-2\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-2\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-2\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-3\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-3\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-3\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-3\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"13\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"12\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"11\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"10\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"9\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"8\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"7\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"6\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-4\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-5\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-5\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"14\" y=\"-5\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"5\" y=\"-5\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-5\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-5\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-6\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-6\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-6\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-6\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-7\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-7\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"12\" y=\"-7\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"7\" y=\"-7\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-7\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-7\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-8\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-8\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-8\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-8\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-9\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-9\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"17\" y=\"-9\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"2\" y=\"-9\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-9\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-9\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"17\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"16\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"15\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"14\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"13\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"12\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"11\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"10\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"9\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"8\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"7\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"6\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"5\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"4\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"3\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"2\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-10\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"19\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"18\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"17\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"16\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"15\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"14\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"13\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"12\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"11\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"10\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"9\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"8\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"7\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"6\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"5\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"4\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"3\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"2\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"1\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    	"\t<Actor x=\"0\" y=\"-11\" friendly=\"laboBloc\"/>\n" +
								    "</Layer>\n" +
								    "<Layer type=\"SSSLayerType_Player\" id=\"0\">\n" +
								    	"\t<Actor x=\"9\" y=\"-2\" friendly=\"player\"/>\n" +
								    	"\t<Actor x=\"16\" y=\"-3\" friendly=\"spawn_exit\"/>\n" +
								    	"\t<Actor x=\"3\" y=\"-3\" friendly=\"spawn_player\"/>\n" +
								    	"\t<Actor x=\"9\" y=\"-9\" friendly=\"spawn_sound\">\n" +
								    		"\t\t<ParamsOverride id=\"spawnsound\">\n" +
								    			"\t\t\t<Param id=\"BaseOrNil\" type=\"string\" value=\"l07A\"/>\n" +
								    			"\t\t\t<Param id=\"AddOrNil\" type=\"string\" value=\"l07B\"/>\n" +
								    		"\t\t</ParamsOverride>\n" +
								    	"\t</Actor>\n" +
								    	"\t<Actor x=\"7\" y=\"-5\" friendly=\"spawn_slime_little\"/>\n" +
								    "</Layer>\n" +
								    "<Layer type=\"SSSLayerType_Foreground\" id=\"0\">\n" +
								    "</Layer>\n" +
								    "<Layer type=\"SSSLayerType_Foreground\" id=\"1\">\n" +
								    "</Layer>\n" +
								"</Level>\n";

    /**
     * The Player layer places player at (9,-2), spawn_player at (3,-3), spawn_exit at (16,-3),
     * spawn_slime_little at (7,-5) and spawn_sound at (9,-9). The spawn_sound override sets the
     * string params BaseOrNil and AddOrNil. Checked against the Physics rows, none of these five
     * cells holds a laboBloc block; for example, row -5 has blocks only at x 0, 1, 5, 14, 18 and
     * 19. Grid edits near these cells change that.
     */
    public static String GetDefaultContent()
    {
        // Returns the same static string on every call, with nothing substituted, so the name
        // attribute still reads [n]. Because strings are immutable, callers cannot alter the
        // template through the returned value. However, the field is neither final nor private, so
        // code in this package that reassigns m_content changes what every later call returns.
        return m_content;
    }
}
