/*
 * Base class for a behaviour attached to an Actor, holding its id, owner and material plus a set
 * of named int, float and string parameters with optional descriptions. The constructor may hand
 * its material to the owner and then calls the subclass hook initOwnerCaltavikProperties.
 * Parameters are declared with add* or addParameter, changed with set* or overrideParameter (which
 * mark the behaviour as overridden), and transferred between behaviours either in full by
 * copyParameters or by matching id through copyParametersValue. A counter lets several
 * registrations as a renderer on the owner share one add and one remove.
 */
package SSS;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;

import SSS.Util.Debug;

import java.util.HashMap;
import java.util.Map;

import org.caltavik.event.FlxSpriteCollisionEvent;

abstract public class Behaviour {

  /**
   * Returned by getParameterDescription for any id without a stored description.
   */
  static String           DefaultDesc = "No descritpion available";
  protected String        m_id;
  protected Actor         m_owner;

  public String  Id(){ return m_id; }
  public Actor   Owner(){ return m_owner; }
  
  /*
   * Parameters dictionaries
   * These are internal
   */
  
  HashMap<String, BehaviourParameter<Integer>> m_intParameters = null;
  /**
   * Each typed map stays null until the first parameter of that type is added, so the accessors
   * can return null.
   */
  public HashMap<String, BehaviourParameter<Integer>> IntParamsDictionary(){ return m_intParameters; }

  HashMap<String, BehaviourParameter<Float>>   m_floatParameters = null;
  public HashMap<String, BehaviourParameter<Float>> FloatParamsDictionary(){ return m_floatParameters; }

  HashMap<String, BehaviourParameter<String>>  m_stringParameters = null;
  public HashMap<String, BehaviourParameter<String>> StringParamsDictionary(){ return m_stringParameters; }

  /**
   * Shared by all three parameter types and keyed by parameter id; created on the first non-empty
   * description.
   */
  HashMap<String, String>  m_descriptions = null;

  
  /* Params handling methods */
  
  public boolean HasParam(){ 
    // True once any map has been created, even if copyParameters later cleared it to empty.
    return !(m_intParameters == null && m_floatParameters == null
          && m_stringParameters == null);
  }

  public boolean HasParamOverride(){ 
    // Set by every set*Parameter call, including those made by overrideParameter and
    // copyParametersValue, and copied by copyParameters; the add* methods never set it.
    return m_bModifiedParameters; 
  }

  boolean      m_bModifiedParameters = false;
  /* Count how many times this behaviour is registered as a renderer on its owner.
   * The variable should not be set manually, but by the methods 
   * _registerRendererBehaviour() and _unregisterRendererBehaviour().
   */
  int  m_renderBehaviourRegistered = 0;
  protected Actor.eActorMaterial  m_material;
  public  Actor.eActorMaterial Material(){ return m_material; }
  
  
  
  public Level Level(){ return m_owner.Level(); }
  
  
  /**
   * The owner must be non-null. Its material is set only while it is still unknown, so the first
   * behaviour constructed on an actor decides it. The hook runs inside this constructor, before
   * any subclass field initializers or constructor body have run.
   */
  public Behaviour(String _id, 
                   Actor _owner, 
                   Actor.eActorMaterial _material)
  {
    m_id = _id;
    m_owner = _owner;
    m_material = _material;
    if( m_owner.Material() == Actor.eActorMaterial.eActorMaterial_Unknown )
    {
      m_owner.Material(_material);
    }
    initOwnerCaltavikProperties();
  }
  
  /* 
   * Initialize the caltavik properties on the owner like the following:
   * - owner.solid
   * - owner.fixed
   * - owner.setParams
   * - etc...
   * 
   * The method is called from the behaviour constructor
   */
  protected abstract void initOwnerCaltavikProperties();
  
  
  public abstract void init();
  /**
   * The editor variants default to the runtime init and deinit; subclasses may override them
   * separately.
   */
  public void initEdit(){ init(); } 
  
  public abstract void deinit();
  public void deinitEdit(){ deinit(); }
  
  public abstract void update();

  public abstract void checkCollisions();

  public abstract void onOverlapsCallback(FlxSpriteCollisionEvent _event, int _index);

  public void addParameter(String _id, 
                           String _type,
                           String _value, 
                           String _descOrNil,
                           boolean _bEditable)
  {
    // The value is parsed by type name, so "int" with "1.5" throws NumberFormatException from
    // Integer.parseInt.
    if (_type.equals("string"))
    {
      addParameterString(_id, _value, _bEditable);
    }
    else if (_type.equals("int"))
    {
      addParameterInt(_id, Integer.parseInt(_value), _bEditable);
    }
    else if (_type.equals("float"))
    {
      addParameterFloat(_id, Float.parseFloat(_value), _bEditable);
    }
    else
    {
      Debug.Assert(
          false,
          "Invalid Parameter Type",
          String.format(
              "The type \"%s\" provided is not handled",
              _type));
    }
    
    // The description is stored even when the type was not handled; null or empty descriptions
    // leave any earlier one in place.
    if( _descOrNil != null && _descOrNil.length() > 0)
    {
      if( m_descriptions == null )
      {
        m_descriptions = new HashMap<String, String>();
      }
  
      m_descriptions.put(_id, _descOrNil);
    }
  }
  
