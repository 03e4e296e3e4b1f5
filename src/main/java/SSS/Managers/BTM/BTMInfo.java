/*
 * Holds the display data for one BTM: its ID strings, the name, team and platform text split from
 * a text entry, and two sprites, one revealed and one unrevealed. RepresentationIcon returns one
 * of the two depending on a flag set by the play methods. Those methods tint or switch sprites for
 * the locked, unlocked, bonus-done and found states. The shared lock and bonus-done sprites are
 * static and only exist after CreateDefaultVisuals.
 */
package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;

import org.caltavik.FlxSprite;

/**
 * Actual states :
 * 
 * Not Unlocked : locked 
 * Unlocked : unrevealedRepresentation 
 * BTM Found : revealed representation
 **/
public class BTMInfo
{
	public String ID(){return m_id;}
	public String tmID(){return m_tmId;}	
	public String FoundAnimId(){return m_animId;}
	
	public String GameName(){return m_txtGameName;}
	public String DevTeam(){return m_txtDevTeam;}
	public String Platform(){return m_txtPlateform;}
	
	// generic BTM representation
	static FlxSprite BlankRepresentation = null;
	public FlxSprite BlankRepresentationSprite(){return BlankRepresentation;}
	
	// generic BonusDoneRepresentation
	static FlxSprite BonusDoneRepresentation = null;
	public FlxSprite BonusDoneRepresentationSprite(){return BonusDoneRepresentation;} 
	
	// generic icon used to show a BTM that hasn't been unlocked
	static FlxSprite LockIcon = null;
	FlxSprite m_representationUnrevealed;
	public FlxSprite LockIconSprite(){return LockIcon;}
	
	// describe the representation mode
	boolean m_bUseUnrevealedRepresentation = true;
	public void UseUnrevealedRepresentation(boolean value){m_bUseUnrevealedRepresentation = value;}
	
	/**
	 * Returns the unrevealed sprite while the flag is true, which is the default, and the revealed
	 * sprite after playBTMFoundAnim.
	 */
	public FlxSprite RepresentationIcon()
	{
		if(m_bUseUnrevealedRepresentation)
		{
			return m_representationUnrevealed;
		}
		
		return m_representation;
	}
	
	FlxSprite m_representation;				// revealed representation
	public FlxSprite RevealedRepresentation(){return m_representation;}
		
	String m_id;
	
	String m_paletteId;
	String m_animId;
	
	String m_tmId;
	String m_txtGameName;
	String m_txtDevTeam;
	String m_txtPlateform;
	String m_txtDescId;
	
	public BTMInfo(String _id, String _tmID, String _paletteId, String _animId, String _txtDescId)
	{
		m_id = _id;
		m_tmId = _tmID;
		m_animId = _animId;
		m_txtDescId = _txtDescId;
		
		// split takes a regex, so the pipe is escaped. With "Name|Team", the platform stays null;
		// with no separator, only the game name is set.
		String[] infos = TextDataBase.Instance().getText(_txtDescId).split("\\|");
		m_txtGameName = infos[0];
		if(infos.length > 1){m_txtDevTeam = infos[1];}
		if(infos.length > 2){m_txtPlateform = infos[2];}
		m_txtDescId = _txtDescId;
		
		// sprite representation
		m_paletteId = _paletteId;		
		// The revealed sprite comes from the palette ID and plays the given animation ID, which
		// FoundAnimId also returns.
		m_representation = ResourcesLibrary.Instance().InstanciateSprite(_paletteId);
		m_representation.play(m_animId);
		
		
		// unrevealed representation
		m_representationUnrevealed = ResourcesLibrary.Instance().InstanciateSprite("BTMs_3");
		m_representationUnrevealed.play("10");
	}
	
	

	static String m_defaultAnimId = "0";
	
	/**
	 * Must run before playBonusDone, which copies BonusDoneRepresentation, and before the static
	 * sprite getters can return non-null.
	 */
	public static void CreateDefaultVisuals()
	{
		// lock Icon
		LockIcon = ResourcesLibrary.Instance().InstanciateSprite("BTMs_3");
		LockIcon.play("9");
		
		// BonusDoneRepresentation
		BonusDoneRepresentation = ResourcesLibrary.Instance().InstanciateSprite("BTMs_3");
		BonusDoneRepresentation.play("11");
		
	}
	
	/**
	 * Grays both sprites and switches back to showing the unrevealed one.
	 */
	public void playLockAnim()
	{		
		m_bUseUnrevealedRepresentation = true;
		m_representation.color(Color.Gray());
		m_representationUnrevealed.color(Color.Gray());
		m_representationUnrevealed.play("10");
	}
	
	/**
	 * Replaces the unrevealed sprite with a new copy of the shared bonus-done sprite, playing its
	 * current animation. The display flag is left as it is, so this sprite only shows while
	 * unrevealed mode is on.
	 */
	public void playBonusDone()
	{
		m_representationUnrevealed = new FlxSprite(BonusDoneRepresentation);
		m_representationUnrevealed.play(BonusDoneRepresentation.CurAnim().name);
	}
	
	public void playUnLockAnim()
	{
		m_bUseUnrevealedRepresentation = true;
		m_representation.color(Color.White());
		m_representationUnrevealed.color(Color.White());
		m_representationUnrevealed.play("10");
	}
	
	/**
	 * Shows the revealed sprite at full color; the unrevealed sprite keeps its current tint.
	 */
	public void playBTMFoundAnim()
	{
		m_bUseUnrevealedRepresentation = false;
		m_representation.color(Color.White());
	}
	
	/**
	 * Applies the tint to both sprites, so it stays the same when the display mode switches.
	 */
	public void changeColor(Color _color)
	{
		m_representation.color(_color);
		m_representationUnrevealed.color(_color);	
	}
}
