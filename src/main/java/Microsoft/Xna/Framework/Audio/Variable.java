/*
 * Stores a named value with a min/max range; the constructor uses one argument as both the current
 * and the initial value.
 */
package Microsoft.Xna.Framework.Audio;

public class Variable {
	
	String m_name;
	float m_valueMin;
	float m_valueMax;
	float m_value;
	float m_initValue;
	
	public String name() {
		return m_name;
	}
	
	public Variable(String _name, float _initValue, float _min, float _max) {
		m_name = _name;
		m_valueMin = _min;
		m_valueMax = _max;
		m_value = _initValue;
		m_initValue = _initValue;
	}
	

}
