/*
 * Turns on MACRO.CINEMATIC_EDITOR, then builds an FlxFactory from the command-line arguments and
 * runs it.
 */
package SSS.BTM.Main;

import org.caltavik.FlxFactory;

import precompiler.MACRO;

public class BlocksThatMatterCinematicEditor {

    /**
     * Entry point
     */
    public static void main(String[] argv) {
    	MACRO.CINEMATIC_EDITOR = true;
        FlxFactory game = new FlxFactory(argv);
        game.Run();
    }

}
