/*
 * An immutable record of one dialog line: the text id, the portrait animation id and the display
 * time fixed when it was constructed.
 */
package SSS.Managers.BTM.Dialog;

public class DialogStep {

    protected String m_txtId;
    
    public String TextId() {
        return m_txtId;
    }
 
    protected float m_timer = 0f;

    public float Timer() {
        return m_timer;
    }

    protected String m_portraitAnim;

    public String PortraitAnimId() {
        return m_portraitAnim;
    }

    public DialogStep(String _txtId, String _portraitAnim, float _timer) {
        m_txtId = _txtId;

        m_portraitAnim = _portraitAnim;
        m_timer = _timer;
    }
  
}
