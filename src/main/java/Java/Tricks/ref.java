/*
 * Holds one mutable value of type T, read by get and replaced by set.
 */
package Java.Tricks;

public class ref<T>
{
	public ref(T _e) {
		m_ref = _e;
	}
	public T get() {
		return m_ref;
	}
	public void set(T _e) {
		m_ref = _e;
	}
	T m_ref;
}
