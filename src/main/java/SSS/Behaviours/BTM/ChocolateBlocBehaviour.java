/*
 * A BlocBehaviour subtype whose constructor only forwards id, owner and material unchanged.
 */
package SSS.Behaviours.BTM;

import SSS.Actor;

public class ChocolateBlocBehaviour extends BlocBehaviour 
{
	public ChocolateBlocBehaviour(String _id, Actor _owner, Actor.eActorMaterial _material)
	{
		super(_id, _owner, _material);
	}
}
