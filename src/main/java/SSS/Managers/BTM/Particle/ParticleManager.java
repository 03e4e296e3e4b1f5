/*
 * Pools and drives three kinds of particle effects for one level: kaboom effects, flying-material
 * effects, and FlxEmitter instances keyed by a string id. Kaboom and flying-material effects are
 * popped from stacks, initialised and queued. update() then moves pending ones into the active
 * lists, updates them, and returns those flagged by stopKaboomEmitter or stopMPartEmitter to their
 * stacks. Emitters come from per-id stacks or the factory and are added to the level's particle
 * layer. Manual ones are handed back through emitterUseEnd, while triggered ones are removed from
 * the layer in update() once no particles live.
 */
package SSS.Managers.BTM.Particle;

import Microsoft.Xna.Framework.Color;

import SSS.Actor;
import SSS.Behaviour;
import SSS.Level;
import SSS.SssGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

import org.caltavik.FlxEmitter;

public class ParticleManager {

    public enum eParticleEmitterType {
        eParticleEmitterType_TntKaboom
    }

    // FLYING MATERIAL: ARRAYLIST + CACHED
    ArrayList<RetreiveMaterialParticleEffect> m_activesMPart = new ArrayList<RetreiveMaterialParticleEffect>(20);
    ArrayList<RetreiveMaterialParticleEffect> m_toAddMPart = new ArrayList<RetreiveMaterialParticleEffect>(20);
    ArrayList<RetreiveMaterialParticleEffect> m_toRemoveMPart = new ArrayList<RetreiveMaterialParticleEffect>(20);
    Stack<RetreiveMaterialParticleEffect> m_cachedMPart = new Stack<RetreiveMaterialParticleEffect>();
    /**
     * Holds only effects constructed with the clamp flag, so a reused instance keeps the flag it
     * was built with.
     */
    Stack<RetreiveMaterialParticleEffect> m_cachedMPartClamp = new Stack<RetreiveMaterialParticleEffect>();
    /**
     * Records every instance created clamped, so _updateFlying can return each finished effect to
     * the stack it came from.
     */
    HashSet<RetreiveMaterialParticleEffect> m_clampedMPart = new HashSet<RetreiveMaterialParticleEffect>();

    // ANIMATION + ARRAYLIST + CACHED
    ArrayList<KaboomParticleEffect> m_activesKaboom = new ArrayList<KaboomParticleEffect>(20);
    ArrayList<KaboomParticleEffect> m_toAddKaboom = new ArrayList<KaboomParticleEffect>(20);
    ArrayList<KaboomParticleEffect> m_toRemoveKaboom = new ArrayList<KaboomParticleEffect>(20);
    Stack<KaboomParticleEffect> m_cachedKaboom = new Stack<KaboomParticleEffect>();

    // TRIGGER OR MANUAL
    HashMap<String, Stack<FlxEmitter>> m_poolEmitter = new HashMap<String, Stack<FlxEmitter>>(20);
    ArrayList<FlxEmitter> m_activeManualEmitter = new ArrayList<FlxEmitter>(20);
    ArrayList<FlxEmitter> m_activeAutoEmitter = new ArrayList<FlxEmitter>(20);
    ArrayList<FlxEmitter> m_activeAutoEmitterToRemove = new ArrayList<FlxEmitter>(20);

    SssGroup m_renderingGroup;

    /**
     * True while _updateKaboom and _updateFlying iterate. The start methods then queue into the
     * m_toAdd lists, because adding to a list under for-each iteration would throw
     * ConcurrentModificationException.
     */
    boolean m_bUpdating = false;

    Level m_level;

    public Level Level() {
        return m_level;
    }

    public ParticleManager(Level _level) {
        m_level = _level;
        m_renderingGroup = _level.LayerParticleEffects();

        _initPools();
    }

    protected void _initPools() {

        // Only kaboom effects are preallocated; both flying-material stacks start empty and grow
        // on demand.
        for (int i = 0; i < 20; ++i) {
            m_cachedKaboom.push(new KaboomParticleEffect(this));
        }

    }