  public void overrideParameter(String _id, String _type, String _value)
  {
    // Goes through the setters, so the modified flag is raised and a missing id is created as
    // editable.
    if (_type.equals("string"))
    {
      setStringParameter(_id, _value);
    }
    else if (_type.equals("int"))
    {
      setIntParameter(_id, Integer.parseInt(_value));
    }
    else if (_type.equals("float"))
    {
      setFloatParameter(_id, Float.parseFloat(_value));
    }
    else
    {
      Debug.Assert(
          false,
          "Invalid Parameter Type",
          String.format(
              "The type \"%s\" provided is not handled",
              _type));
    }
  }

  public void addParameterInt(String _id, int _value, boolean _bEditable)
  {
    if (m_intParameters == null)
    {
      m_intParameters = new HashMap<String, BehaviourParameter<Integer>>();
    }

    // put replaces an existing parameter with the same id, editable flag included.
    m_intParameters.put(_id, new BehaviourParameter<Integer>(_value, _bEditable));
  }

  public void addParameterFloat(String _id, float _value, boolean _bEditable)
  {
    if (m_floatParameters == null)
    {
      m_floatParameters = new HashMap<String, BehaviourParameter<Float>>();
    }

    m_floatParameters.put(_id, new BehaviourParameter<Float>(_value, _bEditable));
  }

  public void addParameterString(String _id, String _value, boolean _bEditable)
  {
    if (m_stringParameters == null)
    {
      m_stringParameters = new HashMap<String, BehaviourParameter<String>>();
    }

    m_stringParameters.put(_id, new BehaviourParameter<String>(_value, _bEditable));
  }

  public String getStringParameter(String _id)
  {
    // If the map exists but lacks the id, get yields null and getValue throws
    // NullPointerException; null is returned only when no string parameter was ever added.
    return m_stringParameters != null
        ? m_stringParameters.get(_id).getValue()
        : null;
  }
  
  public String getParameterDescription(String _id)
  {
    if( m_descriptions != null && m_descriptions.containsKey(_id) == true )
    {
      return m_descriptions.get(_id);
    }
    
    // no description
    return DefaultDesc;
  }

  public int getIntParameter(String _id)
  {
    // Returns 0 only when no int parameter exists at all; an unknown id in an existing map throws
    // as above.
    return m_intParameters != null
        ? m_intParameters.get(_id).getValue()
        : 0;
  }

  public float getFloatParameter(String _id)
  {
    return m_floatParameters != null
        ? m_floatParameters.get(_id).getValue()
        : 0.0f;
  }

  public void setStringParameter(String _id, String _value)
  {
    // The flag is raised before the lookup, so even a call that creates a new parameter counts as
    // an override.
    m_bModifiedParameters = true;

    BehaviourParameter<String> param = m_stringParameters != null ? m_stringParameters.get(_id) : null;
    if (param != null)
    {
      param.setValue(_value);
    }
    else
    {
      // we create a new one, but it's set as editable
      addParameterString(_id, _value, true);
    }
  }

  public void setIntParameter(String _id, int _value)
  {
    m_bModifiedParameters = true;

    BehaviourParameter<Integer> param = m_intParameters != null ? m_intParameters.get(_id) : null;
    if (param != null)
    {
      param.setValue(_value);
    }
    else
    {
      // we create a new one, but it's set as editable
      addParameterInt(_id, _value, true);
    }
  }

