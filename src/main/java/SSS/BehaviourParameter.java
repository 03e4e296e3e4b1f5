/*
 * Holds one typed value for a behaviour, with a flag that reports whether it may be edited.
 */
package SSS;

public class BehaviourParameter<T> {
	
	public BehaviourParameter( T _value )
	{
		m_value = _value;
	}
	
	
	public BehaviourParameter( T _value, boolean _bEditable )
	{
		m_value = _value;
		m_bEditable = _bEditable;
	}
	
	T m_value;
	/**
	 * The one-argument constructor leaves this at true, so parameters are editable unless created
	 * otherwise.
	 */
	boolean m_bEditable = true;
	
	public T getValue(){
		return m_value;
	}
	
	public void setValue( T _value ){
		m_value = _value;
	}
	
	public boolean isEditable(){
		return m_bEditable;
	}

}
