/*
 * Lazily created single manager that owns the sprites, their draw order and a reference-counted
 * cache of decoded bitmaps keyed by resource id. Sprites go to the main list, or to a second list
 * while deferred mode is on, and updateSprites and draw walk only the list that matches the
 * current mode. Each bitmap and animated sprite add re-sorts the main list with ZOrderComparator
 * and renumbers it, which also recomputes the next free group used when a caller passes layer -1.
 * setScreenSize feeds both the device clip rectangle and a scaled one with a fixed width of 854.
 */
package com.game.sprite2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.AldeBex.R;
import com.b.geometry.Vec2;
import com.b.state.StateManager;
import com.game.ScreenConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SpriteManager {

    /**
     * Main sprite list, kept in draw order by sortSprites.
     */
    private ArrayList sprites = null;
	/**
	 * Sprites added while deferred is true; while the flag stays on they are updated and drawn
	 * instead of the main list.
	 */
	private ArrayList deferredSprites = null;
    
    /**
     * Texture resource id to BitmapHolder; refCount goes up on each repeat loadBitmap and down on
     * each releaseBitmap.
     */
    private Map bitmapCache = null;
	private Paint paint = null;
	private Comparator comparator = null;
	private ArrayList textStyles = null;
	private Resources resources = null;
    /**
     * Group given to sprites added with layer -1; recomputed by renumberSprites and reset to 0 by
     * the clear methods.
     */
    private Integer nextIndex = 0;
	/**
	 * Clip area in device pixels; scaledRect is the same area at the 854-wide reference size.
	 */
	private Rect screenRect = new Rect();
    private Rect scaledRect = new Rect();
    private int screenWidth;
    private int screenHeight;
	private boolean deferred = false;
	
	private static SpriteManager instance = null;
	
	private SpriteManager() {
		
		sprites = new ArrayList();
		deferredSprites = new ArrayList();
	    bitmapCache = new HashMap();
		resources = ScreenConfig.getInstance().getResources();
        textStyles = new ArrayList();

        comparator = new ZOrderComparator(this);

        paint = new Paint();
		paint.setARGB(255, 0, 0, 0);
		
	}
	
	/**
	 * Not synchronized; creates the manager on the first call, and again after destroy has cleared
	 * the instance.
	 */
	public static SpriteManager getInstance() {
		
		if(instance == null) {
			instance = new SpriteManager();
		}
		
		return instance;
	}
	
	/**
	 * Gives each sprite its list position as layer and sets nextIndex one past the highest group
	 * below Integer.MAX_VALUE - 100. Groups 0, 3 and 7 give nextIndex 8, while an empty list or
	 * one with only reserved groups gives 1.
	 */
	private void renumberSprites() {
		
		nextIndex = 0;
		
		for(int i = 0; i < sprites.size(); i++) {
			((Sprite)sprites.get(i)).setLayer(Integer.valueOf(i));
			int layer = ((Sprite)sprites.get(i)).getGroup();

            // groups close to Integer.MAX_VALUE are reserved and do not advance the next index
            if(layer > nextIndex 
               && layer < Integer.MAX_VALUE - 100) {
				nextIndex = layer;

            }
		}
		
		nextIndex++;
		
	}
	
	/**
	 * Sorting before renumbering makes each sprite's layer equal to its draw position.
	 */
	private void sortSprites() {
		Collections.sort(sprites, comparator);
		renumberSprites();
	}
	
	public BitmapHolder getBitmap(Integer textureId) {
		// On a miss the bitmap is loaded and cached before the lookup is repeated.
		if(((BitmapHolder)bitmapCache.get(textureId)) == null) {
			loadBitmap(textureId.intValue());
		}

		return (BitmapHolder)bitmapCache.get(textureId);
	}
	
	public Sprite addSprite(int textureId, Integer rows, Integer columns, Integer frameCount,
			double fps, double speed, boolean repeat, Integer layer, Vec2 scale, boolean clipped) {
		
		Sprite s = null;
		Integer index = nextIndex;
		
		// A layer of -1 places the sprite at nextIndex, above the groups counted so far; any other
		// value is used as the group directly.
		if(layer.intValue() != -1) {
			index = layer;
 		}

		// Takes a cache reference for the texture before the sprite is built, so the bitmap is
		// present when the sprite reads it.
		loadBitmap(textureId);

		s = new AnimatedSprite(textureId, rows, columns, frameCount,
				fps, speed, repeat, index, scale, clipped);

		// In deferred mode the sprite goes to the second list, but the main list is still
		// re-sorted.
		if(!deferred) {
			sprites.add(s);
		} else {
			deferredSprites.add(s);
		}

		sortSprites();
		
		return s;
	}
	
	public Sprite addBitmapSprite(int textureId, Integer textureWidth, Integer textureHeight,
			Integer layer, Vec2 scale, boolean clipped) {
		
		Sprite s = null;
		Integer index = nextIndex;
		
		if(layer.intValue() != -1) {
			index = layer;
		}

		loadBitmap(textureId);
		
		s = new BitmapSprite(textureId, textureWidth, textureHeight, index, scale, clipped);
        
		if(!deferred) {
			sprites.add(s);
		} else {
			deferredSprites.add(s);
		}

		sortSprites();
		
		return s;
	}
	
	public Sprite addNumberSprite(Integer layer, Vec2 scale, boolean large) {
		
		Sprite s = null;
		Integer index = nextIndex;

		if(layer.intValue() != -1) {
			index = layer;
		}
		
		// Number sprites go to the main list even in deferred mode, and no bitmap reference is
		// taken here.
		s = new NumberSprite(index, scale, large);
		
		sprites.add(s);

		sortSprites();
		
		return s;
	}
	
	public void updateSprites(double dt) {
		
		// Only one list is updated per call, and null or invisible entries are skipped.
		if(!deferred) {
			
			if(sprites == null) {
				return;
			}
			
			for(int i = 0; i < sprites.size(); i++) {
				Sprite s = (Sprite)sprites.get(i);
				
				if(s != null && s.isVisible()) {
					s.update(dt);
				}
			}
			
		} else {

			if(deferredSprites == null) {
				return;
			}
			
			for(int i = 0; i < deferredSprites.size(); i++) {
				Sprite s = (Sprite)deferredSprites.get(i);
				
				if(s != null && s.isVisible()) {
					s.update(dt);
				}
			}
			
		}

	}
	
	public void loadBitmap(int textureId) {
		
		// A repeat load only raises the count, so each load needs a matching releaseBitmap before
		// the bitmap is freed.
		if(bitmapCache.containsKey(Integer.valueOf(textureId))) {
			
			((BitmapHolder)bitmapCache.get(Integer.valueOf(textureId))).refCount++;
			
		} else {
	        
			// API level 9 and above get a chosen decode config; older versions decode with the
			// defaults.
			if(Build.VERSION.SDK_INT >=9) {
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				
				// cloud textures are decoded without alpha, everything else keeps it
				if(textureId != R.drawable.hdpi_clouds_0 
						&& textureId != R.drawable.hdpi_clouds_0h
						&& textureId != R.drawable.mdpi_clouds_0h
						&& textureId != R.drawable.hdpi_clouds_1
						&& textureId != R.drawable.hdpi_clouds_1h
						&& textureId != R.drawable.mdpi_clouds_1h) {
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				} else {
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				}
				
				bitmapCache.put(Integer.valueOf(textureId), new BitmapHolder(BitmapFactory.decodeResource(resources, textureId, options)));
				
			} else {
				
				bitmapCache.put(Integer.valueOf(textureId), new BitmapHolder(BitmapFactory.decodeResource(resources, textureId)));
				
			}

		}
		
	}
	
	/**
	 * w must be nonzero. For 1280x720 the scaled rectangle is 854 by 720*854/1280 = 480 after
	 * integer division.
	 */
	public void setScreenSize(int w, int h) {

        screenWidth = w;
        screenHeight = h;
		screenRect = new Rect(0, 0, w, h);
        // scaled rendering uses a fixed reference width of 854
        scaledRect = new Rect(0, 0, 854, screenHeight * 854 / screenWidth);

	}
	
	public void setPaintColor(int red, int grn, int blu) {
		paint.setARGB(255, red, grn, blu);
	}
	
	public void draw(Canvas canvas, double dt) {

		if(canvas != null) {
			// Fills the whole canvas with the paint colour each frame, before any sprite draws
			// over it.
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		}
		
		// Sprites are drawn only while the state manager reports active; otherwise the frame is
		// just the fill.
		if(StateManager.getInstance().isActive()) {

			if(!deferred) {
				
				if(sprites != null) {
					for(int i = 0; i < sprites.size(); i++) {
						Sprite s = (Sprite)sprites.get(i);
						
						if(s != null && s.isVisible()) {
							s.draw(canvas, dt);
						}
					}
				}

			} else {

				if(deferredSprites != null) {
					for(int i = 0; i < deferredSprites.size(); i++) {
						Sprite s = (Sprite)deferredSprites.get(i);
						
						if(s != null && s.isVisible()) {
							s.draw(canvas, dt);
						}
					}
				}

			}

		}
		
		if(canvas != null) {
			// Clears the last sprite's matrix so that later drawing on this canvas is
			// untransformed.
			canvas.setMatrix(null);
		}
	}
	
	public void removeSprite(Sprite sprite) {
		if(sprite != null) {
			sprite.dispose();
		}

		// Removing from both lists covers sprites added in either mode.
		sprites.remove(sprite);
		deferredSprites.remove(sprite);
	}
	
	public void enableDeferred() {
		deferred = true;
	}
	
	public boolean hasBitmap(Integer resourceID) {
		
		return bitmapCache.containsKey(resourceID);
		
	}
	
	public void disableDeferred() {
		deferred = false;
	}
	
	public void releaseBitmap(Integer resourceID) {
		
		// Unknown ids are ignored. At zero the bitmap is recycled and dropped from the cache, so
		// the next load decodes it again.
		if(bitmapCache.containsKey(resourceID)) {
			
			((BitmapHolder)bitmapCache.get(resourceID)).refCount--;
			
			if(((BitmapHolder)bitmapCache.get(resourceID)).refCount == 0) {
				((BitmapHolder)bitmapCache.get(resourceID)).bitmap.recycle();
				bitmapCache.remove(resourceID);
			}
			
		}
		
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		
		// Refusing clones keeps getInstance the only source of the manager.
		throw new CloneNotSupportedException();
	}
	
	public float getScale() {
		// Ratio of the device width to the 854 reference width, for example 1280 / 854 ≈ 1.499.
		return screenWidth / 854.0F;
	}
	
	public int getWidth() {
		return StateManager.isScaledView() ? 854 : screenWidth;
	}

	public int getHeight() {
		// Matches the scaledRect height, for example 480 on a 1280x720 screen.
		return StateManager.isScaledView() ? screenHeight * 854 / screenWidth : screenHeight;
	}
	
	public Rect getClipRect() {
        return StateManager.isScaledView() ? scaledRect : screenRect;
	}
	
	public int getNextIndex() {
		return nextIndex.intValue();
	}
	
	/**
	 * Calls load on each main-list sprite, such as those kept but unloaded by clearForRestart in
	 * deferred mode.
	 */
	public void loadSprites() {
		
		for(int i = 0; i < sprites.size(); i++) {
			((Sprite)sprites.get(i)).load();
		}
		
	}
	
	/**
	 * Turns deferred mode off, disposes every sprite in both lists, recycles every cached bitmap
	 * regardless of refCount, then empties all collections.
	 */
	public void clearAll() {

        deferred = false;

		Iterator<Sprite> spriteIterator = sprites.iterator();
		while(spriteIterator.hasNext()) {
			spriteIterator.next().dispose();
		}

        Iterator<Sprite> deferredSpriteIterator = deferredSprites.iterator();
        while(deferredSpriteIterator.hasNext()) {
            deferredSpriteIterator.next().dispose();
        }
		
		Iterator<TextStyle> effectIterator = textStyles.iterator();
		while(effectIterator.hasNext()) {
			effectIterator.next().reset();
		}

		Iterator<BitmapHolder> iterator = bitmapCache.values().iterator();
		while(iterator.hasNext()) {
			BitmapHolder bitmapHolder = iterator.next();

			bitmapHolder.refCount = 0;
			bitmapHolder.bitmap.recycle();
			bitmapHolder.bitmap = null;
		}
		
		bitmapCache.clear();
		sprites.clear();
        deferredSprites.clear();
		textStyles.clear();
		
		nextIndex = 0;
	
	}
	
	public void clearForRestart() {
		
		// Outside deferred mode both lists are disposed and later cleared. In deferred mode the
		// main-list sprites are only unloaded and stay in the list, while the deferred ones are
		// disposed and removed.
		if(!deferred) {
			
			for(int i = 0; i < sprites.size(); i++) {
				((Sprite)sprites.get(i)).dispose();
			}

            for(int i = 0; i < deferredSprites.size(); i++) {
                ((Sprite)deferredSprites.get(i)).dispose();
            }
			
		} else {
			
			for(int i = 0; i < sprites.size(); i++) {
				((Sprite)sprites.get(i)).unload();
			}

            for(int i = 0; i < deferredSprites.size(); i++) {
                ((Sprite)deferredSprites.get(i)).dispose();
            }
			
		}
		
		for(int i = 0; i < textStyles.size(); i++) {
			((TextStyle)textStyles.get(i)).reset();
		}

		// All bitmaps are recycled in both modes, so kept sprites have no cached bitmap until they
		// load again.
		Iterator<BitmapHolder> iterator = bitmapCache.values().iterator();
		while(iterator.hasNext()) {
			BitmapHolder bitmapHolder = iterator.next();

			bitmapHolder.refCount = 0;
			bitmapHolder.bitmap.recycle();
			bitmapHolder.bitmap = null;
		}
		
		bitmapCache.clear();
		
		if(!deferred) {
			sprites.clear();
            deferredSprites.clear();
		} else {
            deferredSprites.clear();
		}
		
		textStyles.clear();
		
		nextIndex = 0;
		
	}
    
    /**
     * After this, the next getInstance builds a fresh manager; the old object's collections are
     * nulled.
     */
    public void destroy() {
    	clearAll();
        instance = null;
        resources = null;
        comparator = null;
        textStyles = null;
        bitmapCache = null;
        sprites = null;
        deferredSprites = null;
    }

}
