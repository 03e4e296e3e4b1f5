package org.caltavik.data;

import Microsoft.Xna.Framework.Vector3;

// Points attached to a sprite, one (x, y, angle) per frame of its sheet
public class SssAnchorAnimation
{
	private String m_id;
	private Vector3[] m_frames;

	public SssAnchorAnimation(String _id, Vector3[] _frames)
	{
		m_id = _id;
		m_frames = _frames;
	}

	public String Id()
	{
		return m_id;
	}

	// the last point for frames past the end
	public Vector3 Frame(int _sheetFrame)
	{
		return m_frames[Math.max(0, Math.min(_sheetFrame, m_frames.length - 1))];
	}
}
