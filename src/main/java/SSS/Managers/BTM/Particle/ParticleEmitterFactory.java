/*
 * Builds particle emitters from XML files under "sss/particles/", keyed by the file name. create
 * makes a new emitter, stores the file name as its Id and applies every Param element.
 * reinitEmitterParameter reloads the same file through that Id and applies the parameters again to
 * an existing emitter. Each Param's "id" attribute is looked up in ParamIdByName, and the matching
 * case reads that parameter's own attributes into emitter settings.
 */
package SSS.Managers.BTM.Particle;

import Microsoft.Xna.Framework.Color;

import java.util.HashMap;

import org.caltavik.FlxEmitter;
import org.caltavik.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParticleEmitterFactory {

    /**
     * These keys are the only accepted values of a Param's "id" attribute. Any other value returns
     * null from the lookup, and switching on null throws a NullPointerException.
     */
    protected static HashMap<String, eParamId> ParamIdByName = new HashMap<String, eParamId>() {
        private static final long serialVersionUID = 1L;
    {
        put("area", eParamId.Area);
        put("img", eParamId.Img);
        put("rect", eParamId.Rect);
        put("color", eParamId.Color);
        put("scale", eParamId.Scale);
        put("rotation", eParamId.Rotation);
        put("speed", eParamId.Speed);
        put("gravity", eParamId.Gravity);
        put("life", eParamId.Life);
        put("drag", eParamId.Drag);
    }};


    protected static ParticleEmitterFactory m_Instance = null;
    /**
     * This is a lazily created single shared instance. The constructor is protected, so outside
     * the package and subclasses this method is the way to get one.
     */
    public static ParticleEmitterFactory Instance() {
        if (m_Instance == null) m_Instance = new ParticleEmitterFactory();
        return m_Instance;
    }

    protected ParticleEmitterFactory() {

    }

    public FlxEmitter create(String _id) {
        FlxEmitter newEmitter = loadFromFile(_id);
        return newEmitter;
    }

    public void reset() {
    }

    protected FlxEmitter loadFromFile(String _filename) {
        Document doc = _getParticleEmitterDocument(_filename);
        FlxEmitter emitter = new FlxEmitter();

        // The Id stores the file name so that reinitEmitterParameter can find the same document
        // later.
        emitter.Id(_filename);

        _initEmitterAttributes(emitter, doc);

        return emitter;
    }

    Document _getParticleEmitterDocument(String _filename) {
        Document doc = null;

        doc = FlxG.Content().LoadXDocument("sss/particles/" + _filename);
        return doc;
    }

    public void reinitEmitterParameter(FlxEmitter _emitter) {
        Document doc = _getParticleEmitterDocument(_emitter.Id());
        _initEmitterAttributes(_emitter, doc);
    }

    protected void _initEmitterAttributes(FlxEmitter _emitter, Document _doc) {

        // Only the first Params element is used. If there is none, the emitter keeps its default
        // settings.
        Element elemParams = (Element) _doc.getElementsByTagName("Params").item(0);

        if (elemParams != null) {

            // getElementsByTagName searches all descendants in document order, so nested Param
            // elements are applied too, and later ones overwrite earlier settings of the same
            // kind.
            NodeList elemParamNodeList = elemParams.getElementsByTagName("Param");

            for (int elemParamId = 0; elemParamId < elemParamNodeList.getLength(); elemParamId++) {

                Element elemParam = (Element) elemParamNodeList.item(elemParamId);

                _initEmitterAttribute(_emitter, ParamIdByName.get(elemParam.getAttribute("id")), elemParam);

            }

        }

    }

    /**
     * Every attribute that a case reads must hold a number in the expected form, or parseInt or
     * parseFloat throws a NumberFormatException.
     */
    protected void _initEmitterAttribute(FlxEmitter _emitter, eParamId _paramId, Element _elemParam) {
        switch (_paramId) {
            case Area:
                _emitter.height = Float.parseFloat(_elemParam.getAttribute("h"));
                _emitter.width = Float.parseFloat(_elemParam.getAttribute("w"));
                break;

            case Img:
                // Img creates "quantity" particles from the texture named in "value", passing 0
                // for width and height.
                _emitter.createSprites(FlxG.Content().LoadTexture2D(_elemParam.getAttribute("value")),
                        Integer.parseInt(_elemParam.getAttribute("quantity")), 0, 0);
                break;
            case Rect:
                // Rect passes no texture and gives the particle size in the "w" and "h" attributes
                // instead.
                _emitter.createSprites(null, Integer.parseInt(_elemParam.getAttribute("quantity")),
                        Integer.parseInt(_elemParam.getAttribute("w")),
                        Integer.parseInt(_elemParam.getAttribute("h")));
                break;
            case Color:
                // The colour is built from integer r, g and b values with no alpha given.
                _emitter.particuleColor(new Color(Integer.parseInt(_elemParam.getAttribute("r")),
                        Integer.parseInt(_elemParam.getAttribute("g")), Integer.parseInt(_elemParam.getAttribute("b"))));
                break;
            case Scale:
                _emitter.setScale(Float.parseFloat(_elemParam.getAttribute("min")),
                        Float.parseFloat(_elemParam.getAttribute("max")));
                break;
            case Rotation:
                _emitter.setRotation(Float.parseFloat(_elemParam.getAttribute("min")),
                        Float.parseFloat(_elemParam.getAttribute("max")));
                break;
            case Speed:
                _emitter.setXSpeed(Float.parseFloat(_elemParam.getAttribute("minx")),
                        Float.parseFloat(_elemParam.getAttribute("maxx")));
                _emitter.setYSpeed(Float.parseFloat(_elemParam.getAttribute("miny")),
                        Float.parseFloat(_elemParam.getAttribute("maxy")));
                break;
            case Gravity:
                _emitter.gravity = Float.parseFloat(_elemParam.getAttribute("value"));
                break;
            case Life:
                _emitter.lifeTime(Float.parseFloat(_elemParam.getAttribute("min")),
                        Float.parseFloat(_elemParam.getAttribute("max")));
                _emitter.alphaDisappearSpeed(Float.parseFloat(_elemParam.getAttribute("fadeOutSpeed")));
                _emitter.SpawnDelay(Float.parseFloat(_elemParam.getAttribute("delay")));
                // Any "explode" value greater than 0 turns explode on; 0 or a negative value turns
                // it off.
                _emitter.Explode(Integer.parseInt(_elemParam.getAttribute("explode")) > 0);
                break;
            case Drag:
                // Drag is set per axis directly on the emitter's particleDrag vector.
                _emitter.particleDrag.X = Float.parseFloat(_elemParam.getAttribute("x"));
                _emitter.particleDrag.Y = Float.parseFloat(_elemParam.getAttribute("y"));
                break;
        }

    }

    protected enum eParamId {
        Area, Img, Rect, Color, Scale, Rotation, Speed, Gravity, Life, Drag
    }

}