    public void startKaboomEmitter(float _cx, float _cy, Actor _kaboomEventReceiver, Color _color) {
        KaboomParticleEffect effet = null;

        // An empty stack grows by one, so the pool size never limits how many kabooms run at once.
        if (m_cachedKaboom.size() == 0) {
            m_cachedKaboom.push(new KaboomParticleEffect(this));
        }

        effet = m_cachedKaboom.pop();

        effet.init(_kaboomEventReceiver, _cx, _cy, m_renderingGroup, _color);

        if (!m_bUpdating) {
            m_activesKaboom.add(effet);
        } else {
            m_toAddKaboom.add(effet);
        }

    }

    public void startFlyingMaterialEmitter(Behaviour _spawnerBehaviour, boolean _bClampNumMaterial) {

        RetreiveMaterialParticleEffect effet = null;

        Stack<RetreiveMaterialParticleEffect> cache = _bClampNumMaterial ? m_cachedMPartClamp : m_cachedMPart;

        if (cache.size() == 0) {
            RetreiveMaterialParticleEffect created = new RetreiveMaterialParticleEffect(this, _bClampNumMaterial);
            if (_bClampNumMaterial) {
                // Only creation registers clamped instances; reused ones are already in the set.
                m_clampedMPart.add(created);
            }
            cache.push(created);
        }

        effet = cache.pop();

        effet.init(_spawnerBehaviour, m_renderingGroup);

        if (!m_bUpdating) {
            m_activesMPart.add(effet);
        } else {
            m_toAddMPart.add(effet);
        }
    }

    public void update() {

        m_bUpdating = true;

        _updateKaboom();

        _updateFlying();

        m_bUpdating = false;

        // Runs after the flag is cleared. Dead emitters are collected first and removed in a
        // second loop, so no element is removed while the list is being indexed.
        if (m_activeAutoEmitter.size() > 0){
            for (int i = 0; i < m_activeAutoEmitter.size(); i++) {
                if (m_activeAutoEmitter.get(i).countLivingFast() <= 0){
                    m_activeAutoEmitterToRemove.add(m_activeAutoEmitter.get(i));
                }
            }
        }

        // remove emitter
        if (m_activeAutoEmitterToRemove.size() > 0) {

            for (int i = 0; i < m_activeAutoEmitterToRemove.size(); i++) {
                m_activeAutoEmitter.remove(m_activeAutoEmitterToRemove.get(i));
                m_renderingGroup.remove(m_activeAutoEmitterToRemove.get(i));
            }

            m_activeAutoEmitterToRemove.clear();

        }

    }

    /**
     * Reapplies factory parameters to every emitter currently checked out through emitterUseBegin;
     * triggered emitters are not touched.
     */
    protected void _reloadEmitterAttribs() {

        if (m_activeManualEmitter.size() > 0) {
            for (int i = 0; i < m_activeManualEmitter.size(); i++) {
                FlxEmitter emitter = m_activeManualEmitter.get(i);
                ParticleEmitterFactory.Instance().reinitEmitterParameter(emitter);
            }
        }

    }

    /**
     * Pending additions go first, so effects started during the previous pass are updated this
     * frame. Removals come after the update loop, so an effect that stops itself inside update()
     * is deinitialised only once iteration ends.
     */
    protected void _updateKaboom() {
        // KABOOM ADD PENDING
        if (m_toAddKaboom.size() > 0) {

            for (KaboomParticleEffect effect : m_toAddKaboom) {
                m_activesKaboom.add(effect);
            }

            m_toAddKaboom.clear();
        }

        // KABOOM UPDATE
        if (m_activesKaboom.size() > 0) {

            for (KaboomParticleEffect effect : m_activesKaboom) {
                effect.update();
            }
        }

        // KABOOM REMOVE
        if (m_toRemoveKaboom.size() > 0) {

            for (KaboomParticleEffect effect : m_toRemoveKaboom) {
                // Detaches the effect from the layer before it is reused, so a popped effect is
                // never still rendered from its last use.
                effect.deinit(m_renderingGroup);

                m_activesKaboom.remove(effect);

                m_cachedKaboom.push(effect);
            }

            m_toRemoveKaboom.clear();

        }
    }

