/*
 * Turns on MACRO.DIALOG_VIEWER, then builds an FlxFactory from the command-line arguments and runs
 * it.
 */
package SSS.BTM.Main;

import org.caltavik.FlxFactory;

import precompiler.MACRO;

public class BlocksThatMatterDialogViever {

    /**
     * Entry point
     */
    public static void main(String[] argv) {
        MACRO.DIALOG_VIEWER = true;
        FlxFactory game = new FlxFactory(argv);
        game.Run();
    }

}