  public void setFloatParameter(String _id, float _value)
  {
    m_bModifiedParameters = true;

    BehaviourParameter<Float> param = m_floatParameters != null ? m_floatParameters.get(_id) : null;
    if (param != null)
    {
      param.setValue(_value);
    }
    else
    {
      // we create a new one, but it's set as editable
      addParameterFloat(_id, _value, true);
    }
  }
  
  
  /* 
   * Only copy values of parameters that already exist in this behaviour
   */
  public void copyParametersValue(Behaviour _bFrom)
  {
    if (_bFrom.m_intParameters != null
        && m_intParameters != null)
    {
      // Only ids present in both behaviours are copied: with this one holding speed and hp and the
      // source holding speed and dmg, only speed is set, and hp keeps its value.
      for (Map.Entry<String, BehaviourParameter<Integer>> kvp : _bFrom.m_intParameters.entrySet())
      {
        if( m_intParameters.containsKey(kvp.getKey()) == true )
        {
          setIntParameter(kvp.getKey(), kvp.getValue().getValue());
        }
      }
    }
    
    if (_bFrom.m_floatParameters != null
        && m_floatParameters != null)
    {
      for (Map.Entry<String, BehaviourParameter<Float>> kvp : _bFrom.m_floatParameters.entrySet())
      {
        if( m_floatParameters.containsKey(kvp.getKey()) == true )
        {
          setFloatParameter(kvp.getKey(), kvp.getValue().getValue());
        }
      }
    }
    
    if (_bFrom.m_stringParameters != null
      && m_stringParameters != null)
    {
      for (Map.Entry<String, BehaviourParameter<String>> kvp : _bFrom.m_stringParameters.entrySet())
      {
        if( m_stringParameters.containsKey(kvp.getKey()) == true )
        {
          setStringParameter(kvp.getKey(), kvp.getValue().getValue());
        }
      }
    }
  }
  
  
  public void copyParameters(Behaviour _bFrom, boolean _bCopyDesc)
  {
    // The flag is copied first; the add* calls below never touch it, so the copied value survives.
    m_bModifiedParameters = _bFrom.m_bModifiedParameters;

    // first we remove all current params
    if (m_intParameters != null)
    {
      // Maps are cleared rather than set to null, so HasParam stays true even if the source has no
      // parameters.
      m_intParameters.clear();
    }

    if (m_floatParameters != null)
    {
      m_floatParameters.clear();
    }

    if (m_stringParameters != null)
    {
      m_stringParameters.clear();
    }

    if (m_descriptions != null)
    {
      // Descriptions are cleared even when _bCopyDesc is false, leaving every id on DefaultDesc.
      m_descriptions.clear();
    }

    if (_bFrom.m_intParameters != null)
    {
      for (Map.Entry<String, BehaviourParameter<Integer>> kvp : _bFrom.m_intParameters.entrySet())
      {
        BehaviourParameter<Integer> param = kvp.getValue();
        // Each copy keeps the source's editable flag, unlike the setters, which create new
        // parameters as editable.
        addParameterInt(kvp.getKey(), param.getValue(), param.isEditable());
      }
    }

    if (_bFrom.m_floatParameters != null)
    {
      for (Map.Entry<String, BehaviourParameter<Float>> kvp : _bFrom.m_floatParameters.entrySet())
      {
        BehaviourParameter<Float> param = kvp.getValue();
        addParameterFloat(kvp.getKey(), kvp.getValue().getValue(), param.isEditable());
      }
    }

    if (_bFrom.m_stringParameters != null)
    {
      for (Map.Entry<String, BehaviourParameter<String>> kvp : _bFrom.m_stringParameters.entrySet())
      {
        BehaviourParameter<String> param = kvp.getValue();
        addParameterString(kvp.getKey(), kvp.getValue().getValue(), param.isEditable());
      }
    }
    
    if( _bCopyDesc == true )
    {
      if (_bFrom.m_descriptions != null)
      {
        if (m_descriptions == null)
        {
          // The source's size is only an initial capacity for the new map.
          m_descriptions = new HashMap<String, String>(_bFrom.m_descriptions.size());
        }
  
        for (Map.Entry<String, String> kvp : _bFrom.m_descriptions.entrySet())
        {
          m_descriptions.put(kvp.getKey(), kvp.getValue());
        }
      }
    }
  }
  
  /*
   * Called once all the parameter override values have been transferred into the behaviour
   */
  public void onLoadParamOverrideDone(){}

  /*
   * Called when some parameters have changed
   */
  public void onParamsChanged(){}
  
  /*
   * For behaviours that also render their own state, called from the actor's render callback
   */
  public void render(SpriteBatch spriteBatch){
    
  }

  public void handleGenericMessage(Actor.eGenericMessage _message, Actor _sender)
  {
  
  }
  
  /*
   * Registers this behaviour as a renderer on the owner, keeping track of how many
   * times it is registered
   */
  protected void _registerRendererBehaviour() {
    
    // Only the first registration adds this behaviour to the owner: registering twice and
    // unregistering once leaves it registered, and the second unregister removes it.
    if( m_renderBehaviourRegistered == 0 )
    {
      m_owner.addRendererBehaviour(this);
    }
    m_renderBehaviourRegistered++;
  }
  
  protected void _unregisterRendererBehaviour() {
    
    // An unregister call at zero count is ignored, so the count never goes negative.
    if( m_renderBehaviourRegistered > 0 )
    {
      m_renderBehaviourRegistered--;
      if( m_renderBehaviourRegistered == 0 )
        m_owner.removeRendererBehaviour(this);
    }
  }

  
}
