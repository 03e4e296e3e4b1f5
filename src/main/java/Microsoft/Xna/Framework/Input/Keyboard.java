/*
 * Hands out one of two alternating KeyboardState buffers per frame id. Only the first call for a
 * new id polls the chosen buffer, so the previous frame's state stays intact for comparison.
 */
package Microsoft.Xna.Framework.Input;

import Microsoft.Xna.Framework.PlayerIndex;

public class Keyboard {

    protected static boolean GetGameState1 = false;
    protected static KeyboardState KeyboardSate1 = new KeyboardState();
    protected static KeyboardState KeyboardSate2 = new KeyboardState();
    protected static int LastGetStateFrameId = -1;
    private static GamePad Instance = GamePad.Instance();

    public Keyboard() {
    }

    public static void RecomputeGamePad() {
        Instance.recomputeGamePad();
    }

    public static KeyboardState GetState(int _frameId) {
        KeyboardState ks = null;
        // From the start, frame 5 flips to KeyboardSate1 and polls it. A second frame 5 call
        // returns it unchanged, and frame 6 moves to KeyboardSate2.
        if( LastGetStateFrameId != _frameId ){
            GetGameState1 = !GetGameState1;
        }
        if( GetGameState1 ){
            ks = KeyboardSate1;
        }else{
            ks = KeyboardSate2;
        }
        if( LastGetStateFrameId != _frameId ){
            LastGetStateFrameId = _frameId;
            ks.updateState();
        }
        return ks;
    }

    public static KeyboardState GetState(PlayerIndex playerIndex,int _frameId) {
        return GetState( _frameId);
    }
}
