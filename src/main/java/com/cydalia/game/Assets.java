/*
 * Loads the game's two texture atlases, two sounds and one music track through a shared
 * AssetManager. It then wraps atlas regions, fonts and audio in small holder objects that the rest
 * of the game reads through the single static instance. init must run before any holder field is
 * read, since the holders are built only there. dispose releases the manager and the two fonts,
 * and a later init then loads everything again. Region names depend on Constants.skinPrfx at the
 * moment init runs.
 */
package com.cydalia.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Disposable;
import com.cydalia.util.Constants;

/**
 * This class encapsulates all the game assets into objects which could be easily
 * managed.<br>
 * As a singleton it handles the load and dispose actions of all the drawings used
 * in the game.
 */
public class Assets implements Disposable,AssetErrorListener {
	
	public static final String TAG = Assets.class.getName();

	public static final Assets instance = new Assets();
	
	/**
	 * Owns every atlas, sound and music file queued in init, so disposing it frees them all.
	 */
	public AssetManager assetManager;
	
	// Atlas texture with all drawings
	public AssetPlayer player;
	public AssetCoin coin;
	public AssetCircle backgroundCircle;
	public AssetBall ball;
	public AssetBomb bomb;
	public AssetZombie zombie;
	public AssetPowerUp power;
	public AssetAsteroid asteroid;
	public AssetPlanet planet;
	public AssetBlock block;
	public AssetIndicator indicator;
	
	public AssetDecoration dec;
	
	// Fonts
	public AssetFonts fonts;
	
	// Sounds & Music
	public AssetSounds sounds;
	
	// Singleton: prevent instantiation from other classes
	private Assets() { }

	/**
	 * Guards init and dispose. init loads only when this is false or no manager is set, and
	 * dispose does nothing while this is false.
	 */
	private boolean currentlyLoaded = false;

	public void init(AssetManager am){
		// A repeat call after loading is ignored, so a second manager passed in has no effect
		// unless dispose ran first.
		if(!currentlyLoaded || assetManager == null) {
			currentlyLoaded = true;
			assetManager = am;
			assetManager.setErrorListener(this);
			// loads texture as TextureAtlas
			assetManager.load("assets-raw/images/circular.pack", TextureAtlas.class);
			assetManager.load("assets-raw/images/background.pack", TextureAtlas.class);
			// loads sounds
			assetManager.load("assets-raw/sounds/coinSound.wav", Sound.class);
			assetManager.load("assets-raw/sounds/hitSound.wav", Sound.class);
			// loads music
			assetManager.load("assets-raw/sounds/gameMusic.mp3", Music.class);
			// Blocks until every queued file is processed, so the get calls below and in
			// AssetSounds find them ready. A file that fails is reported through the error methods
			// of this class.
			assetManager.finishLoading();

			TextureAtlas atlas = assetManager.get("assets-raw/images/circular.pack");

			// enable texture filtering for pixel smoothing
			for (Texture t : atlas.getTextures()) {
				// Linear filtering is set only on the main atlas; the background atlas textures
				// are left unchanged here.
				t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}

			// creates game world assets
			fonts = new AssetFonts();
			player = new AssetPlayer(atlas);
			coin = new AssetCoin(atlas);
			backgroundCircle = new AssetCircle(atlas);
			ball = new AssetBall(atlas);
			bomb = new AssetBomb(atlas);
			zombie = new AssetZombie(atlas);
			power = new AssetPowerUp(atlas);
			asteroid = new AssetAsteroid(atlas);
			planet = new AssetPlanet(atlas);
			block = new AssetBlock(atlas);
			indicator = new AssetIndicator(atlas);

			TextureAtlas atlasBg = assetManager.get("assets-raw/images/background.pack");
			// Decoration regions come from the separate background atlas, not from the main one.
			dec = new AssetDecoration(atlasBg);

			// Must follow finishLoading above, since AssetSounds reads the audio straight from the
			// manager.
			sounds = new AssetSounds(assetManager);

			// Logging assets returned from assetManager
			Gdx.app.debug(TAG, "# of assets loaded: " + assetManager.getAssetNames().size);
			for (String a : assetManager.getAssetNames()) {
				Gdx.app.debug(TAG, "asset: " + a);
			}
		}
	}

	@Override
	public void dispose() {
		if(!currentlyLoaded) {
			return;
		}
		// Cleared first so that a second dispose call returns early instead of freeing the manager
		// again.
		currentlyLoaded = false;
		assetManager.dispose();
		// The fonts were not loaded through the manager, so disposing it does not release them.
		fonts.robotoLight.dispose();
		fonts.robotoLightMini.dispose();
	}

	public class AssetDecoration{
		public final AtlasRegion dec;
		public final AtlasRegion hide;

		/**
		 * A non-empty skin prefix wins over the selected background. For example, with an empty
		 * prefix and a selected background of 2, dec looks up region b2. hide always uses the same
		 * fixed region.
		 */
		public AssetDecoration (TextureAtlas atlas) {
			if(!Constants.skinPrfx.equals("")) {
				dec = atlas.findRegion("b" + Constants.skinPrfx);
			} else {
				dec = atlas.findRegion("b" + Constants.selectedBackground);
			}
			hide = atlas.findRegion("b6");
		}
	}

	public class AssetIndicator{
		public final AtlasRegion indicator;

		public AssetIndicator(TextureAtlas atlas){
			indicator = atlas.findRegion("indicator");
		}
	}

	public class AssetBlock{
		public final AtlasRegion block;

