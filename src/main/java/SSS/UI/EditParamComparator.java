/*
 * Orders MenuActorParamEdit.EditParam objects by their m_name strings, using String's
 * case-sensitive lexicographic compareTo.
 */
package SSS.UI;

import java.util.Comparator;

	public class EditParamComparator implements Comparator<MenuActorParamEdit.EditParam>
	{
		@Override
		public int compare(MenuActorParamEdit.EditParam object1, MenuActorParamEdit.EditParam object2)
		{
			return object1.m_name.compareTo(object2.m_name);
		}
	}
