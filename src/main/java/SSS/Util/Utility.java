package SSS.Util;

import Microsoft.Xna.Framework.Content.ContentManager;
import Microsoft.Xna.Framework.GamerServices.Guide;

import SSS.Actor;
import SSS.Behaviour;
import SSS.SssGroup;
import SSS.API.GameAPIManager;
import SSS.Managers.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.caltavik.FlxEvent;
import org.caltavik.FlxObject;
import org.caltavik.FlxSprite;
import org.caltavik.FlxText;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class Utility
{
	// the names are the "os" attributes of config/KeyMapping.xml
	public enum eOsType { Windows, OSX, Linux }

	public enum eContentPath { eContentPath_Level }

	public static eOsType GetOsType()
	{
		String os = System.getProperty("os.name").toLowerCase();
		if (os.contains("win"))
			return eOsType.Windows;
		if (os.contains("mac"))
			return eOsType.OSX;
		return eOsType.Linux;
	}

	public static boolean IsOs(String _osName)
	{
		return GetOsType().toString().equals(_osName);
	}

	// a folder of the file system, with its trailing '/'
	public static String GetContentPath(eContentPath _path)
	{
		return ContentManager.RootDirectory() + "/sss/level/";
	}

	public static String[] ArrayStringDigit = new String[100];
	static
	{
		for (int i = 0; i < ArrayStringDigit.length; i++)
			ArrayStringDigit[i] = String.valueOf(i);
	}

	public static int Clamp(int _value, int _min, int _max)
	{
		return _value < _min ? _min : (_value > _max ? _max : _value);
	}

	// the centres are closer than the half widths, scaled by _factor
	public static boolean IsHorizontallyNearby(float _centerX1, float _width1, float _centerX2, float _width2, float _factor)
	{
		return Math.abs(_centerX1 - _centerX2) < (_width1 + _width2) * 0.5f * _factor;
	}

	// the physics boxes overlap once both are scaled by _scale about their centre
	public static boolean IsActorsOverlappingFastWithScale(Actor _a, Actor _b, float _scale)
	{
		return IsHorizontallyNearby(_a.getCenterX(), _a.width, _b.getCenterX(), _b.width, _scale)
			&& Math.abs(_a.getCenterY() - _b.getCenterY()) < (_a.height + _b.height) * 0.5f * _scale;
	}

	public static boolean IsActorsPhysicsOverlappingFast(Actor _a, Actor _b)
	{
		return IsActorsOverlappingFastWithScale(_a, _b, 1f);
	}

	// the actor's box against a sprite placed in the world (the screen quad of SssGroup)
	public static boolean IsActorsVisualOverlappingFast(Actor _actor, FlxSprite _sprite)
	{
		return _actor.x < _sprite.x + _sprite.width && _actor.x + _actor.width > _sprite.x
			&& _actor.y < _sprite.y + _sprite.height && _actor.y + _actor.height > _sprite.y;
	}

	// ------------------------------------------------------------
	// overlaps of an actor with the other actors of a group: Object1 = the member, Object2 = _actor
	// ------------------------------------------------------------
	static FlxSpriteCollisionEvent m_collisionEvent = new FlxSpriteCollisionEvent(null, null);

	protected static Actor _overlappingMember(FlxObject _member, Actor _actor, float _scale)
	{
		if (_member instanceof Actor && _member != _actor && _member.exists && IsActorsOverlappingFastWithScale((Actor)_member, _actor, _scale))
			return (Actor)_member;
		return null;
	}

	public static void SssU_overlap(SssGroup _group, Actor _actor, Behaviour _callback, int _callbackId)
	{
		SssU_overlapWithScale(_group, _actor, _callback, _callbackId, 1f);
	}

	public static void SssU_overlapWithScale(SssGroup _group, Actor _actor, Behaviour _callback, int _callbackId, float _scale)
	{
		for (int i = 0; i < _group.members.size(); i++)
		{
			Actor other = _overlappingMember(_group.members.get(i), _actor, _scale);
			if (other != null)
			{
				m_collisionEvent.Object1(other);
				m_collisionEvent.Object2(_actor);
				_callback.onOverlapsCallback(m_collisionEvent, _callbackId);
			}
		}
	}

	public static void SssU_overlapWithScale_Garbage(SssGroup _group, Actor _actor, FlxEvent.SpriteCollisionEvent _listener, float _scale)
	{
		for (int i = 0; i < _group.members.size(); i++)
		{
			Actor other = _overlappingMember(_group.members.get(i), _actor, _scale);
			if (other != null)
				_listener.callback(_group, other, _actor);
		}
	}

	public static boolean SssU_overlapSomething(SssGroup _group, Actor _actor)
	{
		return SssU_overlapSomethingWithScale(_group, _actor, 1f);
	}

	public static boolean SssU_overlapSomethingWithScale(SssGroup _group, Actor _actor, float _scale)
	{
		for (int i = 0; i < _group.members.size(); i++)
		{
			if (_overlappingMember(_group.members.get(i), _actor, _scale) != null)
				return true;
		}
		return false;
	}

	// the scale that fits a key name inside a key icon, at most 2; the text width is estimated from its line height
	public static float GetTextButtonScale(FlxSprite _icon, FlxText _text)
	{
		float lineHeight = _text.scale() > 0 ? _text.textHeight() / _text.scale() : 0;
		if (lineHeight <= 0)
			return 1f;
		String text = _text.text();
		float textWidth = lineHeight * 0.6f * Math.max(1, text != null ? text.length() : 0);
		float scale = Math.min(_icon.width * _icon.scale() * 0.7f / textWidth, _icon.height * _icon.scale() * 0.5f / lineHeight);
		return Math.min(scale, 2f);
	}

	// ------------------------------------------------------------
	// Xbox guide: nothing to sign in to on a PC
	// ------------------------------------------------------------
	public static boolean GuideIsVisible()
	{
		return Guide.IsVisible;
	}

	public static void ShowSignInGuideIfneeded()
	{
	}

	public static void ShowSignInGuideNotBlocking()
	{
	}

	// ------------------------------------------------------------
	// workshop pages, shown in the game API overlay
	// ------------------------------------------------------------
	public static final int WorkshopAppId = 111800;

	public static void OpenWorkshop()
	{
		GameAPIManager.GameAPI().OpenGameOverlayUrl("http://steamcommunity.com/app/" + WorkshopAppId + "/workshop/");
	}

	public static void OpenWorkshopItem(long _fileId)
	{
		GameAPIManager.GameAPI().OpenGameOverlayUrl("http://steamcommunity.com/sharedfiles/filedetails/?id=" + _fileId);
	}

	public static void OpenWorkshopLanguage()
	{
		GameAPIManager.GameAPI().OpenGameOverlayUrl("http://steamcommunity.com/workshop/browse/?appid=" + WorkshopAppId + "&requiredtags[]=Language");
	}

	// ------------------------------------------------------------
	// workshop marker files of a workshop_donotdelete folder: "<uuid>.key", "<name>.name", "<item id>.fileid"
	// ------------------------------------------------------------
	protected static String _markerName(String _folder, String _ext)
	{
		ArrayList<File> files = FileManager.Instance().listFiles(_folder, null, _ext);
		if (files.isEmpty())
			return null;
		String name = files.get(0).getName();
		return name.substring(0, name.length() - _ext.length());
	}

	protected static void _writeMarker(String _folder, String _name, String _ext)
	{
		for (File f : FileManager.Instance().listFiles(_folder, null, _ext))
			FileManager.Instance().deleteFile(f);
		FileManager.Instance().writeTextFileContent(_folder + "/" + _name + _ext, false, "");
	}

	// the key of the folder, a new one when it has none (or a broken one)
	public static UUID GetWorkshopKey(String _folder)
	{
		String key = _markerName(_folder, ".key");
		try
		{
			if (key != null)
				return UUID.fromString(key);
		}
		catch (IllegalArgumentException e)
		{
		}
		return UUID.randomUUID();
	}

	public static void RecreateWorkshopKeyAndNameFiles(String _folder, String _key, String _name)
	{
		_writeMarker(_folder, _key, ".key");
		_writeMarker(_folder, _name, ".name");
	}

	// 0 when the folder has no published item yet
	public static long GetItemID(String _folder)
	{
		String id = _markerName(_folder, ".fileid");
		try
		{
			return id != null ? Long.parseLong(id) : 0;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static long GetWorkshopFileID(String _folder)
	{
		return GetItemID(_folder);
	}

	// a failed upload (0) keeps the previous id
	public static void WriteItemID(long _oldId, long _newId, String _folder)
	{
		if (_newId > 0 && _newId != _oldId)
			_writeMarker(_folder, String.valueOf(_newId), ".fileid");
	}
}
