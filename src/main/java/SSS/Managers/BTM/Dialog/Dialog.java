/*
 * Holds an ordered list of dialog steps, each with a text id, a portrait animation id and a
 * display time. The dialog's own timer is the default time for any step added without a positive
 * one.
 */
package SSS.Managers.BTM.Dialog;

import java.util.ArrayList;

public class Dialog {

    protected String m_id;
    
    public String Id() {
        return m_id;
    }
 
    boolean m_bNeedValidation = false;

    public boolean NeedValidation() {
        return m_bNeedValidation;
    }

    /**
     * DialogSteps hands back this list itself, so callers that change it change the dialog.
     */
    protected ArrayList<DialogStep> m_dialogSteps = new ArrayList<DialogStep>(3);

    public ArrayList<DialogStep> DialogSteps() {
        return m_dialogSteps;
    }


    float m_timer;
    
    public Dialog(String _id, boolean _needValidation, float _timer) {
        m_id = _id;
        
        m_bNeedValidation = _needValidation;
        m_timer = _timer;
    }

    public void addStep(String _idText, String _idAnimPortrait, float _timer) {

        // The negated test also catches NaN as well as zero and negatives. For example, with a
        // dialog timer of 2.5, addStep("t", "p", 0) stores 2.5.
        if (!(_timer > 0)){
            _timer = m_timer;
        }

        m_dialogSteps.add(new DialogStep(_idText, _idAnimPortrait, _timer));
    }
}
