/*
 * Starts the game by building an FlxFactory from the arguments and running it.
 */
package SSS.BTM.Main;

import org.caltavik.FlxFactory;

public class BlocksThatMatter {

    /**
     * Entry point
     */
    public static void main(String[] argv) {
        FlxFactory game = new FlxFactory(argv);
        game.Run();
    }

}
