/*
 * Tracks one cheat's button sequence across frames. Buttons are appended with addButtonToSequence,
 * then update is called once per frame. Each new press of the expected button advances an index,
 * and any other press resets it. When the last button matches, the sequence stays validated for
 * good, and JustValidated reports true for that single update only.
 */
package SSS.Util;

import Microsoft.Xna.Framework.Input.Buttons;

import java.util.ArrayList;

public class CheatSequence
{
	//
	// Ids
	//
	public static enum eCheatId
	{
		UnlockAllLevel,
		AllTetrobotUpdgrade,
		CanUseFlyMode,
		UnlockAllMainBTM,
		UnlockAllMainPar,
		GameAPIReset,
		Ultimate
	};
	eCheatId m_cheatId;
	public eCheatId CheatId() { return m_cheatId; }

	//
	// Validation text
	//
	String m_validationTextId = null;
	public String ValidationText() { return m_validationTextId; }

	//
	// Validated
	//
	boolean m_bIsJustValidated = false;
	public boolean JustValidated() { return m_bIsJustValidated; }

	//
	// Validate
	//
	boolean m_bIsValidated = false;

	//
	// Button sequence
	//
	ArrayList<Buttons> m_buttonsSeq = new ArrayList<Buttons>();

	//
	// Valid button count
	//
	int m_validButton = 0;

	//
	// Constructor
	//
	public CheatSequence(String _validationTextId, eCheatId _cheatId)
	{
		m_validationTextId = _validationTextId;
		m_cheatId = _cheatId;
	}

	//
	// Add a button
	//
	public void addButtonToSequence(Buttons _button)
	{
		m_buttonsSeq.add(_button);
	}

	//
	// Update
	//
	public void update()
	{
		// Cleared on every call, so the flag is true only for the one update that completes the
		// sequence.
		m_bIsJustValidated = false;

		// An empty sequence fails the size check and so can never validate; once validated, input
		// is no longer tracked.
		if (!m_bIsValidated && m_validButton < m_buttonsSeq.size())
		{
			if (InputManager.IsNewButtonPress(m_buttonsSeq.get(m_validButton)))
			{
				++m_validButton;
				if (m_validButton == m_buttonsSeq.size())
				{
					m_bIsValidated = true;
					m_bIsJustValidated = true;
				}
			}
			else 	if (InputManager.IsAnyButtonPress(true))
			{
				// A wrong press restarts the match: for Up, Up, Down, pressing Up, Up, Left
				// returns the index to 0.
				m_validButton = 0;
				m_bIsJustValidated = false;
				m_bIsValidated = false;
			}
		}
	}

}
