package SSS.Behaviours.BTM;

import Microsoft.Xna.Framework.Graphics.SpriteBatch;
import Microsoft.Xna.Framework.Vector2;

import SSS.Actor;
import SSS.Behaviour;

import org.caltavik.FlxG;
import org.caltavik.FlxSprite;
import org.caltavik.event.FlxSpriteCollisionEvent;

public class BackgroundTiledBehaviour extends Behaviour {
	
	FlxSprite m_background = null;
	int m_numTilex;
	int m_numTiley;
	float desiredWidth = 1280;
	float desiredHeight = 720;
	
	public void initParams ( String _image, float _scrollfactorx, float _scrollfactory ) {
		
		m_owner.scrollFactor.X = _scrollfactorx;
		m_owner.scrollFactor.Y = _scrollfactory;
		
		//add renderer behaviour to the stack.
		m_owner.addRendererBehaviour( this );
		
		
		//load the background texture.
		m_background = new FlxSprite();
		m_background.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/"+_image));
		// Tile positions are already in screen space from getScreenXY, so this sprite must not
		// scroll again.
		m_background.scrollFactor = Vector2.Zero();
		
		//we want to scale the background tile up to a 720p resolution area. (NOTE: this needs to be changed so we dynamically take the viewport of the rendertarget and scale based upon that.)
		//scale it up so its pixel size goes to 1280x720.
		m_background.scaleX(desiredWidth/(1.0f*m_background.width));
		m_background.scaleY(desiredHeight/(1.0f*m_background.height));
		
		//number of tiles drawn in each direction.
		m_numTilex = 2 * (int)Math.ceil(FlxG.width/( desiredWidth) );
		m_numTiley = 2 * (int)Math.ceil(FlxG.height/( desiredHeight) );
	}
	
	public BackgroundTiledBehaviour( String _id, Actor _owner, Actor.eActorMaterial _material ) {
		super( _id, _owner, _material );
		
		m_owner.AlwaysVisible(true);
	}

	@Override
	protected void initOwnerCaltavikProperties() {
		//we dont care
		
	}

	@Override
	public void init() {
		//we dont care
		

	}

	@Override
	public void deinit() {
		//we dont care

	}

	@Override
	public void update() {
		//we dont care

	}

	@Override
	public void checkCollisions() {
		//we dont care

	}

	@Override
	public void onOverlapsCallback(FlxSpriteCollisionEvent _event,
			int _callbackId) {
		//we dont care


	}

	@Override
	public void render(SpriteBatch spriteBatch) {
		
		//find the top-left screen position of the actor.
		Vector2 ownerLeftTop = m_owner.getScreenXY();
		
		// The colour is copied every frame so the tiles follow the owner's tint.
		m_background.color(m_owner.color());
		
		//get how many steps offscreen it is.
		int stepOffsetx = (int)((0 - ownerLeftTop.X)/desiredWidth);
		int stepOffsety = (int)((0 - ownerLeftTop.Y)/desiredHeight);

		// When the owner sits right of the edge, truncation rounds the wrong way. Stepping back
		// one tile keeps the left edge covered: X = 100 gives -1, and the first tile is drawn at
		// -1180.
		if(0 < ownerLeftTop.X) {
			stepOffsetx--;
		}
		if(0 < ownerLeftTop.Y) {
			stepOffsety--;
		}
		
		float offsetx = stepOffsetx * desiredWidth;
		float offsety = stepOffsety * desiredHeight;
		
		//find the error in offset for scaling.
		float scaleOffsetx = (m_background.scaleX()- 1.0f) * m_background.width * 0.5f;
		float scaleOffsety = (m_background.scaleY()- 1.0f) * m_background.height * 0.5f;
		
		for(int i = 0; i< m_numTilex;i++) {
			for(int j = 0;j< m_numTiley;j++) {
				m_background.x = ownerLeftTop.X + i*desiredWidth + offsetx + scaleOffsetx;
				m_background.y = ownerLeftTop.Y + j*desiredHeight + offsety + scaleOffsety;
				m_background.render(spriteBatch);
			}
		}
	}

}
