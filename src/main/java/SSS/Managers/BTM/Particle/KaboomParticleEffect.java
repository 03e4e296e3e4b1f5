/*
 * Plays a one-shot "kaboom" sprite that follows an actor and sends that actor a single Kaboom
 * message. init places the sprite, tints it and adds it to a group. Each update keeps the sprite
 * at its offset from the moving actor and checks the animation frame. When the animation finishes,
 * the effect asks its manager to stop it; deinit removes the sprite from the group.
 */
package SSS.Managers.BTM.Particle;

import Microsoft.Xna.Framework.Color;

import SSS.Actor;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.SssGroup;

import org.caltavik.FlxSprite;

public class KaboomParticleEffect {

    public static Color _Orange = new Color(255, 255, 255);
    public static Color _Blue = new Color(34, 159, 255);
    public static Color _Dark = new Color(34, 34, 56, 128);

    public static Color Orange() {
        return _Orange.clone();
    }

    public static Color Blue() {
        return _Blue.clone();
    }

    public static Color Dark() {
        return _Dark.clone();
    }

    
    ParticleManager m_manager;

    FlxSprite m_kaboomVisual;
    Actor m_kaboomEventReceiver = null;
    /**
     * This is the animation frame at which the Kaboom message is sent.
     */
    static final int m_kaboomFrame = 3;
    /**
     * This is the frame seen on the previous update. It lets update notice when the animation
     * crosses the kaboom frame, even if frames were skipped.
     */
    int m_animFrame;
    boolean m_bKaboomDone;

    float m_offsetx;
    float m_offsety;
    
    public KaboomParticleEffect(ParticleManager _manager) {
        m_manager = _manager;
        m_kaboomVisual = ResourcesLibrary.Instance().InstanciateSprite("kaboom");
    }

    /**
     * This must run before update, which reads the receiver without a null check.
     */
    public void init(Actor _kaboomEventReceiver, float _centerx, float _centery, SssGroup _group, Color _color) {
        m_bKaboomDone = false;

        m_kaboomEventReceiver = _kaboomEventReceiver;

        // The offset is kept relative to the receiver so the sprite's centre stays on the given
        // point as the actor moves. For example, with centre 100, receiver x 80 and width 32, the
        // offset is 100 - 80 - 16 = 4, so the sprite sits at 84 with its centre at 100.
        m_offsetx = _centerx - _kaboomEventReceiver.x - m_kaboomVisual.width * 0.5f;
        m_offsety = _centery - _kaboomEventReceiver.y  - m_kaboomVisual.height * 0.5f;

        m_kaboomVisual.x = m_offsetx + _kaboomEventReceiver.x;
        m_kaboomVisual.y = m_offsety + _kaboomEventReceiver.y;

        m_kaboomVisual.color(_color);
        
        m_kaboomVisual.play("kaboom", true);

        m_animFrame = m_kaboomVisual.CurFrame();

        _group.add(m_kaboomVisual);
        
    }

    public void deinit(SssGroup _group) {
        _group.remove(m_kaboomVisual);
    }

    public void update() {

        m_kaboomVisual.x = m_offsetx + m_kaboomEventReceiver.x;
        m_kaboomVisual.y = m_offsety + m_kaboomEventReceiver.y;

        m_kaboomVisual.update();

        // This fires on the first update whose frame reaches or passes frame 3 when the previous
        // frame was at or below it.
        if (m_animFrame <= m_kaboomFrame && m_kaboomVisual.CurFrame() >= m_kaboomFrame) {
            _kaboom();
        } else {
            m_animFrame = m_kaboomVisual.CurFrame();
        }

        // Calling _kaboom here sends the message even if the frame test never matched;
        // m_bKaboomDone stops it from being sent a second time.
        if (m_kaboomVisual.finished) {
            _kaboom();
            m_manager.stopKaboomEmitter(this);
        }
        
    }

    protected void _kaboom() {

        // This guard limits the message to once per init, because init clears the flag.
        if (!m_bKaboomDone) {

            m_kaboomEventReceiver.handleGenericMessage(Actor.eGenericMessage.eGenericMessage_Kaboom, null);
            m_bKaboomDone = true;

        }
        
    }

}
