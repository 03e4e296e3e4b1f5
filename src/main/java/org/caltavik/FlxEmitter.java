package org.caltavik;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;
import Microsoft.Xna.Framework.Graphics.Texture2D;

import java.util.Random;

// Particles spawned in the box (x, y, width, height): all at once (Explode) or one every SpawnDelay seconds
// until stop(). Each gets a random scale, spin and speed in the given ranges, falls with gravity, slows with
// particleDrag, lives for a random lifetime, then fades out at alphaDisappearSpeed (alpha per second).
public class FlxEmitter extends FlxGroup
{
	static Random Rand = new Random();

	// a particle: a sprite that spins, ages and fades
	static class Particle extends FlxSprite
	{
		float m_spin, m_life, m_fadeSpeed;

		@Override
		public void update()
		{
			m_life -= FlxG.elapsed;
			if (m_life <= 0)
			{
				alpha(alpha() - m_fadeSpeed * FlxG.elapsed);
				if (alpha() <= 0 || m_fadeSpeed <= 0)
				{
					kill();
					return;
				}
			}
			angle(angle() + m_spin * FlxG.elapsed);
			super.update();
		}
	}

	public float gravity = 0;
	public Vector2 particleDrag = new Vector2();

	String m_id = null;
	Color m_particleColor = Color.White();
	float m_minScale = 1, m_maxScale = 1, m_minSpin = 0, m_maxSpin = 0;
	float m_minSpeedX = 0, m_maxSpeedX = 0, m_minSpeedY = 0, m_maxSpeedY = 0;
	float m_minLife = 1, m_maxLife = 1, m_fadeSpeed = 1, m_spawnDelay = 0.1f, m_spawnTimer = 0;
	boolean m_bExplode = true, m_bStarted = false, m_bMirrorV = false;

	public FlxEmitter()
	{
	}

	// the name it was built from (pool key)
	public String Id()
	{
		return m_id;
	}

	public void Id(String _id)
	{
		m_id = _id;
	}

	// _textureOrNull: the whole texture per particle, else a _width x _height rectangle
	public void createSprites(Texture2D _textureOrNull, int _quantity, int _width, int _height)
	{
		members.clear();
		for (int i = 0; i < _quantity; i++)
		{
			Particle particle = new Particle();
			if (_textureOrNull != null)
				particle.loadGraphic(_textureOrNull, false, false, _width, _height);
			else
				particle.createGraphic(_width, _height, m_particleColor);
			particle.color(m_particleColor);
			particle.exists = false;
			add(particle, true);
		}
	}

	public void particuleColor(Color _color)
	{
		m_particleColor.copy(_color);
		for (FlxObject particle : members)
			((FlxSprite)particle).color(_color);
	}

	public void setScale(float _min, float _max)
	{
		m_minScale = _min;
		m_maxScale = _max;
	}

	// spin, degrees per second
	public void setRotation(float _min, float _max)
	{
		m_minSpin = _min;
		m_maxSpin = _max;
	}

	public void setXSpeed(float _min, float _max)
	{
		m_minSpeedX = _min;
		m_maxSpeedX = _max;
	}

	public void setYSpeed(float _min, float _max)
	{
		m_minSpeedY = _min;
		m_maxSpeedY = _max;
	}

	public void lifeTime(float _min, float _max)
	{
		m_minLife = _min;
		m_maxLife = _max;
	}

	public void alphaDisappearSpeed(float _speed)
	{
		m_fadeSpeed = _speed;
	}

	public void SpawnDelay(float _delay)
	{
		m_spawnDelay = _delay;
	}

	public void Explode(boolean _bExplode)
	{
		m_bExplode = _bExplode;
	}

	// horizontal speeds reversed (emission mirrored about a vertical axis)
	public void MirroringV(boolean _bMirror)
	{
		m_bMirrorV = _bMirror;
	}

	// Explode: every particle now; else the first one at the next update
	public void start()
	{
		if (m_bExplode)
		{
			for (FlxObject particle : members)
				_emit((Particle)particle);
			m_bStarted = false;
		}
		else
		{
			m_bStarted = true;
			m_spawnTimer = m_spawnDelay;
		}
	}

	public void stop()
	{
		m_bStarted = false;
	}

	public boolean Started()
	{
		return m_bStarted;
	}

	public int countLivingFast()
	{
		int count = 0;
		for (int i = 0; i < members.size(); i++)
		{
			if (members.get(i).exists)
				count++;
		}
		return count;
	}

	@Override
	public void update()
	{
		if (m_bStarted)
		{
			m_spawnTimer += FlxG.elapsed;
			while (m_spawnTimer >= m_spawnDelay)
			{
				m_spawnTimer -= m_spawnDelay;
				Particle particle = _firstDead();
				if (particle == null || m_spawnDelay <= 0)
				{
					if (particle != null)
						_emit(particle);
					m_spawnTimer = 0;
					break;
				}
				_emit(particle);
			}
		}
		super.update();
	}

	Particle _firstDead()
	{
		for (FlxObject particle : members)
		{
			if (!particle.exists)
				return (Particle)particle;
		}
		return null;
	}

	static float _random(float _min, float _max)
	{
		return _min + Rand.nextFloat() * (_max - _min);
	}

	void _emit(Particle _particle)
	{
		_particle.exists = true;
		_particle.dead = false;
		_particle.alpha(1);
		_particle.angle(0);
		_particle.scale(_random(m_minScale, m_maxScale));
		_particle.x = x + Rand.nextFloat() * width - _particle.width * 0.5f;
		_particle.y = y + Rand.nextFloat() * height - _particle.height * 0.5f;
		float speedX = _random(m_minSpeedX, m_maxSpeedX);
		_particle.velocity.X = m_bMirrorV ? -speedX : speedX;
		_particle.velocity.Y = _random(m_minSpeedY, m_maxSpeedY);
		_particle.acceleration.Y = gravity;
		_particle.drag.X = particleDrag.X;
		_particle.drag.Y = particleDrag.Y;
		_particle.m_spin = _random(m_minSpin, m_maxSpin);
		_particle.m_life = _random(m_minLife, m_maxLife);
		_particle.m_fadeSpeed = m_fadeSpeed;
	}
}