    protected void _updateFlying() {

        // MPART ADD PENDING
        if (m_toAddMPart.size() > 0) {

            for (RetreiveMaterialParticleEffect effect : m_toAddMPart) {
                m_activesMPart.add(effect);
            }

            m_toAddMPart.clear();
        }

        // MPART UPDATE
        if (m_activesMPart.size() > 0) {

            for (RetreiveMaterialParticleEffect effect : m_activesMPart) {
                effect.update();
            }
        }

        // MPART REMOVE
        if (m_toRemoveMPart.size() > 0) {

            for (RetreiveMaterialParticleEffect effect : m_toRemoveMPart) {
                effect.deinit(m_renderingGroup);

                m_activesMPart.remove(effect);

                // For example, an effect built with the clamp flag goes back to
                // m_cachedMPartClamp, and any other effect goes to m_cachedMPart.
                if (m_clampedMPart.contains(effect)) {
                    m_cachedMPartClamp.push(effect);
                } else {
                    m_cachedMPart.push(effect);
                }
            }

            m_toRemoveMPart.clear();

        }
    }

    /**
     * Returns an emitter the caller owns until it passes it to emitterUseEnd. The emitter is
     * popped from the id's stack if one is waiting, otherwise created by the factory, and is then
     * shown and tracked as manual.
     */
    public FlxEmitter emitterUseBegin(String _id) {
        FlxEmitter result = null;

        if (m_poolEmitter.containsKey(_id) && m_poolEmitter.get(_id).size() > 0) {
            result = m_poolEmitter.get(_id).pop();
        } else {
            result = ParticleEmitterFactory.Instance().create(_id);
        }

        m_renderingGroup.add(result);

        m_activeManualEmitter.add(result);

        return result;
    }

    public void emitterUseEnd(FlxEmitter _emitter) {

        // The stack for an id is created lazily, so an emitter whose id was never reserved still
        // gets a pool.
        if (!m_poolEmitter.containsKey(_emitter.Id())) {
            m_poolEmitter.put(_emitter.Id(), new Stack<FlxEmitter>());
        }

        m_poolEmitter.get(_emitter.Id()).push(_emitter);

        m_renderingGroup.remove(_emitter);

        m_activeManualEmitter.remove(_emitter);

    }

    /**
     * Each call creates one more emitter, so calling it three times lets three later triggers of
     * that id pop an emitter instead of creating one.
     */
    public void reserveEmitterTrigger(String _id) {

        if (!m_poolEmitter.containsKey(_id)) {
            m_poolEmitter.put(_id, new Stack<FlxEmitter>());
        }

        m_poolEmitter.get(_id).push(ParticleEmitterFactory.Instance().create(_id));

    }

    public void emitterTrigger(String _id, float _centerx, float _centery) {
        _emitterTrigger(_id, _centerx, _centery, Color.White());
    }

    public void emitterTrigger(String _id, float _centerx, float _centery, Color _particleColor) {
        _emitterTrigger(_id, _centerx, _centery, _particleColor);
    }

    protected void _emitterTrigger(String _id, float _centerx, float _centery, Color _particleColor) {
        FlxEmitter emitter = null;

        if (m_poolEmitter.containsKey(_id) && m_poolEmitter.get(_id).size() > 0) {
            emitter = m_poolEmitter.get(_id).pop();
        }

        if (emitter == null) {
            emitter = ParticleEmitterFactory.Instance().create(_id);
        }

        // The color is set on every use, because a pooled emitter may still carry the color of its
        // last trigger.
        emitter.particuleColor(_particleColor);

        m_activeAutoEmitter.add(emitter);

        m_renderingGroup.add(emitter);

        // The centre is converted to the top-left corner: centre (100, 50) with width 40 and
        // height 20 gives x = 80, y = 40.
        emitter.x = _centerx - emitter.width * 0.5f;
        emitter.y = _centery - emitter.height * 0.5f;

        emitter.start();
    }

    public void stopKaboomEmitter(KaboomParticleEffect _kaboom) {
        // Removal is deferred to the next _updateKaboom, which deinitialises the effect and pushes
        // it back onto the kaboom stack.
        m_toRemoveKaboom.add(_kaboom);
    }

    public void stopMPartEmitter(RetreiveMaterialParticleEffect _mpart) {
        // Deferred like stopKaboomEmitter; _updateFlying later chooses the clamped or unclamped
        // stack.
        m_toRemoveMPart.add(_mpart);
    }

}