		/**
		 * Any non-empty skin prefix switches to the r- variant, whatever the prefix text is. With
		 * an empty prefix the plain name is used. The planet, asteroid, power-up, zombie and bomb
		 * holders follow the same rule, and findRegion gives null if the atlas lacks the name.
		 */
		public AssetBlock(TextureAtlas atlas){
			String blockName = "block";
			if(!Constants.skinPrfx.equals("")) {
				blockName = "r-" + blockName;
			}
			block = atlas.findRegion(blockName);
		}
	}

	public class AssetPlanet{
		public final AtlasRegion planet;
		public final AtlasRegion bigRing;
		public final AtlasRegion smallRing;

		public AssetPlanet(TextureAtlas atlas){
			String planetName = "planet";
			String bigRingName = "pBigRing";
			String smallRingName = "pSmallRing";
			// All three names switch together, so a skinned atlas needs all three r- regions.
			if(!Constants.skinPrfx.equals("")) {
				planetName = "r-" + planetName;
				bigRingName = "r-" + bigRingName;
				smallRingName = "r-" + smallRingName;
			}
			planet = atlas.findRegion(planetName);
			bigRing = atlas.findRegion(bigRingName);
			smallRing = atlas.findRegion(smallRingName);
		}
	}

	public class AssetAsteroid{
		public final AtlasRegion asteroid;

		public AssetAsteroid(TextureAtlas atlas){
			String asName = "asteroid";
			if(!Constants.skinPrfx.equals("")) {
				asName = "r-" + asName;
			}
			asteroid = atlas.findRegion(asName);
		}
	}

	public class  AssetPowerUp{
		public final AtlasRegion saw;
		public final AtlasRegion trap;
		public final AtlasRegion heart;

		public AssetPowerUp(TextureAtlas atlas){
			// Branches on an empty prefix first, unlike the other holders, but the outcome is the
			// same r- rule.
			if(Constants.skinPrfx.equals("")) {
				saw = atlas.findRegion("saw");
				trap = atlas.findRegion("ztrap");
				heart = atlas.findRegion("heart");
			}else{
				saw = atlas.findRegion("r-saw");
				trap = atlas.findRegion("r-ztrap");
				heart = atlas.findRegion("r-heart");
			}
		}
	}

	public class AssetZombie{
		public final AtlasRegion zombie;

		public AssetZombie(TextureAtlas atlas){
			String zombieName = "zombie";
			if(!Constants.skinPrfx.equals("")) {
				zombieName = "r-" + zombieName;
			}
			zombie = atlas.findRegion(zombieName);
		}
	}

	public class AssetBomb{
		public final AtlasRegion bomb;

		public AssetBomb(TextureAtlas atlas){
			String bombName = "bomb";
			if(!Constants.skinPrfx.equals("")) {
				bombName = "r-" + bombName;
			}
			bomb = atlas.findRegion(bombName);
		}
	}

	public class AssetBall {
		public final AtlasRegion ball;

		public AssetBall(TextureAtlas atlas){
			// Here the prefix text itself is prepended, unlike the r- holders. An empty prefix
			// gives the plain name, and any other prefix needs a region named with it; coin,
			// player and backgroundCircle work the same way.
			ball = atlas.findRegion(Constants.skinPrfx+"ball");
		}
	}

	public class AssetCoin {
		public final AtlasRegion coin;

		public AssetCoin (TextureAtlas atlas) {
			coin = atlas.findRegion(Constants.skinPrfx+"coin");
		}
	}

	public class AssetPlayer {
		public final AtlasRegion player;

		public AssetPlayer(TextureAtlas atlas){
			player = atlas.findRegion(Constants.skinPrfx+"player");
		}
	}

	public class AssetCircle{
		public final AtlasRegion backgroundCircle;

		public AssetCircle(TextureAtlas atlas) {
			backgroundCircle = atlas.findRegion(Constants.skinPrfx+"backgroundCircle");
		}
	}

	public class AssetFonts {
		public final BitmapFont robotoLight;
		public final BitmapFont robotoLightMini;

		public AssetFonts() {
			// Both fonts load the same file as separate BitmapFont objects, each with its own
			// texture, so their scales can differ. The true argument flips the glyphs vertically.
			robotoLight = new BitmapFont(Gdx.files.internal("assets-raw/images/Roboto-Light.fnt"), true);
			robotoLight.getData().setScale(1.0f);
			robotoLight.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			// mini version font
			robotoLightMini = new BitmapFont(Gdx.files.internal("assets-raw/images/Roboto-Light.fnt"), true);
			// The mini font draws at 0.3 of the base size, so a glyph 100 units tall becomes 30.
			robotoLightMini.getData().setScale(0.3f);
			robotoLightMini.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	public class AssetSounds {
		public final Sound coinSound;
		public final Sound hitSound;
		public final Music gameMusic;
		
		public AssetSounds(AssetManager am) {
			// These gets need the files already loaded by finishLoading in init; AssetManager.get
			// throws for a file that is not loaded.
			coinSound = am.get("assets-raw/sounds/coinSound.wav", Sound.class);
			hitSound = am.get("assets-raw/sounds/hitSound.wav", Sound.class);
			gameMusic = am.get("assets-raw/sounds/gameMusic.mp3", Music.class);
		}
	}

	/**
	 * Logs a load failure with the file name and cause. This class is registered as the manager's
	 * error listener in init.
	 */
	public void error(String filename, Class type, Throwable throwable) {
		Gdx.app.error(TAG, "Couldn't load asset '" + filename + "'", throwable);
	}

	@Override
	public void error(AssetDescriptor asset, Throwable throwable) {
		Gdx.app.error(TAG, "Couldn't load asset '" + asset.fileName + "'", throwable);
	}
}
